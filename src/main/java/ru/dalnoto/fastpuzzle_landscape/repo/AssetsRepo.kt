/*
 * Reads files bundled in the app's assets, returning their text decoded as UTF-8 or a decoded
 * bitmap; read failures are caught, so callers get an empty string or null instead of an
 * exception.
 */
package ru.dalnoto.fastpuzzle_landscape.repo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException
import java.io.InputStream

import timber.log.Timber

class AssetsRepo(val context: Context) {
    fun loadTextData(inFile: String): String {
        // Logging runs only when at least one Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d("loadTextData ${inFile}")
        }
        var tContents = ""
        try {
            var stream: InputStream = context.assets.open(inFile)

            // The buffer size comes from available(), and the bytes read into it are decoded as
            // UTF-8 below.
            var size = stream.available()
            var buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            tContents = String(bytes = buffer, charset = Charsets.UTF_8)
        } catch (e: IOException) {
            // On read failure the empty string is returned
        }
        return tContents
    }

    fun getBitmapFromAsset(filePath: String) : Bitmap? {
        if (Timber.treeCount() > 0) {
            Timber.d("getBitmapFromAsset ${filePath}")
        }
        var bitmap: Bitmap? = null
        try {
            // use closes the stream after decoding; decodeStream returns null for data it can't
            // decode, so null can come back without an IOException.
            bitmap = context.assets?.open(filePath)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            // On read failure null is returned
        }
        return bitmap
    }
}

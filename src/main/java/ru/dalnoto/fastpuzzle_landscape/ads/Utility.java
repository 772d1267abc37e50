/*
 * Static helpers that share one Context held in ctx. They share text through a chooser intent,
 * fade a view out and back in around a callback, and show snackbars, custom toasts and alerts.
 * They also measure the status bar and display, look up resource ids by name, and load drawables,
 * text and JSON from assets. setCtx must run before any helper that reads ctx, because each one
 * dereferences it with no null check, and showToast also casts it to Activity. share falls back to
 * showToast when no app can take its intent, and readJsonFile builds on readTextFile.
 */
package ru.dalnoto.fastpuzzle_landscape.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ShareCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.fastpuzzle_landscape.R;

public class Utility
{
    /**
     * Log tag for every helper here.
     */
    private final static String CLASS_NAME = "UTILITY";
    /**
     * Process-wide context that most helpers read; it is package-private, so classes in this
     * package can also assign it directly, and it stays in place until replaced.
     */
    static Context ctx;
    public static Context getCtx()
    { return ctx; }
    public static void setCtx( Context context )
    { ctx = context; }

    public static void share( Activity activity, String chooserTitle, String subject, String text )
    {
        Log.d( CLASS_NAME, "call share title:" + chooserTitle + " subject:" + subject + " text:" + text );
        Intent intent = ShareCompat.IntentBuilder.from( activity )
                .setChooserTitle( chooserTitle )
                .setType( "text/html" )
                .setSubject( subject )
                .setText( text )
                .getIntent();
        // resolveActivity returns null when no installed app handles a text/html send; starting
        // the intent then would throw ActivityNotFoundException, so the accent-colored toast is
        // shown instead.
        if( intent.resolveActivity( activity.getPackageManager() ) != null )
            activity.startActivity(intent);
        else
            showToast( activity.getString(R.string.msgShareError), activity.getResources().getColor(R.color.colorAccent) );
    }
    /**
     * Fades rootView from opaque to transparent, runs func while it is invisible (func may be
     * null), then fades it back in, so the effect takes twice duration; for example, duration 300
     * gives 300 ms out, the callback, then 300 ms in.
     */
    public static void fadeAnimationView( View rootView, long duration, Runnable func )
    {
        Log.d( CLASS_NAME, "call fadeAnimationView duration:" + duration );
        final AlphaAnimation anim1 = fadeAnimation( 1f, 0f, duration );
        rootView.startAnimation(anim1);
        anim1.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart( Animation animation )
            {
            }
            @Override
            public void onAnimationEnd( Animation animation )
            {
                if( func != null )
                    func.run();
                // fillAfter on both animations keeps the view at alpha 0 between the two steps, so
                // it does not flash opaque before anim2 starts, and keeps it at alpha 1
                // afterwards.
                final AlphaAnimation anim2 = fadeAnimation( 0f, 1f, duration );
                rootView.startAnimation(anim2);
            }
            @Override
            public void onAnimationRepeat( Animation animation )
            {
            }
        } );
    }
    public static void showSnackbar( View contentView, String text, int color )
    {
        Log.d( CLASS_NAME, "call showSnackbar text:" + text );
        // Any failure while building or showing the snackbar is printed and swallowed, so the
        // caller gets no signal.
        try
        {
            Snackbar snack = Snackbar.make( contentView, text, Snackbar.LENGTH_LONG );
            snack.getView().setBackgroundColor( color );
            snack.setAction("Action", null).show();
        }
        catch( Exception excp )
        {   excp.printStackTrace();
        }
    }
    /**
     * Requires ctx to be an Activity; colorId is applied directly as a color value in the multiply
     * filter, and share passes a color resolved with getColor rather than a resource id.
     */
    public static void showToast( String text, int colorId )
    {
        Log.d( CLASS_NAME, "call showToast text:" + text );
        Activity activity = (Activity)ctx;
        View parent = activity.findViewById( R.id.toast_layout_root );
        View view = activity.getLayoutInflater().inflate( R.layout.mytoast, (ViewGroup)parent );
        TextView textView = view.findViewById( R.id.txtToastText );
        textView.setText( text );
        // MULTIPLY tints the inflated layout's background with the given color; that layout must
        // have a background, since getBackground returns null otherwise.
        Drawable icon = view.getBackground();
        icon.setColorFilter( colorId, PorterDuff.Mode.MULTIPLY );
        // makeText only creates the toast here; the custom view set next is what appears, and its
        // TextView already carries the same text.
        Toast toast = Toast.makeText( activity, text, Toast.LENGTH_SHORT );
        toast.setView( view );
        toast.setGravity( Gravity.CENTER, 0, 0 );
        toast.show();
    }
    /**
     * Built on ctx, so ctx must be an Activity context that can host a dialog window; with
     * cancelable false, back presses and outside taps do not close it, leaving the OK button,
     * which just cancels the dialog.
     */
    public static void showAlert( String title, String text, boolean cancelable )
    {
        Log.d( CLASS_NAME, "call showAlert title:" + title + " text:" + text );
        AlertDialog.Builder builder = new AlertDialog.Builder( ctx );
        builder.setTitle( title )
               .setMessage( text )
               .setCancelable( cancelable )
               .setNegativeButton("ОК",
                      new DialogInterface.OnClickListener()
                       {
                            public void onClick( DialogInterface dialog, int id )
                            { dialog.cancel(); }
                       }
               );
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Takes the top edge of the window's visible display frame, the part not covered by system
     * decorations, as the status bar height.
     */
    public static int getStatusBarHeight( Activity activity )
    {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame( rectangle );
        Log.d( CLASS_NAME, "call getStatusBarHeight " + rectangle.top );
        return rectangle.top;
    }

    /**
     * fillAfter keeps the end alpha once the animation stops instead of snapping back to the start
     * value.
     */
    private static AlphaAnimation fadeAnimation( float a, float b, long duration )
    {
        Log.d( CLASS_NAME, "call fadeAnimation startAlpha:" + a + " endAlpha:" + b + " duration:" + duration );
        AlphaAnimation fadeAnimation = new AlphaAnimation( a, b );
        fadeAnimation.setDuration( duration );
        fadeAnimation.setFillAfter( true );
        return fadeAnimation;
    }
    /**
     * getIdentifier resolves a name at runtime and returns 0 when no resource of that type
     * matches; this method and the two below differ only in the resource type they ask for.
     */
    public static int getResIdByName( String resName )
    { return ctx.getResources().getIdentifier( resName, "id", ctx.getPackageName() ); }

    public static int getLayoutResIdByName( String resName )
    { return ctx.getResources().getIdentifier( resName, "layout", ctx.getPackageName() ); }

    public static int getDrawableResourceId( String resName )
    { return ctx.getResources().getIdentifier( resName, "drawable", ctx.getPackageName() ); }

    /**
     * Returns null when the asset is missing or cannot be opened.
     */
    public static Drawable getDrawableFromAssets( String fileName )
    {
        // try-with-resources closes the stream even when decoding fails; createFromStream can also
        // return null for data it cannot decode.
        Drawable drawable = null;
        try( InputStream stream = ctx.getAssets().open( fileName ) )
        { drawable = Drawable.createFromStream( stream, null ); }
        catch( IOException excp )
        { excp.printStackTrace(); }
        return drawable;
    }

    public static Drawable getDrawableByResId( int res_id )
    { return ctx.getResources().getDrawable( res_id ); }

    /**
     * Reads a whole asset into a String using the platform default charset; when opening or
     * reading fails it returns the empty string, which readJsonFile treats as no data.
     */
    public static String readTextFile( String filename )
    {
        Log.d( CLASS_NAME, "call readTextFile filename:" + filename );
        String text = "";
        try
        {
            InputStream inputStream = ctx.getAssets().open( filename );
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read( buffer );
            inputStream.close();
            text = new String( buffer );
        }
        catch( IOException excp )
        {
            excp.printStackTrace();
        }
        return text;
    }

    public static JSONObject readJsonFile( String filename )
    {
        Log.d( CLASS_NAME, "call readJsonFile filename:" + filename );
        JSONObject jsonObject = null;
        String text = readTextFile( filename );
        // Skipping empty text means a missing file yields null without a JSONException; malformed
        // JSON is caught below and also yields null.
        if( !text.isEmpty() )
        {
            try
            { jsonObject = new JSONObject( text ); }
            catch( JSONException excp )
            { excp.printStackTrace(); }
        }
        return jsonObject;
    }

    @SuppressWarnings("deprecation")
    public static Point getDisplaySize()
    {
        Point point = new Point();
        // On API 17 and up, real metrics include areas taken by system bars; API 13 to 16 uses
        // getSize, and older versions use the width and height getters; each branch replaces the
        // initial Point.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )
            point = getDisplaySizeMinSdk17(); // min API 17 DisplayMetrics
        else
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 )
                point = getDisplaySizeMinSdk13(); // min API 13 Point.
            else
                point = getDisplaySizeMinSdk1(); // min API 1 getWidth()+getHeight()
        return point;
    }

    @TargetApi(17)
    private static Point getDisplaySizeMinSdk17()
    {
        Display display = ( (WindowManager)ctx.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics( realMetrics );
        Point size = new Point();
        size.x = realMetrics.widthPixels;
        size.y = realMetrics.heightPixels;
        return size;
    }

    @TargetApi(13)
    private static Point getDisplaySizeMinSdk13()
    {
        Display display = ( (WindowManager)ctx.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        return size;
    }

    @SuppressWarnings("deprecation")
    private static Point getDisplaySizeMinSdk1()
    {
        Display display = ( (WindowManager)ctx.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size;
    }
}

/*
 * Plays short sound effects through a SoundPool on behalf of an activity. The constructor sets the
 * default volume from the current level of the music stream, routes the activity's hardware volume
 * keys to that stream, and builds the pool with settings suited to the Android version. loadSound
 * must be called for a resource before playSound can play it, since playSound looks up the pool's
 * sample id by resource id; while disabled, nothing plays.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

import ru.dalnoto.fastpuzzle_landscape.ui.MainActivity;

public class SoundsManager
{

        // Максимальное кол-во одновременно проигрываемых звуков
        private final static int MAX_STREAMS = 5;
        // Поток воспроизведения
        private final static int streamType = AudioManager.STREAM_MUSIC;
        private static final String CLASS_NAME = "SOUNDS_MANAGER";

        private SoundPool soundPool;
        private HashMap<Integer, Integer> sndList; // Карта проигрываемых звуков, соответствие id ресурса звука и звука из SoundPool
        private AudioManager audioManager;
        /**
         * Default volume used by the one-argument playSound; the constructor replaces it with
         * current/max, so a stream at level 7 of 15 gives about 0.47.
         */
        private float volume = 1.0f;
        private MainActivity activity;
        private boolean enabled = true; // Проигрывать ли
        
        public boolean isEnabled() {
        	return enabled;
        }
        
        public void setEnabled(boolean value) {
        	 enabled = value;
        }

        // Установить громкость по умолчанию
        public void setVolume(float newVolume) {
                volume = newVolume;
        }

        public SoundsManager(MainActivity ownerActivity) {
                activity = ownerActivity;
                // Создаём пустую карту звуков
                sndList = new HashMap<Integer, Integer>();
                // Получаем доступ к настройкам звука
                audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // Определяем текущий уровень выбранного потока
                int curVolume = audioManager.getStreamVolume(streamType);
                // Определяем максимальный уровень и рассчитываем float по формуле текущий/максимальный
                int maxVolume = audioManager.getStreamMaxVolume(streamType);
                volume = (float)curVolume / (float)maxVolume;

                // While this activity is in front, the hardware volume keys change the music
                // stream, which is the same level the default volume was read from.
                activity.setVolumeControlStream(streamType);
                // при необходимости создаём новый экземпляр SoundPool для соответствующей версии Android
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                        SoundPool.Builder spBuilder = new SoundPool.Builder();
                        spBuilder.setAudioAttributes(audioAttributes).setMaxStreams(MAX_STREAMS);
                        soundPool = spBuilder.build();
                }else{
                        soundPool = new SoundPool(MAX_STREAMS, streamType, 0);
                }
                // Устанавливаем обработчик завершения загрузки звука
        soundPool.setOnLoadCompleteListener(
                new SoundPool.OnLoadCompleteListener() {
                        // Loading is asynchronous and this listener only logs, so a sound played
                        // before its load finishes may stay silent.
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        	Log.d(CLASS_NAME, "onLoadComplete soundPool:" + soundPool +" sampleId:"+sampleId + " status:"+status);
                        }
                });
    }

    // загрузка звука
    public int loadSound(int sndResourceId){
    	// Returns the sample id at once while decoding continues, and loading the same resource
    	// again replaces its map entry.
    	int soundPoolID = soundPool.load(activity, sndResourceId, 1);
    	sndList.put(sndResourceId, soundPoolID);
    	Log.d(CLASS_NAME, "loadSound load id:" + soundPoolID);
    	return soundPoolID;
    }
    // воспроизведение
    public int playSound(int sndResourceId) {
    	return playSound(sndResourceId, this.volume);
    }
    
    public int playSound(int sndResourceId, float volume) {
    	Log.d(CLASS_NAME, "playSound sndResourceId:" + sndResourceId + " volume:" + volume);
    	// An unloaded resource or a disabled manager gives -1, which differs from the 0 that
    	// SoundPool returns when play fails.
    	if (enabled && sndList.containsKey(sndResourceId)) {
    		// Uses equal left and right volume, priority 1, no looping (0) and normal playback
    		// rate (1).
    		return soundPool.play(sndList.get(sndResourceId), volume, volume, 1, 0, 1);
    	} else {
    		return -1;
    	}
    }   

}

/*
 * Plays one audio file at a time on the alarm stream through one shared MediaPlayer. getInstance
 * lazily creates the single instance and keeps the first context it is given; playMelody resets
 * the player, sets the path and prepares asynchronously, and onPrepared starts playback once
 * loading finishes.
 */
package com.solrelix.soundnotifications.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MelodyPlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener {
	 
	private static MelodyPlayer instance;
	private MediaPlayer mediaPlayer;
	private Context context;
	
	private MelodyPlayer(Context context)
	{
		this.context = context;
		mediaPlayer = new MediaPlayer();
	}
	
	public static MelodyPlayer getInstance(Context context)
	{
		if(instance == null)
			instance = new MelodyPlayer(context);
		
		return instance;
	}
	
	public void playMelody(String path)
	{
		// Resetting first stops any melody that is still playing, so a new call replaces the
		// previous one.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	        mediaPlayer.prepareAsync();
	        mediaPlayer.setOnPreparedListener(this);
	        mediaPlayer.setOnCompletionListener(this);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();       
	}
}

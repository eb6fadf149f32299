/*
 * Plays a list of sound files one after another on the alarm stream through one shared
 * MediaPlayer. notificateAll stores the list and starts at index 0. setupPlayerMedia resets the
 * player and asynchronously prepares the sound at a given index, and onPrepared starts it.
 * onCompletion advances the counter and prepares the next sound until the list runs out.
 */
package com.solrelix.soundnotifications.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class NotificationPlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener {
	 
	private static NotificationPlayer instance;
	private MediaPlayer mediaPlayer;
	private Context context;
	private ArrayList<String> sounds;
	
	private int soundsAlreadyBePlayed = 0;
	
	private NotificationPlayer(Context context)
	{
		this.context = context;
		mediaPlayer = new MediaPlayer();
	}
	
	public static NotificationPlayer getInstance(Context context)
	{
		if(instance == null)
			instance = new NotificationPlayer(context);
		
		return instance;
	}
	
	/**
	 * A call made while a list is still playing resets the player and restarts from the first
	 * sound of the new list. An empty list makes get(0) throw, which is caught and printed, so
	 * nothing plays.
	 */
	public void notificateAll(ArrayList<String> sounds)
	{
		this.sounds = sounds;
		soundsAlreadyBePlayed = 0;
		setupPlayerMedia(0);
	}
	
	private void setupPlayerMedia(int positionOfSound)
	{
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(sounds.get(positionOfSound));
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
		// For three sounds the counter goes 1, 2, 3; at 3 the size check fails, and the counter
		// returns to 0.
		soundsAlreadyBePlayed++;
		if(sounds.size() > soundsAlreadyBePlayed)
			setupPlayerMedia(soundsAlreadyBePlayed);
		else
			soundsAlreadyBePlayed = 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		 mp.start();
	}	
}

/*
 * Plays a bundled raw audio clip on a loop for as long as the service lives, starting in onCreate
 * and stopping and releasing the player in onDestroy; onBind returns null, so clients get no
 * binder.
 */
package com.renvivex.swstclient.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;

public class MusicService extends Service
{

	private static final String TAG = "MusicService";

	MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Logger.d(TAG, "onCreate");
		super.onCreate();
		mediaPlayer = MediaPlayer.create(this, R.raw.renvivex);
		mediaPlayer.setLooping(true);
		play();
	}

	private void play()
	{
		Logger.d(TAG, "play");
		mediaPlayer.start();
	}

	@Override
	public void onDestroy()
	{
		Logger.d(TAG, "destoryed");
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release();
		// A released MediaPlayer cannot be used again, so the field is cleared after release.
		mediaPlayer = null;
	}
}

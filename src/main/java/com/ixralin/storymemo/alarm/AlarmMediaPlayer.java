/*
 * Wraps one MediaPlayer that plays an alarm tone from a resource id or a content Uri. A
 * constructor or create() builds the player, and play() restarts it from the start. stop() stops
 * and releases it, so create() must run again before the next play().
 */
package com.ixralin.storymemo.alarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AlarmMediaPlayer {
	private boolean mPlaying = false;
	private MediaPlayer mp = null;

	public AlarmMediaPlayer() {
		this.mp = null;
	}
    
    public AlarmMediaPlayer(Context context, int id) {
       this.mp = MediaPlayer.create(context, id);
    }
    
    public AlarmMediaPlayer(Context context, Uri uri) {
    	this.mp = MediaPlayer.create(context, uri);
     }

    public void create(Context context, Uri uri) {
    	this.mp = MediaPlayer.create(context, uri);
    }
    
    public void play() {
    	mp.seekTo(0);
    	mp.start();
    	mPlaying = true;
    }
    
    /**
     * Set before play(); true makes the tone start again at its end until stop().
     */
    public void setLooping(boolean looping) {
    	mp.setLooping(looping);
    }
    
    public void stop() {
    	// Only a player started by play() is stopped and released; mp becomes null, so isPlay()
    	// then reports false.
    	if(mPlaying) {
    		mPlaying = false;
    		mp.stop();
	        mp.release();
	        mp = null;
	    }
    }
    
    public boolean isPlay()
    {
    	return ((mp == null) ? false : mp.isPlaying() );
    }
}

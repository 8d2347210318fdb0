/*
 * Keeps one process-wide player that turns an advice into a queue of file paths and plays each
 * file through a fresh MediaPlayer. playAdvice stops whatever is playing and starts the queue.
 * Each completion releases the finished player and starts the next file, so playback chains
 * through onCompletion until the queue is empty and the player field is null again.
 */
package com.zalsavik.driverapp.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.skobbler.ngx.util.SKLogging;
import com.zalsavik.driverapp.application.StreetsmartSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio files of one navigation advice one after another, from the map library's
 * resources folder. A new advice replaces the one playing unless its priority is lower.
 */
public class NavigationAdvicePlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "NavigationAdvicePlayer";

    private static NavigationAdvicePlayer instance = null;

    private MediaPlayer player = null;
    private int playingPriority;
    private final List<String> queue = new ArrayList<String>();

    public static synchronized NavigationAdvicePlayer getInstance() {
        if (instance == null)
            instance = new NavigationAdvicePlayer();
        return instance;
    }

    public synchronized void playAdvice(String[] audioFiles, int priority) {
        // Example: with priority 2 playing, a priority 1 advice is dropped and one of priority 2
        // or more replaces it; once the player is null, any priority plays.
        if (player != null && priority < playingPriority)
            return;
        stop();
        playingPriority = priority;
        String dir = StreetsmartSession.getInstance().getMapResourcesPath();
        // Each name is joined to the path as given, with no separator added, and .mp3 is appended.
        for (String file : audioFiles)
            queue.add(dir + file + ".mp3");
        playNext();
    }

    /** Starts the next queued file; a file that can't be played is skipped. */
    private void playNext() {
        while (!queue.isEmpty()) {
            String file = queue.remove(0);
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(this);
                player.setDataSource(file);
                // prepare is synchronous, so the calling thread waits here while holding the lock.
                player.prepare();
                player.start();
                return;
            } catch (Exception e) {
                SKLogging.writeLog(TAG, "cannot play " + file + ": " + e.getMessage(), 5);
                release();
            }
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        release();
        playNext();
    }

    /** Ends the playback, drops the rest of the advice and releases the player. */
    public synchronized void stop() {
        queue.clear();
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                SKLogging.writeLog(TAG, "stop error: " + e.getMessage(), 5);
            }
        }
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

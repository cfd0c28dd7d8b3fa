package com.prilelix.same;

import android.content.SharedPreferences;

/**
 * This thread repaints the game in regular intervals, so that the highlighted fields keep
 * pulsing and the animations go on. It ends when dropDead is set.
 */
public class GameThread extends Thread {

	/**
	 * Milliseconds between two frames.
	 */
	public static final long FRAME_INTERVAL = 50;

	/**
	 * Set to true to end the thread.
	 */
	public volatile boolean dropDead = false;

	/**
	 * The application that is repainted.
	 */
	public Same app;

	/**
	 * There is no update server, so storage and checkUpdate are not used for an update check.
	 */
	public GameThread(Same app, SharedPreferences storage, String name, boolean checkUpdate) {
		super(name);
		this.app = app;
	}

	@Override
	public void run() {
		// dropDead is volatile, so a true set from the UI thread is seen here on the next turn.
		while (!dropDead) {
			// repaint() uses postInvalidate(), so it may be called from this thread.
			app.repaint();
			try {
				sleep(FRAME_INTERVAL);
			}
			catch (InterruptedException e) {
				// An interrupt ends the thread just as dropDead does.
				return;
			}
		}
	}

}

package com.prilelix.same;

import android.content.Context;
import android.media.SoundPool;
import android.util.DisplayMetrics;

/**
 * The sizes, the animation counters, the look of the fields and the sounds of the game.
 */
public class Gfx {

	/**
	 * A short sound that can be played at any time.
	 */
	public class Sound {

		private int soundId;

		public Sound(Context context, int resourceId) {
			// SoundPool loads in the background; a play() before the load has ended may stay
			// silent.
			soundId = soundPool.load(context, resourceId, 1);
		}

		public void play() {
			// Full volume on both sides, priority 1, no loop, normal rate.
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	// Sizes of the texts and their paddings in pixels, taken from the screen's size
	public int padding;
	public float textSize;
	public int highscore_padding;
	public float highscoreTextSize;

	/**
	 * Frames left of the explosion animation; Playfield counts it down with every draw.
	 */
	public int currentAnimationFrame = 0;

	/**
	 * The lighting of the highlighted fields swings between 0 and 10 in lightingDirection.
	 */
	public int currentLightingFrame = 0;
	public int lightingDirection = 1;

	/**
	 * true: the fields are balls, false: they are balloons.
	 */
	public boolean balls = true;

	/**
	 * At most four sounds play at once.
	 */
	SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();

	public Sound ballPopSound;
	public Sound ballonPopSound;
	public Sound cheerSound;
	public Sound applauseSound;

	public Gfx(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter side is used so the sizes are the same in portrait and landscape.
		int size = Math.min(metrics.widthPixels, metrics.heightPixels);

		// The int division comes first: a side of 1080 gives 67, 16, 54 and 8 pixels.
		textSize = size / 16;
		padding = size / 64;
		highscoreTextSize = size / 20;
		highscore_padding = size / 128;

		ballPopSound = new Sound(context, R.raw.ball_pop);
		ballonPopSound = new Sound(context, R.raw.balloon_pop);
		cheerSound = new Sound(context, R.raw.cheer);
		applauseSound = new Sound(context, R.raw.applause);
	}

}

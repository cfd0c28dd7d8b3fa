package com.prilelix.same;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the game: Robolectric is the host that launches Same. The words of -Dplay are
 * played in turn: click:TEXT clicks the shown view with that text, touch:X,Y touches the
 * playfield at those pixels, key:NAME sends KeyEvent.KEYCODE_NAME, menu:TEXT picks that
 * options-menu item. After each word the frames are drawn until no animation is left; at the
 * end the screen is written to target/same.png.
 *
 * mvn -q test -Dtest=Play -Dplay="click:Kid click:simple touch:20,20 touch:20,20"
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play extends Host {

	private Bitmap screen;

	@Test
	public void play() throws Exception {
		// Unlike start(), the age question is not answered here, so the play words can answer it.
		controller = Robolectric.buildActivity(Same.class).setup();
		same = controller.get();
		View decor = same.getWindow().getDecorView();
		// The screen is sized once, from the window laid out by setup().
		screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		drawFrames();

		// With no -Dplay there is one empty word. It is skipped, but frames are drawn and printed.
		for (String word : System.getProperty("play", "").trim().split("\\s+")) {
			// A word without ':' keeps its whole text as the argument.
			String argument = word.substring(word.indexOf(':') + 1);
			// '_' stands for a space, since words are split on whitespace, e.g.
			// menu:Balls_or_balloons.
			if (word.startsWith("click:")) click(argument.replace('_', ' '));
			else if (word.startsWith("touch:")) touch(argument.split(","));
			else if (word.startsWith("key:")) key(KeyEvent.keyCodeFromString("KEYCODE_" + argument));
			else if (word.startsWith("menu:")) menu(argument.replace('_', ' '));
			else if (!word.isEmpty()) throw new IllegalArgumentException("unknown word " + word);
			drawFrames();
			System.out.println(word + ": title \"" + text(0) + "\", score \"" + text(2) + "\"");
		}

		try (FileOutputStream out = new FileOutputStream("target/same.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Runs the looper and draws the window, and the dialogs on it, frame after frame.
	 */
	private void drawFrames() {
		for (int frame = 0; frame < 100; frame++) {
			// Each frame lets the main looper run one frame interval of posted work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameThread.FRAME_INTERVAL));
			Canvas canvas = new Canvas(screen);
			same.getWindow().getDecorView().draw(canvas);
			List<Dialog> dialogs = shownDialogs();
			// Dialogs are drawn oldest first, so the newest lands on top, centred on the screen.
			for (int i = dialogs.size() - 1; i >= 0; i--) {
				View view = dialogs.get(i).getWindow().getDecorView();
				canvas.save();
				canvas.translate((screen.getWidth() - view.getWidth()) / 2, (screen.getHeight() - view.getHeight()) / 2);
				view.draw(canvas);
				canvas.restore();
			}
			// At least INTRO_FRAMES frames are drawn. The limit of 100 ends an animation that
			// never stops.
			if (frame >= Field.INTRO_FRAMES && !same.playfield.isInAnimation()) return;
		}
	}

	private void touch(String[] xy) {
		long time = SystemClock.uptimeMillis();
		// Press and release share one time and place: a tap without movement.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(time, time, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
			same.playfield.dispatchTouchEvent(event);
			event.recycle();
		}
	}

}

package com.prilelix.same;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches Same as Robolectric hosts it, and plays it as a user: answers, touches, frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	// Column 0 and the field beside its bottom form a group of 11, the rest is a checkerboard
	protected static final String BOARD = "13232323/12323232/13232323/12323232/13232323/12323232/13232323/12323232/13232323/11323232";
	// One colour: clearing it ends a simple game with 78 * 78 + 1000 points
	protected static final String CLEARED = "11111111/11111111/11111111/11111111/11111111/11111111/11111111/11111111/11111111/11111111";

	protected ActivityController<Same> controller;
	protected Same same;

	/**
	 * Launches Same and answers the age question where it is asked, which leads to the intro.
	 */
	protected Same start() {
		// setup() takes Same through create, start and resume, so its window is laid out before
		// the question is looked for.
		controller = Robolectric.buildActivity(Same.class).setup();
		same = controller.get();
		Dialog question = ShadowDialog.getLatestDialog();
		// The question is answered only while it is still showing; answering "kid" leads on to the
		// intro.
		if (question.isShowing()) question.findViewById(R.id.button_kid).performClick();
		return same;
	}

	@After
	public void end() {
		// controller stays null in a test that never launched Same; the steps run in lifecycle
		// order.
		if (controller != null) controller.pause().stop().destroy();
	}

	/**
	 * Sets the board: rows from the top split by '/', one colour digit per field.
	 */
	protected void board(String board) {
		// Rows are read as y and characters as x, and playfield is indexed [x][y]. In BOARD, row 9
		// "11323232" gives colour 1 at x 0 and 1.
		String[] rows = board.split("/");
		for (int y = 0; y < GameConstants.ROWS; y++) {
			for (int x = 0; x < GameConstants.COLUMNS; x++) {
				// A digit minus '0' gives colours 0 to 9. A shorter row or a missing row throws.
				same.playfield.playfield[x][y].setColor(rows[y].charAt(x) - '0');
			}
		}
	}

	/**
	 * The board as board() takes it.
	 */
	protected String rows() {
		String result = "";
		for (int y = 0; y < GameConstants.ROWS; y++) {
			// Colours are written as decimal digits, so only 0 to 9 round-trip through board().
			for (int x = 0; x < GameConstants.COLUMNS; x++) result += same.playfield.playfield[x][y].getColor();
			// There is no slash after the last row, so the result can be compared with BOARD
			// directly.
			result += y < GameConstants.ROWS - 1 ? "/" : "";
		}
		return result;
	}

	/**
	 * Draws the playfield, 30 pixels a field, frame after frame until the animation ends.
	 */
	protected void frames() {
		// At 30 pixels a field, tap() can aim at field centres.
		Canvas canvas = new Canvas(Bitmap.createBitmap(30 * GameConstants.COLUMNS, 30 * GameConstants.ROWS, Bitmap.Config.ARGB_8888));
		// do-while draws at least once, even when nothing animates.
		do {
			same.playfield.draw(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0, false, true);
		} while (same.playfield.isInAnimation());
	}

	/**
	 * Chooses the level on the intro, sets the board and taps the field at x, y twice.
	 */
	protected void play(String level, String board, int x, int y) {
		click(level);
		board(board);
		tap(x, y);
		// The same field is tapped twice; removeGroup relies on the group being gone after both
		// taps.
		tap(x, y);
		frames();
	}

	/**
	 * Touches the field at x, y on the board as frames() draws it.
	 */
	protected void tap(int x, int y) {
		// Earlier moves settle and the playfield is drawn at 30 pixels a field before the touch is
		// mapped.
		frames();
		long time = SystemClock.uptimeMillis();
		// +15 hits the centre of a field: field 0, 0 is touched at 15, 15. Only a press is sent.
		MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 30 * x + 15, 30 * y + 15, 0);
		same.playfield.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * The dialogs on the screen, the newest first.
	 */
	protected List<Dialog> shownDialogs() {
		List<Dialog> dialogs = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs no longer showing are dropped; adding at 0 puts the newest first.
			if (dialog.isShowing()) dialogs.add(0, dialog);
		}
		return dialogs;
	}

	/**
	 * Clicks the shown view with the text, in the dialogs first: a button, or the clickable
	 * layout around a text.
	 */
	protected void click(String text) {
		List<View> roots = new ArrayList<>();
		for (Dialog dialog : shownDialogs()) roots.add(dialog.getWindow().getDecorView());
		// Dialogs are searched before Same's window, so a dialog button wins over a view with the
		// same text beneath it.
		roots.add(same.getWindow().getDecorView());
		for (View root : roots) {
			View view = find(root, text);
			if (view != null) {
				while (!view.isClickable()) view = (View) view.getParent();
				view.performClick();
				// Posted work, such as dismissing a dialog or showing the next one, runs before
				// the caller checks anything.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new IllegalArgumentException("nothing shows " + text);
	}

	private View find(View view, String text) {
		// Hidden views and their children are skipped. The first match, depth first, wins,
		// ignoring case.
		if (!view.isShown()) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Presses and releases the key in the shown dialog, else in Same.
	 */
	protected void key(int keyCode) {
		List<Dialog> dialogs = shownDialogs();
		// The newest shown dialog takes the key over Same.
		Window.Callback window = dialogs.isEmpty() ? same : dialogs.get(0);
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Activity acts on Back only when the key is released, so both press and release are sent.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Picks the shown options-menu item with the title.
	 */
	protected void menu(String title) {
		RoboMenu menu = new RoboMenu(same);
		same.onCreateOptionsMenu(menu);
		// A new menu is prepared on each call, so item visibility matches the current game state.
		same.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getTitle().toString().equalsIgnoreCase(title)) {
				same.onOptionsItemSelected(item);
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/**
	 * The title (0) or score (2) text.
	 */
	protected String text(int child) {
		// Child 1 holds the playfield's container.
		return ((TextView) same.outerLayout.getChildAt(child)).getText().toString();
	}

}

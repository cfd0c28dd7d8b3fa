/*
 * Tests the highscore list as the game uses it, on a live activity after a won simple game, and
 * the Highscore class directly: ordering, the threshold, the string form and refreshing the layout
 * from another thread. Levels are 1-based in storeScore and isHighscore but 0-based in getName,
 * getScore and refreshTexts.
 */
package com.prilelix.same;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilelix.framework.Highscore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HighscoreTest extends Host {

	/**
	 * The text of row 0 (name) or 1 (score) of the list's column 0 or 1.
	 */
	private String list(int column, int row) {
		// Idles the main looper so that posted text updates are applied before reading.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 1 of the layout holds the columns; child 0 is the header text read by the last
		// test.
		ViewGroup columns = (ViewGroup) same.highscoreLayout.getChildAt(1);
		return ((TextView) ((ViewGroup) columns.getChildAt(column)).getChildAt(row)).getText().toString();
	}

	@Test
	public void aHighscoreAsksTheNameAndEntersTheListForGood() {
		start();
		// Two entries at level 1, the simple list: 7084 ranks between them, so Ann lands at row 1
		// and Cy moves down to row 2.
		same.highscore.storeScore(1, 9000, "Bea");
		same.highscore.storeScore(1, 5000, "Cy");
		play("simple", CLEARED, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Ann");
		click("OK");
		assertSame(same.highscoreLayout, ((ViewGroup) same.outerLayout.getChildAt(1)).getChildAt(0));
		assertEquals("Ann", list(0, 1));
		assertEquals("7084", list(1, 1));
		assertEquals("Cy", list(0, 2));
		assertEquals("Final score: 7084 points", text(0));

		// A new activity reads the list back from the preferences, so the entry survived
		// saveHighscores().
		Same again = Robolectric.buildActivity(Same.class).setup().get();
		assertEquals("Ann", again.highscore.getName(0, 1));
		again.finish();
	}

	@Test
	public void aScoreBelowTheListAsksNoName() {
		start();
		// Ten entries of 8000 fill the ten places above 7084, so no name dialog appears and the
		// list is shown at once with Bea last.
		for (int i = 0; i < 10; i++) same.highscore.storeScore(1, 8000, "Bea");
		play("simple", CLEARED, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Bea", list(0, 9));
		assertEquals("8000", list(1, 9));
	}

	@Test
	public void scoresAreOrderedWithTheNewestTieFirst() {
		// Equal scores put the newest first, so c goes ahead of a, and d at 1 falls off the
		// three-place list.
		Highscore highscore = new Highscore(5, 3);
		highscore.storeScore(2, 5, "a");
		highscore.storeScore(2, 9, "b");
		highscore.storeScore(2, 5, "c");
		highscore.storeScore(2, 1, "d");
		assertEquals("b c a", highscore.getName(1, 0) + " " + highscore.getName(1, 1) + " " + highscore.getName(1, 2));
		assertEquals(0, highscore.getScore(0, 0));

		// A score equal to the lowest entry still counts, one point less does not, and levels
		// outside 1 to 5 never count.
		assertTrue(highscore.isHighscore(2, 5));
		assertFalse(highscore.isHighscore(2, 4));
		assertFalse(highscore.isHighscore(0, 100));
		assertFalse(highscore.isHighscore(6, 100));
	}

	@Test
	public void theStringFormReadsFullAndOldListsAndResetsOnBadData() {
		// A list saved with four levels still loads into five, keeping level 4 at index 3.
		Highscore old = new Highscore(4, 10);
		old.storeScore(4, 42, "Old");
		Highscore highscore = new Highscore(5, 10);
		assertTrue(highscore.fromString(old.toString()));
		assertEquals("Old", highscore.getName(3, 0));
		assertEquals(42, highscore.getScore(3, 0));

		highscore.storeScore(5, 7, "New");
		Highscore loaded = new Highscore(5, 10);
		assertTrue(loaded.fromString(highscore.toString()));
		assertEquals(highscore.toString(), loaded.toString());

		// Spoiling the stored score 42 makes fromString fail and reset the list to placeholder
		// names; an empty string fails and zeroes the scores too.
		assertFalse(loaded.fromString(highscore.toString().replace("ßß42", "ßßx")));
		assertEquals("-", loaded.getName(4, 0));
		assertFalse(highscore.fromString(""));
		assertEquals(0, highscore.getScore(3, 0));
	}

	@Test
	public void theListIsRefreshedFromAnotherThread() throws Exception {
		start();
		// Level 3 is index 2 for refreshTexts, whose header names the medium level.
		same.highscore.storeScore(3, 77, "Max");
		Thread thread = new Thread() {
			public void run() {
				same.highscoreLayout.refreshTexts(2);
			}
		};
		// Both refresh calls run off the UI thread, so their texts only appear once list() idles
		// the main looper.
		thread.start();
		thread.join();
		assertEquals("Max", list(0, 0));
		assertEquals("Top scores - Level medium", ((TextView) same.highscoreLayout.getChildAt(0)).getText());
		thread = new Thread() {
			public void run() {
				same.highscoreLayout.refreshHeader("Header");
			}
		};
		thread.start();
		thread.join();
		// Called only to idle the looper so that the posted header is applied.
		list(0, 0);
		assertEquals("Header", ((TextView) same.highscoreLayout.getChildAt(0)).getText());
	}

}

/*
 * Exercises Same through the Host helpers: undo restores the board and score and marks the score
 * invalid, undo keeps ten moves, the back key behaves differently during and after a game, the
 * balloon setting survives a restart, recreation keeps the game, and a corrupted saved board is
 * replaced. Each test launches the activity with start() or removeGroup(), and Host.end tears it
 * down afterwards.
 */
package com.prilelix.same;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UndoBackTest extends Host {

	/**
	 * Starts a simple game on BOARD and removes the group of 11 for 81 points.
	 */
	private void removeGroup() {
		start();
		play("simple", BOARD, 0, 0);
	}

	@Test
	public void undoGivesBackTheBoardAndScoreAndTheScoreNoLongerCounts() {
		removeGroup();
		assertTrue(same.playfield.scoreIsValid());
		menu("Undo");
		assertEquals(BOARD, rows());
		assertEquals("Score: 0 points", text(2));
		// Once a move has been undone, scoreIsValid() turns false.
		assertFalse(same.playfield.scoreIsValid());

		// Only the one move was stored, so a second undo fails and shows the toast.
		menu("Undo");
		assertEquals("No more moves to undo", ShadowToast.getTextOfLatestToast());
		assertEquals(BOARD, rows());
	}

	@Test
	public void undoKeepsTheTenNewestMoves() {
		start();
		click("simple");
		// Eleven moves are stored with scores 0 to 10, so the one with score 0 is dropped and slot
		// 0 holds score 1.
		for (int i = 0; i <= 10; i++) {
			same.playfield.setScore(i);
			same.playfield.storeUndoMove();
		}
		assertEquals(1, same.playfield.undoMoves[0].getLong("score"));
		// Undoing returns scores 10, 9 and so on down to 1, and then an eleventh undo fails.
		for (int i = 10; i > 0; i--) {
			assertTrue(same.playfield.undoMove());
			assertEquals(i, same.playfield.getScore());
		}
		assertFalse(same.playfield.undoMove());
	}

	@Test
	public void backAsksDuringTheGameAndLeadsToTheIntroAfterIt() {
		removeGroup();
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to end this game?", shadowOf(dialog).getMessage());
		click("No");
		assertFalse(dialog.isShowing());
		// "No" leaves the status at 3, the value it had after the move.
		assertEquals(3, GameConstants.gameStatus);

		key(KeyEvent.KEYCODE_BACK);
		click("Yes");
		assertEquals(1, GameConstants.gameStatus);
		assertTrue(same.playfield.gameThread.dropDead);

		for (int i = 0; i < 10; i++) same.highscore.storeScore(1, 9999, "Bea");
		play("simple", CLEARED, 0, 0);
		// The cleared board reaches status 4; the first back key returns to status 1 and the
		// second one finishes the activity.
		assertEquals(4, GameConstants.gameStatus);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, GameConstants.gameStatus);
		assertFalse(same.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(same.isFinishing());
	}

	@Test
	public void balloonsAreKeptAndPopTheirOwnSound() {
		start();
		menu("Balls or balloons");
		assertFalse(same.gfx.balls);
		// Tearing down this activity makes removeGroup launch a new one, so the setting must come
		// from storage.
		end();
		removeGroup();
		assertFalse(same.gfx.balls);
		assertTrue(shadowOf(same.gfx.soundPool).wasResourcePlayed(R.raw.balloon_pop));
		assertFalse(shadowOf(same.gfx.soundPool).wasResourcePlayed(R.raw.ball_pop));
	}

	@Test
	public void aRecreatedActivityGoesOnWithTheGame() {
		removeGroup();
		String settled = rows();
		controller.recreate();
		same = controller.get();
		assertEquals(settled, rows());
		assertEquals("Score: 81 points", text(2));
		assertEquals(3, GameConstants.gameStatus);
		// The recreated activity puts the same playfield view back as the first child of
		// outerLayout's child 1.
		assertSame(same.playfield, ((ViewGroup) same.outerLayout.getChildAt(1)).getChildAt(0));
	}

	@Test
	public void badStateGeneratesANewBoard() {
		start();
		click("easy");
		Bundle state = same.playfield.saveState();
		// Putting 'x' in place of each '1' spoils the saved fields, so restoreState builds a fresh
		// board with no colour 0 and a score of 0.
		state.putString("fields", state.getString("fields").replace('1', 'x'));
		same.playfield.restoreState(state);
		assertFalse(rows().contains("0"));
		assertNotEquals(state.getString("fields"), same.playfield.toString());
		assertEquals(0, same.playfield.getScore());
	}

}

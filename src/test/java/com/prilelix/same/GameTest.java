/*
 * Plays the game through the activity with the helpers inherited from Host: it picks levels on the
 * intro, sets boards, taps or presses keys and checks title, score, board and sounds. Board
 * strings give the rows top to bottom, one digit per column, split by "/", with 0 for an empty
 * field.
 */
package com.prilelix.same;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class GameTest extends Host {

	// After the group is removed: column 1 fell by one, then all columns closed to the left
	private static final String SETTLED = "02323230/33232320/22323230/33232320/22323230/33232320/22323230/33232320/22323230/33232320";

	/**
	 * Gathers the distinct colors over the current GameConstants size, so it contains 0 as soon as
	 * any field is empty.
	 */
	private Set<Integer> colors() {
		Set<Integer> colors = new TreeSet<>();
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = 0; y < GameConstants.ROWS; y++) colors.add(same.playfield.playfield[x][y].getColor());
		}
		return colors;
	}

	@Test
	public void startShowsTheIntroWithOneButtonPerLevel() {
		start();
		assertEquals(1, GameConstants.gameStatus);
		assertEquals("Same", text(0));
		assertEquals("Score: 0 points", text(2));
		// Child 1 of the outer layout is the content frame, whose only child is the view
		// Same.show() put there.
		ViewGroup intro = (ViewGroup) ((ViewGroup) same.outerLayout.getChildAt(1)).getChildAt(0);
		String levels = "";
		for (int i = 0; i < intro.getChildCount(); i++) levels += ((Button) intro.getChildAt(i)).getText() + " ";
		// The buttons follow the order 5, 1, 2, 3, 4, and level 5 takes the label of index 0.
		assertEquals("simple easy medium hard fast ", levels);
	}

	@Test
	public void aLevelChoiceStartsAGameOfItsSizeAndColours() {
		start();
		click("fast");
		// The fast board is 15 x 10 and must use all six colors with no empty field.
		assertEquals(15, GameConstants.COLUMNS);
		assertEquals(10, GameConstants.ROWS);
		assertEquals(Set.of(1, 2, 3, 4, 5, 6), colors());
		assertEquals(3, GameConstants.gameStatus);
		assertSame(same.playfield, ((ViewGroup) same.outerLayout.getChildAt(1)).getChildAt(0));
		assertTrue(same.playfield.hasFocus());
		assertTrue(same.playfield.gameThread.isAlive());
		// onPause stops the threads and onResume starts them again because the status is still 3,
		// so the thread now referenced must not be marked to end.
		controller.pause().resume();
		assertFalse(same.playfield.gameThread.dropDead);

		same.toIntro();
		click("simple");
		assertEquals(8, GameConstants.COLUMNS);
		assertEquals(Set.of(1, 2, 3, 4), colors());
	}

	@Test
	public void aTouchHighlightsAndASecondRemovesTheGroup() {
		start();
		click("simple");
		// Column 0 holds ten fields of color 1 and joins [1][9], eleven fields worth 81 = 9 x 9
		// points, as the 149 fields at easy below give 147 x 147.
		board(BOARD);
		tap(0, 3);
		assertEquals("Click for 81 points", text(0));
		assertTrue(same.playfield.playfield[1][9].isHighlighted());
		tap(0, 3);
		frames();
		assertEquals("Score: 81 points", text(2));
		assertEquals(SETTLED, rows());
		assertTrue(shadowOf(same.gfx.soundPool).wasResourcePlayed(R.raw.ball_pop));
	}

	@Test
	public void keysMoveTheCursorAndRemoveTheGroup() {
		start();
		click("simple");
		board(BOARD);
		// Moving right lands on a field with no same-colored neighbour; moving back left returns
		// to the 81-point group, and Enter removes it like a second tap.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Only one field is highlighted", text(0));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("Click for 81 points", text(0));
		key(KeyEvent.KEYCODE_ENTER);
		frames();
		assertEquals(SETTLED, rows());
	}

	@Test
	public void aClearedBoardEndsTheGameWithTheBonus() {
		start();
		// 7084 includes the clearing bonus, so the highscore tests reuse this board and score.
		play("simple", CLEARED, 0, 0);
		assertEquals("Final score: 7084 points", text(0));
		assertEquals(4, GameConstants.gameStatus);
		assertTrue(same.playfield.gameThread.dropDead);
		assertTrue(shadowOf(same.gfx.soundPool).wasResourcePlayed(R.raw.cheer));
	}

	@Test
	public void aBoardWithoutGroupsEndsTheGameWithoutTheBonus() {
		start();
		// After the big group is gone, the lone 2 falls to the bottom row and moves to column 0;
		// with no group left the game ends with applause but no cheer.
		play("easy", "111111111111112" + "/111111111111111".repeat(9), 0, 0);
		// 149 fields at level 1, the single field is left
		assertEquals("Final score: " + 147 * 147 + " points", text(0));
		assertEquals("200000000000000", rows().substring(rows().length() - 15));
		assertTrue(shadowOf(same.gfx.soundPool).wasResourcePlayed(R.raw.applause));
		assertFalse(shadowOf(same.gfx.soundPool).wasResourcePlayed(R.raw.cheer));
	}

	@Test
	public void onlyNeighboursOfOneColourKeepTheGameGoing() {
		start();
		click("simple");
		// Two colors in a checkerboard leave no equal neighbours, so the game is over despite
		// empty rows; recoloring [0][1] to 1 matches its neighbours above, right and below.
		board("12121212/21212121/12121212/21212121/12121212/21212121/12121212/21212121/00000000/00000000");
		assertTrue(same.playfield.isGameOver());
		same.playfield.playfield[0][1].setColor(1);
		assertFalse(same.playfield.isGameOver());
	}

	@Test
	public void theStringFormRestoresTheBoardAndBadDataResetsIt() {
		start();
		click("simple");
		board(BOARD);
		// toString() lists the board column by column, top to bottom, so the first ten characters
		// are column 0.
		String saved = same.playfield.toString();
		assertEquals("1111111111", saved.substring(0, 10));
		assertEquals("3232323231", saved.substring(10, 20));
		same.playfield.reset();
		assertTrue(same.playfield.fromString(saved));
		assertEquals(BOARD, rows());

		// A character outside the color digits makes fromString fail and leaves the whole board
		// empty, not half read.
		assertFalse(same.playfield.fromString(saved.replace('3', 'x')));
		assertEquals(Set.of(0), colors());
	}

	@Test
	public void theCursorWrapsSidewaysAndDownButNotUp() {
		start();
		click("simple");
		board(BOARD);
		// From column 0 a step left wraps to column 7, and the field it lands on is highlighted.
		assertTrue(same.playfield.moveCursor(-1, 0));
		assertTrue(same.playfield.playfield[7][0].isHighlighted());
		// Up from row 0 does not wrap and returns false; down from row 9 wraps to row 0 of the
		// same column.
		assertFalse(same.playfield.moveCursor(0, -1));
		same.playfield.moveCursor(0, 9);
		assertTrue(same.playfield.moveCursor(0, 1));
		assertTrue(same.playfield.playfield[7][0].isHighlighted());
	}

}

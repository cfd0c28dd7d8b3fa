package com.prilelix.same;

/**
 * The size of the board in play and the state of the game, shared by all classes.
 */
public class GameConstants {

	/**
	 * The board in play; Playfield.setLevel() changes it. It starts as level 5, 8 x 10.
	 */
	public static int COLUMNS = 8;
	/**
	 * These are static, so they outlive the activity; a new activity sees the last level's size
	 * until setLevel() runs.
	 */
	public static int ROWS = 10;

	/**
	 * 0: age verification, 1: intro, 2: animation in the game loop, 3: game loop, 4: after the
	 * game.
	 */
	public static int gameStatus = 0;

}

package com.prilelix.same;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

/**
 * This is the main view which handles the drawing and interaction with the user.
 */
public class Playfield extends View implements View.OnKeyListener, View.OnFocusChangeListener {
	
	/**
	 * Pointer to the main instance.
	 */
	public Same application;
	
	/**
	 * The field, which has to be filled with fields of colors.
	 */
	public Field[][] playfield;
	
	/**
	 * The level (number of colors) the game is played.
	 */
	private int level;
	
	/**
	 * Holds the hight of the actual playfield.
	 */
	private int fieldHeight;
	
	/**
	 * Holds the width of the actual playfield.
	 */
	private int fieldWidth;
	
	/**
	 * Holds the width of the x offset of the actual playfield.
	 */
	private int fieldXOffset;
	
	/**
	 * Holds the width of the y offset of the actual playfield.
	 */
	private int fieldYOffset;
	
	/**
	 * Current selected field x position.
	 */
	private int selectedFieldX;
	
	/**
	 * Current selected field y position.
	 */
	private int selectedFieldY;
	
	/**
	 * The current number of highlighted fields.
	 */
	private int numberHighlightedFields;
	
	private long score;

	/**
	 * Saved states for undo, the newest one at the highest used index.
	 */
	public Bundle[] undoMoves;

	/**
	 * Information about the validity of the score.
	 */
	private boolean scoreIsValid = false;
	
	/**
	 * The random number generator for generating the playing field.
	 */
	private Random random = new Random();
	Date date = new Date(); // create one date object
	long time = date.getTime();
	
	/**
	 * The TextView where status enhanced messages are written.
	 */
	private TextView statusMessage;
	
	/**
	 * The TextView where the points are written.
	 */
	private TextView scoreMessage;
	
	/**
	 * The thread used for updating the frame in regular intervals.
	 */
	public GameThread gameThread;
	
	/**
	 * Returns information about the validity of the score.
	 * 
	 * @return validity of score.
	 */
	public boolean scoreIsValid() {
		return this.scoreIsValid;
	}
	
	/**
	 * Sets the validity of the score to false.
	 */
	public void invalidateScore() {
		this.scoreIsValid = false;
	}

	/**
	 * Takes the newest saved state, which sits at the highest non-null index, restores it and
	 * frees that slot. When all ten slots are empty, a toast is shown and false is returned.
	 */
	public boolean undoMove() {
		boolean success = false;
		int position = 9;
		while (position >= 0 && !success) {
			if (undoMoves[position] != null) {
				success = true;
				restoreState(undoMoves[position]);
				undoMoves[position] = null;
				
				application.repaint();
			}
			position--;
		}
		
		if (!success) {
			Toast toast = Toast.makeText(application, R.string.noMoreUndos, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
		
		return success;
	}
	
	/**
	 * Keeps at most ten states. While a slot is free, the state goes into the first null slot.
	 * When slot 9 is taken, every entry shifts down by one, so the oldest state at index 0 is
	 * dropped and the new one goes into slot 9.
	 */
	public void storeUndoMove() {
		if (undoMoves[9] == null) {
			int position = 0;
			while (undoMoves[position] != null) {
				position++;
			}
			undoMoves[position] = saveState();
		}
		else {
			int position = 0;
			while (position < 9) {
				undoMoves[position] = undoMoves[position+1];
				position++;
			}
			undoMoves[9] = saveState();
		}
	}
	
	/**
	 * Manages the threads dealing with drawing.
	 */
	public void stopThreads() {
		if (gameThread != null) gameThread.dropDead = true;
		
		Log.i("GAME", "stopThreads() executed");
	}
	
	/**
	 * Manages the threads dealing with drawing.
	 */
	public void startThreads(Same app) {
		if ((gameThread == null) || (!gameThread.isAlive()) || gameThread.dropDead) {
			gameThread = new GameThread(app, app.storage, "Same", app.checkUpdate);
			gameThread.dropDead = false;
			gameThread.setPriority(Thread.NORM_PRIORITY);
			gameThread.app = app;
			gameThread.start();
		}
		Log.i("GAME", "startThreads() executed");
	}

	/**
	 * Destroys a GameField and cleans-up all pointers within.
	 */
	public void destroy() {
		 playfield = null;
		 application = null;
		 statusMessage = null;
		 scoreMessage = null;
	}
	
	/**
	 * Sets up the playfield.
	 * 
	 * @param context The context of the view.
	 * @param statusMessage In the current implementation, this is the title, text field.
	 * @param scoreMessage In the current implementation, this is the score text field.
	 * @param application The main instance.
	 */
	public Playfield(Context context, TextView statusMessage, TextView scoreMessage, Same application) {
		super(context);
		
		// The seed is the construction time, so each new view produces a different sequence of
		// boards.
		random.setSeed(time);
		
		this.application = application;
		
		this.statusMessage = statusMessage;
		this.scoreMessage = scoreMessage;
		
		// initialize the implicit field instances of the GameField.
		this.init();
	}
	
	/**
	 * Highlight all fields with the same color next to each other.
	 * Recursivly calls itself in the upper, left, right and bottom neighbour fields.
	 * <p>
	 * <b>Note:</b>
	 * There might be better algorithms but this is easy to understand ... hopefully.
	 * 
	 * @param x the horizontal position of the field within the playfield.
	 * @param y the vertical position of the field within the playfield.
	 * @param color the color that should be highlighted.
	 */
	private final void recursiveHighlight(int x, int y, int color) {
		// The highlighted check stops the recursion from visiting a cell twice, so the depth is
		// bounded by the number of cells.
		if (x >= 0 && x < GameConstants.COLUMNS &&				// not over right / left border
			y >= 0 && y < GameConstants.ROWS && 				// not over upper / bottom border
			playfield[x][y].isHighlighted() == false && 		// not already highlighted
			playfield[x][y].getColor() == color) {				// same color
			playfield[x][y].highlight();
			this.numberHighlightedFields++;
			this.recursiveHighlight(x-1, y, color);
			this.recursiveHighlight(x+1, y, color);
			this.recursiveHighlight(x, y-1, color);
			this.recursiveHighlight(x, y+1, color);
		}
	}
	
	/**
	 * Calculates the possible points depending on the number of highlighted fields.
	 * 
	 * @return the number of possible points.
	 */
	public long calculatePoints() {
		// Points are (n - 2) squared, times the level unless the level is 5. Example: 6 fields at
		// level 3 give 4 * 4 * 3 = 48. A pair gives 0, and a single field also gives 0.
		if (this.numberHighlightedFields > 1) {
			// cool formula :-)
			if (level != 5) {
				return (this.numberHighlightedFields - 2) * (this.numberHighlightedFields - 2) * this.level;
			} else {
				return (this.numberHighlightedFields - 2) * (this.numberHighlightedFields - 2);
			}
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Only status 3 (game loop) reacts to touches, and true is always returned so the view keeps
	 * receiving the rest of the gesture even outside the board.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 3: game loop
		if (GameConstants.gameStatus == 3) {
			float eventX = event.getX();
			float eventY = event.getY();
			this.requestFocus();
			if (eventX > this.fieldXOffset && eventX < this.fieldWidth + this.fieldXOffset &&
				eventY > this.fieldYOffset && eventY < this.fieldHeight + this.fieldYOffset) {
	
				// Cell size is derived from the area between the offsets stored by the last
				// draw(), so touches map onto what was actually drawn. Example: width 480, x
				// offset 40, 8 columns gives cells of 50 pixels.
				float cellWidth = (this.fieldWidth - (this.fieldXOffset * 2)) / GameConstants.COLUMNS;
				float cellHeight = (this.fieldHeight - (this.fieldYOffset * 2)) / GameConstants.ROWS;
	
				// Round(v - 0.5) acts as floor for the positive values seen here. Example: 120
				// pixels from the offset with 50 pixel cells gives 2.4, which lands in column 2.
				float x = (eventX - this.fieldXOffset) / cellWidth;
				float y = (eventY - this.fieldYOffset) / cellHeight;
	
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (Math.round(x-0.5f) >= 0 && Math.round(x-0.5f) < GameConstants.COLUMNS &&
							Math.round(y-0.5f) >= 0 && Math.round(y-0.5f) < GameConstants.ROWS) {
							// Touching a cell of the already highlighted group removes it;
							// touching any other cell only moves the cursor, so removing a group
							// takes two taps unless it is already highlighted.
							if (playfield[Math.round(x-0.5f)][Math.round(y-0.5f)].isHighlighted() == true) {
						        actionClick();
							}
							else {
								moveCursorAbsolute(Math.round(x-0.5f), Math.round(y-0.5f));
							}
						}
						break;
					// DRAG / MOVE
					case MotionEvent.ACTION_MOVE:
						moveCursorAbsolute(Math.round(x-0.5f), Math.round(y-0.5f));
				}
			}
		}
		return true;
	}
	
	public void moveCursorAbsolute(int x, int y) {
		if (x >= 0 && x < GameConstants.COLUMNS &&
			y >= 0 && y < GameConstants.ROWS) {
			moveCursor(x - this.selectedFieldX, y - this.selectedFieldY);
		}
	}
	
	/**
	 * Help method for selecting a field - after moving the cursor.
	 */
	private void selectField() {
		playfield[this.selectedFieldX][this.selectedFieldY].select();
		if (!playfield[this.selectedFieldX][this.selectedFieldY].isEmpty()) {
			recursiveHighlight(this.selectedFieldX, this.selectedFieldY, playfield[this.selectedFieldX][this.selectedFieldY].getColor());
			// calculate the highlighted fields
			if (this.numberHighlightedFields > 1) {
				application.setText(this.statusMessage, application.getRString(R.string.clickFor) + " " + String.valueOf(calculatePoints()) + " " + application.getRString(R.string.points));
			}
			else {
				application.setText(this.statusMessage, application.getRString(R.string.onlyOneHighlighted));
			}
		}
		else {
			application.setText(this.statusMessage, application.getRString(R.string.selectedFilledField));
		}
		application.repaint();
	}
	
	/**
	 * Unhighlight all fields and call recursiveHighlight() from the
	 * new selected field.
	 * 
	 * @param dx Delta in x direction
	 * @param dy Delta in y direction
	 * 
	 * @return Success
	 */
	public boolean moveCursor(int dx, int dy) {
		// A move that would go above row 0 is refused here, before the wrap-around below is
		// reached.
		if (this.selectedFieldY + dy < 0) return false;
		// Recovers from a cursor outside the current dimensions, for example after a level change,
		// by starting again at (0, 0).
		if (this.selectedFieldX < 0 || this.selectedFieldX >= GameConstants.COLUMNS ||
			this.selectedFieldY < 0 || this.selectedFieldY >= GameConstants.ROWS) {
			this.selectedFieldX = 0;
			this.selectedFieldY = 0;
			this.selectField();
			return true;
		}
		
		// The old group must be downlit and the counter set to zero before selectField()
		// highlights again, or counts from the two groups would add up.
		this.downlightAll();
		this.playfield[this.selectedFieldX][this.selectedFieldY].deselect();
		
		this.selectedFieldX += dx;
		if (this.selectedFieldX < 0) this.selectedFieldX = GameConstants.COLUMNS - 1;
		else if (this.selectedFieldX >= GameConstants.COLUMNS) this.selectedFieldX = 0;
		
		this.selectedFieldY += dy;
		if (this.selectedFieldY < 0) this.selectedFieldY = GameConstants.ROWS - 1;
		else if (this.selectedFieldY >= GameConstants.ROWS) this.selectedFieldY = 0;
		
		this.selectField();
		
		return true;
	}
	
	/**
	 * Calculate the actual points and add it.
	 * Delete the highlighted fields.
	 * Collapse all columns with empty fields.
	 * Redraw canvas.
	 */
	public synchronized void actionClick() {
		if (this.numberHighlightedFields > 1) {
			// The undo state is saved before the score and the fields change, so undo brings back
			// the board as it was before this click.
			storeUndoMove();
			this.score += this.calculatePoints();
			this.deleteHighlightedFields();
			this.collapse();
			application.setText(this.statusMessage, application.getRString(R.string.currentScore) + ": " + String.valueOf(score) + " " + application.getRString(R.string.points));
			application.setText(this.scoreMessage, application.getRString(R.string.currentScore) + ": " + String.valueOf(score) + " " + application.getRString(R.string.points));
		}
		else {
			application.setText(this.statusMessage, application.getRString(R.string.onlyOneHighlighted));
		}
		application.repaint();
	}
	
	/**
	 * Check if key code is one of the special ones and react on the key code.
	 * Can be used from key pressing as well as from touch screen.
	 * 
	 * @param keyCode Key code that should be processed.
	 * @return Event is handled.
	 */
	public boolean actionKeyCode(int keyCode) {
		// game status 2: animation in the game loop, 3: game loop
		if (keyCode == KeyEvent.KEYCODE_BACK && GameConstants.gameStatus != 2) {
			if (GameConstants.gameStatus == 3) {
				// are you sure
				application.showAreYouSure();
			}
			else {
				application.toIntro();
			}
			return true;
		}
		if (GameConstants.gameStatus == 3) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				return moveCursor(0, 1);
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				return moveCursor(0, -1);
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return moveCursor(-1, 0);
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return moveCursor(1, 0);
			}
			else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
					&& !this.isInAnimation()) {
				actionClick();

				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are handled only while this view has focus, so the cursor does not move when
		// another view takes input.
		if (event.getAction() == KeyEvent.ACTION_DOWN && this.hasFocus() == true) {
			return actionKeyCode(keyCode);
		}
		else {
			return false;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focusChange(hasFocus);
	}
	
	/**
	 * Clamps the cursor into the current dimensions before selecting, because the level may have
	 * shrunk the board.
	 */
	public void focusChange(boolean hasFocus) {
		if (hasFocus == true) {
			if (this.selectedFieldX < 0 || this.selectedFieldX >= GameConstants.COLUMNS) {
				this.selectedFieldX = 0;
			}
			if (this.selectedFieldY < 0 || this.selectedFieldY >= GameConstants.ROWS) {
				this.selectedFieldY = 0;
			}
			playfield[this.selectedFieldX][this.selectedFieldY].select();
		}
		else if (this.selectedFieldX >= 0 && this.selectedFieldX < GameConstants.COLUMNS &&
				 this.selectedFieldY >= 0 && this.selectedFieldY < GameConstants.ROWS) {
			playfield[this.selectedFieldX][this.selectedFieldY].deselect();
			invalidate();
		}
	}
	
	/**
	 * Initializes the implicit Field instances.
	 */
	public void init() {
		this.level = 5;
		// Always allocates the largest size, 15 x 10. setLevel() only changes
		// GameConstants.COLUMNS and ROWS, so every level reuses these Field instances.
		this.playfield = new Field[15][10];
		
		// initialize all the Field instances for the largest playfield size
		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 10; y++) {
				playfield[x][y] = new Field(this, x, y); 
			}
		}
		undoMoves = new Bundle[10];
		this.reset();
	}
	
	/**
	 * Sets the level (number of colors the game is played with).
	 * 
	 * @param level the new level.
	 */
	public void setLevel(int level) {
		// This changes global dimensions that every loop in this class reads. Level 5 plays on 8 x
		// 10, every other level on 15 x 10.
		this.level = level;
		if (level == 5) {
			GameConstants.COLUMNS = 8;
			GameConstants.ROWS = 10;
		}
		else {
			GameConstants.COLUMNS = 15;
			GameConstants.ROWS = 10;
		}
	}
	
	/**
	 * Returns the level the game is played on.
	 * 
	 * @return the level.
	 */
	public int getLevel() {
		return this.level;
	}
	
	/**
	 * Generates a completely new playing field filled with colored
	 * field instances.
	 * <p>
	 * The Field instances hold information about their color
	 * and markings they got during the game.
	 */
	public void generate() {
		this.reset();
		// generate a new playing field
		for (int x = 0; x < GameConstants.COLUMNS; x ++) {
			for (int y = 0; y < GameConstants.ROWS; y++) {
				// The remainder of nextInt() lies in (-k, k), so abs plus 1 yields colors 1..k,
				// with k = level + 2, or 4 for level 5.
				if (level != 5) playfield[x][y].setColor(Math.abs(random.nextInt() % (this.level + 2)) + 1);
				else playfield[x][y].setColor(Math.abs(random.nextInt() % (4)) + 1);
				
				// mark to intro
				playfield[x][y].markForIntro();
			}
		}
		this.scoreIsValid = true;
	}
	
	/**
	 * Downlight all fields.
	 */
	public void downlightAll() {
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = 0; y < GameConstants.ROWS; y++) {
				playfield[x][y].downlight();
			}
		}
		this.numberHighlightedFields = 0;
	}
	
	/**
	 * Deletes the highlighted fields - only, when number > 1.
	 * Afterwards call collapse() to move the fields downwards again.
	 * 
	 */
	public void deleteHighlightedFields() {
		if (this.numberHighlightedFields > 1) {
			for (int x = 0; x < GameConstants.COLUMNS; x++) {
				for (int y = 0; y < GameConstants.ROWS; y++) {
					if (playfield[x][y].isHighlighted()) {
						playfield[x][y].markToExplode();
					}
				}
			}
			this.numberHighlightedFields = 0;
			// length of the explosion animation in frames
			application.gfx.currentAnimationFrame = 5;
		}
	}
	
	/** 
	 * Look if animation is running.
	 * 
	 * @return Status of animation.
	 */
	public boolean isInAnimation() {
		return (application.gfx.currentAnimationFrame > 0); 
	}
	
	/**
	 * Checks whether a column is already empty.
	 * 
	 * @return true if the column is empty.
	 */
	public boolean columnIsEmpty(int x) {
		boolean isColumnEmpty = true;
		
		for (int y = 0; y < GameConstants.ROWS; y++) {
			if (!playfield[x][y].isEmpty()) isColumnEmpty = false;
		}
		return isColumnEmpty;
	}
	
	/**
	 * Checks whether the plaffield is empty.
	 * Test field in (0, GameConstants.ROWS - 1).
	 * 
	 * @return True, if field in (0, GameConstants.ROWS - 1) in empty.
	 */
	public boolean isEmpty() {
		boolean isFieldEmptyField = false; // presume it is not empty
		
		try {
			// After collapse() fields fall down and columns close to the left, so the board is
			// empty exactly when the bottom-left cell is empty. Any exception leaves the result
			// false.
			if (playfield[0][GameConstants.ROWS - 1] != null) isFieldEmptyField = playfield[0][GameConstants.ROWS - 1].isEmpty();
		}
		catch (Exception e) {
		}
		
		return isFieldEmptyField;
	}
	
	/**
	 * Checks whether the game is over.
	 * 
	 * To do so, all the fields will be run through.
	 * Is it empty, nothing happens.
	 * If the next ones in each direction (x, y) are of the same color, the game is not yet over
	 * and false will be returned.
	 * 
	 * @return true if game is over.
	 */
	public boolean isGameOver() {
		// Checking only the right and lower neighbour is enough, because every adjacent pair is
		// met once from its left or upper cell.
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = 0; y < GameConstants.ROWS; y++) {
				if (!playfield[x][y].isEmpty()) {
					if (x+1 < GameConstants.COLUMNS) {
						if (playfield[x][y].getColor() == playfield[x+1][y].getColor()) return false;
					}
					if (y+1 < GameConstants.ROWS) {
						if (playfield[x][y].getColor() == playfield[x][y+1].getColor()) return false;
					}
				}
			}
		}
		// no field has a neighbour of the same color => game over!
		return true;
	}
	
	/**
	 * Collapses the playfield, i.e. move all fields completeley down
	 * and then close the gaps left by empty columns.
	 * This happens by calling the markToFall() function of each field instance.
	 */
	public void collapse() {
		// Columns are scanned left to right, so totalNumberOfColsMovable is the number of empty
		// columns seen so far. That is how far the fields of this column must move left.
		int totalNumberOfColsMovable = 0;
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			if (columnIsEmpty(x)) totalNumberOfColsMovable++;
			int numberOfFieldsMovable = 0;
			
			// Scanned bottom to top, so each field falls by the number of empty cells below it in
			// its column.
			for (int y = GameConstants.ROWS - 1; y >= 0; y--) {
				if (playfield[x][y].isEmpty()) {
					numberOfFieldsMovable++;
				}
				else if (numberOfFieldsMovable > 0 || totalNumberOfColsMovable > 0) {
					// Try to move it
					playfield[x][y].markToFall(numberOfFieldsMovable, totalNumberOfColsMovable);
				}
				
			}
			
		}
		if (application.gfx.balls) application.gfx.ballPopSound.play();
		else application.gfx.ballonPopSound.play();
	}
	
	/**
	 * Deletes all the colors of the fields and restores the defaults.
	 */
	public void reset() {
		// clear field
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = 0; y < GameConstants.ROWS; y++) {
				playfield[x][y].reset();
			}
		}
		// reset other information
		this.selectedFieldX = 0;
		this.selectedFieldY = 0;
		this.numberHighlightedFields = 0;
		this.score = 0;
		application.setText(this.scoreMessage, application.getRString(R.string.currentScore) + ": " + String.valueOf(score) + " " + application.getRString(R.string.points));
		
		for (int i = 0; i < 10; i++) {
			undoMoves[i] = null;
		}
		
		this.scoreIsValid = false;
	}
	
	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putString("fields", this.toString());
		bundle.putInt("level", this.getLevel());
		bundle.putLong("score", this.getScore());
		bundle.putInt("selectedFieldX", selectedFieldX);
		bundle.putInt("selectedFieldY", selectedFieldY);
		bundle.putBoolean("scoreIsValid", scoreIsValid); 
		return bundle;
	}
	
	public void restoreState(Bundle bundle) {
		// The fields are parsed before setLevel() runs, so they use the dimensions that were
		// current before the restore.
		if (fromString(bundle.getString("fields"))) {
			this.setLevel(bundle.getInt("level"));
			this.setScore(bundle.getLong("score"));
			selectedFieldX = bundle.getInt("selectedFieldX");
			selectedFieldY = bundle.getInt("selectedFieldY");
			if (this.scoreMessage != null) application.setText(this.scoreMessage, application.getRString(R.string.currentScore) + ": " + String.valueOf(score) + " " + application.getRString(R.string.points) );
			
			scoreIsValid = bundle.getBoolean("scoreIsValid", false);
		}
		else {
			this.reset();
			this.generate();
		}
	}
	
	/**
	 * Inits the playfield with a string.
	 */
	public boolean fromString(String mapString) {
		boolean success = true;
		
		// The string is read with the dimensions in force when it is called. A shorter string
		// leaves every field unchanged and still returns true.
		if (mapString.length() >= GameConstants.COLUMNS * GameConstants.ROWS) {
			int position = 0;
			for (int x = 0; x < GameConstants.COLUMNS; x++) {
				for (int y = 0; y < GameConstants.ROWS; y++) {
					if (!playfield[x][y].fromString(mapString.substring(position, position+1))) success = false;
					position++;
				}
			}
		}
		if (!success) {
			this.reset();
		}
		return success;
	}
	
	/**
	 * Returns a String representation of the current playfield.
	 * Simply calls the toString() method of each field instance.
	 * 
	 * @return contents as String.
	 */
	@Override
	public String toString() {
		String result = "";
		
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = 0; y < GameConstants.ROWS; y++) {
				// Animation marks are cleared before the fields are written, so a saved state
				// never holds a half-finished explosion or fall.
				playfield[x][y].clearAnimations();
			}
		}
		
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = 0; y < GameConstants.ROWS; y++) {
				// One character per field in column-major order, x outer and y inner. fromString()
				// reads the same order, so both loops must stay in step.
				result += playfield[x][y].toString();
			}
		}
		
		return result;
	}
	
	/**
	 * @return the score
	 */
	public long getScore() {
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(long score) {
		this.score = score;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
		draw(canvas, this.getWidth(), this.getHeight(), this.getPaddingLeft(), this.getPaddingTop(), false, true);
	}
	
	public void draw(Canvas g, int fieldWidth, int fieldHeight, int fieldXOffset, int fieldYOffset, boolean onlyBackground, boolean normalpicture) {
		// The lighting frame swings back and forth between 0 and 10, one step per frame.
		application.gfx.currentLightingFrame += application.gfx.lightingDirection;
		// 10 lighting frames
		if (application.gfx.currentLightingFrame >= 10) application.gfx.lightingDirection = -1;
		if (application.gfx.currentLightingFrame <= 0) application.gfx.lightingDirection = 1;
		
		// game status 3: game loop
		if (GameConstants.gameStatus == 3 && !this.isFocusable()) this.setFocusable(true);
		if (GameConstants.gameStatus != 3 && this.isFocusable()) this.setFocusable(false);
		if (GameConstants.gameStatus == 3 && !this.isFocusableInTouchMode()) this.setFocusableInTouchMode(true);
		if (GameConstants.gameStatus != 3 && this.isFocusableInTouchMode()) this.setFocusableInTouchMode(false);
		
		// roughly calculate the ideal offsets
		float newFieldWidth = fieldWidth - (fieldXOffset * 2);
		float newFieldHeight = fieldHeight - (fieldYOffset * 2);
		
		// limits of the aspect relation are 1.3 and 0.7
		float relation = newFieldWidth / newFieldHeight / ((float)GameConstants.COLUMNS / (float)GameConstants.ROWS);
		if (relation > 1.3f) {
			fieldXOffset = Math.round((fieldWidth - Math.round(newFieldHeight * ((float)GameConstants.COLUMNS / (float)GameConstants.ROWS))) / 2 * 0.7f);
		}
		else if ((newFieldWidth / newFieldHeight) / ((float)GameConstants.COLUMNS / (float)GameConstants.ROWS) < 0.7f) {
			fieldYOffset = Math.round((fieldHeight - Math.round(newFieldWidth / ((float)GameConstants.COLUMNS / (float)GameConstants.ROWS))) / 2 * 0.7f);
		}

		// These values are kept so that onTouchEvent() maps touches with the same geometry used
		// for drawing.
		this.fieldWidth = fieldWidth;
		this.fieldHeight = fieldHeight;
		this.fieldXOffset = fieldXOffset;
		this.fieldYOffset = fieldYOffset;
		boolean continueDrawing = false;
		
		for (int x = 0; x < GameConstants.COLUMNS; x++) {
			for (int y = GameConstants.ROWS - 1; y >= 0; y--) {
				// If any field reports that it is still animating, another frame is requested by
				// invalidate().
				if (playfield[x][y].draw(	g,
											fieldWidth - (fieldXOffset * 2),
											fieldHeight - (fieldYOffset * 2),
											fieldXOffset, fieldYOffset,
											onlyBackground, true, normalpicture) ||
											continueDrawing)
						continueDrawing = true;
			}
		}
		if (continueDrawing) invalidate();
		
		if (application.gfx.currentAnimationFrame > 0) {
			application.gfx.currentAnimationFrame--;
			
			if (application.gfx.currentAnimationFrame == 0) {
				// Animation ended
				this.moveCursor(0, 0);
				if (isGameOver()) {
					if (this.isEmpty()) {
						// The bonus is given only when the board was cleared completely: level *
						// 1000, or 1000 at level 5.
						if (level != 5) this.score += level * 1000;
						else this.score += 1000;
						
						application.gfx.cheerSound.play();
					}
					else {
						application.gfx.applauseSound.play();
					}
					application.setText(this.statusMessage, application.getRString(R.string.finalScore) + ": " + String.valueOf(score) + " " + application.getRString(R.string.points));
					
					application.toAfterGame();
				}
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}

package com.prilelix.same;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prilelix.framework.AgeVerification;
import com.prilelix.framework.Highscore;
import com.prilelix.framework.HighscoreLayout;

/**
 * The game's activity. Its screen is built in code: the title text, the content area, which
 * shows the intro, the playfield or the highscore list, and the score text.
 */
public class Same extends Activity {

	// The options menu
	private static final int MENU_UNDO = 1;
	private static final int MENU_BALLS = 2;

	// Keys of the preferences and of the instance state
	private static final String HIGHSCORE = "highscore";
	private static final String BALLS = "balls";
	private static final String PLAYFIELD = "playfield";
	private static final String GAME_STATUS = "gameStatus";

	public Gfx gfx;
	public LinearLayout outerLayout;
	public BitmapDrawable introBitmapDrawable;
	public SharedPreferences storage;
	/**
	 * There is no update server, so no update is checked for.
	 */
	public boolean checkUpdate = false;

	public Playfield playfield;
	public Highscore highscore;
	public HighscoreLayout highscoreLayout;
	public AgeVerification ageVerification;

	private TextView titleText;
	private FrameLayout contentLayout;
	private TextView scoreText;
	private LinearLayout introLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		storage = getPreferences(MODE_PRIVATE);
		gfx = new Gfx(this);
		gfx.balls = storage.getBoolean(BALLS, true);
		introBitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.intro));

		// The screen: title, content and score
		outerLayout = new LinearLayout(this);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.setBackgroundResource(R.color.empty_background);
		titleText = createText();
		contentLayout = new FrameLayout(this);
		scoreText = createText();
		outerLayout.addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content all the space left between the title and the
		// score.
		outerLayout.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		outerLayout.addView(scoreText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(outerLayout);

		playfield = new Playfield(this, titleText, scoreText, this);
		playfield.setOnFocusChangeListener(playfield);

		// The highscores, or the older form of one key per entry
		highscore = new Highscore(5, 10);
		// When the stored string is missing or refused, the older keys are read.
		if (!highscore.fromString(storage.getString(HIGHSCORE, ""))) highscore.getScoresFromPreferences(storage);
		highscoreLayout = new HighscoreLayout(this, highscore, 0, this);

		// The intro: one button per level, level 5 (simple) first
		introLayout = new LinearLayout(this);
		introLayout.setOrientation(LinearLayout.VERTICAL);
		introLayout.setGravity(Gravity.CENTER);
		introLayout.setBackgroundResource(R.drawable.intro);
		// level % 5 maps level 5 (simple) to text 0 and levels 1 to 4 to texts 1 to 4. level is
		// final, so each listener keeps its own level.
		for (final int level : new int[] { 5, 1, 2, 3, 4 }) {
			Button button = new Button(this);
			button.setText(highscoreLayout.levelText(level % 5));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, gfx.textSize);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startGame(level);
				}
			});
			introLayout.addView(button);
		}

		ageVerification = new AgeVerification(this);
		ageVerification.getFromPreferences(storage);
		// The question comes before everything else; gameStatus stays 0 until
		// actionAgeVerificationStatus() leads on to the intro.
		if (!ageVerification.confirmationIsValid()) {
			GameConstants.gameStatus = 0;
			ageVerification.checkAge();
		}
		else if (savedInstanceState != null && savedInstanceState.containsKey(PLAYFIELD)) {
			// A running game goes on
			Bundle state = savedInstanceState.getBundle(PLAYFIELD);
			// The level is set first so the board has the saved size before restoreState() fills
			// it.
			playfield.setLevel(state.getInt("level"));
			playfield.restoreState(state);
			// A state is saved only while the status is 3, so this restores 3.
			GameConstants.gameStatus = savedInstanceState.getInt(GAME_STATUS);
			showPlayfield();
		}
		else {
			toIntro();
		}
	}

	private TextView createText() {
		TextView text = new TextView(this);
		text.setTextColor(0xffffffff);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, gfx.textSize);
		text.setPadding(gfx.padding, gfx.padding, gfx.padding, gfx.padding);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The threads run only in the game loop; onPause() stops them.
		if (GameConstants.gameStatus == 3) playfield.startThreads(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		playfield.stopThreads();
		// The highscores are written on every pause, so an ended process keeps them.
		saveHighscores();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a running game is kept; any other state restarts at the intro.
		if (GameConstants.gameStatus == 3) {
			outState.putBundle(PLAYFIELD, playfield.saveState());
			outState.putInt(GAME_STATUS, GameConstants.gameStatus);
		}
	}

	public String getRString(int id) {
		return getString(id);
	}

	/**
	 * Sets the text of the view; from another thread than the UI thread it is posted.
	 */
	public void setText(final TextView view, final String text) {
		// Only the UI thread may touch a view directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			view.setText(text);
		}
		else {
			outerLayout.post(new Runnable() {
				public void run() {
					view.setText(text);
				}
			});
		}
	}

	/**
	 * Draws the playfield again; callable from any thread.
	 */
	public void repaint() {
		playfield.postInvalidate();
	}

	private void show(View view) {
		// The content area holds exactly one view at a time.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	private void showPlayfield() {
		show(playfield);
		// With focus, the key events reach the playfield first.
		playfield.setFocusable(true);
		playfield.setFocusableInTouchMode(true);
		playfield.requestFocus();
	}

	/**
	 * Starts a new game on the level, 5 (simple) or 1 to 4.
	 */
	public void startGame(int level) {
		// The size must be set before generate() fills the board. The threads start last, once the
		// playfield is shown.
		playfield.setLevel(level);
		playfield.generate();
		GameConstants.gameStatus = 3;
		setText(titleText, highscoreLayout.levelText(level % 5));
		showPlayfield();
		playfield.startThreads(this);
	}

	public void toIntro() {
		playfield.stopThreads();
		GameConstants.gameStatus = 1;
		setText(titleText, getRString(R.string.app_name));
		show(introLayout);
	}

	/**
	 * The game is over: a highscore asks for the player's name, then the level's list is shown.
	 */
	public void toAfterGame() {
		playfield.stopThreads();
		GameConstants.gameStatus = 4;
		// Level 5 (simple) has index 0 and highscore list 1; levels 1 to 4 use lists 2 to 5.
		final int index = playfield.getLevel() % 5;
		final long score = playfield.getScore();

		// After an undo the score is no longer valid and no name is asked.
		if (playfield.scoreIsValid() && highscore.isHighscore(index + 1, score)) {
			final EditText name = new EditText(this);
			name.setSingleLine();
			name.requestFocus();
			// The dialog cannot be cancelled, so the list is shown only after OK has stored the
			// score.
			new AlertDialog.Builder(this)
				.setTitle(R.string.enterName)
				.setView(name)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						highscore.storeScore(index + 1, score, name.getText().toString());
						saveHighscores();
						showHighscores(index);
					}
				})
				.show();
		}
		else {
			showHighscores(index);
		}
	}

	private void showHighscores(int index) {
		show(highscoreLayout);
		highscoreLayout.refreshTexts(index);
	}

	private void saveHighscores() {
		// commit() writes at once, before a possible end of the process.
		storage.edit().putString(HIGHSCORE, highscore.toString()).commit();
	}

	public void showAreYouSure() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.areYouSure)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					toIntro();
				}
			})
			.setNegativeButton(R.string.no, null)
			.show();
	}

	/**
	 * The answer of the age verification is kept, then the intro follows.
	 */
	public void actionAgeVerificationStatus(boolean isAdult) {
		// Writing the answer down lets the next start skip the question while it is valid.
		SharedPreferences.Editor editor = storage.edit();
		ageVerification.saveToPreferences(editor);
		editor.commit();
		toIntro();
	}

	/**
	 * Outside the intro the playfield takes the keys it did not get by focus, back among them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the game loop, the animation and after the game, the playfield may take the key
		// first. What it refuses goes to the activity.
		if (GameConstants.gameStatus > 1 && playfield.actionKeyCode(keyCode)) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_UNDO, Menu.NONE, R.string.undo);
		menu.add(Menu.NONE, MENU_BALLS, Menu.NONE, R.string.ballsOrBalloons);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Undo is offered only while a game runs.
		menu.findItem(MENU_UNDO).setVisible(GameConstants.gameStatus == 3);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UNDO:
			// An undone game no longer counts for the highscores
			if (playfield.undoMove()) playfield.invalidateScore();
			return true;

		case MENU_BALLS:
			gfx.balls = !gfx.balls;
			// The choice is stored at once, so the next start draws the same fields.
			storage.edit().putBoolean(BALLS, gfx.balls).commit();
			repaint();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

package com.prilelix.framework;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilelix.same.R;
import com.prilelix.same.Same;

/**
 * This is a vertical view with a header line above two columns of names and scores, one row per
 * highscore entry.
 */
public class HighscoreLayout extends LinearLayout {
	
	// Pointer to the Highscore list
	private Highscore highscore;
	
	// Pointer to the Parent-class
	private Same application;
	
	// The text views
	private TextView headerText;
	private TextView[] nameView;
	private TextView[] scoreView;
	
	// The sub-layouts
	private LinearLayout innerLayout;
	private LinearLayout namesLayout;
	private LinearLayout scoreLayout;
	
	
    // These classes are necessary to allow writing to the view
    // from another thread than the UI-thread.
	private UpdateText updateText;
    /**
     * A single Runnable is reused; a second refresh before the first runs overwrites level, so
     * only the latest value is drawn.
     */
    class UpdateText implements Runnable {
    	
    	int level;
    	
    	public void run() {
    		realRefreshTexts(level);
    	}
    }
    
	private UpdateHeader updateHeader;
    class UpdateHeader implements Runnable {
    	
    	String text;
    	
    	public void run() {
    		realRefreshHeader(text);
    	}
    }
    


	/**
	 * This returns a text scale of 1, 0.5 or 0.25. Example: 150 px of space for 200 px of text
	 * gives a factor of 0.75, so the scale is 0.5. Before layout the width is 0, which gives 0.25.
	 */
	private float measureText(TextView view, String text) {
		
		if (cPaint == null) cPaint = new Paint();
		
		cPaint.setTypeface(view.getTypeface());
		cPaint.setTextSize(view.getTextSize());
		cPaint.setTextScaleX(1.0f);
		scale = 1.0f;
		
		factor = (float) (view.getWidth()-view.getPaddingLeft()-view.getPaddingRight()) / cPaint.measureText(text);
		if (factor>=1.0f) scale = 1.0f;
		else {
			if (factor<1.0f && factor>=0.5f) scale = 0.5f;
			else scale = 0.25f;
		}
				
		return scale;
		
	}
	
    // These variables are used for the measuring of the scale-parameters
    private float factor;
    private float scale;
    private Paint cPaint;

	
	
	// This function can be used to signal that the highscore list
	// has to be refreshed
	// This is a thread-safe version
	public void refreshHeader(String text) {
		
		if (updateHeader==null) updateHeader = new UpdateHeader();
		
		updateHeader.text = text;
		// Posting to outerLayout moves the change onto the UI thread, so callers on other threads
		// can call this.
		application.outerLayout.post(updateHeader);
		
	}
	
	// This function can be used to signal that the highscore list
	// has to be refreshed
	// This is a thread-safe version
	public void refreshTexts(int level) {
		
		if (updateText==null) updateText = new UpdateText();
		
		updateText.level = level;
		application.outerLayout.post(updateText);
		
	}
	
	
	private void realRefreshHeader(String text) {
		
		// The scale must be set from the new text before the text itself changes, so the fit
		// matches what is shown.
		headerText.setTextScaleX(measureText(headerText, text));
		headerText.setText(text);
		
	}
	
	// This function will redraw the texts on the screen
	// according to the highscores of the given level.
	// Attention: This function will fail if it is called from
	//            another thread than the UI thread!
	private void realRefreshTexts(int level) {
				
		
		// headerText contains the title of the view.
		// It contains the current level.
		
		headerText.setTextScaleX(measureText(headerText, application.getRString(R.string.topScores)+" - "+application.getRString(R.string.level)+" "+levelText(level)));
		headerText.setText(application.getRString(R.string.topScores)+" - "+application.getRString(R.string.level)+" "+levelText(level));
		
		
		// Here level is passed straight to Highscore's 0-based getters, unlike the 1-based
		// isHighscore and storeScore.
		for (int i=0;i<highscore.getNumberOfScores();i++) {
			nameView[i].setTextScaleX(measureText(nameView[i], highscore.getName(level, i)));
			nameView[i].setText(highscore.getName(level, i));

			scoreView[i].setTextScaleX(measureText(scoreView[i], String.valueOf(highscore.getScore(level, i))));
			scoreView[i].setText(String.valueOf(highscore.getScore(level, i)));
		}
	}


	public String levelText(int level) {
		switch (level) {
		case 1:
			return application.getRString(R.string.easy);
		
		case 2:
			return application.getRString(R.string.medium);
		
		case 3:
			return application.getRString(R.string.hard);
		
		case 4:
			return application.getRString(R.string.fast);
			
		// Level 0 maps to its own label. Any value outside 0 to 4 gives an empty string.
		case 0:
			return application.getRString(R.string.simple);
		
		}
		return "";
	}
	
	
	
	
	public HighscoreLayout(Context context, Highscore highscore, int level, Same application) {
		super(context);
		
		// Store the pointers
		this.application = application;
		this.highscore = highscore;
		
		
		// The highscore view is arranged vertically
		// Firstly comes a header, and secondly the list of scores
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.empty_background);
		
		headerText = new TextView(context);
		headerText.setIncludeFontPadding(false);
		headerText.setFocusable(false);
		headerText.setClickable(false);
		headerText.setText(application.getRString(R.string.topScores)+" - "+application.getRString(R.string.level)+" "+levelText(level));
		headerText.setTextColor(0xffffffff);
		headerText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
		headerText.setPadding(application.gfx.padding, application.gfx.padding, application.gfx.padding, application.gfx.padding);
		headerText.setGravity(Gravity.CENTER);
		headerText.setBackgroundResource(R.color.empty_background);
		
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, application.gfx.textSize);
		
		// The header's weight of 0.5 against the list's weight of 20 keeps the header a thin strip
		// above the list.
		addView(headerText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
		

		// Create the two columns
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);
		innerLayout.setBackgroundDrawable(application.introBitmapDrawable);
		
		namesLayout = new LinearLayout(context);
		namesLayout.setOrientation(LinearLayout.VERTICAL);
		namesLayout.setBackgroundResource(R.color.empty_background);
		namesLayout.setGravity(Gravity.LEFT);
		innerLayout.addView(namesLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		scoreLayout = new LinearLayout(context);
		scoreLayout.setOrientation(LinearLayout.VERTICAL);
		scoreLayout.setBackgroundResource(R.color.empty_background);
		scoreLayout.setGravity(Gravity.RIGHT);
		innerLayout.addView(scoreLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		// Now create all the individual entries in the list
		nameView = new TextView[highscore.getNumberOfScores()];
		scoreView = new TextView[highscore.getNumberOfScores()];
	
		// Put the available entries into the list
		for (int i=0;i<highscore.getNumberOfScores();i++) {
			
			// All the names
			nameView[i] = new TextView(context);
			nameView[i].setIncludeFontPadding(false);
			nameView[i].setFocusable(false);
			nameView[i].setClickable(false);
			nameView[i].setText(highscore.getName(level, i));
			nameView[i].setTextColor(0xffffffff);
			// With fill height and equal weight, each row takes an equal share of the column
			// height, so both columns line up row by row.
			nameView[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1));
			nameView[i].setPadding(application.gfx.highscore_padding, application.gfx.highscore_padding, application.gfx.highscore_padding, application.gfx.highscore_padding);
			nameView[i].setGravity(Gravity.LEFT);
			nameView[i].setBackgroundResource(R.color.empty_background);
			
			nameView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, application.gfx.highscoreTextSize);
			
			namesLayout.addView(nameView[i], new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
			
			// All the scores
			scoreView[i] = new TextView(context);
			scoreView[i].setIncludeFontPadding(false);
			scoreView[i].setFocusable(false);
			scoreView[i].setClickable(false);
			scoreView[i].setText(String.valueOf(highscore.getScore(level, i)));
			scoreView[i].setTextColor(0xffffffff);
			scoreView[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1));
			scoreView[i].setPadding(application.gfx.highscore_padding, application.gfx.highscore_padding, application.gfx.highscore_padding, application.gfx.highscore_padding);
			scoreView[i].setGravity(Gravity.RIGHT);
			scoreView[i].setBackgroundResource(R.color.empty_background);
			
			scoreView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, application.gfx.highscoreTextSize);
			
			scoreLayout.addView(scoreView[i], new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));

		}
		
		addView(innerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 20));
		
		
	}
}

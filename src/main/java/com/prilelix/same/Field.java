package com.prilelix.same;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One cell of the playfield: its color (0 is empty), the cursor and highlight marks, and the
 * intro, explosion and fall animations it draws.
 */
public class Field {

	// Length of the animations in frames
	public static final int INTRO_FRAMES = 8;
	public static final int EXPLOSION_FRAMES = 5;
	public static final int FALL_FRAMES = 5;

	/**
	 * The colors of the fields; index 0 (empty) is never drawn.
	 */
	private static final int[] COLORS = { Color.TRANSPARENT, 0xffe03030, 0xff30c030, 0xff3070ff,
		0xfff0d020, 0xffd040d0, 0xff30d0d0 };

	private Playfield playfield;
	private int x;
	private int y;

	private int color;
	private boolean selected;
	private boolean highlighted;

	// Frames left of each animation
	private int introFrame;
	private int explosionFrame;
	private int explosionColor;
	private int fallFrame;
	// Where a falling field came from: rows above and columns to the right
	private int fallRows;
	private int fallCols;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Field(Playfield playfield, int x, int y) {
		this.playfield = playfield;
		this.x = x;
		this.y = y;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isEmpty() {
		return color == 0;
	}

	/**
	 * The cursor is on this field.
	 */
	public void select() {
		selected = true;
	}

	public void deselect() {
		selected = false;
	}

	public void highlight() {
		highlighted = true;
	}

	public void downlight() {
		highlighted = false;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * The field is emptied at once; the explosion is drawn in its old color.
	 */
	public void markToExplode() {
		// The old color is saved before color is cleared, because the ring is drawn in
		// COLORS[explosionColor].
		explosionColor = color;
		explosionFrame = EXPLOSION_FRAMES;
		color = 0;
		highlighted = false;
	}

	/**
	 * Moves the color at once to the field rows below and cols to the left, which draws its
	 * fall from here. This field is empty afterwards.
	 */
	public void markToFall(int rows, int cols) {
		// The target is x - cols, y + rows, and it must lie on the board. The target gets the
		// color and the fall before this field is cleared, because the color is read from here.
		Field target = playfield.playfield[x - cols][y + rows];
		target.color = color;
		target.fallRows = rows;
		target.fallCols = cols;
		target.fallFrame = FALL_FRAMES;
		color = 0;
		highlighted = false;
		// Clearing the count means the emptied field no longer makes draw() report it as
		// animating.
		fallFrame = 0;
	}

	public void markForIntro() {
		introFrame = INTRO_FRAMES;
	}

	public void clearAnimations() {
		introFrame = 0;
		explosionFrame = 0;
		fallFrame = 0;
	}

	/**
	 * Empties the field and clears all marks.
	 */
	public void reset() {
		color = 0;
		selected = false;
		highlighted = false;
		clearAnimations();
	}

	/**
	 * One character: the color's digit.
	 */
	@Override
	public String toString() {
		return String.valueOf(color);
	}

	/**
	 * Reads the one character of toString(); anything else is refused.
	 */
	public boolean fromString(String s) {
		// Only '0' to '6' pass, one per entry of COLORS, so "7" is refused. The reset comes after
		// the check, so a refused string leaves the field as it was.
		if (s.length() != 1 || s.charAt(0) < '0' || s.charAt(0) >= '0' + COLORS.length) return false;
		reset();
		color = s.charAt(0) - '0';
		return true;
	}

	/**
	 * Draws the field in the board of the given size and offset. With animate the animations
	 * advance by one frame; normalpicture draws a ball or balloon, else a plain square.
	 *
	 * @return true while the field still animates.
	 */
	public boolean draw(Canvas g, int width, int height, int xOffset, int yOffset, boolean onlyBackground, boolean animate, boolean normalpicture) {
		// Nothing is drawn and no frame is counted down on this call.
		if (onlyBackground) return false;

		// Whole pixels per field, as Playfield maps the touches
		float w = width / GameConstants.COLUMNS;
		float h = height / GameConstants.ROWS;
		float left = xOffset + x * w;
		float top = yOffset + y * h;
		float radius = Math.min(w, h) * 0.45f;
		// This is taken before the countdown, so the call that draws the last frame still returns
		// true.
		boolean animating = introFrame > 0 || explosionFrame > 0 || fallFrame > 0;

		// The explosion: a ring in the old color that grows and thins out
		if (explosionFrame > 0) {
			paint.setStyle(Paint.Style.STROKE);
			// The stroke thins from radius/2 at frame 5 to radius/10 at frame 1. The ring grows
			// from radius/5 to radius.
			paint.setStrokeWidth(radius * explosionFrame / EXPLOSION_FRAMES / 2);
			paint.setColor(COLORS[explosionColor]);
			g.drawCircle(left + w / 2, top + h / 2, radius * (EXPLOSION_FRAMES + 1 - explosionFrame) / EXPLOSION_FRAMES, paint);
		}

		if (color != 0) {
			// A falling field is drawn on its way from where it came
			float dx = w * fallCols * fallFrame / (FALL_FRAMES + 1);
			float dy = -h * fallRows * fallFrame / (FALL_FRAMES + 1);
			// An intro field grows
			float size = radius * (INTRO_FRAMES + 1 - introFrame) / (INTRO_FRAMES + 1);
			float cx = left + w / 2 + dx;
			float cy = top + h / 2 + dy;

			int c = COLORS[color];
			if (highlighted) {
				// The highlight pulses with the lighting frame
				float light = 0.3f + playfield.application.gfx.currentLightingFrame * 0.04f;
				c = Color.rgb(Math.round(Color.red(c) + (255 - Color.red(c)) * light),
							  Math.round(Color.green(c) + (255 - Color.green(c)) * light),
							  Math.round(Color.blue(c) + (255 - Color.blue(c)) * light));
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(c);

			if (!normalpicture) {
				g.drawRect(cx - size, cy - size, cx + size, cy + size, paint);
			}
			else if (playfield.application.gfx.balls) {
				g.drawCircle(cx, cy, size, paint);
			}
			else {
				// A balloon: an upright oval on a string
				g.drawOval(cx - size * 0.75f, cy - size, cx + size * 0.75f, cy + size * 0.6f, paint);
				paint.setStrokeWidth(1);
				g.drawLine(cx, cy + size * 0.6f, cx, cy + size, paint);
			}
		}

		// The cursor
		if (selected) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			g.drawRect(left + 1, top + 1, left + w - 1, top + h - 1, paint);
		}

		if (animate) {
			if (introFrame > 0) introFrame--;
			if (explosionFrame > 0) explosionFrame--;
			if (fallFrame > 0) fallFrame--;
		}
		return animating;
	}

}

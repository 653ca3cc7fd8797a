/*
 * Builds text icons as Android drawables. A chain of setter calls fills the builder's fields, and
 * render or createIcon copies those values into a new IconDrawable, so later changes to the
 * builder never alter drawables already made. The drawable works out its shape from its bounds on
 * every draw, insetting by the padding and half the frame. It then paints the fill, the frame and
 * the centred text, in that order. The shared instance keeps its settings from chain to chain,
 * while builder gives an independent one.
 */
package org.aldedex.api.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Fluent builder of text icons: a short text (a letter, a number, a weekday) drawn over a filled
 * shape. The colour given to render is the fill; the colour set with color is the ink of the text
 * and of the frame.
 * <p>
 * The marker calls (shape, text, beginConfig, endConfig, build, forType, toIcon) only group the
 * settings of a chain and return the builder itself.
 */
public final class IconBuilder {

	/**
	 * Created through the private constructor, so the shared builder starts from the defaults.
	 */
	private static final IconBuilder instance = new IconBuilder();

	/** Ink of the text and the frame */
	private int ink;
	/** Frame width in px, 0 draws no frame */
	private int border;
	/** Space in px between the drawable bounds and the shape */
	private int padding;
	/** Text size in px, 0 or less fits the text to the shape */
	private float textSize;
	/** The fitted text is 1/sizeDivisor of the shape height */
	private int sizeDivisor;
	/**
	 * Selects the bold default typeface for the text instead of the plain one.
	 */
	private boolean bold;
	/** The fill colour draws the frame and the text, and the inside stays clear */
	private boolean outlined;

	/**
	 * Private, so instances come only from builder and the shared field, and both start from
	 * withDefaults.
	 */
	private IconBuilder() {
		withDefaults();
	}

	/**
	 * @return a new builder with the default settings
	 */
	public static IconBuilder builder() {
		return new IconBuilder();
	}

	/**
	 * @return the shared builder; a chain on it starts with withDefaults, since the settings of the
	 *         previous chain are kept
	 */
	public static IconBuilder getInstance() {
		return instance;
	}

	/**
	 * White ink, no frame, no padding, bold off, the text fitted to half of the shape height.
	 */
	public IconBuilder withDefaults() {
		ink = Color.WHITE;
		border = 0;
		padding = 0;
		// Any value of 0 or less marks the text as fitted, so draw sizes it from the shape and the
		// drawable reports no intrinsic size.
		textSize = -1;
		sizeDivisor = 2;
		bold = false;
		outlined = false;
		return this;
	}

	/**
	 * Starts the shape settings; the shape gets a frame of 1 px unless withBorder sets another
	 * width.
	 */
	public IconBuilder shape() {
		// Only an unset frame is raised to 1 px. withBorder(3) before shape keeps 3, while
		// withBorder(0) before shape still ends with 1; withBorder after shape always wins, 0
		// included.
		if (border == 0)
			border = 1;
		return this;
	}

	public IconBuilder text() {
		return this;
	}

	public IconBuilder beginConfig() {
		return this;
	}

	public IconBuilder endConfig() {
		return this;
	}

	public IconBuilder build() {
		return this;
	}

	public IconBuilder forType() {
		return this;
	}

	public IconBuilder toIcon() {
		return this;
	}

	/**
	 * @param color ink of the text and the frame
	 */
	public IconBuilder color(int color) {
		ink = color;
		return this;
	}

	public IconBuilder padding(int px) {
		padding = px;
		return this;
	}

	/**
	 * A positive value fixes the text size and gives the drawable an intrinsic size; 0 or less
	 * goes back to fitting.
	 */
	public IconBuilder textSize(float px) {
		textSize = px;
		return this;
	}

	/**
	 * @param divisor the fitted text is 1/divisor of the shape height; below 1 keeps the default
	 *            of one half
	 */
	public IconBuilder setSize(int divisor) {
		sizeDivisor = divisor < 1 ? 2 : divisor;
		return this;
	}

	public IconBuilder bold() {
		bold = true;
		return this;
	}

	/**
	 * Any width is taken as given, and 0 turns the frame off; a later shape or outlined call
	 * raises it back to 1.
	 */
	public IconBuilder withBorder(int px) {
		border = px;
		return this;
	}

	public IconBuilder outlined() {
		outlined = true;
		// An outlined icon draws no fill, so a zero frame would leave only the text; at least 1 px
		// is kept.
		if (border == 0)
			border = 1;
		return this;
	}

	/**
	 * Rectangular icon.
	 *
	 * @param locale upper-cases the text; null keeps it as given
	 */
	public Drawable render(String text, int color, Locale locale) {
		// Radius 0 with round false makes drawShape use a plain rectangle.
		return new IconDrawable(this, text, color, 0, false, locale);
	}

	/**
	 * Icon with rounded corners of the given radius in px.
	 *
	 * @param locale upper-cases the text; null keeps it as given
	 */
	public Drawable render(String text, int color, int radius, Locale locale) {
		return new IconDrawable(this, text, color, radius, false, locale);
	}

	/**
	 * Round icon filled with the color and a bold white text, whatever the builder's settings.
	 */
	public Drawable createIcon(String text, int color, Locale locale) {
		// A fresh default builder is used, so the icon has no frame, no padding and a text fitted
		// at half the height.
		return new IconDrawable(builder().bold(), text, color, 0, true, locale);
	}

	/**
	 * Draws the icon into whatever bounds it gets. With a fixed text size it has an intrinsic size
	 * that holds the text, otherwise none, so it fills its view.
	 */
	private static final class IconDrawable extends Drawable {

		private final String text;
		private final int fill;
		private final int ink;
		private final int border;
		private final int padding;
		private final float textSize;
		private final int sizeDivisor;
		private final boolean outlined;
		private final int radius;
		private final boolean round;
		private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF shape = new RectF();

		IconDrawable(IconBuilder b, String text, int fill, int radius, boolean round, Locale locale) {
			// A null text becomes empty, and draw then skips the text; a null locale keeps the
			// case as given.
			this.text = text == null ? "" : locale == null ? text : text.toUpperCase(locale);
			this.fill = fill;
			// In outlined mode the frame and the text take the fill colour, so the ink set with
			// color has no effect.
			this.ink = b.outlined ? fill : b.ink;
			this.border = b.border;
			this.padding = b.padding;
			this.textSize = b.textSize;
			this.sizeDivisor = b.sizeDivisor;
			this.outlined = b.outlined;
			this.radius = radius;
			this.round = round;

			// The paints are set once here; the only value changed later is the fitted text size,
			// which draw sets.
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(fill);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(border);
			framePaint.setColor(ink);
			textPaint.setColor(ink);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTypeface(b.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			if (textSize > 0)
				textPaint.setTextSize(textSize);
		}

		@Override
		public void draw(Canvas canvas) {
			final Rect bounds = getBounds();
			// The frame is stroked on the shape's edge, so half its width goes inside.
			final float inset = padding + border / 2f;
			shape.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
			// Bounds 10 px wide with padding 5 and a 2 px frame give an inset of 6 and a width of
			// -2, so nothing is drawn.
			if (shape.width() <= 0 || shape.height() <= 0)
				return;

			// A fully transparent fill is skipped, so an icon can show only a frame and text
			// without being outlined.
			if (!outlined && Color.alpha(fill) != 0)
				drawShape(canvas, fillPaint);
			if (border > 0)
				drawShape(canvas, framePaint);

			if (text.length() > 0) {
				// The fitted size uses the shorter side. A 48 px square with padding 2 and a 1 px
				// frame gives an inset of 2.5 and a 43 px shape, so divisor 2 gives a 21.5 px
				// text.
				if (textSize <= 0)
					textPaint.setTextSize(Math.min(shape.width(), shape.height()) / sizeDivisor);
				// Centres the text between its ascent and descent.
				final float y = shape.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
				// With ascent -20 and descent 5, the baseline lands 7.5 px below the centre; Align
				// CENTER makes x the middle of the text, so centerX needs no width correction.
				canvas.drawText(text, shape.centerX(), y, textPaint);
			}
		}

		private void drawShape(Canvas canvas, Paint paint) {
			// round is checked before radius, so createIcon always gets an oval.
			if (round)
				canvas.drawOval(shape, paint);
			else if (radius > 0)
				canvas.drawRoundRect(shape, radius, radius, paint);
			else
				canvas.drawRect(shape, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// A fitted text has no size of its own to measure, so -1 leaves the size of the
			// drawable to the view.
			if (textSize <= 0)
				return -1;
			// The side is the larger of the measured text and 1.25 times the text size, plus
			// padding and the full frame on both sides. A 16 px text measuring 9 px gives 20 + 6 =
			// 26 with padding 2 and frame 1.
			final float side = Math.max(textPaint.measureText(text), textSize * 1.25f);
			return (int) Math.ceil(side + 2 * (padding + border));
		}

		@Override
		public int getIntrinsicHeight() {
			if (textSize <= 0)
				return -1;
			// Uses the same 1.25 line height as the width, so a short text gives a square icon.
			return (int) Math.ceil(textSize * 1.25f + 2 * (padding + border));
		}

		@Override
		public void setAlpha(int alpha) {
			// Each paint is rescaled from the alpha of its own colour, held in the final fields,
			// so repeated calls do not compound. A fill alpha of 255 with alpha 128 gives 128, and
			// an ink alpha of 128 gives 64.
			fillPaint.setAlpha(Color.alpha(fill) * alpha / 255);
			framePaint.setAlpha(Color.alpha(ink) * alpha / 255);
			textPaint.setAlpha(Color.alpha(ink) * alpha / 255);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
			fillPaint.setColorFilter(filter);
			framePaint.setColorFilter(filter);
			textPaint.setColorFilter(filter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			// Reported as translucent whatever the colours, so the view never assumes the drawable
			// covers its bounds.
			return PixelFormat.TRANSLUCENT;
		}
	}
}

/*
 * Draws outlined text in two passes: a stroke in the outline colour and width, then a fill in the
 * current text colour on top. Both passes use centred StaticLayouts that are rebuilt on every draw
 * and measure. The outline width and colour come from setShadowLayer. Each setter for size,
 * colour, typeface or shadow rebuilds both paints through initPaints from the TextView's current
 * values. The paints therefore only pick up those properties when one of these setters runs.
 */
package com.qualaza.epaper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对Textview进行了扩展， 实现了较好的描边功能
 *
 */
@SuppressLint("DrawAllocation")
public class MyOutlineTextView extends TextView {

	/**
	 * Holds the String passed to setText(String); drawing and measuring read getText() instead.
	 */
	private String text = "";
	private TextPaint fillPaint;
	private TextPaint strokePaint;
	/**
	 * Stroke width in pixels, taken from the shadow radius. Twice this value plus one is also
	 * added to the measured width.
	 */
	private float outlineWidth;
	private int outlineColor;
	private int textColor;
	private int baselineOffset = 0;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private boolean includePad = true;

	public MyOutlineTextView(Context context) {
		super(context);
		initPaints();
	}

	public MyOutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MyOutlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new TextPaint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextSize(getTextSize());
		// The current colour of the view's text colour state, so XML and state list colours apply.
		fillPaint.setColor(getCurrentTextColor());
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTypeface(getTypeface());

		strokePaint = new TextPaint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(getTextSize());
		// outlineColor stays 0 until setShadowLayer runs, which means a transparent outline until
		// then.
		strokePaint.setColor(outlineColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setTypeface(getTypeface());
		strokePaint.setStrokeWidth(outlineWidth);

	}

	/**
	 * This overload also updates the text field. A null
	 * argument throws at toString.
	 */
	public void setText(String text) {
		super.setText(text);
		this.text = text.toString();
		requestLayout();
		invalidate();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		requestLayout();
		invalidate();
		initPaints();
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		textColor = color;
		invalidate();
		initPaints();
	}

	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		super.setShadowLayer(radius, dx, dy, color);
		outlineWidth = radius;
		outlineColor = color;
		requestLayout();
		invalidate();
		initPaints();
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		super.setTypeface(tf, style);
		requestLayout();
		invalidate();
		initPaints();
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		requestLayout();
		invalidate();
		initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke pass goes first so the fill covers the inner half of each stroke, leaving
		// only the outer band visible as the outline.
		final Layout strokeLayout = 
				new StaticLayout(getText(), strokePaint, getWidth(), Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, includePad);
		strokeLayout.draw(canvas);
		
		final Layout fillLayout = 
				new StaticLayout(getText(), fillPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, includePad);
		// The colour is refreshed here so that state-list colour changes show without a setter
		// call.
		fillPaint.setColor(getCurrentTextColor());
		fillLayout.draw(canvas); 
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This layout is used only for its line count. It wraps at the width from the measure
		// spec, without the outline padding.
		final Layout layout = 
				new StaticLayout(getText(), strokePaint, measureWidth(widthMeasureSpec), Layout.Alignment.ALIGN_CENTER, 
						lineSpacingMultiplier, lineSpacingExtra, includePad);
		int padding = (int)(outlineWidth*2 + 1);
		int width = measureWidth(widthMeasureSpec) + padding;
		int test = measureHeight(heightMeasureSpec);
		// Without an exact height, one line's height times the line count, plus padding. For example, 2 lines of 40 give 80
		// + 7 = 87.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? test : layout.getLineCount()*test + padding;
		setMeasuredDimension(width, height);
	}

	/**
	 * An exact spec is taken as given. Otherwise the result is the single-line text width under
	 * the stroke paint plus horizontal padding, capped by an AT_MOST size.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int result = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			result = (int) strokePaint.measureText(getText().toString()) + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int result = specSize;
		// ascent is negative, so -ascent + descent is one line's height; for example, -30 and 10
		// give 40.
		baselineOffset = (int)strokePaint.ascent();
		if (specMode != MeasureSpec.EXACTLY){ 
			result = (int)(-baselineOffset + strokePaint.descent()) + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}

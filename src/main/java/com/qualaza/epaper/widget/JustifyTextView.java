/*
 * Draws the TextView's laid-out lines itself, stretching every non-final line to the full width
 * and giving chosen characters a highlight colour. onDraw walks the Layout line by line, advancing
 * the baseline lineY. It hands each line to drawJustifiedLine, drawPlainLine or a single drawText.
 * The helpers read lineY and viewWidth as onDraw set them, so they only work when called from it.
 * super.onDraw is never called, so only this drawing appears.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

/**
 * 实现文本对齐的TextView，可同时实现多色显示文本
 *
 */
public class JustifyTextView extends AppCompatTextView {
	/**
	 * Baseline of the line being drawn. onDraw resets and advances it, and both line drawers read
	 * it.
	 */
	private int lineY;
	private int viewWidth;

	/**
	 * Two ASCII spaces treated as a paragraph indent. They are drawn as one piece and get no extra
	 * spacing.
	 */
	public static final String INDENT = "  ";

    /**
     * 每行要高亮显示的字符集
     */
	public String highlightChars;
	/**
	 * When true, non-highlighted characters use the description colours instead of the title
	 * colours.
	 */
	public boolean isDescription = false;

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		viewWidth = getMeasuredWidth();
		String text = getText().toString();
		// The first baseline sits one text size below the view's top edge; padding is not added.
		lineY = 0;
		lineY += getTextSize();

		Layout layout = getLayout();
		if(layout == null){
			return;
		}

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line pitch is the font height scaled like the Layout's own spacing. For example, ascent
		// -30 and descent 8 give 38, and 38 times 1.2 plus 0 is 45 after truncation.
		int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
		textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

		for (int i = 0; i < layout.getLineCount(); i++) {
			// Reset for each line because the helpers leave the shared paint in their last
			// character's colour.
			paint.setColor(getCurrentTextColor());
			//获取行开始和结束位置
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			// Natural width of the whole line, indent included. drawJustifiedLine subtracts it
			// from the view width to get the spare space.
			float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
			String line = text.substring(lineStart, lineEnd);
			// Lines before the last are justified unless they end their paragraph with '\n'. The
			// last line is never stretched; it goes character by character only when there are
			// characters to highlight.
			if(i < layout.getLineCount()-1) {
				if(!isJustifiable(line)){
					canvas.drawText(line, 0, lineY, paint);
				}else{
					drawJustifiedLine(canvas, lineStart, line, width);
				}

			}else{
				if(!isJustifiable(line) || highlightChars == null || highlightChars.isEmpty()){
					canvas.drawText(line, 0, lineY, paint);
				}else{
					drawPlainLine(canvas, lineStart, line);
				}
			}
			lineY += textHeight;
		}
	}


	/**
	 * Draws a line at natural spacing, one character at a time, so that each character can take
	 * its own colour.
	 */
	private void drawPlainLine(Canvas canvas, int lineStart, String line) {
		float x = 0;
		//若检测到首字符是缩进则删除并绘制缩进
		if(startsWithIndent(lineStart, line)){
			String indent = INDENT;
			canvas.drawText(indent, 0, lineY, getPaint());
			x += StaticLayout.getDesiredWidth(indent, getPaint());
			line = line.substring(INDENT.length());
		}

		int start = 0;
		// Two leading ideographic spaces are drawn together in the default paint and are never
		// highlighted. The line must have more than two characters for this.
		if((line.length() > 2) && (line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000')){
			int end = 2;
			//绘制文本中首部空格
			String text = line.substring(start, end);
			float width = StaticLayout.getDesiredWidth(text, getPaint());
			canvas.drawText(text, x, lineY, getPaint());
			x += width;
			start = end;
		}

		for(int j = start; j < line.length(); j++){
			String text = String.valueOf(line.charAt(j));
			//用文本画笔绘制文本
			TextPaint paint = getPaint();
			float width =0;
			// contains matches any single character that occurs anywhere in highlightChars.
			if(highlightChars != null && !highlightChars.isEmpty() && highlightChars.contains(text)){
				//如果字符属于高亮字符集，则特殊标识
				paint.setColor(getResources().getColor(R.color.red));
				width = StaticLayout.getDesiredWidth(text, paint);
				canvas.drawText(text, x, lineY, paint);
			}else{
				//若不是关键字，则按白天黑夜色绘制
				if (MyApplication.getInstance().isNightStyle()) {
					if (isDescription) {
						paint.setColor(getResources().getColor(R.color.night_tx_read));
					} else {
						paint.setColor(getResources().getColor(R.color.night_tx));
					}
					paint.setColor(getResources().getColor(R.color.night_tx));
				} else {
					if (isDescription) {
						paint.setColor(getResources().getColor(R.color.news_desc_color));
					} else {
						paint.setColor(getResources().getColor(R.color.news_title_color));
					}
				}
				width = StaticLayout.getDesiredWidth(text, paint);
				canvas.drawText(text, x, lineY, paint);
			}
			x += width;
		}
	}

	/**
	 * Spreads the spare width across the gaps between characters, so the last character ends near
	 * the right edge.
	 */
	private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float width) {
		float x = 0;
		if(startsWithIndent(lineStart, line)){
			String indent = INDENT;
			canvas.drawText(indent, 0, lineY, getPaint());
			x += StaticLayout.getDesiredWidth(indent, getPaint());
			line = line.substring(INDENT.length());
		}
		// The divisor is the number of characters left after removing the indent, minus one. For
		// example, view width 300, line width 280 and 11 characters give (300 - 280) / 10 = 2 px
		// added after each character drawn in the loop.
		int base = line.length() - 1;
		int start = 0;
		if((line.length() > 2) && (line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000')){
			int end = 2;
			String text = line.substring(start, end);
			float eachLen = StaticLayout.getDesiredWidth(text, getPaint());
			canvas.drawText(text, x, lineY, getPaint());
			x += eachLen;
			start = end;
		}

		// 计算每个字符之间额外的间隔
		float eachSpace = (viewWidth - width) / (base);

		for(int j = start;j < line.length();j++){
			String text = String.valueOf(line.charAt(j));
			//用文本画笔绘制文本
			TextPaint paint = getPaint();
			float eachLen = 0;
			if(highlightChars != null && !highlightChars.isEmpty() && highlightChars.contains(text)){
				//如果字符属于高亮字符集，则特殊标识
				paint.setColor(getResources().getColor(R.color.red));
				eachLen = StaticLayout.getDesiredWidth(text, paint);
				canvas.drawText(text, x, lineY, paint);
			}else{
				if (MyApplication.getInstance().isNightStyle()) {
					if (isDescription) {
						paint.setColor(getResources().getColor(R.color.night_tx_read));
					} else {
						paint.setColor(getResources().getColor(R.color.night_tx));
					}
					paint.setColor(getResources().getColor(R.color.night_tx));
				} else {
					if (isDescription) {
						paint.setColor(getResources().getColor(R.color.news_desc_color));
					} else {
						paint.setColor(getResources().getColor(R.color.news_title_color));
					}
				}
				eachLen = StaticLayout.getDesiredWidth(text, paint);
				canvas.drawText(text, x, lineY, paint);
			}
			x += eachLen + eachSpace;
		}
	}

	/**
	 * 文本以缩进开头？
	 */
	private boolean startsWithIndent(int lineStart, String line){
		// Needs more than three characters and two leading spaces. A line that is only an indent
		// plus one character is drawn without splitting off the indent.
		if (line.length() > INDENT.length()+1 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
			return true;
		}
		return false;
	}
	/**
	 * 判断一句话能不能被两端对齐  
	 *
	 */
	private boolean isJustifiable(String line) {
		if (line == null || line.length() == 0) {
			return false;
		}
		// 两端对齐出来的文本，只有段落结束的一行才不是两端对齐的
		// 不是两端对齐的文本末尾都是\n字符
		int len = line.length();
		if (line.charAt(len - 1) == '\n') {
			return false;
		}
		return true;
	}

}

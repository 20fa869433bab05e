/*
 * Draws ruled notebook lines behind an editable text field, one per text line, across the full
 * display width and following the scroll position. onDraw picks a portrait or landscape line
 * colour by comparing the display's height and width, draws the lines, and then lets EditText
 * paint the text on top.
 */
package com.ixralin.storymemo.writeedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixralin.storymemo.R;

public class MemoEditText extends EditText
{
	/**
	 * Only DEFAULT_FONT_METRICS_HEIGHT is used in this class; onDraw compares it with the height
	 * measured from a fresh Paint.
	 */
	public static final float DEFAULT_FONT_METRICS_TOP = -12.574219f;	
	public static final float DEFAULT_FONT_METRICS_BOTTOM = 3.2519531f;	
	public static final float DEFAULT_FONT_METRICS_HEIGHT = 15.826172f;
	private Context context;

	public MemoEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{	
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int iWindowWidth = wm.getDefaultDisplay().getWidth() ;
		int iWindowHeight = wm.getDefaultDisplay().getHeight() ;
		Paint paint = new Paint();
				
		if(iWindowHeight > iWindowWidth)
		{
			paint.setColor(getResources().getColor(R.color.edit_1px_line));	
		}
		else
		{
			paint.setColor(getResources().getColor(R.color.edit_1px_line_land));	
		}
		

		int paddingTop = 0;
		int paddingBottom = 0;
        int topOffset = getScrollY();
		// Lines run from x 0 to the display width past the horizontal scroll, so their length does
		// not depend on the view's own width.
		int right = getScrollX() + iWindowWidth;
		int lineHeight = getLineHeight();
		// Worked example: with scrollY 50, lineHeight 30 and diff 0, the first base is 50 + 30 -
		// 20 = 60, then 90, 120 and so on. Drawing continues while base stays below limit + 40,
		// where limit is height + 50 + 30.
		int limit = getHeight() + topOffset - paddingTop - paddingBottom + lineHeight;			
        
        float diffHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;  
        // diff is this constant minus the bottom-to-top height of a default Paint. It is 0 when
        // they match, and a positive value moves every line up by that amount.
        float diff = DEFAULT_FONT_METRICS_HEIGHT  - diffHeight;
        
        // ruled lines, one per text line, drawn 40px past the limit and 4px below each baseline
        for(float base = topOffset + lineHeight - topOffset % lineHeight - diff; base < limit + 40; base += lineHeight)
        {	
			canvas.drawLine(0, base + paddingTop + 4, right , base + paddingTop + 4, paint);
        }  
        
        // Called last so the text is painted over the ruled lines.
        super.onDraw(canvas); 
	}
		
}

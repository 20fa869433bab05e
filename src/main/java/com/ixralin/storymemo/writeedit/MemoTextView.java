/*
 * Draws the same ruled notebook lines as MemoEditText, but behind a read-only text view. onDraw
 * picks the line colour by display orientation, draws one line per text line across the display
 * width following the scroll position, and then lets TextView paint the text over them.
 */
package com.ixralin.storymemo.writeedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixralin.storymemo.R;

public class MemoTextView extends TextView
{
	/**
	 * Only DEFAULT_FONT_METRICS_HEIGHT is used in this class, as the reference height that diff is
	 * measured against.
	 */
	public static final float DEFAULT_FONT_METRICS_TOP = -12.574219f;	
	public static final float DEFAULT_FONT_METRICS_BOTTOM = 3.2519531f;	
	public static final float DEFAULT_FONT_METRICS_HEIGHT = 15.826172f;
	
	private Context context;

	public MemoTextView(Context context, AttributeSet attrs) 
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
		// The right end of each line is the display width past the horizontal scroll, regardless
		// of the view's width.
		int right = getScrollX() + iWindowWidth;
		int lineHeight = getLineHeight();
		// Worked example: with scrollY 0, lineHeight 20 and diff 0, lines sit at baselines 20, 40,
		// 60 and so on, each drawn 4 px lower. This continues while base stays below view height +
		// 20 + 40.
		int limit = getHeight() + topOffset - paddingTop - paddingBottom + lineHeight;			
        
        float diffHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;  
        // A positive diff moves every line up and a negative one moves them down; both depend on
        // the size of a fresh default Paint.
        float diff = DEFAULT_FONT_METRICS_HEIGHT  - diffHeight;
        
        // ruled lines, one per text line, drawn 40px past the limit and 4px below each baseline
        for(float base = topOffset + lineHeight - topOffset % lineHeight - diff; base < limit + 40; base += lineHeight)
        {	
			canvas.drawLine(0, base + paddingTop + 4, right , base + paddingTop + 4, paint);
        }  
        
        // Called after the lines so the text stays on top of them.
        super.onDraw(canvas); 
	}	

}

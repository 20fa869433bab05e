/*
 * Row of page dots rebuilt on each call: setPageIndicator replaces all children with totalPageNum
 * images. The image at position shows the first drawable and the rest show the second.
 */
package com.ixralin.storymemo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixralin.storymemo.R;

public class PageIndicator extends LinearLayout {
	private static final String TAG = "PageIndicator";
	private static final int ID_PREFIX1 = 47 << 8;


	private static final int[] PAGE_INDICATOR_BG = { R.drawable.pagemark_f, R.drawable.pagemark_n };

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageIndicator(int position, int totalPageNum) {
		// Clearing first stops repeated calls from piling up dots. A position outside 0 to
		// totalPageNum - 1 highlights none, and 0 pages leave the row empty.
		removeAllViewsInLayout();
		ImageView pageIndiImg;

		for (int pageIndex = 0; pageIndex < totalPageNum; ++pageIndex) {
			pageIndiImg = new ImageView(getContext());
			pageIndiImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			pageIndiImg.setId(ID_PREFIX1 + pageIndex);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Gaps of 5 pixels on each side of every dot.
			params.setMargins(5, 0, 5, 0);

			if (position == pageIndex)
				pageIndiImg.setImageResource(PAGE_INDICATOR_BG[0]);
			else
				pageIndiImg.setImageResource(PAGE_INDICATOR_BG[1]);

			addView(pageIndiImg, params);
		}
	}
}

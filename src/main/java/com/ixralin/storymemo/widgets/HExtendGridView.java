/*
 * Horizontally paged grid of group items: setAdapter builds a row of page-wide TableLayouts, each
 * 2 rows by 3 columns, places two fixed default items followed by the adapter's views, and wires
 * up the touch handling. Every item forwards its touch events, with x shifted into row
 * coordinates, to one widget listener. That listener first offers each event to a GestureDetector
 * and otherwise snaps to the nearest page on release. The gesture callbacks read mItemTouchView,
 * which an item sets on ACTION_DOWN, to decide what was tapped or long-pressed, and then clear it.
 * setPageIndicator must be called before setAdapter, and the click listeners must be set before
 * any tap.
 */
package com.ixralin.storymemo.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixralin.storymemo.GroupListAdapter;
import com.ixralin.storymemo.R;

public class HExtendGridView extends HorizontalScrollView {
	private static final String TAG = "HExtendGridView";

	private static final int ID_CONTAINER_ROOT = 0x3F00000C;
	/**
	 * Page i gets ID_PREFIX1 + i and row r gets ID_PREFIX2 + r; because row IDs repeat on every
	 * page, rows are always looked up inside their own page.
	 */
	private static final int ID_PREFIX1 = 143 << 8;
	private static final int ID_PREFIX2 = 79 << 8;
	/**
	 * Keys for View.setTag(int, Object); adapter items carry their position and id under them,
	 * while the two defaults carry -1 and -2.
	 */
	public static final int ITEM_POSITION = 0x3F00000A;
	public static final int ITEM_ID = 0x3F00000B;

	private static final int ROWS = 2;
	private static final int COLS = 3;

	private static final int DEFAULT_GROUP_NUM = 2;

	private static final int SWIPE_MIN_DISTANCE = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	private int mPageWidth = 0;

	private int mItemNumPerPage = 0;

	/**
	 * Number of pages, computed in initView and shared with the indicator and the fling clamping.
	 */
	private int mAddPageNum = 0;

	private int mItemTotalNum = 0;

	/**
	 * Adapter position cursor used while filling pages; it is reset to 0 once filling ends.
	 */
	private int mItemPos = 0;
	/**
	 * Index of the page currently shown; it survives rebuilds and is stepped back in initView if
	 * it falls off the end.
	 */
	private int mActiveFeature = 0;

	private GestureDetector mGestureDetector;
	private OnTouchListener mOnWidgetTouchListener;

	private OnClickListener mClickListener;

	private OnLongClickListener mLongClickListener;

	private GroupListAdapter mAdapter;

	private PageIndicator mIndicator;
	private LinearLayout mPageContainer;

	/**
	 * Item that received the current ACTION_DOWN; null when the touch did not start on an item or
	 * has already been handled.
	 */
	private View mItemTouchView;

	public HExtendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		mPageWidth = getPageWidth();

		mItemNumPerPage = ROWS * COLS;

		mItemTotalNum = mAdapter.getCount();
		// The two defaults share the pages with the adapter items, so the count is ceil((count +
		// 2) / 6): 5 items give ceil(7 / 6) = 2 pages, while 4 items give exactly 1. It is never
		// below 1.
		mAddPageNum = (int) (Math.ceil((double) (mItemTotalNum + DEFAULT_GROUP_NUM)
				/ (double) mItemNumPerPage));
		// When a rebuild drops the last page, the current index equals the new page count, so it
		// moves back one page.
		if (mActiveFeature == mAddPageNum)
			--mActiveFeature;

		mIndicator.setPageIndicator(mActiveFeature, mAddPageNum);

		mGestureDetector = new GestureDetector(new MyGestureDetector());
		mOnWidgetTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events the detector does not consume, other than up or cancel, return false,
				// which lets the scroll view's own onTouchEvent drag the content.
				boolean returnFlag = true;

				if (mGestureDetector.onTouchEvent(event))
					return true;
				else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// 가장 가까운 페이지로 맞춤
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Rounds to the nearest page: with width 480 and scrollX 700, (700 + 240) /
					// 480 = 1, so it scrolls to 480.
					mActiveFeature = (scrollX + (featureWidth / 2)) / featureWidth;
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					mIndicator.setPageIndicator(mActiveFeature, mAddPageNum);
				} else
					returnFlag = false;

				return returnFlag;
			}
		};
		setOnTouchListener(mOnWidgetTouchListener);
	}

	private void addEmptyPages() {
		// 스크롤될 페이지 전체를 이루는 레이아웃
		mPageContainer = new LinearLayout(getContext());
		mPageContainer.setId(ID_CONTAINER_ROOT);
		mPageContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mPageContainer.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mPageWidth,
				LayoutParams.FILL_PARENT);
		// Clears any previous build, so setAdapter can rebuild from scratch.
		removeAllViewsInLayout();
		addViewInLayout(mPageContainer, -1, params);

		// One params object is reused for every page and row, which makes each page mPageWidth
		// wide.
		params = new FrameLayout.LayoutParams(mPageWidth, LayoutParams.FILL_PARENT);
		for (int pageIndex = 0; pageIndex < mAddPageNum; ++pageIndex) {
			// 개별 페이지를 이루는 테이블레이아웃
			TableLayout pageLayout;
			pageLayout = new TableLayout(getContext());
			pageLayout.setId(ID_PREFIX1 + pageIndex);
			mPageContainer.addView(pageLayout, pageIndex, params);
			// 행 전개
			for (int i = 0; i < ROWS; ++i) {
				TableRow rowView = new TableRow(getContext());
				rowView.setId(ID_PREFIX2 + i);
				pageLayout.addView(rowView, params);

			}
		}
	}

	private void loadItemsToPages() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View defaultGroupView1 = inflater.inflate(R.layout.group_default_item1,
				(ViewGroup) findViewById(R.id.rowGroupItem));
		View defaultGroupView2 = inflater.inflate(R.layout.group_default_item2,
				(ViewGroup) findViewById(R.id.rowGroupItem));

		TableLayout pageLayout;
		TableRow rowView;
		// cnt counts the cells filled on the current page after this iteration. It starts at 3
		// because the first iteration fills row 0 of page 0 with the two defaults plus adapter
		// item 0.
		int pageIndex = 0, rowIndex = 0, cnt = 3;

		// The do-while runs once even with an empty adapter, so the two defaults are always added.
		do {
			pageLayout = (TableLayout) mPageContainer.findViewById(ID_PREFIX1 + pageIndex);
			rowView = (TableRow) pageLayout.findViewById(ID_PREFIX2 + rowIndex);

			if (pageIndex == 0 && rowIndex == 0) {
				OnTouchListener defaultItemListener = new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						View clickView = v.findViewById(R.id.linearGroupFocus);

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							clickView.setBackgroundResource(R.drawable.group_item_focus);
							mItemTouchView = v;
							break;
						case MotionEvent.ACTION_UP:
							clickView.setBackgroundColor(0);
							// Defaults click directly on release; their negative position tags
							// stop the gesture callbacks from clicking them a second time.
							onClickItem(v);
							break;
						}

						// A cancel, which the item gets when the scroll view takes over a drag, is
						// passed on as a move. The detector then keeps tracking instead of
						// resetting, and the snap branch does not run yet.
						if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							mItemTouchView = null;
							clickView.setBackgroundColor(0);
							event.setAction(MotionEvent.ACTION_MOVE);
							// Moves x into the row's coordinate space so drag distances match
							// those of the scroll view; y is zeroed.
							event.setLocation(v.getLeft() + event.getX(), 0);
							mOnWidgetTouchListener.onTouch(getRootView(), event);
						} else {
							event.setLocation(v.getLeft() + event.getX(), 0);
							mOnWidgetTouchListener.onTouch(getRootView(), event);
						}

						clickView.destroyDrawingCache();
						return true;
					}
				};

				defaultGroupView1.setTag(ITEM_POSITION, -1);
				defaultGroupView2.setTag(ITEM_POSITION, -2);
				defaultGroupView1.setTag(ITEM_ID, -1);
				defaultGroupView2.setTag(ITEM_ID, -2);
				defaultGroupView1.setOnTouchListener(defaultItemListener);
				defaultGroupView2.setOnTouchListener(defaultItemListener);
				rowView.addView(defaultGroupView1);
				rowView.addView(defaultGroupView2);
			}

			if (mItemTotalNum > 0) {
				long id = mAdapter.getItemId(mItemPos);
				// Views are created fresh without a convertView and are tagged with their position
				// and id for the gesture callbacks.
				View itemView = mAdapter.getView(mItemPos, null, rowView);
				itemView.setTag(ITEM_POSITION, mItemPos);
				itemView.setTag(ITEM_ID, id);

				OnTouchListener itemTouchListener = new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						View clickView = v.findViewById(R.id.linearGroupFocus);

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							clickView.setBackgroundResource(R.drawable.group_item_focus);
							mItemTouchView = v;
							break;
						case MotionEvent.ACTION_UP:
							clickView.setBackgroundColor(0);
							break;
						}

						if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							mItemTouchView = null;
							clickView.setBackgroundColor(0);
							event.setAction(MotionEvent.ACTION_MOVE);
							event.setLocation(v.getLeft() + event.getX(), 0);
							mOnWidgetTouchListener.onTouch(getRootView(), event);
						} else {
							event.setLocation(v.getLeft() + event.getX(), 0);
							mOnWidgetTouchListener.onTouch(getRootView(), event);
						}
						// Released: the gesture callbacks above have had it, so a later touch on an
						// empty area cannot click it.
						if (event.getAction() == MotionEvent.ACTION_UP)
							mItemTouchView = null;

						clickView.destroyDrawingCache();
						return true;
					}
				};
				itemView.setOnTouchListener(itemTouchListener);
				rowView.addView(itemView);
			}

			// Trace: item 0 makes cnt 3, so the row moves to 1. Items 1 to 3 fill row 1, and at
			// item 3 cnt reaches 6, so page 1 starts at row 0 and cnt restarts at 1 for item 4.
			// Page 0 thus holds the two defaults and items 0 to 3.
			if (cnt % COLS == 0)
				rowIndex++;
			if (cnt == mItemNumPerPage) {
				rowIndex = cnt = 0;
				pageIndex++;
			}

			++cnt;
			++mItemPos;
		} while (mItemTotalNum > mItemPos);

		// Reset so the next rebuild starts again at adapter position 0.
		mItemPos = 0;
	}

	private void constructView() {
		initView();
		addEmptyPages();
		loadItemsToPages();
	}

	private int getPageWidth() {
		// Requires the context to be an Activity; the width falls back to 480 pixels when there is
		// no default display.
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		int pageWidth = (display == null) ? 480 : display.getWidth();
		return pageWidth;
	}

	public void setPageIndicator(PageIndicator indicator) {
		mIndicator = indicator;
	}

	public void setAdapter(GroupListAdapter adapter) {
		mAdapter = adapter;
		// Builds the whole view, and initView uses mIndicator, so the indicator must already be
		// set.
		constructView();
	}

	public void setItemClickListener(OnClickListener listener) {
		mClickListener = listener;
	}

	public void onClickItem(View v) {
		// A click listener must be set first, because the call is not null-checked.
		mClickListener.onClick(v);
	}

	public void setItemLongClickListener(OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	public boolean onLongClickItem(View v) {
		mLongClickListener.onLongClick(v);
		// Reports the long click as handled whatever the listener does.
		return true;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean returnFlag = false;
			try {
				final int featureWidth = getMeasuredWidth();
				// e1 is the down event and e2 the current one. Moving left by more than 10 pixels
				// at over 300 px/s goes to the next page, clamped to the last page; the mirror
				// case goes back, clamped to page 0.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 오른쪽에서 왼쪽으로 가는 제스쳐. NEXT
					mActiveFeature = (mActiveFeature < (mAddPageNum - 1)) ? mActiveFeature + 1
							: mAddPageNum - 1;
					final int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 왼쪽에서 오른쪽으로 가는 제스쳐. BACK
					mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
					final int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
				} else {
					return returnFlag;
				}

				mIndicator.setPageIndicator(mActiveFeature, mAddPageNum);
				// A fling is not a tap or a long press, so the touched item is dropped.
				mItemTouchView = null;
				returnFlag = true;
			} catch (Exception e) {
				Log.e(TAG, "onFling(): Processing Error on the Fling event: " + e.getMessage());
			}
			return returnFlag;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			try {
				// mItemTouchView is null when the press did not start on an item; the resulting
				// NullPointerException is caught and logged. Only non-negative positions, meaning
				// adapter items, reach the long-click listener.
				int position = Integer.valueOf(mItemTouchView.getTag(ITEM_POSITION).toString());
				if (position >= 0)
					onLongClickItem(mItemTouchView);
			} catch (NullPointerException ne) {
				Log.e(TAG, "onLongPress():" + ne.getMessage());
			}
			mItemTouchView = null;
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			try {
				int position = Integer.valueOf(mItemTouchView.getTag(ITEM_POSITION).toString());
				if (position >= 0)
					onClickItem(mItemTouchView);
			} catch (NullPointerException ne) {
				Log.e(TAG, "onSingleTapUp():" + ne.getMessage());
			}
			// onSingleTapUp and onSingleTapConfirmed can both fire for one tap; clearing here
			// means the first to run does the click and the later one finds null.
			mItemTouchView = null;
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			try {
				int position = Integer.valueOf(mItemTouchView.getTag(ITEM_POSITION).toString());
				if (position >= 0)
					onClickItem(mItemTouchView);
			} catch (NullPointerException ne) {
				Log.e(TAG, "onSingleTapConfirmed():" + ne.getMessage());
			}
			mItemTouchView = null;
			return super.onSingleTapConfirmed(e);
		}
	}
}

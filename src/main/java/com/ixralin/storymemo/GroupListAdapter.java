/*
 * Fills each row of a group list from a cursor whose rows hold title, icon_index, lock_sw and
 * memo_cnt columns. newView and bindView each read those four columns from the cursor's current
 * row and use them to set the title text, the memo count text and a large icon. The icon is chosen
 * by icon_index from GROUP_BIG_ICON_SET, and lock_sw sets the visibility of a lock image. bindView
 * is overridden without calling the superclass, so the from/to mapping passed to the constructor
 * does not fill the row views.
 */
package com.ixralin.storymemo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class GroupListAdapter extends SimpleCursorAdapter {
	/**
	 * The context and layout id are kept so that newView can inflate the row layout itself.
	 */
	private Context mCtx;
	private int mLayout;
	
	public GroupListAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to) {
		super(ctx, layout, c, from, to);
		
		mCtx = ctx;
		mLayout = layout;
	}

	/**
	 * This method and the two after it only delegate to the cursor-backed superclass.
	 */
	@Override
	public int getCount() {	
		return super.getCount();
	}
	
	@Override
	public Object getItem(int position) {	
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {	
		return super.getItemId(position);
	}
	
    @Override 
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	// Reads from the adapter's own cursor, which the adapter has already moved to the row
    	// being shown before calling newView.
    	Cursor curs = getCursor();
    	
    	LayoutInflater inflater = LayoutInflater.from(mCtx);
        View v = inflater.inflate(mLayout, parent, false);

    	// DB Column index
    	int groupTitleCol = curs.getColumnIndex("title");
    	int groupIconCol = curs.getColumnIndex("icon_index");
    	int groupLockCol = curs.getColumnIndex("lock_sw");
    	// memo_cnt must be part of the cursor's columns; it is read as a string and displayed
    	// unchanged.
    	int groupCountCol = curs.getColumnIndex("memo_cnt");

    	// DB에서, 해당 필드값 들 가져오기.
    	String group_title = curs.getString(groupTitleCol);
    	int group_icon_idx = curs.getInt(groupIconCol);
    	int group_lock = curs.getInt(groupLockCol);
    	String group_count = curs.getString(groupCountCol);	

    	// xml -- group list item 의 내용
    	// TextView
    	TextView titleView = (TextView)v.findViewById(R.id.txtGroupItem_Title);
    	TextView countView = (TextView)v.findViewById(R.id.txtGroupItem_Count);
    	
    	// ImageView
	    ImageView iconView = (ImageView)v.findViewById(R.id.imgGroupItem_Icon);
		
	    // TextView + ImageView setting
	    titleView.setText(group_title);
	    countView.setText(group_count);

	    iconView.setImageDrawable(null);
	    // icon_index must be a valid index into GROUP_BIG_ICON_SET, e.g. 0 selects its first icon.
	    iconView.setImageResource(StoryMemo.GROUP_BIG_ICON_SET[group_icon_idx]);

		// 잠금 설정 여부에 따라, 아이콘의 visibility를 변경시키기 위한 부분
	    ImageView imgGroupLock = (ImageView)v.findViewById(R.id.imgGroupItem_Lock);
	    // Only a stored value of 1 shows the lock; INVISIBLE hides the image but keeps its space
	    // in the row layout.
	    if (group_lock == 1) {
	    	imgGroupLock.setVisibility(View.VISIBLE);
	    } else {
	    	imgGroupLock.setVisibility(View.INVISIBLE);
	    }
	    
	    return v;
	}

    /*
	 * view (newView 가 리턴한 view) → 변경하고자 하는 view (by controlling the variable 'cursor')
	 */
    @Override
	public void bindView(View view, Context context, Cursor cursor) {
		//---------------------------------------------------------------------------------------------
    	// database
    	// DB Column index
    	int groupTitleCol = cursor.getColumnIndex("title");
    	int groupIconCol = cursor.getColumnIndex("icon_index");
    	int groupLockCol = cursor.getColumnIndex("lock_sw");
    	int groupCountCol = cursor.getColumnIndex("memo_cnt");

    	// DB에서, 해당 필드값 들 가져오기.
    	String group_title = cursor.getString(groupTitleCol);
    	int group_icon_idx = cursor.getInt(groupIconCol);
    	int group_lock = cursor.getInt(groupLockCol);
    	String group_count = cursor.getString(groupCountCol);	

    	//---------------------------------------------------------------------------------------------    	
    	// xml -- group list item 의 내용
    	// TextView
    	TextView titleView = (TextView)view.findViewById(R.id.txtGroupItem_Title);
    	TextView countView = (TextView)view.findViewById(R.id.txtGroupItem_Count);
    	
    	// ImageView
	    ImageView iconView = (ImageView)view.findViewById(R.id.imgGroupItem_Icon);
		
	    // TextView + ImageView setting
	    titleView.setText(group_title);
	    countView.setText(group_count);

	    iconView.setImageDrawable(null);
	    iconView.setImageResource(StoryMemo.GROUP_BIG_ICON_SET[group_icon_idx]);

		// 잠금 설정 여부에 따라, 아이콘의 visibility를 변경시키기 위한 부분
	    ImageView imgGroupLock = (ImageView)view.findViewById(R.id.imgGroupItem_Lock);
	    // Each branch sets the visibility explicitly, because a recycled view may still show the
	    // lock state of the row it held before.
	    if (group_lock == 1) {
	    	imgGroupLock.setVisibility(View.VISIBLE);
	    } else {
	    	imgGroupLock.setVisibility(View.INVISIBLE);
	    }
	}
}

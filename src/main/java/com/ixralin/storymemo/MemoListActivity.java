package com.ixralin.storymemo;

import com.ixralin.storymemo.appwidget.SubAppWidgetBaseActivity;

public class MemoListActivity extends SubAppWidgetBaseActivity {
	public static final String[] MEMO_PROJECTION = new String[] {
		"_id", "group_id", "title", "body", "photo_byte", "created_date", "alarm_mode"
	};
}

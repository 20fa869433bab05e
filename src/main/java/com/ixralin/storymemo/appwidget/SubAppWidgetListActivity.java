/*
 * Memo list variant that reports it is running for a widget.
 */
package com.ixralin.storymemo.appwidget;

import com.ixralin.storymemo.MemoListActivity;

public class SubAppWidgetListActivity extends MemoListActivity { 
	public boolean isAppWidget() {
		return true;
	}
}

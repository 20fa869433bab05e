/*
 * Memo editor variant that reports it is running for a widget.
 */
package com.ixralin.storymemo.appwidget;

import com.ixralin.storymemo.writeedit.SMemoWriteEdit;

public class SubAppWidgetEditActivity extends SMemoWriteEdit {
	public boolean isAppWidget() {
		return true;
	}

}

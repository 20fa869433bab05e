/*
 * A plain Dialog subclass that only passes its context to the Dialog constructor.
 */
package com.ixralin.storymemo.advertisement;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context) {
		super(context);
	}
}

/*
 * An AlarmAlert subclass whose onCreate only calls the parent's, so it runs the same alert setup.
 */
package com.ixralin.storymemo.alarm;

import android.os.Bundle;

public class AlarmAlertDialog extends AlarmAlert {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * Use AlarmAlert onCreate() contents
		 */
		super.onCreate(savedInstanceState);

	}

}

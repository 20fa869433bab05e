package com.ixralin.storymemo.alarm;

import android.app.Activity;

public class AlarmErrorDialog extends Activity {
}

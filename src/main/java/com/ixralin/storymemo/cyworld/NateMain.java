package com.ixralin.storymemo.cyworld;

import android.app.Activity;

public class NateMain extends Activity {
}

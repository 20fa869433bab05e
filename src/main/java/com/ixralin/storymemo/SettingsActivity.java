/*
 * Hosts the settings screen as three tabs (general, backup, restore), each running its own
 * activity and marked only by an image whose Korean or default variant is picked from the locale
 * language. Back finishes the screen directly, and the options menu offers only help, which opens
 * HelperActivity.
 */
package com.ixralin.storymemo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ixralin.storymemo.backup.SettingsBackupTab;
import com.ixralin.storymemo.backup.SettingsRestoreTab;

public class SettingsActivity extends TabActivity {
	private static final String TAG = "SettingsActivity";
	
	/**
	 * The only menu id here; its label reuses the help entry at index 2 of the shared option items
	 * array.
	 */
	private static final int OPTION_MENU1 = Menu.FIRST+1; // 도움말
	
	private TabHost mTabHost = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_main);
		
		// Tab Layout => Tab Label text X, Tab Image Resource :: 3, Tab Activity :: 3
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		
		TabHost.TabSpec Tab1 = mTabHost.newTabSpec("General"); // 일반설정
		TabHost.TabSpec Tab2 = mTabHost.newTabSpec("Backup"); // 백업
		TabHost.TabSpec Tab3 = mTabHost.newTabSpec("Restore"); // 복원
		
		ImageView imgTabView01 = new ImageView(this);
		ImageView imgTabView02 = new ImageView(this);
		ImageView imgTabView03 = new ImageView(this);
		// 다국어 탭 이미지
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			imgTabView01.setBackgroundResource(R.drawable.group_settings_tab1_bg_ko);
			imgTabView02.setBackgroundResource(R.drawable.group_settings_tab2_bg_ko);
			imgTabView03.setBackgroundResource(R.drawable.group_settings_tab3_bg_ko);
		} else {
			imgTabView01.setBackgroundResource(R.drawable.group_settings_tab1_bg);
			imgTabView02.setBackgroundResource(R.drawable.group_settings_tab2_bg);
			imgTabView03.setBackgroundResource(R.drawable.group_settings_tab3_bg);
		}
		
		// Indicator :: Image
		Tab1.setIndicator(imgTabView01);
		Tab2.setIndicator(imgTabView02);
		Tab3.setIndicator(imgTabView03);
		// Activity :: Tab Activity setting
		Tab1.setContent(new Intent(this, SettingsGeneralTab.class));
		Tab2.setContent(new Intent(this, SettingsBackupTab.class));
		Tab3.setContent(new Intent(this, SettingsRestoreTab.class));
		
		// Tab Add
		mTabHost.addTab(Tab1);
		mTabHost.addTab(Tab2);
		mTabHost.addTab(Tab3);
		
		// Opens on the general tab.
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch( keyCode )
        {
        case KeyEvent.KEYCODE_BACK:
        	// Back closes settings directly, unlike the main screen which asks first; returning
        	// true consumes the key.
        	finish();
            break;
        default:
    		result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String[] items = getResources().getStringArray(R.array.group_option_items);
		menu.add(Menu.NONE, OPTION_MENU1, Menu.NONE, items[2]).setIcon(R.drawable.group_menu_help_n);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_MENU1: // help
			Intent intentHelp = new Intent(this, HelperActivity.class);
			startActivity(intentHelp);
			
			break;
		}
		
		// Returns true for every item, including ids not matched above.
		return true;
	}
}

package com.ixralin.storymemo.appwidget;

/**
 * The 2x2 provider; size 1 is the only size that shows the date.
 */
public class BaseAppWidgetProvider_22 extends BaseAppWidgetProvider {
	
	public BaseAppWidgetProvider_22() {
		// 홈스크린에 추가된 앱위젯 사이즈 정보 설정 - 2X2 Size
		BaseAppWidgetUtil.setAppWidgetBgSize( BaseAppWidgetUtil.Size2by2 );
	}
	
}

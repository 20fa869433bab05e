package com.ixralin.storymemo.appwidget;

/**
 * The 1x1 provider; size 0 means the date line is never written.
 */
public class BaseAppWidgetProvider_11 extends BaseAppWidgetProvider {
	
	public BaseAppWidgetProvider_11() {
		// 홈스크린에 추가된 앱위젯 사이즈 정보 설정 - 1X1 Size
		BaseAppWidgetUtil.setAppWidgetBgSize( BaseAppWidgetUtil.Size1by1 );	
	}
	
}

/*
 * Holds the app-wide constants shared by its screens and its content provider. These are the
 * provider authority, the database and backup names, the keys of the "Settings" preferences, and
 * the table contracts for groups, memos and app widgets. Each contract class pairs its content
 * URIs, built from AUTHORITY, with directory and single-item MIME types and column names. The int
 * arrays map a stored index to drawable resources, so a number saved in a row or preference picks
 * matching images. Nothing here holds state, and the private constructors keep StoryMemo and two
 * of its contract classes from being created.
 */
package com.ixralin.storymemo;

import android.net.Uri;
import android.provider.BaseColumns;

public final class StoryMemo {
	public static final String AUTHORITY = "com.ixralin.storymemo.provider.StoryMemo";
	public static final String DATABASE_NAME = "storymemo.db";
	/**
	 * Backups go under this directory name, and BACKUP_FILE_EXT is the extension appended to their
	 * file names.
	 */
	public static final String BACKUP_DIR = "SMemo_Backup";	
	public static final String BACKUP_FILE_EXT = ".smemo";
	
	// 비밀번호 적용, 정렬기준, GPS 설정
	public static final class SettingsPrefs {
		/**
		 * Name of the preference file passed to getSharedPreferences; the other strings are keys
		 * inside it. For example, the settings tab reads pref_sort_type as an index into its sort
		 * labels and defaults it to 0.
		 */
		public static final String SHARED_SETTINGS = "Settings";
		public static final String PREFS_PASS_SW = "pref_pass_sw";
		public static final String PREFS_PASSWORD = "pref_password";
		public static final String PREFS_GPS_SW = "pref_gps_sw";
		public static final String PREFS_SORT = "pref_sort_type";
		public static final String PREF_LANG = "pref_language";
	};
	
	// 그룹화면 icon 리소스
	public static final int[] GROUP_MINI_ICON_SET = {
		R.drawable.group_icon_noicon_mini,
		
		R.drawable.group_icon_mini_1,
		R.drawable.group_icon_mini_2,
		R.drawable.group_icon_mini_3,
		R.drawable.group_icon_mini_4,
		R.drawable.group_icon_mini_5,
		R.drawable.group_icon_mini_6,
		R.drawable.group_icon_mini_7,
		R.drawable.group_icon_mini_8,
		R.drawable.group_icon_mini_9,
		R.drawable.group_icon_mini_10,
		
		R.drawable.group_icon_mini_11,
		R.drawable.group_icon_mini_12,
		R.drawable.group_icon_mini_13,
		R.drawable.group_icon_mini_14,
		R.drawable.group_icon_mini_15,
		R.drawable.group_icon_mini_16,
		R.drawable.group_icon_mini_17,
		R.drawable.group_icon_mini_18,
		R.drawable.group_icon_mini_19,
		R.drawable.group_icon_mini_20,
		
		R.drawable.group_icon_mini_21,
		R.drawable.group_icon_mini_22,
		R.drawable.group_icon_mini_23,
		R.drawable.group_icon_mini_24
	};
	
	// 그룹컨테츠의 icon 리소스
	public static final int[] GROUP_BIG_ICON_SET = {
		R.drawable.group_icon_noicon_big,
		
		R.drawable.group_icon_big_1,
		R.drawable.group_icon_big_2,
		R.drawable.group_icon_big_3,
		R.drawable.group_icon_big_4,
		R.drawable.group_icon_big_5,
		R.drawable.group_icon_big_6,
		R.drawable.group_icon_big_7,
		R.drawable.group_icon_big_8,
		R.drawable.group_icon_big_9,
		R.drawable.group_icon_big_10,
		
		R.drawable.group_icon_big_11,
		R.drawable.group_icon_big_12,
		R.drawable.group_icon_big_13,
		R.drawable.group_icon_big_14,
		R.drawable.group_icon_big_15,
		R.drawable.group_icon_big_16,
		R.drawable.group_icon_big_17,
		R.drawable.group_icon_big_18,
		R.drawable.group_icon_big_19,
		R.drawable.group_icon_big_20,
		
		R.drawable.group_icon_big_21,
		R.drawable.group_icon_big_22,
		R.drawable.group_icon_big_23,
		R.drawable.group_icon_big_24
	};	
	
	// 편지배경테마설정 리소스
	// ★주의★ 편지 배경 테마색상의 갯수가 추가되게 되면 각 테마에 따른 리소스가 추가되어야한다.
	public static final int[] LETTER_THEME_TOP = {
		R.drawable.detailview_txt_bg_top_01,
		R.drawable.detailview_txt_bg_top_02,
		R.drawable.detailview_txt_bg_top_03,
		R.drawable.detailview_txt_bg_top_04
	};
	
	/**
	 * Same four-entry order as LETTER_THEME_TOP, so one theme index from 0 to 3 selects the
	 * matching short top piece; the other theme arrays below follow that order too.
	 */
	public static final int[] LETTER_THEME_SHORT_TOP = {
		R.drawable.detailview_txt_bg_top_short_01,
		R.drawable.detailview_txt_bg_top_short_02,
		R.drawable.detailview_txt_bg_top_short_03,
		R.drawable.detailview_txt_bg_top_short_04
	};
	
	public static final int[] LETTER_THEME_BOTTOM = {
		R.drawable.detailview_txt_bg_bottom_01,
		R.drawable.detailview_txt_bg_bottom_02,
		R.drawable.detailview_txt_bg_bottom_03,
		R.drawable.detailview_txt_bg_bottom_04
	};
	
	public static final int[] LETTER_THEME_SET = {
		R.drawable.detailview_letter_pattern_01,
		R.drawable.detailview_letter_pattern_02,
		R.drawable.detailview_letter_pattern_03,
		R.drawable.detailview_letter_pattern_04
	};
	
	public static final int[] LETTER_THEME_ICON_SET = {
		R.drawable.detailview_txt_bg_01_mini,
		R.drawable.detailview_txt_bg_02_mini,
		R.drawable.detailview_txt_bg_03_mini,
		R.drawable.detailview_txt_bg_04_mini
	};
	
	// 편지배경테마 설정에 따른 appWidget 배경
	public static final int[][] LETTER_THEME_APPWIDGET_SET = {
		{
			R.drawable.appwidget_bg_theme1_1by1,
			R.drawable.appwidget_bg_theme1_2by2
		},
		{
			R.drawable.appwidget_bg_theme2_1by1,
			R.drawable.appwidget_bg_theme2_2by2
		},
		{
			R.drawable.appwidget_bg_theme3_1by1,
			R.drawable.appwidget_bg_theme3_2by2
		},
		{
			R.drawable.appwidget_bg_theme4_1by1,
			R.drawable.appwidget_bg_theme4_2by2
		}
	};
	
	/**
	 * Indexed like LETTER_THEME_APPWIDGET_SET. The first index is the theme from 0 to 3, and the
	 * second picks the 1by1 drawable at 0 or the 2by2 drawable at 1, so [2][1] gives the theme3
	 * 2by2 title.
	 */
	public static final int[][] LETTER_THEME_TITLE_APPWIDGET_SET = {
		{
			R.drawable.appwidget_title_theme1_1by1,
			R.drawable.appwidget_title_theme1_2by2
		},
		{
			R.drawable.appwidget_title_theme2_1by1,
			R.drawable.appwidget_title_theme2_2by2
		},
		{
			R.drawable.appwidget_title_theme3_1by1,
			R.drawable.appwidget_title_theme3_2by2
		},
		{
			R.drawable.appwidget_title_theme4_1by1,
			R.drawable.appwidget_title_theme4_2by2
		}
	};	
	
	/**
     * Group table
     */
    public static final class GroupColumns implements BaseColumns {
        public final static  Uri GROUPMAIN_URI = Uri.parse("content://" + StoryMemo.AUTHORITY + "/groupmain");
        public final static  Uri GROUPMAIN_COUNT_URI = Uri.parse("content://" + StoryMemo.AUTHORITY + "/groupmain_count");
        /**
         * The settings tab updates this URI directly to set LOCK to false when a confirmed
         * password is switched off.
         */
        public final static  Uri CONTENT_URI = Uri.parse("content://" + StoryMemo.AUTHORITY + "/groups");
        /**
         * The dir type describes a cursor over many rows and the item type a single row, following
         * the vnd.android.cursor convention.
         */
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.storymemo.group";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.storymemo.group";
        
        public final static String TITLE = "title";
        public final static String ICON = "icon_index";        
        public final static String LOCK = "lock_sw";
        
        public final static String COUNT = "memo_cnt";
        public final static String ALARM_ONOFF = "alarm_sw";
        
        /**
         * An SQL ORDER BY clause that sorts rows by a modified column, newest first.
         */
        public final static String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * Blocks instances; BaseColumns supplies the _ID and _COUNT names.
         */
        private GroupColumns() {}
    }
    
	/**
     * Memo table
     */
    public static final class MemoColumns implements BaseColumns {
        public final static  Uri CONTENT_URI = Uri.parse("content://" + StoryMemo.AUTHORITY + "/memos");
        public final static  String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.storymemo.memo";
        public final static  String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.storymemo.memo";

        public final static  String TITLE = "title";
        public final static  String BODY = "body";
        public final static  String IMAGE = "photo_byte";              
        /**
         * Latitude and longitude are separate columns, so a location is written and read as a
         * pair.
         */
        public final static  String GPS_INFO_LATITUDE = "gps_latitude";
        public final static  String GPS_INFO_LONGITUDE = "gps_longitude";
        public final static  String LETTER_THEME = "letter_theme";
        
        public final static  String CREATED_DATE = "created_date";
        public final static  String CREATED_MONTH_YEAR = "created_month_year";
        
        public final static  String GROUP = "group_id";
        
        public final static  String ALARM_MODE = "alarm_mode";
        public final static  String ALARM_INFO = "alarm_info";
        public final static  String ALARM_RINGTONE_URI_STRING = "alarm_ringtone_uri_string";
        
        public final static  String DEFAULT_SORT_ORDER = "modified DESC";

        private MemoColumns() {}
    }
    
	/**
     * AppWidget table
     */
    public static final class AppWidgetColumns implements BaseColumns {
        public final static  Uri CONTENT_URI = Uri.parse("content://" + StoryMemo.AUTHORITY + "/appwidgets");
        public final static  String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.storymemo.appwidget";
        public final static  String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.storymemo.appwidget";

        public final static  String MEMO = "memo_id";
        public final static  String APPWIDGET = "appwidget_id";
        
        public final static  String APPWIDGET_BG_SIZE = "appwidget_bg_size";
        
        public final static  String DEFAULT_SORT_ORDER = "modified DESC";
    }    

    /**
     * Keeps the holder itself from being created; all access goes through static members.
     */
    private StoryMemo() {}
}

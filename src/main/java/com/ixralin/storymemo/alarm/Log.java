/*
 * Forwards verbose and error messages to android.util.Log under the tag "LSM"; the LOGV flag is
 * not checked here, so v() logs every call.
 */
package com.ixralin.storymemo.alarm;

class Log {
    public static final String LOGTAG = "LSM";
    static final boolean LOGV =  false;

    static void v(String logMe) {
        android.util.Log.v(LOGTAG, logMe);
    }

    static void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
    }

    static void e(String logMe, Exception ex) {
        android.util.Log.e(LOGTAG, logMe, ex);
    }
}

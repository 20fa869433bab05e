/*
 * Posts one memo from the memo content provider to Facebook. requestPost checks for a connection,
 * and requestLogin either reuses the token already on the Facebook object or starts authorization,
 * whose listener saves the token; both paths end in post(). post asks for confirmation, then shows
 * a progress dialog and starts a thread that queues two messages to a Handler: the first runs
 * RequestPostTask on mSelectId, the second polls mReturnCode each second until the task stores its
 * result and then shows a toast. The hosting Activity must forward its activity result to
 * authorizeCallback.
 */
package com.ixralin.storymemo.facebookutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixralin.storymemo.MemoListActivity;
import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.advertisement.AdvertisementDialog;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    private static final String TAG = "FacebookUtil";
    private Activity mContext;
    
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    /**
     * Row _id of the memo to post; -1 until requestPost sets it, and read only when the handler
     * starts the task.
     */
    private long mSelectId = -1;
    
    /**
     * Permissions requested when authorization starts.
     */
    private static final String[] PERMISSIONS =
        new String[] {"publish_stream", "user_photos", "photo_upload", "status_update"};
    private static final int HANDLER_REQUEST_FACEBOOK_POST = 0;
    private static final int HANDLER_CHECK_UPLOAD_FINISH   = 1;
    
    private ProgressDialog mPrgDlg;
    /**
     * -1 means no result yet; onPostExecute sets 0 or 1, and the handler puts -1 back after
     * showing the toast so the next post polls afresh.
     */
    private int mReturnCode = -1;
    
    public FacebookUtil(Activity context){
        mContext = context;
        
        mFacebook = new Facebook(FacebookConstant.FACEBOOK_APP_ID);
        mAsyncRunner  = new AsyncFacebookRunner(mFacebook);
    }
    
    public void requestLogin(){
        String access_token = mFacebook.getAccessToken();
        // A null token fails the second test ("".equals(null) is false), so both null and "" start
        // authorization.
        if(!"".equals(access_token) && access_token!=null){
            mFacebook.setAccessToken(access_token);
            post();
        } else {
            // AuthorizeListener receives the outcome; only onComplete continues to post().
            mFacebook.authorize_storymemo(mContext, PERMISSIONS, new AuthorizeListener());
        }
    }
    
    public void requestLogout() {
        try {
            mFacebook.logout(mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void requestPost(long id) throws IOException {
        Log.e(TAG, "Facebook requestPost");
        if(checkNetworkStatus()){
            requestLogin();
            // Setting this after requestLogin is still in time: post() only shows the dialog, and
            // the id is read once OK is tapped and the handler runs.
            mSelectId = id;
        }
    }
    
    public boolean checkNetworkStatus(){
        boolean isUploadAvailable = false;
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // getNetworkInfo can return null for a network type the device lacks, hence the null
        // checks.
        NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = netInfoWifi != null && netInfoWifi.isConnected();
        
        NetworkInfo netInfo3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean is3GConn = netInfo3G != null && netInfo3G.isConnected();
        
        // Only Wi-Fi and mobile data count; with neither connected the user sees a toast and false
        // is returned.
        if (!(isWifiConn || is3GConn)){
            Toast.makeText(mContext,
                    R.string.twitter_network_connection_unavailable,
                    Toast.LENGTH_LONG).show();
        } else {
            isUploadAvailable = true;
        }
        
        return isUploadAvailable;
    }

    /**
     * Passes the Activity result to the Facebook object so authorization started in requestLogin
     * can complete.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data){
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void setAccessToken(String accessToken){
        mFacebook.setAccessToken(accessToken);
    }

    public String getAccessToken(){
        return mFacebook.getAccessToken();
    }

    /**
     * Sends the same post as RequestPostTask but on the calling thread, ignoring the response; it
     * returns 0 in every case.
     */
    protected int feed(long id) {
        int returnCode = 0;
        // The id is matched as a string; the first row by newest "modified" is used.
        String selection = "_id LIKE ?";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor curs = mContext.managedQuery(StoryMemo.MemoColumns.CONTENT_URI, MemoListActivity.MEMO_PROJECTION, selection,
                selectionArgs, "modified DESC");

        if(curs.moveToFirst()){
            String title = curs.getString(curs.getColumnIndex("title"));
            String substance = curs.getString(curs.getColumnIndex("body")); 
            String imgData = curs.getString(curs.getColumnIndex("photo_byte"));
            
            // "noProfile" in photo_byte marks a memo without a photo, which goes to me/feed as
            // plain text.
            if(!imgData.equals("noProfile")){
                // ISO-8859-1 turns each char from 0 to 255 into one byte of the same value, so the
                // string is read back as raw image bytes.
                byte[] byteImg = EncodingUtils.getBytes(imgData, "ISO-8859-1"); 

                // Title and body on two lines: title "Trip" and body "Rain" give "Trip\r\nRain".
                String message = title+"\r\n"+substance;

                mFacebook.getAccessToken();

                Bundle params = new Bundle();
                params.putByteArray("source", byteImg);
                params.putString("caption", message);
                
                try {
                    mFacebook.request("me/photos", params, "POST");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {

                String message = title+"\r\n"+substance;
                mFacebook.getAccessToken();
                Bundle params = new Bundle();
                params.putString("message", message);
                try {
                    mFacebook.request("me/feed", params, "POST");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return returnCode;
    }

    private void post(){
        // A new task for each post(), as an AsyncTask may only be executed once.
        final RequestPostTask requestPostTask = new RequestPostTask(mContext);
        
        //Start the upload, then poll for its result
        final Handler handler = new Handler(){

            // Runs on the thread that called post(), which needs a Looper; both messages come from
            // requestPostThread.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                case HANDLER_REQUEST_FACEBOOK_POST:
                    // mSelectId is read here, after OK, not when post() was called.
                    requestPostTask.execute(mSelectId);
                    break;
                case HANDLER_CHECK_UPLOAD_FINISH:
                    
                    // Example: if the task starts at 0.5 s and takes 1.8 s, the checks at 1 s and
                    // 2 s see -1 and reschedule, and the check at 3 s shows the toast.
                    if(mReturnCode == -1){
                        sendEmptyMessageDelayed(HANDLER_CHECK_UPLOAD_FINISH, 1000);
                    } else {
                        mPrgDlg.dismiss();
                        // Only codes 0 and 1 exist, so each finished upload shows one of the two
                        // toasts.
                        switch(mReturnCode){
                        case RequestPostTask.CALL_BACK_CODE_SUCCESS:
                            Toast.makeText(mContext, R.string.facebook_upload_success_message, Toast.LENGTH_LONG).show();
                            break;

                        case RequestPostTask.CALL_BACK_CODE_FAIL:
                            Toast.makeText(mContext, R.string.facebook_upload_fail_message, Toast.LENGTH_LONG).show();
                            break;
                        }
                        mReturnCode = -1;
                        // Clears any check still queued, so polling stops once the result is
                        // handled.
                        removeMessages(HANDLER_CHECK_UPLOAD_FINISH);
                    }
                }
            }
        };

        final Thread requestPostThread = new Thread(){

            @Override
            public void run() {
                super.run();
                // Delays count from the send: the task starts after 500 ms and the first check
                // follows after 1000 ms.
                handler.sendEmptyMessageDelayed(HANDLER_REQUEST_FACEBOOK_POST, 500);
                handler.sendEmptyMessageDelayed(HANDLER_CHECK_UPLOAD_FINISH, 1000);
            }
            
        };
        
        // The thread only queues two messages and then ends.
        requestPostThread.setPriority(Thread.MIN_PRIORITY);
        
        //Show Confirm dialog
        AdvertisementDialog.Builder facebookConfirmDlgBuilder = new AdvertisementDialog.Builder(mContext);
        facebookConfirmDlgBuilder.setTitle(R.string.facebook_confirm_dialog_title);
        facebookConfirmDlgBuilder.setMessage(R.string.facebook_confirm_dialog_message);
        facebookConfirmDlgBuilder.setInverseBackgroundForced(true);
        facebookConfirmDlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Created anew on each OK and dismissed by the handler once a result arrives.
                mPrgDlg = new ProgressDialog(mContext);
                mPrgDlg.setMessage(mContext.getResources().getString(
                        R.string.facebook_progress_dialog_message));
                mPrgDlg.setTitle(R.string.facebook_progress_dialog_title);
                mPrgDlg.show();
                // The thread starts only from OK; if the confirmation closes any other way,
                // nothing is posted.
                requestPostThread.start();
            }
        });
        facebookConfirmDlgBuilder.create().show();

    }

    public class AuthorizeListener implements Facebook.DialogListener{
        @Override
        public void onComplete(Bundle values) {
            Log.i(TAG, "AuthorizeListener:::onComplete");
            String access_token = mFacebook.getAccessToken();
            // Saved under ACCESS_TOKEN in the "FacebookUtil" preferences, then the flow continues
            // as with an existing token.
            FacebookPreferenceUtil.setSharedPreference(mContext, FacebookConstant.FACEBOOK_ACCESS_TOKEN, access_token);
            post();
        }

        /**
         * This, onError and onCancel do nothing, so no dialog, post or message follows a failed or
         * cancelled login.
         */
        @Override
        public void onFacebookError(FacebookError e) {

        }

        @Override
        public void onError(DialogError e) {
        }

        @Override
        public void onCancel() {
        }
    }
    
    /**
     * Result codes are 0 for success and 1 for failure. Failure means that the request threw, or
     * that the server answered with an "error" object (e.g. an expired token) or no JSON object.
     */
    class RequestPostTask extends AsyncTask<Long, Integer, Integer>{

        private static final int CALL_BACK_CODE_SUCCESS = 0;
        private static final int CALL_BACK_CODE_FAIL    = 1;
        
        private Activity mContext;
        
        public RequestPostTask(Activity context){
            mContext = context;
        }
        
        @Override
        protected Integer doInBackground(Long... params) {
            // params[0] is the mSelectId passed to execute by the handler.
            return asyncRequestPost(params[0]);
        }
        
        protected int asyncRequestPost(long id) {
            // Starts at success, so when no row matches, no request is sent and 0 is returned.
            int returnCode = CALL_BACK_CODE_SUCCESS;
            String selection = "_id LIKE ?";
            String[] selectionArgs = {String.valueOf(id)};

            Cursor curs = mContext.managedQuery(StoryMemo.MemoColumns.CONTENT_URI, MemoListActivity.MEMO_PROJECTION, selection,
                    selectionArgs, "modified DESC");

            if(curs.moveToFirst()){
                String title = curs.getString(curs.getColumnIndex("title"));
                String substance = curs.getString(curs.getColumnIndex("body")); 
                String imgData = curs.getString(curs.getColumnIndex("photo_byte"));
                
                if(!imgData.equals("noProfile")){
                    byte[] byteImg = EncodingUtils.getBytes(imgData, "ISO-8859-1"); 

                    String message = title+"\r\n"+substance;

                    mFacebook.getAccessToken();

                    Bundle params = new Bundle();
                    params.putByteArray("source", byteImg);
                    params.putString("caption", message);
                    
                    try {
                        String response = mFacebook.request("me/photos", params, "POST");
                        
                        returnCode = new JSONObject(response).has("error") ? CALL_BACK_CODE_FAIL : CALL_BACK_CODE_SUCCESS;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        
                        returnCode = CALL_BACK_CODE_FAIL;
                    } catch (IOException e) {
                        e.printStackTrace();
                        
                        returnCode = CALL_BACK_CODE_FAIL;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        
                        returnCode = CALL_BACK_CODE_FAIL;
                    }
                    
                } else {

                    String message = title+"\r\n"+substance;
                    mFacebook.getAccessToken();
                    Bundle params = new Bundle();
                    params.putString("message", message);
                    
                    try {
                        String response = mFacebook.request("me/feed", params, "POST");

                        returnCode = new JSONObject(response).has("error") ? CALL_BACK_CODE_FAIL : CALL_BACK_CODE_SUCCESS;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        
                        returnCode = CALL_BACK_CODE_FAIL;
                    } catch (IOException e) {
                        e.printStackTrace();

                        returnCode = CALL_BACK_CODE_FAIL;
                    } catch (JSONException e) {
                        e.printStackTrace();

                        returnCode = CALL_BACK_CODE_FAIL;
                    }
                }
            }

            return returnCode;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            // Runs on the UI thread and only stores the result; the polling handler dismisses the
            // dialog and shows the toast.
            mReturnCode = result.intValue();
        }
    }
}

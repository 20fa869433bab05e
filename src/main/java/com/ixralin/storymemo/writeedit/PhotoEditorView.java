/*
 * Starts either a camera capture or a gallery pick for the Activity passed in, chosen by mode at
 * construction. For the camera, it makes sure the app's external files directory exists and
 * recreates an empty smemo_photo file there. That file's Uri is passed as the capture output.
 * First, if available memory is at or below 60 MiB, it kills other background processes. Results
 * return to the passed Activity with request code 0 for camera and 1 for album, and
 * PhotoEditorUtil.imageFileSaveAs later reads the same smemo_photo path.
 */
package com.ixralin.storymemo.writeedit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoEditorView extends Activity 
{
	private static String TAG = "PhotoEditorView";
    
	private String dirString = null;

	private Context mCtx;
	/**
	 * Static, so the capture target outlives this object; reset in the constructor and set by
	 * makeFile.
	 */
	private static Uri PhotoUri;
	
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;

	/**
	 * 60 MiB, i.e. 62,914,560 bytes; at or below this the camera path tries to reclaim memory.
	 */
	private static long AVAIL_MEMORY = 1024*1024*60;
	
	public PhotoEditorView( Context c, int mode, Location onLoc)
	{
		mCtx = c;
		
		PhotoUri = null;
		
		Log.d(TAG, "new PhotoEditorView() ");
		// A mode other than 0 or 1 starts nothing.
		if(mode == PICK_FROM_CAMERA)
		{
			doTakePhotoAction(onLoc);
		}
		else if (mode == PICK_FROM_ALBUM)
		{
			doTakeAlbumAction();
		}
	}
	
	private boolean makeDirectory() // 카메라의 디렉토리를 만든다. 이 디렉토리로 들어가서 사진을 가져올 것이다.
	{
		boolean dirCheck = false;
		// dirString is assigned only here and only when storage is mounted; makeFile depends on
		// it, so doTakePhotoAction calls makeFile only after this returns true.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED ))
		{
            dirString = "/Android/data/" + mCtx.getPackageName() + "/files/";
            File dir= new File(Environment.getExternalStorageDirectory().getAbsolutePath() ,dirString);
            
            if( !dir.exists() )
            {
            	Log.d(TAG, "dir mkdir");
            	dir.mkdirs();
	            // Success is judged by checking existence after mkdirs rather than by its return
	            // value.
	            if(dir.exists())
	            {
	            	dirCheck = true;
	            }
	            else
	            {
	            	dirCheck = false;
	            }
            }
            else 
            {
            	dirCheck = true;
            }
        }
		
		return dirCheck;
	}
	
	private boolean makeFile()
	{
		boolean fileCheck = false;
		
		String filePath = "smemo_photo";
		
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirString + filePath);
        try
        {
            // Deleting an old capture makes the camera write into a fresh empty file.
            if( file.isFile() )
            {
            	file.delete();
            }                
            
            file.createNewFile();
            
            PhotoUri = Uri.fromFile(file);
            
            fileCheck = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		
		return fileCheck;		
	}
	
	private void doTakePhotoAction(Location onLoc) // 카메라에서 사진을 촬영해 가져오기 위한 메소드
    {
		// Each step gets a second attempt if the first returns false.
		if( makeDirectory() ||  makeDirectory())
		{
			if(makeFile() || makeFile() )
			{
				
		    	long reqMem = checkAvailMemory(mCtx);
		    	if(reqMem <= AVAIL_MEMORY) {
		    		requestKillProcess(mCtx);
		    	}
		    	
		        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		        // EXTRA_OUTPUT makes the camera save the full image to PhotoUri rather than
		        // returning a small bitmap in the result.
		        intent.putExtra( MediaStore.EXTRA_OUTPUT, PhotoUri );

		        ((Activity)mCtx).startActivityForResult(intent, PICK_FROM_CAMERA);
			}
			else 
			{
				Toast.makeText(mCtx, "System error", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else 
		{
			Toast.makeText(mCtx, "System error", Toast.LENGTH_SHORT).show();
			finish();
		}
    }
	
    private void doTakeAlbumAction() // 앨범에서 사진을 가져오기 위한 메소드
    {
        final Intent intent = new Intent(Intent.ACTION_PICK);
         
        // Limits the picker to images.
        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
          
        ((Activity)mCtx).startActivityForResult(intent, PICK_FROM_ALBUM);
    }
    
    public long checkAvailMemory(Context c) 
    {
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
        ActivityManager activityManager = null;
        
        activityManager = (ActivityManager)c.getSystemService(ACTIVITY_SERVICE); 
        activityManager.getMemoryInfo(mi); 
        
        // Value is in bytes, compared directly with AVAIL_MEMORY.
        return mi.availMem;
    }
    
    @SuppressWarnings("deprecation")
	public void requestKillProcess(Context context)
    {
    	// Build.VERSION.SDK is the API level as a string; level 8 and above take the per-process
    	// kill path.
    	if( Integer.parseInt( Build.VERSION.SDK) >= 8 )
        {
    		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses(); // 메모리에 서비스가 있는 process를 목록화

    		int i = 0;
    		String szHomeLauncherPackageName = ""; // 런쳐 프로그램이름 얻어옴
    		// The launcher package is looked up once and excluded in both passes by comparing it
    		// with each process name.
    		szHomeLauncherPackageName = getHomeLauncherPackageName(context);

    		for(i=0;i<runningAppProcesses.size();i++)
    		{        		
    			ActivityManager.RunningAppProcessInfo runApp = runningAppProcesses.get(i);

    			// First pass targets only empty processes, which hold no active app components.
    			if(runApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
    				if( !szHomeLauncherPackageName.equalsIgnoreCase( runApp.processName ) ) // 홈 런쳐 프로세스는 제외
    				{
    					ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    					activityMgr.killBackgroundProcesses(runApp.processName);
    				}
    			}
    		}

    		// Memory is rechecked; only if it is still at or below 60 MiB does a second pass reach
    		// processes of background importance, walking the same list taken before the first
    		// pass.
    		long reqMem = checkAvailMemory(context);

    		if(reqMem <= AVAIL_MEMORY) { // 최소 메모리 이하면 진행
    			for(i=0;i<runningAppProcesses.size();i++)
    			{        		
    				ActivityManager.RunningAppProcessInfo runApp = runningAppProcesses.get(i);

    				if(runApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) { // importance 값이 400(백그라운드)인 프로세스 종료
    					if( !szHomeLauncherPackageName.equalsIgnoreCase( runApp.processName ) ) // 홈 프로세스는 제외
    					{
    						ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    						activityMgr.killBackgroundProcesses(runApp.processName);
    					}
    				} 
    			} 
    		}        	
        }
        else
        {
        	ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        	am.restartPackage(getPackageName());
        }
    }   
    
    private String getHomeLauncherPackageName(Context context)
    {
    	Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME); // 홈 런쳐 정보 얻기  
        PackageManager pm = context.getPackageManager();
        ResolveInfo ri = pm.resolveActivity(intent, 0);        
        // Package of the activity that resolves the HOME intent, i.e. the current launcher.
        return ri.activityInfo.packageName; //  홈 런쳐 프로그램 이름으로 리턴 ( 반드시 STOP 시키지 않는 )
    }
}

/*
 * Shows a photo passed in the "image_data" extra, in the String form that PhotoEditorUtil
 * produces, decoding it back into a Bitmap for the image view. The on-screen back button and the
 * hardware back key both drop the view, string and bitmap references before finishing.
 */
package com.ixralin.storymemo.writeedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixralin.storymemo.R;

import org.apache.http.util.EncodingUtils;

public class PhotoViewActivity extends Activity {
	private static final String TAG = "PhotoViewActivity";
	private ImageView ImageViewer;
	private ImageButton btnPhotoViewBack;
	
	private static String inImageData = "image_data";
	
	private String imageData = null;
	
	private Bitmap mBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_activity);
		
		Intent intent = getIntent();
		
		// getString returns null when the extra is absent, which makes onCreate finish the
		// activity below.
		imageData = intent.getExtras().getString(inImageData);
		
		initPhotoView();
		
		if(imageData == null) {
			finish();
		} else 
		{
			ImageViewer.setImageBitmap(photoFromStrDecode(imageData));
		}
		
	}
	
	private void initPhotoView() 
	{
		ImageViewer = (ImageView)findViewById(R.id.imgPhotoView);
		
		btnPhotoViewBack = (ImageButton)findViewById(R.id.btnPhotoViewBack);
		btnPhotoViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageViewer = null;
				imageData = null;
				mBitmap = null;
				finish();
			}
		});
	}
	
	/*
	 * String 변수로 부터 이미지를 만든다.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap photoFromStrDecode(String strArray)
	{
		// The charset must match the one used when encoding, so each char maps back to its
		// original byte.
		byte[] byteArray = EncodingUtils.getBytes(strArray, "ISO-8859-1");
		
		mBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		
		return mBitmap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			ImageViewer = null;
			imageData = null;
			mBitmap = null;
			finish();
			// Returning true consumes the back key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Turns a photo file into a shrunken, upright JPEG held in a String, and turns such a String back
 * into a Bitmap. photoChangeFormat and imageFileSaveAs run the same chain over the shared static
 * fields. photoResize decodes the file downsampled into bmp, then setRotateBitmap turns bmp by its
 * EXIF orientation into saveBmp. photoToStrEncode then compresses saveBmp to JPEG and maps it one
 * char per byte. The calls must run in that order because each reads the field the previous one
 * wrote, and both entry points clear the fields afterwards.
 */
package com.ixralin.storymemo.writeedit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class PhotoEditorUtil extends Activity 
{
	private static final String TAG = "PhotoEditorUtil";
	
	/**
	 * Downsampled photo written by photoResize and read by setRotateBitmap; both entry points
	 * reset it to null after encoding.
	 */
	private static Bitmap bmp = null;
	/**
	 * Upright bitmap built from bmp by setRotateBitmap and read by photoToStrEncode and imageCopy.
	 */
	private static Bitmap saveBmp=null;
	
	public PhotoEditorUtil() {
		
	}

	/*
	 * BitmapFactory 메소드를 이용하여 카메라로 찍은 이미지가 저장된
	 * 파일 경로로부터 이미지 크기를 읽어 options 값을 생성한다.
	 * 해당 options 객체를 return한다.
	 */
	public static BitmapFactory.Options getBitmapOptions(String photoStr) {
		BitmapFactory.Options options = null;
		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; //essentially it will return null for bitmap but the height and width will still be calculated.

			BitmapFactory.decodeFile(photoStr, options);
		}
		catch (Exception e) {
			options = null;
		}
		return options;
	}
	
	/*
	 * 저장하기 위한 이미지의 사이즈를 계산하고 options 객체의 sampleSize를 결정한다.
	 */
	public static BitmapFactory.Options getBitmapSize(BitmapFactory.Options options) {
		// Target short side is 200 px and long side 1.3 times that (260), matched to the photo's
		// shape, so a landscape image targets 260x200 and a portrait or square one 200x260.
		int reqP = 200;
		int reqWidth;
		int reqHeight;

		if (options.outWidth > options.outHeight) {
			reqHeight = reqP;
			reqWidth = (int)(reqP * 1.3);
		}
		else {
			reqHeight = (int)(reqP * 1.3);
			reqWidth = reqP;
		}

		// Scales along whichever side is further from its target.
		Boolean scaleByHeight = Math.abs(options.outHeight - reqHeight) >= Math.abs(options.outWidth - reqWidth);

		// Subsampling happens only when width*height*2 exceeds 16384, that is above 8192 pixels.
		// Example 4000x3000: targets 260x200, height distance 2800 is less than width distance
		// 3740, so width is used; 4000/260 is 15 in integer division, floor(log2 15) is 3, so
		// inSampleSize is 8 and the decode gives about 500x375.
		if (options.outHeight * options.outWidth * 2 > 1024 * 16) {
			double sampleSize = scaleByHeight
					? options.outHeight / reqHeight
					: options.outWidth / reqWidth;
			// If the chosen side is smaller than its target, the integer ratio is 0, log gives
			// negative infinity and the result is 0, which the decoder treats like 1 (no
			// subsampling).
			options.inSampleSize = (int)Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
		}

		// Switches the same options object from bounds-only to a real decode, so photoResize can
		// pass it straight to decodeFile.
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[1024 * 16];

		return options;
	}
	
	/*
	 * 촬영된 이미지를 축소, 회전한 뒤 인코딩된 String으로 변환한다.
	 */
	static String photoChangeFormat(Context ctx, String photoUri, String photoStr) {
		
		// Returns null when the path is null or not an existing file.
		if(photoStr != null && isFileCheck(photoStr)) {
			
			photoResize(photoUri, photoStr); // 이미지 리사이즈
			
			setRotateBitmap(photoStr);
			
			String strImage = photoToStrEncode(); // 어레이로 변환후, 인코딩 된 String 값을 리턴
			// Clears the shared bitmaps so they are not held until the next photo is processed.
			bmp = null;
			saveBmp = null;
			
			return strImage;
		}
		
		return null;
	}
	
	/*
	 * 촬영한 이미지를 bitmap에 넣어 재조정 한다.
	 */
	private static void photoResize(String photoUri, String photoStr)
	{
		Log.d("PhotoEditorUtil", "photoResize");
		BitmapFactory.Options options = new BitmapFactory.Options();

		// getBitmapOptions must run before getBitmapSize because the latter reads the outWidth and
		// outHeight it fills in.
		options = PhotoEditorUtil.getBitmapOptions(photoStr);
		options = PhotoEditorUtil.getBitmapSize(options);

		bmp = BitmapFactory.decodeFile(photoStr, options);
	}
	
	/*
	 * 이미지를 인코딩하여 String 변수에 넣어 리턴한다.
	 */
	private static String photoToStrEncode()
	{
		// 이미지를 String에 넣기위해 ByteArray로 전환한다.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// saveBmp must already be set by setRotateBitmap; quality 95 here, while imageCopy writes
		// at 100.
		saveBmp.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);

		// ISO-8859-1 maps every byte 0-255 to exactly one char, so the String keeps the JPEG bytes
		// unchanged and photoFromStrDecode can recover them byte for byte.
		byte[] byteImage = byteArrayOutputStream.toByteArray();
		int len = byteImage.length;
		int dataStart = 0;

		// byte[]을 String으로 변환한다.
		String strImage = EncodingUtils.getString(byteImage, dataStart, len, "ISO-8859-1");

		return strImage;
	}
	
	/*
	 * String 변수로 부터 이미지를 만든다.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap photoFromStrDecode(String strArray)
	{
		// Same charset as photoToStrEncode, so each char turns back into its original byte.
		byte[] byteArray = EncodingUtils.getBytes(strArray, "ISO-8859-1");
		
		// Returns null if the bytes do not form a decodable image.
		Bitmap imgDestBmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		
		return imgDestBmp;
	}
	
	/*
	 * 사진의 방향정보를 얻어와서 회전시켜 저장할 수 있도록 해준다.
	 */
	public static void setRotateBitmap(String photoUrl){
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(photoUrl);
        } catch (IOException e) {

            e.printStackTrace();
        }

        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // 방향 정보가 없는 이미지는 회전하지 않는다.
        int exifOrientation = orientation != null ? Integer.valueOf(orientation) : 0;
        int exifDegree = 0;

       // Only the three pure rotations are handled; mirrored orientations and a missing tag fall
       // to 0 and the bitmap keeps its decoded orientation.
       switch (exifOrientation) {
           case ExifInterface.ORIENTATION_ROTATE_90:
               exifDegree = 90;
               break;
           case ExifInterface.ORIENTATION_ROTATE_180:
               exifDegree = 180;
               break;
           case ExifInterface.ORIENTATION_ROTATE_270:
               exifDegree = 270;
               break;
           default:
        	   exifDegree = 0;
        	   break;
       }

		if (exifDegree != 0) {
	        Matrix matrix = new Matrix();
	        // A 90 or 270 degree turn swaps width and height, e.g. 500x375 becomes 375x500; the
	        // filter flag smooths the resampling.
	        matrix.postRotate(exifDegree);
	       	saveBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 
		}
		else 
		{
			// saveBmp is assigned on both branches so photoToStrEncode always has a bitmap to
			// compress.
			saveBmp = Bitmap.createBitmap(bmp);
		}

       getImageCoordinate(photoUrl);
	}
	
	public static String [] getImageCoordinate(String imageAbsPath) {
		ExifInterface exifIf = null;

        try {
        	exifIf = new ExifInterface(imageAbsPath);
        } catch (IOException e) {

            e.printStackTrace();
        }
		
		String coorRef = exifIf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		
		Log.e(TAG, "coor REF : " + coorRef);
		
		return null;
	}
	
	
	// 회전된 이미지를 지정된 경로에 JPEG 파일로 저장한다.
	private static void imageCopy(String path)
    {
        // path is appended directly to the external storage root, so it must start with a slash,
        // as getTempFileName's result does.
        File SaveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);

        FileOutputStream fos1 = null;

        try
        {
            // An existing file is removed and recreated so the write starts from an empty file.
            if( SaveFile.isFile() )
            {
                SaveFile.delete();
            }                
            
            SaveFile.createNewFile();
            
            fos1 = new FileOutputStream(SaveFile);
            
            saveBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos1);               
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // fos1 stays null if file creation failed before the stream opened.
                if (fos1 != null)
                {
                    fos1.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same chain as photoChangeFormat but on the fixed getFileName file, the path
     * PhotoEditorView.makeFile gives the camera. It also writes the upright JPEG to the temp path
     * before encoding, and returns null when the file does not exist.
     */
    public static String imageFileSaveAs(Context ctx) {
    	
    	File SaveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getFileName(ctx));
    	
    	 if( SaveFile.isFile() ) {
    		 String photoUri = Uri.fromFile(SaveFile).toString();
    		 
    		 String photoPath = Uri.fromFile(SaveFile).getPath();
    		 
    		 photoResize(photoUri, photoPath); // 이미지 리사이즈
    		
    		 setRotateBitmap(photoPath);

             // Must follow setRotateBitmap, since imageCopy writes saveBmp.
             imageCopy(getTempFileName(ctx));
             
             String strImage = photoToStrEncode(); // 어레이로 변환후, 인코딩 된 String 값을 리턴
             bmp = null;
 			 saveBmp = null;
             
             return strImage;
    	 }
    	
    	return null;
    }
    
    public static String getFileName(Context ctx) { // 저장 될 파일이름
    	
    	// Relative to the external storage root; callers prepend that root.
    	return "/Android/data/" + ctx.getPackageName() + "/files/smemo_photo";
    }
    
    public static String getTempFileName(Context ctx) {
    	
    	return "/Android/data/" + ctx.getPackageName() + "/files/temp_smemo_photo";
    }
    
    /**
     * True only for an existing regular file, so missing paths and directories make
     * photoChangeFormat return null.
     */
    private static boolean isFileCheck(String photoStr) {
    	File SaveFile = new File(photoStr);
    	return SaveFile.isFile(); 
    }
	
}

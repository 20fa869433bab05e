/*
 * Static helpers that report whether external storage is mounted and its free and total bytes,
 * plus the seconds conversion used for elapsed-time display.
 */
package com.ixralin.storymemo.backup;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtil {
	
	public static boolean isExternalMemoryAvailable() {
	     return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Free bytes are free blocks times block size; -1 means storage is not mounted, which also
	 * fails any size comparison.
	 */
	public static long getAvailableExternalMemorySize() {
		long blockSize=0, availableBlocks=0;
	       
		if(isExternalMemoryAvailable()) {
			final File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
	        
			return availableBlocks * blockSize;
		}else{
			return -1;
		}
	}
	
	public static long getTotalExternalMemorySize() {
		long blockSize=0, totalBlocks=0;
	       
		if(isExternalMemoryAvailable()) {
			final File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			
			return totalBlocks * blockSize;
		}else{
			return -1;
		}
	}
	
	/**
	 * Keeps only the seconds within the current minute: 75,000 ms gives 75 seconds, then 15.
	 */
	public static long milliToSecond(long millisec){
		return (millisec/1000)%60;
	}
}

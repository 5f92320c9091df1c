/*
 * Fills a caller-supplied list with the jpg files of the DCIM directory on a background thread,
 * then calls back on the thread that called scan. After listing, it sorts the list with
 * LocalPhotoTimeComparator and gives each photo a section number by formatted date.
 */
package com.qihoo.drive;

import android.content.Context;
import android.os.Handler;

import com.qihoo.dr.pojo.LocalPhoto;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DirectoryConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalPhotoScanner
{
	List<LocalPhoto> photos;
	
	public LocalPhotoScanner(Context context, List<LocalPhoto> list)
	{
		photos = list;
	}
	
	public void scan(final Context context, final ScanCompleteCallback callback)
	{
		// Created on the calling thread, so the callback runs there; that thread needs a Looper.
		final Handler handler = new Handler();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				scanDirectory(context, DirectoryConfig.getInstance().getDcimDir(), ".jpg");
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						callback.scanComplete();
					}
				});
			}
		}).start();
	}
		
	/**
	 * Appends to the shared list without clearing it. A missing or unlistable directory returns
	 * null, and an exception is logged and leaves the partly built list. Sections number each new
	 * date in sorted order: dates A, A, B become 1, 1, 2.
	 */
	private List<LocalPhoto> scanDirectory(Context context, String dirString, String fileSamples){
		try{
			Map<String,Integer> dateSectionMap = new HashMap<String,Integer>();
			File dir = new File(dirString);
			if(!dir.exists())
				return null;
			
			File[] files = dir.listFiles();
			if(files == null)
				return null;
			
			for(File file : files){
				if ((!file.isDirectory() && file.getName().toLowerCase().endsWith(fileSamples))) {
					LocalPhoto local = new LocalPhoto(file);
					photos.add(local);
				}
			}
			
			Collections.sort(photos, new LocalPhotoTimeComparator());
			ListIterator<LocalPhoto> iter = photos.listIterator();
			int index = 1;
			while(iter.hasNext()){				
				LocalPhoto local = iter.next();
				String date = local.getFormatTime(context);
				if(!dateSectionMap.containsKey(date)){
					local.setSection(index);
					dateSectionMap.put(date, index);
					index ++;
				}else{
					local.setSection(dateSectionMap.get(date));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AppLog.warnWithTrace("LocalPhotoScanner", "parseDir", e);
		}
		return photos;
	}
	
	public static interface ScanCompleteCallback
	{	
		void scanComplete();
	}
}

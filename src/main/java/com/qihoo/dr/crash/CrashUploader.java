/*
 * Finds, zips and deletes a crash report stored as crash.txt under CrashHandler.DR_DIRECTORY.
 * Paths are built by plain string concatenation, so that directory value has to end with a path
 * separator. createCrashZipFile reads crash.txt, so it depends on hasCrashFile returning true.
 */
package com.qihoo.dr.crash;

import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.util.ZipUtil;

import java.io.File;

public class CrashUploader {
    private static final String LOG_TAG = "CrashUploader";


    private static final String CRASH_ZIP_FILENAME = "Crash.zip";
    
    public String getCrashZipFileName(){
        return CRASH_ZIP_FILENAME;
    }
    
    /**
     * The archive sits in the same directory as crash.txt, e.g. DR_DIRECTORY followed by
     * Crash.zip.
     */
    public String getCrashZipFilePath(){
        return CrashHandler.DR_DIRECTORY + CRASH_ZIP_FILENAME;
    }
    
    public boolean hasCrashFile(){
        File crashFile = new File(CrashHandler.DR_DIRECTORY + "crash.txt");
        return crashFile.exists();
    }
    public void createCrashZipFile(){
        ZipUtil.zip(CrashHandler.DR_DIRECTORY + "crash.txt", getCrashZipFilePath());
    }

    /**
     * Removes both the text report and its archive, so it belongs after the archive is no longer
     * needed.
     */
    public void deleteCrashFile(){
        FileUtil.deleteFile(CrashHandler.DR_DIRECTORY + "crash.txt");
	FileUtil.deleteFile(getCrashZipFilePath());
    }

}

/*
 * Reads firmware package metadata from the bundled firmwarepackage XML resource and exposes it
 * through getters that turn missing values into empty strings. loadFromRes must run first; until
 * it succeeds, every getter returns "" and isOK returns false. The stored MD5 is checked against
 * the file at the constructor's path, while getFileInputStream streams the bundled raw
 * firmwarepackage resource. toString and getInfoFileBytes turn the loaded values into text.
 */
package com.qihoo.dr.update;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.qihoo.dr.Debug.Constant;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.R;
import com.qihoo.dr.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BuiltInFirmwarePackage {

    /**
     * Set only after a firmwarepackage element is read. Later loadFromRes calls then skip parsing
     * and return true, and a failed load leaves it false so the next call parses again.
     */
    private boolean mLoaded = false;

    private String mFilePath;
    private String mMd5;
    private String mVersion;
    private String mVersionCode;
    private String mSize;
    private String mBinSize;
    private String mModel;
    private String mMtime;
    private String mPackageDesc;

    public BuiltInFirmwarePackage(Context context, String filePath) {
        mFilePath = filePath;
    }

    /**
     * Steps through pull events to the first firmwarepackage start tag and copies its attributes.
     * It returns false if the document ends without one or parsing throws. Non-null Constant
     * values replace the version and versioncode attributes.
     */
    public boolean loadFromRes() {
        boolean result = true;
        if (!mLoaded) {
            XmlResourceParser xmlpg = DrApplication.getInstance().getResources().getXml(R.xml.firmwarepackage);
            try {
                while (xmlpg.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (xmlpg.getEventType() == XmlPullParser.START_TAG && xmlpg.getName().equals("firmwarepackage")) {
                        mMd5 = xmlpg.getAttributeValue(null, "md5");
                        if(Constant.UPDATA_FIRMWARE_VERSION == null){
                        	mVersion = xmlpg.getAttributeValue(null, "version");
                        }else{
                            mVersion = Constant.UPDATA_FIRMWARE_VERSION;
                        }
                        if(Constant.UPDATA_FIRMWARE_VERSION_CODE == null){
                            mVersionCode = xmlpg.getAttributeValue(null, "versioncode");
                        }else{
                            mVersionCode = Constant.UPDATA_FIRMWARE_VERSION_CODE;
                        }

                        mSize = xmlpg.getAttributeValue(null, "size");
                        mBinSize = xmlpg.getAttributeValue(null, "bin_size");
                        mMtime = xmlpg.getAttributeValue(null, "mtime");
                        mModel = xmlpg.getAttributeValue(null, "model");
                        mPackageDesc = xmlpg.getAttributeValue(null, "package_desc");
                        mLoaded = true;
                        // Returning from inside try still runs the finally block, so the parser is
                        // closed on success as well.
                        return result;
                    }
                    xmlpg.next();
                }
                // no firmwarepackage element in the resource
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                result = false;
            } finally {
                xmlpg.close();
            }
        }

        return result;
    }

    public String getMd5() {
        return mMd5 == null ? "" : mMd5;
    }

    public String getVersionCode() {
        return mVersionCode == null ? "" : mVersionCode;
    }

    public String getVersion() {
        return mVersion == null ? "" : mVersion;
    }

    public String getModel() {
        return mModel == null ? "" : mModel;
    }

    public String getSize() {
        return mSize == null ? "" : mSize;
    }

    public String getBinSize() {
        return mBinSize == null ? "" : mBinSize;
    }

    public String getMtime() {
        return mMtime == null ? "" : mMtime;
    }

    public String getPackageDesc() {
        return mPackageDesc == null ? "" : mPackageDesc;
    }

	/**
	 * The update field is always "ALL", and the string is encoded with the platform default
	 * charset.
	 */
	public byte[] getInfoFileBytes() {
		String strInfo = FormatFirmwareInfo(getVersionCode(), "ALL",
				getSize(), getBinSize());
		return strInfo.getBytes();
	}

	/**
	 * Opens the raw firmwarepackage resource, not mFilePath. It returns null when the resource is
	 * missing or cannot be opened, so callers must check for null and close the stream.
	 */
	public FileInputStream getFileInputStream() {
		FileInputStream inStream = null;
		try {
			AssetFileDescriptor fd = DrApplication.getInstance().getResources()
					.openRawResourceFd(R.raw.firmwarepackage);
			inStream = fd.createInputStream();
		} catch (Resources.NotFoundException | IOException e) {
			e.printStackTrace();
		}
		return inStream;
	}

    /**
     * True only when versioncode, model, path and MD5 are all non-empty, the file exists, and its
     * computed MD5 equals the stored one. The comparison is case-sensitive.
     */
    public boolean isOK() {
        boolean result = false;

        if (mVersionCode != null && !mVersionCode.isEmpty() && mModel != null && !mModel.isEmpty()) {
            if (mFilePath != null && !mFilePath.isEmpty() && mMd5 != null && !mMd5.isEmpty()) {
                File file = new File(mFilePath);
                if (file.exists()) {
                    result = mMd5.equals(MD5.getFileMd5(mFilePath));
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Produces single-quoted keys with JSON-quoted values, e.g.
        // 'md5':"abc",'version':"1.0",..., which is not strict JSON.
        return FormatValue("md5", getMd5()) + "," + FormatValue("version", getVersion()) + "," + FormatValue("version_code", getVersionCode()) + "," + FormatValue("model", getModel()) + ","
                + FormatValue("mtime", getMtime()) + "," + FormatValue("size", getSize()) + "," + FormatValue("bin_size", getBinSize()) + "," + FormatValue("package_desc", getPackageDesc());
    }

    private String FormatValue(String name, String value) {
        if (name == null) {
            name = "";
        }

        if (value == null) {
            value = "";
        }

        value = JSONObject.quote(value);

        return String.format("'%1$s':%2$s", name, value);
    }
    
    /**
     * Dots are stripped from the version, so "1.2.3" with sizes "100" and "200" gives
     * <FWVER>123</FWVER><UPDATE>ALL</UPDATE>,<GZIPSIZE>100</GZIPSIZE>,<BINSIZE>200</BINSIZE>.
     */
    public static String FormatFirmwareInfo(String fwVer, String upate, String gzipSize, String binSize){
        return "<FWVER>" + fwVer.replace(".", "") + "</FWVER><UPDATE>" + upate + "</UPDATE>,<GZIPSIZE>"
                + gzipSize + "</GZIPSIZE>,<BINSIZE>" + binSize + "</BINSIZE>";
    }

}

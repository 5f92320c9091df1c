/*
 * Asks a remote upgrade service whether a newer phone app or device firmware exists. A caller
 * builds the object with a callback, sets the type (plus the version, version code and model for a
 * device), and calls start(). A new thread runs doUpate, which sends a JSON POST, parses the
 * reply, compares integer version codes and fills an UpdateResult. The result is posted to
 * mHandler, which calls OnFinish on the handler's looper thread unless cancel() set mCancel first.
 */
package com.qihoo.dr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.Debug.Constant;
import com.qihoo.drive.DrApplication;
import com.qihoo.livecloud.tools.DeviceIDUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Update 
{
	private static final String LOG_TAG = "Update";
	private static final int MSG_ONFINISH = 1;
	
	private static final String UPDATE_URL = "https://" + Constant.UPDATA_SERVER_HOST + "/upgrade/check";
	/**
	 * software_id values sent to the server: 0 for the app, and per-model ids for devices
	 * (ModelToSoftwareId falls back to 1).
	 */
	private static final int SOFTWARE_ID_APP = 0;
	private static final int SOFTWARE_ID_R50 = 11;
	private static final int SOFTWARE_ID_J501 = 12;
	
	private Context mContext;
	private OnUpdateCallback mCallback;
	private Update_Type mUpdateType;
	private Thread mThread;
	private String ver_string;
	public enum Update_Result
	{
		Update_Result_Has_New,		//有新版本
		Update_Result_No_New,		//无新版本
		Update_Result_Error,		//远程调用失败，网络异常等未知错误
	}
	
	private String versionCode;
	/**
	 * Set by cancel() and cleared by start(); checked only when the result is delivered, not
	 * during the request.
	 */
	private boolean mCancel;
	private static final int SO_TIMEOUT = 5000;
	private static final int REQUEST_TIMEOUT = 5000;
	private String mModel;

	public enum Update_Type									
	{
		Update_Type_App,		//手机App升级
		Update_Type_Device,		//行车记录仪固件升级
	}

	/**
	 * Inner class, so each instance is tied to an Update. version_code and bin_size are set
	 * whenever ext parses; the other download fields are only filled when a newer version is
	 * found.
	 */
	public class UpdateResult
	{
		public Update_Type updateTye;
		public Update_Result result;
		public String downloadUrl;
		public String new_version;
		public String version;
		public String md5;
		public String mtime;
		public String size;
		public String product_id;
		public String software_id;
		public String package_desc;
		public String model;
		public String version_code;
		public String bin_size;
	}
	
	public interface OnUpdateCallback 
	{
		void OnFinish(UpdateResult result);
	}
	
	public Update(OnUpdateCallback callback)
	{
		mContext = DrApplication.getInstance();
		mCallback = callback;
	}
	
	public void setUpdateType(Update_Type updatetype)
	{
		mUpdateType = updatetype;
	}
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs Update, so that
	 * thread needs a Looper and gets the callback.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_ONFINISH:
				onFinish((UpdateResult)msg.obj);
				break;
			}
		}
	};
	private Runnable runnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			doUpate(mUpdateType);
		}
	};
	
	public void setVersion(String ver)
	{
		ver_string = ver;
	}
	
	public void setVersionCode(String ver)
	{
		versionCode = ver;
		
	}
	
	public void setModel(String model)
	{
		mModel = model;
	}
	
	/**
	 * Each call starts a fresh thread that reads mUpdateType, mModel and the version fields, so
	 * the setters must run before this.
	 */
	public void start()
	{
		if(mThread != null)
		{
			 mThread = null;
		}
		mCancel = false;
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	/**
	 * The running thread is not stopped; its result is dropped in onFinish because mCancel is
	 * true.
	 */
	public void cancel()
	{
		mCancel = true;
		if(mThread != null)
		{
			 mThread = null;
		}
	}
	
	private void onFinish(UpdateResult result)
	{
		if(!mCancel && mCallback != null)
		{
			mCallback.OnFinish(result);
		}
	}
	
	/**
	 * Returns "" if the package lookup fails, which later makes the version comparison false.
	 */
	private String GetCurAppVer()
	{
		String ver = "";
		try 
		{
			ver = mContext.getPackageManager().getPackageInfo(
			mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return ver;
	}

	/**
	 * Runs on the worker thread and posts exactly one MSG_ONFINISH per run. Result defaults to
	 * Error, so any caught exception still delivers Error through the post at the end.
	 */
	private UpdateResult doUpate(Update_Type UpdateTye)
	{
		UpdateResult result = new UpdateResult();
		result.updateTye = UpdateTye;
		result.result = Update_Result.Update_Result_Error;
		
		int software_id = 0;
		switch(UpdateTye)
		{
		case Update_Type_App:
			software_id = SOFTWARE_ID_APP;
			// For the app, both versions come from the installed package and overwrite anything
			// passed to setVersion or setVersionCode; for a device, the caller's values are used.
			ver_string = GetCurAppVer();
			versionCode = GetCurAppVersionCode();
			break;
		case Update_Type_Device:
			software_id = ModelToSoftwareId(mModel);
			break;
		default:
			return result;
		}

		try 
		{
			// Body shape:
			// {"base_request":{"product_id":...},"message_data":{"software_id","version","get_develop":0,"mid"}}.
			HttpPost request = new HttpPost(UPDATE_URL);
			JSONObject base_request = new JSONObject();
			base_request.put("product_id", Constant.UPDATA_PRODUCT_ID);
			
			JSONObject message_data = new JSONObject();
			message_data.put("software_id", software_id);
			message_data.put("version", ver_string);
			message_data.put("get_develop", 0);
			message_data.put("mid", DeviceIDUtils.getIMEI2(mContext));//设备唯一 id
			
			JSONObject param = new JSONObject();
			param.put("base_request", base_request);
			param.put("message_data", message_data);
			
			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);  
			
			HttpResponse httpResponse = getHttpClient().execute(request); 
			
			String ret_src = EntityUtils.toString(httpResponse.getEntity());
			// &amp; is unescaped before JSON parsing, so URLs in the response come through with
			// plain ampersands.
			ret_src = ret_src.replace("&amp;", "&"); 
			Log.d(LOG_TAG, ret_src);
			
			JSONObject resultJson = new JSONObject(ret_src);
			// A reply without message_data counts as "no new version" and returns here after
			// posting, skipping the final post.
			JSONObject message_data_out = getJSONObject(resultJson,"message_data");
			if(message_data_out == null)
			{
				result.result = Update_Result.Update_Result_No_New;
				mHandler.obtainMessage(MSG_ONFINISH, result).sendToTarget();
				return result;
			}
			String new_versionCode = "";
			// ext arrives as a JSON string inside message_data and is parsed a second time; if it
			// is missing or bad, new_versionCode stays "" and the comparison gives No_New.
			JSONObject ext = StringToJSONObject(getString(message_data_out, "ext"));
			if(ext != null)
			{
				new_versionCode = getString(ext, "version_code");
				result.version_code = new_versionCode;
				if(result.updateTye == Update_Type.Update_Type_Device)
				{
					String bin_size = getString(ext, "package_bin_size");
					result.bin_size = bin_size;
				}
			}
			
			// Numeric comparison: server "105" against local "104" gives Has_New, and "10" against
			// "9" is also newer.
			boolean isVerBIG = IsVerBig(new_versionCode, versionCode);
				
			Log.d(LOG_TAG, "local_versionCode="+versionCode+" server_versionCode="+new_versionCode+" IsVerBig="+isVerBIG);	
			if(isVerBIG)
			{
				//有新版本,保存升级信息
				result.result = Update_Result.Update_Result_Has_New;
				
				result.downloadUrl = getString(message_data_out, "url");//下载地址
				result.new_version = getString(message_data_out, "new_version");
				result.version = getString(message_data_out, "version");
				result.md5 = getString(message_data_out, "md5");
				result.mtime = getString(message_data_out, "mtime");
				result.size = getString(message_data_out, "size");
				result.product_id = getString(message_data_out, "product_id");
				result.software_id = getString(message_data_out, "software_id");
				result.package_desc = getString(message_data_out, "package_desc");
				result.model = mModel;
				
				
				Log.d(LOG_TAG, "result.result:"+result.result.toString()+" result.version:"+result.version+" result.package_desc:"+result.package_desc);
					
			}
			else
			{
				result.result = Update_Result.Update_Result_No_New;
			}
		} 
		catch (JSONException e) 
		{
			Log.d(LOG_TAG, "JSONException:"+e.getMessage());
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			Log.d(LOG_TAG, "UnsupportedEncodingException:"+e.getMessage());
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) 
		{
			Log.d(LOG_TAG, "ClientProtocolException:"+e.getMessage());
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			Log.d(LOG_TAG, "IOException:"+e.getMessage());
			e.printStackTrace();
		}
		
		// Reached after success, No_New or any caught exception.
		mHandler.obtainMessage(MSG_ONFINISH, result).sendToTarget();

		return result;
	}
	
	private String GetCurAppVersionCode()
	{
		String versionCode = "";
		try 
		{
			versionCode = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * Returns true only when both strings parse as int and the new one is strictly larger; null or
	 * non-numeric input gives false.
	 */
	private boolean IsVerBig(String verNew,String verOld)  //版本号对比大小
	{      
		boolean bRet = false;
		
		if(verNew == null || verOld == null)
			return bRet;
		
		try 
		{
			int nVerNew = Integer.parseInt(verNew);
			int nverOld= Integer.parseInt(verOld);
			
			if(nVerNew > nverOld)
				bRet = true;
			
		}
		catch (NumberFormatException e) 
		{
			Log.e(LOG_TAG, "IsVerBig()"+ e.getMessage());
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Returns null for a missing key, a non-object value, or empty arguments.
	 */
	private JSONObject  getJSONObject(JSONObject jsonObject,String key )
	{
		
		try 
		{
			if(jsonObject == null || key == null || key.isEmpty())
				return null;
			
			if(jsonObject.has(key))
				return jsonObject.getJSONObject(key);
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns "" for empty arguments; otherwise optString's value, which is "" for a missing key.
	 */
	private String getString(JSONObject jsonObject ,String key)
	{
		String strRetVal = "";
		
		if(jsonObject == null || key == null || key.isEmpty())
			return strRetVal;
		
		strRetVal = jsonObject.optString(key);
		
		return strRetVal;
	}
	
	private JSONObject StringToJSONObject(String str)
	{
		try 
		{
			if(str == null || str.isEmpty())
				return null;
			
			return new JSONObject(str);
			
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Case-insensitive match; an empty, null or unknown model gives 1.
	 */
	private int ModelToSoftwareId(String model)
	{
		int softwareId = 1;
		
		if(model == null || model.isEmpty())
			return softwareId;
		
		if(model.equalsIgnoreCase("R50"))
		{
			softwareId = SOFTWARE_ID_R50;
		}
		else if(model.equalsIgnoreCase("J501"))
		{
			softwareId = SOFTWARE_ID_J501;
		}
			
		return softwareId;
	}
	
	/**
	 * Builds a new client on every call, with 5 s connect and socket-read timeouts.
	 */
	public HttpClient getHttpClient(){
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }
	
}

/*
 * Keeps the app's saved cameras in a map keyed by ssid, filled lazily from an XML file on first
 * use and written back in full after each change. Server binding records are merged into existing
 * or new CameraModel objects through obtainCameraModelByKey and putBindedCamera. A full-list sync
 * first marks every bound camera as unbound with no rebind needed and sets it offline, so only
 * cameras in the new list return to the bound state. Most methods call init themselves.
 * getCameraPassword, setCameraPassword, getMyCameraList, getCount and getFirst do not, so they see
 * saved cameras only after some earlier call has loaded the file.
 */
package com.qihoo.dr.pojo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.CameraModel.BindState;
import com.qihoo.dr.utils.AesCrypto;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BindRecordInfoUtils.BindRecordInfo;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.common.Base64Codec;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList.BindedRecord;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class MyCameraList {

	private static final String TAG = "MyCameraList";
	/**
	 * File name with the plugin prefix added; the same name is used in the old cache directory and
	 * in the new files directory.
	 */
	private static final String CONFIG_NAME = PluginSwitch.addPluginPrefix("my_camera_list.xml");
	private Context mContext;
	/**
	 * Keyed by each model's ssid, because addCamera, addCameraWithoutSave and the loader all put
	 * with getSsid().
	 */
	private Map<String, CameraModel> mMyCameraList;
	private static MyCameraList mInstance;
	/**
	 * Set before the load runs, so a failed or partial load is not tried again by later init
	 * calls.
	 */
	private boolean mInited = false;
	
	private final static String ROOT_NODE_NAME = "Cameras";
	
	private MyCameraList(Context c) {
		mContext = c;
		mMyCameraList = new HashMap<String,CameraModel>();
	}

	public static MyCameraList getInstance(Context c) {
		if (null == mInstance) {
			mInstance = new MyCameraList(c);
		}
		return mInstance;
	}
	
	private String getConfigPathOld() {
		return mContext.getCacheDir().getAbsolutePath() + "/";
	}
	
	private String getConfigPathNew() {
		return mContext.getFilesDir().getAbsolutePath() + "/";
	}
	
	public void init() {
		if (mInited) return;
		mInited = true;
		LoadListFromXml();
	}
	
	public void saveBindedCamera(Context context,final String producId, BindRecordInfo bindRecord) {
		if (null == bindRecord) {
			return;
		}
		if (TextUtils.isEmpty(bindRecord.model)) {
			return;
		}
		// On a hit the stored model is changed in place; on a miss a new model is made here and
		// only enters the map through addCamera.
		CameraModel cm = obtainCameraModelByKey(bindRecord.ssid);
		cm.setModel(bindRecord.model);
		cm.setSsid(bindRecord.ssid);
		cm.setTimestamp(getTimestamp());
		cm.setSn(bindRecord.sn);
		cm.setMac(bindRecord.mac);
		cm.setImei(bindRecord.imei);
		cm.setDevTypeInt(bindRecord.devType);
		cm.setBindState(BindState.instance(BindState.BINDED));
	
		addCamera(cm, producId);
	}

	public void saveBindedCameras(Context context, final String producId, BindedRecord bindedRecord) {
		if (null == bindedRecord) {
			return;
		}

		putBindedCamera(bindedRecord);

		saveListToXml(producId);
	}

	public void saveBindedCameras(Context context, final String producId, List<BindedRecord> records) {
		if (null == records) {
			return;
		}
		
		// Cameras missing from the new list stay in the map but end up unbound and offline;
		// cameras in the list are set back to bound by putBindedCamera.
		setAllBinded2UnbindNoRebindState();
		for (BindedRecord r : records) {
			putBindedCamera(r);
		}

		saveListToXml(producId);
	}

	private void setAllBinded2UnbindNoRebindState() {
		if (!mInited) init();
		
		if (null != mMyCameraList && mMyCameraList.size() > 0) {
			Collection<CameraModel> list= mMyCameraList.values();
			for (CameraModel cm : list) {
				if (null == cm) continue;
				// Only bound cameras change state, but every camera, whatever its state, has
				// online reset to "0" until the server list sets it again.
				if (cm.isBinded()) cm.setBindState(new BindState(BindState.UNBIND_AND_NO_NEED_REBIND));
				cm.setOnline("0");
			}
		}
	}
	
	/**
	 * Scans the list sorted newest first, so it returns the most recently stamped camera that can
	 * be reached remotely, or null.
	 */
	public CameraModel findFirstCanRemote() {
		if (!mInited) init();
		
		List<CameraModel> cameraList = getMyCameraList();
		if (null != cameraList) {
			for (CameraModel cm : cameraList) {
				if (null == cm) continue;
				if (cm.canRemote()) return cm;
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same newest-first order as findFirstCanRemote.
	 */
	public CameraModel findFirstIntelligence() {//第一个已绑定的智能类设备
		if (!mInited) init();
		
		List<CameraModel> cameraList = getMyCameraList();
		if(null != cameraList){
			for (CameraModel cm : cameraList) {
				if (null == cm) continue;
				if (cm.isIntelligenceAndBinde()) return cm;
			}
		}
		return null;
	}
	
	/**
	 * 查找与sn同名的摄像机
	 */
	public CameraModel findCameraModelBySn(String sn){
		if(TextUtils.isEmpty(sn)){
			return null;
		}
		if(!mInited) init();
		if (null != mMyCameraList) {
			Collection<CameraModel> list= mMyCameraList.values();
			// HashMap order decides which camera wins when two share an sn.
			for (CameraModel cm : list) {
				if (cm != null && !TextUtils.isEmpty(cm.getSn())) {
					if (cm.getSn().equals(sn)) {
						return cm;
					}
				}
			}
		}
		return null;
	}
	
	public CameraModel findCameraModelByMac(String mac) {
		if (TextUtils.isEmpty(mac)) {
			return null;
		}
		
		if (!mInited) {
			init();
		}
		
		if (null != mMyCameraList) {
			Collection<CameraModel> list= mMyCameraList.values();
			for (CameraModel cm : list) {
				if (cm != null && !TextUtils.isEmpty(cm.getMac())) {
					// MAC match ignores case, so "AA:BB" finds a camera stored as "aa:bb".
					if (cm.getMac().equalsIgnoreCase(mac)) {
						return cm;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Never returns null: a missing or null-keyed entry yields a new CameraModel that is not added
	 * to the map.
	 */
	public CameraModel obtainCameraModelByKey(String key) {
		if (!mInited) init();
		
		CameraModel ret = null;
		if (null != mMyCameraList) {
			if (mMyCameraList.containsKey(key)) {
				ret = mMyCameraList.get(key);
			}
		}
		
		if (null == ret) {
			ret = new CameraModel();
		}
		
		return ret;
	}

	private void putBindedCamera(BindedRecord record) {
		if (null == record) return;
		if (TextUtils.isEmpty(record.hardware)) return;
		if(TextUtils.isEmpty(record.title)) return;
		
		// The record title is both the map key and the ssid, so a later record with the same title
		// updates this camera.
		CameraModel cm = obtainCameraModelByKey(record.title);
		cm.setModel(record.hardware.toUpperCase());
		cm.setSsid(record.title);



		// An existing positive timestamp is kept, so a server sync does not move known cameras in
		// the newest-first order; only new cameras get the current time.
		if (cm.getTimestamp() <= 0) {
			cm.setTimestamp(getTimestamp());
		}
		
		// Optional text fields are set only when non-empty, so values stored earlier survive a
		// record that leaves them out.
		if(!TextUtils.isEmpty(record.sn)){
			cm.setSn(record.sn);
		}
		
		if(!TextUtils.isEmpty(record.mac)){
			cm.setMac(record.mac);
		}
		
		if(!TextUtils.isEmpty(record.imei)){
			cm.setImei(record.imei);
		}
		
		// An iccid of "false" is treated as absent, the same as an empty one.
		if (!TextUtils.isEmpty(record.iccid) && !"false".equals(record.iccid)) {
			cm.setIccid(record.iccid);
		}
		
		if(!TextUtils.isEmpty(record.icon)){
			cm.setIcon(record.icon);
		}
		
		if(!TextUtils.isEmpty(record.thumbnail)){
			cm.setThumbnail(record.thumbnail);
		}
		
		if(!TextUtils.isEmpty(record.configVersion)){
			cm.setConfigVersion(record.configVersion);
		}
		
		if(!TextUtils.isEmpty(record.nameCustom)){
			cm.setProductName(record.nameCustom);
		}
		
		// Category, device type, bind state and online are always overwritten, even when the
		// record leaves them unset.
		cm.setCategoryCustom(record.categoryCustom);
		
		cm.setDevTypeInt(record.devType);		

		cm.setBindState(BindState.instance(BindState.BINDED));
		cm.setOnline(record.online);
		if (record.getExtendJsonCustom() != null) {
			cm.setFwUpgradeSupport(record.getExtendJsonCustom().isSupportFwUpgrade());
			if (null != record.getExtendJsonCustom().firmwareVersion) {
				cm.setFwVer(record.getExtendJsonCustom().firmwareVersion);
			}
			if (null != record.getExtendJsonCustom().edogVersion) {
				try {
					// The edog version object is stored as its Gson JSON text; a serialisation
					// error is logged and the old value kept.
					cm.setEdogVer(new Gson().toJson(record.getExtendJsonCustom().edogVersion));
				} catch (Throwable t) {
					AppLog.warnWithTrace(TAG, "putBindedCamera", t);
				}
			}
		}

		addCameraWithoutSave(cm);
	}

	public void addCameraWithoutSave(CameraModel cm) {
		if (!mInited) init();
		
		mMyCameraList.put(cm.getSsid(), cm);
	}

	public void addCamera(CameraModel cm, final String producId) {
		if (!mInited) init();
		
		// Same as addCameraWithoutSave, but the whole map is then written to disk.
		mMyCameraList.put(cm.getSsid(), cm);
		saveListToXml(producId);
	}

	public void removeCamera(String ssid, final String producId) {
		if (TextUtils.isEmpty(ssid)) return;
		if (!mInited) init();
		mMyCameraList.remove(ssid);
		saveListToXml(producId);
	}

	public boolean removeAll(List<CameraModel> list, String producId) {
		if (null == list) {
			return false;
		}
		if (!mInited) init();

		// A null element returns false before saving, and cameras removed before it are already
		// gone from the map but not yet written.
		Iterator<CameraModel> iterator = list.iterator();
		while (iterator.hasNext()) {
			CameraModel cameraModel = iterator.next();
			if (null == cameraModel) {
				return false;
			}
			mMyCameraList.remove(cameraModel.getSsid());
		}

		return saveListToXml(producId);
	}

	public String getCameraPassword(String ssid) {
		if (TextUtils.isEmpty(ssid))
			return "";
		String ret = "";
		// Returns "" for an empty or unknown ssid.
		if (mMyCameraList.containsKey(ssid)) {
			ret = mMyCameraList.get(ssid).getPassword();
		}
		return ret;
	}

	public void setCameraPassword(String ssid, String password, final String producId) {
		if (TextUtils.isEmpty(ssid))
			return;
		// An unknown ssid is ignored and nothing is written.
		if (mMyCameraList.containsKey(ssid)) {
			mMyCameraList.get(ssid).setPassword(password);
			saveListToXml(producId);
		}
	}

	public List<CameraModel> getMyCameraList() {
		// A fresh list each call, so callers can sort or change it without touching the map.
		List<CameraModel> list = new ArrayList<CameraModel>();
		for (Map.Entry<String, CameraModel> entry : mMyCameraList.entrySet()) {
			list.add(entry.getValue());
		}
		// Newest first: timestamps 100, 300 and 200 come back as 300, 200, 100. Equal timestamps
		// keep HashMap order, because Collections.sort is stable.
		Collections.sort(list, new MyComparator());
		AppLog.warn(TAG, "getMyCameraList list = " + list);
		
		return list;
	}

	public CameraModel getFirst() {
		try {
			if (null != mMyCameraList && mMyCameraList.size() > 0) {
				// HashMap order, so this is any stored camera, not the newest.
				return mMyCameraList.values().iterator().next();
			}
		} catch (Throwable t) {
			AppLog.warnWithTrace(TAG, "getFirst", t);
		}

		return null;
	}

	/**
	 * Orders by timestamp, largest first, and compares the longs directly so no subtraction can
	 * overflow.
	 */
	class MyComparator implements Serializable,Comparator<CameraModel> {

		@Override
		public int compare(CameraModel lhs, CameraModel rhs) {
			if (lhs.getTimestamp() > rhs.getTimestamp()) {
				return -1;
			} else if (lhs.getTimestamp() < rhs.getTimestamp()) {
				return 1;
			} else {
				return 0;
			}
		}

	}

	public int getCount() {
		return mMyCameraList.size();
	}

	private File getMyListXmlFile() {
		// Makes the files directory if needed before any path inside it is used.
		File myList = new File(getConfigPathNew());
		if (!myList.exists()) {
			myList.mkdirs();
		}
		
		File myListXmlFile = new File(getConfigPathNew() + CONFIG_NAME);
		// One-time move: if only the old cache-directory file exists, it is copied to the files
		// directory and then deleted.
		if (!myListXmlFile.exists()) { //copy 
			File oldFile = new File(getConfigPathOld() + CONFIG_NAME);
			if (oldFile.exists()) {
				FileUtil.copyFile(oldFile, myListXmlFile);
				FileUtil.deleteRecursively(oldFile);
				myListXmlFile = new File(getConfigPathNew() + CONFIG_NAME);
			}
		}
		
		return myListXmlFile;
	}
	
	/**
	 * Empties the map and deletes the file. mInited stays true, so init will not reload anything
	 * afterwards.
	 */
	public void clear() {
		if (null != mMyCameraList) {
			mMyCameraList.clear();
		}
		
		File myListXmlFile = getMyListXmlFile();
		if (myListXmlFile.exists()) {
			myListXmlFile.delete();
		}
	}
	
	public void clearBinded(final String producId) {
		if (!mInited) init();
		
		if (null == mMyCameraList || mMyCameraList.size() <= 0) {
			return;
		}

		boolean isChanged = false;
		Collection<CameraModel> coll = mMyCameraList.values();
		// Removes through the iterator so the map's values view can shrink while it is walked;
		// both bound and need-rebind cameras go.
		Iterator<CameraModel> it = coll.iterator();
		while (it.hasNext()) {
			CameraModel cm = it.next();
			if (null != cm && (cm.isBinded()||cm.isNeedReBind())) {
				it.remove();
				isChanged = true;
			}
		}
		
		// Writes only when at least one camera was removed.
		if (isChanged) {
			saveListToXml(producId);
		}
	}

	private boolean LoadListFromXml() {
		DocumentBuilder db;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			File myListXmlFile = getMyListXmlFile();
			
			// No file means no saved cameras; this counts as success and leaves the map empty.
			if (!myListXmlFile.exists()) {
				if (AppLog.isLoggable())
					AppLog.warn(TAG, "LoadListFromXml file not exist");
				return true;
			}

			db = factory.newDocumentBuilder();
			Document doc = db.parse(myListXmlFile);

			Element attachmentNode = doc.getDocumentElement();

			NodeList cameraNodes = attachmentNode.getChildNodes();
			for (int i = 0; i < cameraNodes.getLength(); i++) {
				// Each child is cast to Element. Any other node makes the cast throw, the catch
				// returns false, and cameras already loaded stay in the map.
				Element cameraElement = (Element) cameraNodes.item(i);
				// Tag match ignores case, and children with other names are skipped.
				if (cameraElement.getNodeName().compareToIgnoreCase("Camera") == 0) {
					CameraModel cm = parseCameraAttributes(cameraElement);
					if (null != cm) {
						// Entries parsed later overwrite earlier ones with the same ssid.
						mMyCameraList.put(cm.getSsid(), cm);
					}
				}
			}

		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "LoadListFromXml", e);
			return false;
		}

		return true;
	}
	
	private long getLongAttr(Element attribs, String name, long def) {
		if ((null == attribs) || TextUtils.isEmpty(name)) {
			return def;
		}
		// DOM getAttribute returns "" for a missing attribute, which falls through to the default.
		String value = attribs.getAttribute(name);
		if (!TextUtils.isEmpty(value)) {
			// A non-numeric value such as "abc" is logged and gives def.
			try {
				return Long.parseLong(value);
			} catch (Throwable t) {
				AppLog.warnWithTrace(TAG, "getLongAttr get name = " + name, t);
				return def;
			}
		}
		
		return def;
	}
	
	private int getIntAttr(Element attribs, String name, int def) {
		if ((null == attribs) || TextUtils.isEmpty(name)) {
			return def;
		}
		String value = attribs.getAttribute(name);
		if (!TextUtils.isEmpty(value)) {
			try {
				// A value such as "12x", or one outside int range, is logged and gives def.
				return Integer.parseInt(value);
			} catch (Throwable t) {
				AppLog.warnWithTrace(TAG, "getIntAttr get name = " + name, t);
				return def;
			}
		}
		
		return def;
	}

	private boolean getBooleanAttr(Element attribs, String name, boolean def) {
		if ((null == attribs) || TextUtils.isEmpty(name)) {
			return def;
		}
		String value = attribs.getAttribute(name);
		if (!TextUtils.isEmpty(value)) {
			try {
				// parseBoolean does not throw; "TRUE" gives true and any other text, such as
				// "yes", gives false.
				return Boolean.parseBoolean(value);
			} catch (Throwable t) {
				AppLog.warnWithTrace(TAG, "getBooleanAttr get name = " + name, t);
				return def;
			}
		}

		return def;
	}

	/**
	 * This returns null for a null element, an element without attributes, an empty ssid, or an
	 * attribute that fails to decode.
	 * Absent attributes read back as "", because the serialiser skips null values.
	 */
	private CameraModel parseCameraAttributes(Element el) {

		if (null == el) return null;
		if (!el.hasAttributes()) return null;

		CameraModel cm = null;
		try {
			cm = new CameraModel();
			cm.setProductName(el.getAttribute("productName"));
			cm.setModel(el.getAttribute("model"));
			cm.setSsid(el.getAttribute("ssid"));
			// The password is stored encrypted and decrypted here with the context key that
			// saveListToXml encrypts with.
			cm.setPassword(AesCrypto.decryptWithContextKey(el.getAttribute("password"), mContext));
			cm.setTimestamp(getLongAttr(el, "timestamp", 0));
			cm.setSn(el.getAttribute("sn"));
			cm.setMac(el.getAttribute("mac"));
			cm.setImei(el.getAttribute("imei"));
			// A missing or unreadable isBindState gives state 0.
			cm.setBindState(BindState.instance(getIntAttr(el, "isBindState", 0)));
			cm.setProduct_type(el.getAttribute("product_type"));
			cm.setNeed_bind(el.getAttribute("need_bind"));
			cm.setOnline(el.getAttribute("online"));
			cm.setFwVer(el.getAttribute("fwVer"));
			cm.setFwUpgradeSupport(getBooleanAttr(el, "fwUpgradeSupport", cm.getFwUpgradeSupportDefault()));
			cm.setEdogVer(el.getAttribute("edogVer"));
			cm.setDevType(el.getAttribute("devType"));
			cm.setIccid(el.getAttribute("iccid"));
			cm.setConfigVersion(el.getAttribute("configVersion"));
			cm.setCategoryCustom(getIntAttr(el,"categoryCustom",0));
			
			String encodedIcon =el.getAttribute("icon");
			if(!TextUtils.isEmpty(encodedIcon)){
				// Icon and thumbnail undo saveListToXml's Base64 step and are read back as UTF-8
				// text; bad Base64 throws into the catch and drops the whole camera.
				String tempIcon = new String(Base64Codec.decode(encodedIcon.getBytes(),0), "utf-8");
				cm.setIcon(tempIcon);
			}
			String encodedThumbnail =el.getAttribute("thumbnail");
			if(!TextUtils.isEmpty(encodedThumbnail)){
				String tempThumbnail = new String(Base64Codec.decode(encodedThumbnail.getBytes(),0), "utf-8");
				cm.setThumbnail(tempThumbnail);
			}

			// The ssid is checked only after all fields are read, because it is the map key.
			if (TextUtils.isEmpty(cm.getSsid())) {
				return null;
			}

			if (TextUtils.isEmpty(cm.getSn())) {
				// A camera saved without an sn gets one generated from its model and MAC.
				cm.setSn(IotHttpClient.genFakeSn(cm.getModel(), cm.getMac()));
			}

		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "parseCameraAttributes", e);
			return null;
		}

		return cm;
	}

	/**
	 * The list is written to a temporary file that then replaces the previous file, so the file
	 * only ever holds a complete write. It writes the whole map on every call.
	 */
	private boolean saveListToXml(String producId) {
		FileOutputStream fos = null;
		try {
			File myList = new File(getConfigPathNew());
			if (!myList.exists()) {
				myList.mkdirs();
			}
			
			File myListXmlFile = new File(myList, CONFIG_NAME);
			File tmpFile = new File(myList, CONFIG_NAME + ".tmp");
			// A temp file left over from an earlier run is removed first so createNewFile can
			// succeed.
			if (tmpFile.exists()) {
				tmpFile.delete();
			}

			if (!tmpFile.createNewFile())
				return false;

			XmlSerializer serializer = null;
			
			fos = new FileOutputStream(tmpFile);
			serializer = Xml.newSerializer();
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, ROOT_NODE_NAME);

			Iterator<Map.Entry<String, CameraModel>> iter = mMyCameraList.entrySet().iterator();

			XmlSerializer cameraNode;
			while (iter.hasNext()) {
				Map.Entry<String, CameraModel> entry = iter.next();
				CameraModel cm = entry.getValue();
				// Every camera is written as one Camera element, with its fields as attributes.
				cameraNode = serializer.startTag(null, "Camera");
				setAttribute(cameraNode, "productName", cm.getProductName(mContext));
				setAttribute(cameraNode, "model", cm.getModel());
				setAttribute(cameraNode, "ssid", cm.getSsid());
				// Encrypted with the context key so the file does not hold the plain password.
				setAttribute(cameraNode, "password", AesCrypto.encryptWithContextKey(cm.getPassword(), mContext));
				setAttribute(cameraNode, "timestamp", String.valueOf(cm.getTimestamp()));
				setAttribute(cameraNode, "sn", cm.getSn());
				setAttribute(cameraNode, "mac", cm.getMac());
				setAttribute(cameraNode, "imei", cm.getImei());
				setAttribute(cameraNode, "isBindState", String.valueOf(cm.getBindState().getState()));
				setAttribute(cameraNode, "product_type", cm.getProduct_type());
				setAttribute(cameraNode, "need_bind", cm.getNeed_bind());
				setAttribute(cameraNode, "online", cm.getOnline());
				setAttribute(cameraNode, "fwVer", cm.getFwVer());
				setAttribute(cameraNode, "fwUpgradeSupport", String.valueOf(cm.getFwUpgradeSupport()));
				setAttribute(cameraNode, "edogVer", cm.getEdogVer());
				setAttribute(cameraNode, "devType", cm.getDevType());
				setAttribute(cameraNode, "iccid", cm.getIccid());

				if(!TextUtils.isEmpty(cm.getIcon())){
					// Icon and thumbnail text is Base64-encoded before it is put into an
					// attribute.
					byte[] encode = Base64Codec.encode(cm.getIcon().getBytes(), 0);
					String initIcon = new String(encode, "utf-8");
					setAttribute(cameraNode, "icon", initIcon);
				}
				if(!TextUtils.isEmpty(cm.getThumbnail())){
					byte[] encode = Base64Codec.encode(cm.getThumbnail().getBytes(), 0);
					String initIcon = new String(encode, "utf-8");
					setAttribute(cameraNode, "thumbnail", initIcon);
				}
				setAttribute(cameraNode, "configVersion", cm.getConfigVersion());
				setAttribute(cameraNode,"categoryCustom",String.valueOf(cm.getCategoryCustom()));
				serializer.endTag(null, "Camera");
			}

			serializer.endTag(null, ROOT_NODE_NAME);
			serializer.endDocument();
			serializer.flush();
			// Closed before the rename so all bytes are on disk first; the second close in finally
			// has no further effect on an already closed stream.
			fos.close();
			// A failed rename returns false and leaves the previous file in place.
			if (!tmpFile.renameTo(myListXmlFile))
				return false;

		} catch (Exception e) {
			AppLog.warnWithTrace(TAG,"saveListToXml", e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					AppLog.warnWithTrace(TAG,"saveListToXml close", e);
				}
			}
		}

		return true;
	}

	private void setAttribute(XmlSerializer serializer, String name, String value) {
		if (null == serializer) {
			return;
		}
		// Null names or values are skipped, so that attribute is missing from the file and reads
		// back as "".
		if (null == name || null == value) {
			return;
		}
		try {
			// An attribute the serializer rejects is left out and writing goes on with the next
			// one.
			serializer.attribute(null, name, value);
		} catch (Exception e) {
		}
	}




	public void updateEDogVersion(int projectId,String ssid, String sn,String cameraModelName, String appId, String version, String verCode) {
		AppLog.warn(TAG, "updateEDogVersion ssid = "+ssid+" sn = " + sn +" model = " + cameraModelName +"appId = " + appId + " version = " + version + " verCode = " + verCode);
		
		if (TextUtils.isEmpty(ssid)) {
			return;
		}
		
		// Stops when the returned model has no ssid, so this only changes a camera already known
		// under this key.
		CameraModel cameraModel = obtainCameraModelByKey(ssid);
		AppLog.warn(TAG, "updateEDogVersion obtainCameraModelByKey cameraModel = " + cameraModel);
		if (TextUtils.isEmpty(cameraModel.getSsid())) {
			return;
		}
		
		// The existing version object is updated in place, or a new one is made when there is
		// none.
		Version oldFwVer = cameraModel.getEdogVerInfo();
		if (null == oldFwVer) {
			oldFwVer = new Version();
		}
		
		oldFwVer.projectId = projectId;
		oldFwVer.appId = appId;
		oldFwVer.version = version;
		try {
			// A verCode that does not parse, such as "1.2", is logged and the old versionCode is
			// kept.
			oldFwVer.versionCode = Integer.parseInt(verCode);
		} catch (Throwable t) {
			AppLog.warnWithTrace(TAG, "updateFwVersion", t);
		}
		cameraModel.setEdogVer(oldFwVer);
		cameraModel.setModel(cameraModelName);
		cameraModel.setSsid(ssid);
		cameraModel.setSn(sn);
		// After a version change the camera is marked as needing rebind and the map is saved.
		cameraModel.setBindState(BindState.instance(BindState.NEED_REBIND));
		addCamera(cameraModel, "");
	}
	
	public void updateFwVersion(int projectId,String ssid, String sn,String cameraModelName, String appId, String version, String verCode) {
		AppLog.warn(TAG, "updateFwVersion ssid = "+ssid+" sn = " + sn +" model = " + cameraModelName +"appId = " + appId + " version = " + version + " verCode = " + verCode);
		
		if (TextUtils.isEmpty(ssid)) {
			return;
		}
		
		CameraModel cameraModel = obtainCameraModelByKey(ssid);
		AppLog.warn(TAG, "updateFwVersion obtainCameraModelByKey cameraModel = " + cameraModel);
		if (TextUtils.isEmpty(cameraModel.getSsid())) {
			return;
		}
		
		// Same steps as updateEDogVersion, applied to the firmware version instead.
		Version oldFwVer = cameraModel.getFwVerInfo();
		if (null == oldFwVer) {
			oldFwVer = new Version();
		}
		
		oldFwVer.projectId = projectId;
		oldFwVer.appId = appId;
		oldFwVer.version = version;
		try {
			oldFwVer.versionCode = Integer.parseInt(verCode);
		} catch (Throwable t) {
			AppLog.warnWithTrace(TAG, "updateFwVersion", t);
		}
		cameraModel.setFwVer(oldFwVer);
		cameraModel.setModel(cameraModelName);
		cameraModel.setSsid(ssid);
		cameraModel.setSn(sn);
		cameraModel.setBindState(BindState.instance(BindState.NEED_REBIND));
		addCamera(cameraModel, "");
	}

	public void updateCameraTime(String sn) {
		// init returns at once after the first load, so calling it here each time only makes sure
		// the file has been read.
		init();
		CameraModel cameraModel = findCameraModelBySn(sn);
		AppLog.warn(TAG, "updateCameraTime sn = "+sn+" cameraModel = "+cameraModel);
		// 更新与该sn匹配的第一个摄像机的时间
		updateTimestamp(cameraModel);
	}

	/**
	 * Stamps the camera with the current time, saves the map, then sends the login-result
	 * broadcast and the camera-list-changed notification.
	 */
	private void updateTimestamp(CameraModel cameraModel) {
		if (null == cameraModel) return;
		cameraModel.setTimestamp(getTimestamp());
		saveListToXml(null);
		IotHttpClient.sendLoginResultBroadcast(mContext);
		BroadcastUtils.notifyCameraListChanged(mContext);
	}
	
	/**
	 * Seconds since the epoch: 1,700,000,000,123 ms becomes 1,700,000,000.
	 */
	public static long getTimestamp() {
		Date date = new Date();
		return date.getTime() / 1000;
	}

	public void updateKidseat(String sn, String mac, String productName) {
		if(TextUtils.isEmpty(sn)) return;
		
		init();
		
		// Looks up the map entry whose key equals the sn.
		CameraModel cameraModel = obtainCameraModelByKey(sn);
		cameraModel.setSn(sn);
		if (!TextUtils.isEmpty(mac)) {
			cameraModel.setMac(mac);
		}
		if (!TextUtils.isEmpty(productName)) {
			cameraModel.setProductName(productName);
		}
		
		updateTimestamp(cameraModel);
	}

	/**
	 * Changes only a camera found by MAC that already has firmware version info. The version code
	 * comes from KidseatCommonUtils. Any error is logged and nothing is thrown.
	 */
	public void updateKidseatFwVer(String mac, String fwVer) {
		try {
			MyCameraList myCameraList = MyCameraList.getInstance(mContext);
			CameraModel cameraModel = myCameraList.findCameraModelByMac(mac);
			if (null != cameraModel) {
				Version fwVerInfo = cameraModel.getFwVerInfo();
				if (null != fwVerInfo) {
					fwVerInfo.version = fwVer;
					fwVerInfo.versionCode = KidseatCommonUtils.parseKidseatVersionCode(fwVer);
					cameraModel.setFwVer(fwVerInfo);
					saveListToXml(null);
				}
			}
		} catch (Throwable t) {
			AppLog.warnWithTrace(TAG, "updateKidseatFwVer", t);
		}
	}

}

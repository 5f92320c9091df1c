/*
 * Parses a reply that holds site records and an APList of access points into one APModeInfo2. A
 * site opens at a NEW element and closes at the end of ACTIVE; inside APList, each SSID opens an
 * AP2 that is appended at the end of CloudACTIVE. Tags shared by both kinds of record (STATUS,
 * PASSWORD, ACTIVE) go to the site while inSiteInfo is set and to the AP otherwise. Most values
 * overwrite with trimmed text, but ssid, password, email and c_name collect several text chunks
 * and are cleared when a record closes. The APList status and AP count reach the response only
 * when APList ends.
 */
package com.qihoo.dr.parser;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.pojo.AP2;
import com.qihoo.dr.pojo.APModeInfo2;
import com.qihoo.dr.pojo.Site;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetAPModeInfoParser2 extends BaseParser<APModeInfo2>
{

	private static final String TAG_NEW = "NEW";
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_USERNAME = "USERNAME";
	private static final String TAG_EMAIL = "EMAIL";
	private static final String TAG_PASSWORD = "PASSWORD";
	private static final String TAG_CIPHER = "CIPHER";
	private static final String TAG_ACCESS_TOKEN = "ACCESS_TOKEN";
	private static final String TAG_MAC_KEY = "MAC_KEY";
	private static final String TAG_CREATED_AT = "CREATED_AT";
	private static final String TAG_CHANNEL_ID = "CHANNEL_ID";
	private static final String TAG_CHANNEL_NAME = "CHANNEL_NAME";
	private static final String TAG_CAMERA_NAME = "CAMERA_NAME";
	private static final String TAG_FTP_URL = "FTP_URL";
	private static final String TAG_FTP_USERNAME = "FTP_USERNAME";
	private static final String TAG_FTP_PASSWORD = "FTP_PASSWORD";
	private static final String TAG_TIME_ZONE = "TIME_ZONE";
	private static final String TAG_SSID = "SSID";
	private static final String TAG_CLOUD_ACTIVE = "CloudACTIVE";
	private static final String TAG_ACTIVE = "ACTIVE";
	private static final String TAG_USER_ID = "USERID";
	private static final String TAG_LOGIN_ID = "LOGINID";
	private static final String TAG_LOGIN_PASSWORD = "LOGINPASSWORD";
	private static final String TAG_AP_INFO = "APList";

	private APModeInfo2 response = new APModeInfo2();
	private Site site;
	private AP2 ap;
	private int totalSite = 0;
	private int totalAP = 0;
	private String new_state;
	private String status;
	private String username;
	/**
	 * These four start empty and are appended to, since SAX may split one element's text over
	 * several characters calls.
	 */
	private String ssid = "";
	private String password = "";
	private String cipher;
	private String access_token;
	private String mac_key;
	private String created_at;
	private String channel_id;
	private String email = "";
	private String c_name = "";
	private String ftpUrl;
	private String ftpAcc;
	private String ftpPas;
	private String time_zone;
	private String active;
	private String ap_status;
	private String userid;
	private String loginid;
	private String loginpassword;
	/**
	 * Checked before inAPModeInfo in every shared branch, so a site record takes a shared tag when
	 * both flags are set.
	 */
	boolean inSiteInfo = false;
	boolean inAPModeInfo = false;

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Every callback is logged, including whitespace chunks.
		Log.i("ModaLog", "onElementStart, localName: " + localName);

		if (TAG_NEW.equals(localName)) {
			site = new Site();
			inSiteInfo = true;

		}

		if (TAG_AP_INFO.equals(localName)) {
			inAPModeInfo = true;
		}

		// An SSID outside APList creates no AP2.
		if (inAPModeInfo) {
			if (TAG_SSID.equals(localName)) {
				ap = new AP2();
			}

		}

	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {

		Log.i("ModaLog", "onCharacters, currentTag: " + currentTag);

		if (TAG_NEW.equals(currentTag)) {
			new_state = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setNew(new_state);
			}

		} else if (TAG_STATUS.equals(currentTag)) {
			status = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setStatus(status);
			} else if (inAPModeInfo) {
				// A STATUS seen outside a site is held here and written to the response only when
				// APList ends.
				ap_status = status;
			}

		} else if (TAG_USERNAME.equals(currentTag)) {
			username = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setUsername(username);
			}

		} else if (TAG_EMAIL.equals(currentTag)) {
			// Example: "a@b" delivered as "a@" and "b" gives email "a@b"; the site is updated
			// after each chunk and so ends with the full value.
			email += new String(ch, start, length);
			if (inSiteInfo) {
				site.setEmail(email);
			}
		} else if (TAG_SSID.equals(currentTag)) {
			ssid += new String(ch, start, length);
			if (inAPModeInfo) {
				ap.setSSID(ssid);
			}

		} else if (TAG_PASSWORD.equals(currentTag)) {
			// One accumulator serves both kinds of record; it is cleared at a site's ACTIVE end
			// and when an AP is appended.
			password += new String(ch, start, length);
			if (inSiteInfo) {
				site.setPassword(password);
			} else if (inAPModeInfo) {
				ap.setPassword(password);
			}
		} else if (TAG_CIPHER.equals(currentTag)) {
			cipher = getStringValue(ch, start, length);
			if (inAPModeInfo) {
				ap.setCipher(cipher);
			}
		} else if (TAG_ACCESS_TOKEN.equals(currentTag)) {
			access_token = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setAccessToken(access_token);
			}
		} else if (TAG_MAC_KEY.equals(currentTag)) {
			mac_key = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setMacKey(mac_key);
			}
		} else if (TAG_CREATED_AT.equals(currentTag)) {
			created_at = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setCreatedAt(created_at);
			}
		} else if (TAG_CHANNEL_ID.equals(currentTag)) {
			channel_id = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setChID(channel_id);
			}
		} else if (TAG_CHANNEL_NAME.equals(currentTag)) {
			// CHANNEL_NAME and CAMERA_NAME append to the same c_name, so a site holding "Ch1" and
			// then "Cam" gets CName "Ch1Cam".
			c_name += new String(ch, start, length);
			if (inSiteInfo) {
				site.setCName(c_name);
			}
		} else if (TAG_CAMERA_NAME.equals(currentTag)) {
			c_name += new String(ch, start, length);
			if (inSiteInfo) {
				site.setCName(c_name);
			}
		} else if (TAG_FTP_URL.equals(currentTag)) {
			ftpUrl = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setFTPUrl(ftpUrl);
			}
		} else if (TAG_FTP_USERNAME.equals(currentTag)) {
			ftpAcc = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setFTPAcc(ftpAcc);
			}

		} else if (TAG_FTP_PASSWORD.equals(currentTag)) {
			ftpPas = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setFTPPas(ftpPas);
			}

		} else if (TAG_TIME_ZONE.equals(currentTag)) {
			time_zone = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setTime_Zone(time_zone);
			}

		} else if (TAG_USER_ID.equals(currentTag)) {
			userid = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setUserId(userid);
			}

		} else if (TAG_LOGIN_ID.equals(currentTag)) {
			loginid = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setLoginId(loginid);
			}

		} else if (TAG_LOGIN_PASSWORD.equals(currentTag)) {
			loginpassword = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setLoginPassword(loginpassword);
			}

		} else if (TAG_ACTIVE.equals(currentTag)) {
			// ACTIVE text is stored only on a site record.
			active = getStringValue(ch, start, length);
			if (inSiteInfo) {
				site.setActive(active);
			} else if (inAPModeInfo) {
			}

		} else if (TAG_CLOUD_ACTIVE.equals(currentTag)) {
			// CloudACTIVE reuses the active field and goes to the current AP.
			active = getStringValue(ch, start, length);
			if (inAPModeInfo) {
				ap.setCloudActive(active);
			}

		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		Log.i("ModaLog", "onElementEnd, localName: " + localName);
		// Closes a site: appends it, updates totalSite and clears password, email and c_name for
		// the next record; ssid is left as it is.
		if (TAG_ACTIVE.equals(localName)) {
			if (inSiteInfo) {
				response.getSiteList().add(site);
				site = null;
				inSiteInfo = false;
				totalSite++;
				response.setTotalSite(totalSite);

				password = "";
				email = "";
				c_name = "";
			}

		} else if (TAG_CLOUD_ACTIVE.equals(localName)) {
			// An AP whose SSID is still "" is neither added nor counted.
			if (inAPModeInfo && !"".equals(ap.getSSID())) {
				response.getAPList().add(ap);
				ap = null;
				totalAP++;
				ssid = "";
				password = "";
			}
		} else if (TAG_AP_INFO.equals(localName)) {
			// totalAP and the APList status reach the response only here, once the list has ended.
			if (inAPModeInfo) {
				response.setAP_Status(ap_status);
				response.setTotalAP(totalAP);
				inAPModeInfo = false;
			}

		}
	}

	@Override
	protected APModeInfo2 getResponse() {
		return response;
	}

}

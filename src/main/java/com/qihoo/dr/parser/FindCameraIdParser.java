/*
 * Stores the trimmed text of ID elements as the camera's wifi ID. BaseParser first wraps ID
 * content in CDATA, so any markup inside it is read as plain text.
 */
package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.Camera;

import org.xml.sax.SAXException;

/**
 * 查找设备返回的XML解析
 */
public class FindCameraIdParser extends BaseParser<Camera>
{

	private static final String TAG = "parser";
	private static final String TAG_ID = "ID";
	private Camera response = new Camera();

	@Override
	protected void onCharacters(char[] ch, int start, int length) throws SAXException
	{
		if (TAG_ID.equals(currentTag))
		{
			response.setWifiID(getStringValue(ch, start, length));
		}
	}
	@Override
	protected Camera getResponse()
	{
		return response;
	}

}

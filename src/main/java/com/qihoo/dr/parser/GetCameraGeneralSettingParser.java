/*
 * Collects the general camera settings into one GSetting and hands it to the response. A Sound
 * start opens the setting, text callbacks fill Sound, TVSystem, SDPercentForCar, LANGUAGE and
 * SUPPORT_LANGUAGE, and the end of SUPPORT_LANGUAGE publishes it. Sound must come first: text for
 * any field before it is dropped, and a reply without a SUPPORT_LANGUAGE end leaves the response
 * without a setting.
 */
package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.GSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 相机通用设置返回的XML解析
 */
public class GetCameraGeneralSettingParser extends BaseParser<CameraGeneralSetting>
{

	private static final String TAG_SOUND = "Sound";
	private static final String TAG_TV_SYSTEM = "TVSystem";
	private static final String TAG_SD_PERCENT_FOR_CAR = "SDPercentForCar";
    private static final String TAG_LANGUAGE = "LANGUAGE";
    private static final String TAG_SUPPORT_LANGUAGE = "SUPPORT_LANGUAGE";
    private CameraGeneralSetting response = new CameraGeneralSetting();
    private GSetting gSetting;
    boolean inGSetting = false;

    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {

        // A second Sound replaces an open setting that has not yet been published.
        if (TAG_SOUND.equals(localName))
        {

            gSetting = new GSetting();
            inGSetting = true;

        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException
    {

        // Every value is stored as a trimmed string; none is converted to a number here.
        if (TAG_SOUND.equals(currentTag))
        {
            String sound = getStringValue(ch, start, length);
            if (inGSetting)
            {
            	gSetting.setSound(sound);
            }

        }
        else if (TAG_TV_SYSTEM.equals(currentTag))
        {
            String tv_system = getStringValue(ch, start, length);
            if (inGSetting)
            {
                gSetting.setTVSystem(tv_system);
            }

        }
        else if (TAG_SD_PERCENT_FOR_CAR.equals(currentTag))
        {
            String sd_percent_for_car = getStringValue(ch, start, length);
            if (inGSetting)
            {
            	gSetting.setSDPercentForCar(sd_percent_for_car);
            }

        }
        else if (TAG_LANGUAGE.equals(currentTag))
        {
            String language = getStringValue(ch, start, length);
            if (inGSetting)
            {
            	gSetting.setLanguage(language);
            }

        }
        else if (TAG_SUPPORT_LANGUAGE.equals(currentTag))
        {
            String support_language = getStringValue(ch, start, length);
            if (inGSetting)
            {
            	gSetting.setSupportLanguage(support_language);
            }
        }
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException
    {
        // The only place the setting is published; the flag check keeps a stray SUPPORT_LANGUAGE
        // end from storing null.
        if (TAG_SUPPORT_LANGUAGE.equals(localName)&&inGSetting)
        {
        	response.setCameraGeneralSetting(gSetting);
        	gSetting = null;
        	inGSetting=false;
        }
    }

    @Override
    protected CameraGeneralSetting getResponse()
    {
        return response;
    }

}

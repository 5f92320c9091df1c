/*
 * Builds the AP list of an APModeInfo from repeated SSID, PASSWORD and ACTIVE groups. Each SSID
 * start creates a new AP and sets inAPModeInfo, text callbacks fill that AP, and each ACTIVE end
 * appends it and updates the total. A group must begin with SSID and end with ACTIVE, because
 * PASSWORD or ACTIVE text that comes while no group is open is dropped.
 */
package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.AP;
import com.qihoo.dr.pojo.APModeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 查看相机是否有无线网络返回的XML解析
 */
public class GetAPModeInfoParser extends BaseParser<APModeInfo>
{

    private static final String TAG_SSID = "SSID";
    private static final String TAG_PASSWORD = "PASSWORD";
    private static final String TAG_ACTIVE = "ACTIVE";

    private APModeInfo response = new APModeInfo();
    private AP ap;

    /**
     * Counts the APs this parser has appended; it is copied to the response after each one.
     */
    private int totalAP = 0;
    boolean inAPModeInfo = false;

    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {

        if (TAG_SSID.equals(localName))
        {
            ap = new AP();
            inAPModeInfo = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException
    {

        if (TAG_SSID.equals(currentTag))
        {
            // Unlike the other fields, SSID text is kept untrimmed, so spaces at either end of a
            // network name survive.
            String ssid = new String(ch, start, length);
            if (inAPModeInfo)
            {
                ap.setSSID(ssid);
            }

        }
        else if (TAG_PASSWORD.equals(currentTag))
        {
            String password = getStringValue(ch, start, length);
            if (inAPModeInfo)
            {
                ap.setPassword(password);
            }

        }
        else if (TAG_ACTIVE.equals(currentTag))
        {
            String active = getStringValue(ch, start, length);
            if (inAPModeInfo)
            {
                ap.setActive(active);
            }

        }
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException
    {

        // ACTIVE closes the group: the AP is appended, the flag is cleared, and the total grows by
        // one, e.g. three groups give totalAP 3.
        if (TAG_ACTIVE.equals(localName))
        {
            response.getAPList().add(ap);
            ap = null;
            inAPModeInfo = false;

            totalAP++;
            response.setTotalAP(totalAP);
        }
    }

    @Override
    protected APModeInfo getResponse()
    {
        return response;
    }

}

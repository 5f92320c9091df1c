/*
 * Reads the single APtoStationStatus value into an ApToStationInfo. The flag is set at that
 * element's start and cleared at its end, so only text inside that element is stored.
 */
package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.ApToStationInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 查询相机AP狀態  ApToStationStatus
 */
public class GetApToStationStatusParser extends BaseParser<ApToStationInfo>
{

    private static final String TAG_APTOSTATIONSTATUS = "APtoStationStatus";


    private ApToStationInfo response = new ApToStationInfo();


    boolean inApToStationInfo = false;

    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {

        if (TAG_APTOSTATIONSTATUS.equals(localName))
        {

            inApToStationInfo = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException
    {

        // When the text arrives in several chunks, each call overwrites the stored status, so the
        // last trimmed chunk is kept.
        if (TAG_APTOSTATIONSTATUS.equals(currentTag))
        {
            String aptostationstatus = getStringValue(ch, start, length);
            if (inApToStationInfo)
            {
                response.setApToStationStatus(aptostationstatus);
            }

        }
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException
    {
        // Clearing the flag here keeps any later text out of the response.
        if (TAG_APTOSTATIONSTATUS.equals(localName))
        {
            inApToStationInfo = false;
        }
    }

    @Override
    protected ApToStationInfo getResponse()
    {
        return response;
    }

}

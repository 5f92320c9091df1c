package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.VideoRList;
import com.qihoo.dr.pojo.VideoRevolution;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The camera's video resolution list (CameraVideoRList). Like its other list replies, each numbered
 * element is one entry (its number is the index) holding Name and Thumbnail.
 */
public class GetVideoRevolutionListParser extends BaseParser<VideoRList> {

    private VideoRList response = new VideoRList();
    private VideoRevolution item;

    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("List".equals(localName)) {
            item = new VideoRevolution();
            try {
                item.setVideoRIndex(Integer.parseInt(attributes.getValue("id")));
            } catch (NumberFormatException e) {
                // an entry without a number keeps index 0
            }
            response.getVideoRevolutionList().add(item);
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (item == null) {
            return;
        }
        if ("Name".equals(currentTag)) {
            item.setVideoRName(getStringValue(ch, start, length));
        } else if ("Thumbnail".equals(currentTag)) {
            item.setVideoRIconUrl(getStringValue(ch, start, length));
        }
    }

    @Override
    protected VideoRList getResponse() {
        return response;
    }
}

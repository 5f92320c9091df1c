package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.PhotoRList;
import com.qihoo.dr.pojo.PhotoRevolution;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The camera's photo resolution list. Like its other list replies, each numbered
 * element is one entry (its number is the index) holding Name and Thumbnail.
 */
public class GetPhotoRevolutionListParser extends BaseParser<PhotoRList> {

    private PhotoRList response = new PhotoRList();
    private PhotoRevolution item;

    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("List".equals(localName)) {
            item = new PhotoRevolution();
            try {
                item.setPhotoRIndex(Integer.parseInt(attributes.getValue("id")));
            } catch (NumberFormatException e) {
                // an entry without a number keeps index 0
            }
            response.getPhotoRevolutionList().add(item);
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (item == null) {
            return;
        }
        if ("Name".equals(currentTag)) {
            item.setPhotoRName(getStringValue(ch, start, length));
        } else if ("Thumbnail".equals(currentTag)) {
            item.setPhotoRIconUrl(getStringValue(ch, start, length));
        }
    }

    @Override
    protected PhotoRList getResponse() {
        return response;
    }
}

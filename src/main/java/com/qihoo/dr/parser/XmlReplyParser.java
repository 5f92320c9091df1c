package com.qihoo.dr.parser;

import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.utils.FileUtil;

import org.xml.sax.SAXException;

import camera.xml.parser.BaseXmlParser;

/**
 * A legacy camera reply saved to a file, read by the camera.xml.parser class for that reply. Its
 * errors come out as this package's ResponseException: the camera's ErrorCode reply, or type 1 for
 * a reply that is not XML.
 */
abstract class XmlReplyParser<T extends BaseResponse> extends BaseParser<T> {

    private final BaseXmlParser<?> xml;

    XmlReplyParser(BaseXmlParser<?> xml) {
        this.xml = xml;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parse(String result) throws ResponseException {
        if (result == null) {
            return null;
        }
        String text = FileUtil.readFile(result);
        try {
            return text == null ? null : (T) xml.parse(text);
        } catch (com.qihoo.dr.error.ResponseException e) {
            if (e.getResponse() != null) {
                throw new ResponseException(e.getResponse());
            }
            throw new ResponseException(1);
        }
    }

    @Override
    protected T getResponse() {
        return null;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
    }
}

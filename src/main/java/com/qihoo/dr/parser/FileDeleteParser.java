/*
 * Parses a delete-file reply that carries no fields: onCharacters ignores all text, so a
 * successful parse returns the same empty BaseResponse, which the base class marks OK.
 */
package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.BaseResponse;

import org.xml.sax.SAXException;

/**
 * 删除一个文件的返回的XML解析
 */
public class FileDeleteParser extends BaseParser<BaseResponse> {

    private static final String TAG = "parser";
    private static final String TAG_ = "";
    private BaseResponse response = new BaseResponse();

    @Override
    protected BaseResponse getResponse() {
        return response;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length)
            throws SAXException {

    }

}

package com.qihoo.dr.parser;

import com.qihoo.dr.pojo.LoginResponse;

/** The camera's login reply: versions, model, camera id and name, MAC, SN. */
public class LoginCameraParser extends XmlReplyParser<LoginResponse> {
    public LoginCameraParser() {
        super(new camera.xml.parser.LoginParser());
    }
}

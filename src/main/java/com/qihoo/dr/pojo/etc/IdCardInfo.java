/*
 * Gathers ID card photo data, the front-side analysis result, and the phone number with its
 * account.
 */
package com.qihoo.dr.pojo.etc;

/**
 * 身份证信息
 */
public class IdCardInfo {

    public String frontPhotoData;
    public String backPhotoData;

    public IdCardFrontAnalysisResult frontAnalysisResult;

    public String phoneNo; // 手机号码
    public String phoneNoAccount; // 手机对应的账号
}

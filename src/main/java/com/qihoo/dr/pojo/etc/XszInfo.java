/*
 * Groups a parsed driving-permit result with two photo data strings and a plate-colour code;
 * toString prints only the result and the colour.
 */
package com.qihoo.dr.pojo.etc;

/**
 * 行驶证信息
 */
public class XszInfo {

    public DrvingPermitInfo xszAnalysisResult;
    public String xszFirstPhotoData;
    public String xszSecondPhotoData;
    public String plateColor; // 0:蓝色, 1：黄色, 2：黑色,3：白色,4:绿色 (车牌色)

    @Override
    public String toString() {
        return "XszInfo{" +
                "xszAnalysisResult=" + xszAnalysisResult +
                ", plateColor='" + plateColor + '\'' +
                '}';
    }
}

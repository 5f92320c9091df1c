/*
 * Request fields for analysing ID card photos: front and back images with their file extensions,
 * an ID side type and a face verification flag. The constants below are candidate values for the
 * extension, idType and photoVerifyFlg fields.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.pojo.RequestParam;

public class IdCardAnalysisParams {
    /**
     * Values for frontImgExt and backImgExt.
     */
    public static final String IMAGE_EXT_JPG = "jpg";
    public static final String IMAGE_EXT_BMP = "bmp";

    /**
     * Values for idType.
     */
    public static final String ID_TYPE_FRONT = "1";
    public static final String ID_TYPE_BACE = "2";

    /**
     * 活体检测标志
     */
    public static final String PHOTO_VERIFY_FLG_NO_FACE = "0";
    public static final String PHOTO_VERIFY_FLG_FACE = "1";


    // 合作方编号
    @RequestParam
    public String partner = "1";
    /**
     * The image fields and partner are left out of toString, so logs show only idType, the two
     * extensions and the flag.
     */
    @RequestParam
    public String frontImg;
    @RequestParam
    public String frontImgExt;
    @RequestParam
    public String backImg;
    @RequestParam
    public String backImgExt;
    @RequestParam
    public String photoVerifyFlg;
    @RequestParam
    public String idType;

    @Override
    public String toString() {
        return "IdCardAnalysisParams{" +
                "idType='" + idType + '\'' +
                ", frontImgExt='" + frontImgExt + '\'' +
                ", photoVerifyFlg='" + photoVerifyFlg + '\'' +
                ", backImgExt='" + backImgExt + '\'' +
                '}';
    }
}

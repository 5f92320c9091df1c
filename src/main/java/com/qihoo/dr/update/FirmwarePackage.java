/*
 * Describes one firmware upgrade package, built from an OTA check result or from the XML that
 * FirmwarePackageParser reads, and written out by saveToFile. Several values live in inherited
 * UpdateInfo slots under other names. The version slot holds the MD5, model holds the version
 * text, url the version code, md5 the zip size, path the publish time and checksum the
 * description, and every serializer here follows that mapping. isValid decides whether a package
 * is usable, and openPackageStream opens the zip only for packages marked Local that have a file
 * path set.
 */
package com.qihoo.dr.update;

import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FirmwarePackage extends UpdateInfo {

    /**
     * These fields are separate from the inherited slots. Only their accessors use them, except
     * edog, which toMap sends as IsEdog.
     */
    private String snCustom;
    private int versionCode;
    private String packageUrl;
    private String appId;
    private boolean edog;

    public boolean isEdog() {
        return edog;
    }

    public void setEdog(boolean edog) {
        this.edog = edog;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getSnCustom() {
        return snCustom;
    }

    public void setSnCustom(String snCustom) {
        this.snCustom = snCustom;
    }

    /**
     * 升级包类型
     */
    protected PackageType packageType = PackageType.FirmwarePackageType_Unknown;
    /**
     * 机型
     */
    protected String model2;
    /**
     * 升级二进制文件大小
     */
    protected String binSize;

    /**
     * Copies the inherited fields plus model2 and binSize. packageType, snCustom, versionCode,
     * packageUrl, appId and edog keep this object's values. filePath goes to the inherited set,
     * not to this class's filePath field.
     */
    public void copyFrom(FirmwarePackage other, String filePath) {
        // Passing the other package's getters in the same positions carries the slot mapping over
        // unchanged.
        this.set(other.getVersion(), other.getModel(), other.getUrl(), other.getMd5(), other.getPath(), other.getChecksum(), filePath);
        model2 = other.getModel2();
        binSize = other.getBinSize();
    }

    public void setPackageType(PackageType type) {
        packageType = type;
    }

    public void setModel2(String model2) {
        this.model2 = model2;
    }

    public String getModel2() {
        // Null is turned into empty text here and in getBinSize, so isValid, the XML attributes
        // and toMap never receive null from them.
        return model2 == null ? "" : model2;
    }

    /**
     * The firmware version text, kept in the inherited model slot.
     */
    public String getVersionString() {
        return getModel();
    }

    public String getBinSize() {
        return binSize == null ? "" : binSize;
    }

    public void setBinSize(String binSize) {
        this.binSize = binSize;
    }

    /**
     * Private to this class and set by the parser to the zip path. It is the only path openFile
     * reads.
     */
    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Only Local packages get a stream; BuiltIn, Camera and Unknown all return null. The caller
     * must close a returned stream.
     */
    public FileInputStream openPackageStream() {
        FileInputStream ret = null;
        switch (packageType) {
            case FirmwarePackageType_Local:
                ret = openFile();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns null for an empty path, a missing file or a failed open.
     */
    private FileInputStream openFile() {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            File f = new File(filePath);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                return fis;
            } else {
                return null;
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public void saveToFile(String path) {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

            // root elements
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("FirmwarePackage");
            doc.appendChild(rootElement);

            // Each attribute is named for what the slot really holds, e.g. the version slot
            // carries the MD5, so it is written as "md5". The parser reads the same names back.
            rootElement.setAttribute("md5", getVersion());
            rootElement.setAttribute("version", getModel());
            rootElement.setAttribute("versionCode", getUrl());
            rootElement.setAttribute("zipSize", getMd5());
            rootElement.setAttribute("binSize", getBinSize());
            rootElement.setAttribute("time", getPath());
            rootElement.setAttribute("model", getModel2());
            rootElement.setAttribute("packageDesc", getChecksum());

            // write xml to file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource dom = new DOMSource(doc);
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // FileOutputStream creates or truncates the target. Any failure is logged and
            // swallowed, so the file may be missing or only partly written.
            PrintWriter pw = new PrintWriter(new FileOutputStream(path));
            try {
                StreamResult result = new StreamResult(pw);
                // save xml
                transformer.transform(dom, result);
            } finally {
                pw.close();
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("FirmwarePackageInfo", "saveToFile", t);
        }
    }

    @Override
    public boolean isValid() {
        // Requires a non-empty MD5, model, version code and zip size. For model J501, compared
        // ignoring case, binSize must also be set, e.g. model "j501" with binSize "" fails.
        if (TextUtils.isEmpty(getVersion())) {
            return false;
        }
        if (TextUtils.isEmpty(getModel2())) {
            return false;
        }
        if (TextUtils.isEmpty(getUrl())) {
            return false;
        }
        if (TextUtils.isEmpty(getMd5())) {
            return false;
        }
        if (getModel2().compareToIgnoreCase("J501") == 0) {
            if (TextUtils.isEmpty(getBinSize())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Produces name/value pairs joined by commas, with single-quoted names, JSON-quoted values
        // and no braces, e.g. 'md5':"ab",'version':"1.0".
        StringBuilder sb = new StringBuilder();
        sb.append(toJsonEntry("md5", getVersion())).append(",");
        sb.append(toJsonEntry("version", getModel())).append(",");
        sb.append(toJsonEntry("versionCode", getUrl())).append(",");
        sb.append(toJsonEntry("model", getModel2())).append(",");
        sb.append(toJsonEntry("time", getPath())).append(",");
        sb.append(toJsonEntry("zipSize", getMd5())).append(",");
        sb.append(toJsonEntry("binSize", getBinSize())).append(",");
        sb.append(toJsonEntry("packageDesc", getChecksum()));
        return sb.toString();
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        // Keys are upper case and UPDATE is always "ALL". GZIPSIZE comes from the zip-size slot,
        // FWVER from the version-code slot and MD5 from the MD5 slot.
        map.put("UPDATE", "ALL");
        map.put("BINSIZE", getBinSize());
        map.put("GZIPSIZE", getMd5());
        map.put("FWVER", getUrl());
        map.put("MD5", getVersion());
        map.put("MODEL", getModel2());
        map.put("IsEdog", String.valueOf(isEdog()));
        return map;
    }

    public String toJsonEntry(String name, String value) {
        if (name == null) {
            name = "";
        }
        if (value == null) {
            value = "";
        }
        // JSONObject.quote wraps the value in double quotes and escapes it. A null name or value
        // becomes empty text first.
        return String.format("'%1$s':%2$s", name, JSONObject.quote(value));
    }

    public static FirmwarePackage fromOtaResult(OtaCheckFwNewResult checkInfo) {
        // Null when the result or its payload is missing. packageType stays Unknown and edog
        // stays false, so openPackageStream returns null for this package.
        if (checkInfo == null || checkInfo.result == null) {
            return null;
        }
        FirmwarePackage info = new FirmwarePackage();
        info.setVersion(checkInfo.result.md5);
        info.setModel(checkInfo.result.version);
        info.setUrl(checkInfo.result.versionCode);
        info.setMd5(checkInfo.result.size);
        // String.valueOf means binSize is never null at this point.
        info.setBinSize(String.valueOf(checkInfo.result.binSize));
        info.setPath(checkInfo.result.publishTime);
        info.setModel2(checkInfo.result.model);
        info.setChecksum(checkInfo.result.description);
        info.setSnCustom(checkInfo.result.snCustom);
        return info;
    }

    /**
     * Only Local is acted on in this class.
     */
    public enum PackageType {
        FirmwarePackageType_Unknown,
        FirmwarePackageType_Local,
        FirmwarePackageType_BuiltIn,
        FirmwarePackageType_Camera,
    }
}

/*
 * Loads the locally saved firmware package description for an app id and project id.
 * parseLocalPackage gets the XML path and the zip path from FirmwareFileUtil, then parses the root
 * FirmwarePackage element written by FirmwarePackage.saveToFile. It checks the result with
 * isValid, and when validate is set it also requires the zip to exist and its MD5 to match the
 * stored one. A package that passes is marked Local and pointed at the zip, so openPackageStream
 * can open it.
 */
package com.qihoo.dr.update;

import android.text.TextUtils;

import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.Md5Utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FirmwarePackageParser {

    public static FirmwarePackage parseLocal(String appId, int projectId) {
        return parseLocalPackage(appId, projectId, true);
    }

    public static FirmwarePackage parseLocalPackage(String appId, int projectId, boolean validate) {
        // A null or empty appId returns null before any disk access.
        if (TextUtils.isEmpty(appId)) return null;

        String firmwarePath = FirmwareFileUtil.getXmlFilePath(appId, projectId);
        AppLog.info(FirmwarePackageParser.class.getSimpleName(), "parseLocal configPath=" + firmwarePath);
        File firmwareFile = new File(firmwarePath);
        if (!firmwareFile.exists()) {
            AppLog.info(FirmwarePackageParser.class.getSimpleName(), "parseLocal configPath=" + firmwarePath + " errMsg=file does not exist");
            return null;
        }

        String zipPath = FirmwareFileUtil.getZipFilePath(appId, projectId);
        File file = new File(zipPath);
        AppLog.info(FirmwarePackageParser.class.getSimpleName(), "parseLocal packagePath=" + zipPath);
        // Without validate, a missing zip is accepted: the package is still marked Local with this
        // path, and openFile later returns null for it.
        if (!file.exists() && validate) {
            AppLog.info(FirmwarePackageParser.class.getSimpleName(), "parseLocal packagePath=" + zipPath + " errMsg=file does not exist");
            return null;
        }

        FirmwarePackage ret = null;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it
            try {
                // This feature name is specific to Xerces. Parsers that do not know it throw
                // ParserConfigurationException, and parsing then goes ahead without it.
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignore) {
            }
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(firmwareFile);
            Element rootElement = doc.getDocumentElement();
            // The root name is compared ignoring case. Any other root leaves ret null, which
            // validatePackage rejects.
            if (rootElement.getNodeName().compareToIgnoreCase("FirmwarePackage") == 0) {
                ret = parseElement(rootElement);
            }
        } catch (Exception e) {
            AppLog.warnWithTrace(FirmwarePackageParser.class.getSimpleName(), "parseLocal", e);
        }

        if (!validatePackage(ret)) return null;

        if (validate) {
            // getVersion holds the stored MD5. compareTo is exact, so the stored hex must have the
            // same letter case as the output of Md5Utils.fileMd5.
            if (ret.getVersion().compareTo(Md5Utils.fileMd5(file)) != 0) {
                AppLog.info(FirmwarePackageParser.class.getSimpleName(), "parseLocal check md5 error");
                return null;
            }
        }

        ret.setPackageType(FirmwarePackage.PackageType.FirmwarePackageType_Local);
        ret.setFilePath(zipPath);
        AppLog.info(FirmwarePackageParser.class.getSimpleName(), "parseLocal packageInfo " + ret.toString());
        return ret;
    }

    private static FirmwarePackage parseElement(Element element) {
        // An element with no attributes yields null rather than a package of empty strings.
        if (null == element || !element.hasAttributes()) {
            return null;
        }
        try {
            FirmwarePackage info = new FirmwarePackage();
            // A non-null AppConfig2 value overrides the matching attribute, while time and
            // packageDesc always come from the file. getAttribute returns empty text for a missing
            // attribute, which isValid later rejects for the required fields.
            info.setVersion(AppConfig2.md5 == null ? element.getAttribute("md5") : AppConfig2.md5);
            info.setModel2(AppConfig2.model == null ? element.getAttribute("model") : AppConfig2.model);
            info.setModel(AppConfig2.version == null ? element.getAttribute("version") : AppConfig2.version);
            info.setUrl(AppConfig2.versionCode == null ? element.getAttribute("versionCode") : AppConfig2.versionCode);
            info.setMd5(AppConfig2.zipSize == null ? element.getAttribute("zipSize") : AppConfig2.zipSize);
            info.setBinSize(AppConfig2.binSize == null ? element.getAttribute("binSize") : AppConfig2.binSize);
            info.setPath(element.getAttribute("time"));
            info.setChecksum(element.getAttribute("packageDesc"));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs the outcome either way so a rejected package can be traced.
     */
    private static boolean validatePackage(FirmwarePackage info) {
        if (info == null) {
            AppLog.info(FirmwarePackageParser.class.getSimpleName(), "isPackageOK=false packageInfo=null");
            return false;
        }
        boolean ret = info.isValid();
        AppLog.info(FirmwarePackageParser.class.getSimpleName(), "isPackageOK=" + ret + " packageInfo " + info.toString());
        return ret;
    }
}

/*
 * Holds app-wide settings as mutable static fields with built-in defaults, plus a debug flag read
 * from the running application's flags. Class initialization assigns those defaults in declaration
 * order and then builds the single private instance. Its constructor may overwrite the settings
 * from an XML file on external storage, so the first access to any field runs that override once,
 * before any value is seen. The override happens only when the manifest meta-data integer
 * config_enable is 1.
 */
package com.qihoo.dr.Debug;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.qihoo.drive.DrApplication;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Constant {
    /**
     * 分享服务器地址
     */
    public static String SHARE_SERVER_HOST = "share-host.example";

    /**
     * 升级服务器地址
     */
    public static String UPDATA_SERVER_HOST = "update-host.example";
    /**
     * 行车记录仪固件升级产品id
     */
    public static int UPDATA_PRODUCT_ID = 2016165825;

    /**
     * 行车记录仪固件升级当前版本号
     */
    public static String UPDATA_FIRMWARE_VERSION ;

    /**
     * 行车记录仪固件升级当前版本代码
     */
    public static String UPDATA_FIRMWARE_VERSION_CODE;


    /**
     * 调试使用的模式，可以关闭自动连接
     */
    public static boolean DISABLE_AUTO_CONNECT = false;

    /**
     * 与 AndroidManifest android:debuggable 的值保持一致
     */
    public static final boolean DEBUG = (DrApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    /**
     * Must stay below the fields that have initializers: placed above them, the constructor's
     * values would be overwritten by those initializers right afterwards. Building it, like DEBUG,
     * needs DrApplication.getInstance() to already return the application.
     */
    private static final Constant mThis = new Constant();

    private Constant() {
        Application app = DrApplication.getInstance();
        try {
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, so the file is read only when config_enable
            // is set to exactly 1.
            if (appInfo.metaData.getInt("config_enable") != 1) return;

            /**
             * 通过读取外部存储路径 /360dr/config.xml 改变配置参数
             */
            String config_path = Environment.getExternalStorageDirectory().getPath() + "/360dr/config.xml";

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes instead of being replaced with their text.
            factory.setExpandEntityReferences(false);
            try {
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new File(config_path));

                Element rootElement = doc.getDocumentElement();
                // Only direct children of the root are read, whatever the root is named.
                // Whitespace between elements arrives as #text nodes, which fall to the default
                // case, and a repeated name lets the later element win.
                NodeList properties = rootElement.getChildNodes();

                for (int j = 0; j < properties.getLength(); j++) {

                    Node property = properties.item(j);

                    switch (property.getNodeName()) {
                        case "SHARE_SERVER_HOST": {
                            // Values are the first child's text taken verbatim, so spaces around a
                            // host stay part of the string.
                            SHARE_SERVER_HOST = property.getFirstChild().getNodeValue();
                            break;
                        }
                        case "UPDATA_SERVER_HOST": {
                            UPDATA_SERVER_HOST = property.getFirstChild().getNodeValue();
                            break;
                        }
                        case "UPDATA_PRODUCT_ID": {
                            // parseInt rejects padding: a value of " 42" throws
                            // NumberFormatException and stops the loop at this element.
                            UPDATA_PRODUCT_ID = Integer.parseInt(property.getFirstChild().getNodeValue());
                            break;
                        }
                        case "UPDATA_FIRMWARE_VERSION": {
                            UPDATA_FIRMWARE_VERSION = property.getFirstChild().getNodeValue();
                            break;
                        }
                        case "UPDATA_FIRMWARE_VERSION_CODE": {
                            UPDATA_FIRMWARE_VERSION_CODE = property.getFirstChild().getNodeValue();
                            break;
                        }
                        case "DISABLE_AUTO_CONNECT": {
                            // parseBoolean gives true only for "true" in any letter case, so a
                            // value such as "1" leaves auto-connect enabled.
                            DISABLE_AUTO_CONNECT = Boolean.parseBoolean(property.getFirstChild().getNodeValue());
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            } catch (ParserConfigurationException | IOException | SAXException | NullPointerException | NumberFormatException e) {
                // This covers a missing file, malformed XML, an empty element and a non-numeric id. The settings
                // keep whatever values they had when parsing stopped.
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The file is never read here, so every setting keeps its default.
            e.printStackTrace();
        }
    }
}

/*
 * Supplies a random tip string for display. The first call tries a connect_tips.xml under external
 * storage, parsed with DOM. If that returns null it falls back to the bundled XML resource, read
 * with a pull parser. The list that results is cached in a static field for later calls. If no
 * source gives any tips, an empty string is returned.
 */
package com.qihoo.dr.pojo;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectTips {

    /**
     * Stays null until a load succeeds, so a failed load is retried on the next getRandomTip call.
     */
    private static List<String> mTips;

    private static List<String> loadTipsFromFile() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath()
                    + "/360dr/connect_tips.xml";
            File xmlFile = new File(path);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // the file lies on shared storage, so refuse DTDs and external entities
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Fallback for when the feature is not recognised: entity references are left
                // unexpanded instead.
                docBuilderFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder docBuilder = null;
            try {
                docBuilder = docBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(xmlFile);
                Element root = doc.getDocumentElement();
                NodeList list = root.getChildNodes();
                List<String> tips = new ArrayList<String>();
                // Only direct children of the root are examined, so tip elements nested deeper are
                // ignored.
                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    switch (node.getNodeName()) {
                        case "tip":
                            // An empty <tip/> has no first child, and the NullPointerException
                            // that follows is caught below, which abandons the whole file and
                            // sends the caller to the resource fallback. A first child that is an
                            // element has a null value and is skipped.
                            String tip = node.getFirstChild().getNodeValue();
                            if (tip != null && !tip.isEmpty()) {
                                tips.add(tip);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // A readable file with no usable tips still returns an empty list rather than
                // null, so the resource fallback is not used and getRandomTip returns "".
                return tips;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null means "failed" and makes getRandomTip try the bundled resource.
        return null;
    }

    private static List<String> loadTipsFromRes() {
        XmlResourceParser xrp = null;
        try{
            Resources resources = DrApplication.getInstance().getBaseApplication().getResources();
            xrp = resources.getXml(R.xml.connect_tips);
            List<String> tips = null;
            int et = xrp.getEventType();
            while (et != XmlResourceParser.END_DOCUMENT) {
                switch (et) {
                    case XmlResourceParser.START_DOCUMENT:
                        // The parser reports START_DOCUMENT first, so the list exists before any
                        // tip tag is reached.
                        tips = new ArrayList<String>();
                        break;
                    case XmlResourceParser.START_TAG:
                        String tagName = xrp.getName();
                        if(("tip").equals(tagName)){
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the next() call below moves past the tip.
                            String tip = xrp.nextText();
                            if (tip != null && !tip.isEmpty()) {
                                tips.add(tip);
                            }
                        }
                }
                et = xrp.next();
            }
            return tips;
        } catch ( IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }
        return null;
    }

    public static String getRandomTip() {
        if (mTips == null) {
            mTips = loadTipsFromFile();
            if (mTips == null) {
                mTips = loadTipsFromRes();
            }
        }
        String tip = "";
        if (mTips != null && mTips.size() != 0) {
            Random random = new Random();
            // nextInt(size) returns an index from 0 to size-1; for example, with 3 tips one of
            // indexes 0, 1 or 2 is picked. A new Random is created on each call.
            tip = mTips.get(random.nextInt(mTips.size()));
        }
        return tip;
    }
}

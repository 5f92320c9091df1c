/*
 * Collects the camera's general settings into one GSetting and stores it in a
 * CameraGeneralSetting. A Sound start tag opens the record, the following elements fill it, and a
 * SUPPORT_LANGUAGE end tag hands it over and closes it. The reply must therefore list Sound first
 * and SUPPORT_LANGUAGE last; text of these elements outside that span is read but dropped.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.GSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GeneralSettingParser extends BaseXmlParser {

    private CameraGeneralSetting generalSetting = new CameraGeneralSetting();

    /**
     * Record being filled; it is non-null only between the Sound start and the SUPPORT_LANGUAGE
     * end.
     */
    private GSetting setting;

    /**
     * Guards every setter, since setting is null outside the open span.
     */
    boolean inSetting = false;

    @Override
    protected BaseResponse createResult() {
        return getGeneralSetting();
    }

    @Override
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Sound".equals(localName)) {
            setting = new GSetting();
            inSetting = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("Sound".equals(currentElement)) {
            String sound = getText(ch, start, length);
            if (inSetting) {
                setting.setSound(sound);
            }
        } else if ("TVSystem".equals(currentElement)) {
            String tvSystem = getText(ch, start, length);
            if (inSetting) {
                setting.setTVSystem(tvSystem);
            }
        } else if ("SDPercentForCar".equals(currentElement)) {
            String sdPercentForCar = getText(ch, start, length);
            if (inSetting) {
                setting.setSDPercentForCar(sdPercentForCar);
            }
        } else if ("LANGUAGE".equals(currentElement)) {
            String language = getText(ch, start, length);
            if (inSetting) {
                setting.setLanguage(language);
            }
        } else if ("SUPPORT_LANGUAGE".equals(currentElement)) {
            String supportLanguage = getText(ch, start, length);
            if (inSetting) {
                setting.setSupportLanguage(supportLanguage);
            }
        }
    }

    @Override
    protected void onEndElement(String uri, String localName, String qName) throws SAXException {
        if ("SUPPORT_LANGUAGE".equals(localName) && inSetting) {
            // The record is handed over only here, so a reply without a SUPPORT_LANGUAGE end never
            // passes it to generalSetting.
            generalSetting.setCameraGeneralSetting(setting);
            setting = null;
            inSetting = false;
        }
    }

    protected CameraGeneralSetting getGeneralSetting() {
        return generalSetting;
    }
}

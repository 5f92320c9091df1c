/*
 * Copies the fields of a camera login reply into one LoginResponse as each element's text arrives.
 * These include login status, hardware and firmware versions, model, identifiers, MAC, serial
 * number and Bluetooth status. Every value is the trimmed text of its element except CameraName,
 * which is built up across chunks.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.LoginResponse;

import org.xml.sax.SAXException;

public class LoginParser extends BaseXmlParser {

    private LoginResponse response = new LoginResponse();
    /**
     * Accumulates CameraName text; it starts empty so the first chunk is appended to "" rather
     * than to null.
     */
    private String cameraName = "";

    @Override
    protected BaseResponse createResult() {
        return getLoginResponse();
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("Login".equals(currentElement)) {
            String status = getText(ch, start, length);
            response.setLoginStatus(status);
        } else if ("HWVER".equals(currentElement)) {
            String hwVer = getText(ch, start, length);
            response.setHwVer(hwVer);
        } else if ("FWVER".equals(currentElement)) {
            String fwVer = getText(ch, start, length);
            response.setFwVer(fwVer);
        } else if ("MODEL".equals(currentElement)) {
            String model = getText(ch, start, length);
            response.setModel(model);
        } else if ("PN".equals(currentElement)) {
            String pn = getText(ch, start, length);
            response.setPn(pn);
        } else if ("CameraID".equals(currentElement)) {
            String cameraID = getText(ch, start, length);
            response.setCameraID(cameraID);
        } else if ("Mode".equals(currentElement)) {
            String mode = getText(ch, start, length);
            response.setMode(mode);
        } else if ("CameraName".equals(currentElement)) {
            // Untrimmed and appended, so a name that SAX delivers in several chunks is joined
            // whole and keeps its spaces. The response is updated with the running total after
            // each chunk.
            String str = new String(ch, start, length);
            cameraName += str;
            response.setCameraName(cameraName);
        } else if ("MAC".equals(currentElement)) {
            String mac = getText(ch, start, length);
            response.setMAC(mac);
        } else if ("SN".equals(currentElement)) {
            String sn = getText(ch, start, length);
            response.setSN(sn);
        } else if ("bt_status".equals(currentElement)) {
            String btStatus = getText(ch, start, length);
            response.setBtStatus(btStatus);
        }
    }

    protected LoginResponse getLoginResponse() {
        return response;
    }
}

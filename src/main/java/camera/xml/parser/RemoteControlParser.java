/*
 * Reads a remote-control reply: the action it confirms and a URI. When the parser is built with an
 * expected action, the Action text must equal that action's toString, or parsing stops. With the
 * no-argument constructor the Action text is ignored.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.error.ResponseException;

import org.xml.sax.SAXException;

public class RemoteControlParser extends BaseXmlParser {

    private RemoteControlResponse response = new RemoteControlResponse();
    private Constants.RemoteControlAction action;

    @Override
    protected BaseResponse createResult() {
        return getRemoteControlResponse();
    }

    public RemoteControlParser() {

    }

    public RemoteControlParser(Constants.RemoteControlAction action) {
        this.action = action;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("Action".equals(currentElement)) {
            String t_action = getText(ch, start, length);
            if (action != null) {
                if (!action.toString().equals(t_action)) {
                    // The SAXException stops the parse, and parseStream rethrows it as an XML
                    // format error ResponseException.
                    throw new SAXException(action + " != " + t_action, new ResponseException(ResponseException.ErrorType.ERROR_TYPE_RESPONSE_ERROR));
                }
                response.setAction(action);
            }
        } else if ("URI".equals(currentElement)) {
            String uri = getText(ch, start, length);
            // Stored as sent, without the base URL the list parsers add.
            response.setURI(uri);
        }
    }

    protected RemoteControlResponse getRemoteControlResponse() {
        return response;
    }
}

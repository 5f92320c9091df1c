/*
 * Produces a CameraSysStatus with no values read from the reply. It ignores all element text, so a
 * parse only checks that the reply is well formed and carries no ErrorCode.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraSysStatus;

import org.xml.sax.SAXException;

public class SysStatusParser extends BaseXmlParser {
    private CameraSysStatus status = new CameraSysStatus();

    @Override
    protected BaseResponse createResult() {
        return getSysStatus();
    }

    protected CameraSysStatus getSysStatus() {
        return status;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
    }
}

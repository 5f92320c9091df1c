/*
 * Reads the camera's file summary: photo and video counts, their total sizes and a file-changed
 * flag, each copied into one CameraFileInfo as its element's text arrives. The reply has no
 * grouping elements, so only onCharacters is overridden, and createResult returns that same
 * object.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.Constants;

import org.xml.sax.SAXException;

public class FileInfoParser extends BaseXmlParser {

    private int totalPhoto;
    private int totalVideo;
    private int fileChanged;
    private long totalPhotoSize;
    private long totalVideoSize;
    private CameraFileInfo fileInfo = new CameraFileInfo();

    @Override
    protected BaseResponse createResult() {
        return getFileInfo();
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("TotalVideo".equals(currentElement)) {
            totalVideo = getInt(ch, start, length);
            fileInfo.setTotalVideo(totalVideo);
        } else if ("TotalPhoto".equals(currentElement)) {
            totalPhoto = getInt(ch, start, length);
            fileInfo.setTotalPhoto(totalPhoto);
        } else if ("FileChanged".equals(currentElement)) {
            fileChanged = getInt(ch, start, length);
            // getByInt maps the integer to a Constants.FileChanged value; unparsable text reaches
            // it as 0.
            fileInfo.setFileChanged(Constants.FileChanged.getByInt(fileChanged));
        } else if ("TotalVideoSize".equals(currentElement)) {
            totalVideoSize = getLong(ch, start, length);
            fileInfo.setTotalVideoSize(totalVideoSize);
        } else if ("TotalPhotoSize".equals(currentElement)) {
            totalPhotoSize = getLong(ch, start, length);
            fileInfo.setTotalPhotoSize(totalPhotoSize);
        }
    }

    protected CameraFileInfo getFileInfo() {
        return fileInfo;
    }

}

/*
 * Builds a VideoInfo from a video list reply: the TotalVideo count plus one Video for each List
 * element, which BaseXmlParser makes from the camera's numbered tags. A List start opens a new
 * Video, child text sets its name, length, size, resolution, links and time, and the List end adds
 * it to the list. Before adding it, the List end gives the video a date taken from its name if
 * Time was missing or unreadable. Thumbnail and URI paths are prefixed with
 * CameraEndpoints.baseUrl.
 */
package camera.xml.parser;

import com.qihoo.drive.ResolutionVersionUtils;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.camera.firmware.CameraEndpoints;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VideoListParser extends BaseXmlParser {

    private Video video = null;
    private VideoInfo videoInfo = new VideoInfo();

    /**
     * True only between a List start and end; video fields outside a List are ignored, which also
     * keeps the null video from being touched.
     */
    boolean inVideo = false;

    @Override
    protected BaseResponse createResult() {
        return getVideoInfo();
    }

    @Override
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("List".equals(localName)) {
            video = new Video();
            inVideo = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("TotalVideo".equals(currentElement)) {
            int totalVideo = getInt(ch, start, length);
            videoInfo.setTotalVideo(totalVideo);
        } else if ("Name".equals(currentElement)) {
            String name = getText(ch, start, length);
            if (inVideo) {
                video.setName(name);
            }
        } else if ("Length".equals(currentElement)) {
            String length_str = getText(ch, start, length);
            if (inVideo) {
                if (length_str != null) {
                    try {
                        // Drops the first three characters, e.g. "00:01:30" becomes "01:30". Text
                        // shorter than three characters throws; the exception is logged and the
                        // text is kept unchanged.
                        length_str = length_str.substring(3);
                    } catch (StringIndexOutOfBoundsException e) {
                        AppLog.warnWithTrace("parser", "length_str=" + length_str, e);
                    }
                }
                video.setLength(length_str);
            }
        } else if ("Size".equals(currentElement)) {
            String size = getText(ch, start, length);
            if (inVideo) {
                video.setSize(size);
            }
        } else if ("Resolution".equals(currentElement)) {
            String resolution = getText(ch, start, length);
            if (inVideo) {
                // Both the label and the width and height are derived from the same raw text by
                // ResolutionVersionUtils.
                video.setResolution(ResolutionVersionUtils.getResolutionLabel(resolution));
                video.setWidthAndHeight(ResolutionVersionUtils.parseResolution(resolution));
            }
        } else if ("Thumbnail".equals(currentElement)) {
            String thumbnail = getText(ch, start, length);
            if (inVideo) {
                video.setThumbnail(CameraEndpoints.baseUrl + thumbnail);
            }
        } else if ("URI".equals(currentElement)) {
            String uri = getText(ch, start, length);
            if (inVideo) {
                video.setUri(CameraEndpoints.baseUrl + uri);
            }
        } else if ("Time".equals(currentElement)) {
            String time_str = getText(ch, start, length);
            if (inVideo) {
                // Uses the same comma-separated format as photo times, e.g. "2016,03,05,09,10,00";
                // unparsable text leaves the date unset.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.getDefault());
                try {
                    Date time = formatter.parse(time_str);
                    video.setDate(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same rule as for photos: the first eight characters are read as MMddHHmm. For example,
     * "03050910" gives 5 March 09:10 in 2016, since the month is below 7. Short or non-numeric
     * names give the current time.
     */
    private Date parseDateFromName(String name) {
        if (name == null || name.length() < 8) {
            return new Date();
        }
        try {
            int month = Integer.parseInt(name.substring(0, 2));
            int day = Integer.parseInt(name.substring(2, 4));
            int hour = Integer.parseInt(name.substring(4, 6));
            int minute = Integer.parseInt(name.substring(6, 8));
            Calendar calendar = Calendar.getInstance();
            calendar.set(month < 7 ? 2016 : 2015, month - 1, day, hour, minute);
            AppLog.warn("parser", "parseDateTimeFromName name=" + name + " calendar=" + calendar);
            return calendar.getTime();
        } catch (NumberFormatException e) {
            AppLog.warnWithTrace("parser", "parseDateTimeFromName " + name, e);
            return new Date();
        }
    }

    @Override
    protected void onEndElement(String uri, String localName, String qName) throws SAXException {
        if ("List".equals(localName)) {
            // A time read from Time is kept; only a missing one is derived from the name.
            if (video.getDate() == null) {
                Date newDate = parseDateFromName(video.getName());
                video.setDate(newDate);
            }
            videoInfo.getVideoList().add(video);
            video = null;
            inVideo = false;
        }
    }

    protected VideoInfo getVideoInfo() {
        return videoInfo;
    }
}

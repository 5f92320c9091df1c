/*
 * Builds a PhotoInfo from a photo list reply: the TotalPhoto count plus one Photo for each List
 * element, which BaseXmlParser makes from the camera's numbered tags. A List start opens a new
 * Photo, child text fills its name, size, links and time, and the List end adds it to the list.
 * Before adding it, the List end gives the photo a date taken from its name if Time was missing or
 * unreadable. Thumbnail and URI paths are prefixed with CameraEndpoints.baseUrl.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.utils.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.camera.firmware.CameraEndpoints;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PhotoListParser extends BaseXmlParser {

    private Photo photo = null;
    private PhotoInfo photoInfo = new PhotoInfo();

    /**
     * True only between a List start and end; photo fields outside a List are ignored, which also
     * keeps the null photo from being touched.
     */
    boolean inPhoto = false;

    @Override
    protected BaseResponse createResult() {
        return getPhotoInfo();
    }

    @Override
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("List".equals(localName)) {
            photo = new Photo();
            inPhoto = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if ("TotalPhoto".equals(currentElement)) {
            int totalPhoto = getInt(ch, start, length);
            photoInfo.setTotalCount(totalPhoto);
        } else if ("Name".equals(currentElement)) {
            String name = getText(ch, start, length);
            if (inPhoto) {
                photo.setName(name);
            }
        } else if ("Size".equals(currentElement)) {
            String size = getText(ch, start, length);
            if (inPhoto) {
                photo.setSize(size);
            }
        } else if ("Thumbnail".equals(currentElement)) {
            String thumbnail = getText(ch, start, length);
            if (inPhoto) {
                photo.setThumbnail(CameraEndpoints.baseUrl + thumbnail);
            }
        } else if ("URI".equals(currentElement)) {
            String uri = getText(ch, start, length);
            if (inPhoto) {
                photo.setUri(CameraEndpoints.baseUrl + uri);
            }
        } else if ("Time".equals(currentElement)) {
            String time_str = getText(ch, start, length);
            if (inPhoto) {
                // Expects comma-separated fields, e.g. "2015,08,21,14,05,30". On ParseException
                // the date stays unset and the List end falls back to the name.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.getDefault());
                try {
                    Date time = formatter.parse(time_str);
                    photo.setDate(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads MMddHHmm from the first eight characters, e.g. "08211405.jpg" gives 21 August 14:05.
     * Months 1 to 6 get year 2016 and later months get 2015. Seconds and milliseconds stay those
     * of the current time. Names shorter than eight characters, or with non-digits in those
     * places, give the current time.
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
            AppLog.warn("GetPhotoListParser", "parseDateTimeFromName name=" + name + " calendar=" + calendar);
            return calendar.getTime();
        } catch (NumberFormatException e) {
            AppLog.warnWithTrace("GetPhotoListParser", "parseDateTimeFromName " + name, e);
            return new Date();
        }
    }

    @Override
    protected void onEndElement(String uri, String localName, String qName) throws SAXException {
        if ("List".equals(localName)) {
            // A time read from Time is kept; only a missing one is derived from the name.
            if (photo.getDate() == null) {
                Date newDate = parseDateFromName(photo.getName());
                photo.setDate(newDate);
            }
            photoInfo.getPhotoList().add(photo);
            photo = null;
            inPhoto = false;
        }
    }

    protected PhotoInfo getPhotoInfo() {
        return photoInfo;
    }
}

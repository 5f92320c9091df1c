/*
 * Wraps a value in open and close tags plus a newline, inserting the value as given.
 */
package camera.xml;

public class XmlUtil {


    public static String element(String elementName, String elementValue) {
        return "<" + elementName + ">" + text(elementValue) + "</" + elementName + ">\n";
    }

    public static String text(String text) {
        return text;
    }

}

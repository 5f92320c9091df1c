/*
 * Turns a camera's XML reply into a typed response object through SAX. parse first rewrites the
 * text in toInputStream: it wraps the body in a Smartphone root, turns numbered tags into List
 * elements and may wrap ID content in CDATA. parseStream then runs the shared handler, which
 * tracks the current element, captures any ErrorCode text itself and forwards every other event to
 * the subclass hooks. A subclass fills its own fields in onCharacters, and optionally in
 * onStartElement and onEndElement. createResult hands back the built object, which parseStream
 * marks OK unless an ErrorCode was seen.
 */
package camera.xml.parser;

import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.error.ResponseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is base class for all xml parser classes.
 */
public abstract class BaseXmlParser<T extends BaseResponse> {

    /**
     * Local name of the element whose text is being read. It is set at every start tag and cleared
     * at every end tag, so text that follows a child's end tag inside a parent arrives with null
     * and matches no hook.
     */
    protected String currentElement = null;

    /**
     * Text of the last ErrorCode element seen; any non-empty value turns the parse into a thrown
     * ResponseException instead of a result.
     */
    private String errorCode = null;

    /**
     * Callers pass the raw camera output, not a prepared document, because the text goes through
     * toInputStream first.
     */
    public T parse(String xmlString) throws ResponseException {
        InputStream inputStream = toInputStream(xmlString);
        return parseStream(inputStream);
    }

    /**
     * Returns null only when the stream is null; otherwise it yields the subclass result or
     * throws.
     */
    protected T parseStream(InputStream inputStream) throws ResponseException {
        T response = null;
        if (inputStream != null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The hooks match on localName, which a parser fills only when namespace aware.
            factory.setNamespaceAware(true);
            try {
                // camera responses never need external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException e) {
                // the parser does not support these features; keep its defaults
            }
            SAXParser parser;
            try {
                parser = factory.newSAXParser();
            } catch (ParserConfigurationException | SAXException e) {
                ResponseException errorException = new ResponseException(ResponseException.ErrorType.ERROR_TYPE_XML_FORMAT_ERROR);
                e.printStackTrace();
                throw errorException;
            }
            // Any parse failure becomes a ResponseException of the XML format error type,
            // including a SAXException thrown by a subclass hook; the original exception is only
            // printed.
            try {
                parser.parse(inputStream, handler);
            } catch (SAXException | IOException e) {
                ResponseException errorException = new ResponseException(ResponseException.ErrorType.ERROR_TYPE_XML_FORMAT_ERROR);
                e.printStackTrace();
                throw errorException;
            }
            // Checked after the parse, so a reply carrying ErrorCode is rejected even when the
            // rest of it parsed; an empty ErrorCode element counts as no error.
            if (errorCode != null && !errorCode.equals("")) {
                AppLog.error("BaseParser", "errorCode=" + errorCode);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorCode(errorCode);
                errorResponse.setResultStatus(BaseResponse.Result.Result_Fail);
                throw new ResponseException(errorResponse);
            }
            // createResult is reached only after a successful parse and the error check.
            response = createResult();
            response.setResultStatus(BaseResponse.Result.Result_OK);
        }
        return response;
    }

    protected InputStream toInputStream(String xmlString) {
        // After the declaration is removed, cutting at its old index drops whatever text preceded
        // it, e.g. "ok" followed by the declaration and "<A/>" becomes "<A/>".
        int index = xmlString.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        String tempData = xmlString.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
        if (index != -1) {
            tempData = tempData.substring(index, tempData.length());
        }
        // then wrap the ID content in CDATA
        String cchar = "ID";
        // When an ID element is present, every ID tag and newline is removed. The whole remaining
        // body then becomes the CDATA text of one ID element, so markup characters in it are read
        // as text.
        if (tempData.contains("<" + cchar + ">")) {
            String xmlContent = tempData.replace("<" + cchar + ">", "");
            xmlContent = xmlContent.replace("</" + cchar + ">", "").replace("\n", "");
            String xmlChar = "<![CDATA[%d]]>";
            tempData = xmlChar.replace("%d", xmlContent);
            tempData = "<" + cchar + ">" + tempData + "</" + cchar + ">";
        }
        // The Smartphone root gives a reply made of several top-level elements the single root an
        // XML document needs.
        String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Smartphone>" + tempData + "</Smartphone>";
        // Closing numbered tags must be rewritten first: "</3>" becomes "</List>", and then the
        // next pattern turns "<3>" into <List id="3">. In the other order, "</3>" would match the
        // opening pattern.
        data = data.replaceAll("</+(\\d+)/?>", "</List>");
        data = data.replaceAll("</?(\\d+)/?>", "<List id=\"$1\">");
        try {
            // Returns null only if the runtime lacks UTF-8, which every Java runtime must support;
            // parseStream then returns null.
            return new ByteArrayInputStream(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AppLog.warnWithTrace("BaseParser", "addRootElement ", e);
            return null;
        }
    }

    /**
     * Shared SAX handler; it receives every event and decides which ones reach the subclass hooks.
     */
    private DefaultHandler handler = new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            currentElement = localName;
            // ErrorCode start tags are kept from subclasses.
            if (!"ErrorCode".equals(currentElement)) {
                onStartElement(uri, localName, qName, attributes);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if ("ErrorCode".equals(currentElement)) {
                // Each characters call inside ErrorCode replaces the stored text with its trimmed
                // chunk.
                errorCode = getText(ch, start, length);
            } else {
                onCharacters(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Tested against currentElement rather than localName. After a child ends,
            // currentElement is null, so the parent's end tag still reaches onEndElement, while an
            // ErrorCode end tag does not.
            if (!"ErrorCode".equals(currentElement)) {
                onEndElement(uri, localName, qName);
            }
            currentElement = null;
        }
    };

    /**
     * Does nothing by default; subclasses override it to open a new record when a grouping element
     * starts.
     */
    protected void onStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    }

    /**
     * Called with each text chunk outside ErrorCode; currentElement tells which element the chunk
     * belongs to, and SAX may split one text node into several calls.
     */
    protected abstract void onCharacters(char[] ch, int start, int length) throws SAXException;

    protected void onEndElement(String uri, String localName, String qName) throws SAXException {

    }

    /**
     * Returns the object the hooks filled in; parseStream then sets its status to OK.
     */
    protected abstract T createResult();

    /**
     * Returns the text of one chunk with surrounding whitespace removed.
     */
    public String getText(char[] ch, int start, int length) {
        return new String(ch, start, length).trim();
    }

    /**
     * Returns 0 when the trimmed text is not a decimal int, e.g. "" or "12a"; " 42 " gives 42.
     */
    public int getInt(char[] ch, int start, int length) {
        String str = getText(ch, start, length);
        int value = 0;
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Works like getInt for long values; sizes use it so values beyond the int range are kept.
     */
    public long getLong(char[] ch, int start, int length) {
        String str = getText(ch, start, length);
        long value = 0;
        if (str != null) {
            try {
                value = Long.parseLong(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}

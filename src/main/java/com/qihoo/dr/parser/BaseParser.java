/*
 * Provides the shared SAX pipeline for replies stored in files. parse may first rewrite the file
 * into a single well-formed document, then parses it with a namespace-aware SAX parser and sends
 * each callback through one private handler to the subclass hooks onElementStart, onCharacters and
 * onElementEnd. The handler keeps the open element's local name in currentTag, which subclasses
 * read, and sends ErrorCode text into errorCode. After parsing, a non-empty error code becomes a
 * ResponseException; otherwise the subclass's getResponse result is marked OK and returned. Both
 * fields live on the instance, and parse does not reset them.
 */
package com.qihoo.dr.parser;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析基类
 */
public abstract class BaseParser<T extends BaseResponse> {

    private static final String TAG = "BaseParser";
    /**
     * Elements with this local name are handled here and never reach the subclass hooks.
     */
    private static final String TAG_ERROR_CODE = "ErrorCode";

    /**
     * Local name of the element opened most recently, set back to null by every end tag, so text
     * that follows a closed child arrives with currentTag null.
     */
    protected String currentTag = null;
    /**
     * Last trimmed text seen inside an ErrorCode element; parse turns a non-empty value into a
     * ResponseException.
     */
    private String errorCode = null;

    /**
     * result is a file path, not XML text. A null path returns null without reading anything.
     */
    public T parse(String result) throws ResponseException {
        T response = null;
        if (result != null) {
            File file = new File(result);

            //将现在产品回复的命令，添加根元素，只有XML解析的时候需要，JSON借用数据模板的时候只需要获取element即可
            if(hasRootElement()){
                // The file on disk is overwritten with the wrapped form before the SAX parser
                // reads it.
                addRootElement(result);
            }

            //  构建XML解析器
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handlers match on localName, which a parser fills only when namespace aware.
            spf.setNamespaceAware(true);
            // 不解析外部实体
            try {
                // If the factory rejects either feature, the stack trace is printed and parsing
                // goes on with the factory defaults.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SAXParser sp;
            try {
                // Every setup, I/O or SAX failure is reported as ERROR_TYPE_XML_FORMAT_ERROR.
                sp = spf.newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                throw new ResponseException(ResponseException.ERROR_TYPE_XML_FORMAT_ERROR);
            } catch (SAXException e) {
                e.printStackTrace();
                throw new ResponseException(ResponseException.ERROR_TYPE_XML_FORMAT_ERROR);
            }

            // 开始解析xml文件
            try {
                // The handler runs synchronously, so the subclass response and errorCode are
                // complete once this returns.
                sp.parse(file, xmlHandler);
            } catch (SAXException e) {
                e.printStackTrace();
                throw new ResponseException(ResponseException.ERROR_TYPE_XML_FORMAT_ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                throw new ResponseException(ResponseException.ERROR_TYPE_XML_FORMAT_ERROR);
            }

            //判断是否返回错误信息，如果有则抛出异常
            if(errorCode != null && !(errorCode.equals(""))){
            	Log.e(TAG, "errorCode=" + errorCode);
            	ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorCode(errorCode);
                errorResponse.setResultStatus("FAIL");
                throw new ResponseException(errorResponse);
            }
            
            // OK is set only on this path, after the error check has passed.
            response = getResponse();
            response.setResultStatus("OK");
        }
        return response;
    }

    // 封装响应数据成员
    protected abstract T getResponse();

    /**
     * Called for every text chunk outside ErrorCode, including whitespace between tags and text
     * while currentTag is null, so implementations test currentTag first.
     */
    protected abstract void onCharacters(char ch[], int start, int length)
            throws SAXException;
    
    //此函数用于规定是否含有根元素，子类可覆盖成true或false，解析JSON文件时应重写此函数
    protected boolean hasRootElement(){
    	return true;
    }
    
    //此函数用于添加根元素<Smartphone>,如果要解析json则应该重写一个函数
    protected void addRootElement(String filePath){
        // Wraps the raw reply in <Smartphone>, turns numeric tags into List elements and writes
        // the result back to the same path.
        String fileContent = FileUtil.readFile(filePath);

        String startHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        //处理网页中含有控制字符的特殊case，处理方法：将转译符号刨除再把所有<ID></ID>中的内容处理成CDATA格式
        if(fileContent.contains("<ID>"))
        {
            // Example: "<?xml ...?>\n<ID>abc</ID>\n" is cut after the declaration, loses its ID
            // tags and newlines to give "abc", and ends as "<ID><![CDATA[abc]]></ID>".
            int declIndex = fileContent.indexOf(startHead);
            if(declIndex!=-1)
            {
                fileContent = fileContent.substring(declIndex + startHead.length());
            }
            fileContent = fileContent.replace("<ID>","");
            fileContent = fileContent.replace("</ID>","");
            // Newlines are removed from the whole content, not only from inside ID.
            fileContent = fileContent.replace("\n","");
            //增加CDATA标签为
            String prefix = "<![CDATA[";
            String suffix = "]]>";
            String cdata = prefix+"%d"+suffix;
            fileContent = cdata.replace("%d",fileContent);

            String newPrefix = "<ID>";
            newPrefix = newPrefix + fileContent;
            newPrefix = newPrefix + "</ID>";
            fileContent = newPrefix;
        }

        //将<?xml version="1.0" encoding="UTF-8"?>填到指定的位置
        int startIndexID = fileContent.indexOf(startHead);
        // The index is taken before the declaration is removed, so the substring drops whatever
        // came before it, e.g. "xy<?xml ...?><A/>" keeps only "<A/>".
        fileContent = fileContent.replace(startHead, "");
        if(startIndexID!=-1)
        {
            fileContent = fileContent.substring(startIndexID,fileContent.length());
        }

        //增加根元素<Smartphone></Smartphone>
        String responseStartLabel = "<Smartphone>";
        String responseEndLabel = "</Smartphone>";
        // The declaration is put back once, at the very front, ahead of the new root element.
        fileContent = startHead + responseStartLabel + fileContent +responseEndLabel;

        //处理List元素，如<18>和</18>替换成列表元素<List id="18"></List>
        String regex1 = "</+(\\d+)/?>";
        // Closing numeric tags are replaced first; otherwise the next pattern, which also matches
        // "</18>", would turn them into opening tags.
        fileContent = fileContent.replaceAll(regex1, "</List>");

        String regex2 = "</?(\\d+)/?>";
        // The captured digits become the id attribute: "<5>" gives <List id="5">.
        fileContent = fileContent.replaceAll(regex2, "<List id=\"$1\">");

        // getBytes() encodes with the platform default charset.
        FileUtil.writeFile(filePath,fileContent.getBytes());
    }

    /**
     * Trims surrounding whitespace, so "  7 \n" gives "7".
     */
    public String getStringValue(char ch[], int start, int length) {
        return new String(ch, start, length).trim();
    }

    /**
     * Any parse failure gives 0, e.g. " 42 " gives 42 and "4a" gives 0.
     */
    public int getIntValue(char ch[], int start, int length) {
        int intValue = 0;
        String str = getStringValue(ch, start, length);
        if (str != null) {
            try {
                intValue = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return intValue;
    }

    /**
     * A parse failure gives 0.0f.
     */
    public float getFloatValue(char ch[], int start, int length) {
        float floatValue = 0;
        String str = getStringValue(ch, start, length);
        if (str != null) {
            try {
                floatValue = Float.parseFloat(str);

            } catch (Exception e) {
            }
        }
        return floatValue;
    }

    /**
     * A parse failure gives 0.0.
     */
    public double getDoubleValue(char ch[], int start, int length) {
        double floatValue = 0;
        String str = getStringValue(ch, start, length);
        if (str != null) {
            try {
                floatValue = Double.parseDouble(str);

            } catch (Exception e) {
            }
        }
        return floatValue;
    }

    /**
     * Default no-op hook; subclasses override it to open a record.
     */
    protected void onElementStart(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

    }

    protected void onElementEnd(String uri, String localName, String qName)
            throws SAXException {

    }

    /**
     * The single handler that links SAX events to currentTag, errorCode and the subclass hooks.
     */
    private DefaultHandler xmlHandler = new DefaultHandler() {

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            currentTag = localName;
            if(!TAG_ERROR_CODE.equals(currentTag))
            	onElementStart(uri, localName, qName, attributes);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        	// When an ErrorCode's text comes in several chunks, each chunk overwrites errorCode,
        	// so the last one wins.
        	if(TAG_ERROR_CODE.equals(currentTag)){
        		errorCode = getStringValue(ch, start, length);
        	}
        	else
        		onCharacters(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
        	// Tests currentTag rather than localName; a parent's end follows a child's end, when
        	// currentTag is already null, so the parent's end is still forwarded.
        	if(!TAG_ERROR_CODE.equals(currentTag))
        		onElementEnd(uri, localName, qName);
            currentTag = null;
        }

    };

}

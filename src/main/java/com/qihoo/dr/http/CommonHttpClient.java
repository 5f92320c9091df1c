/*
 * Collects a URL, query or form parameters, files, headers, cookies and fallback parameters, then
 * sends one request with Apache HttpClient (GET, POST, PUT) or with HttpURLConnection (form or
 * multipart POST). Callers fill the request through the add and set methods, then call one of
 * getByte, getString, get, post, postByte, put or postUseingConnection. The start*Connection
 * helpers merge the fallback parameters, build the request and keep it and its client in fields,
 * so closeHttpClient can shut both down. get and post retry recursively while the body carries a
 * busy message, sharing the count field as their limit.
 */
package com.qihoo.dr.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.util.CommonUtil;
import com.qihoo.dr.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class CommonHttpClient {

	private static final String TAG = "CommonHttpClient";
	/**
	 * Kept so that closeHttpClient can abort the request that is in flight.
	 */
	protected HttpRequestBase request;//保存请求的request
	protected DefaultHttpClient client;//保存连接client，如要中断传输时需要使用
	/**
	 * When non-null, POST and PUT bodies are XML wrapped in an element of this name; when null,
	 * they are sent as name=value pairs.
	 */
	protected String postXmlTag;
	protected String url;
	/**
	 * In milliseconds; used for both connect and socket timeouts, and postUseingConnection doubles
	 * it for reads.
	 */
	protected int timeout = 30000;
	/**
	 * Ordered and may hold the same name more than once; values are stored already comma-joined
	 * and, if requested, URL-encoded, and are later sent exactly as stored.
	 */
	protected List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	/**
	 * Any entry here switches postUseingConnection to a multipart body; adding a file under an
	 * existing name replaces the earlier file.
	 */
	protected Map<String, File> fileParams = new HashMap<String, File>();
	/**
	 * Read by checkNAddDefaultParam, which adds an entry only when params has no pair of that
	 * name.
	 */
	protected Map<String, String> defaultParams = new HashMap<String, String>();
	protected List<Header> headerList = new ArrayList<Header>();
	protected HttpParams httpParams = new BasicHttpParams();
	/**
	 * Applied by setDefaultParams, which overwrites this field with an http-scheme copy when the
	 * URL is https.
	 */
	protected HttpHost proxy;
	/**
	 * When true, GET requests leave out the t=<millis> cache-busting parameter.
	 */
	protected boolean mIsImageCall;
	protected Context context;
	/**
	 * Copied into the client's cookie store by startGetConnection only; POST and PUT ignore it.
	 */
	protected List<Cookie> cookieList = new ArrayList<Cookie>();
	/**
	 * Busy-retry counter for get and post; only the constructor resets it, so retries made in
	 * earlier calls on the same instance count toward the limit of 5.
	 */
	int count = 0;
	
	private OnDownLoadListener downLoadListener;
	
	/**
	 * A null timeout keeps the 30000 ms default.
	 */
	public CommonHttpClient(String u,Context c,Integer to){
	     if(to != null){
	    	 timeout = to;
	     }
	     url = u;
	     context = c;
	     count = 0 ;
	     Log.i(TAG, "CommonHttpClient");
	}

	
	/**
	 * Headers accumulate and duplicates are kept; every request built afterwards receives all of
	 * them.
	 */
	public void addHeader(String name,String value){
        BasicHeader header = new BasicHeader(name,value);
        headerList.add(header);
	}
	     
	public void addParam(String name,Object value){
		addParam(name,value,false);
	}
	public void addParamEncode(String name,Object value){
		addParam(name,value,true);
	}
	public void setParamByName(String name,String value,boolean encode ){
		String temp = "";
		if(value != null){
			if(encode){
				// The one-argument encode uses the platform default charset, unlike the UTF-8 used
				// in addParam.
				temp = URLEncoder.encode(value);		
			}else{
				temp = value;
			}
		}
		url = url.replaceAll("\\$\\{"+name+"\\}", temp);
	}
	
	
	/**
	 * Null names or values are ignored, Files go to fileParams, and everything else becomes one
	 * string pair; an empty Collection adds nothing.
	 */
	private void addParam(String name,Object value,boolean needEncode){
		if(name == null || value == null) return;
		
		if(value instanceof File){
			File file = (File) value;
			fileParams.put(name, file);
		}else{
			String temp = null;
			
			if(value instanceof Collection){
				Collection<Object> list = (Collection) value;
				if(list.size() > 0 ){
					StringBuffer str = new StringBuffer("");
					Iterator i = list.iterator();
					while(i.hasNext()){
						Object m = i.next();;
						// A comma goes before every element except while the buffer is still
						// empty, so [1, 2, 3] gives "1,2,3", while ["", "a"] gives "a" because the
						// empty first element leaves the buffer empty.
						if(str.toString().equals("")){

						}else{
							str.append(",");
						}
						
						str.append(m);
					}
					temp = str.toString();
				}
			}else{
				temp = value.toString();
			}
			
			if(temp != null){
				if(needEncode){	
				    try {
						// If encoding fails, the raw value is stored.
						temp = URLEncoder.encode(temp,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				params.add(new BasicNameValuePair(name, temp));
			}
			
		}
		
	}
	
	public void addResParams(String value){
		addResParams(value,false);
	}
	public void addResParams(String value,boolean needEncode){
	   if(!url.endsWith("/")){
		   url = url+"/";
	   }
	   String temp = value;
	   if(needEncode){
		   try {
			   temp = URLEncoder.encode(value,"utf-8");
		   } catch (UnsupportedEncodingException e) {
		   }
	   }
	   url = url+temp;
	}
	/**补充尚未设置的默认参数**/
	private void checkNAddDefaultParam(){
		List<String> names=new ArrayList<String>();
		for(Iterator i=params.iterator();i.hasNext();){
			NameValuePair p=(NameValuePair)i.next();
			String s=p.getName();
			names.add(s);
		}
		Set<String> keys = defaultParams.keySet();
		for(Iterator<String> i = keys.iterator();i.hasNext();){
			String name = i.next();
			if(!names.contains(name)){
				addParam(name, defaultParams.get(name));
			}
		}
	}
	
	
	public void setPostXmlTag(String tag){
		this.postXmlTag = tag;
	}
	
    /**
     * Writes into the shared httpParams object, so settings from an earlier request stay on the
     * next one.
     */
    protected void setDefaultParams(){
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams,true);
		
		if(proxy != null){
			if(url.startsWith("https")){
				proxy = new HttpHost(proxy.getHostName(), proxy.getPort(), "http");
			}
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

    }
	
	protected HttpResponse startGetConnection() throws Exception{
			if(!url.startsWith("https")){
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				client = new DefaultHttpClient(params);
			}
				checkNAddDefaultParam();
				if(cookieList != null){
					for (Cookie cookie : cookieList) {
						// Cookies go into the client created just above, so they apply only to
						// this request.
						client.getCookieStore().addCookie(cookie);
					}
				}
				StringBuilder urlSb = new StringBuilder(url);
				for(Iterator i=params.iterator();i.hasNext();){
					NameValuePair p=(NameValuePair)i.next();
					if(urlSb.toString().contains("?")){
						urlSb.append("&");
					}else{
						urlSb.append("?");
					}
					urlSb.append(p.getName()+"="+p.getValue());
				}
				// If the URL already has a query, '&' is added before t=; for an image call with
				// params this leaves a trailing '&' that nothing follows.
				if(urlSb.toString().contains("?")){
					urlSb.append("&");
				}else if(!mIsImageCall){
					urlSb.append("?");
				}
				if(!mIsImageCall)urlSb.append("t="+System.currentTimeMillis());
				Log.i("get", " url >>  " + urlSb.toString());
				request = new HttpGet();
				request.setURI(new URI(urlSb.toString().trim()));
		request.setHeaders(headerList.toArray(new Header[headerList.size()]));
		setDefaultParams();
		request.setParams(httpParams);
		return client.execute(request);
	}
	
	/**
	 * Reads the whole body into memory and returns null when the entity has no content stream. A
	 * status other than 200 throws ConnectionException; the client is closed in finally whether or
	 * not the read succeeded.
	 */
	public byte[] getByte() throws Exception{

		InputStream in = null;
		byte[] bstr = null;
		try{
			HttpResponse response = startGetConnection();
			int http_status = response.getStatusLine().getStatusCode();
			if(http_status != HttpStatus.SC_OK){
				Log.e(TAG, "getByte() URL="+url+"  status="+http_status);
				throw new ConnectionException(url,http_status);
			}
			in = response.getEntity().getContent();
			ByteArrayOutputStream bb = new ByteArrayOutputStream();
			if(in != null){
				byte[] tmp = new byte[4096];
				int l=-1;
				while((l= in.read(tmp))!=-1){
					bb.write(tmp,0,l);
				}
				bstr = bb.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			closeHttpClient();
		}
		return bstr;
	}
	
	/**
	 * Strips a UTF-8 byte-order mark and decodes with the platform default charset.
	 */
	public String getString() throws Exception{
		byte[] b = getByte();
		b = CommonUtil.removeUTF8Bom(b);
		String str = new String(b);
		Log.i("getString", " str >>>  " + str);
		return str;
	}

	/**
	 * Streams the body into filename, checking each 4096-byte chunk for the busy message. On a
	 * hit, while count is below 5, it waits 2 s and calls itself, which reopens and truncates the
	 * same file. Once count reaches 5, every chunk read is replaced by
	 * "<ErrorCode>-10</ErrorCode>", so the file holds that text once per chunk.
	 */
	public void get(String filename) throws Exception{
		InputStream in = null;
		FileOutputStream fo = null;
		try{
			HttpResponse response = startGetConnection();
			int  http_status = response.getStatusLine().getStatusCode();
			if(http_status != HttpStatus.SC_OK){
				throw new ConnectionException(url,response.getStatusLine().getStatusCode());
			}
			in = response.getEntity().getContent();
			fo = new FileOutputStream(filename);
			if(in != null){
				byte[] tmp = new byte[4096];
				while(true){
					int l = in.read(tmp);
					if (l==-1) {
		                break;
		            }else {
						String str = new String(tmp, 0, l);
						if(count<5){
							if(str.contains("System is under busy , Please try again later.")){
								// Saved because the recursive call replaces the client field with
								// a new client.
								DefaultHttpClient busyClient = client;
								Thread.sleep(2000);
								count++;
								try{
									get(filename);
								}finally{
									// The recursive call's finally closes its own client, and the
									// outer finally closes whatever client now holds, which is the
									// new one, so the client of this attempt is shut down here or
									// it would stay open.
									if(busyClient != client){
										busyClient.getConnectionManager().shutdown();
									}
								}
								// Returns without writing anything more, so the outer finally
								// closes a stream that has not written since the retry filled the
								// file.
								return;
							}else{
								if(downLoadListener!=null){
									downLoadListener.onDownLoadData(l);
								}
								fo.write(tmp, 0, l);
							}
						}else{
							String outxml = "<ErrorCode>-10</ErrorCode>";
							fo.write(outxml.getBytes(),0, outxml.getBytes().length);
						}
		            }	             
				}
			}
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fo != null){
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeHttpClient();
			// Runs even when the download throws, so the file must exist by then.
			FileUtil.removeFileUTF8Bom(filename);
		}
	 }
	
	/**
	 * With postXmlTag "req" and params a=1, the body is the XML declaration followed by
	 * <req><a><![CDATA[1]]></a></req>. With a null tag it is "&a=1&b=2", with a leading '&'. No
	 * Content-Type is set here, so it comes only from headerList, and for https URLs client must
	 * already be set.
	 */
	protected HttpResponse startPostConnection() throws Exception{
		HttpResponse response;
		try {
			if(!url.startsWith("https")){
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(params);
		    }

			checkNAddDefaultParam();
			Log.i("post", " url >>  " + url.toString());
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			xml.append("<"+postXmlTag+">");
			for(Iterator i=params.iterator(); i.hasNext();){
				NameValuePair p=(NameValuePair)i.next();
				Log.i("post", "&" + p.getName() + "=" + p.getValue());
				
				xml.append("<"+p.getName()+"><![CDATA["+p.getValue()+"]]></"+p.getName()+">");
			}
			xml.append("</"+postXmlTag+">");
			Log.i("post", " request xml 1111>>  " + xml.toString());
			
			if(postXmlTag != null){
			    Log.i("post", " request xml >>  " + xml.toString());
			}
			HttpPost httpPost = new HttpPost(url);
			request = httpPost;
			
			StringEntity strEntity =  null;

			if(postXmlTag != null){
				strEntity =  new StringEntity(xml.toString(),"utf-8");
			}else{
				StringBuffer postParam = new StringBuffer();
				for(BasicNameValuePair bvp: params){
					postParam.append('&');
					postParam.append(bvp.getName());
					postParam.append('=');
					postParam.append(bvp.getValue());
				}
				strEntity = new StringEntity(postParam.toString(),"utf-8");
				
			}
			
			httpPost.setEntity(strEntity);
			
			httpPost.setHeaders(headerList.toArray(new Header[headerList.size()]));
			setDefaultParams();
			httpPost.setParams(httpParams);
			response = client.execute(httpPost);
		} catch (Exception e) {
			throw e;
		}
		return response;
	}
	/**
	 * A status other than 200 writes the error body into filename and then throws
	 * ConnectionException, so callers can read the server's error from the file. A 200 body is
	 * saved with the same busy-retry rule as get, and the file content is logged at the end.
	 */
	public void post(String filename) throws Exception{
		InputStream in = null;
		FileOutputStream fo = null;
		try{
			HttpResponse response = startPostConnection();
			int  http_status = response.getStatusLine().getStatusCode();
			Log.i("http", " httpStatus >>>  " + http_status);
			if(http_status !=200){
				Log.e("CommonHttpClient", " ConnectionException >>> url >>>  " + url + "  stauts=" + response.getStatusLine().getStatusCode());
				in=response.getEntity().getContent();  
			    fo = new FileOutputStream(filename);  
			    if(in != null){
					byte[] tmp = new byte[4096];
					int l=-1;
					while((l= in.read(tmp))!=-1){
						fo.write(tmp,0,l);
					}
				}
				Log.i("http", " http error >> " + http_status + " , file >>  "+ FileUtil.readFile(filename));
				throw new ConnectionException(url,response.getStatusLine().getStatusCode());
			}
			in=response.getEntity().getContent();  
			fo = new FileOutputStream(filename);  
		    if(in != null){
				byte[] tmp = new byte[4096];
				while(true){
					int l = in.read(tmp);
					if (l==-1) {
		                break;
		            }else {
						String str = new String(tmp);
						if(count<5){
							if(str.contains("System is under busy , Please try again later.")){
								DefaultHttpClient busyClient = client;
								Thread.sleep(2000);
								count++;
								try{
									post(filename);
								}finally{
									if(busyClient != client){
										busyClient.getConnectionManager().shutdown();
									}
								}
								return;
							}else{
								fo.write(tmp,0,l);
							}
						}else{
							String outxml = "<ErrorCode>-10</ErrorCode>";
							fo.write(outxml.getBytes(),0, outxml.getBytes().length);
						}
		            }
					
				}
			}
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fo != null){
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeHttpClient();
		}
		try {
			String str = FileUtil.readFile(filename);
			Log.i("post", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same reading and closing rules as getByte, but sends the POST built by startPostConnection.
	 */
	public byte[] postByte() throws Exception{
		InputStream in = null;
		byte[] bstr = null;
		try{
			HttpResponse response = startPostConnection();
			Log.i("postByte", " http status >>>  " + response.getStatusLine().getStatusCode());
			int http_status = response.getStatusLine().getStatusCode();
			if(http_status != HttpStatus.SC_OK){
				Log.e(TAG, "getByte() URL="+url+"  status="+http_status);
				throw new ConnectionException(url,http_status);
			}
			in = response.getEntity().getContent();
			ByteArrayOutputStream bb = new ByteArrayOutputStream();
			if(in != null){
				byte[] tmp = new byte[4096];
				int l=-1;
				while((l= in.read(tmp))!=-1){
					bb.write(tmp,0,l);
				}
				bstr = bb.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ex", e.getMessage());
			throw e;
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			closeHttpClient();
		}
		return bstr;
	}
	/**用于在中断http传输时，释放http连接
	 */
	public void closeHttpClient(){
		if (client!=null){
			client.getConnectionManager().shutdown();
		}
		if(request != null){
			request.abort();
		}
	}
	
	/**
	 * Without files the body is form-urlencoded through encodeParameters, which encodes values
	 * again, so a value added with addParamEncode as "a b" is stored as "a+b" and sent as "a%2Bb".
	 * With files, the multipart body holds one text part per param, one part per file and then the
	 * closing boundary. A 200 response is decoded with the platform default charset; any other
	 * status throws.
	 */
	public String postUseingConnection() throws Exception {
		checkNAddDefaultParam();//参数检查
		// A random UUID is unlikely to appear inside any part, so it can serve as the part
		// delimiter.
		String BOUNDARY = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		InputStream input = null;
		byte[] resultBytes = null;
		try {
			Log.i(TAG, " url >>>>>  " + url);;
			URL connectUrl = new URL(url);
			conn = (HttpURLConnection) connectUrl.openConnection();
			
			for(Header header:headerList){
				conn.setRequestProperty(header.getName(),header.getValue());
			}
			conn.setConnectTimeout(timeout);
			// Reads get twice the connect timeout, e.g. 60000 ms with the 30000 ms default.
			conn.setReadTimeout(timeout*2);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestMethod("POST");
			if(fileParams.isEmpty()){
				String postParam = "";

				if(params != null){
					postParam = encodeParameters(params);
				}
				Log.i(TAG, " postParam >>>>>  " + postParam);
				byte[] data = postParam.getBytes("UTF-8");
				conn.setRequestProperty("Content-Length", Integer.toString(data.length));
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = new DataOutputStream(conn.getOutputStream());
				out.write(data);
				
			}else{
				conn.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
				out = new DataOutputStream(conn.getOutputStream());
				StringBuilder strBuf = new StringBuilder();
				for(Iterator i=params.iterator(); i.hasNext();){
					NameValuePair p=(NameValuePair)i.next();
					strBuf.append("--");
					strBuf.append(BOUNDARY);
					strBuf.append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\""+p.getName()+"\"\r\n");
					strBuf.append("Content-Type: text/plain; charset=US-ASCII\r\n");
					strBuf.append("Content-Transfer-Encoding: 8bit\r\n");
					strBuf.append("\r\n");
				    strBuf.append(p.getValue());
				    strBuf.append("\r\n");
				}
				// Text parts are converted with the platform default charset even though each part
				// declares US-ASCII.
				out.write(strBuf.toString().getBytes());
				// file
				if (fileParams != null) {
		            for (Entry<String, File> entry : fileParams.entrySet()) {
		            	
		            	String filename = entry.getValue().getName();
		            	String contentType = "application/octet-stream";
		    			// A match must come after index 0, so a file named exactly ".png" stays
		    			// application/octet-stream, while "a.png.txt" is labelled image/png
		    			// because the extension may appear anywhere after the first character.
		    			if (filename.lastIndexOf(".gif") > 0) {
		    				contentType = "image/gif";
		    			} else if (filename.lastIndexOf(".png") > 0) {
		    				contentType = "image/png";
		    			} else if (filename.lastIndexOf(".jpeg") > 0 ||filename.lastIndexOf(".jpg") > 0) {
		    				contentType = "image/jpeg";
		    			} 
		    			StringBuilder fileSb = new StringBuilder();
		    			fileSb.append("--");
		    			fileSb.append(BOUNDARY);
		    			fileSb.append("\r\n");
		    			fileSb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"; filename=\"" + filename
								+ "\"" + "\r\n");
		    			fileSb.append("Content-Type: " + contentType + "; charset="
								+ "UTF-8" + "\r\n");
		    			fileSb.append("Content-Transfer-Encoding: binary\r\n");
		    			fileSb.append("\r\n");
		    			out.write(fileSb.toString().getBytes());
		    			FileInputStream in = null;
		    			try{
			    			in = new FileInputStream(entry.getValue());
			    			byte[] buf = new byte[1024];
			    			int num = -1;
			    			while((num = in.read(buf))!=-1){
			    				out.write(buf, 0, num);
			    			}
		    			} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}finally{
							if(in != null){
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
		    			out.write("\r\n".getBytes());
		            }
		            // The closing boundary tells the server that no more parts follow.
		            byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
		            out.write(end_data);
		        }
			}			
			out.flush();
			// Reading the response code completes the request and blocks for at most the read
			// timeout.
			int res = conn.getResponseCode();
			Log.i("res", " res >>>   " + res);;
			if (res == HttpURLConnection.HTTP_OK){
				input = conn.getInputStream();
				if(input != null){
				    byte[] buf = new byte[4096];
				    ByteArrayOutputStream bb = new ByteArrayOutputStream(1024);
				    int l=-1;
				    while((l=input.read(buf))!=-1){
				   	    bb.write(buf,0,l);
				    }
				    resultBytes = bb.toByteArray();
				}
			}else{
				Log.e("post", " response message >>> " + conn.getResponseMessage());
				Log.e(TAG, "postUseingConnection() URL=" + url + "  status=" + res);
				throw new ConnectionException(url, res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		String str = null;
		if(resultBytes != null){
			str = new String(resultBytes);
		}
		Log.i(TAG, " str >>> " + str);;
		return str;
	}

    /**
     * Encodes each name and value as UTF-8 and joins them with '&'; [a="x y", b="1"] gives
     * "a=x+y&b=1", and an empty list gives "".
     */
    public static String encodeParameters(List<BasicNameValuePair> postParams) {
    	StringBuffer buf = new StringBuffer();
    	for (int j = 0; j < postParams.size(); j++) {
    		if (j != 0) {
    			buf.append("&");
    		}
    		try {
    			buf.append(java.net.URLEncoder.encode(postParams.get(j).getName(), "UTF-8"))
    					.append("=").append(
    							java.net.URLEncoder.encode(postParams.get(j).getValue(), "UTF-8"));
    		} catch (java.io.UnsupportedEncodingException neverHappen) {
    		}
    	}
    	return buf.toString();
    }
	
    /**
     * True only when an active network exists and is in the CONNECTED state; a missing service or
     * no active network gives false.
     */
    public static boolean hasValidNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.i("connectivity", " connectivity >>>>>>  " + cm);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.getState() == State.CONNECTED) {
				return true;
			}

		}
		return false;
	}
    
    /**
     * The XML text is built even when postXmlTag is null but is sent only when it is non-null;
     * otherwise UrlEncodedFormEntity encodes the pairs itself, unlike the raw "&name=value" body
     * of a POST. For https URLs client must already be set.
     */
    protected HttpResponse startPutConnection() throws Exception{
		HttpResponse response;
		if(!url.startsWith("https")){
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(params);
		}
		checkNAddDefaultParam();
		
		Log.i("post", " url >>  " + url);
		
		String xml = new String("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		xml = xml+"<"+postXmlTag+">";
		for(Iterator i=params.iterator(); i.hasNext();){
			NameValuePair p=(NameValuePair)i.next();
			Log.i("post", "&" + p.getName() + "=" + p.getValue());
			
			xml = xml + "<"+p.getName()+"><![CDATA["+p.getValue()+"]]></"+p.getName()+">";
		}
		xml = xml +"</"+postXmlTag+">";
		
		if(postXmlTag != null)
		    Log.i("post", " request xml >>  " + xml);
		HttpPut put = new HttpPut(url); 
		request = put;

		StringEntity strEntity =  null;
		UrlEncodedFormEntity urlEntity = null;

		if(postXmlTag != null)
			strEntity =  new StringEntity(xml,"utf-8"); 
		else
			urlEntity = new UrlEncodedFormEntity(params,HTTP.UTF_8);  
	
		if(postXmlTag != null)
			put.setEntity(strEntity);
		else
			put.setEntity(urlEntity);
	
		put.setHeaders(headerList.toArray(new Header[headerList.size()]));
		setDefaultParams();
		put.setParams(httpParams);
		response = client.execute(put);
		return response;
	}
	/**
	 * Same error handling as post: a status other than 200 writes the error body to the file and
	 * throws. A 200 body is copied unchanged, with no busy check and no retry.
	 */
	public void put(String filename) throws Exception{
		InputStream in = null;
		FileOutputStream fo = null;
		try{
			HttpResponse response = startPutConnection();
			int  httpStatus = response.getStatusLine().getStatusCode();
			Log.i("http", " httpStatus >>>  " + httpStatus);
			if(httpStatus != 200){
				Log.e(TAG, "put ConnectionException >>> url >>>  " + url);
				in = response.getEntity().getContent();
				fo = new FileOutputStream(filename);  
			    if(in != null){
					byte[] tmp = new byte[4096];
					int l=-1;
					while((l= in.read(tmp))!=-1){
						fo.write(tmp,0,l);
					}
				}
				Log.e(TAG, "put http error >> " + httpStatus + " , file >>  "+ FileUtil.readFile(filename));
				throw new ConnectionException(url,response.getStatusLine().getStatusCode());
			}
			in = response.getEntity().getContent();
			fo = new FileOutputStream(filename);  
		    if(in != null){
				byte[] tmp = new byte[4096];
				int l=-1;
				while((l= in.read(tmp))!=-1){
					fo.write(tmp,0,l);
				}
				
			}
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fo != null){
				try {
					fo.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}
			}
			closeHttpClient();
		}
		try {
            Log.i("http", FileUtil.readFile(filename));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Only get reports progress through this listener; post, put and the byte-returning methods do
	 * not call it.
	 */
	public void setOnDownLoadListener(OnDownLoadListener mDownLoadListener){
		this.downLoadListener = mDownLoadListener;
	}
	 /**
	  * onDownLoadData receives the byte count of the chunk just written, not a running total.
	  */
	 public interface OnDownLoadListener{
		 public void onDownLoadData(int writeSize);
	 }
	
}

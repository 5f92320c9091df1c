/*
 * Sends POST and GET requests through the inherited client state and saves each response body to a
 * file, or returns it as bytes. Each public method calls a private or protected start helper. For
 * a non-https url the helper builds a new DefaultHttpClient, then merges default params, sets the
 * headers from headerList and the inherited httpParams, and executes. The public method then
 * checks the status, copies the body in 4096-byte chunks to the given path, and in a finally block
 * closes both streams and calls closeHttpClient. The client and request fields are replaced on
 * every call, and busyRetries is one counter shared by all the busy-retry methods. One XML upload
 * encodes its body by shifting every byte by 128 and adding a checksum, and get3 reverses that
 * form on download.
 */
package com.qihoo.dr.http;

import android.content.Context;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Adds upload, download and session-login variants on top of CommonHttpClient, whose url, client,
 * request, params, headerList and httpParams fields every method here reads or replaces.
 */
public class SmartphoneHttpClient extends CommonHttpClient {
  private static final String TAG = "SmartphoneHttpClient";

  /**
   * Only getFile reads this listener, once per chunk; it may stay null.
   */
  private OnDownLoadListener2 downLoadListener2;

  public void setOnDownLoadListener2(OnDownLoadListener2 mDownLoadListener) {
    this.downLoadListener2 = mDownLoadListener;
  }

  /**
   * Calls the base constructor with the url, context and connection timeout, then stores
   * isImageCall in the inherited mIsImageCall field.
   */
  public SmartphoneHttpClient(String url, Context context,
      boolean isNeedSessionId, boolean isImageCall, Integer connTimeout,
      String sessionId) {
    super(url, context, connTimeout);
    mIsImageCall = isImageCall;
    Log.i(TAG, "URL>> " + url);
    // When isNeedSessionId is true the session is sent as a Cookie header of the form
    // "Session=<sessionId>". A null sessionId produces the text "Session=null", because string
    // concatenation does not check for null.
    if (isNeedSessionId) {
      Log.i(TAG, "session>> " + sessionId);
      addHeader("Cookie", "Session=" + sessionId);
    }
  }

  /**
   * Posts through the inherited startPostConnection and writes a 200 body to path wrapped in
   * <Root>...</Root>. It then returns the session value taken from the response headers: null if
   * no header matches, and the empty string if a matching header has no "Session=" part.
   */
  public String postForLogin(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    Log.i(TAG, "postForLogin>> url >>>  " + url);
    try {
      // A status other than 200 still has its body copied to path, so the caller finds the
      // server's error text in the file after the ConnectionException is thrown.
      HttpResponse response = startPostConnection();
      int httpStatus = response.getStatusLine().getStatusCode();
      Log.i("http", "postForLogin httpStatus >>>  " + httpStatus);

      if (httpStatus == HttpStatus.SC_OK) {
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
      } else {
        Log.e("http", " ConnectionException >>> url >>>  " + url);
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
        if (in != null) {
          byte[] tmp = new byte[4096];
          int bytesRead;
          while ((bytesRead = in.read(tmp)) != -1) {
            out.write(tmp, 0, bytesRead);
          }
        }
        Log.e("http", " http error >> " + httpStatus + " , file >>  " + FileUtil.readFile(path));
        // Thrown inside the try block, so the catch block prints and rethrows it and the finally
        // block closes both streams and the client.
        throw new ConnectionException(url, httpStatus);
      }
      if (in != null) {
        byte[] tmp = new byte[4096];
        // The wrapper tags are written before and after the streamed bytes, giving the saved file
        // one root element even when the body holds several top-level elements.
        String root = "<Root>";
        String rootend = "</Root>";
        int len = root.getBytes().length;
        out.write(root.getBytes(), 0, len);

        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          out.write(tmp, 0, bytesRead);
          Log.i("http", "postForLogin in >>>  " + in);
        }
        len = rootend.getBytes().length;
        out.write(rootend.getBytes(), 0, len);
      }

      // 获取cookie headers
      String sessionid = null;
      // Every header is scanned, so when more than one header matches, the last matching header
      // decides the returned value.
      Header[] headers = response.getAllHeaders();
      Log.i(TAG, "cookie headers >>>  " + headers);
      for (int i = 0; i < headers.length; i++) {
        Header h = headers[i];
        if (h != null) {
          Log.i("cookie", h.getName() + " = " + h.getValue());
          // A header matches if it is named exactly "Server" or its name contains "Set-Cookie".
          if ("Server".equals(h.getName())
              || h.getName().contains("Set-Cookie")) {
            Log.i(TAG, "cookie value >>>>  " + h.getValue());
            sessionid = h.getValue();
            String s = "Session=";
            // Everything after "Session=" up to the end of the value is kept. For example,
            // "Session=abc123; Path=/" yields "abc123; Path=/".
            if ((sessionid != null) && (!sessionid.trim().equals(""))
                && (sessionid.contains(s))) {
              sessionid = sessionid.substring(
                  sessionid.indexOf(s) + s.length(),
                  sessionid.length());
            }
            // If no "Session=" was found the value is unchanged, and the result is reset to "" so
            // that the raw header text is not returned as a session.
            if (sessionid.equals(h.getValue())) {
              sessionid = "";
            }
          }
        }
      }
      return sessionid;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      // The client is closed on every exit path, including the ConnectionException thrown for
      // non-200 responses.
      closeHttpClient();
    }
  }

  /**
   * Sends strXML in the shifted-and-checksummed form built by startPostXMLConnection and saves the
   * response body to path. A non-200 body is saved to the file before ConnectionException is
   * thrown.
   */
  public void postXML(String path, String strXML) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;

    Log.i("http", "postXML>> url >>>  " + url);
    Log.i("http", "postXML>> strXML >>>  " + strXML);
    try {
      HttpResponse response = startPostXMLConnection(strXML);
      int httpStatus = response.getStatusLine().getStatusCode();
      Log.i("http", "postXML httpStatus >>>  " + httpStatus);

      if (httpStatus == HttpStatus.SC_OK) {
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
      } else {
        Log.e("http", " ConnectionException >>> url >>>  " + url);
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
        if (in != null) {
          byte[] tmp = new byte[4096];
          int bytesRead;
          while ((bytesRead = in.read(tmp)) != -1) {
            out.write(tmp, 0, bytesRead);
          }
        }
        Log.e("http", " http error >> " + httpStatus + " , file >>  " + FileUtil.readFile(path));
        throw new ConnectionException(url, httpStatus);
      }
      // On 200 the body is copied unchanged, with no wrapper tags.
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          out.write(tmp, 0, bytesRead);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
  }
  
  /**
   * Has the same flow as postXML, except that startPostXMLConnection2 sends the XML bytes as they
   * are, without shifting or a checksum.
   */
  public void postXML2(String path, String strXML) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;

    Log.i("http", "postXML>> url >>>  " + url);
    Log.i("http", "postXML>> strXML >>>  " + strXML);
    try {
      HttpResponse response = startPostXMLConnection2(strXML);
      int httpStatus = response.getStatusLine().getStatusCode();
      Log.i("http", "postXML httpStatus >>>  " + httpStatus);

      if (httpStatus == HttpStatus.SC_OK) {
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
      } else {
        Log.e("http", " ConnectionException >>> url >>>  " + url);
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
        if (in != null) {
          byte[] tmp = new byte[4096];
          int bytesRead;
          while ((bytesRead = in.read(tmp)) != -1) {
            out.write(tmp, 0, bytesRead);
          }
        }
        Log.e("http", " http error >> " + httpStatus + " , file >>  " + FileUtil.readFile(path));
        throw new ConnectionException(url, httpStatus);
      }
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          out.write(tmp, 0, bytesRead);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
  }

  /**
   * Adds each defaultParams entry whose key is not already a name in params, so values the caller
   * set take precedence. For example, with params {a=1} and defaults {a=9, b=2}, only b=2 is
   * added.
   */
  private void checkNAddDefaultParam2() {
    List<String> tmpList = new ArrayList<String>();
    // Collects the existing names first, so that the contains test below does not see params added
    // by this same loop.
    Iterator<? extends NameValuePair> pair = params.iterator();
    while (pair.hasNext()) {
      String key = pair.next().getName();
      tmpList.add(key);
    }
    Set<String> keySet = defaultParams.keySet();
    Iterator<String> itr = keySet.iterator();
    while (itr.hasNext()) {
      String key = itr.next();
      if (!tmpList.contains(key)) {
        addParam(key, defaultParams.get(key));
      }
    }
  }

  /*
   * Body is the XML bytes each shifted by 128, followed by a 2-byte
   * big-endian checksum of the original bytes.
   */
  private HttpResponse startPostXMLConnection(String postStr) throws Exception {
    try {
      // An https url keeps whatever client the base class already holds. Only plain urls get a new
      // HTTP/1.1 DefaultHttpClient, built from a local params object that is used just for this
      // construction.
      if (!url.startsWith("https")) {
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
            HttpVersion.HTTP_1_1);
        client = new DefaultHttpClient(httpParams);
      }
      // Runs before the request is built, so any defaults it adds to params are in place when
      // setDefaultParams is called below.
      checkNAddDefaultParam2();
      Log.i("post", " url >>  " + url);
      HttpPost request = new HttpPost(url);
      // Stored in the inherited request field so that other members can reach the request in
      // flight.
      this.request = request;

      // getBytes() uses the platform default charset, so the checksum is computed over those
      // encoded bytes.
      byte[] byt = postStr.getBytes();
      byte[] bbstr = null;

      // The buffer is sized from the encoded byte count plus 2 checksum bytes.
      ByteBuffer bb = ByteBuffer.allocate(byt.length + 2);
      // Example: the input "AB" gives bytes 65 and 66. The sum is 131 (0x0083). The shifted bytes
      // are 0xC1 and 0xC2, so the body is C1 C2 00 83.
      long lTotalValue = 0;
      for (int i = 0; i < byt.length; i++) {
        // The mask reads each byte as 0..255 before it is summed. The byte is shifted after it is
        // summed, so the checksum covers the unshifted bytes.
        lTotalValue += (long) (byt[i] & 0xff);
        byt[i] = (byte) (byt[i] + 128);
      }
      // Only the low 16 bits of the sum are kept, so it fits the two trailing bytes. For example,
      // a sum of 70000 (0x11170) becomes 0x1170.
      lTotalValue = lTotalValue & 0x0000FFFF;
      bb.put(byt);
      // The high byte goes first and the low byte second, which is big-endian order.
      bb.put((byte) (lTotalValue >> 8));
      bb.put((byte) (lTotalValue));
      bbstr = bb.array();

      ByteArrayEntity postEntity = new ByteArrayEntity(bbstr);
      postEntity.setContentType("application/octet-stream");
      request.setEntity(postEntity);

      request.setHeaders(headerList.toArray(new Header[headerList.size()]));
      setDefaultParams();

      // This is the inherited httpParams field, not the local one built above, whose scope has
      // already ended.
      request.setParams(httpParams);
      return client.execute(request);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Has the same setup as startPostXMLConnection, but the body is the default-charset bytes of
   * postStr, sent as application/octet-stream.
   */
  private HttpResponse startPostXMLConnection2(String postStr) throws Exception {
    try {
      if (!url.startsWith("https")) {
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
            HttpVersion.HTTP_1_1);
        client = new DefaultHttpClient(httpParams);
      }
      checkNAddDefaultParam2();
      Log.i("post", " url >>  " + url.toString());
      HttpPost request = new HttpPost(url);
      this.request = request;

      byte[] byt = postStr.getBytes();

      ByteArrayEntity postEntity = new ByteArrayEntity(byt);
      postEntity.setContentType("application/octet-stream");
      request.setEntity(postEntity);
      request.setHeaders(headerList.toArray(new Header[headerList.size()]));
      setDefaultParams();
      request.setParams(httpParams);
      return client.execute(request);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Posts strRawData as a UTF-8 string entity and saves the response to path. A non-200 body is
   * saved to the file before ConnectionException is thrown.
   */
  public void postRawData(String path, String strRawData) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;

    Log.i("http", "postRawData >> url >>>  " + url);
    Log.i("http", "postRawData >> strRawData >>>  " + strRawData);
    try {
      HttpResponse response = startPostRawDataConnection(strRawData);
      int httpStatus = response.getStatusLine().getStatusCode();
      Log.i("http", " httpStatus >>>  " + httpStatus);

      if (httpStatus == HttpStatus.SC_OK) {
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
      } else {
        Log.e("http", " ConnectionException >>> url >>>  " + url);
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
        if (in != null) {
          byte[] tmp = new byte[4096];
          int bytesRead;
          while ((bytesRead = in.read(tmp)) != -1) {
            out.write(tmp, 0, bytesRead);
          }
        }
        Log.e("http", " http error >> " + httpStatus + " , file >>  " + FileUtil.readFile(path));
        throw new ConnectionException(url, httpStatus);
      }
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          out.write(tmp, 0, bytesRead);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
  }

  private HttpResponse startPostRawDataConnection(String strRawData)
      throws Exception {
    try {
      if (!url.startsWith("https")) {
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
            HttpVersion.HTTP_1_1);
        client = new DefaultHttpClient(httpParams);
      }
      checkNAddDefaultParam2();
      Log.i("post", " url >>  " + url.toString());
      HttpPost request = new HttpPost(url);
      this.request = request;

      // No content type is set here; the entity carries only the UTF-8 charset that was given.
      HttpEntity postEntity = new StringEntity(strRawData, "utf-8");
      request.setEntity(postEntity);
      request.setHeaders(headerList.toArray(new Header[headerList.size()]));
      setDefaultParams();
      request.setParams(httpParams);
      return client.execute(request);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Posts the given bytes as application/octet-stream.
   */
  private HttpResponse startPostRawByteConnection(byte[] rawArryByte)
      throws ConnectionException {
    try {
      if (!url.startsWith("https")) {
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
            HttpVersion.HTTP_1_1);
        client = new DefaultHttpClient(httpParams);
      }
      checkNAddDefaultParam2();
      Log.i("post", " url >>  " + url.toString());
      HttpPost request = new HttpPost(url);
      this.request = request;

      ByteArrayEntity postEntity = new ByteArrayEntity(rawArryByte);
      postEntity.setContentType("application/octet-stream");
      request.setEntity(postEntity);
      request.setHeaders(headerList.toArray(new Header[headerList.size()]));
      setDefaultParams();
      request.setParams(httpParams);
      return client.execute(request);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, whether building the request or executing it, is reported as a
      // ConnectionException with status 404.
      throw new ConnectionException(url, HttpStatus.SC_NOT_FOUND);
    }
  }

  /**
   * Shared retry counter for post2, post3, get2, get3, get4 and getNoTimeTag. It is only
   * incremented here, and once it reaches 5 each chunk read is replaced by the error text below
   * instead of being retried.
   */
  int busyRetries = 0;

  /**
   * Posts through startPostConnection and saves the body to path whatever the HTTP status. It
   * retries through post(path) when the server's busy message appears, then logs the saved file.
   */
  public void post2(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    try {
      HttpResponse response = startPostConnection();
      int httpStatus = response.getStatusLine().getStatusCode();
      Log.i("http", " httpStatus >>>  " + httpStatus);
      {
        in = response.getEntity().getContent();
        // No status check is made, so error bodies are saved in the same way as successful ones.
        out = new FileOutputStream(path);
      }
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          String strtmp = new String(tmp);
          // busyRetries is incremented only after post(path) returns, so nested retries started
          // inside post see the old count.
          if (busyRetries < 5) {
            // A chunk containing the busy text is not written. Instead the method waits 2 s and
            // calls post(path), which writes the file anew.
            if (strtmp.contains("System is under busy , Please try again later.")) {
              Thread.sleep(2000);
              post(path);
              busyRetries++;
              return;
            } else {
              out.write(tmp, 0, bytesRead);
            }
          } else {
            // After five retries each chunk is replaced in the file by this fixed error text. For
            // example, a body read in three chunks yields the text three times in a row.
            String str = "<ErrorCode>-10</ErrorCode>";
            out.write(str.getBytes(), 0, str.getBytes().length);
          }

        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
    // Runs only after a normal exit. The busy-retry return and thrown exceptions skip this
    // logging.
    try {
      String filepostter = FileUtil.readFile(path);
      Log.i("post2", filepostter);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Behaves the same as post2 but also returns the HttpResponse, or returns it early after a busy
   * retry.
   */
  public HttpResponse post3(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    HttpResponse response = null;
    try {
      response = startPostConnection();
      int httpStatus = response.getStatusLine().getStatusCode();
      Log.i("http", " httpStatus >>>  " + httpStatus);
      {
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
      }
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          String strtmp = new String(tmp);
          if (busyRetries < 5) {
            if (strtmp.contains("System is under busy , Please try again later.")) {
              Thread.sleep(2000);
              post(path);
              busyRetries++;
              return response;
            } else {
              out.write(tmp, 0, bytesRead);
            }
          } else {
            String str = "<ErrorCode>-10</ErrorCode>";
            out.write(str.getBytes(), 0, str.getBytes().length);
          }

        }
      }
    } catch (ConnectionException e) {
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
    try {
      String filepostter = FileUtil.readFile(path);
      Log.i("post3", filepostter);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // By this point the entity content has been read and closed, so callers can use only the
    // status line and headers.
    return response;
  }

  /**
   * Builds a GET whose query string comes from params, after the missing defaults have been added,
   * and whose cookie store is seeded from cookieList.
   */
  protected HttpResponse startGetConnectionNoTimeTag() throws Exception {
    if (!url.startsWith("https")) {
      HttpParams httpParams = new BasicHttpParams();
      httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
          HttpVersion.HTTP_1_1);
      client = new DefaultHttpClient(httpParams);
    }
    checkNAddDefaultParam2();
    // cookieList may be null, in which case no cookies are added.
    if (cookieList != null) {
      Iterator<Cookie> cookie = cookieList.iterator();
      while (cookie.hasNext()) {
        client.getCookieStore().addCookie(cookie.next());
      }
    }

    StringBuffer urlBuff = new StringBuffer(url);
    Iterator<BasicNameValuePair> itr = params.iterator();
    while (itr.hasNext()) {
      BasicNameValuePair param = itr.next();
      if (urlBuff.toString().indexOf("?") >= 0) {
        urlBuff.append("&");
      } else {
        urlBuff.append("?");
      }
      urlBuff.append(param.getName() + "=" + param.getValue());
    }

    Log.i("get", " url >>  " + urlBuff.toString());

    // The built URL is trimmed before it is parsed into a URI, and a malformed result throws
    // URISyntaxException out of this method.
    request = new HttpGet();
    ((HttpGet) request).setURI(new URI(urlBuff.toString().trim()));
    request.setHeaders(headerList.toArray(new Header[headerList.size()]));
    setDefaultParams();

    request.setParams(httpParams);
    return client.execute(request);
  }

  /**
   * Accepts status 200 or 201, saves the body to path with busy retries through get(path), and
   * then strips a UTF-8 BOM from the file.
   */
  public HttpResponse get2(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    HttpResponse response = null;

    try {
      // startGetConnection2 does not add params to the URI; the request goes to url exactly as it
      // is.
      response = startGetConnection2();
      Log.i("ModaLog", "Debuglog: HttpResponse get2 response=" + response.getStatusLine().getStatusCode());
      if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
          || (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)) {
        in = response.getEntity().getContent();
        out = new FileOutputStream(path);
      } else {
        throw new ConnectionException(url, response.getStatusLine()
            .getStatusCode());
      }
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          String strtmp = new String(tmp);
          if (busyRetries < 5) {
            if (strtmp
                .contains("System is under busy , Please try again later.")) {
              // The retry calls get(path), not get2, and the early return skips the BOM removal
              // that follows the finally block.
              Thread.sleep(2000);
              get(path);
              busyRetries++;
              return response;
            } else {
              out.write(tmp, 0, bytesRead);
            }
          } else {
            String str = "<ErrorCode>-10</ErrorCode>";
            out.write(str.getBytes(), 0, str.getBytes().length);
          }
        }
      }
    } catch (ConnectionException e) {
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
    // Runs only on a normal exit, after the streams and the client are closed.
    FileUtil.removeFileUTF8Bom(path);
    return response;
  }

  /**
   * A body whose first byte is not plain ASCII carries bytes shifted by 128
   * and a trailing 2-byte checksum; it is restored before writing.
   */
  public HttpResponse get3(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    HttpResponse response = null;

    try {
      response = startGetConnectionNoTimeTag();
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        throw new ConnectionException(url, response.getStatusLine()
            .getStatusCode());
      }
      in = response.getEntity().getContent();
      out = new FileOutputStream(path);
      // This value is only logged inside the loop and does not limit how much is read.
      int len = in.available();

      if (in != null) {
        // The whole body is collected, whatever available() (len, only logged) reports before the
        // first read: tmpTotal grows to hold it.
        {
          byte[] tmp = new byte[4096];
          byte[] tmpTotal = new byte[4096];
          int bytesRead;
          boolean bReadOK = false;
          int nTotalBytes = 0;
          while ((bytesRead = in.read(tmp)) != -1) {
            in.available();
            Log.i("ModaLog", "len: " + Integer.toString(len) + "\n" + "bytesRead: "
                + Integer.toString(bytesRead));
            String strtmp = new String(tmp);
            if (busyRetries < 5) {
              if (strtmp.contains("System is under busy , Please try again later.")) {
                Thread.sleep(2000);
                get(path);
                busyRetries++;
                return response;
              } else {
                bReadOK = true;
                // The buffer grows to at least double its size. For example, with 4096 bytes
                // stored and 4096 more read, the length becomes max(8192, 8192) = 8192.
                if (nTotalBytes + bytesRead > tmpTotal.length) {
                  tmpTotal = Arrays.copyOf(tmpTotal,
                      Math.max(tmpTotal.length * 2, nTotalBytes + bytesRead));
                }
                System.arraycopy(tmp, 0, tmpTotal, nTotalBytes, bytesRead);
                nTotalBytes += bytesRead;
              }
            } else {
              String str = "<ErrorCode>-10</ErrorCode>";
              out.write(str.getBytes(), 0, str.getBytes().length);
            }
          }
          // bReadOK stays false when there is no data or when every chunk arrived after the retry
          // limit. In that case only the error text, if any, is in the file.
          if (bReadOK) {
            // A body shorter than two bytes, or whose first byte is between 1 and 127, is taken as
            // plain and written whole. A first byte of 0 or of 0x80 and above selects the decoding
            // branch.
            if ((nTotalBytes < 2) || ((tmpTotal[0] > 0) && (tmpTotal[0] < 128))) {
              out.write(tmpTotal, 0, nTotalBytes);
              String sTmp = new String(tmpTotal);
            } else {
              long lTotalValue = 0;
              // The last two bytes are read as an unsigned big-endian value. For example, trailing
              // bytes 0x01 0x2C give 300.
              long lTrueValue = (((((long) tmpTotal[nTotalBytes - 2]) << 8) & 0x0000FF00) + (((long) tmpTotal[nTotalBytes - 1]) & 0x000000FF));
              // This sum runs over the received bytes as they arrived, before any shift back, and
              // like the encoder it keeps only the low 16 bits.
              for (int i = 0; i < (nTotalBytes - 2); i++) {
                lTotalValue += (long) (tmpTotal[i] & 0x000000FF);
              }
              lTotalValue = lTotalValue & 0x0000FFFF;
              // Example: the received bytes 80 81 01 01 sum to 128 + 129 = 257 = 0x0101, which
              // matches the trailer, so the bytes become 0x00 and 0x01.
              if (lTotalValue == lTrueValue) {
                for (int i = 0; i < (nTotalBytes - 2); i++) {
                  tmpTotal[i] = (byte) (tmpTotal[i] + 128);
                }
              }
              // The two trailing bytes are always dropped in this branch. When the checksums
              // differ, the rest is written still shifted.
              out.write(tmpTotal, 0, nTotalBytes - 2);
              String sTmp = new String(tmpTotal);
              Log.i("ModaLog", "tmpTotal: " + sTmp);
            }
          }
        }
      }
    } catch (ConnectionException e) {
      throw e;
    } catch (Exception e) {
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
    // Runs only on a normal exit. A busy-retry return or an exception leaves the file with any BOM
    // it had.
    FileUtil.removeFileUTF8Bom(path);
    return response;
  }

  /**
   * Has the same flow as get2, but starts with startGetConnection, and runs the BOM removal inside
   * finally.
   */
  public HttpResponse get4(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    HttpResponse response = null;
    try {
      response = startGetConnection();
      if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
          || (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)) {
      } else {
        throw new ConnectionException(url, response.getStatusLine()
            .getStatusCode());
      }
      in = response.getEntity().getContent();
      out = new FileOutputStream(path);
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          String strtmp = new String(tmp);
          if (busyRetries < 5) {
            if (strtmp
                .contains("System is under busy , Please try again later.")) {
              Thread.sleep(2000);
              get(path);
              busyRetries++;
              return response;
            } else {
              out.write(tmp, 0, bytesRead);
            }
          } else {
            String str = "<ErrorCode>-10</ErrorCode>";
            out.write(str.getBytes(), 0, str.getBytes().length);
          }
        }
      }
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
      // Because this is in finally, it also runs when a ConnectionException or an I/O error is
      // propagating, and after a busy-retry return.
      FileUtil.removeFileUTF8Bom(path);
    }
    return response;
  }

  /**
   * Downloads to filepath with no busy check, reports progress per chunk and deletes the partial
   * file on any failure.
   */
  public HttpResponse getFile(String filepath) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;

    HttpResponse response = null;
    try {
      response = startGetConnection2();
      if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
          || (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)) {
      } else {
        throw new ConnectionException(url, response.getStatusLine()
            .getStatusCode());
      }
      in = response.getEntity().getContent();
      out = new FileOutputStream(filepath);
      if (in != null) {
        // Reported to the listener as the total. An entity of unknown length gives a negative
        // value here.
        long size = response.getEntity().getContentLength();
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          if (busyRetries < 5) {
            if (downLoadListener2 != null) {
              // Called before each chunk is written, with that chunk's byte count. The listener
              // must add the counts itself to get progress.
              downLoadListener2.onDownLoadData(bytesRead, size);
            }
            out.write(tmp, 0, bytesRead);
          } else {
            String str = "<ErrorCode>-10</ErrorCode>";
            out.write(str.getBytes(), 0, str.getBytes().length);
          }
        }
      }
    } catch (Exception e) {
      Log.d("getFile",
          "path=" + filepath + "Exception:" + e);
      // Deletion is attempted while out may still be open, since the finally block that closes it
      // runs after this catch. A failed delete is only logged.
      File f = new File(filepath);
      try {
        if (f.exists()) {
          boolean deleted = f.delete();
          if (!deleted) {
            Log.e(TAG, "delete " + filepath + "error");
          }
        }
      } catch (Exception eFile) {
        Log.e(TAG, "delete " + filepath + "Exception:" + eFile);
      }
      // The original exception is rethrown after the cleanup attempt.
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
    }
    return response;
  }

  /**
   * Requires exactly status 200 and builds the GET through startGetConnectionNoTimeTag, so params
   * appear in the query string. Otherwise it behaves like get4, including BOM removal in finally.
   */
  public HttpResponse getNoTimeTag(String path) throws Exception {
    FileOutputStream out = null;
    InputStream in = null;
    HttpResponse response = null;
    try {
      response = startGetConnectionNoTimeTag();
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        throw new ConnectionException(url, response.getStatusLine()
            .getStatusCode());
      }

      in = response.getEntity().getContent();
      out = new FileOutputStream(path);
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          String strtmp = new String(tmp);
          if (busyRetries < 5) {
            if (strtmp.contains("System is under busy , Please try again later.")) {
              Thread.sleep(2000);
              get(path);
              busyRetries++;
              return response;
            } else {
              out.write(tmp, 0, bytesRead);
            }
          } else {
            String str = "<ErrorCode>-10</ErrorCode>";
            out.write(str.getBytes(), 0, str.getBytes().length);
          }

        }
      }
    } finally {
      if (in != null) {
        try {
          in.close();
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
      closeHttpClient();
      FileUtil.removeFileUTF8Bom(path);
    }
    return response;
  }

  /**
   * Like startGetConnectionNoTimeTag but without cookies and without a query string. Defaults are
   * still merged into params, which this request does not send.
   */
  protected HttpResponse startGetConnection2() throws Exception {
    if (!url.startsWith("https")) {
      HttpParams httpParams = new BasicHttpParams();
      httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
          HttpVersion.HTTP_1_1);
      client = new DefaultHttpClient(httpParams);
    }
    checkNAddDefaultParam2();

    StringBuffer urlBuff = new StringBuffer(url);

    request = new HttpGet();
    ((HttpGet) request).setURI(new URI(urlBuff.toString().trim()));
    request.setHeaders(headerList.toArray(new Header[headerList.size()]));
    setDefaultParams();

    request.setParams(httpParams);
    return client.execute(request);
  }

  /**
   * Builds a client only when none exists. For an https url the client field is left as it was, so
   * this method can return null.
   */
  public DefaultHttpClient initMyClient() {
    if (client == null) {
      try {
        if (!url.startsWith("https")) {
          HttpParams httpParams = new BasicHttpParams();
          httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
              HttpVersion.HTTP_1_1);
          client = new DefaultHttpClient(httpParams);
        }
        // Runs only together with client creation, so a second call adds no defaults.
        checkNAddDefaultParam2();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return client;
  }

  /**
   * Pairs with initMyClient for callers that drive startGetConnection3 themselves, since that
   * method closes nothing.
   */
  public void shutdownMyClient() {
    closeHttpClient();
  }

  /**
   * Executes a GET on url using the supplied client instead of the client field. It does not merge
   * default params; it still sets headers and httpParams and replaces the request field.
   */
  protected HttpResponse startGetConnection3(DefaultHttpClient myClient)
      throws Exception {
    StringBuffer urlBuff = new StringBuffer(url);
    request = new HttpGet();
    ((HttpGet) request).setURI(new URI(urlBuff.toString().trim()));
    request.setHeaders(headerList.toArray(new Header[headerList.size()]));
    setDefaultParams();

    request.setParams(httpParams);
    return myClient.execute(request);
  }

  /**
   * Returns the whole 200 body as a byte array held in memory. It returns null when the entity has
   * no content stream.
   */
  public byte[] getByte3() throws Exception {
    ByteArrayOutputStream out = null;
    InputStream in = null;
    byte[] filedata = null;
    try {
      HttpResponse response = startGetConnection();
      // Every non-200 status, whatever it is, is raised as ConnectionException with status 404.
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        Log.i("ModaLog", "Debuglog: SmartphoneHttpClient  404 url=" + url);
        throw new ConnectionException(url, HttpStatus.SC_NOT_FOUND);
      }
      in = response.getEntity().getContent();
      out = new ByteArrayOutputStream();
      if (in != null) {
        byte[] tmp = new byte[4096];
        int bytesRead;
        while ((bytesRead = in.read(tmp)) != -1) {
          out.write(tmp, 0, bytesRead);
        }
        // The ByteArrayOutputStream is not closed in finally, because closing it has no effect and
        // its data stays readable.
        filedata = out.toByteArray();
      }
    } catch (ConnectionException e) {
      Log.i("ModaLog", "Debuglog: SmartphoneHttpClient e=" + e);
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      Log.i("ModaLog", "Debuglog: SmartphoneHttpClient e=" + e);
      e.printStackTrace();
      throw e;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      closeHttpClient();
    }
    return filedata;
  }
  
  /**
   * Progress callback used only by getFile. len is the size of the chunk just read, and size is
   * the entity's content length.
   */
  public interface OnDownLoadListener2 {
    public void onDownLoadData(int len, long size); // 下载过程
  }
}

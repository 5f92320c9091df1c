/*
 * Runs a firmware upload in the background and reports the outcome only through a listener.
 * uploadFirmware stores the stream, listener and MD5, builds an XML payload from the map and
 * starts a thread. It returns OK at once. On that thread, runUpload posts the payload and, only if
 * that returns OK, starts the update and passes itself so that progress reaches updateProgress. A
 * successful run calls onFinished(false). Any other outcome calls onOffset(-1).
 */
package app.camera.firmware;

import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.connector.FirmwareUploader;
import com.qihoo.dr.pojo.BaseResponse;

import java.io.FileInputStream;
import java.util.Map;

/**
 * Uploads a firmware image through a {@link LegacyConnector} on a background
 * thread and reports progress and the result to a listener.
 */
public class FirmwareUpdater implements FirmwareUploader {
  private Thread uploadThread;

  private LegacyConnector connection;
  private FirmwareUpdateListener listener;

  private byte[] payload;
  private FileInputStream firmwareStream;
  private String md5;
  private int progress;
  private boolean cancelled;

  /**
   * The fields are read when the thread runs, not when this Runnable is created, so the setters
   * must be called before startUpload.
   */
  private Runnable uploadTask =
      new Runnable() {
        public void run() {
          FirmwareUpdater.this.runUpload(payload, firmwareStream);
        }
      };

  /**
   * For example, ("1.2.3", "1", "100", "200") gives
   * "<FWVER>123</FWVER><UPDATE>1</UPDATE>,<GZIPSIZE>100</GZIPSIZE>,<BINSIZE>200</BINSIZE>". A null
   * appVer throws a NullPointerException.
   */
  public static String buildUpdateXml(String appVer, String update, String gzipSize, String binSize) {
    String ret = "<FWVER>" + appVer.replace(".", "") + "</FWVER>";
    ret += "<UPDATE>" + update + "</UPDATE>,";
    ret += "<GZIPSIZE>" + gzipSize + "</GZIPSIZE>,";
    ret += "<BINSIZE>" + binSize + "</BINSIZE>";
    return ret;
  }

  public FirmwareUpdater(LegacyConnector connection) {
    this.connection = connection;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public void setFirmwareStream(FileInputStream fis) {
    this.firmwareStream = fis;
  }

  public void setListener(FirmwareUpdateListener listener) {
    this.listener = listener;
  }

  public void startUpload() {
    // The earlier thread is not interrupted here. Only cancel interrupts a thread.
    if (uploadThread != null) {
      uploadThread = null;
    }
    uploadThread = new Thread(uploadTask);
    uploadThread.start();
  }

  private void runUpload(byte[] payload, FileInputStream fis) {
    boolean succeeded = false;
    // Resetting progress to 0 lets the increase-only check in updateProgress start over for each
    // run.
    progress = 0;
    try {
      BaseResponse infoResponse = connection.postFirmwareInfo(payload);
      if (infoResponse.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
        BaseResponse updateResponse = connection.startFirmwareUpdate(fis, md5, this);
        try {
          Thread.sleep(500);
        } catch (InterruptedException ie) {
          ie.printStackTrace();
        }
        if (updateResponse != null && updateResponse.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
          succeeded = true;
          notifyDone();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!succeeded) {
      notifyError(-1);
    }
  }

  /**
   * Clamps the value to 0..100 and reports it only when it rises. For example, 30, 25, 40 reports
   * 30 and then 40.
   */
  public void updateProgress(int p) {
    if (p < 0) p = 0;
    if (p > 100) p = 100;
    if (p > progress) {
      progress = p;
      // A local copy means that if cancel or release clears the field between the check and the
      // call, no null dereference occurs.
      FirmwareUpdateListener l = listener;
      if (l != null) {
        l.onPercent(progress);
      }
    }
  }

  private void notifyDone() {
    FirmwareUpdateListener l = listener;
    if (l != null) l.onFinished(false);
  }

  private void notifyError(long resumeFrom) {
    FirmwareUpdateListener l = listener;
    if (l != null) l.onOffset(resumeFrom);
  }

  /**
   * Returns Fail only if building the request throws, for example with a null map or a missing
   * FWVER.
   */
  @Override
  public BaseResponse uploadFirmware(
      FileInputStream fis, Map<String, String> map, FirmwareUpdateListener listener) {
    BaseResponse response = new BaseResponse();
    response.setResultStatus(BaseResponse.Result.Result_OK);
    try {
      this.setFirmwareStream(fis);
      this.setListener(listener);
      String xml =
          buildUpdateXml(
              map.get("FWVER"), map.get("UPDATE"), map.get("GZIPSIZE"), map.get("BINSIZE"));
      this.setPayload(xml.getBytes());
      this.md5 = map.get("MD5");
      this.startUpload();
    } catch (Exception e) {
      response.setResultStatus(BaseResponse.Result.Result_Fail);
      response.setException(e);
    }
    return response;
  }

  @Override
  public void cancel() {
    // The listener hears onOffset(-1) before it is cleared. Once it is cleared, later
    // notifications from the thread are dropped.
    cancelled = true;
    notifyError(-1);
    if (uploadThread != null) {
      uploadThread.interrupt();
      uploadThread = null;
    }
    listener = null;
  }

  @Override
  public void release() {
    // The running thread keeps going, but its results are no longer reported.
    listener = null;
  }
}

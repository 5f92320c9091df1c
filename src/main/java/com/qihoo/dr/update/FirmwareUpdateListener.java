/*
 * Callbacks for a firmware check: newer version found, none found, abort, download finished, or
 * onLocalHashDownload.
 */
package com.qihoo.dr.update;

import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;

public interface FirmwareUpdateListener {

    void onHasNewVersion(OtaCheckFwNewResult result);

    void onNoNewVersion();

    void onAbort();

    void onDownloadFinish();

    void onLocalHashDownload(OtaCheckFwNewResult result);
}

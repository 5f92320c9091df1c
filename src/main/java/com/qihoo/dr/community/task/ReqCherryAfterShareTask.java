/*
 * Reports a third-party share to /user/share_third_platform, sending share id, share type and
 * platform type as an RSA-encrypted JSON bizparams value.
 */
package com.qihoo.dr.community.task;

import android.content.Context;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.utils.CommonUtils;

public class ReqCherryAfterShareTask extends RsaParamsTask {

    public ReqCherryAfterShareTask(Context context) {
        super(context);
        setCookie(AccountManager.getInstance().getCookie());
    }

    @Override
    protected String getUrl() {
        return CommonUtils.getHttpsUrl(Constants2.serverUrl, "/user/share_third_platform");
    }

    /**
     * args[0]: share_id, args[1]: share_type, args[2]: third_platform_type
     */
    @Override
    public Object buildBizparams(String... args) {
        Bizparams bizparams = new Bizparams();
        // Each arg is parsed as an int, so {"12","1","3"} gives
        // {"share_id":12,"share_type":1,"third_platform_type":3}; a non-numeric or missing arg
        // throws, which RsaParamsTask.buildParams catches and logs, leaving bizparams out.
        bizparams.share_id = Integer.parseInt(args[0]);
        bizparams.share_type = Integer.parseInt(args[1]);
        bizparams.third_platform_type = Integer.parseInt(args[2]);
        return bizparams;
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes the request.
     */
    class Bizparams {

        public int share_id;
        public int share_type;
        public int third_platform_type;
    }

}

/*
 * Singleton that builds the form parameters for one page of violation history and sends the
 * request through the shared service provider. The parameters carry the start id and the page
 * size, plus the defaults added by SessionHttpClientFactory.
 */
package com.qihoo.dr.community.v2.inform.api;

import com.qihoo.dr.appmodel.inform.InformHistoryListWebData;
import com.qihoo.dr.community.v2.net.ServiceProvider;
import com.qihoo.dr.community.v2.net.SessionHttpClientFactory;
import com.qihoo.dr.community.v2.inform.InformApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class InformApi {

    private InformApi() {
    }

    public static class SingletonHolder {
        public static final InformApi INSTANCE = new InformApi();
    }

    public Observable<InformHistoryListWebData> fetchHistory(int start, int count) {

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(start));
        params.put("count", String.valueOf(count));
        SessionHttpClientFactory.addDefaultParams(params);

        // The Observable is returned unsubscribed; the request runs only when a caller subscribes
        // to it.
        return ServiceProvider.ServiceProviderHolder.INSTANCE.getService(InformApiService.class).getViolationList(params);
    }
}

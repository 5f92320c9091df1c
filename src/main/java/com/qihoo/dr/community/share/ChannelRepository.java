package com.qihoo.dr.community.share;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The community's channels (topics), as the index navigation lists them.
 */
public class ChannelRepository {
	private final ShareServerImpl server;

	ChannelRepository(Context context) {
		server = new ShareServerImpl(context, null, null);
	}

	/**
	 * Asks for the channels when subscribed to, on the subscriber's thread. A reply that is not
	 * 200 is an error.
	 */
	public Observable<FindChannel> fetchChannels() {
		return Observable.fromCallable(new Callable<FindChannel>() {
			@Override
			public FindChannel call() throws Exception {
				Response response = Constants2.httpClient.newCall(
						server.newRequestBuilder().url(server.buildIndexNavUrl()).build()).execute();
				if (response.code() != 200) {
					response.body().close();
					throw new IOException("index_nav " + response.code());
				}
				return new Gson().fromJson(response.body().string(), FindChannel.class);
			}
		});
	}
}

package com.qihoo.dr.community.share;

import android.content.Context;

/**
 * Makes a {@link ChannelRepository} for a context (the application's, so that no screen is held).
 */
public class ChannelRepositoryBuilder {
	private final Context context;

	public ChannelRepositoryBuilder(Context context) {
		this.context = context;
	}

	public ChannelRepository build() {
		return new ChannelRepository(context);
	}
}

/*
 * Stand-in for the Weibo SDK, a sign-in and sharing service that no registry serves: just the
 * members the app calls. Sign-in answers at once with a token and its expiry; a post is recorded
 * in Weibo.posts and answered as done.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Weibo {
	/** Seconds a token stays valid. */
	static final long EXPIRES_IN = 24 * 3600;
	/** Every status posted, with its picture's path ("" for none). */
	public static final List<String[]> posts = new ArrayList<>();
	private static Weibo instance;
	private final String appKey;
	private int signins;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) instance = new Weibo(appKey);
		return instance;
	}

	/** Signs in: the listener gets the token and its expiry, as the sign-in page would hand them. */
	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "." + (++signins) + "." + System.currentTimeMillis());
		values.putString("expires_in", Long.toString(EXPIRES_IN));
		listener.onComplete(values);
	}
}

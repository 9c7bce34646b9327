/*
 * Stand-in for the Weibo SDK, a sign-in and sharing service that no registry serves: just the
 * members the app calls. Sign-in answers at once with a token and its expiry; a post is recorded
 * in Weibo.posts and answered as done.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** Posts a status with a picture, on a worker thread as the SDK does. */
	public void upload(String status, String file, String lat, String lon, RequestListener listener) {
		post(status, file, listener);
	}

	/** Posts a status without a picture. */
	public void update(String status, String lat, String lon, RequestListener listener) {
		post(status, "", listener);
	}

	private void post(final String status, final String file, final RequestListener listener) {
		new Thread() {
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new WeiboException("expired token"));
					return;
				}
				if (!file.equals("") && !new File(file).isFile()) {
					listener.onIOException(new FileNotFoundException(file));
					return;
				}
				synchronized (Weibo.posts) {
					for (String[] p : Weibo.posts)
						if (p[0].equals(status)) {
							listener.onError(new WeiboException("repeat content!"));
							return;
						}
					Weibo.posts.add(new String[] { status, file });
				}
				listener.onComplete("{\"text\":\"" + status + "\"}");
			}
		}.start();
	}
}

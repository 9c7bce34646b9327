/*
 * Stand-in for the Weibo SDK, a sign-in and sharing service that no registry serves: just the
 * members the app calls. Sign-in answers at once with a token and its expiry; a post is recorded
 * in Weibo.posts and answered as done.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	/** expiresIn: seconds from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		long t = 0;
		try {
			t = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		expiresTime = t;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && !token.equals("") && System.currentTimeMillis() < expiresTime;
	}
}

/*
 * Stand-in for the Weibo SDK, a sign-in and sharing service that no registry serves: just the
 * members the app calls. Sign-in answers at once with a token and its expiry; a post is recorded
 * in Weibo.posts and answered as done.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}

/*
 * Saves a Weibo OAuth token and its absolute expiry time in a private preferences file, and builds
 * the token again from them. readAccessToken returns something only after keepAccessToken has
 * stored a token.
 */
package Buddy.ZF;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存和读取新浪微博的授权（token和过期时间），存在程序的SharedPreferences里。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	// 没有保存过授权时返回null
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString("token", null);
		if (token == null) return null;
		// The stored expiry is absolute milliseconds, but the token is rebuilt from the seconds
		// left, given as a string. For example, an expiry 10,000 ms from now gives "10", and an
		// expiry already past gives a negative count.
		long left = (pref.getLong("expiresTime", 0) - System.currentTimeMillis()) / 1000;
		return new Oauth2AccessToken(token, Long.toString(left));
	}
}

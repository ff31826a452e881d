/*
 * Runs a Weibo SSO login and turns the result into the app's current user profile. startLogin
 * clears WebView cookies and asks SsoHandler to authorize. On a valid token it stores a uid-only
 * profile, reports success to the LoginCallback, and then, on a new thread, saves the token expiry
 * and fetches the Weibo profile over HTTP. SsoHandler only finishes when the host forwards its
 * activity results through handleActivityResult. Every failure path ends in callback.onFailure,
 * and cancellation ends in onCancel.
 */
package login.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.json.JSONObject;

import share.ShareExpiryHelper;

public class WeiboAuthHelper {

	private Activity activity;
	private AuthInfo authInfo;
	private SsoHandler ssoHandler;

	public WeiboAuthHelper(Activity activity) {
		this.activity = activity;
		// The last argument is the comma-separated list of permission scopes requested during
		// authorization.
		this.authInfo = new AuthInfo(this.activity, "YOUR_WEIBO_APP_KEY", "http://app.example/weibo",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		this.ssoHandler = new SsoHandler(this.activity);
	}

	/**
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 要返回的意图
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			// Hands the result to SsoHandler, which then calls the WbAuthListener registered in
			// startLogin.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void startLogin(final LoginCallback callback) {
		// If any dependency is missing, the method returns without calling the callback, so the
		// caller hears nothing.
		if (callback == null || ssoHandler == null || authInfo == null || activity == null) {
			return;
		}
		// CookieSyncManager must exist before CookieManager is used on older Android. Clearing the
		// cookies means a WebView-based authorization page starts without stored cookies.
		CookieSyncManager.createInstance(AppUtils.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		ssoHandler.authorize(new WbAuthListener() {
			@Override
			public void onSuccess(final Oauth2AccessToken token) {
				if (token.isSessionValid()) {
					AppLogger.d("WeiboOpenAuth", "weibo auth success, ready to get user info.");
					AppLogger.d("WeiboOpenAuth", "accessToken is null ? " + (token == null));
					// The nickname starts empty so the uid is available at once. fetchUserInfo
					// later replaces this profile with one that carries the name.
					CurrentUser.setProfile(new UserProfile(token.getUid(), ""));
					// Success is reported before the profile fetch. If that fetch later fails, the
					// same callback also receives onFailure.
					callback.onSuccess(token.getUid());
					// The expiry save and the HTTP fetch run on a new thread, so fetchUserInfo and
					// any onFailure it triggers run off the UI thread.
					Dispatcher.runOnNewThread(new Runnable() {
						@Override
						public void run() {
							ShareExpiryHelper.setExpiry(token.getToken(), token.getExpiresTime());
							fetchUserInfo(token, callback);
						}
					});
				} else {
					AppLogger.d("weibo auth failed.");
					callback.onFailure();
				}
			}

			@Override
			public void cancel() {
				callback.onCancel();
			}

			@Override
			public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
				callback.onFailure();
				ShareExpiryHelper.clearExpiry();
				AppLogger.d("WeiboOpenAuth", "onWeiboException: arg0 authorize " + wbConnectErrorMessage);
			}
		});
	}

	/**
	 * Builds the users/show request from the token and uid. A null JSON result counts as failure.
	 * Otherwise it rebuilds the profile with name and avatar and posts message 40020007.
	 */
	private void fetchUserInfo(Oauth2AccessToken accessToken, LoginCallback callback) {

		String url = String.format("https://api.weibo.com/2/users/show.json?access_token=%1$s&uid=%2$s", accessToken.getToken(), accessToken.getUid());

		JSONObject jsonObject = Http.getJson(url);

		if (jsonObject != null) {

			CurrentUser.setProfile(new UserProfile(accessToken.getUid(), jsonObject.optString("name")));
			CurrentUser.getProfile().setAvatarUrl(jsonObject.optString("profile_image_url"));
			if (!TextUtils.isEmpty(jsonObject.optString("gender")))
				CurrentUser.getProfile().setGender(jsonObject.optString("gender").equals("m") ? 1 : 2);
			MessageProxy.sendEmptyMessage(40020007);
		} else {
			callback.onFailure();
		}
	}
}

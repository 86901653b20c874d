/*
 * Plugs e-mail login into the host SDK's channel framework as one lazily created instance. The
 * host calls checkConfiguration, which reads the client id from app meta-data, before
 * onCreatedSession, which builds the EmailAuthAPI and seeds its token from values stored earlier.
 * signIn and autoSignIn refuse to run until that API exists and the game session has a token. Both
 * blank an invalid token in memory and storage; otherwise signIn saves the token and asks for a
 * player lookup, and autoSignIn sends a token refresh whose callback saves or clears it. signOut
 * clears both copies, and setChannel sends the stored token to the auth server.
 */
package com.zalvovan.emailauth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.EmailAuth;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.emailauth.uiview.EmailAuthView;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthImpl implements IChannel, IRequest, IDeepLink {

	private static final String TAG = EmailAuthImpl.class.getName();
	private static final String VERSION = "1.0.1.4104.12";
	/**
	 * Key of the manifest meta-data entry that checkConfiguration reads into clientId.
	 */
	private static final String EMAIL_AUTH_CLIENT_ID = "com.zalvovan.emailauth.ClientId";

	/**
	 * Null until onCreatedSession runs with a non-null application context; signIn, autoSignIn,
	 * signOut, execute, getToken and getValues each check it and report "not initialized" while it
	 * is null.
	 */
	private EmailAuthAPI emailAuthAPI;
	/**
	 * Set only by checkConfiguration, so if onCreatedSession runs first the API is built with a
	 * null client id.
	 */
	private String clientId;

	/**
	 * The JVM initialises this nested class on the first getInstance call, so the single instance
	 * is created lazily and once, without explicit locking.
	 */
	private static class EmailAuthImplHolder {
		static final EmailAuthImpl instance = new EmailAuthImpl();
	}

	public static EmailAuthImpl getInstance() {
		return EmailAuthImplHolder.instance;
	}

	@Override
	public String getCode() {
		return "20";
	}
	
	@Override
	public String getName() {
		// Used as the key for every ChannelDataManager read and write here, and passed back to
		// sign-in listeners.
		return "EmailAuth";
	}

	@Override
	public String getIdKey() {
		return "mailUserKey";
	}

	@Override
	public boolean provideOption() {
		return true;
	}

	@Override
	public boolean provideCancelOption() {
		return true;
	}

	@Override
	public void initialize() {

	}
	
	@Override
	public boolean checkConfiguration() {
		// Always returns true below, so a missing client id only logs a warning and does not stop
		// the channel from loading.
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			clientId = Utils.getMetaDataString(context, EMAIL_AUTH_CLIENT_ID);
		}

		if (TextUtils.isEmpty(clientId)) {
			Log.w(TAG, EMAIL_AUTH_CLIENT_ID + "is null or empty");
		}

        return true;
    }

	@Override
	public void print() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreatedSession() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if(context != null) {
			emailAuthAPI = new EmailAuthAPI(context, clientId);

			// Stored values override the token's fields only when present: a null token or id, or
			// an expiry of 0 or less, leaves what getToken already holds.
			String channelToken = ChannelDataManager.getChannelToken(context, getName());
			String channelID = ChannelDataManager.getConnectedChannelID(context, getName());
			long expiresIn = EmailAuthDataManager.getExpiresIn(context);

			// The fields are assigned on the object getToken returns, and later methods read them
			// back through getToken.
			EmailAuthToken token = emailAuthAPI.getToken();
			if(channelToken != null) {
				token.accessToken = channelToken;
			}
			if(channelID != null) {
				token.userKey = channelID;
			}
			if(expiresIn > 0) {
				token.expiresIn = expiresIn;
			}
		}
		else {
			Log.w(TAG, "EmailAuth initialize failure: applicationContext is null");
		}
	}

	@Override
	public void onInitializedSession() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onUpdatedSession(int updateProfileFlags) {

	}

	@Override
	public void onSignedSession() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void signIn(final Session.ConnectToChannelListener listener) {
		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		if (applicationContext != null) {
			// isNewVersion also saves VERSION, so this report is sent only once per change of
			// version, from whichever of signIn or autoSignIn runs first.
			if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
				EmailAuthLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}

		// Checks run in a fixed order: API, game token, token validity. The first that fails
		// reports to the listener with an empty list and returns.
		if (emailAuthAPI == null) {
			if (listener != null) {
				Result error = new Result(65538, -2002001, "EmailAuth is not initialized");
				listener.onConnect(error, new ArrayList<>());
			}
			return;
		}

		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			if (listener != null) {
				Result error = new Result(196609, -2002002, "not authenticated");
				listener.onConnect(error, new ArrayList<>());
			}
			return;
		}

		// An invalid token is blanked both in memory and in storage. On the next start
		// onCreatedSession reloads the blank strings, which are non-null, but skips the zero
		// expiry.
		if (!emailAuthAPI.getToken().isSessionValid()) {
			emailAuthAPI.getToken().accessToken = "";
			emailAuthAPI.getToken().expiresIn = 0;
			emailAuthAPI.getToken().userKey = "";

			ChannelDataManager.setChannelToken(applicationContext, getName(), "");
			ChannelDataManager.setConnectedChannelID(applicationContext, getName(), "");
			EmailAuthDataManager.setExpiresIn(applicationContext, 0);

			if (listener != null) {
				Result error = new Result(196609, -2002104, "not authenticated EmailAuth");
				listener.onConnect(error, new ArrayList<>());
			}

			return;
		}

		String oauthToken = emailAuthAPI.getToken().accessToken;
		long expiresIn = emailAuthAPI.getToken().expiresIn;
		String userKey = emailAuthAPI.getToken().userKey;
		// The valid token is saved before the lookup so storage matches memory; the lookup's
		// outcome reaches the listener through ChannelManager.
		ChannelDataManager.setChannelToken(applicationContext, getName(), oauthToken);
		ChannelDataManager.setConnectedChannelID(applicationContext, getName(), userKey);
		EmailAuthDataManager.setExpiresIn(applicationContext, expiresIn);
		ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userKey, listener);
	}

	@Override
	public void autoSignIn(final Session.ChannelSignInListener listener) {
		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		if (applicationContext != null) {
			if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
				EmailAuthLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}

		// A final copy that the anonymous callback below can capture; it can still be null if no
		// application context exists.
		final Context context = applicationContext;

		if (emailAuthAPI == null) {
			if (listener != null) {
				Result error = new Result(65538, -2003001, "EmailAuth is not initialized");
				listener.onChannelSignIn(error, getName());
			}

			EmailAuthLog.autoSignIn(-2003001);
			return;
		}

		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			if (listener != null) {
				Result error = new Result(196609, -2003002, "not authenticated");
				listener.onChannelSignIn(error, getName());
			}

			EmailAuthLog.autoSignIn(-2003002);
			return;
		}

		if (!emailAuthAPI.getToken().isSessionValid()) {
			emailAuthAPI.getToken().accessToken = "";
			emailAuthAPI.getToken().expiresIn = 0;
			emailAuthAPI.getToken().userKey = "";

			ChannelDataManager.setChannelToken(context, getName(), "");
			ChannelDataManager.setConnectedChannelID(context, getName(), "");
			EmailAuthDataManager.setExpiresIn(context, 0);

			if (listener != null) {
				Result error = new Result(196609, -2003104, "not authenticated EmailAuth");
				listener.onChannelSignIn(error, getName());
			}

			EmailAuthLog.autoSignIn(-2003104);
			return;
		}

		// The refresh request carries only the current access token; its outcome arrives in
		// onReceived.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", emailAuthAPI.getToken().accessToken);

		Request request = new Request();
		// token verification request
		request.action = EmailAuth.REFRESH_ACCESS_TOKEN;
		request.params = params;
		request.callback = new Callback() {
			@Override
			public void onReceived(Response response) {
				if (response == null) {
					if(listener != null) {
						Result error = new Result(65537, -2003102, "response is null");
						listener.onChannelSignIn(error, EmailAuthImpl.this.getName());
					}

					EmailAuthLog.autoSignIn(-2003102);
				}
				else if (response.resultCode == 0) {
					// The token is read when the callback runs, so the values saved are whatever
					// the token holds once the response has been handled.
					String oauthToken = emailAuthAPI.getToken().accessToken;
					long expiresIn = emailAuthAPI.getToken().expiresIn;
					String userKey = emailAuthAPI.getToken().userKey;

					Context applicationContext = ActivityManager.getInstance().getApplicationContext();
					ChannelDataManager.setChannelToken(applicationContext, EmailAuthImpl.this.getName(), oauthToken);
					ChannelDataManager.setConnectedChannelID(applicationContext, EmailAuthImpl.this.getName(), userKey);
					EmailAuthDataManager.setExpiresIn(applicationContext, expiresIn);

					if(listener != null) {
						Result result = new Result(0, "Success");
						listener.onChannelSignIn(result, EmailAuthImpl.this.getName());
					}

					EmailAuthLog.autoSignIn(response.resultCode);
				}
				else {
					// These result codes, and the two below, also blank the stored token. Any
					// other non-zero code leaves it in place, but every non-zero code is still
					// reported to the listener with the server's code and message.
					if (response.resultCode == 20000 ||
							response.resultCode == 20007 ||
							response.resultCode == 30000) {
						emailAuthAPI.getToken().accessToken = "";
						emailAuthAPI.getToken().expiresIn = 0;
						emailAuthAPI.getToken().userKey = "";
						ChannelDataManager.setChannelToken(context, EmailAuthImpl.this.getName(), "");
						ChannelDataManager.setConnectedChannelID(context, EmailAuthImpl.this.getName(), "");
						EmailAuthDataManager.setExpiresIn(context, 0);
					}
					else if (response.resultCode == -2016104 ||
							response.resultCode == -2016111) {
						emailAuthAPI.getToken().accessToken = "";
						emailAuthAPI.getToken().expiresIn = 0;
						emailAuthAPI.getToken().userKey = "";
						ChannelDataManager.setChannelToken(context, EmailAuthImpl.this.getName(), "");
						ChannelDataManager.setConnectedChannelID(context, EmailAuthImpl.this.getName(), "");
						EmailAuthDataManager.setExpiresIn(context, 0);
					}

					if (listener != null) {
						Result error = new Result("NETMARBLES_DOMAIN", 65538, response.resultCode, response.resultMessage);
						listener.onChannelSignIn(error, EmailAuthImpl.this.getName());
					}

					EmailAuthLog.autoSignIn(response.resultCode);
				}
			}
		};

		// 1 means the request was sent and the callback will report. -1 and -2 get their own
		// errors here. Any other value, such as 0, is reported as -2003005 with the text "execute
		// failure: 0".
		int result = new Executor(request, emailAuthAPI).execute();
		if(result != 1) {
			if (result == -1) {
				if (listener != null) {
					Result error = new Result(65538, -2003001, "EmailAuth is not initialized");
					listener.onChannelSignIn(error, getName());
				}

				EmailAuthLog.autoSignIn(-2003001);
			}
			else if (result == -2) {
				if (listener != null) {
					Result error = new Result(196610, -2003103, "request is null");
					listener.onChannelSignIn(error, getName());
				}

				EmailAuthLog.autoSignIn(-2003103);
			}
			else {
				if (listener != null) {
					Result error = new Result(65537, -2003005, "execute failure: " + result);
					listener.onChannelSignIn(error, getName());
				}
				EmailAuthLog.autoSignIn(-2003005);
			}
		}
	}

	@Override
	public void signOut(Session.DisconnectFromChannelListener listener) {
		if (emailAuthAPI == null) {
			if (listener != null) {
				Result error = new Result(65538, -2004001, "EmailAuth is not initialized");
				listener.onDisconnect(error);
			}

			return;
		}

		// Unlike the sign-in failure paths, storage gets null rather than "", so onCreatedSession
		// leaves the token's fields untouched on the next start.
		emailAuthAPI.getToken().accessToken = "";
		emailAuthAPI.getToken().expiresIn = 0;
		emailAuthAPI.getToken().userKey = "";

		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		ChannelDataManager.setChannelToken(applicationContext, getName(), null);
		ChannelDataManager.setConnectedChannelID(applicationContext, getName(), null);
		EmailAuthDataManager.setExpiresIn(applicationContext, 0);

		if (listener != null) {
			Result result = new Result(0, 0, "Success");
			listener.onDisconnect(result);
		}
	}

	/**
	 * Returns -1 when not initialised, the same value autoSignIn treats as "not initialized".
	 */
	public int execute(Request request) {
		if (emailAuthAPI != null) {
			return emailAuthAPI.execute(request);
		}

		Log.e(TAG, "execute: EmailAuth is not initialized");
		return -1;
	}

	/**
	 * When not initialised, the caller gets a fresh token that no other code here holds, so
	 * changes to it are not kept.
	 */
	public EmailAuthToken getToken() {
		if (emailAuthAPI != null) {
			return emailAuthAPI.getToken();
		}

		Log.e(TAG, "execute: EmailAuth is not initialized");
		return new EmailAuthToken();
	}

	public Map<String, Object> getValues(Set<String> keys) {
		if (emailAuthAPI != null) {
			return emailAuthAPI.getValues(keys);
		}

		Log.e(TAG, "getValues: EmailAuth is not initialized");
		// An empty map when not initialised, so callers need no null check.
		return new HashMap<String, Object>();
	}


	@Override
	public void setChannel(String url, String query, String quota, final Session.ConnectToChannelListener connectToChannelListener) {
		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		// The stored token goes to the server as the channelAccessToken header; it may be null
		// after signOut.
		String channelAccessToken = ChannelDataManager.getChannelToken(applicationContext, getName());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("channelAccessToken", channelAccessToken);

		HttpAsyncTask.HttpAsyncTaskListener connect = new HttpAsyncTask.HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String body) {
				// A failed transport result skips parsing and goes to the listener unchanged.
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(body);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.getString("resultMessage");
						// getInt throws JSONException when a field is missing, so a body without
						// errorCode ends as the parse-failure error even when resultCode is 200.
						int errorCode = jsonObject.getInt("errorCode");
						// Only a body resultCode of 200 counts as success; any other value becomes
						// an error that carries errorCode, resultCode and resultMessage in its
						// text.
						if (resultCode == 200) {
							result = new Result(0, "Success");
						} else {
							result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage());
					}
				}

				if (connectToChannelListener != null) {
					connectToChannelListener.onConnect(result, new ArrayList<>());
				}
			}
		};

		String authURL = SessionImpl.getInstance().getUrl("authUrl");
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String deviceKey = SessionImpl.getInstance().getDeviceKey();
		String androidID = Utils.getAndroidID(applicationContext);

		ChannelNetwork.setChannel(headers, authURL, getCode(), quota, gameCode, url, deviceKey, query, androidID, connect);
	}

	/**
	 * The "emailauth" deep links of the plug-in that a page's link opened: /close ends the open
	 * e-mail view as its close button does; /callback comes when that plug-in closes, after the view.
	 */
	@Override
	public void onDeepLink(Uri uri) {
		Log.d(TAG, "onDeepLink: " + uri);
		// Only the path /close acts; any other path is just logged. Comparing from the literal
		// also copes with a null path.
		if ("/close".equals(uri.getPath())) {
			EmailAuthView.closeShown();
		}
	}

	/**
	 * Returns true only when the stored version differs from VERSION, and saves VERSION at the
	 * same time, so a second call returns false.
	 */
	private boolean isNewVersion(Context context) {
		boolean isNewVersion = false;

		String version = EmailAuthDataManager.getVersion(context);
		if (!version.equals(VERSION)) {
			EmailAuthDataManager.setVersion(context, VERSION);
			isNewVersion = true;
		}

		return isNewVersion;
	}

	private EmailAuthImpl() {
		// Logs straight through android.util.Log, once, when the single instance is created.
		android.util.Log.i(TAG, "[Plug-in Version] EmailAuth : " + VERSION);
	}
}

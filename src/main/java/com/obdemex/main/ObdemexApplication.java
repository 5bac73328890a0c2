/*
 * Keeps the app-wide state of who is signed in and which server session is in use, and sets up
 * crash reporting and image loading when the process starts. The signed-in account and the last
 * session id are held in fields and mirrored into default SharedPreferences, so they survive
 * restarts and are rebuilt lazily on first read. getSessionId creates a server session on demand
 * through createSession, which sends the device id, local IP, push token, optional traffic lead id
 * and the previous session id. Facebook login fills the account through setConnectedAccount, and
 * logOut clears the same preference keys and fields. Static helpers format id lists for requests
 * and compute a centred crop rectangle.
 */
package com.obdemex.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Introduction.IntroFlowManager;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.NetworkLogger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.HandleSessionInterface;
import com.obdemex.main.Model.Requests.AccountPlatformIdEnum;
import com.obdemex.main.Model.Requests.DeviceTypeEnum;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqCropData;
import com.obdemex.main.Model.Requests.PlatformTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.CreateSession;
import com.obdemex.main.Model.Responses.APIResponses.InviteFriends;
import com.obdemex.main.Model.Responses.APIResponses.Login;
import com.obdemex.main.Model.Responses.AccountOwner;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", mode = ReportingInteractionMode.SILENT)
public class ObdemexApplication extends Application implements
		HandleSessionInterface {
	/**
	 * Carries a message meant for the user: the server's own description when it sent one,
	 * otherwise the generic unreachable-server string.
	 */
	public class SessionException extends Exception {

		public SessionException(String string) {
			super(string);
		}

		private static final long serialVersionUID = -1105247797488305352L;

	}

	/**
	 * Each login attempt ends in exactly one of these callbacks: onConnected after the account is
	 * stored, onError otherwise.
	 */
	public static interface OnConnected {
		public void onConnected();

		public void onError(String errorMessage);
	}

	public static interface OnSessionReady {
		public void onSessionReady();
	}

	private static final String TAG = "ObdemexApplicationObject";
	/**
	 * Multiplying a distance in metres by this gives miles, for example 1000 m becomes about
	 * 0.621.
	 */
	public static final double MILES_MULTIPLIER = 0.000621371;
	public static boolean IsClosingRecoFlow = false;
	public static final int INDEX_RESET_VALUE = -99;
	public static boolean isUserConnected = false;

	public void onCreate() {
		super.onCreate();
		// ACRA is started first in onCreate so that failures during the rest of start-up can be
		// reported.
		ACRA.init(this);
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(6)
				.memoryCache(new LRULimitedMemoryCache(5 * 1024 * 1024))
				.build();
		// ImageLoader must be initialised here before any screen loads images; the configuration
		// uses six loader threads and a 5 MB least-recently-used memory cache.
		ImageLoader.getInstance().init(config);

	}

	public String registerGCM() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device is not yet registered; only then is a registration started
		// with the sender id from resources.
		if (regId.equals("")) {
			GCMRegistrar.register(this, getString(R.string.GCM_SenderId));
		} else {
			Loger.d("PUSH", "Already registered : " + regId);
		}

		// The id is read again rather than reusing regId, so a registration finished in the
		// meantime is picked up; right after a first register call it can still be empty.
		return GCMRegistrar.getRegistrationId(this);
	}

	/**
	 * Every preference key is prefixed with the class name, so these entries stay separate from
	 * other keys in the default preferences.
	 */
	private final String PREF_OBDEMEX_USER_FIRST_NAME = getClass().getName()
			+ "PREF_OBDEMEX_USER_FIRST_NAME";
	private final String PREF_OBDEMEX_USER_LAST_NAME = getClass().getName()
			+ "PREF_OBDEMEX_USER_LAST_NAME";
	private final String PREF_OBDEMEX_USER_IMAGE = getClass().getName()
			+ "PREF_OBDEMEX_USER_IMAGE";
	private final String PREF_OBDEMEX_USER_ID = getClass().getName()
			+ "obdemex_user";
	private final String PREF_OBDEMEX_SESSION_ID = getClass().getName()
			+ "obdemex_session";

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	private AccountOwner mConnectedAccount;

	/**
	 * Zero means no session; the field is volatile so the unlocked check in getSessionId sees a
	 * value written by another thread.
	 */
	private volatile long mSessionId = 0;

	@Override
	public void resetSessionId() {
		mSessionId = 0;
	}

	public void setSessionId(long mSessionId) {
		// The id is saved to preferences as well, so getLastSessionId can offer it to the server
		// after a restart.
		this.mSessionId = mSessionId;
		Loger.d("LOGIN", "set the session id : " + mSessionId);
		getPrefs().edit().putLong(this.PREF_OBDEMEX_SESSION_ID, mSessionId)
				.commit();
	}

	/**
	 * Should be synchronized (and thus this should not be called on the main
	 * thread) Otherwise we have no way of knowing if request was made or we
	 * need to wait since another one was already made
	 */
	@Override
	public long getSessionId() throws Exception {
		if (mSessionId == 0) {
			Loger.d("LOGIN", "session 0 and wait?");
			// The second check inside the lock makes threads that arrive together wait for the one
			// network call instead of each creating a session. If createSession throws, the field
			// stays zero and the next call tries again.
			synchronized (ObdemexApplication.this) {
				if (mSessionId == 0) {
					Loger.d("LOGIN", "session 0 Create!");
					Loger.d("LOGIN", "created session during call to get session");
					createSession(getLastSessionId());

				} else {
					Loger.d("LOGIN", "session 0 and proceed.....");
				}
			}
		}
		return mSessionId;

	}

	public long getLastSessionId() {
		Loger.d("LOGIN",
				"Last session is : "
						+ getPrefs().getLong(this.PREF_OBDEMEX_SESSION_ID, 0));
		// Returns 0 when no session was ever stored or after logOut removed the key.
		return getPrefs().getLong(this.PREF_OBDEMEX_SESSION_ID, 0);
	}

	private void createSession(long lastSessionId) throws Exception {
		CreateSession.CreateSessionResponse response = null;
		Loger.d("LOGIN", "ObdemexApplication : creating session using : "
				+ lastSessionId + " and the account is : "
				+ getConnectedAccountId());
		try {
			Uri u = Uri.parse(getString(R.string.server,
					getString(R.string.api_create_session)));

			DeviceTypeEnum deviceType = DeviceTypeEnum.AndroidPhone;
			// The device id is sent as MachineID alongside the push token, so the server can tie
			// the session to this handset.
			final String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			Loger.d("PUSH", "device : " + deviceId);
			Loger.d("PUSH", "registration : " + registerGCM());
			Bundle data = new Bundle();
			data.putString("IP", getLocalIpAddress());
			data.putString("MachineID", deviceId);
			data.putString("deviceNotificationToken", registerGCM());
			data.putInt("frameworkPlatformID", PlatformTypeEnum.INTERNAL.getCode());
			data.putInt("deviceTypeID", deviceType.getCode());
			// tlid starts at -1, so trafficLeadID is sent only once a positive lead id has been
			// set.
			if (tlid > 0) {
				data.putLong("trafficLeadID", tlid);
			}
			// The previous session id is sent only when one exists, letting the server continue
			// the earlier login; after logOut it is 0 and is left out.
			if (lastSessionId != 0) {
				data.putLong("loggedInSessionID", lastSessionId);
			}
			// The finally block below stops this traffic log even when the request or parsing
			// throws.
			NetworkLogger
					.startTrafficLog(NetworkLogger.NetworkType.SESSION);
			final String jsonReceived = Tools.executeHttpToJson(data, u, TAG,
					Tools.RequestTypeEnum.GET);

			// A null or empty body leaves response null, which falls through to the
			// unreachable-server error below.
			if (null != jsonReceived) {
				if (jsonReceived.length() > 0) {
					Gson gson = new Gson();

					// store JSON in object
					response = gson.fromJson(jsonReceived,
							CreateSession.CreateSessionResponse.class);

				}

			}
			if (response != null && response.isSuccessful()) {

				// setSessionId already writes the preference; the following write stores the same
				// value.
				setSessionId(response.DataFields.sessionID.longValue());
				Loger.d("LOGIN", "got SessionId : "
						+ response.DataFields.sessionID);
				getPrefs().edit()
						.putLong(this.PREF_OBDEMEX_SESSION_ID, mSessionId)
						.commit();
			} else {
				if (response != null && response.StatusFields != null
						&& response.StatusFields.userDescription != null) {
					// A failed response with a user description is shown as is; anything else is
					// also sent to ACRA before the generic error is thrown.
					throw new SessionException(
							response.StatusFields.userDescription);
				} else {
					Tools.reportErorToAcra("Create Session - response null using : "
							+ String.valueOf(lastSessionId));
					throw new SessionException(
							getString(R.string.msg_error_no_server_reachable));
				}
			}
		} finally {
			NetworkLogger.stopTrafficLog();
		}
	}

	private Long mConnectedAccountId = null;
	public long tlid = -1;
	public String mLocation = "israel";

	/**
	 * Uses the token of the currently active Facebook session, so a Facebook session must already
	 * be open before this is called.
	 */
	public void loginUserFromFacebookToObdemex(final OnConnected respondTo) {
		String t = com.facebook.Session.getActiveSession().getAccessToken();
		Loger.d("FACE", "used : " + (t != null ? "<token>" : "null"));
		String platformUserId = "1";
		new ApiAtomicMethods(this).login(PlatformTypeEnum.FACEBOOK, t,
				platformUserId, null, null, true,
				new ApiAtomicMethods.OnAtomicCommandFinished<Login.LoginResponse>() {

					@Override
					public void onAtomicSuccess(Login.LoginResponse data) {

						// Storing the account first means isUserConnectedToObdemex is already true
						// when onConnected runs.
						setConnectedAccount(data.DataFields.loggedinAccount);
						IntroFlowManager.getInstance().setInitialStatus(
								data.DataFields.introFlowStatusID);
						respondTo.onConnected();
					}

					@Override
					public void onAtomicError(String msg) {
						respondTo.onError(msg);
					}

					@Override
					public void onAtomicErrorNotLogin() {
						respondTo.onError("Not connected!");
					}
				});
	}

	public String getLocation() {
		// mLocation starts as "israel", so the device locale's ISO3 country is used only after the
		// field has been set to null or empty.
		if (mLocation == null || mLocation.length() == 0) {
			mLocation = getResources().getConfiguration().locale
					.getISO3Country();
		}
		return mLocation;
	}

	public static String getLocalIpAddress() {
		StringBuilder IFCONFIG = new StringBuilder();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()
							&& inetAddress.isSiteLocalAddress()) {
						IFCONFIG.append(inetAddress
								.getHostAddress().toString()
								+ "\n");
					}
				}
			}
		} catch (SocketException ex) {
			Loger.e(TAG, ex.toString());
		}
		return IFCONFIG.toString();
	}

	public boolean isFacebookConnected() {
		return (com.facebook.Session.getActiveSession() != null && com.facebook.Session
				.getActiveSession().getState() == SessionState.OPENED);
	}

	/**
	 * Make sure always use this method to get the active facebook session!
	 */
	public static Session getActiveFacebookSession(Context caller) {
		if (Session.getActiveSession() == null) {
			Loger.d("FACE",
					"created a new session from : " + caller.getClass().getName());
			// A new session is built from the app id in resources and made the active one, so
			// later calls return this same instance.
			Session.setActiveSession(new Session.Builder(caller).setApplicationId(caller.getString(R.string.facebook_app_id)).build());
		}
		return Session.getActiveSession();
	}

	public AccountOwner getConnectedAccount() {
		// The account is rebuilt from preferences only when the user id key exists, so a stored
		// login survives a process restart; fields missing from preferences default to empty
		// strings and 0.
		if (mConnectedAccount == null
				&& getPrefs().contains(PREF_OBDEMEX_USER_ID)) {
			AccountOwner userConnected = new AccountOwner();
			userConnected.firstName = getPrefs().getString(
					PREF_OBDEMEX_USER_FIRST_NAME, "");
			userConnected.lastName = getPrefs().getString(
					PREF_OBDEMEX_USER_LAST_NAME, "");
			userConnected.profileImageURL = getPrefs().getString(
					PREF_OBDEMEX_USER_IMAGE, "");
			userConnected.accountID = getPrefs()
					.getLong(PREF_OBDEMEX_USER_ID, 0);
			Loger.d("LOGIN", "loaded account details from prefs");
			Loger.d("LOGIN", "read : " + userConnected.accountID);
			mConnectedAccount = userConnected;

		}
		if (mConnectedAccount != null) {
			Loger.d("OUT", "get - true");
			// The static flag is set to true here but only cleared in logOut.
			isUserConnected = true;
		}
		return mConnectedAccount;
	}

	public void setConnectedAccount(AccountOwner connectedAccount) {
		// commit writes synchronously, so the stored account is in place before the fields and
		// callers see it.
		getPrefs().edit()
				.putString(PREF_OBDEMEX_USER_FIRST_NAME,
						connectedAccount.firstName)
				.putString(PREF_OBDEMEX_USER_LAST_NAME,
						connectedAccount.lastName)
				.putString(PREF_OBDEMEX_USER_IMAGE,
						connectedAccount.profileImageURL)
				.putLong(PREF_OBDEMEX_USER_ID, connectedAccount.accountID)
				.commit();

		isUserConnected = true;
		Loger.d("OUT", "is connected : " + isUserConnected);
		mConnectedAccount = connectedAccount;

		mConnectedAccountId = mConnectedAccount.accountID;

	}

	public long getConnectedAccountId() {
		// The cached id is filled from preferences once; with no stored login it becomes 0, and
		// logOut resets the cache to null so the next call reads again.
		if (mConnectedAccountId == null) {
			mConnectedAccountId = getPrefs().getLong(PREF_OBDEMEX_USER_ID, 0);
		}

		return mConnectedAccountId;
	}

	public boolean isUserConnectedToObdemex() {
		Loger.d("OUT",
				"is connected : " + (getConnectedAccount() != null) + "");
		return (getConnectedAccount() != null);
	}

	public void logOut() {
		Loger.d("LOGIN", "logOut() Called");

		// Close the Facebook Session
		if (Session.getActiveSession() != null) {
			Loger.d("FACE", "Logout - calling setactivesession");// Need to close it
			Session.getActiveSession().closeAndClearTokenInformation();
		}

		SharedPreferences.Editor prefEdit = getPrefs().edit();
		// The session id key is removed too, so the next session is created without a
		// loggedInSessionID.
		prefEdit.remove(PREF_OBDEMEX_USER_ID)
				.remove(PREF_OBDEMEX_USER_FIRST_NAME)
				.remove(PREF_OBDEMEX_USER_LAST_NAME)
				.remove(PREF_OBDEMEX_USER_IMAGE).remove(PREF_OBDEMEX_SESSION_ID)
				.commit();

		isUserConnected = false;
		Loger.d("OUT", "logout : " + isUserConnected);
		mConnectedAccount = null;

		mConnectedAccountId = null;
		// The signed-out account's intro is not the next user's: a completed intro sends Skip Home.
		IntroFlowManager.getInstance().setInitialStatus(IntroFlowManager.INTRO_FLOW_COMPLETED);
		// With the preference keys removed and the cached account null, this call finds no stored
		// login and logs false.
		Loger.d("LOGIN", "IsConnected : " + isUserConnectedToObdemex());
		// Clearing the in-memory id last makes the next getSessionId call create a new anonymous
		// session.
		resetSessionId();

	}

	/**
	 * Wraps each id in double quotes and joins them with commas, for example [a, b] becomes
	 * "a","b"; the list must not be empty, since the last character is cut with substring.
	 */
	public static String convertArrayToStringIdentifiers(
			ArrayList<String> externalAccounts) {
		// convert ids to string
		String friendsIdInFormat = "";
		for (String curr : externalAccounts) {
			curr = "\"" + curr + "\"";
			friendsIdInFormat += curr + ",";
		}
		friendsIdInFormat = friendsIdInFormat.substring(0,
				friendsIdInFormat.length() - 1);
		return friendsIdInFormat;
	}

	/**
	 * Null or empty input gives an empty string; otherwise values are joined with commas and the
	 * trailing comma is deleted.
	 */
	public static String convertArrayToCommaString(ArrayList<String> values) {
		if (values != null && values.size() > 0) {
			StringBuilder builder = new StringBuilder();

			for (String string : values) {
				builder.append(string);
				builder.append(",");
			}
			builder.deleteCharAt(builder.length() - 1);

			return builder.toString();
		} else {
			return "";
		}

	}

	public void inviteFacebookExperts(final ArrayList<String> invites,
			final Context caller, final Facebook.DialogListener respondTo) {
		// convert ids to string
		String friendsIdInFormat = "";
		// Sorting puts equal ids next to each other; walking backwards then removes each repeat
		// without shifting the indices still to be checked, for example [b, a, b] becomes [a, b].
		// The caller's list is changed in place.
		Collections.sort(invites);
		// check if duplicate exist, usually we won't see a duplicate exist
		for (int i = invites.size() - 1; i > 0; i--) {
			if (invites.get(i).equals(invites.get(i - 1))) {
				invites.remove(i);
			}
		}

		// Ids are joined with ", " for the dialog's recipient field, leaving a trailing separator.
		for (String curr : invites) {
			friendsIdInFormat += curr + ", ";
		}
		Bundle params = new Bundle();
		params.putString("to", friendsIdInFormat);
		params.putString("message", getString(R.string.invite_friends_facebook_msg));

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(caller,
				getActiveFacebookSession(this), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// On a dialog error neither the server call nor respondTo is made; without
						// an error respondTo is called whether or not a request id came back.
						if (error == null) {
							// Get the request ID
							String requestId = values.getString("request");
							// The invitation is reported to the server only when Facebook returned
							// a request id, using the deduplicated list in quoted form.
							if (requestId != null) {
								if (values.size() > 0) {
									new ApiAtomicMethods(caller)
											.inviteFriends(
													AccountPlatformIdEnum.FacebookUser
															.getCode(),
													convertArrayToStringIdentifiers(invites),
													new ApiAtomicMethods.OnAtomicCommandFinished<InviteFriends.InviteFriendsResponse>() {

														@Override
														public void onAtomicSuccess(
																InviteFriends.InviteFriendsResponse data) {
															Toast.makeText(
																	ObdemexApplication.this.getApplicationContext(),
																	R.string.invite_completed_toast,
																	Toast.LENGTH_LONG)
																	.show();

														}

														@Override
														public void onAtomicErrorNotLogin() {
															Loger.d(TAG,
																	"not logged in");

														}

														@Override
														public void onAtomicError(
																String msg) {
															Loger.d(TAG, msg);

														}
													});
								}

							}

							respondTo.onComplete(values);
						}
					}
				}).build();
		requestsDialog.show();
	}

	/**
	 * Will return center of the photo in relative number to give API size
	 * 
	 * @param realH
	 * @param realW
	 * @param relationRatio
	 */
	public static ReqCropData getCenterCropData(int realH, int realW,
			float relationRatio) {
		ReqCropData toReturn = new ReqCropData();

		// The ratio is height over width, compared with the wanted height-to-width ratio to choose
		// which side to trim.
		float curRatio = realH / (float) realW;

		if (curRatio >= relationRatio) {
			// we need Y>0
			// we got too much height (min by width)
			int valueToRemove = (int) (realH - (realW * relationRatio));
			toReturn.H = (int) (realW * relationRatio);
			toReturn.W = realW;
			toReturn.X = 0;
			toReturn.Y = (int) (valueToRemove / 2f);
		} else {
			// We need X>0
			// we got too much width (min by height)
			float valueToRemove2 = realW - realH / relationRatio;
			toReturn.H = realH;
			toReturn.W = (int) (realH / relationRatio);
			toReturn.X = (int) (valueToRemove2 / 2f);
			toReturn.Y = 0;
		}
		return toReturn;
	}

	public Boolean isOwnActivityViewed(long otherUserID) {
		// With no signed-in user the stored id is 0, so only an otherUserID of 0 would match.
		return (getConnectedAccountId() == otherUserID ? true : false);

	}
}

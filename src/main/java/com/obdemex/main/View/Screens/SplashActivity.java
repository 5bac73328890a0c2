package com.obdemex.main.View.Screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Responses.APIResponses.CreateSession;
import com.obdemex.main.Model.Responses.APIResponses.GetUnreadNotificationsNumberResponse;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Screens.Conversation.CommentsActivity;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Splash screen: creates a session, loads parameters, checks the minimum supported version, then
 * opens the deep-link target or the home screen and starts polling the unread notification count
 * every 30 seconds.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Local broadcast action sent only when the polled unread count changes; the new count travels
     * in the NOTIFIACTION_COUNTER extra.
     */
    public static final String BROADCAST_UPDATE_NOTIFICATIONS = "SplashActivity.INTENT_NOTIFICATIONS_UPDATE";
    public static final String NOTIFIACTION_COUNTER = "NotificationCounter";
    ImageView loading;
    private Intent mIntentOpenDeeplink;
    /**
     * Static so the last known count is shared across activity instances and through the static
     * accessors; a broadcast is sent only when a poll returns a different value.
     */
    private static int mLastUnreadInAppNotificationsCount =0;

    @Override
    public int getActivityLayout() {
        return R.layout.activity_splash;
    }

    /**
     * The frame animation is started once the window has focus, because starting it in onCreate
     * may not run while the view is not yet attached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ((AnimationDrawable)loading.getBackground()).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int tid = android.os.Process.myTid();
        Loger.d(TAG, "priority before change = " + android.os.Process.getThreadPriority(tid));
        // Applies only to the calling thread; -20 is the highest priority nice value, and the log
        // lines before and after show whether the change took effect.
        android.os.Process.setThreadPriority(-20);
        Loger.d(TAG, "priority after change = " + android.os.Process.getThreadPriority(tid));

        // try to register GCM
        mApp.registerGCM();

        loading    = (ImageView)findViewById(R.id.loadingProgress);
        loading.setBackgroundResource(R.drawable.loading_in_progress);
        Uri target = getIntent().getData();
        Loger.d("OnCreate", "Intent recieved -" + getIntent().getData());
        if (target != null) {
        	Loger.d(TAG, target.toString());
        	String[] s = target.toString().split("/");
    		if (s != null && s.length>=3){
    			String operation = s[2];
    			mIntentOpenDeeplink = null;
    			if (operation.equalsIgnoreCase("profile"))
    				mIntentOpenDeeplink = new Intent(this,ProfileActivity.class);
    		
    			else if (operation.equalsIgnoreCase("board"))
    		           mIntentOpenDeeplink = new Intent(this,DisplayActivity.class);
    			else if (operation.equalsIgnoreCase("thing"))
    				mIntentOpenDeeplink = new Intent(this,RecommendationActivity.class);
    			else if (operation.equalsIgnoreCase("communication"))
 		           mIntentOpenDeeplink = new Intent(this,ViewQuestionActivity.class);
    			else if (operation.equalsIgnoreCase("account"))
    				mIntentOpenDeeplink = new Intent(this,ProfileActivity.class);
                else if (operation.equalsIgnoreCase("comment"))
                {
                    // A comment link needs at least six segments with numbers at indexes 3, 4 and
                    // 5; a shorter or non-numeric link throws here.
                    mIntentOpenDeeplink = CommentsActivity.getIntent(Long.parseLong(s[3]),ConversationSourceType.RecommendationOrFavorite , Long.parseLong(s[4]), Long.parseLong(s[5]), getBaseContext());
                }
                if (mIntentOpenDeeplink != null)
				{
                    // The last segment may carry one query pair, e.g. "456?tlid=7" gives id 456
                    // and sets mApp.tlid to 7; only the first pair is read and other keys are
                    // ignored.
                    String str = s[s.length - 1];

                    long id;
                    if (str.contains("?"))
                    {
                        String pos =str.split("\\?")[1];
                        String [] items=  pos.split("\\=");
                        if (items[0].equals("tlid"))
                            mApp.tlid = Long.valueOf(items[1]);
                        id = Long.parseLong(str.split("\\?")[0]);

                    }
                    else
                        id = Long.valueOf(s[s.length-1]);



					// The target screen reads the id from this key; a "thing" link also gets it as
					// recommendationID.
					mIntentOpenDeeplink.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", id);
                    Loger.d("PUSH","id : " + id);
					mIntentOpenDeeplink.putExtra("INTENT_PENDING_SCREEN_NAME", operation);
					if (operation.equalsIgnoreCase("thing"))
						mIntentOpenDeeplink.putExtra("recommendationID",id);
				}
    		}
        }
         // On success the session id is stored and loading continues; a plain error is only
         // logged, leaving the splash animation on screen.
         try {
             mAtomic.createSession(mApp.getLastSessionId(), new ApiAtomicMethods.OnAtomicCommandFinished<CreateSession.CreateSessionResponse>() {
                 @Override
                 public void onAtomicSuccess(CreateSession.CreateSessionResponse result) {
                     Loger.d("LOGIN", "session created from splash : " + result.DataFields.sessionID);
                     mApp.setSessionId(result.DataFields.sessionID.longValue());
                     loadParamsAndContinue();
                 }

                 @Override
                 public void onAtomicError(String data) {
                     Loger.d("SESS", "error" + data);
                 }

                 @Override
                 public void onAtomicErrorNotLogin() {
                     Loger.d("SESS", "user not logged in");
                     handleUserNotLoggedIn(false);
                 }
             });
         }
             catch(Exception e)
             {
                Tools.reportErorToAcra("Error creating session is splash : " + e.getMessage());
             }
    }

    /**
     * A missing minimum version key counts as supported. When versionCode is lower, the user is
     * sent to the store and this activity finishes before returning false.
     */
    private boolean isApplicationVersionSupported() {
        try {
            if (AppKeys.getInstance(this).getValue(AppKeys.OBDEMEX_MIN_API_VERSION) != null) {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                int minVersionKey = Integer.parseInt(AppKeys.getInstance(this).getValue(AppKeys.OBDEMEX_MIN_API_VERSION));

                if (versionCode < minVersionKey) {
                    // installed version is below the minimum supported one
                    directUserToGooglePlay();
                    finish();
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // shouldn't get here
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Tries the store app first and falls back to the web store page when no activity handles the
     * market scheme.
     */
    private void directUserToGooglePlay() {
        Toast.makeText(this,R.string.msg_version_not_supported, Toast.LENGTH_LONG).show();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdemex.main")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obdemex.main")));
        }
    }

    /**
     * A load error shows a dialog that finishes the splash; on success the real screen opens and
     * polling starts.
     */
    private void loadParamsAndContinue()
    {
        mKeys.loadParameters(false,new AppKeys.OnLoadParametersFinish() {
            @Override
            public void onError(String data) {
                showErrorDialod(data);
            }

            @Override
            public void onSuccess() {
                // check if version is supported
                if (isApplicationVersionSupported()) {
                    startRealScreen();
                    // The first poll runs immediately, then every 30 seconds on a pool thread.
                    ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
                    scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                        public void run() {
                            mAtomic.getUnreadNotifications(new ApiAtomicMethods.OnAtomicCommandFinished<GetUnreadNotificationsNumberResponse>() {
                                @Override
                                public void onAtomicSuccess(GetUnreadNotificationsNumberResponse result) {

                                    if(mLastUnreadInAppNotificationsCount != result.DataFields.unreadNotificationsNumber)
                                    {
                                        mLastUnreadInAppNotificationsCount = result.DataFields.unreadNotificationsNumber;
                                        Intent intent = new Intent(BROADCAST_UPDATE_NOTIFICATIONS);
                                        intent.putExtra(NOTIFIACTION_COUNTER, result.DataFields.unreadNotificationsNumber);
                                        LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);
                                    }
                                }

                                @Override
                                public void onAtomicError(String data) {

                                }

                                @Override
                                public void onAtomicErrorNotLogin() {

                                }
                            });
                        }
                    }, 0, 30, TimeUnit.SECONDS);
                }


            }
        });
    }

    /**
     * Lets other screens overwrite the cached count, e.g. set it to 0 so the next nonzero poll
     * result is broadcast again.
     */
    public static void setmLastUnreadInAppNotificationsCount(int mLastUnreadInAppNotificationsCount) {
        SplashActivity.mLastUnreadInAppNotificationsCount = mLastUnreadInAppNotificationsCount;
    }

    public static int getLastUnreadInAppNotificationsCount() {
        return mLastUnreadInAppNotificationsCount;
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out and it finishes the splash.
     */
    private void showErrorDialod(String errorMessage) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.load_params_error));

        alertDialogBuilder
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        SplashActivity.this.finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected boolean isLocationServiceNeeded() {
        return true;
    }

    @Override
    protected boolean isBehindViewEnabled() {
        return false;
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow() {
        return false;
    }

    /**
     * Finishing here removes the splash from the back stack once the next screen is started.
     */
    private void startRealScreen() {

       if (mIntentOpenDeeplink != null)
          startActivity(mIntentOpenDeeplink);
        else
        startActivity(new Intent(this,HomeActivity.class));

        finish();
    }
}

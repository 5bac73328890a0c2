package com.obdemex.main.View.Screens.LoginScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Introduction.IntroFlowManager;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.CreateSession;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Base.BaseActivity;

import java.util.Arrays;

/**
 * Entry screen offering Facebook login or a skip. Both paths end in goToNextScreen, which hands
 * over to the current intro stage and closes this screen.
 */
public class LoginActivity extends BaseActivity {

public static final String CONNECT_FACEBOOK = "CONNECT_FACEBOOK";
public static final String INTENT_PENDING_SCREEN_NAME = "INTENT_PENDING_SCREEN_NAME";
	
	LoginButton mfacebookConnect;
	View mSkip;
	@Override
	public int getActivityLayout() {
		return R.layout.activity_login;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mfacebookConnect  = (LoginButton)findViewById(R.id.LoginToFacebookButton);
		
		
		mfacebookConnect.setReadPermissions(Arrays.asList("email"));
		mfacebookConnect.setApplicationId(getString(R.string.facebook_app_id));
	    mfacebookConnect.setSessionStatusCallback(new Session.StatusCallback() {
	    	// callback when session changes state
	    	@Override
	    	public void call(Session session, SessionState state, Exception exception) {
	    		Loger.d("FACE", "Callback : " + session.getState());
	    		
	    		// isOpened() is true for OPENED and OPENED_TOKEN_UPDATED, so a token refresh also
	    		// triggers a Obdemex login.
	    		if (session.getState().isOpened()) {
	    			loginToObdemex();
	    		}
	    		else if (session.getState()== SessionState.CLOSED_LOGIN_FAILED)
	    		{
	    			Toast.makeText(LoginActivity.this, "Login falied, please retry", Toast.LENGTH_LONG).show();
	    			// Clears the cached token after a failed login so the next tap starts a fresh
	    			// login. The null check covers the case where no active session is set.
	    			if(Session.getActiveSession()!=null)
	    				{
	    				Session.getActiveSession().closeAndClearTokenInformation();
	    				}
	    		}
	    		else if (exception != null){
	    			Toast.makeText(LoginActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
	    		}
	    		
	    	 }
	    });
		mSkip = findViewById(R.id.LoginSkip);
	    
	    mSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logs out any earlier user before requesting a session without Facebook. Only
				// success moves on; the error callbacks are empty, so a failure leaves the user on
				// this screen.
				mApp.logOut();
				mAtomic.createSession(0L, new ApiAtomicMethods.OnAtomicCommandFinished<CreateSession.CreateSessionResponse>() {
					
					@Override
					public void onAtomicSuccess(CreateSession.CreateSessionResponse result) {
						// session id is created for a user without facebook, so store it
						
						Loger.d("LOGIN", "session created in skip : " + result.DataFields.sessionID);
						mApp.setSessionId(result.DataFields.sessionID.longValue());
						goToNextScreen();
					}
					
					@Override
					public void onAtomicErrorNotLogin() {
						
					}
					
					@Override
					public void onAtomicError(String errorMsg) {
						
					}
				});
				
				
			}
		});
	    
	    if(mApp.isFacebookConnected())
	    {
	    	Loger.d("LOGIN", "App is connected on Login activity created");
	    	loginToObdemex();
	    }
	    else
	    {
	    	// The automatic click happens only when the app is not yet connected and the caller
	    	// passed CONNECT_FACEBOOK set to true. A missing or false extra shows the screen as
	    	// is.
	    	if(getIntent().getExtras() != null &&
	    			getIntent().getExtras().containsKey(CONNECT_FACEBOOK) && 
	    			getIntent().getExtras().getBoolean(CONNECT_FACEBOOK)){
	    		//perform the connect for the user. 
	    		Loger.d("LOGIN","perform click for the user");
	    		mfacebookConnect.performClick();
	    	}
	    }
	}
	
	/**
	 * Shows a progress dialog for the whole Obdemex login. Both callbacks dismiss it before doing
	 * anything else.
	 */
	private void loginToObdemex()
	{
		showProgressDialog(getString(R.string.login_loading));
		mApp.loginUserFromFacebookToObdemex(new ObdemexApplication.OnConnected() {
			
			@Override
			public void onError(String errorMessage) {
				dismissPrograssDialog();
				Loger.d("LOGIN", "error on login to obdemex : " + errorMessage);
				Toast.makeText(LoginActivity.this, "Error logging in", Toast.LENGTH_SHORT).show();
				handleError(errorMessage);
			}
			
			@Override
			public void onConnected() {
					dismissPrograssDialog();
					goToNextScreen();
			}
		});
		
	}
	
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Loger.d("FACE", "on activity result: " + String.valueOf(resultCode));
		// The result goes to both the button and the active session so the Facebook login flow can
		// finish and fire the status callback.
		mfacebookConnect.onActivityResult_2(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

	}
	/**
	 * A null or empty message falls back to the generic error string.
	 */
	public void handleError(String errorText){
		if(errorText!=null && errorText.length()>0){
			Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(this, R.string.msg_error_couldnt_perform_action, Toast.LENGTH_LONG).show();
		}
	}


	private void goToNextScreen(){
		

		// go to the current intro stage
		Intent next = IntroFlowManager.getInstance().getCurrentStage(this);
		// Finishing this screen keeps login out of the back stack, so Back from the next screen
		// does not return here.
		finish();
	    startActivity(next);
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return false;
	}

	@Override
	protected boolean isBehindViewEnabled() {
		return false;
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

	
}

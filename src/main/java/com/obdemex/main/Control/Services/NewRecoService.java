package com.obdemex.main.Control.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.AddRecommendation.AddRecommendationResponse;
import com.obdemex.main.Model.Responses.APIResponses.UploadPicture;
import com.obdemex.main.R;

/**
 * Adds a new recommendation after EditItemActivity has closed. A local picture is uploaded first
 * and the URL it gets goes into the recommendation data. The requests are AsyncTasks whose
 * callbacks come back on the main thread, so they are chained from onStartCommand, which runs
 * there too, and each start stops itself once its last request has ended.
 */
public class NewRecoService extends Service {

	private static final String TAG = "NewRecoService";
	private static final String INTENT_REC_DATA = "NewRecoService.intent_rec_data";
	private static final String INTENT_REC_LOCAL_IMAGE = "NewRecoService.intent_rec_local_image";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final ReqSendNewRecommendation request = (ReqSendNewRecommendation) intent.getSerializableExtra(INTENT_REC_DATA);
		String localImage = intent.getStringExtra(INTENT_REC_LOCAL_IMAGE);

		if (localImage == null) {
			addRecommendation(request, startId);
		} else {
			new ApiAtomicMethods(this).uploadImage(localImage, new ApiAtomicMethods.OnAtomicCommandFinished<UploadPicture.UploadPictureResponse>() {
				@Override
				public void onAtomicSuccess(UploadPicture.UploadPictureResponse result) {
					Loger.d(TAG, "image uploaded : " + result.DataFields.imageURL);
					request.recommendationData.imageURL = result.DataFields.imageURL;
					addRecommendation(request, startId);
				}

				@Override
				public void onAtomicError(String data) {
					onFailed(R.string.failed_image_upload, "image upload error : " + data, startId);
				}

				@Override
				public void onAtomicErrorNotLogin() {
					onFailed(R.string.failed_image_upload, "image upload not login", startId);
				}
			});
		}
		// A request lost with the process is not sent again, so it cannot be added twice.
		return START_NOT_STICKY;
	}

	private void addRecommendation(ReqSendNewRecommendation request, final int startId) {
		String requestString = new GsonBuilder().disableHtmlEscaping().create().toJson(request);
		Loger.d(TAG, requestString);

		new ApiAtomicMethods(this).addNewRecommendation(requestString, new ApiAtomicMethods.OnAtomicCommandFinished<AddRecommendationResponse>() {
			@Override
			public void onAtomicSuccess(AddRecommendationResponse result) {
				Loger.d(TAG, "success : " + result.DataFields.recommendationID);
				// Screens that listen for changed recommendations (feed, own profile) reload.
				Intent intent = new Intent(ApiAtomicMethods.BROADCAST_UPDATED_RECOMMENDATION);
				intent.putExtra(ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_ID, result.DataFields.recommendationID);
				LocalBroadcastManager.getInstance(NewRecoService.this).sendBroadcast(intent);

				Toast.makeText(getApplicationContext(), R.string.notification_recommendation_added, Toast.LENGTH_SHORT).show();
				stopSelf(startId);
			}

			@Override
			public void onAtomicError(String data) {
				onFailed(R.string.failed_add_recommendation, "add error : " + data, startId);
			}

			@Override
			public void onAtomicErrorNotLogin() {
				onFailed(R.string.failed_add_recommendation, "add not login", startId);
			}
		});
	}

	private void onFailed(int messageResId, String logMessage, int startId) {
		Loger.e(TAG, logMessage);
		Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_LONG).show();
		stopSelf(startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

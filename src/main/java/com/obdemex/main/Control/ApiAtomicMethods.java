/*
 * Wraps each server API call of the app in a public method that fills a Bundle of request fields,
 * resolves the endpoint Uri from string resources, and runs a fresh runAtomicRequestTask. The task
 * adds the current session id unless told not to, fetches JSON off the main thread, parses it with
 * Gson into the response class it was given, and then routes the outcome to one of the three
 * OnAtomicCommandFinished callbacks. Several methods wrap the caller's callback so that on success
 * they first send a LocalBroadcastManager broadcast, keyed by the constants below, and only then
 * forward the result. createSession stores the returned session id in the application, and every
 * later task reads that id back before sending.
 */
package com.obdemex.main.Control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.obdemex.main.Control.Tools.RequestTypeEnum;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.FollowActionTypeEnum;
import com.obdemex.main.Model.Enums.FollowObjectTypeEnum;
import com.obdemex.main.Model.HandleSessionInterface;
import com.obdemex.main.Model.Requests.DeviceTypeEnum;
import com.obdemex.main.Model.Requests.InviteFreinds.InternalAccount;
import com.obdemex.main.Model.Requests.LikeActionTypeEnum;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Requests.PlatformTypeEnum;
import com.obdemex.main.Model.Requests.TagActionTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.AddComment.AddCommentResponse;
import com.obdemex.main.Model.Responses.APIResponses.AddRecommendation.AddRecommendationResponse;
import com.obdemex.main.Model.Responses.APIResponses.AllKeys.AllKeysResponse;
import com.obdemex.main.Model.Responses.APIResponses.AsyncTaskResult;
import com.obdemex.main.Model.Responses.APIResponses.CreateDisplay.CreateDisplayResponse;
import com.obdemex.main.Model.Responses.APIResponses.CreateListValue.CreateListValueResponse;
import com.obdemex.main.Model.Responses.APIResponses.CreateQuestion.CreateQuestionResponse;
import com.obdemex.main.Model.Responses.APIResponses.CreateSession.CreateSessionResponse;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse.EmptyApiResponse;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.Model.Responses.APIResponses.Follow;
import com.obdemex.main.Model.Responses.APIResponses.GetCountryStates.GetCountryStatesResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetItemBySuggestion.GetItemBySuggestionResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetProfile.GetProfileResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetUnreadNotificationsNumberResponse;
import com.obdemex.main.Model.Responses.APIResponses.InviteFriends.InviteFriendsResponse;
import com.obdemex.main.Model.Responses.APIResponses.Like;
import com.obdemex.main.Model.Responses.APIResponses.Login;
import com.obdemex.main.Model.Responses.APIResponses.TagExpert.TagExpertResponse;
import com.obdemex.main.Model.Responses.APIResponses.UpdateAccount.UpdateAccountResponse;
import com.obdemex.main.Model.Responses.APIResponses.UploadExternalAccounts.UploadExternalAccountsResponse;
import com.obdemex.main.Model.Responses.APIResponses.UploadPicture;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ReferralWebsitesLinks;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.ObdemexApplication.SessionException;

import java.util.ArrayList;

public class ApiAtomicMethods {

    /**
     * Both this field and mSession hold the same application-context object, seen through two
     * types, so a session id stored with mApp.setSessionId is what later tasks read with
     * mSession.getSessionId.
     */
    private ObdemexApplication mApp;
    private HandleSessionInterface mSession;
    /**
     * Used to resolve endpoint strings and as the LocalBroadcastManager context, so it is held for
     * as long as this object lives.
     */
    private Context mContext;

    /**
     * Broadcast action sent after updateRecommendation succeeds. It carries the recommendation id
     * and the old display id, and carries the new display id only when one was given.
     */
    public static final String BROADCAST_UPDATED_RECOMMENDATION = "ApiAtomicMethods.INTENT_UPDATE_RECOMMENDATION";
    public static final String INTENT_RECOMMENDATION_UPDATED_ID = "ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_ID";
    public static final String INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID = "ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID";
    public static final String INTENT_RECOMMENDATION_UPDATED_NEW_DISPLAY_ID = "ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_NEW_DISPLAY_ID";

    /**
     * Broadcast action sent after deleteReco succeeds. Its two extras carry the recommendation id
     * and the display id it was removed from.
     */
    public static final String BROADCAST_DELETED_RECOMMENDATION = "ApiAtomicMethods.INTENT_DELETE_RECOMMENDATION";
    public static final String INTENT_RECOMMENDATION_DELETED_ID = "ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_ID";
    public static final String INTENT_RECOMMENDATION_DELETED_DISPLAY_ID = "ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_DISPLAY_ID";

    /**
     * Broadcast action sent only when an account is followed or unfollowed. Its boolean extra is
     * stored under this same action string, not under a separate key.
     */
    public static final String BROADCAST_IS_FOLLOWING_ACCOUNT = "ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT";
    public static final String INTENT_FOLLOW_ACCOUNT_ID = "ApiAtomicMethods.INTENT_FOLLOW_ACCOUNT_ID";

    /**
     * One action covers created, edited and deleted questions. A receiver tells a delete apart by
     * the presence of INTENT_DELETED_QUESTION_ID, which only deleteQuestion adds.
     */
    public static final String BROADCAST_QUESTION_CHANGED = "ApiAtomicMethods.BROADCAST_QUESTION_CHENGED";
    public static final String INTENT_DELETED_QUESTION_ID = "ApiAtomicMethods.INTENT_DELETED_QUESTION_ID";
    public static final String INTENT_CHANGED_QUESTION_ID = "ApiAtomicMethods.INTENT_CHANGED_QUESTION_ID";

    /**
     * One action covers added, updated and deleted comments. addComment sends only the object id,
     * while updateComment and deleteComment also send the comment id.
     */
    public static final String BROADCAST_COMMENT_CHANGED = "ApiAtomicMethods.BROADCAST_COMMENT_CHANGED";
    public static final String INTENT_COMMENT_CHANGED_OBJECT_ID = "ApiAtomicMethods.INTENT_COMMENT_CHANGED_OBJECT_ID";
    public static final String INTENT_COMMENT_CHANGED_COMMENT_ID = "ApiAtomicMethods.INTENT_COMMENT_CHANGED_COMMENT_ID";

    /**
     * The application context must be both a ObdemexApplication and a HandleSessionInterface.
     * Otherwise the casts below throw ClassCastException here, at construction.
     */
    public ApiAtomicMethods(Context ctx) {
        // The context is kept for resource lookups and broadcasts. Only the application context is
        // cast, so any component context may be passed in.
        mContext = ctx;
        mApp = ((ObdemexApplication) mContext.getApplicationContext());
        mSession = ((HandleSessionInterface) mContext.getApplicationContext());
    }

    /**
     * Each executed task calls exactly one of these methods from onPostExecute, on the main
     * thread. Methods that check login first may instead call onAtomicErrorNotLogin at once,
     * before any task starts.
     */
    public interface OnAtomicCommandFinished<T extends BaseResponse<?>> {
        void onAtomicSuccess(T result);

        /**
         * data is the server's userDescription when the reply has one, and an empty string
         * otherwise, for example when there was no body or the request threw.
         */
        void onAtomicError(String data);

        void onAtomicErrorNotLogin();
    }

    /**
     * T is passed in as a Class object because generic types are erased at run time, and Gson
     * needs the concrete class to build the response. A task instance can execute only once, so
     * every API method creates a new one.
     */
    private class runAtomicRequestTask<T extends BaseResponse<?>> extends AsyncTask<Object, Void, AsyncTaskResult<T>> {

        private static final String TAG = "runAtomicRequestTask";
        /**
         * The callback that the result is routed to. It is often a wrapper that broadcasts before
         * it forwards to the caller's own callback.
         */
        private final OnAtomicCommandFinished mRespondTo;
        final Class<T> typeParameterClass;
        /**
         * HTTP method handed to Tools.executeHttpToJson. The two-argument constructor uses GET,
         * and only uploadImage asks for POST here.
         */
        private Tools.RequestTypeEnum mType;


        public runAtomicRequestTask(OnAtomicCommandFinished respondTo, Class<T> typeParameterClass) {
            this(respondTo, typeParameterClass, RequestTypeEnum.GET);
        }

        public runAtomicRequestTask(OnAtomicCommandFinished respondTo, Class<T> typeParameterClass, RequestTypeEnum type) {
            this.mRespondTo = respondTo;
            this.typeParameterClass = typeParameterClass;
            mType = type;
        }

        @Override
        protected AsyncTaskResult<T> doInBackground(Object... params) {
            // Lowers the worker thread to background priority so network and parsing work competes
            // less with the UI thread. The two log lines show the priority before and after the
            // change.
            int tid = Process.myTid();
            Loger.d(TAG, "priority before change = " + Process.getThreadPriority(tid));
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Loger.d(TAG, "priority after change = " + Process.getThreadPriority(tid));
            try {
                Loger.d("ROBIN", "ATOMIC doInBackground:" + typeParameterClass.toString());
                // execute arguments are positional: index 0 must be the Uri and index 1 the
                // Bundle. A wrong type throws ClassCastException inside the try, which becomes an
                // error result and reaches onAtomicError with an empty string.
                Uri action = ((Uri) params[0]);
                Bundle paramsToSend = ((Bundle) params[1]);

                // An optional third argument of true marks a create-session call. Only
                // createSession passes it, because it has no session to attach yet.
                boolean isCreateSession = false;
                if (params.length > 2) {
                    isCreateSession = (boolean) params[2];
                }
                if (!isCreateSession) {
                    long sessionId = mSession.getSessionId();
                    // Writes into the caller's Bundle, so every request except createSession
                    // carries a sessionID field holding whatever id the application currently has.
                    paramsToSend.putLong("sessionID", sessionId);

                    if (action.getPath().contains("Login")) {
                        Loger.d("LOGIN", "" + sessionId);
                    }
                } else {
                    Loger.d("SESS", "not puting session id in the request");
                }
                // Returns the response body as a string. A null or empty body is treated the same
                // way as no server message.
                String jsonReceived = Tools.executeHttpToJson(paramsToSend, action, TAG, mType);
                if ((jsonReceived != null) && (jsonReceived.length() > 0)) {
                    Loger.d("SESS", "response not null");
                    Gson gson = new Gson();
                    // Malformed JSON makes Gson throw, and that exception is caught below like any
                    // network failure.
                    T atomicResponse = gson.fromJson(jsonReceived, typeParameterClass);
                    return new AsyncTaskResult<>(atomicResponse);

                } else {
                    // A null result is not an exception. onPostExecute maps it to onAtomicError
                    // with an empty string.
                    return null;
                }
            } catch (Exception e) {
                Tools.checkException(e, TAG);
                if (e instanceof SessionException) {
                    Loger.d("SESS", "exception during create session?");
                }
                // Any exception, SessionException included, is wrapped rather than thrown.
                // onPostExecute then sends a SessionException to onAtomicErrorNotLogin and every
                // other exception to onAtomicError.
                return new AsyncTaskResult<>(e);
            } finally {
                // Runs on every path out of doInBackground, whether it returns a result, returns
                // null or catches an exception.
                NetworkLogger.stopTrafficLog();
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<T> result) {
            // empty response from the server
            if (result == null) {
                mRespondTo.onAtomicError("");
                Loger.d(TAG, "Unkown error happend! no message from server received...");
                return;
            }
            // The success check comes first, so a reply marked successful is never treated as a
            // login error even if it also flags one.
            if ((result.getResult() != null) && (result.getResult().isSuccessful())) {
                mRespondTo.onAtomicSuccess(result.getResult());
            } else if ((result.getError() instanceof SessionException) || ((result.getResult() != null) && (result.getResult().isLoginError()))) {
                Loger.d("ERROR", "login error");
                mRespondTo.onAtomicErrorNotLogin();
            } else {
                // error happend
                if ((result.getResult() != null) && (result.getResult().StatusFields != null)
                        && (result.getResult().StatusFields.userDescription != null)) {

                    // Only userDescription reaches the caller. debugDescription is written to the
                    // log and nowhere else.
                    mRespondTo.onAtomicError(result.getResult().StatusFields.userDescription);
                    Loger.d(TAG, "error happend! message from server: " + result.getResult().StatusFields.debugDescription);

                } else {
                    mRespondTo.onAtomicError("");
                    Loger.d(TAG, "Unkown error happend! no message from server received...");
                }
            }
        }
    }

    /**
     * Sends a follow or unfollow request. Example: with action FOLLOW and objectType ACCOUNT, a
     * success broadcasts true together with the account id before the caller's onAtomicSuccess
     * runs.
     */
    public void follow(FollowActionTypeEnum action,
                       FollowObjectTypeEnum objectType,
                       long influenedObjectId,
                       OnAtomicCommandFinished<Follow.FollowResponse> respondTo) {
        // When no user is connected, the callback fires synchronously and no request is sent.
        if (!mApp.isUserConnectedToObdemex()) {
            respondTo.onAtomicErrorNotLogin();
        } else {
            // Compares numeric codes rather than enum identity. Any action other than FOLLOW
            // counts as an unfollow, which gives false.
            boolean isFollowAction = action.getCode() == FollowActionTypeEnum.FOLLOW.getCode();

            Uri uri =
                    Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_follow)));

            Bundle params = new Bundle();

            params.putInt("actionTypeID", action.getCode());
            params.putInt("followedObjectTypeID", objectType.getCode());
            params.putLong("followedObjectID", influenedObjectId);

            // Captured by the anonymous callback, so the broadcast reports the follow state the
            // server has just accepted.
            final boolean isFollowingAfterAction = isFollowAction;

            new runAtomicRequestTask<Follow.FollowResponse>(new OnAtomicCommandFinished<Follow.FollowResponse>() {
                @Override
                public void onAtomicSuccess(Follow.FollowResponse result) {
                    // Other followed object types skip the broadcast and only forward the result.
                    if (objectType == FollowObjectTypeEnum.ACCOUNT) {
                        Intent intent = new Intent(BROADCAST_IS_FOLLOWING_ACCOUNT);
                        // The boolean is stored under the action string itself, so receivers must
                        // read it with BROADCAST_IS_FOLLOWING_ACCOUNT as the key.
                        intent.putExtra(BROADCAST_IS_FOLLOWING_ACCOUNT, isFollowingAfterAction);
                        intent.putExtra(INTENT_FOLLOW_ACCOUNT_ID, influenedObjectId);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    respondTo.onAtomicSuccess(result);
                }

                @Override
                public void onAtomicError(String data) {
                    respondTo.onAtomicError(data);
                }

                @Override
                public void onAtomicErrorNotLogin() {
                    respondTo.onAtomicErrorNotLogin();
                }
            }, Follow.FollowResponse.class).

                    execute(uri, params);
        }
    }

    /**
     * Sends a like action for one object. respondTo is a wildcard type, and the result is parsed
     * as Like.LikeResponse.
     */
    public void like(LikeActionTypeEnum action,
                     LikeObjectTypeEnum type,
                     long objectId,
                     OnAtomicCommandFinished<?> respondTo) {
        if (!mApp.isUserConnectedToObdemex()) {
            respondTo.onAtomicErrorNotLogin();
        } else {
            Bundle params;
            Uri uri =
                    Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_like)));

            // A null type defaults to DISPLAY, so callers liking displays may leave it out.
            LikeObjectTypeEnum likedObjectType = ((type == null) ? LikeObjectTypeEnum.DISPLAY : type);

            params = new Bundle();

            params.putInt("actionTypeID", action.getCode());
            params.putInt("likedObjectTypeID", likedObjectType.getCode());
            params.putLong("likedObjectID", objectId);

            new runAtomicRequestTask<>(respondTo, Like.LikeResponse.class)
                    .execute(uri, params);
        }
    }

    /**
     * Deletes a recommendation. On success it broadcasts both ids so screens can drop it from that
     * display, then forwards the result.
     */
    public void deleteReco(final long recoId,
                           final long displayId,
                           OnAtomicCommandFinished<EmptyApiResponse> respondTo) {
        if (!mApp.isUserConnectedToObdemex()) {
            respondTo.onAtomicErrorNotLogin();
        } else {
            Bundle params;
            Uri uri =
                    Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_delete_reco)));

            params = new Bundle();

            params.putLong("recommendationID", recoId);
            params.putLong("displayID", displayId);

            new runAtomicRequestTask<EmptyApiResponse>(new OnAtomicCommandFinished<EmptyApiResponse>() {
                @Override
                public void onAtomicSuccess(EmptyApiResponse result) {
                    // The ids come from the method's final parameters, not from the reply, because
                    // EmptyApiResponse carries no data fields.
                    Intent intent = new Intent(BROADCAST_DELETED_RECOMMENDATION);
                    intent.putExtra(INTENT_RECOMMENDATION_DELETED_ID, recoId);
                    intent.putExtra(INTENT_RECOMMENDATION_DELETED_DISPLAY_ID, displayId);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                    respondTo.onAtomicSuccess(result);
                }

                @Override
                public void onAtomicError(String data) {
                    respondTo.onAtomicError(data);
                }

                @Override
                public void onAtomicErrorNotLogin() {
                    respondTo.onAtomicErrorNotLogin();
                }
            }, EmptyApiResponse.class)
                    .execute(uri, params);
        }
    }

    /**
     * Logs in with either platform token data or a username and password. It does not check
     * whether a user is already connected.
     */
    public void login(PlatformTypeEnum type,
                      String token,
                      String platformUserId,
                      String username,
                      String password,
                      Boolean isKeepConected,
                      OnAtomicCommandFinished<?> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_login)));

        params = new Bundle();

        params.putInt("platformID", type.getCode());
        // The notification token is obtained from mApp.registerGCM() on the calling thread, at the
        // moment the request is built.
        params.putString("deviceNotificationToken", mApp.registerGCM());
        // Always asks the server to return the intro-flow status in the login reply.
        params.putBoolean("returnIntroFlowStatusID", true);

        // Each optional credential is added only when non-null, so the server sees a missing key
        // rather than a null value.
        if (token != null) {
            params.putString("token", token);
        }
        if (platformUserId != null) {
            params.putString("platformUserID", platformUserId);
        }
        if (username != null) {
            params.putString("username", username);
        }
        if (password != null) {
            params.putString("password", password);
        }
        // Boxed Boolean so that null means the field is left out, while false is sent explicitly.
        if (isKeepConected != null) {
            params.putBoolean("isKeepConnected", isKeepConected);
        }
        Loger.d("LOGIN", "Logining in using : ");

        new runAtomicRequestTask<>(respondTo, Login.LoginResponse.class)
                .execute(uri, params);
    }

    /**
     * Reports a click on a referral website link, identified by item.itemWebsiteLinkID.
     */
    public void referralWebsiteClick(ReferralWebsitesLinks item,
                                     OnAtomicCommandFinished<?> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_referral_website_click)));

        params = new Bundle();

        // item and its itemWebsiteLinkID must be non-null. Otherwise NullPointerException is
        // thrown here on the calling thread, before any task exists.
        params.putLong("itemWebsiteLinkID", item.itemWebsiteLinkID.longValue());

        // The reply is parsed into Login.LoginResponse. Routing to the callback looks only at the
        // success, login-error and status fields used in onPostExecute.
        new runAtomicRequestTask<>(respondTo, Login.LoginResponse.class)
                .execute(uri, params);
    }

    /**
     * Uploads a picture. It is the only method here that runs its task as a POST.
     */
    public void uploadImage(String imageLocation,
                            OnAtomicCommandFinished<UploadPicture.UploadPictureResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_upload_picture)));

        params = new Bundle();

        // A null location leaves the image field out, while the request is still sent.
        if (imageLocation != null) {
            params.putString("image", imageLocation);
        }

        new runAtomicRequestTask<>(respondTo, UploadPicture.UploadPictureResponse.class, RequestTypeEnum.POST)
                .execute(uri, params);
    }

    /**
     * addRequest is already serialized recommendation data and is sent unchanged. Unlike update
     * and delete, no broadcast follows success.
     */
    public void addNewRecommendation(String addRequest,
                                     OnAtomicCommandFinished<AddRecommendationResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_recommendation_add)));

        params = new Bundle();

        params.putString("recommendationData", addRequest);

        new runAtomicRequestTask<>(respondTo, AddRecommendationResponse.class)
                .execute(uri, params);
    }

    /**
     * Sends invites on one platform. accountIdentifiers is one prebuilt string and is passed
     * through as is.
     */
    public void inviteFriends(int accountPlatformID,
                              String accountIdentifiers,
                              OnAtomicCommandFinished<InviteFriendsResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_invite_friends)));

        params = new Bundle();

        params.putInt("accountPlatformID", accountPlatformID);
        params.putString("accountIdentifiers", accountIdentifiers);


        new runAtomicRequestTask<>(respondTo, InviteFriendsResponse.class)
                .execute(uri, params);
    }

    /**
     * Uploads external accounts. Gson serializes the list into the one string field, so an empty
     * list is sent as an empty JSON array.
     */
    public void uploadExternalAccounts(ArrayList<InternalAccount> externalAccounts,
                                       OnAtomicCommandFinished<UploadExternalAccountsResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_upload_external_account)));

        params = new Bundle();

        // The whole list goes as one JSON array under a single key.
        params.putString("externalAccounts", new Gson().toJson(externalAccounts));

        new runAtomicRequestTask<>(respondTo, UploadExternalAccountsResponse.class)
                .execute(uri, params);
    }


    /**
     * Fetches the states of one country, keyed by countryId.
     */
    public void getCountryStates(int countryId,
                                 OnAtomicCommandFinished<GetCountryStatesResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_search_country_states)));

        params = new Bundle();

        params.putInt("countryID", countryId);


        new runAtomicRequestTask<>(respondTo, GetCountryStatesResponse.class)
                .execute(uri, params);
    }


    /**
     * Creates a new dictionary value for a property type. mTypeId is a parameter despite its m
     * prefix.
     */
    public void createListValue(long mTypeId,
                                String name,
                                OnAtomicCommandFinished<CreateListValueResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_create_list_value)));

        params = new Bundle();

        params.putLong("propertyTypeID", mTypeId);
        params.putString("dictionaryValue", name);


        new runAtomicRequestTask<>(respondTo, CreateListValueResponse.class)
                .execute(uri, params);
    }

    /**
     * Creates a display with the given name. No broadcast is sent, so callers must refresh their
     * own lists.
     */
    public void createDisplay(String name,
                              OnAtomicCommandFinished<CreateDisplayResponse> respondTo) {

        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_create_display)));

        params = new Bundle();

        params.putString("displayName", name);


        new runAtomicRequestTask<>(respondTo, CreateDisplayResponse.class)
                .execute(uri, params);
    }

    // This function sends the two requests, one for tag the other for untag
    public void tagExperts(ArrayList<Expertise> expertise,
                           int accountPlatformId,
                           String accountId,
                           String firstName,
                           String LastName,
                           OnAtomicCommandFinished<TagExpertResponse> respondTo) {
        // A disconnected user gets onAtomicErrorNotLogin once. Nothing is sent in that case.
        if (mApp.isUserConnectedToObdemex()) {

            ArrayList<Long> taggedCategoriesId = new ArrayList<>();
            ArrayList<Long> unTaggedCategoriesId = new ArrayList<>();

            for (Expertise currExpertise :
                    expertise) {
                // Only entries whose two flags differ are sent. Example: isTaggedByCurrentAccount
                // false and isTaggedByUserLocaly true go to the tag list, the reverse goes to the
                // untag list, and equal flags are skipped.
                if (currExpertise.isTaggedByCurrentAccount != currExpertise.isTaggedByUserLocaly) {
                    if (currExpertise.isTaggedByUserLocaly) {
                        taggedCategoriesId.add((long) currExpertise.category.categoryID);
                    } else {
                        unTaggedCategoriesId.add((long) currExpertise.category.categoryID);
                    }
                }
            }
            // to not invoke request with empty arrays
            if (taggedCategoriesId.size() > 0) {
                // When both lists are non-empty, two independent tasks run with the same
                // respondTo, so it may be called twice, with results in either order.
                tagExpert(TagActionTypeEnum.TAG.getCode(),
                        taggedCategoriesId,
                        accountPlatformId,
                        accountId,
                        firstName,
                        LastName,
                        respondTo);
            }
            // When no entry changed, neither request runs and respondTo is never called. Callers
            // waiting on a callback must handle that case.
            if (unTaggedCategoriesId.size() > 0) {
                tagExpert(TagActionTypeEnum.UNTAG.getCode(),
                        unTaggedCategoriesId,
                        accountPlatformId,
                        accountId,
                        firstName,
                        LastName,
                        respondTo);
            }
        } else {
            respondTo.onAtomicErrorNotLogin();
        }
    }

    /**
     * Sends one tag or untag request for a group of categories, for the account given by platform
     * and identifier.
     */
    private void tagExpert(int tagActionType,
                           ArrayList<Long> categoriesIds,
                           int accountPlatformId,
                           String accountId,
                           String firstName,
                           String LastName,
                           OnAtomicCommandFinished<TagExpertResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_tag_expertise)));

        params = new Bundle();

        params.putInt("actionTypeID", tagActionType);
        params.putInt("accountPlatformID", accountPlatformId);
        params.putString("accountFirstName", firstName);
        params.putString("accountLastName", LastName);
        params.putString("accountIdentifier", accountId);
        // The category ids travel as a Serializable NumbersList in the Bundle rather than as a
        // string. How it goes on the wire is left to Tools.executeHttpToJson.
        NumbersList numbers = new NumbersList();
        numbers.list = categoriesIds;
        params.putSerializable("categoryIDs", numbers);

        new runAtomicRequestTask<>(respondTo, TagExpertResponse.class)
                .execute(uri, params);
    }

    /**
     * Fetches one account's profile.
     */
    public void getProfile(long accountID, OnAtomicCommandFinished<GetProfileResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_get_profile)));

        params = new Bundle();

        // Both paging fields are fixed at zero, so callers cannot choose a page through this
        // method.
        params.putInt("pageNumber", 0);
        params.putInt("pageSize", 0);
        params.putLong("accountID", accountID);

        new runAtomicRequestTask<>(respondTo, GetProfileResponse.class)
                .execute(uri, params);
    }

    /**
     * Fetches all app keys. The Bundle starts empty, so the request carries only the sessionID
     * added by the task.
     */
    public void getAppKeys(OnAtomicCommandFinished<AllKeysResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_get_all_keys)));

        params = new Bundle();

        new runAtomicRequestTask<>(respondTo, AllKeysResponse.class)
                .execute(uri, params);
    }

    /**
     * Updates a recommendation, which may move it between displays. The id arguments are used only
     * for the success broadcast and are not sent to the server.
     */
    public void updateRecommendation(String data,
                                     Number recommendationId,
                                     Number oldDisplayID,
                                     Number newDisplayID,
                                     OnAtomicCommandFinished<AddRecommendationResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_recommendation_update)));

        params = new Bundle();
        params.putString("recommendationData", data);

        new runAtomicRequestTask<AddRecommendationResponse>(new OnAtomicCommandFinished<AddRecommendationResponse>() {
            @Override
            public void onAtomicSuccess(AddRecommendationResponse result) {
                Intent intent = new Intent(BROADCAST_UPDATED_RECOMMENDATION);
                // The Number arguments are stored as Serializable extras, so receivers must read
                // them with getSerializableExtra rather than a long getter.
                intent.putExtra(INTENT_RECOMMENDATION_UPDATED_ID, recommendationId);
                intent.putExtra(INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID, oldDisplayID);
                // A null newDisplayID leaves the extra out, so its absence tells receivers that no
                // new display was given.
                if (newDisplayID != null) {
                    intent.putExtra(INTENT_RECOMMENDATION_UPDATED_NEW_DISPLAY_ID, newDisplayID);
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, AddRecommendationResponse.class)
                .execute(uri, params);
    }

    /**
     * Looks up an item from a suggestion. The numeric type and category are always sent, and the
     * item identifier only when non-null.
     */
    public void getItemBySuggestion(
            String ItemID,
            int SuggestionType,
            int CategoryId,
            String title,
            OnAtomicCommandFinished<GetItemBySuggestionResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_get_item_by_suggestion)));

        params = new Bundle();

        if (ItemID != null) {
            params.putString("itemIdentifier", ItemID);
        }

        params.putInt("suggestionType", SuggestionType);
        params.putInt("categoryID", CategoryId);
        // title is put even when null. A Bundle accepts null strings.
        params.putString("title", title);


        new runAtomicRequestTask<>(respondTo, GetItemBySuggestionResponse.class)
                .execute(uri, params);
    }

    /**
     * Asks for the count of unread notifications. It returns at once through onAtomicErrorNotLogin
     * when no user is connected.
     */
    public void getUnreadNotifications(OnAtomicCommandFinished<GetUnreadNotificationsNumberResponse> respondTo) {
        if (!mApp.isUserConnectedToObdemex()) {
            respondTo.onAtomicErrorNotLogin();
        } else {
            Bundle params;
            Uri uri =
                    Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_get_unread_notification_number)));

            params = new Bundle();

            new runAtomicRequestTask<>(respondTo, GetUnreadNotificationsNumberResponse.class)
                    .execute(uri, params);
        }
    }

    /**
     * Sets the account's intro-flow status to statusCode, the same status field that login asks
     * the server to return.
     */
    public void updateAccountIntroStatus(int statusCode,
                                         OnAtomicCommandFinished<UpdateAccountResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_update_account)));

        params = new Bundle();

        params.putInt("introFlowStatusID", statusCode);

        new runAtomicRequestTask<>(respondTo, UpdateAccountResponse.class)
                .execute(uri, params);
    }

    /**
     * Opens a server session. This is the one request sent without a sessionID field, and its
     * reply sets the id that all later requests use.
     */
    public void createSession(long sessionID,
                              final OnAtomicCommandFinished<CreateSessionResponse> respondTo) {
        Loger.d("LOGIN", "API Atomic : creating session using : " + sessionID + " and the account is : " + mApp.getConnectedAccountId());
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_create_session)));

        // The device IP comes from ObdemexApplication.getLocalIpAddress at call time.
        String ip = ObdemexApplication.getLocalIpAddress();
        DeviceTypeEnum deviceType = DeviceTypeEnum.AndroidPhone;
        // MachineID is a fixed string literal, not a value read from the device.
        String deviceId = "android_id";


        params = new Bundle();

        params.putString("IP", ip);
        params.putString("MachineID", deviceId);
        params.putString("deviceNotificationToken", mApp.registerGCM());
        // The framework platform is always INTERNAL, whichever platform the user logged in with.
        params.putInt("frameworkPlatformID", PlatformTypeEnum.INTERNAL.getCode());
        params.putInt("deviceTypeID", deviceType.getCode());

        // A sessionID of 0 means there is no earlier session. Any other value is sent as
        // loggedInSessionID.
        if (sessionID != 0) {
            params.putLong("loggedInSessionID", sessionID);
        }

        new runAtomicRequestTask<CreateSessionResponse>(new OnAtomicCommandFinished<CreateSessionResponse>() {
            @Override
            public void onAtomicSuccess(CreateSessionResponse result) {
                // The new id is stored before the caller is told, so requests started from the
                // caller's onAtomicSuccess already carry it. A successful reply must contain
                // DataFields.sessionID, or this line throws on the main thread.
                mApp.setSessionId(result.DataFields.sessionID.longValue());
                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, CreateSessionResponse.class)
                .execute(uri, params, true);
    }

    /**
     * Creates a question. Empty or null optional lists are left out, and on success the
     * server-assigned question id is broadcast.
     */
    public void createQuestion(String questionText,
                               boolean isPublic,
                               ArrayList<String> questionCategories,
                               ArrayList<String> questionInlineRecommendations,
                               ArrayList<String> explicitRecipientAccounts,
                               boolean isPublishToFacebook,
                               OnAtomicCommandFinished<CreateQuestionResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_create_question)));

        params = new Bundle();

        params.putString("questionText", questionText);
        params.putBoolean("isPublic", isPublic);
        params.putBoolean("isFacebookPublish", isPublishToFacebook);

        // Both conditions are needed: a null list is skipped by the first, and an empty list by
        // the second, so no empty field is sent.
        if ((questionCategories != null) && (questionCategories.size() > 0)) {
            params.putString("questionCategories",
                    ObdemexApplication.convertArrayToCommaString(questionCategories));
        }

        if ((questionInlineRecommendations != null) && (questionInlineRecommendations.size() > 0)) {
            params.putString("questionInlineRecommendations",
                    ObdemexApplication.convertArrayToCommaString(questionInlineRecommendations));
        }

        // Recipient accounts go as a Serializable NumbersList holding strings, unlike the
        // categories, which become one string.
        if ((explicitRecipientAccounts != null) && (explicitRecipientAccounts.size() > 0)) {
            NumbersList experts = new NumbersList();
            experts.list = explicitRecipientAccounts;
            params.putSerializable("explicitRecipientAccounts", experts);
        }

        new runAtomicRequestTask<CreateQuestionResponse>(new OnAtomicCommandFinished<CreateQuestionResponse>() {

            @Override
            public void onAtomicSuccess(CreateQuestionResponse result) {
                Intent intent = new Intent(BROADCAST_QUESTION_CHANGED);
                // The id is read from the reply because a new question has no id until the server
                // assigns one.
                intent.putExtra(INTENT_CHANGED_QUESTION_ID, result.DataFields.questionID);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, CreateQuestionResponse.class)
                .execute(uri, params);
    }

    /**
     * Deletes a question and broadcasts its id under both the changed and the deleted extra keys.
     */
    public void deleteQuestion(final long questionId, OnAtomicCommandFinished<EmptyApiResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_delete_question)));

        params = new Bundle();

        params.putLong("questionID", questionId);

        new runAtomicRequestTask<EmptyApiResponse>(new OnAtomicCommandFinished<EmptyApiResponse>() {
            @Override
            public void onAtomicSuccess(EmptyApiResponse result) {
                Intent intent = new Intent(BROADCAST_QUESTION_CHANGED);
                intent.putExtra(INTENT_CHANGED_QUESTION_ID, questionId);
                // Setting both keys lets listeners that only watch for changes refresh, while
                // others can check the deleted key to remove the item.
                intent.putExtra(INTENT_DELETED_QUESTION_ID, questionId);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Loger.d("BROAD", "send broadcast for deleting question : " + questionId);
                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, EmptyApiResponse.class)
                .execute(uri, params);
    }

    /**
     * Replaces a question's text. The success broadcast carries only the changed-question id.
     */
    public void updateQuestion(final long questionId, final String questionText, OnAtomicCommandFinished<EmptyApiResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_update_question)));

        params = new Bundle();
        params.putLong("questionID", questionId);
        params.putString("updatedQuestionText", questionText);

        new runAtomicRequestTask<EmptyApiResponse>(new OnAtomicCommandFinished<EmptyApiResponse>() {
            @Override
            public void onAtomicSuccess(EmptyApiResponse result) {
                Intent questionIntent = new Intent(BROADCAST_QUESTION_CHANGED);
                questionIntent.putExtra(INTENT_CHANGED_QUESTION_ID, questionId);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(questionIntent);
                Loger.d("BROAD", "send broadcast for editing question : " + questionId);

                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, EmptyApiResponse.class).execute(uri, params);
    }

    /**
     * Adds a comment to an object of the given conversation source type. The success broadcast
     * names only that object.
     */
    public void addComment(ConversationSourceType relatedObjectType, final long relatedObjectID, String commentText,
                           ArrayList<Long> recommendations,
                           OnAtomicCommandFinished<AddCommentResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_add_comment)));

        params = new Bundle();
        // This enum exposes code() rather than the getCode() used by the other enums in this
        // class.
        params.putInt("relatedObjectTypeID", relatedObjectType.code());
        params.putLong("relatedObjectID", relatedObjectID);
        params.putString("commentText", commentText);

        // Only null is skipped. An empty list is still sent as an empty NumbersList, unlike the
        // size checks in createQuestion.
        if (recommendations != null) {
            NumbersList numbers = new NumbersList();
            numbers.list = recommendations;
            params.putSerializable("commentInlineRecommendations", numbers);
        }

        new runAtomicRequestTask<AddCommentResponse>(new OnAtomicCommandFinished<AddCommentResponse>() {
            @Override
            public void onAtomicSuccess(AddCommentResponse result) {
                Intent intent = new Intent(BROADCAST_COMMENT_CHANGED);
                // No comment id is added, so receivers see an add as a broadcast that lacks
                // INTENT_COMMENT_CHANGED_COMMENT_ID.
                intent.putExtra(INTENT_COMMENT_CHANGED_OBJECT_ID, relatedObjectID);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Loger.d("BROAD", "send broadcast for adding comment to : " + relatedObjectID);

                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, AddCommentResponse.class)
                .execute(uri, params);
    }

    /**
     * Edits a comment. relatedQuestionID is not sent to the server and is used only to address the
     * broadcast.
     */
    public void updateComment(final long commentID,
                              final long relatedQuestionID,
                              String commentText,
                              ArrayList<Long> recommendations,
                              OnAtomicCommandFinished<EmptyApiResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_update_comment)));

        params = new Bundle();

        params.putLong("commentID", commentID);
        params.putString("updatedCommentText", commentText);

        // A null list leaves inline recommendations out of the update, while an empty list sends
        // an empty one.
        if (recommendations != null) {
            NumbersList numbers = new NumbersList();
            numbers.list = recommendations;
            params.putSerializable("updatedCommentInLineRecommendations", numbers);
        }

        new runAtomicRequestTask<EmptyApiResponse>(new OnAtomicCommandFinished<EmptyApiResponse>() {
            @Override
            public void onAtomicSuccess(EmptyApiResponse result) {
                Loger.d("BROAD", "send question id : " + relatedQuestionID);

                Intent intent = new Intent(BROADCAST_COMMENT_CHANGED);
                // The question id fills the object-id extra, the same key that addComment fills
                // with its related object id.
                intent.putExtra(INTENT_COMMENT_CHANGED_OBJECT_ID, relatedQuestionID);
                intent.putExtra(INTENT_COMMENT_CHANGED_COMMENT_ID, commentID);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Loger.d("BROAD", "send broadcast for adding comment : " + commentID);

                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, EmptyApiResponse.class)
                .execute(uri, params);
    }

    /**
     * Deletes a comment. Only commentID goes to the server, and relatedObjectID serves the
     * broadcast alone.
     */
    public void deleteComment(final long commentId,
                              final long relatedObjectID,
                              OnAtomicCommandFinished<EmptyApiResponse> respondTo) {
        Bundle params;
        Uri uri =
                Uri.parse(mContext.getString(R.string.server, mContext.getString(R.string.api_delete_comment)));

        params = new Bundle();

        params.putLong("commentID", commentId);

        new runAtomicRequestTask<EmptyApiResponse>(new OnAtomicCommandFinished<EmptyApiResponse>() {
            @Override
            public void onAtomicSuccess(EmptyApiResponse result) {
                // Carries both ids so listeners can refresh the parent object and drop the
                // specific comment.
                Intent intent = new Intent(BROADCAST_COMMENT_CHANGED);
                intent.putExtra(INTENT_COMMENT_CHANGED_OBJECT_ID, relatedObjectID);
                intent.putExtra(INTENT_COMMENT_CHANGED_COMMENT_ID, commentId);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Loger.d("BROAD", "send broadcast for delete comment : " + commentId + " of object : " + relatedObjectID);

                respondTo.onAtomicSuccess(result);
            }

            @Override
            public void onAtomicError(String data) {
                respondTo.onAtomicError(data);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                respondTo.onAtomicErrorNotLogin();
            }
        }, EmptyApiResponse.class)
                .execute(uri, params);
    }
}

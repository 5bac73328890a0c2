/*
 * Inflates getFragmentLayout and, at attach time, wires three collaborators from the host: the
 * application object, an image loader and a not-logged-in handler. When a subclass supplies both a
 * frame id and a button id, onActivityCreated shows that frame only if the application reports the
 * user as not connected, and the frame's button asks the host to handle login.
 */
package com.obdemex.main.View.Base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Components.ExtendedImageView;

public abstract class BaseFragment extends Fragment {
    public interface UserNotLoggedinListener{

        public void handleUserNotLoggedIn(boolean isLoggingInWhenDone);

    }
    /**
     * Lets subclasses ask the host to reload their data, for example on pull-to-refresh.
     */
    public interface DataLinkInterface{
        void restartData();
    }
    public interface ImageLoaderInterface {
        void load(String url, ExtendedImageView imageView);
    }

    protected ObdemexApplication mApp;
    protected ImageLoaderInterface mImageLoader;
    protected UserNotLoggedinListener mUserNotLoggedInListener;
    protected final String TAG =this.getClass().getName();


    /**
     * Returning 0 from this method or from getNotConnectedButton turns the not-connected frame
     * off.
     */
    protected int getNotConnectedFrame() {
        return 0;
    }
    protected int getNotConnectedButton() {
        return 0;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context must be a ObdemexApplication, otherwise this cast throws.
        mApp = (ObdemexApplication) activity.getApplicationContext();

        // Both casts must succeed, so the host activity has to implement ImageLoaderInterface and
        // UserNotLoggedinListener.
        try {
            mImageLoader = (ImageLoaderInterface) activity;
            mUserNotLoggedInListener = (UserNotLoggedinListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all the interfaces");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showNotConnectedFrame();
    }

    void showNotConnectedFrame() {
        if(getNotConnectedFrame()!=0 && getNotConnectedButton()!=0) {
            // getView is used here, so this only works once onCreateView has returned a view.
            ViewGroup frameNotConnected = (ViewGroup) getView().findViewById(getNotConnectedFrame());
            ObdemexApplication app = (ObdemexApplication) getActivity().getApplicationContext();
            if(app.isUserConnectedToObdemex())
                frameNotConnected.setVisibility(View.GONE);
            else{
                frameNotConnected.setVisibility(View.VISIBLE);
                frameNotConnected.findViewById(getNotConnectedButton()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserNotLoggedInListener.handleUserNotLoggedIn(true);
                    }
                });

            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayout(), container, false);
    }


    public abstract int getFragmentLayout();
}

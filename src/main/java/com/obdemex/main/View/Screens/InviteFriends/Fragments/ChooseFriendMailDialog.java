/*
 * Shows a dialog with a friend's picture, name and one button per email address, so the user can
 * pick which address to invite. The caller passes the emails, picture, name and a row position as
 * arguments and must set an InviteFriendsListFragment as the target fragment. onAttach links the
 * handler and image loader, onCreate reads the arguments, and onCreateView binds them to the
 * layout. Tapping an email sends that address and the unchanged position back through
 * ChooseFriendEmailInterface and closes the dialog. The skip link closes it without calling back.
 */
package com.obdemex.main.View.Screens.InviteFriends.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.TextViewExtended;

import java.util.ArrayList;

public class ChooseFriendMailDialog extends DialogFragment {

    protected final String TAG = "CHOOSE_FRIEND_MAIL_FRAGMENT";

    // arguments
    private ArrayList<String> mEmailsList;
    private String mProfilePic;
    private String mProfileName;
    private ChooseFriendEmailInterface mHandler;
    private BaseFragment.ImageLoaderInterface mImageLoader;
    /**
     * Row position received from the caller and handed back untouched with the chosen email, so
     * the caller can tell which friend the choice is for; it stays 0 if "POSITION" is absent.
     */
    private int mChosenPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_choose_email, container);

        ExtendedImageView profileImg = (ExtendedImageView) v.findViewById(R.id.profilePicture);
        // mImageLoader was set in onAttach, which runs before this method; if that cast failed it
        // is still null here.
        mImageLoader.load(mProfilePic, profileImg);

        TextView name = (TextView) v.findViewById(R.id.profileName);
        name.setText(mProfileName);

        ListView emailsList = (ListView) v.findViewById(R.id.mailList);
        EmailsAdapter adapter = new EmailsAdapter(this, mEmailsList);
        emailsList.setAdapter(adapter);

        TextViewExtended skipInvitation = (TextViewExtended) v.findViewById(R.id.skipInvitation);
        skipInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseFriendMailDialog.this.dismiss();
            }
        });

        // A transparent window background lets the layout's own background and edges show instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // get handler
        InviteFriendsListFragment parent = (InviteFriendsListFragment) getTargetFragment();
        try {
            mHandler = parent;
            mImageLoader = (BaseFragment.ImageLoaderInterface) parent.getActivity();

        } catch (Exception e) {
            Loger.e(TAG, "must implement all interfaces");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Retaining the instance keeps the fields read below across configuration changes, so the
        // arguments are not re-read after a rotation.
        setRetainInstance(true);

        // Each key is optional and a missing one leaves its field unset, but the adapter calls
        // size() on the email list, so "EMAILS_ARRAY" is expected whenever the view is built.
        if (this.getArguments().containsKey("EMAILS_ARRAY")) {
            mEmailsList = getArguments().getStringArrayList("EMAILS_ARRAY");
        }

        if (this.getArguments().containsKey("PROFILE_PICTURE")) {
            mProfilePic = getArguments().getString("PROFILE_PICTURE");
        }

        if (this.getArguments().containsKey("PROFILE_NAME")) {
            mProfileName = getArguments().getString("PROFILE_NAME");
        }

        if (this.getArguments().containsKey("POSITION")) {
            mChosenPos = getArguments().getInt("POSITION");
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, removing the dismiss listener stops the dialog being dismissed
        // during view teardown from also removing the fragment, so the dialog reappears after
        // recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Implemented by the target fragment, which receives the chosen email and the position given
     * in "POSITION".
     */
    public interface ChooseFriendEmailInterface {
        public void onEmailClick(String email, int pos);
    }

    public class EmailsAdapter extends BaseAdapter{
        private ArrayList<String> mEmailsList;
        private ChooseFriendMailDialog mChooseFriendMailDialog;

        public EmailsAdapter(ChooseFriendMailDialog chooseFriendMailDialog, ArrayList<String> emailsList) {
            mEmailsList = emailsList;
            mChooseFriendMailDialog = chooseFriendMailDialog;
        }

        @Override
        public int getCount() {
            return mEmailsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mEmailsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View currItem = convertView;

            // A recycled row view is reused and only a new one is inflated.
            if (currItem == null) {
                currItem = getActivity().getLayoutInflater().inflate(R.layout.list_item_choose_email, null);
            }

            final Button mailBtn = (Button) currItem.findViewById(R.id.chooseEmailButton);
            mailBtn.setText(mEmailsList.get(position));
            // The listener is bound again on every call, so a recycled row reports the email at
            // its current position, not the one it first showed.
            mailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.onEmailClick(mEmailsList.get(position), mChosenPos);
                    ChooseFriendMailDialog.this.dismiss();
                }
            });

            return currItem;
        }
    }
}

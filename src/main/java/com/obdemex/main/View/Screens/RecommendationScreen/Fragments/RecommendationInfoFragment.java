package com.obdemex.main.View.Screens.RecommendationScreen.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lornera.library.CustomAdapterView;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.AsyncResultInterface;
import com.obdemex.main.Control.ImageDownloader;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.GetItem;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;
import com.obdemex.main.Model.Responses.ReferralWebsitesLinks;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseHorizentalGalleryFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.WebViewScreen.WebViewActivity;

public class RecommendationInfoFragment extends BaseHorizentalGalleryFragment<RecommendationInfoFragment.CouponGalleryAdapter,ReferralWebsitesLinks> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each tap opens the tapped link's URL in WebViewActivity under the "INTENT_WEBVIEW_URL"
        // extra and then reports the click. The report runs after the activity is started, so a
        // failed report never blocks navigation.
        mList.setOnItemClickListener(new CustomAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(CustomAdapterView<?> parent, View view, int position, long id) {
                final ReferralWebsitesLinks item = mAdapter.getItem(position);
                String url = item.linkURL;
                Intent intentOpenWebView = new Intent(getActivity(), WebViewActivity.class);
                intentOpenWebView.putExtra("INTENT_WEBVIEW_URL",url);
                startActivity(intentOpenWebView);
                reportReferralLinkClicked(item);
            }
        });
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_recommendation_info;
    }

    /**
     * item.itemBasicDetails and its itemCategory must be non-null, because both are dereferenced
     * without checks.
     */
    public void setData(final GetItem.Item item, boolean isTheDataNew) {
        final boolean isLocationAvailable = item.itemBasicDetails.isLocationAvailable();
        if(item.itemBasicDetails.copyrightLogo!=null && !TextUtils.isEmpty(item.itemBasicDetails.copyrightLogo))
        {
            // The logo downloads asynchronously, so onResult re-checks getActivity() in case the
            // fragment detached meanwhile. It also skips a null or zero-width bitmap, which leaves
            // the icon in its existing visibility.
            AsyncResultInterface resultCallback = new AsyncResultInterface() {
                @Override
                public void onProgress(Integer count) {

                }

                @Override
                public void onResult(Bitmap bmp) {
                    if(bmp!=null && bmp.getWidth()>0 && getActivity()!=null)
                    {
                        ExtendedImageView copyright = (ExtendedImageView) getActivity().findViewById(R.id.RecommendationInfoGeneralInfoCopyrightIcon);
                        copyright.setImageBitmap(bmp);
                        copyright.setVisibility(View.VISIBLE);
                    }
                }
            };
            new ImageDownloader(resultCallback).execute(item.itemBasicDetails.copyrightLogo);
        }

        // A null or empty link list hides the whole purchase panel instead of showing an empty
        // gallery.
        if(item.referralWebsitesLinks != null && item.referralWebsitesLinks.size()>0)
            super.setData(item.referralWebsitesLinks,true);
        else
            getActivity().findViewById(R.id.RecommendationInfoPurchasePanel).setVisibility(View.GONE);

        if (item.itemBasicDetails.itemAddress != null)
            ((TextView) getActivity().findViewById(R.id.RecommendationInfoAddress)).setText(item.itemBasicDetails.getAddress());
        else
            getActivity().findViewById(R.id.RecommendationInfoAddressPanel).setVisibility(View.GONE);

        // With a location, the map preview is loaded and the directions panel opens a geo URI. For
        // example, latitude 19.4, longitude -99.1 and zoom 15 give "geo:19.4,-99.1?z=15".
        if (isLocationAvailable) {
            setupMap(Double.valueOf(item.itemBasicDetails.itemLatitude),Double.valueOf(item.itemBasicDetails.itemLongitude));
            getActivity().findViewById(R.id.RecommendationInfoDirectionsPanel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int zoomLevel = getResources().getInteger(R.integer.map_zoom);
                    Uri location = Uri.parse(String.format("geo:%1$s,%2$s?z=%3$d", item.itemBasicDetails.itemLatitude, item.itemBasicDetails.itemLongitude, zoomLevel));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                    startActivity(mapIntent);
                }
            });
        } else {
            getActivity().findViewById(R.id.RecommendationInfoMapPanel).setVisibility(View.GONE);
            getActivity().findViewById(R.id.RecommendationInfoDirectionsPanel).setVisibility(View.GONE);
        }

        // Finds the first property whose type ID equals the telephone attribute resource. The
        // break keeps the earliest match if several exist.
        ItemPropertiesValues phoneProp = null;
        if (item.itemPropertiesValues != null)
        {
            for(ItemPropertiesValues curr : item.itemPropertiesValues)
            {
                if(curr.propertyType.propertyTypeID.intValue()==getResources().getInteger(R.integer.attribute_telephone))
                {
                    phoneProp = curr;
                    break;
                }
            }
        }

        if(phoneProp!=null)
        {
            final ItemPropertiesValues phonePropFinal = phoneProp;
            ((TextView) getActivity().findViewById(R.id.RecommendationInfoPhone)).setText(phoneProp.toString());
            ((TextView) getActivity().findViewById(R.id.RecommendationInfoPhone)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the first value of the phone property, so that property needs at least
                    // one value. ACTION_DIAL opens the dialer with the number filled in and does
                    // not place the call.
                    Uri number = Uri.parse(String.format("tel:%1$s", phonePropFinal.propertyValues.get(0).value));
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            });
        }
        else
            getActivity().findViewById(R.id.RecommendationInfoPhonePanel).setVisibility(View.GONE);

        // The basic panel hides only when all three are absent. The address check here is whether
        // getAddress() is empty, while the address panel above is hidden only when itemAddress is
        // null.
        if (!isLocationAvailable && TextUtils.isEmpty(item.itemBasicDetails.getAddress()) && phoneProp==null)
            getActivity().findViewById(R.id.RecommendationInfoBasicPanel).setVisibility(View.GONE);


        // A missing category icon is replaced by a fallback string resource, which also changes
        // the passed item in place. The icon text is parsed as HTML before it is shown.
        if(TextUtils.isEmpty(item.itemBasicDetails.itemCategory.categoryIcon))
            item.itemBasicDetails.itemCategory.categoryIcon = getString(R.string.category_missing_icon);
        ((TextView) getActivity().findViewById(R.id.RecommendationInfoCategoryIconFont)).setText(Html.fromHtml(item.itemBasicDetails.itemCategory.categoryIcon));
        ((TextView) getActivity().findViewById(R.id.RecommendationInfoCategory)).setText(item.itemBasicDetails.itemCategory.categoryName);

        // Joins the user-visible properties with newlines, and firstRow prevents a leading
        // newline. For example, visible A, hidden B and visible C give "A\nC". A non-empty list
        // with no visible entries sets empty text but keeps the panel shown.
        if (item.itemPropertiesValues != null && item.itemPropertiesValues.size() > 0) {
            StringBuilder textGeneral = new StringBuilder();
            boolean firstRow = true;
            for (ItemPropertiesValues prop : item.itemPropertiesValues) {
                if (prop.propertyType.IsVisibleToUser) {
                    if (!firstRow)
                        textGeneral.append("\n");
                    firstRow = false;
                    textGeneral.append(prop.getLongString());
                }
            }
            ((TextView) getActivity().findViewById(R.id.RecommendationInfoGeneralInfo)).setText(textGeneral);
        } else {
            getActivity().findViewById(R.id.RecommendationInfoGeneralInfoPanel).setVisibility(View.GONE);
        }
    }

    /**
     * The requested image size is the map view's current pixel width and height, so the URL
     * reflects its layout at the time of the call. Unlike setData, this looks the view up through
     * getView().
     */
    private void setupMap(double itemLatitude, double itemLongitude) {
        ExtendedImageView mapImage = (ExtendedImageView) getView().findViewById(R.id.RecommendationInfoMapPanel);
        String imageUrl = String.format("http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&size=%3$sx%4$s&zoom=%5$s&sensor=false&key=%6$s",itemLatitude,itemLongitude,mapImage.getWidth(),mapImage.getHeight(),getResources().getInteger(R.integer.map_preview_zoom),getString(R.string.google_static_maps_api_key));
        mImageLoader.load(imageUrl,mapImage);
    }

    @Override
    public CouponGalleryAdapter createNewAdapter() {
        return new CouponGalleryAdapter(getActivity());
    }

    /**
     * Success is ignored and an error is only logged. A not-logged-in response is passed to
     * mUserNotLoggedInListener with false.
     */
    private void reportReferralLinkClicked(ReferralWebsitesLinks item)
    {
        new ApiAtomicMethods(getActivity()).referralWebsiteClick(item, new ApiAtomicMethods.OnAtomicCommandFinished<BaseResponse<?>>() {
            @Override
            public void onAtomicSuccess(BaseResponse<?> result) {

            }

            @Override
            public void onAtomicError(String error) {
                Loger.e(TAG,"Referral link clicked but couldn't send report to server. Reason: "+error);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                mUserNotLoggedInListener.handleUserNotLoggedIn(false);
            }

        });
    }

    /**
     * Declared as an inner class so that each cell can load its link's mobileWebsiteImage through
     * the fragment's mImageLoader.
     */
    public class CouponGalleryAdapter extends BaseArrayAdapter<ReferralWebsitesLinks, CouponGalleryAdapter.ViewHolder> {

        public CouponGalleryAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(ViewHolder viewHolder, int position, ReferralWebsitesLinks data) {
            mImageLoader.load(data.mobileWebsiteImage,viewHolder.couponPicture);
        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.couponPicture = (ExtendedImageView) viewToExtract.findViewById(R.id.listItemCouponImage);
            return viewHolder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_coupon;
        }

        /**
         * Holds the cell's image view, found once in createViewHolder, for setDataToView to fill.
         */
        public class ViewHolder{
            ExtendedImageView couponPicture;
        }
    }
}

/*
 * Shows the Facebook native ad held by AdStore in a full-screen layout when the activity is opened
 * from an ad notification. onCreate logs the open and sets the layout. Only if an ad is stored
 * does it detach the ad from earlier views, fill the text, icon, media and AdChoices views, and
 * then register the window's decor view with a list of clickable views. With no stored ad, the
 * layout stays on screen unfilled.
 */
package com.fenlerel.monetization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fenlerel.msdict.viewer.R;

import java.util.ArrayList;
import java.util.List;

public class AdActivityFacebook extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.logNotificationOpen(this, "com.fenlerel.msdict.intent.action.AD");
        setContentView(R.layout.ad_activity_facebook);

        ImageView mAdIcon = (ImageView) findViewById(R.id.native_ad_icon);
        TextView mAdTitle = (TextView) findViewById(R.id.native_ad_title);
        MediaView mAdMedia = (MediaView) findViewById(R.id.native_ad_media);
        TextView mAdSocialContext = (TextView) findViewById(R.id.native_ad_social_context);
        TextView mAdBody = (TextView) findViewById(R.id.native_ad_body);
        Button mAdCallToAction = (Button) findViewById(R.id.native_ad_call_to_action);

        NativeAd nativeAd = AdStore.getInstance().getFacebookAd();
        if (nativeAd != null) {
            // Clears any views this ad object was registered with before, since AdStore keeps the
            // same ad until it is replaced and a later launch can bind it again.
            nativeAd.unregisterView();

            // Set the Text.
            mAdTitle.setText(nativeAd.getAdTitle());
            mAdSocialContext.setText(nativeAd.getAdSocialContext());
            mAdBody.setText(nativeAd.getAdBody());
            mAdCallToAction.setText(nativeAd.getAdCallToAction());

            // Download and display the ad icon.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), mAdIcon);

            // Download and display the cover image.
            mAdMedia.setNativeAd(nativeAd);

            // The AdChoices view is built from the ad and added to its container at runtime, not
            // declared in the layout.
            AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
            LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
            adChoicesContainer.addView(adChoicesView);

            // Views that respond to clicks on the ad
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mAdIcon);
            clickableViews.add(mAdTitle);
            clickableViews.add(mAdMedia);
            clickableViews.add(mAdCallToAction);

            clickableViews.add(mAdSocialContext);
            clickableViews.add(mAdBody);
            clickableViews.add(mAdCallToAction);
            // Registration comes last, after every view is filled. The decor view is passed as the
            // ad's container, and the listed views are the ones passed as clickable.
            nativeAd.registerViewForInteraction(getWindow().getDecorView(), clickableViews);
        }
    }
}

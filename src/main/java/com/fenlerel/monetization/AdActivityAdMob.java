/*
 * Shows one native AdMob ad full screen when the activity is opened from an ad notification.
 * onCreate reads the AD_NOTIFICATION_TYPE extra and takes either the content path or the
 * app-install path. Each path takes the ad held by AdStore, sets its own layout, wires the close
 * image to onClick and binds the ad's assets into the native ad view. With no extras, no type key
 * or no stored ad of the chosen kind, the activity finishes at once. It also finishes when closed
 * or paused, so it does not stay behind once the user leaves it.
 */
package com.fenlerel.monetization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fenlerel.msdict.viewer.R;

import java.util.List;

public class AdActivityAdMob extends Activity implements View.OnClickListener {

    /**
     * The content ad must already be stored in AdStore; a null ad finishes the activity before any
     * layout is set, so nothing is drawn.
     */
    private void showContentAd() {
        NativeContentAd contentAd = AdStore.getInstance().getContentAd();
        if (contentAd == null) {
            finish();
            return;
        }

        // The layout has to be set before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.ad_activity_ad_mob_content);

        findViewById(R.id.ad_content_image_close).setOnClickListener(this);

        NativeContentAdView adView = (NativeContentAdView) findViewById(R.id.native_ad_layout);
        bindContentAd(contentAd, adView);
    }

    /**
     * Looks up every asset view in the install layout and fills each one from the ad. It then
     * registers the views with adView and attaches the ad last, so the ad is bound to views that
     * are already filled.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        TextView headline = (TextView) adView.findViewById(R.id.ad_install_text_headline);
        ImageView image = (ImageView) adView.findViewById(R.id.ad_install_image_primary);
        TextView body = (TextView) adView.findViewById(R.id.ad_install_text_body);
        ImageView icon = (ImageView) adView.findViewById(R.id.ad_install_image_icon);
        Button cta = (Button) adView.findViewById(R.id.ad_install_button);
        TextView price = (TextView) adView.findViewById(R.id.ad_install_text_price);
        RatingBar rating = (RatingBar) adView.findViewById(R.id.ad_install_rating);

        // Fall back to the icon when the ad has no images
        NativeAd.Image imageObj;

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images != null && images.size() > 0) {
            imageObj = images.get(0);
        } else {
            imageObj = nativeAppInstallAd.getIcon();
        }

        headline.setText(nativeAppInstallAd.getHeadline());
        image.setImageDrawable(imageObj.getDrawable());

        body.setText(nativeAppInstallAd.getBody());
        icon.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        cta.setText(nativeAppInstallAd.getCallToAction());
        // A null price leaves the price view as the layout has it. An empty price shows the free
        // string in upper case, and any other price is shown as given.
        CharSequence nAdPrice = nativeAppInstallAd.getPrice();
        if (nAdPrice != null) {
            if (nAdPrice.length() > 0) {
                price.setText(nAdPrice);
            } else {
                String s = getString(R.string.free);
                price.setText(s.toUpperCase());
            }
        }

        if (nativeAppInstallAd.getStarRating() != null) {
            rating.setVisibility(View.VISIBLE);
            // The rating is turned into a float through its string form, so a rating of 4.5
            // becomes 4.5f.
            rating.setRating(Float.valueOf(nativeAppInstallAd.getStarRating().toString()));
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the views around it do not
            // move.
            rating.setVisibility(View.INVISIBLE);
        }

        adView.setHeadlineView(headline);
        adView.setImageView(image);
        adView.setBodyView(body);
        adView.setIconView(icon);
        adView.setCallToActionView(cta);
        adView.setPriceView(price);
        adView.setStarRatingView(rating);
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Registers the content asset views first, then fills them through adView's getters, so the
     * views that get text are exactly the ones registered.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_content_text_headline));
        adView.setImageView(adView.findViewById(R.id.ad_content_image_primary));
        adView.setBodyView(adView.findViewById(R.id.ad_content_text_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_content_button));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_content_text_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // The image is made visible only when the ad has at least one image; otherwise it keeps
        // the visibility set in the layout.
        if (images != null && images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            adView.getImageView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Same flow as showContentAd for the install layout: a missing ad finishes the activity before
     * any layout is shown.
     */
    private void showInstallAd() {
        NativeAppInstallAd installAd = AdStore.getInstance().getInstallAd();
        if (installAd == null) {
            finish();
            return;
        }

        setContentView(R.layout.ad_activity_ad_mob_install);
        findViewById(R.id.ad_install_image_close).setOnClickListener(this);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) findViewById(R.id.ad_install_native);
        bindInstallAd(installAd, adView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both close images lead here, and any other clicked view is ignored.
        if (id == R.id.ad_install_image_close || id == R.id.ad_content_image_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The open is logged before the extras are checked, so it is counted even when the
        // activity then finishes without showing an ad.
        AnalyticsHelper.logNotificationOpen(this, "com.fenlerel.msdict.intent.action.AD");

        Bundle extras = getIntent().getExtras();
        // Without extras, or without the type key, there is nothing to show and the activity
        // closes.
        if (extras != null) {
            if (extras.containsKey("AD_NOTIFICATION_TYPE")) {
                int type = extras.getInt("AD_NOTIFICATION_TYPE");
                // 301 marks a content ad, anything else an app install ad
                if (type == 301) {
                    showContentAd();
                } else {
                    showInstallAd();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the ad whenever the user leaves it, so it is not shown again
        // on return.
        finish();
    }
}

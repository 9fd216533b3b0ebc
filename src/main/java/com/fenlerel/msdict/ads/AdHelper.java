/*
 * Shows ads in the dictionary viewer, either as classic banners that trade places with a filler
 * view, or as native ads loaded through Google Mobile Ads and kept in AdStore. A shared singleton
 * is the native loader's listener: loadNativeAds saves the context and starts a request, the
 * loaded callbacks store the ad in AdStore and hand a headline, body and downloaded thumbnail to
 * the registered NativeAdCallback, and getAdView or getNativeAdView later inflate a view from the
 * stored ad. getAdType uses native views only when a native ad is stored and the Google ads
 * preference is on, and otherwise uses the filler banner. shouldShowAds gates banners on billing
 * state and a global ads flag.
 */
package com.fenlerel.msdict.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.inmobi.androidsdk.IMAdView;
import com.fenlerel.analytics.tracking.UsageTracker;
import com.fenlerel.billing.BillingManager;
import com.fenlerel.monetization.AdStore;
import com.fenlerel.msdict.utils.DeviceUtils;
import com.fenlerel.msdict.viewer.MainActivity;
import com.fenlerel.msdict.viewer.R;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Receives ad-level events such as failures and both native formats for the AdLoader built in
 * loadNativeAds, so one object listens for every request it starts; banners in showBannerAd use
 * their own anonymous listener instead.
 */
public class AdHelper extends AdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener
{
    /**
     * Shared instance built with no callback; setCallback must run before native ads arrive, or
     * their results are dropped. showBannerAd and getAdType reach the helper through this
     * instance.
     */
    private static AdHelper instance = new AdHelper();

    /**
     * Set by loadNativeAds and passed back through the callback; it stays null until the first
     * load, and each new load replaces it.
     */
    private Context context;

    public interface NativeAdCallback
    {
        public void onAdFailed(Context context);

        public void onNativeAdReady(Context context, String headline, String body, Bitmap thumb, int adType);
    }

    /**
     * Receiver of native ad results; it may be null, and every use below checks for that first.
     */
    private NativeAdCallback callback;

    private AdHelper()
    {
        this(null);
    }

    /**
     * Lets callers build a helper with its own callback and throttle clock, apart from the shared
     * instance; a lastRequestTime of zero means the first requestAdIfDue call is not throttled.
     */
    public AdHelper(NativeAdCallback callback)
    {
        this.callback = callback;

        lastRequestTime = 0;
    }

    /**
     * Returns a power of two, at least 1. Example: a 800x600 image asked at 100x100 gives halves
     * 400x300; 300/1 and 300/2 stay at or above 100 but 300/4 does not, so the loop stops at 4 and
     * the image decodes to 200x150.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw width and height of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 when the image needs no shrinking, and halving starts from half of each side, so
        // an image only slightly larger than asked, such as 150x150 for 100x100, also keeps 1
        // because 75 is already below 100.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Downloads the image twice: the first pass reads only the bounds to choose the sample factor,
     * and the second reads the whole body and decodes it subsampled. Returns null when any step
     * throws or the data can't be decoded; errors are printed, not rethrown.
     */
    public static Bitmap fetchScaledBitmap(URL url, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        try
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode decodeStream fills outWidth and outHeight without allocating
            // pixels; that stream is then used up, which is why the URL is opened again for the
            // real decode.
            options.inJustDecodeBounds = true;
            in = url.openStream();

            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            in = url.openStream();
            // The whole second response is held in memory at its encoded size before the decode
            // starts.
            byte[] imageData = IOUtils.toByteArray(in);
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // Closes whichever stream was opened last; close errors are swallowed so they can't
            // replace the bitmap already decoded.
            try
            {
                if (in != null)
                    in.close();
            } catch (Exception e)
            {
            }
        }

        return bitmap;
    }

    private static Bitmap fetchThumbnail(URL url)
    {
        // Native thumbnails are shrunk by a power of two toward 100x100 and can stay larger than
        // that; a 640x640 icon, for example, stops at a factor of 4 and decodes to 160x160.
        return fetchScaledBitmap(url, 100, 100);
    }


    public static AdHelper getInstance()
    {
        return instance;
    }

    ///// Classic baner //////////
    // requires activity context
    private View getOrCreateBannerView(final Context context, View fillView, int width, int height)
    {
        // A passed filler is reused as it is: its size and click handler were set when it was
        // created, so only its visibility is reset here.
        if (fillView == null)    /// create view
        {
            fillView = View.inflate(context, R.layout.ad_banner_list_item, null);
            // width and height are dp values converted to pixels, the same numbers showBannerAd
            // hands to AdSize for the real banner.
            fillView.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtils.dpToPx(width), (int) DisplayUtils.dpToPx(height)));
            fillView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tapping the filler opens a web page in whatever app handles ACTION_VIEW;
                    // this is the filler's only action.
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.vendor.example/mobile")));
                }
            });
        }
        fillView.setVisibility(View.VISIBLE);
        return fillView;
    }

    /**
     * Puts target in src's place. Does nothing when target already has a parent, so a repeated ad
     * load can't add a view twice, or when src is not attached.
     */
    public static void replaceView(View src, View target)
    {
        if (target == null || target.getParent() != null)
            return;

        if (src != null && src.getParent() != null)
        {
            ViewGroup parent = (ViewGroup) src.getParent();
            parent.removeView(src);
            // addView without an index appends, so target lands at the end of the parent, not at
            // src's old position.
            parent.addView(target);
        }
    }

    ///// Native baner //////////
    private void populateInstallAdView(NativeAppInstallAd installAd, NativeAppInstallAdView adView)
    {
        // Each view is looked up by id in the inflated install layout, filled, then registered
        // below before setNativeAd.
        TextView headline = (TextView) adView.findViewById(R.id.ad_install_text_headline);
        TextView body = (TextView) adView.findViewById(R.id.ad_install_text_body);
        ImageView imageIcon = (ImageView) adView.findViewById(R.id.ad_install_image_icon);
        Button callToAction = (Button) adView.findViewById(R.id.ad_install_button);
        ImageView imageGooglePlay = (ImageView) adView.findViewById(R.id.imageGooglePlay);
        RatingBar ratingBar = (RatingBar) adView.findViewById(R.id.ad_install_rating);

        headline.setText(installAd.getHeadline());
        body.setText(installAd.getBody());
        imageIcon.setImageDrawable(installAd.getIcon().getDrawable());
        callToAction.setText(installAd.getCallToAction());

        // Assets that aren't guaranteed, however, may or may not be in the NativeAppInstallAd.
        if ("Google Play".equals(installAd.getStore()))
        {
            // The store badge is shown only for that exact store name; INVISIBLE rather than GONE
            // keeps the row layout the same either way.
            imageGooglePlay.setVisibility(View.VISIBLE);
        } else
        {
            imageGooglePlay.setVisibility(View.INVISIBLE);
        }

        if (installAd.getStarRating() != null)
        {
            ratingBar.setVisibility(View.VISIBLE);
            // The rating is turned into a string and parsed back, so any Number returned by
            // getStarRating works; 4.5 becomes 4.5f.
            ratingBar.setRating(Float.valueOf(installAd.getStarRating().toString()));
        } else
        {
            ratingBar.setVisibility(View.INVISIBLE);
        }

        // Assign native ad object to the native view.

        // You must have already registered the view in which you are presenting the ad assets using
        // the setXXXView methods before calling setNativeAd.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setIconView(imageIcon);
        adView.setCallToActionView(callToAction);
        adView.setStarRatingView(ratingBar);
        adView.setNativeAd(installAd);
    }

    /**
     * Unlike the install layout, views are registered with the ad view first and then read back
     * through its getters to set their text.
     */
    private void populateContentAdView(NativeContentAd contentAd, NativeContentAdView adView)
    {
        adView.setHeadlineView(adView.findViewById(R.id.ad_content_text_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_content_button));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_content_text_advertiser));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());

        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        // The image view is registered only when the ad carries at least one image, and only the
        // first image is shown; with none, the layout's image view keeps the look it was inflated
        // with.
        if (images != null && images.size() > 0)
        {
            adView.setImageView(adView.findViewById(R.id.ad_content_icon));
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(contentAd);
    }


    ///// Public part ////////
    public static void showBannerAd(boolean isShow, final View parent, View adView, View filler, Context context, int width, int height, String bannerId, boolean fillBox)
    {
        // When ads are off this only hides an existing adView. With a banner id it either creates,
        // loads and wires a new AdView to swap with the filler, or reshows the given adView and,
        // if isShow, asks it for a fresh ad; views that are neither IMAdView nor AdView are only
        // made visible. A null bannerId with ads on does nothing.
        if (!shouldShowAds(context))
        {
            if (adView != null)
                adView.setVisibility(View.GONE);
        } else if (bannerId != null)   /// check enabling of ads
        {
            // With fillBox set a filler always exists from here on, built from the layout if the
            // caller passed null.
            if (fillBox)
                filler = getInstance().getOrCreateBannerView(context, filler, width, height);
            boolean newBannerCreated = false;
            if (adView == null)
            {
                newBannerCreated = true;

                final View fillerView = filler;

                // A newly created banner is added to the parent at once, unless the filler is
                // already shown there and waits for the ad to take its place; it loads its first ad
                // here, so the reload below is skipped for it.
                final AdView banner = new AdView(context);
                banner.setAdUnitId(bannerId);
                banner.setAdSize(new AdSize(width, height));
                banner.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();

                        // On success the attached filler is replaced by the banner; if the banner
                        // was added directly, replaceView sees its parent and leaves it in place.
                        AdHelper.replaceView(fillerView, banner);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);

                        // Falls back to the filler only when fillBox was set; if the banner was
                        // never attached, replaceView leaves the layout unchanged.
                        if (fillBox)
                            AdHelper.replaceView(banner, fillerView);
                    }
                });

                // With fillBox false the filler is null, so the banner is always added straight to
                // the parent.
                if (fillerView == null || fillerView.getParent() == null)
                    ((ViewGroup) parent).addView(banner);

                AdRequest.Builder builder = new AdRequest.Builder();

                banner.loadAd(builder.build());

                adView = banner;
            } else
            {
                adView.setVisibility(View.VISIBLE);
            }

            if (isShow && !newBannerCreated)
            {
                if (adView instanceof IMAdView)
                {
                    ((IMAdView) adView).loadNewAd();  /// hard way
                } else if (adView instanceof AdView)
                {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    ((AdView) adView).loadAd(builder.build());
                }
            }
        }
    }

    /**
     * Every call with a context also records usage through a fresh UsageTracker before answering,
     * even when the answer is false; only a null context skips that and returns false. Ads show
     * only for users without premium while the MainActivity ads flag is on.
     */
    public static boolean shouldShowAds(Context context)
    {
        if (context == null)
            return false;

        UsageTracker tracker = new UsageTracker();

        boolean freeVersion = !BillingManager.isPremiumUser(context);

        tracker.track(context);


        return freeVersion && MainActivity.isAdsEnabled();
    }

    /**
     * Returns the native ad view when getAdType says GoogleAd, otherwise a new filler banner of
     * width by height dp; since getAdType returns only those two values, one branch always runs.
     */
    public View getAdView(Context context, int width, int height)
    {
        View adView = null;

        String type = getAdType(context);
        if (type.equals("GoogleAd"))
            adView = getNativeAdView(context);
        else if (type.equals("MSAd"))
            adView = getOrCreateBannerView(context, null, width, height);

        return adView;
    }

    /**
     * Starts an asynchronous request with this object as listener; results come back through
     * onContentAdLoaded, onAppInstallAdLoaded or onAdFailedToLoad. The saved context is what those
     * callbacks report, so a later call from another screen changes it for results still pending.
     */
    public void loadNativeAds(final Context context, String id)
    {
        this.context = context;

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(context, id);
        builder.forContentAd(this)
                .withAdListener(this)
                .withNativeAdOptions(adOptions);

        boolean supportsYoutube = DeviceUtils.supportsYoutube(context);

        // App install ads are requested only where DeviceUtils.supportsYoutube is true; elsewhere
        // only content ads can come back.
        if (supportsYoutube)
        {
            builder.forAppInstallAd(this);
        }

        AdLoader adLoader = builder.build();

        AdRequest.Builder reqBuilder = new AdRequest.Builder();

        AdRequest adRequest = reqBuilder.build();

        adLoader.loadAd(adRequest);
    }

    public void setCallback(NativeAdCallback callback)
    {
        this.callback = callback;
    }

    /**
     * A content ad wins over an install ad when both are stored. Each call inflates a fresh row,
     * so one stored ad can back several views; returns null when AdStore holds neither.
     */
    public View getNativeAdView(Context context)
    {
        View adView = null;

        if (AdStore.getInstance().getContentAd() != null)
        {
            View rowView = View.inflate(context, R.layout.native_ad_content, null);
            NativeContentAdView contentView = (NativeContentAdView) rowView.findViewById(R.id.native_ad_layout);
            populateContentAdView(AdStore.getInstance().getContentAd(), contentView);
            adView = rowView;
        } else if (AdStore.getInstance().getInstallAd() != null)
        {
            View rowView = View.inflate(context, R.layout.native_ad_install, null);
            final NativeAppInstallAdView installView = (NativeAppInstallAdView) rowView.findViewById(R.id.ad_install_native);
            populateInstallAdView(AdStore.getInstance().getInstallAd(), installView);
            adView = rowView;
        }

        return adView;
    }

    public boolean hasNativeAd()
    {
        boolean hasContent = AdStore.getInstance().getContentAd() != null;
        boolean hasInstall = AdStore.getInstance().getInstallAd() != null;

        return hasContent || hasInstall;
    }

    /**
     * Returns GoogleAd only when both conditions hold; a stored ad with the preference off still
     * yields MSAd.
     */
    public String getAdType(Context context)
    {
        boolean hasNativeAd = getInstance().hasNativeAd();
        boolean prefGoogleData = AdPrefs.isGoogleAdsEnabled(context);

        if (hasNativeAd && prefGoogleData)
            return "GoogleAd";

        return "MSAd";
    }


    // Throttles native ad requests
    private long lastRequestTime;
    /**
     * Loads a native ad using the dictionary manager's display name as the ad unit id. The time
     * stamp is updated before the id and preference checks, so a call that loads nothing still
     * opens a new five-second window. With calls at 10000 and 13000 ms the second returns early;
     * one at 15000 ms passes because 5000 is not below 5000.
     */
    public void requestAdIfDue(Context context)
    {
        long now = System.currentTimeMillis();

        // at most one request per 5 seconds
        if (now - lastRequestTime < 5000)
            return;

        lastRequestTime = now;

        DictionaryManager dictionaryManager = DictionaryManager.getInstance(context);
        String adID = dictionaryManager.getDisplayName();
        if (adID != null && AdPrefs.isGoogleAdsEnabled(context))
        {
            loadNativeAds(context, adID);
        }
    }

    ///// AdListener ///////
    @Override
    public void onAdClosed()
    {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // Passes a failed native request on with the context saved by loadNativeAds; AdStore is
        // not cleared, so an ad stored earlier stays usable.
        super.onAdFailedToLoad(errorCode);

        if (callback != null)
            callback.onAdFailed(context);
    }

    @Override
    public void onAdLeftApplication()
    {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded()
    {
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened()
    {
        super.onAdOpened();
    }

    // Install Ad Loaded
    @Override
    public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd)
    {
        // The ad is stored before the icon work so getNativeAdView can use it at once; if reading
        // the icon, headline or body throws, the ad stays stored but the callback is never told.
        AdStore.getInstance().setInstallAd(appInstallAd);

        try
        {
            final URL imgUrl = new URL(appInstallAd.getIcon().getUri().toString());
            final String headline = appInstallAd.getHeadline().toString();
            final String body = appInstallAd.getBody().toString();

            // The thumbnail download is network work, so it runs on a new thread; the callback
            // therefore fires on that thread, and implementations that touch views must move to
            // the main thread themselves.
            Runnable loadingThread = new Runnable()
            {
                public void run()
                {
                    // The store is set again here and any content ad cleared, so whichever
                    // download finishes last decides which format getNativeAdView shows; 302 is
                    // the type passed for install ads.
                    AdStore.getInstance().setInstallAd(appInstallAd);
                    AdStore.getInstance().setContentAd(null);

                    Bitmap bitmap = fetchThumbnail(imgUrl);
                    if (callback != null)
                        callback.onNativeAdReady(context, headline, body, bitmap, 302);
                }
            };

            Thread thread = new Thread(loadingThread);
            thread.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Content Ad Loaded
    @Override
    public void onContentAdLoaded(final NativeContentAd contentAd)
    {
        AdStore.getInstance().setContentAd(contentAd);

        final String headline = contentAd.getHeadline().toString();
        final String body = contentAd.getBody().toString();

        // The advertiser logo is preferred as thumbnail, and the first content image is used when
        // there is none; an ad with no logo and three images uses images.get(0).
        NativeAd.Image logo = contentAd.getLogo();
        if (logo == null)
        {
            List<NativeAd.Image> images = contentAd.getImages();
            if (images != null && images.size() > 0)
            {
                logo = images.get(0);
            }
        }

        // Without any image the callback runs at once on the calling thread with a null bitmap,
        // and AdStore's install ad is left as it was, unlike the threaded path.
        if (logo != null)
        {
            try
            {
                final URL imgUrl = new URL(logo.getUri().toString());
                Runnable loadingThread = new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // As in the install path, the store is reset to this ad and the other
                            // format cleared; 301 is passed for content ads, and a failure here is
                            // printed and skips the callback.
                            AdStore.getInstance().setContentAd(contentAd);
                            AdStore.getInstance().setInstallAd(null);

                            Bitmap bitmap = fetchThumbnail(imgUrl);
                            if (callback != null)
                                callback.onNativeAdReady(context, headline, body, bitmap, 301);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };

                Thread thread = new Thread(loadingThread);
                thread.start();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            if (callback != null)
                callback.onNativeAdReady(context, headline, body, null, 301);
        }
    }




}

package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeAppInstallAdView: the frame that holds an app
 * install ad's views. It only records which view shows which asset and the ad shown; there is
 * no click or impression tracking here.
 */
public class NativeAppInstallAdView extends FrameLayout
{
	private View headlineView;
	private View imageView;
	private View bodyView;
	private View iconView;
	private View callToActionView;
	private View priceView;
	private View starRatingView;
	private NativeAd nativeAd;

	public NativeAppInstallAdView(Context context)
	{
		super(context);
	}

	public NativeAppInstallAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setHeadlineView(View view)
	{
		headlineView = view;
	}

	public void setImageView(View view)
	{
		imageView = view;
	}

	public void setBodyView(View view)
	{
		bodyView = view;
	}

	public void setIconView(View view)
	{
		iconView = view;
	}

	public void setCallToActionView(View view)
	{
		callToActionView = view;
	}

	public void setPriceView(View view)
	{
		priceView = view;
	}

	public void setStarRatingView(View view)
	{
		starRatingView = view;
	}

	public void setNativeAd(NativeAd ad)
	{
		nativeAd = ad;
	}
}

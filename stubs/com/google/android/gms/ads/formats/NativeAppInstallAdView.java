package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeAppInstallAdView: the frame that holds an app
 * install ad's views. Nothing tracks clicks or impressions here, so the views and the ad it is
 * given are not kept.
 */
public class NativeAppInstallAdView extends FrameLayout
{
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
	}

	public void setImageView(View view)
	{
	}

	public void setBodyView(View view)
	{
	}

	public void setIconView(View view)
	{
	}

	public void setCallToActionView(View view)
	{
	}

	public void setPriceView(View view)
	{
	}

	public void setStarRatingView(View view)
	{
	}

	public void setNativeAd(NativeAd ad)
	{
	}
}

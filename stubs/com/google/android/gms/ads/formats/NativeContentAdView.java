package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeContentAdView: the frame that holds a content
 * ad's views. It only records which view shows which asset, for the app to read back;
 * there is no click or impression tracking here, so the ad it is given is not kept.
 */
public class NativeContentAdView extends FrameLayout
{
	private View headlineView;
	private View imageView;
	private View bodyView;
	private View callToActionView;
	private View advertiserView;

	public NativeContentAdView(Context context)
	{
		super(context);
	}

	public NativeContentAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setHeadlineView(View view)
	{
		headlineView = view;
	}

	public View getHeadlineView()
	{
		return headlineView;
	}

	public void setImageView(View view)
	{
		imageView = view;
	}

	public View getImageView()
	{
		return imageView;
	}

	public void setBodyView(View view)
	{
		bodyView = view;
	}

	public View getBodyView()
	{
		return bodyView;
	}

	public void setCallToActionView(View view)
	{
		callToActionView = view;
	}

	public View getCallToActionView()
	{
		return callToActionView;
	}

	public void setAdvertiserView(View view)
	{
		advertiserView = view;
	}

	public View getAdvertiserView()
	{
		return advertiserView;
	}

	public void setNativeAd(NativeAd ad)
	{
	}
}

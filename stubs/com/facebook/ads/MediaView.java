package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Facebook's Audience Network class MediaView: the view that would show an ad's
 * cover image or video. Here it only records the ad it is given and shows nothing, and so takes
 * no room (it measures itself 0x0).
 */
public class MediaView extends View
{
	private NativeAd nativeAd;

	public MediaView(Context context)
	{
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setNativeAd(NativeAd nativeAd)
	{
		this.nativeAd = nativeAd;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}
}

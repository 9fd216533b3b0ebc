package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Facebook's Audience Network class MediaView: the view that would show an ad's
 * cover image or video. Here it shows nothing, so the ad it is given is not kept, and it takes no
 * room (it measures itself 0x0).
 */
public class MediaView extends View
{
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
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}
}

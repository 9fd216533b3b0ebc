package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Facebook's Audience Network class AdChoicesView: the "AdChoices" badge shown with
 * an ad. Here an empty view that shows nothing and so takes no room (it measures itself 0x0).
 */
public class AdChoicesView extends View
{
	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}
}

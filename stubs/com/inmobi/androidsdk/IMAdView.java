package com.inmobi.androidsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for InMobi's SDK class IMAdView (a banner view): no ad server answers here.
 */
public class IMAdView extends View
{
	public IMAdView(Context context)
	{
		super(context);
	}

	public void loadNewAd()
	{
		// No ad server answers here, so there is nothing to load.
	}
}

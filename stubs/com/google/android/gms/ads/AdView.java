package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google's Mobile Ads SDK class AdView (a banner view): no ad server answers here,
 * so loadAd reports a failure (no fill) to the listener at once, on the calling thread.
 */
public class AdView extends View
{
	/** The SDK's error code for "no fill": the server had no ad to give. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * No ad size or unit id is needed first, unlike the SDK, which throws without them.
	 */
	public void loadAd(AdRequest request)
	{
		if (listener != null)
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}
}

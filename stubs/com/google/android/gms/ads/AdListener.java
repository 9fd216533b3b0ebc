package com.google.android.gms.ads;

/**
 * Stand-in for Google's Mobile Ads SDK class AdListener: the callbacks an ad load reports to.
 * Every callback is empty; callers override the ones they need.
 */
public class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}
}

package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeAdOptions: the default native ad options, built
 * through its Builder.
 */
public class NativeAdOptions
{
	private NativeAdOptions()
	{
	}

	public static class Builder
	{
		public NativeAdOptions build()
		{
			return new NativeAdOptions();
		}
	}
}

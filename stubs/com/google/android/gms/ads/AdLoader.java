package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Stand-in for Google's Mobile Ads SDK class AdLoader (native ads): no ad server answers here, so
 * loadAd reports a failure (no fill) to the AdListener at once, on the calling thread, and the
 * native ad listeners are never called.
 */
public class AdLoader
{
	/** The SDK's error code for "no fill": the server had no ad to give. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private final AdListener listener;

	private AdLoader(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if (listener != null)
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public static class Builder
	{
		private AdListener listener;

		/**
		 * Context and ad unit id are ignored here, although the SDK uses them to request ads.
		 */
		public Builder(Context context, String adUnitId)
		{
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener contentListener)
		{
			return this;
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener installListener)
		{
			return this;
		}

		public Builder withAdListener(AdListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options)
		{
			return this;
		}

		public AdLoader build()
		{
			return new AdLoader(listener);
		}
	}
}

/*
 * The SDK's class is abstract, with abstract getters; here it is concrete and returns the fields
 * its public constructor was given.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeAppInstallAd: an app install ad built from its
 * fields, as the network would deliver it.
 */
public class NativeAppInstallAd extends NativeAd
{
	public interface OnAppInstallAdLoadedListener
	{
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}

	private final CharSequence headline;
	private final CharSequence body;
	private final Image icon;
	private final List<Image> images;
	private final CharSequence callToAction;
	private final CharSequence store;
	private final CharSequence price;
	private final Double starRating;

	public NativeAppInstallAd(CharSequence headline, CharSequence body, Image icon, List<Image> images,
			CharSequence callToAction, CharSequence store, CharSequence price, Double starRating)
	{
		this.headline = headline;
		this.body = body;
		this.icon = icon;
		this.images = images;
		this.callToAction = callToAction;
		this.store = store;
		this.price = price;
		this.starRating = starRating;
	}

	public CharSequence getHeadline()
	{
		return headline;
	}

	public CharSequence getBody()
	{
		return body;
	}

	public Image getIcon()
	{
		return icon;
	}

	public List<Image> getImages()
	{
		return images;
	}

	public CharSequence getCallToAction()
	{
		return callToAction;
	}

	public CharSequence getStore()
	{
		return store;
	}

	public CharSequence getPrice()
	{
		return price;
	}

	public Double getStarRating()
	{
		return starRating;
	}
}

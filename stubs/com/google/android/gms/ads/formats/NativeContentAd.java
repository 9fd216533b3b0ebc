/*
 * Unlike the SDK's abstract class, this one is concrete and its getters return the constructor's
 * fields.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeContentAd: a content ad built from its fields,
 * as the network would deliver it.
 */
public class NativeContentAd extends NativeAd
{
	public interface OnContentAdLoadedListener
	{
		void onContentAdLoaded(NativeContentAd ad);
	}

	private final CharSequence headline;
	private final CharSequence body;
	private final List<Image> images;
	private final Image logo;
	private final CharSequence callToAction;
	private final CharSequence advertiser;

	public NativeContentAd(CharSequence headline, CharSequence body, List<Image> images, Image logo,
			CharSequence callToAction, CharSequence advertiser)
	{
		this.headline = headline;
		this.body = body;
		this.images = images;
		this.logo = logo;
		this.callToAction = callToAction;
		this.advertiser = advertiser;
	}

	public CharSequence getHeadline()
	{
		return headline;
	}

	public CharSequence getBody()
	{
		return body;
	}

	public List<Image> getImages()
	{
		return images;
	}

	public Image getLogo()
	{
		return logo;
	}

	public CharSequence getCallToAction()
	{
		return callToAction;
	}

	public CharSequence getAdvertiser()
	{
		return advertiser;
	}
}

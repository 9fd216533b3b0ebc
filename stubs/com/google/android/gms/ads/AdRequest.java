package com.google.android.gms.ads;

/**
 * Stand-in for Google's Mobile Ads SDK class AdRequest: an ad request carrying nothing, built
 * through its Builder.
 */
public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}

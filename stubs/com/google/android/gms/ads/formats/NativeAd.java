package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for Google's Mobile Ads SDK class NativeAd: the base of the native ad formats, and the
 * Image an ad carries (its drawable and the address it came from).
 */
public abstract class NativeAd
{
	public static class Image
	{
		private final Drawable drawable;
		private final Uri uri;

		public Image(Drawable drawable, Uri uri)
		{
			this.drawable = drawable;
			this.uri = uri;
		}

		public Drawable getDrawable()
		{
			return drawable;
		}

		public Uri getUri()
		{
			return uri;
		}
	}
}

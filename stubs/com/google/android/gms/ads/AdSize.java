package com.google.android.gms.ads;

/**
 * Stand-in for Google's Mobile Ads SDK class AdSize: a banner size in dp.
 */
public class AdSize
{
	private final int width;
	private final int height;

	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}

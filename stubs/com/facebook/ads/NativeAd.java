package com.facebook.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for Facebook's Audience Network class NativeAd, with the members the app calls. No ad
 * server answers here: an ad is built from its fields, as the network would deliver it, and no
 * clicks are tracked.
 */
public class NativeAd
{
	/** An ad image, known by its address. */
	public static class Image
	{
		private final String url;

		public Image(String url)
		{
			this.url = url;
		}

		public String getUrl()
		{
			return url;
		}
	}

	private final String title;
	private final String body;
	private final String callToAction;
	private final String socialContext;
	private final Image icon;

	public NativeAd(String title, String body, String callToAction, String socialContext, Image icon)
	{
		this.title = title;
		this.body = body;
		this.callToAction = callToAction;
		this.socialContext = socialContext;
		this.icon = icon;
	}

	public String getAdTitle()
	{
		return title;
	}

	public String getAdBody()
	{
		return body;
	}

	public String getAdCallToAction()
	{
		return callToAction;
	}

	public String getAdSocialContext()
	{
		return socialContext;
	}

	public Image getAdIcon()
	{
		return icon;
	}

	/** Where clicks on the views would count as ad clicks: nothing tracks them here. */
	public void registerViewForInteraction(View container, List<View> views)
	{
	}

	/** Unregisters the views: nothing was kept. */
	public void unregisterView()
	{
	}

	/**
	 * Fetches the image from its address on a new thread and sets it on the view from the view's
	 * thread. Does nothing when the image is null.
	 */
	public static void downloadAndDisplayImage(final Image image, final ImageView view)
	{
		if (image == null)
			return;

		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					InputStream in = new URL(image.getUrl()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					view.post(new Runnable()
					{
						public void run()
						{
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e)
				{
					Log.w("NativeAd", "Could not download " + image.getUrl(), e);
				}
			}
		}).start();
	}
}

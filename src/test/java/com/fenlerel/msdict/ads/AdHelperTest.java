/*
 * Exercises AdHelper and the ad screens against a local HTTP server that serves an 800x600 PNG
 * made in setup, so image loading never leaves the machine. Loaded AdMob native ads are expected
 * to become a notification whose content intent opens AdActivityAdMob, and analytics events are
 * counted from the FirebaseAnalytics log tag. Further tests cover the in-app ad view and its text
 * filler, the Facebook ad screen layout, banner placement for free and premium users, bitmap
 * downsampling and the five-second request throttle.
 */
package com.fenlerel.msdict.ads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenlerel.billing.BillingClient;
import com.fenlerel.monetization.AdActivityAdMob;
import com.fenlerel.monetization.AdActivityFacebook;
import com.fenlerel.monetization.AdStore;
import com.fenlerel.msdict.viewer.*;
import com.google.android.gms.ads.formats.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdHelperTest extends AppTestCase
{
	private final Context app = MSDictApp.getContext();
	private final AdHelper helper = AdHelper.getInstance();
	private HttpServer server;
	private NativeAd.Image image;

	@Before
	public void serve() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which url() reads back from the server address;
		// paths other than /a.png have no context, so HttpServer answers them with 404.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", x -> { x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
		server.start();
		image = new NativeAd.Image(null, Uri.parse(url("a.png")));
	}

	@After
	public void stop()
	{
		// Stops at once with no grace delay; every test starts its own server on a new port.
		server.stop(0);
	}

	private String url(String name)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	/**
	 * Polls the main looper until a notification is posted, checks its large icon, title and text,
	 * then launches the activity from the intent saved in its content PendingIntent, as a tap
	 * would.
	 */
	private ActivityController<AdActivityAdMob> openNotification() throws Exception
	{
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertNotNull(n.getLargeIcon());
		assertEquals("Head", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return Robolectric.buildActivity(AdActivityAdMob.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
	}

	private static String text(Object parent, int id)
	{
		// Takes either an Activity or a View as the search root and expects the id to name a
		// TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private long logs(String event)
	{
		// Matches by prefix, so an event name also counts messages for longer names that begin
		// with it.
		return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith(event)).count();
	}

	@Test
	public void contentAdBecomesNotificationOpeningAdScreen() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NativeContentAd ad = new NativeContentAd("Head", "Body", new ArrayList<>(), image, "Go", "Adv");
		helper.onContentAdLoaded(ad);
		AdActivityAdMob screen = openNotification().get();
		// The store is expected to hold the very same ad object that was loaded.
		assertSame(ad, AdStore.getInstance().getContentAd());
		assertEquals("HeadBodyGo", text(screen, R.id.ad_content_text_headline) + text(screen, R.id.ad_content_text_body)
				+ text(screen, R.id.ad_content_button));
		// One show and one open: the notification was posted once and opened once.
		assertEquals(1, logs("Notification_AD_Show"));
		assertEquals(1, logs("Notification_AD_Open"));
		assertEquals("Head", text(helper.getAdView(main, 320, 50), R.id.ad_content_text_headline));
		screen.findViewById(R.id.ad_content_image_close).performClick();
		assertTrue(screen.isFinishing());

		helper.onContentAdLoaded(new NativeContentAd("Bare", "Body", null, null, "Go", "Adv")); // no images, no logo
		// A screen built directly from an intent with this extra is expected to show the latest
		// stored content ad, and neither view may fail on the null image list and logo.
		screen = Robolectric.buildActivity(AdActivityAdMob.class, new Intent().putExtra("AD_NOTIFICATION_TYPE", 301)).setup().get();
		assertEquals("Bare", text(screen, R.id.ad_content_text_headline));
		assertEquals("Bare", text(helper.getAdView(main, 320, 50), R.id.ad_content_text_headline));
	}

	@Test
	public void installAdScreenAndFallbacks() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The empty price string is expected to show as FREE, and the 4.5 rating is expected to
		// reach the rating bar.
		helper.onAppInstallAdLoaded(new NativeAppInstallAd("Head", "Body", image, null, "Get", "Google Play", "", 4.5));
		ActivityController<AdActivityAdMob> controller = openNotification();
		AdActivityAdMob screen = controller.get();
		assertNull(AdStore.getInstance().getContentAd());
		assertEquals("HeadBodyGetFREE", text(screen, R.id.ad_install_text_headline) + text(screen, R.id.ad_install_text_body)
				+ text(screen, R.id.ad_install_button) + text(screen, R.id.ad_install_text_price));
		assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.ad_install_rating)).getRating(), 0.01);
		// Pausing is enough to finish the install screen.
		controller.pause();
		assertTrue(screen.isFinishing());

		assertEquals("Head", text(helper.getAdView(main, 320, 50), R.id.ad_install_text_headline));
		// commit writes synchronously, so getAdView already sees google-ads off and returns the
		// plain "Ad" filler in place of the loaded install ad.
		MSDictApp.getPreferences(app).edit().putBoolean("google-ads", false).commit();
		assertEquals("Ad", ((TextView) helper.getAdView(main, 320, 50)).getText().toString());

		// The third and fourth constructor strings are expected in the call-to-action and
		// social-context views, as the TBSC order below checks.
		AdStore.getInstance().setFacebookAd(new com.facebook.ads.NativeAd("T", "B", "C", "S", null));
		Activity fb = Robolectric.buildActivity(AdActivityFacebook.class).setup().get();
		assertEquals("TBSC", text(fb, R.id.native_ad_title) + text(fb, R.id.native_ad_body)
				+ text(fb, R.id.native_ad_social_context) + text(fb, R.id.native_ad_call_to_action));
		View decor = fb.getWindow().getDecorView();
		// Lays the window out at exactly 480x800, so that every text view can be checked for a
		// nonzero size and for fitting inside that screen.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		for (int id : new int[] { R.id.native_ad_title, R.id.native_ad_social_context, R.id.native_ad_body, R.id.native_ad_call_to_action })
		{
			View view = fb.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && at[0] + view.getWidth() <= 480 && at[1] + view.getHeight() <= 800);
		}
	}

	@Test
	public void bannerFallsBackToFillerAndPremiumGetsNone() throws Exception
	{
		// A new main screen for a free user holds exactly one child in its ad container, the "Ad"
		// filler.
		ViewGroup box = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ad_container);
		assertEquals(1, box.getChildCount());
		assertEquals("Ad", ((TextView) box.getChildAt(0)).getText().toString());
		AdHelper.showBannerAd(true, box, null, box.getChildAt(0), box.getContext(), 320, 50, "banner", true);
		assertEquals(1, box.getChildCount()); // the shown filler stays alone until an ad loads
		// Once a purchase is recorded, a freshly built main screen is expected to leave the
		// container empty.
		BillingClient.recordPurchase("com.fenlerel.msdict.viewer.premium");
		box = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ad_container);
		assertEquals(0, box.getChildCount());
	}

	@Test
	public void fetchScaledBitmapSamplesDown() throws Exception
	{
		// The 800x600 image asked for at 100x100 comes back at 200x150: both sides are divided by
		// 4, which keeps the 4:3 ratio and stays no smaller than the request.
		Bitmap bitmap = AdHelper.fetchScaledBitmap(new URL(url("a.png")), 100, 100);
		assertEquals(200, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());
		// A 404 from the server yields null rather than an exception.
		assertNull(AdHelper.fetchScaledBitmap(new URL(url("none.png")), 100, 100));
	}

	@Test
	public void requestsAtMostOnceInFiveSeconds() throws Exception
	{
		helper.setCallback(new Notificator());
		// Counting Not_Shown events counts the requests actually made: the first call runs, the
		// immediate second call and one 4000 ms later are skipped, and one 5000 ms later runs, so
		// a gap of exactly five seconds is enough.
		helper.requestAdIfDue(app);
		helper.requestAdIfDue(app);
		set(helper, "lastRequestTime", System.currentTimeMillis() - 4000);
		helper.requestAdIfDue(app);
		assertEquals(1, logs("Notification_AD_Not_Shown"));
		set(helper, "lastRequestTime", System.currentTimeMillis() - 5000);
		helper.requestAdIfDue(app);
		assertEquals(2, logs("Notification_AD_Not_Shown"));
	}
}

/*
 * Base for Robolectric tests: before each test it clears the app's static singletons and flags
 * through reflection. It also supplies helpers to write a database file, drain the main looper and
 * poll for a condition.
 */
package com.fenlerel.msdict.viewer;

import android.os.Looper;

import com.fenlerel.billing.BillingClient;
import com.fenlerel.billing.BillingManager;
import com.fenlerel.monetization.AdStore;
import com.fenlerel.msdict.ads.AdHelper;
import com.fenlerel.msdict.viewer.manager.DeviceRegistration;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new application for each test, but the app's singletons are static: they
 * are cleared here so that no test sees another's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	@Before
	public void resetStatics() throws Exception
	{
		set(DictionaryManager.class, "instance", null);
		set(DeviceRegistration.class, "instance", null);
		set(MainActivity.class, "instance", null);
		set(MSDictApp.class, "billingInitialized", false);
		set(DownloadService.class, "downloading", false);
		// BillingManager's object fields are set to null and its flags to false.
		for (String field : new String[] { "client", "sku", "price" })
			set(BillingManager.class, field, null);
		for (String field : new String[] { "isPremium", "adsEnabled", "initialized" })
			set(BillingManager.class, field, false);
		((Collection<?>) get(BillingClient.class, "recordedPurchases")).clear();
		// AdStore is reset through its own setters on the instance that getInstance returns.
		AdStore.getInstance().setContentAd(null);
		AdStore.getInstance().setInstallAd(null);
		AdStore.getInstance().setFacebookAd(null);
		set(AdHelper.getInstance(), "lastRequestTime", 0L);
		AdHelper.getInstance().setCallback(null);
	}

	/**
	 * getDeclaredField finds only fields declared on that exact class, so each name must belong to
	 * the class passed, not to a superclass.
	 */
	private static Field field(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	protected static Object get(Class<?> type, String name) throws Exception
	{
		// A null target means static access.
		return field(type, name).get(null);
	}

	protected static void set(Class<?> type, String name, Object value) throws Exception
	{
		field(type, name).set(null, value);
	}

	protected static void set(Object target, String name, Object value) throws Exception
	{
		// Looks the field up on the object's runtime class, so it must be declared there and not
		// inherited.
		field(target.getClass(), name).set(target, value);
	}

	/**
	 * Writes a database of "headword<TAB>article" lines where the engine keeps it.
	 */
	public static File installDatabase(String name, String... lines) throws IOException
	{
		// Lines are joined with newlines plus one trailing newline and written as UTF-8 into
		// DictionaryManager's database directory, replacing any file of that name.
		File file = new File(DictionaryManager.getInstance(MSDictApp.getContext()).getDatabasePath(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
		out.close();
		return file;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for up to ten seconds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception
	{
		// 500 rounds of idle plus a 20 ms sleep give the ten-second limit; the condition is
		// checked once more afterwards, and the test fails if it still does not hold.
		for (int i = 0; i < 500 && !condition.call(); i++)
		{
			idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}
}

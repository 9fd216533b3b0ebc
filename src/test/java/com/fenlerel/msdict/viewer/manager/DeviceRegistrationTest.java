/*
 * Checks DeviceRegistration's singleton against its .reginfo file. store writes that file and
 * clears the cached instance, so the next getInstance reads it again. Both tests clear the
 * instance between steps to force such a reload.
 */
package com.fenlerel.msdict.viewer.manager;

import android.content.Context;

import com.fenlerel.msdict.viewer.AppTestCase;
import com.fenlerel.msdict.viewer.MSDictApp;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class DeviceRegistrationTest extends AppTestCase
{
	public static DeviceRegistration store(String properties) throws Exception
	{
		Context app = MSDictApp.getContext();
		FileOutputStream out = app.openFileOutput(".reginfo", 0);
		// Written in ISO-8859-1, the encoding java.util.Properties uses for byte streams.
		out.write(properties.getBytes("ISO-8859-1"));
		out.close();
		set(DeviceRegistration.class, "instance", null);
		return DeviceRegistration.getInstance(app);
	}

	@Test
	public void idIsKeptInFileAndBackup() throws Exception
	{
		Context app = MSDictApp.getContext();
		String id = DictionaryManager.getInstance(app).getRegistrationCode();
		assertNotNull(id);
		set(DeviceRegistration.class, "instance", null);
		assertEquals(id, DeviceRegistration.getInstance(app).getRegistrationId());
		// After .reginfo is deleted and the instance cleared, the same id still comes back, and
		// getRegistrationFile exists again.
		assertTrue(new File(app.getFilesDir(), ".reginfo").delete());
		set(DeviceRegistration.class, "instance", null);
		assertEquals(id, DeviceRegistration.getInstance(app).getRegistrationId());
		assertTrue(DeviceRegistration.getRegistrationFile(app).exists());
	}

	@Test
	public void trialRunsFromFirstCheckUntilDaysPass() throws Exception
	{
		Context app = MSDictApp.getContext();
		// A first check on a fresh install writes trial.start, so the trial runs from this call.
		assertTrue(DeviceRegistration.getInstance(app).isRegistered(1, 1));
		assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), ".reginfo").toPath())).contains("trial.start="));
		long old = System.currentTimeMillis() - 31L * 24 * 3600 * 1000;
		DeviceRegistration reg = store("trial.start=" + old);
		// With the trial started 31 days ago, each argument must exceed 31: 30 fails, 31 fails,
		// and 32 for both passes.
		assertFalse(reg.isRegistered(30, 60));
		assertFalse(reg.isRegistered(60, 31));
		assertTrue(reg.isRegistered(32, 32));
	}
}

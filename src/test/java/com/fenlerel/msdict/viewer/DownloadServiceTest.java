/*
 * Drives DownloadService against a local HTTP server on port 8000 that serves files from
 * stubs/server, records every Range header and answers ranged requests with 206 and a
 * Content-Range. The hold and gate fields freeze a ranged download from byte 0 after a set number
 * of bytes, so pause and resume run at a known point. The modified field sets the Last-Modified
 * header, so a file that changes between pause and resume can be simulated. Assertions read the
 * download notification text and the installed database files.
 */
package com.fenlerel.msdict.viewer;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.fenlerel.msdict.viewer.manager.DictionaryManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadServiceTest extends AppTestCase
{
	HttpServer server;
	/**
	 * A Vector, because the server's threads add to the list while the test thread reads it.
	 */
	List<String> ranges = new Vector<>();
	Semaphore gate = new Semaphore(0);
	volatile int hold;
	volatile String modified = "Mon, 01 Jan 2024 00:00:00 GMT";
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		server.createContext("/", x -> {
			String r = x.getRequestHeaders().getFirst("Range");
			ranges.add(r);
			byte[] b = Files.readAllBytes(Path.of("stubs/server", x.getRequestURI().getPath()));
			// Every non-digit is stripped, so "bytes=10-" gives 10.
			int from = r == null ? 0 : Integer.parseInt(r.replaceAll("\\D", ""));
			if (modified != null)
				x.getResponseHeaders().add("Last-Modified", modified);
			if (r != null)
				x.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			// The declared length is whatever remains from the start offset: for a 200-byte file
			// asked from 10, 190 bytes with Content-Range 10-199/200.
			x.sendResponseHeaders(r == null ? 200 : 206, b.length - from);
			OutputStream o = x.getResponseBody();
			// Only a ranged request from byte 0 is held; plain requests and resumed ones stream
			// straight through.
			if (hold > 0 && from == 0 && r != null)
			{
				// sends hold bytes, then one more when the test opens the gate
				o.write(b, 0, hold);
				o.flush();
				// Waits up to ten seconds for the test to release the gate, then writes hold+1
				// bytes in all and returns without closing the exchange, so the client never gets
				// the rest of that response.
				try { gate.tryAcquire(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				o.write(b, hold, 1);
				o.flush();
				return;
			}
			o.write(b, from, b.length - from);
			x.close();
		});
		server.start();
	}

	@After
	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	static Object f(Object o, String name) throws Exception
	{
		Field x = o.getClass().getDeclaredField(name);
		x.setAccessible(true);
		return x.get(o);
	}

	Intent in(String action)
	{
		return new Intent("com.fenlerel.msdict." + action, null, app, DownloadService.class);
	}

	String note()
	{
		// Text of the notification posted under the download_database id, or null when none is
		// posted.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.download_database);
		return n == null ? null : String.valueOf(n.extras.get(Notification.EXTRA_TEXT));
	}

	File db(String name)
	{
		return new File(DictionaryManager.getInstance(app).getDatabasePath(), name);
	}

	byte[] bytes(String name) throws Exception
	{
		return Files.readAllBytes(Path.of("stubs/server", name));
	}

	@Test
	public void menuDownloadInstallsBothDictionaries() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_download);
		ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download 441 bytes?", shadowOf(dialog).getMessage().toString());
		// Confirming starts the service again, and that new intent is fed to the same controller
		// as its second start command.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		await(() -> db("English-French").exists() && db("English-German").exists());

		assertArrayEquals(bytes("english-french.txt"), Files.readAllBytes(db("English-French").toPath()));
		assertArrayEquals(bytes("english-german.txt"), Files.readAllBytes(db("English-German").toPath()));
		assertEquals("Dictionaries downloaded", note());
		assertEquals(200, c.get().lastProgress);
		assertFalse(DownloadService.isDownloading());
		ListView list = activity.findViewById(R.id.dictionary_list);
		assertEquals("English-French (installed)", list.getItemAtPosition(0));
		assertEquals("English-German (installed)", list.getItemAtPosition(1));
		// The engine's selected dictionary is read by reflection and is expected to be the first
		// one installed.
		assertEquals("English-French", f(f(DictionaryManager.getInstance(app), "engine"), "selectedName"));
	}

	/**
	 * Waits until the held response has put at least 10 bytes in the .part file, sends PAUSE, then
	 * opens the gate so the server thread can finish. The download counts as stopped once the
	 * worker of the first download entry is null, and the returned length is what a resume must
	 * continue from.
	 */
	long pause(ServiceController<DownloadService> c, File part) throws Exception
	{
		await(() -> part.length() >= 10);
		c.withIntent(in("PAUSE")).startCommand(0, 2);
		gate.release();
		await(() -> f(((List<?>) f(c.get().downloader, "downloads")).get(0), "worker") == null);
		assertFalse(DownloadService.isDownloading());
		assertTrue(part.length() >= 10);
		return part.length();
	}

	@Test
	public void pauseResumesWithRangeUntilTheFileChanges() throws Exception
	{
		// Only ranged requests from 0 are held, so the service is expected to send a Range header
		// even on its first request.
		hold = 10;
		ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, in("RESUME"))
				.create().startCommand(0, 1);
		long n = pause(c, db("English-French.part"));
		c.withIntent(in("RESUME")).startCommand(0, 3);
		await(() -> ranges.size() > 1);
		// The second request must resume at exactly the saved length n.
		assertEquals("bytes=" + n + "-", ranges.get(1));
		await(() -> db("English-French").exists());
		assertArrayEquals(bytes("english-french.txt"), Files.readAllBytes(db("English-French").toPath()));

		pause(c, db("English-German.part"));
		// A Last-Modified that changes between pause and resume is expected to make the resume
		// fail and delete the partial file, leaving no database.
		modified = "Tue, 02 Jan 2024 00:00:00 GMT";
		c.withIntent(in("RESUME")).startCommand(0, 4);
		await(() -> "Download failed".equals(note()));
		assertFalse(db("English-German.part").exists());
		assertFalse(db("English-German").exists());

		// STOP is expected to remove the download notification.
		c.withIntent(in("STOP")).startCommand(0, 5);
		assertNull(note());

		modified = null; // a server that sends no Last-Modified
		c = Robolectric.buildService(DownloadService.class, in("RESUME")).create().startCommand(0, 6);
		pause(c, db("English-German.part"));
		c.withIntent(in("RESUME")).startCommand(0, 7);
		// Waiting on either outcome lets the byte comparison report a failed resume instead of a
		// timeout.
		await(() -> db("English-German").exists() || "Download failed".equals(note()));
		assertArrayEquals(bytes("english-german.txt"), Files.readAllBytes(db("English-German").toPath()));
	}

	@Test
	public void serverDownFails() throws Exception
	{
		// With nothing listening on the port, the service is expected to report failure and
		// install nothing.
		server.stop(0);
		server = null;
		Robolectric.buildService(DownloadService.class, in("RESUME")).create().startCommand(0, 1);
		await(() -> "Download failed".equals(note()));
		assertFalse(DownloadService.isDownloading());
		assertFalse(db("English-French").exists());
	}
}

/*
 * Tests DictionaryManager's task queue, its error reporting and its catalog. T logs each callback
 * into log: "name> " on start, "name=result " on a result and "name. " on complete. handleError
 * first runs beforeRetry, so a test can repair the database between a failed read and its retry.
 * run queues every command before one idle(), so the tasks wait together.
 */
package com.fenlerel.msdict.viewer.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlerel.document.Document;
import com.fenlerel.msdict.viewer.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

public class DictionaryManagerTest extends AppTestCase
{
	StringBuilder log = new StringBuilder();
	Runnable beforeRetry;
	HttpServer server;

	DictionaryManager m() { return DictionaryManager.getInstance(RuntimeEnvironment.getApplication()); }

	/**
	 * A result is logged as header, then document text plus the articles value, then s. So
	 * "Hundnull" means text Hund with no articles value.
	 */
	class T extends DictionaryManager.DictionaryTask
	{
		T(String c) { super(c); }
		public void onStart() { log.append(name).append("> "); }
		public void onResult(String h, Document d, String s) { log.append(name + "=" + h + "/" + d.getText() + d.getValue("articles") + "/" + s + " "); }
		public void onComplete() { log.append(name).append(". "); }
		public void handleError(Throwable e) { if (beforeRetry != null) beforeRetry.run(); super.handleError(e); }
	}

	void run(String... commands) { for (String c : commands) m().addTask(new T(c)); idle(); }

	@After
	public void stop() { if (server != null) server.stop(0); }

	@Test
	public void queuedTasksRunInTurnAndGetTheirOwnResults() throws Exception
	{
		installDatabase("English-French", "apple\tpomme", "cat\tchat");
		installDatabase("English-German", "apple\tApfel", "cat\tKatze", "dog\tHund");
		run("cat", "#5", "English-German");
		// The tasks ran last added first. Selecting English-German gives 3, its entry count. "#5"
		// then gives dog, and "cat" gives Katze, so the selection carries over to later tasks.
		assertEquals("English-German> English-German=English-German/3/null English-German. "
				+ "#5> #5=dog/Hundnull/English-German #5. cat> cat=cat/Katzenull/English-German cat. ", log.toString());
		assertNull(m().getLastError());
	}

	@Test
	public void failuresAreReportedAndReadFailuresRetriedOnce() throws Exception
	{
		m().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		run("apple");
		assertEquals("No dictionary is installed", m().getLastError());
		final File db = installDatabase("English-German", "apple\tApfel");
		run("English-French");
		assertEquals("English-French is not installed", m().getLastError());
		run("pear");
		assertEquals("No article for pear in English-German", ShadowToast.getTextOfLatestToast());
		// Turning the database file into a directory makes the read fail. The log shows two starts
		// and one complete, so there is exactly one retry and no result.
		assertTrue(db.delete() && db.mkdir());
		log.setLength(0);
		run("apple");
		assertEquals("apple> apple> apple. ", log.toString());
		assertEquals("Could not read English-German", m().getLastError());
		// Four failures give four toasts.
		assertEquals(4, ShadowToast.shownToastCount());

		beforeRetry = new Runnable() { public void run() {
			try { db.delete(); installDatabase("English-German", "apple\tApfel"); }
			catch (Exception e) { throw new RuntimeException(e); } } };
		assertTrue(db.delete() && db.mkdir());
		log.setLength(0);
		run("apple");
		assertEquals("apple> apple> apple=apple/Apfelnull/English-German apple. ", log.toString());
		assertNull(m().getLastError());
		// The retry succeeds after beforeRetry reinstalls the database, and the count stays at 4,
		// so a read that recovers on retry shows no toast.
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void catalogWorksOnDatabaseFilesAndServerListsUpdates() throws Exception
	{
		installDatabase("English-German", "apple\tApfel");
		assertTrue(m().isInstalled("English-German"));
		assertFalse(m().isInstalled("English-French"));
		// Codes match whatever their case, but direction counts: de to en finds nothing.
		assertEquals("English-German", m().findDictionary("EN", "de").getName());
		assertNull(m().findDictionary("de", "en"));
		installDatabase("English-French", "apple\tpomme");
		run("English-German");
		m().selectFirstDictionary();
		log.setLength(0);
		run("apple");
		// After selectFirstDictionary, apple gives pomme, so English-French comes first although
		// English-German was selected before.
		assertEquals("apple> apple=apple/pommenull/English-French apple. ", log.toString());

		assertFalse(m().hasUpdates());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		server.createContext("/config.xml", x -> {
			byte[] b = Files.readAllBytes(Paths.get("stubs/server/config.xml"));
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		m().loadRemoteConfig();
		assertTrue(m().hasUpdates());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("suppres-download-prompt", true).commit();
		DictionaryManager.resetDownloads(RuntimeEnvironment.getApplication());
		assertEquals(DictionaryEngine.DOWNLOAD_NONE, m().getDownloadState());
		// resetDownloads sets the download state to none and clears the suppres-download-prompt
		// flag.
		assertFalse(prefs.getBoolean("suppres-download-prompt", true));
	}
}

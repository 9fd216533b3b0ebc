/*
 * Runs the entry screen. onCreate registers this activity with DictionaryManager, starts billing,
 * fills the dictionary list, and sets up the banner and native ads with a Notificator as the
 * callback. The static instance lets other classes reach the live activity through getInstance and
 * isAdsEnabled. The menu and the download prompt start DownloadService with a START or RESUME
 * action.
 */
package com.fenlerel.msdict.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlerel.billing.BillingManager;
import com.fenlerel.msdict.ads.AdHelper;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the catalog's dictionaries, shows the banner to free users and offers download,
 * flashcards and the purchase in its menu.
 */
public class MainActivity extends Activity
{
	/**
	 * Set in onCreate and cleared in onDestroy; it is null while no activity is alive.
	 */
	private static MainActivity instance;

	public static MainActivity getInstance()
	{
		return instance;
	}

	public static boolean isAdsEnabled()
	{
		// Reads the static instance, so it depends on onCreate having run.
		return BillingManager.areAdsEnabled(instance);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);

		DictionaryManager manager = DictionaryManager.getInstance(this);
		manager.setActivity(this);
		BillingManager.initialize(this, null);
		refreshDictionaries();

		AdHelper.showBannerAd(true, findViewById(R.id.ad_container), null, null, this, 320, 50,
				manager.getDisplayName(), true);
		AdHelper.getInstance().setCallback(new Notificator());
		AdHelper.getInstance().requestAdIfDue(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance created
		// before this one is destroyed keeps its place.
		if (instance == this)
		{
			instance = null;
		}
	}

	/**
	 * Rebuilds the list adapter from scratch with one row per catalog dictionary: its name, then
	 * the installed or not-installed label in parentheses.
	 */
	public void refreshDictionaries()
	{
		DictionaryManager manager = DictionaryManager.getInstance(this);
		List<String> rows = new ArrayList<String>();
		for (DatabaseInfo info : manager.getDictionaries())
		{
			boolean installed = manager.isInstalled(info.getName());
			rows.add(info.getName() + " (" + getString(installed ? R.string.installed : R.string.not_installed) + ")");
		}
		ListView list = (ListView) findViewById(R.id.dictionary_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void onDatabasesDownloaded()
	{
		DictionaryManager.getInstance(this).selectFirstDictionary();
	}

	/**
	 * Asks whether to download; yes resumes the download service.
	 */
	public void showDownloadSize(long size)
	{
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.download_size_prompt, size))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Sends the RESUME action, unlike the download menu item, which sends
						// START.
						startService(new Intent("com.fenlerel.msdict.RESUME", null, MainActivity.this, DownloadService.class));
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.menu_download)
		{
			startService(new Intent("com.fenlerel.msdict.START", null, this, DownloadService.class));
		}
		else if (itemId == R.id.menu_flashcards)
		{
			Intent intent = new Intent(this, FlashcardActivity.class);
			intent.putExtra("SOURCE", 0);
			intent.putExtra("TITLE", getString(R.string.menu_flashcards));
			startActivity(intent);
		}
		else if (itemId == R.id.menu_buy)
		{
			BillingManager.purchase(this, false, null);
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		// Handled items return true; all others go to the superclass.
		return true;
	}
}

/*
 * Holds the catalog parsed from config.xml as DatabaseInfo entries and answers settings from the
 * root's attributes; the constructor's reload must succeed before anything else works. execute
 * runs one command against a database that is read whole from the databases folder under the
 * storage path. That path stays null, and nothing counts as installed, until setStoragePath or
 * setStorageLocation is called. Results and errors go out through TaskListener and ErrorListener,
 * and lastError keeps the message of the latest failure. The remaining methods report licensing,
 * purchase, network, locale and device details.
 */
package com.fenlerel.msdict.viewer.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenlerel.billing.BillingManager;
import com.fenlerel.document.Document;
import com.fenlerel.msdict.core.DictionaryException;
import com.fenlerel.msdict.core.engine.LicenseInfo;
import com.fenlerel.msdict.core.engine.RetryableException;
import com.fenlerel.msdict.viewer.DatabaseInfo;
import com.fenlerel.msdict.viewer.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the settings and the catalog (res/raw/config.xml), keeps the dictionaries' databases in the
 * database path and runs commands against them. A database is a UTF-8 text file, one article a
 * line, "headword<TAB>article text", sorted by headword.
 */
public class DictionaryEngine
{
	/**
	 * Receives the DictionaryException of a failed execute, after lastError has been set.
	 */
	public interface ErrorListener
	{
		void onError(Throwable error);
	}

	public static class PurchaseInfo
	{
		public final boolean purchased;
		public final String productId;

		public PurchaseInfo(boolean purchased, String productId)
		{
			this.purchased = purchased;
			this.productId = productId;
		}
	}

	/**
	 * Values returned by getDownloadState: none, some or all catalog dictionaries are installed.
	 */
	public static final int DOWNLOAD_NONE = 0;
	public static final int DOWNLOAD_SOME = 1;
	public static final int DOWNLOAD_ALL = 2;

	private final Context context;
	private final TaskListener listener;
	private final ErrorListener errorListener;
	private Document config;
	private DatabaseInfo[] dictionaries;
	private String storagePath;
	private String selectedName;
	private String lastError;

	public DictionaryEngine(Context context, TaskListener listener, ErrorListener errorListener)
	{
		this.context = context;
		this.listener = listener;
		this.errorListener = errorListener;
		// The constructor reads the catalog at once, so an unreadable config.xml makes
		// construction fail with IllegalStateException.
		reload();
	}

	public Document loadConfig() throws DictionaryException
	{
		try
		{
			InputStream in = context.getResources().openRawResource(R.raw.config);
			try
			{
				return Document.parse(in);
			}
			finally
			{
				// Closes the raw resource stream even when parsing throws.
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new DictionaryException("Could not read the settings", e);
		}
	}

	/**
	 * Fetches the settings from the server url and takes each dictionary's latest version from them.
	 */
	public Document loadRemoteConfig() throws DictionaryException
	{
		Document remote;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl()).openConnection();
			try
			{
				remote = Document.parse(connection.getInputStream());
			}
			finally
			{
				// Disconnects whether or not parsing succeeds.
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			throw new DictionaryException("Could not load the remote settings", e);
		}
		// Only catalog names get a latest version. Remote entries with other names are ignored,
		// and an entry without a version attribute sets null.
		for (Document dictionary : remote.getChildren("dictionary"))
		{
			DatabaseInfo info = find(dictionary.getValue("name"));
			if (info != null)
				info.setLatestVersion(dictionary.getValue("version"));
		}
		return remote;
	}

	/**
	 * Re-reads the settings and the catalog; installed databases are looked up in the database path.
	 */
	public void reload()
	{
		try
		{
			config = loadConfig();
		}
		catch (DictionaryException e)
		{
			// Rethrown unchecked, because reload declares no checked exception.
			throw new IllegalStateException(e);
		}
		// Catalog order follows the order of the dictionary elements in config.xml;
		// getLanguageCode and getDictionaryName index into it by position.
		List<Document> entries = config.getChildren("dictionary");
		dictionaries = new DatabaseInfo[entries.size()];
		for (int i = 0; i < dictionaries.length; i++)
		{
			Document entry = entries.get(i);
			dictionaries[i] = new DatabaseInfo(entry.getValue("name"), entry.getValue("url"),
					entry.getValue("alternateUrl"), entry.getValue("version"),
					entry.getValue("input"), entry.getValue("output"));
		}
	}

	/**
	 * A dictionary's name selects it and reports its summary; "#N" reports the N-th article of the
	 * current dictionary; anything else is looked up as a headword in it.
	 */
	public void execute(String command)
	{
		// Listener calls come in this order: onStart, then onResult on success, then onStop and
		// onComplete. A failure replaces onResult with the error listener.
		listener.onStart();
		try
		{
			DatabaseInfo named = find(command);
			if (named != null)
			{
				// The database is read before the selection changes, so a missing or empty
				// database leaves the previous selection in place.
				List<String[]> articles = readDatabase(named);
				selectDictionary(named);
				Document summary = new Document("summary");
				summary.setValue("name", named.getName());
				summary.setValue("version", named.getVersion());
				// The summary reports the article count; for example, a three-line database gives
				// articles=3.
				summary.setValue("articles", String.valueOf(articles.size()));
				listener.onResult(named.getName(), summary, null);
			}
			else
			{
				DatabaseInfo current = getCurrentDictionary();
				List<String[]> articles = readDatabase(current);
				String[] found = null;
				if (command.matches("#\\d+"))
				{
					// The index wraps around: with 3 articles, #7 gives 7 % 3 = 1, the second
					// article. readDatabase guarantees at least one article, so the modulo never
					// divides by zero.
					found = articles.get(Integer.parseInt(command.substring(1)) % articles.size());
				}
				else
				{
					// The loop has no break, so when several lines share the headword, the last
					// one wins.
					for (String[] article : articles)
					{
						if (article[0].equals(command))
							found = article;
					}
				}
				if (found == null)
					throw new DictionaryException("No article for " + command + " in " + current.getName());
				Document article = new Document("article", found[1]);
				article.setValue("headword", found[0]);
				listener.onResult(found[0], article, current.getName());
			}
			// Success clears the previous error, so getLastError reflects only the latest command.
			lastError = null;
		}
		catch (DictionaryException e)
		{
			// RetryableException is a DictionaryException, so read failures land here too.
			lastError = e.getMessage();
			errorListener.onError(e);
		}
		listener.onStop();
		listener.onComplete();
	}

	private DatabaseInfo getCurrentDictionary() throws DictionaryException
	{
		// The selected dictionary wins while its file exists; otherwise the first installed one in
		// catalog order is used.
		if (selectedName != null && isInstalled(selectedName))
			return find(selectedName);
		for (DatabaseInfo info : dictionaries)
		{
			if (isInstalled(info.getName()))
				return info;
		}
		throw new DictionaryException("No dictionary is installed");
	}

	private List<String[]> readDatabase(DatabaseInfo info) throws DictionaryException
	{
		File file = new File(getDatabasePath(), info.getName());
		if (!file.exists())
			throw new DictionaryException(info.getName() + " is not installed");
		List<String[]> articles = new ArrayList<String[]>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					int tab = line.indexOf('\t');
					// tab > 0 skips lines without a tab and lines with an empty headword. The
					// article text is everything after the first tab, including any further tabs.
					if (tab > 0)
						articles.add(new String[] { line.substring(0, tab), line.substring(tab + 1) });
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			// I/O failures are marked retryable; a missing file or a database with no articles is
			// not.
			throw new RetryableException("Could not read " + info.getName(), e);
		}
		if (articles.isEmpty())
			throw new DictionaryException(info.getName() + " has no articles");
		return articles;
	}

	private DatabaseInfo find(String name)
	{
		for (DatabaseInfo info : dictionaries)
		{
			// Matches names exactly and case-sensitively; returns null when none match.
			if (info.getName().equals(name))
				return info;
		}
		return null;
	}

	public DatabaseInfo[] getDictionaries()
	{
		return dictionaries;
	}

	public void selectDictionary(DatabaseInfo info)
	{
		selectedName = info.getName();
	}

	public DatabaseInfo findDictionary(String inputIso, String outputIso)
	{
		for (DatabaseInfo info : dictionaries)
		{
			// Language codes are compared ignoring case; the first catalog match is returned, or
			// null when there is none.
			if (info.getInputLanguage().equalsIgnoreCase(inputIso) && info.getOutputLanguage().equalsIgnoreCase(outputIso))
				return info;
		}
		return null;
	}

	public boolean isInstalled(String name)
	{
		String path = getDatabasePath();
		// False while no storage path is set.
		return path != null && new File(path, name).exists();
	}

	public int getDownloadState()
	{
		int installed = 0;
		for (DatabaseInfo info : dictionaries)
		{
			if (isInstalled(info.getName()))
				installed++;
		}
		if (installed == 0)
			return DOWNLOAD_NONE;
		// For example, 2 of 3 installed gives DOWNLOAD_SOME and 3 of 3 gives DOWNLOAD_ALL. An
		// empty catalog gives DOWNLOAD_NONE, since installed stays 0.
		return installed == dictionaries.length ? DOWNLOAD_ALL : DOWNLOAD_SOME;
	}

	/**
	 * The language of the catalog's langIndex-th dictionary: the language it translates into.
	 */
	public String getLanguageCode(int langIndex)
	{
		return dictionaries[langIndex].getOutputLanguage();
	}

	public String getLanguageName(int langIndex)
	{
		// Builds a Locale from the output code and names its language in English; for example, de
		// gives German.
		return new Locale(getLanguageCode(langIndex)).getDisplayLanguage(Locale.ENGLISH);
	}

	public String getDictionaryName(int langIndex)
	{
		return dictionaries[langIndex].getName();
	}

	/**
	 * 0 is the app's external storage, 1 its internal files folder.
	 */
	public void setStorageLocation(int location)
	{
		// Any value other than 0 selects internal storage.
		File root = location == 0 ? context.getExternalFilesDir(null) : context.getFilesDir();
		setStoragePath(root.getAbsolutePath());
	}

	public void setStoragePath(String path)
	{
		storagePath = path;
	}

	public String getStoragePath()
	{
		return storagePath;
	}

	public String getDatabasePath()
	{
		// Null until a storage path is set; otherwise the databases folder under it, which is
		// created on each call if missing.
		if (storagePath == null)
			return null;
		File path = new File(storagePath, "databases");
		path.mkdirs();
		return path.getPath();
	}

	public String getLastError()
	{
		return lastError;
	}

	private String setting(String name)
	{
		// Settings are attributes of the config root element.
		return config.getValue(name);
	}

	private int intSetting(String name)
	{
		// A missing or non-numeric setting throws NumberFormatException.
		return Integer.parseInt(setting(name));
	}

	public String getRegistrationKey()
	{
		return setting("registrationKey");
	}

	public String getFallbackKey()
	{
		return setting("fallbackKey");
	}

	public String getDownloadUrl()
	{
		return setting("downloadUrl");
	}

	public String getDisplayName()
	{
		return setting("displayName");
	}

	public String getServerUrl()
	{
		return setting("serverUrl");
	}

	public String getLicenseKey()
	{
		return setting("licenseKey");
	}

	public String getAppId()
	{
		return setting("appId");
	}

	public String getProductId()
	{
		return setting("productId");
	}

	public String getToken()
	{
		return setting("token");
	}

	public String getStoreName()
	{
		return setting("storeName");
	}

	public int getVersion()
	{
		return intSetting("version");
	}

	public int getMinVersion()
	{
		return intSetting("minVersion");
	}

	public int getMaxVersion()
	{
		return intSetting("maxVersion");
	}

	public int getExpiryDays()
	{
		return intSetting("expiryDays");
	}

	public int getMaxSize()
	{
		return intSetting("maxSize");
	}

	public int getRetryCount()
	{
		return intSetting("retryCount");
	}

	public boolean isAutoUpdate()
	{
		// Boolean.parseBoolean gives false for a missing value or for anything other than true, in
		// any case.
		return Boolean.parseBoolean(setting("autoUpdate"));
	}

	public boolean canDownload()
	{
		return Boolean.parseBoolean(setting("canDownload"));
	}

	public boolean isPremium()
	{
		return Boolean.parseBoolean(setting("premium"));
	}

	public boolean isOnline()
	{
		NetworkInfo info = getNetworkInfo();
		// isOnline also counts a connection that is still being set up; isConnected requires it to
		// be up.
		return info != null && info.isConnectedOrConnecting();
	}

	public boolean isConnected()
	{
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	private NetworkInfo getNetworkInfo()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public String getLocale()
	{
		return Locale.getDefault().toString();
	}

	public String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	public String getDeviceName()
	{
		return Build.MODEL;
	}

	public String getUserId()
	{
		return getRegistrationCode();
	}

	public String getRegistrationCode()
	{
		return DeviceRegistration.getInstance(context).getRegistrationId();
	}

	public String getAccountName()
	{
		Account[] accounts = AccountManager.get(context).getAccounts();
		// Returns the first account that AccountManager lists, or null when there is none.
		return accounts.length > 0 ? accounts[0].name : null;
	}

	public boolean isLicensed()
	{
		DeviceRegistration registration = DeviceRegistration.getInstance(context);
		// Combines the registration's trial days with the expiry days from DictionaryManager.
		return registration.isRegistered(registration.getTrialDays(), DictionaryManager.getInstance(context).getExpiryDays());
	}

	public boolean isPurchased()
	{
		return BillingManager.isPremiumUser(context);
	}

	public LicenseInfo getLicenseInfo()
	{
		// Both values are read fresh on each call.
		return new LicenseInfo(isLicensed(), getRegistrationCode());
	}

	public PurchaseInfo getPurchaseInfo()
	{
		return new PurchaseInfo(isPurchased(), getProductId());
	}
}

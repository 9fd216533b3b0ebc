package com.fenlerel.msdict.viewer;

/**
 * One dictionary of the catalog: where its database is downloaded from, its version, and its
 * input and output languages (ISO codes).
 */
public class DatabaseInfo
{
	/**
	 * Each field is the catalog entry's attribute, or null when that attribute is missing.
	 */
	private final String name;
	private final String url;
	private final String alternateUrl;
	private final String version;
	private final String inputLanguage;
	private final String outputLanguage;
	/**
	 * The only mutable field; DictionaryEngine.loadRemoteConfig fills it.
	 */
	private String latestVersion;

	public DatabaseInfo(String name, String url, String alternateUrl, String version,
			String inputLanguage, String outputLanguage)
	{
		this.name = name;
		this.url = url;
		this.alternateUrl = alternateUrl;
		this.version = version;
		this.inputLanguage = inputLanguage;
		this.outputLanguage = outputLanguage;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public String getAlternateUrl()
	{
		return alternateUrl;
	}

	/**
	 * The catalog's version, which can differ from the latest version the server lists.
	 */
	public String getVersion()
	{
		return version;
	}

	public String getInputLanguage()
	{
		return inputLanguage;
	}

	public String getOutputLanguage()
	{
		return outputLanguage;
	}

	/**
	 * The version the server lists, or null until the remote settings have been loaded.
	 */
	public String getLatestVersion()
	{
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion)
	{
		this.latestVersion = latestVersion;
	}
}

package com.fenlerel.msdict.viewer.manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A registration kept as properties: the registration id, the time of the first trial check and
 * the licences ("license." + key = licensed version number).
 */
public class Registration
{
	/**
	 * The trial start is stored as a decimal string of epoch milliseconds, and isRegistered parses
	 * it back.
	 */
	private static final String REGISTRATION_ID = "registration.id";
	private static final String TRIAL_START = "trial.start";
	private static final String LICENSE_PREFIX = "license.";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final String key;
	private final Properties properties = new Properties();
	private boolean modified = false;

	// expiryDays is not kept: isRegistered gets its days from its caller
	public Registration(String key, int expiryDays)
	{
		this.key = key;
	}

	public String getRegistrationId()
	{
		return properties.getProperty(REGISTRATION_ID);
	}

	public void setRegistrationId(String registrationId)
	{
		properties.setProperty(REGISTRATION_ID, registrationId);
		modified = true;
	}

	public void load(InputStream in) throws IOException
	{
		// Properties.load adds to the entries already held and leaves the modified flag as it is.
		properties.load(in);
	}

	public void save(OutputStream out) throws IOException
	{
		properties.store(out, null);
		// The flag is cleared only after store returns, so a failed write leaves it set.
		modified = false;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * A trial that starts at the first check: in force while fewer whole days than both
	 * expiryDays and maxExpiryDays have passed since.
	 */
	public boolean isRegistered(int expiryDays, int maxExpiryDays)
	{
		long now = System.currentTimeMillis();
		String start = properties.getProperty(TRIAL_START);
		// The first check stamps the trial start and marks the registration modified, so the
		// caller has to save it for the trial to count from this moment.
		if(start == null)
		{
			start = String.valueOf(now);
			properties.setProperty(TRIAL_START, start);
			modified = true;
		}
		// Integer division drops part days: 36 hours since the start gives 129600000 / 86400000 =
		// 1.
		long days = (now - Long.parseLong(start)) / DAY_MILLIS;
		// Day 0 counts as registered only when both limits are above zero.
		return days < expiryDays && days < maxExpiryDays;
	}

	/**
	 * Whether the stored registration holds a licence for a version in [minVersion, maxVersion].
	 */
	public boolean checkLicense(int minVersion, int maxVersion)
	{
		String version = properties.getProperty(LICENSE_PREFIX + key);
		if(version == null)
		{
			return false;
		}
		// A stored version that is not a number throws NumberFormatException here.
		int licensed = Integer.parseInt(version);
		return licensed >= minVersion && licensed <= maxVersion;
	}
}

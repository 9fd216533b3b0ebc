package com.fenlerel.msdict.license;

/**
 * Stand-in for the licence server's client: no licence server answers here, so it always refuses
 * (not registered, no trial days granted).
 */
public class LicenseCheck
{
	private static final LicenseCheck instance = new LicenseCheck();

	public static LicenseCheck getInstance()
	{
		return instance;
	}

	// key of the licence's buy notification
	public static String getNotificationKey()
	{
		return "LICENSE";
	}

	public boolean isRegistered()
	{
		return false;
	}

	public int getTrialDays()
	{
		return 0;
	}
}

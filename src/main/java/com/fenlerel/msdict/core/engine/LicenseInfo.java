/*
 * Holds whether the device is licensed, together with its registration code; both are fixed at
 * construction.
 */
package com.fenlerel.msdict.core.engine;

public class LicenseInfo
{
	public final boolean licensed;
	public final String registrationCode;

	public LicenseInfo(boolean licensed, String registrationCode)
	{
		this.licensed = licensed;
		this.registrationCode = registrationCode;
	}
}

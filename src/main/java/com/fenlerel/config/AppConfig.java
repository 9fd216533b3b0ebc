package com.fenlerel.config;

/**
 * Holds constants only; DictionaryEngine reads its registration key from the settings instead.
 */
public class AppConfig
{
	// product id the device registration's licences are stored under
	public static final String registrationKey = "com.fenlerel.msdict.viewer.premium";
}

package com.google.firebase.remoteconfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Firebase's FirebaseRemoteConfig: no config server here; the values come from the
 * classpath resource /remote_config.properties (stubs/remote_config.properties), and a key not
 * set there reads as "".
 */
public class FirebaseRemoteConfig
{
	private static FirebaseRemoteConfig instance;

	private final Properties values = new Properties();

	private FirebaseRemoteConfig()
	{
		try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties"))
		{
			values.load(in);
		} catch (IOException e)
		{
			throw new IllegalStateException("Cannot read /remote_config.properties", e);
		}
	}

	public static synchronized FirebaseRemoteConfig getInstance()
	{
		if (instance == null)
			instance = new FirebaseRemoteConfig();
		return instance;
	}

	/**
	 * Values stay fixed here; Firebase's change after fetch and activate.
	 */
	public String getString(String key)
	{
		return values.getProperty(key, "");
	}
}

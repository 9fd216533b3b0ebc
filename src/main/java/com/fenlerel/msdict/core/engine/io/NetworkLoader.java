package com.fenlerel.msdict.core.engine.io;

import java.io.IOException;

/**
 * Holds only the network failure type, which IOException handlers also catch.
 */
public class NetworkLoader
{
	/**
	 * A download that failed because the network or the server could not be reached.
	 */
	public static class NetworkException extends IOException
	{
		public NetworkException(String message)
		{
			super(message);
		}
	}
}

package com.fenlerel.msdict.core.engine;

import com.fenlerel.msdict.core.DictionaryException;

/**
 * A transient failure: the same command may succeed when it is run again.
 */
public class RetryableException extends DictionaryException
{
	/**
	 * DictionaryEngine throws this only when reading a database file fails.
	 */
	public RetryableException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

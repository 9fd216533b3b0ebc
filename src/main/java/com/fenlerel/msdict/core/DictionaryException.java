/*
 * A checked exception for failed dictionary operations, with a message and optional cause.
 */
package com.fenlerel.msdict.core;

public class DictionaryException extends Exception
{
	public DictionaryException(String message)
	{
		super(message);
	}

	public DictionaryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

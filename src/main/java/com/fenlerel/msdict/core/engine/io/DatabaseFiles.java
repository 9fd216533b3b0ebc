package com.fenlerel.msdict.core.engine.io;

import java.io.File;

public class DatabaseFiles
{
	/**
	 * Deletes every database file in the folder at path.
	 */
	public static void clear(String path)
	{
		// listFiles returns null when path is missing or is not a folder; then nothing is deleted.
		File[] files = new File(path).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// Failed deletes are ignored, and subfolders that are not empty stay.
				file.delete();
			}
		}
	}

	/**
	 * Removes an old database at this final name, so the downloaded one can take its place.
	 */
	public static void prepareDatabase(String path)
	{
		new File(path).delete();
	}
}

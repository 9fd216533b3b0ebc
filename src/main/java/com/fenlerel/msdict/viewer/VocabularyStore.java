package com.fenlerel.msdict.viewer;

import android.content.Context;

import com.fenlerel.msdict.engine.data.Article;

import java.io.File;

/**
 * The user's words, one a line in file "vocabulary" of the app's files directory.
 */
public class VocabularyStore extends Article
{
	/**
	 * Private, so instances come only from getInstance, which reads the file anew each time.
	 */
	private VocabularyStore()
	{
	}

	public static VocabularyStore getInstance(Context context)
	{
		VocabularyStore store = new VocabularyStore();
		store.readFrom(new File(context.getFilesDir(), "vocabulary"));
		return store;
	}
}

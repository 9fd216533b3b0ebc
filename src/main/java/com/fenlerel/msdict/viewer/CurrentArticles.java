package com.fenlerel.msdict.viewer;

import android.content.Context;

import com.fenlerel.msdict.engine.data.Article;

import java.io.File;

/**
 * The articles the user has open, one headword a line in file "current_articles" of the app's
 * files directory.
 */
public class CurrentArticles
{
	public static Article getInstance(Context context)
	{
		// Reads the file again on every call; a missing file gives an empty article.
		return Article.read(new File(context.getFilesDir(), "current_articles"));
	}
}

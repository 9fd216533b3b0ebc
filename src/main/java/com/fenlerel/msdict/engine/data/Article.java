package com.fenlerel.msdict.engine.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of headwords.
 */
public class Article
{
	/**
	 * readFrom skips empty lines, while the list constructor copies its list as it is.
	 */
	private final List<String> headwords = new ArrayList<String>();

	public Article()
	{
	}

	public Article(List<String> headwords)
	{
		this.headwords.addAll(headwords);
	}

	/**
	 * Reads one headword a line from file; the article is empty when the file is missing.
	 */
	public static Article read(File file)
	{
		Article article = new Article();
		article.readFrom(file);
		return article;
	}

	protected void readFrom(File file)
	{
		// A missing file leaves the article empty instead of failing.
		if (!file.exists())
		{
			return;
		}
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), "UTF-8")))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				if (line.length() > 0)
				{
					headwords.add(line);
				}
			}
		}
		catch (IOException e)
		{
			// Read errors become unchecked, so callers have no IOException to handle.
			throw new RuntimeException(e);
		}
	}

	public int size()
	{
		return headwords.size();
	}

	public String get(int index)
	{
		return headwords.get(index);
	}

	/**
	 * The headwords from index to the end.
	 */
	public Article from(int index)
	{
		// from(size()) gives an empty article, and a larger index throws; the result is a separate
		// copy.
		return new Article(headwords.subList(index, headwords.size()));
	}
}

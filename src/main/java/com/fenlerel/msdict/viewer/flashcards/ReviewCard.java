package com.fenlerel.msdict.viewer.flashcards;

import com.fenlerel.msdict.viewer.manager.DictionaryEngine;

/**
 * Cards over the selected dictionary's articles: the word "#N" loads its N-th article. There are
 * count cards while a database is installed, else one. The question is unknown (null) until the
 * article arrives, unless there is an error to show.
 */
public class ReviewCard extends Card
{
	private final String lastError;

	public ReviewCard(int count, int downloadState, String lastError)
	{
		// With no database installed there is a single card, whatever count is.
		super(downloadState != DictionaryEngine.DOWNLOAD_NONE ? count : 1, false);
		this.lastError = lastError;
	}

	@Override
	public String getQuestion()
	{
		return lastError;
	}

	@Override
	public String getWord()
	{
		// The order is never shuffled, so the index equals the position; card 3 gives "#3".
		return "#" + getIndex();
	}
}

package com.fenlerel.msdict.viewer.flashcards;

import com.fenlerel.msdict.viewer.VocabularyStore;

/**
 * Cards over the user's vocabulary; question and word are the stored word.
 */
public class VocabularyCard extends Card
{
	private final VocabularyStore vocabulary;

	public VocabularyCard(int count, boolean shuffle, VocabularyStore vocabulary)
	{
		super(count, shuffle);
		this.vocabulary = vocabulary;
	}

	@Override
	public String getQuestion()
	{
		return vocabulary.get(getIndex());
	}

	@Override
	public String getWord()
	{
		return vocabulary.get(getIndex());
	}
}

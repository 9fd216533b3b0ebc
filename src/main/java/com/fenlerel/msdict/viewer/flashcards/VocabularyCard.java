package com.fenlerel.msdict.viewer.flashcards;

import com.fenlerel.msdict.viewer.VocabularyStore;

/**
 * Cards over the user's vocabulary; question and word are the stored word.
 */
public class VocabularyCard extends ArticleCard
{
	/**
	 * count must not exceed the vocabulary's size.
	 */
	public VocabularyCard(int count, boolean shuffle, VocabularyStore vocabulary)
	{
		super(count, shuffle, vocabulary);
	}
}

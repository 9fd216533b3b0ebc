package com.fenlerel.msdict.viewer.flashcards;

import com.fenlerel.msdict.engine.data.Article;
import com.fenlerel.msdict.viewer.VocabularyStore;

/**
 * The sources of cards: the open articles, then the vocabulary.
 */
public class CardDeck
{
	private final Article articles;
	private final VocabularyStore vocabulary;

	public CardDeck(Article articles, VocabularyStore vocabulary)
	{
		this.articles = articles;
		this.vocabulary = vocabulary;
	}

	public int getArticleCount()
	{
		return articles.size();
	}

	/**
	 * The open articles from index on.
	 */
	public Article getArticle(int index, Article articles)
	{
		// Uses the articles argument, not the field, and returns a copy from index to the end.
		return articles.from(index);
	}

	public boolean hasVocabulary()
	{
		// An empty or missing vocabulary file gives false.
		return vocabulary.size() > 0;
	}
}

package com.fenlerel.msdict.viewer.flashcards;

import com.fenlerel.msdict.engine.data.Article;

/**
 * Cards over the headwords of an article; question and word are the headword.
 */
public class ArticleCard extends Card
{
	private final Article article;

	/**
	 * count must not exceed article.size(), or getIndex points past the headwords.
	 */
	public ArticleCard(int count, boolean shuffle, Article article)
	{
		super(count, shuffle);
		this.article = article;
	}

	@Override
	public String getQuestion()
	{
		return article.get(getIndex());
	}

	@Override
	public String getWord()
	{
		return article.get(getIndex());
	}
}

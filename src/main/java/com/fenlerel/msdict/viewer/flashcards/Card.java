package com.fenlerel.msdict.viewer.flashcards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A position over count cards, optionally in shuffled order, with the status of each card.
 */
public abstract class Card
{
	private final List<Integer> order = new ArrayList<Integer>();
	private final CardStatus status;
	private int position = 0;

	protected Card(int count, boolean shuffle)
	{
		// order starts as 0 to count-1; shuffle only permutes it, so each item appears once.
		for (int i = 0; i < count; i++)
		{
			order.add(i);
		}
		if (shuffle)
		{
			Collections.shuffle(order);
		}
		status = new CardStatus(count);
	}

	/**
	 * The text shown on the question side, or null while it is not known yet.
	 */
	public abstract String getQuestion();

	/**
	 * The command that loads this card's article.
	 */
	public abstract String getWord();

	/**
	 * The index of the current card's item (its place before any shuffle).
	 */
	protected int getIndex()
	{
		// With count 0 there is no current card, and this throws.
		return order.get(position);
	}

	public CardStatus getStatus()
	{
		return status;
	}

	public boolean hasNext()
	{
		// With count 0 or 1 there is never a next card.
		return position < order.size() - 1;
	}

	public boolean hasPrevious()
	{
		return position > 0;
	}

	public void moveNext()
	{
		// Bounds are not checked here, so callers check hasNext or hasPrevious first.
		position++;
		status.setPosition(position);
	}

	public void movePrevious()
	{
		position--;
		status.setPosition(position);
	}
}

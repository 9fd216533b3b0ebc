package com.fenlerel.msdict.viewer.flashcards;

/**
 * Per card: whether the answer is shown and whether it was marked correct or wrong. The current
 * card follows the position of the owning Card.
 */
public class CardStatus
{
	private static final int UNMARKED = 0;
	private static final int CORRECT = 1;
	private static final int WRONG = 2;

	/**
	 * Indexed by position in the shown order, not by item index, so shuffled cards keep their
	 * marks in place.
	 */
	private final boolean[] answerShown;
	private final int[] marks;
	private int position = 0;

	CardStatus(int count)
	{
		answerShown = new boolean[count];
		marks = new int[count];
	}

	void setPosition(int position)
	{
		this.position = position;
	}

	public void setAnswerShown(boolean shown)
	{
		answerShown[position] = shown;
	}

	public boolean isAnswerShown()
	{
		return answerShown[position];
	}

	public void setAnsweredCorrectly(boolean correct)
	{
		// Marking again replaces the earlier mark, and nothing here resets it to UNMARKED.
		marks[position] = correct ? CORRECT : WRONG;
	}

	public boolean isCorrect()
	{
		return marks[position] == CORRECT;
	}

	public boolean isWrong()
	{
		return marks[position] == WRONG;
	}

	/**
	 * The number of cards in the test.
	 */
	public int getTotalCount()
	{
		// Counts every card, so total exceeds correct plus wrong while some cards are unmarked.
		return marks.length;
	}

	public int getCorrectCount()
	{
		return count(CORRECT);
	}

	public int getWrongCount()
	{
		return count(WRONG);
	}

	private int count(int mark)
	{
		int n = 0;
		for (int m : marks)
		{
			if (m == mark)
			{
				n++;
			}
		}
		return n;
	}
}

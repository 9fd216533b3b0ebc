/*
 * Runs a flashcard session: the front shows question text, the back shows a dictionary article,
 * and a two-stage rotation animation turns the card. onCreate builds a CardDeck from the current
 * articles and the vocabulary store and picks a Card using the SOURCE extra. setUpViews inflates
 * the layout, wires the yes/no buttons to the card's status and calls refreshQuestion.
 * refreshQuestion matches the visible face to the status's answer-shown flag and queues an
 * ArticleCallback with the DictionaryManager, whose onResult fills the article view. Menu items
 * move between cards, flip the card or end the test with a score dialog.
 */
package com.fenlerel.msdict.viewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlerel.debug.Assertions;
import com.fenlerel.document.Document;
import com.fenlerel.msdict.engine.data.Article;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;
import com.fenlerel.msdict.viewer.manager.DictionaryManager.DictionaryTask;
import com.fenlerel.msdict.viewer.flashcards.ArticleCard;
import com.fenlerel.msdict.viewer.flashcards.Card;
import com.fenlerel.msdict.viewer.flashcards.CardDeck;
import com.fenlerel.msdict.viewer.flashcards.CardStatus;
import com.fenlerel.msdict.viewer.flashcards.FlipAnimation;
import com.fenlerel.msdict.viewer.flashcards.ReviewCard;
import com.fenlerel.msdict.viewer.flashcards.VocabularyCard;
import com.fenlerel.msdict.viewer.views.ArticleView;

public class FlashcardActivity extends ActionBarActivity
{
	private ArticleView articleView;
	private TextView questionView;

	private Card cardSession;
	/**
	 * True from the start of any flip half until its end; flipCard ignores requests while it is
	 * set.
	 */
	private boolean flipping = false;

	/**
	 * With showAnswer true, the end of the first half swaps the visible face and starts the second
	 * half, from ±90 back to 0 with showAnswer false, which swaps nothing.
	 */
	private class FlipListener implements AnimationListener
	{
		public FlipListener(boolean showAnswer)
		{
			this.showAnswer = showAnswer;
		}
		
		@Override
		public void onAnimationEnd(Animation animation)
		{
			flipping = false;
			if (showAnswer)
			{
				// For example, from the question face the first half turns 0 to 90, the article is
				// swapped in, and the second half turns -90 to 0, so the new face comes in from
				// the opposite edge.
				if (articleView.getVisibility() == View.GONE)
				{
					questionView.setVisibility(View.GONE);
					articleView.setVisibility(View.VISIBLE);
					startFlip(-90, 0, new FlipListener(false));
				}
				else
				{
					articleView.setVisibility(View.GONE);
					questionView.setVisibility(View.VISIBLE);
					startFlip(90, 0, new FlipListener(false));
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			flipping = true;
		}

		private boolean showAnswer;
	}

	/**
	 * Picks the card type from the source index. For example, with 3 articles: source 0 to 2 gives
	 * an ArticleCard, source 3 gives a VocabularyCard if the deck has vocabulary, and anything
	 * else gives a ReviewCard of 20.
	 */
	private Card createCard(CardDeck deck, int source)
	{
		final Card card;
		if (source < deck.getArticleCount())
		{
			// Create an ArticleCard from the current articles.
			Article article = deck.getArticle(source, CurrentArticles.getInstance(this));
			Assertions.check(article != null && article.size() > 0);
			card = new ArticleCard(article.size(), false, article);
		}
		else if (source == deck.getArticleCount() && deck.hasVocabulary())
		{
			// Create a VocabularyCard from a VocabularyStore.
			VocabularyStore vocabulary = VocabularyStore.getInstance(this);
			Assertions.check(vocabulary.size() > 0);
			card = new VocabularyCard(vocabulary.size(), false, vocabulary);
		}
		else
		{
			// Create a ReviewCard.
			DictionaryManager manager = DictionaryManager.getInstance(this);
			// Queues a task for the first dictionary only when the manager has no last error; this
			// indexing needs at least one dictionary.
			if (manager.getLastError() == null)
			{
				DictionaryTask task = new DictionaryTask(manager.getDictionaries()[0].getName());
				manager.addTask(task);
			}
			card = new ReviewCard(
					20, manager.getDownloadState(), manager.getLastError());
		}
		return card;
	}

	private void flipCard()
	{
		if (!flipping)
		{
			if (articleView.getVisibility() == View.GONE)
			{
				startFlip(0, 90, new FlipListener(true));
				// The status changes before the animation ends, so updateAnswerViews shows or
				// hides the yes/no buttons at once.
				cardSession.getStatus().setAnswerShown(true);
			}
			else
			{
				startFlip(0, -90, new FlipListener(true));
				cardSession.getStatus().setAnswerShown(false);
			}
			updateAnswerViews(true);
		}
	}

	private void startFlip(float start, float end, AnimationListener listener)
	{
		// The pivot is the centre of the card view. fillAfter keeps the end angle, so the card
		// stays edge-on at 90 between the two halves.
		View current = findViewById(R.id.flashcard_view);
		float centerX = current.getWidth() / 2.0f;
		float centerY = current.getHeight() / 2.0f;
		FlipAnimation anim = new FlipAnimation(start, end, centerX, centerY);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);
		if (listener != null)
		{
			anim.setAnimationListener(listener);
		}
		current.startAnimation(anim);
	}

	private void updateAnswerViews(boolean isFlipping)
	{
		CardStatus status = cardSession.getStatus();
		if (isFlipping)
		{
			// Label and button visibility change only when isFlipping is true; the checked state
			// is synced whenever the answer is shown.
			int visibility = status.isAnswerShown() ? View.VISIBLE : View.GONE;
			TextView label = (TextView) findViewById(R.id.is_answer_correct_lbl);
			label.setVisibility(visibility);

			RadioButton yesBtn = (RadioButton) findViewById(R.id.yes_radio_btn);
			yesBtn.setVisibility(visibility);

			RadioButton noBtn = (RadioButton) findViewById(R.id.no_radio_btn);
			noBtn.setVisibility(visibility);
		}
		if (status.isAnswerShown())
		{
			RadioGroup yesNoGroup = (RadioGroup) findViewById(R.id.yes_no_group);
			// The checked button mirrors the status: correct checks yes, wrong checks no, and
			// neither clears the group.
			if (status.isCorrect())
			{
				yesNoGroup.check(R.id.yes_radio_btn);
			}
			else if (status.isWrong())
			{
				yesNoGroup.check(R.id.no_radio_btn);
			}
			else
			{
				yesNoGroup.clearCheck();
			}
		}
	}

	private void refreshQuestion()
	{
		Assertions.check(cardSession != null);

		// Make sure the correct question/article view is visible.
		boolean isFlipping = true;
		// No face swap is needed only when the article is visible exactly if the answer is shown
		// and the two views differ in visibility; otherwise both are forced into line.
		if ((cardSession.getStatus().isAnswerShown()) == (articleView.getVisibility() == View.VISIBLE)
				&& questionView.getVisibility() != articleView.getVisibility())
		{
			isFlipping = false;
		}
		if (isFlipping)
		{
			if (cardSession.getStatus().isAnswerShown())
			{
				questionView.setVisibility(View.GONE);
				if (articleView.getVisibility() == View.GONE)
				{
					articleView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				articleView.setVisibility(View.GONE);
				if (questionView.getVisibility() == View.GONE)
				{
					questionView.setVisibility(View.VISIBLE);
				}
			}
		}
		updateAnswerViews(isFlipping);

		// Load question and answer.
		String question = cardSession.getQuestion();
		if (question == null)
		{
			Resources res = getResources();
			question = res.getString(R.string.label_loading);
		}
		questionView.setText(question);
		DictionaryManager manager = DictionaryManager.getInstance(this);
		// Each refresh queues a new lookup for the current card's word; its result replaces the
		// article view's document.
		manager.addTask(new ArticleCallback(cardSession.getWord()));
	}

	private class ArticleCallback extends DictionaryTask
	{
		ArticleCallback(final String headword)
		{
			super(headword);
		}

		@Override
		public void onResult(String headword, Document article, String baseUri)
		{
			articleView.setDocument(article);
			// The article is restricted whenever the manager reports no licence.
			articleView.setRestricted(!getManager().isLicensed());
			// cardSession is read when the result arrives, which may be after the user has moved
			// to another card.
			if (cardSession.getQuestion() == null)
			{
				questionView.setText(headword);
			}
		}
	}

	private void setUpViews()
	{
		setContentView(R.layout.flashcard);

		articleView = (ArticleView) findViewById(R.id.article);
		questionView = (TextView) findViewById(R.id.question_view);
		TextView isCorrectLabel = (TextView) findViewById(R.id.is_answer_correct_lbl);
		isCorrectLabel.setText(R.string.is_answer_correct_lbl);
		RadioButton rb = (RadioButton) findViewById(R.id.yes_radio_btn);
		rb.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The radio buttons write straight into the card status; nothing is redrawn until
				// the next refresh.
				cardSession.getStatus().setAnsweredCorrectly(true);
			}
		});
		rb = (RadioButton) findViewById(R.id.no_radio_btn);
		rb.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				cardSession.getStatus().setAnsweredCorrectly(false);
			}
		});
		refreshQuestion();
	}

	private void showEndTestDialog()
	{
		CardStatus status = cardSession.getStatus();
		// The dialog's counts come from the card status as it stands when the test ends.
		EndTestDialog endTestDialog = EndTestDialog.newInstance(
				null,
				status.getTotalCount(),
				status.getCorrectCount(),
				status.getWrongCount());
		endTestDialog.show(getSupportFragmentManager(), null);
	}

	/**
	 * Listener for configuration changes. Removes the current animation and
	 * sets up the views. 
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		View cardView = findViewById(R.id.flashcard_view);
		// Clearing first stops any half-done flip; setUpViews then inflates the layout again, and
		// refreshQuestion restores the face from the status.
		cardView.clearAnimation();
		setUpViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("TITLE");
		// SOURCE defaults to 0, which selects the first article when there is one.
		int source = intent.getIntExtra("SOURCE", 0);
		setTitle(title);

		Article articles = CurrentArticles.getInstance(this);
		VocabularyStore vocabulary = VocabularyStore.getInstance(this);
		CardDeck deck = new CardDeck(articles, vocabulary);
		cardSession = createCard(deck, source);
		setUpViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.flashcard_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_previous_card)
		{
			// Previous question
			if (cardSession.hasPrevious())
			{
				cardSession.movePrevious();
				// On Honeycomb and later the menu is invalidated, so onPrepareOptionsMenu enables
				// or disables previous and next for the new position.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					invalidateOptionsMenu();
				}
				refreshQuestion();
			}
		}
		else if (itemId == R.id.menu_next_card)
		{
			// Next question
			if (cardSession.hasNext())
			{
				cardSession.moveNext();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					invalidateOptionsMenu();
				}
				refreshQuestion();
			}
		}
		else if (itemId == R.id.menu_flip_card)
		{
			// Flip question/answer
			flipCard();
		}
		else if (itemId == R.id.menu_end_test)
		{
			// End test
			showEndTestDialog();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu can be prepared before cardSession exists; in that case the items keep their
		// default state.
		if (cardSession != null)
		{
			menu.findItem(R.id.menu_previous_card)
					.setEnabled(cardSession.hasPrevious());
			menu.findItem(R.id.menu_next_card)
					.setEnabled(cardSession.hasNext());
		}
		return super.onPrepareOptionsMenu(menu);
	}
}

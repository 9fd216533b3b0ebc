/*
 * Drives FlashcardActivity under Robolectric against a four-word English-French dictionary by
 * calling its menu callbacks directly and reading its views. start builds the activity, saves the
 * question text taken just after create, finishes the lifecycle and fills a RoboMenu. click and
 * flip go through that menu and prepare it again, so the enabled states follow the current card.
 * The tests cover a review session with a rotation, the SOURCE extra, the licensed article and the
 * menu at the list's ends.
 */
package com.fenlerel.msdict.viewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlerel.billing.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FlashcardActivityTest extends AppTestCase
{
	/**
	 * Without a licence the article shows the headword followed by LOCK; with isPremium set,
	 * licensedArticleIsWhole sees "cat\n\nchat" instead.
	 */
	static final String Q = "Loading…", LOCK = "\n\nThe full article needs a licence.";
	ActivityController<FlashcardActivity> ctl;
	FlashcardActivity act;
	Menu menu;
	/**
	 * Question text read after create alone, so tests can check that Q shows before the first card
	 * does.
	 */
	String first;

	@Before
	public void db() throws Exception
	{
		installDatabase("English-French", "cat\tchat", "dog\tchien", "fox\trenard", "sun\tsoleil");
	}

	void start(Intent intent)
	{
		// Only create runs here, so first holds Q, and the tests expect a word to appear only
		// after the later lifecycle steps and idle().
		ctl = Robolectric.buildActivity(FlashcardActivity.class, intent).create();
		act = ctl.get();
		first = text(R.id.question_view);
		ctl.start().postCreate(null).resume().visible();
		menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
	}

	void start(int source)
	{
		start(new Intent(MSDictApp.getContext(), FlashcardActivity.class).putExtra("SOURCE", source));
		idle();
	}

	void click(int id)
	{
		// Items are selected directly, even when they are disabled, and re-preparing the menu
		// keeps the states checked by states() current.
		act.onOptionsItemSelected(menu.findItem(id));
		act.onPrepareOptionsMenu(menu);
		idle();
	}

	void flip()
	{
		click(R.id.menu_flip_card);
		// Moves the main looper's clock on three seconds, so any delayed task posted by the flip
		// runs before the views are read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	String text(int id)
	{
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	boolean shown(int id)
	{
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	int checked()
	{
		return ((RadioGroup) act.findViewById(R.id.yes_no_group)).getCheckedRadioButtonId();
	}

	void write(String name, String text) throws Exception
	{
		FileWriter w = new FileWriter(new File(MSDictApp.getContext().getFilesDir(), name));
		w.write(text);
		w.close();
	}

	void states(boolean previous, boolean next)
	{
		assertEquals(previous, menu.findItem(R.id.menu_previous_card).isEnabled());
		assertEquals(next, menu.findItem(R.id.menu_next_card).isEnabled());
	}

	@Test
	public void reviewSession()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_flashcards);
		start(shadowOf(main).getNextStartedActivity());
		assertEquals("Flashcards", act.getTitle());
		assertEquals(Q, first);
		assertEquals("cat", text(R.id.question_view));
		click(R.id.menu_next_card);
		assertEquals("dog", text(R.id.question_view));
		assertFalse(shown(R.id.article) || shown(R.id.yes_radio_btn));
		flip();
		assertFalse(shown(R.id.question_view));
		assertTrue(shown(R.id.article) && shown(R.id.yes_radio_btn));
		assertEquals("dog" + LOCK, text(R.id.article));
		// The answer on dog is "no" and on fox is "yes"; going back to dog below shows that each
		// card keeps its own answer.
		act.findViewById(R.id.no_radio_btn).performClick();
		click(R.id.menu_next_card);
		assertEquals("fox", text(R.id.question_view));
		assertTrue(shown(R.id.question_view));
		flip();
		assertEquals(-1, checked());
		act.findViewById(R.id.yes_radio_btn).performClick();
		flip();
		assertTrue(shown(R.id.question_view));
		assertFalse(shown(R.id.article) || shown(R.id.yes_radio_btn));
		click(R.id.menu_previous_card);
		assertEquals(R.id.no_radio_btn, checked());
		View old = act.findViewById(R.id.article);
		Configuration c = new Configuration(act.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The assertNotSame below proves the activity is rebuilt, and the next asserts prove the
		// flipped side and the checked answer survive it.
		ctl.configurationChange(c);
		idle();
		assertNotSame(old, act.findViewById(R.id.article));
		assertTrue(shown(R.id.article) && shown(R.id.no_radio_btn));
		assertEquals("dog" + LOCK, text(R.id.article));
		assertEquals(R.id.no_radio_btn, checked());
		click(R.id.menu_end_test);
		// dog was answered no and fox yes, and cat was never answered, so Correct is 1 and Wrong
		// is 1.
		assertEquals("Total: 20\nCorrect: 1\nWrong: 1",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sourceChoosesCard() throws Exception
	{
		write("current_articles", "cat\ndog\nfox\n");
		write("vocabulary", "sun\n");
		start(1);
		assertEquals("dog", text(R.id.question_view));
		flip();
		assertEquals("dog" + LOCK, text(R.id.article));
		start(3);
		assertEquals("sun", text(R.id.question_view));
		flip();
		assertEquals("sun" + LOCK, text(R.id.article));
		start(4);
		assertEquals(Q, first);
		assertEquals("cat", text(R.id.question_view));
	}

	@Test
	public void licensedArticleIsWhole() throws Exception
	{
		set(BillingManager.class, "isPremium", true);
		start(0);
		flip();
		assertEquals("cat\n\nchat", text(R.id.article));
	}

	@Test
	public void menuStatesAtEnds() throws Exception
	{
		write("vocabulary", "fox\nsun\n");
		start(0);
		states(false, true);
		// Previous is disabled on the first card, yet selecting it directly still leaves fox, so
		// the activity itself refuses to move past either end.
		click(R.id.menu_previous_card);
		assertEquals("fox", text(R.id.question_view));
		click(R.id.menu_next_card);
		assertEquals("sun", text(R.id.question_view));
		states(true, false);
		click(R.id.menu_next_card);
		assertEquals("sun", text(R.id.question_view));
		click(R.id.menu_previous_card);
		assertEquals("fox", text(R.id.question_view));
		states(false, true);
	}
}

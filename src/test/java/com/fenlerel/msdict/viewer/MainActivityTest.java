/*
 * Only English-German is installed, yet the list has two rows, so it names every known dictionary
 * with its state in parentheses. Output is printed before the assertions, so it shows even when
 * one fails.
 */
package com.fenlerel.msdict.viewer;

import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does and prints what the main screen shows
 * (the README's start command runs this test alone).
 */
public class MainActivityTest extends AppTestCase
{
	@Test
	public void startListsTheCatalogsDictionaries() throws Exception
	{
		installDatabase("English-German", "apple\tApfel");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.dictionary_list);
		System.out.println("== " + activity.getTitle());
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("   " + list.getItemAtPosition(i));
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			System.out.println("   [menu] " + menu.getItem(i).getTitle());

		assertEquals(2, list.getCount());
		assertEquals("English-French (not installed)", list.getItemAtPosition(0));
		assertEquals("English-German (installed)", list.getItemAtPosition(1));
		assertEquals(3, menu.size());
	}
}

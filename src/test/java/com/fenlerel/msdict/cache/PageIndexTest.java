/*
 * Checks that PageIndex.findPageOffset loads a window of 256 index entries around the asked key
 * and that search then answers only from that window. An index file is written where key kNNNN
 * maps to offset 3*NNNN+2, so each expected number traces back to its key.
 */
package com.fenlerel.msdict.cache;

import com.fenlerel.engine.index.IndexFile;
import com.fenlerel.msdict.text.collation.KeyComparator;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class PageIndexTest
{
	PageIndex p = new PageIndex(new KeyComparator());

	String s(String key)
	{
		// Renders a result as its page plus " out" when exact is set; a key outside the current
		// window comes back as "1 out".
		PageIndex.SearchResult r = p.search(key);
		return r.page + (r.exact ? " out" : "");
	}

	@Test
	public void windowFollowsKeysAndSearchAnswersFromIt() throws Exception
	{
		File f = File.createTempFile("index", ".txt");
		f.deleteOnExit();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 1000; i++)
			b.append(String.format("k%04d\t%d\n", i, 3 * i + 2));
		Files.write(f.toPath(), b.toString().getBytes("UTF-8"));
		IndexFile index = new IndexFile(f);

		assertEquals("1 out", s("k0500"));
		assertEquals(1502, p.findPageOffset(index, "k0500")); // window 372..627
		assertEquals("1118 1 out", s("k0372") + " " + s("k0371"));
		// After a window exists, a key below it gets a window ending 25 entries past the key (300
		// → 70..325), and a key above it gets a window starting 25 entries before the key (400 →
		// 375..630).
		assertEquals(902, p.findPageOffset(index, "k0300")); // below: 70..325
		assertEquals("212 977 1 out", s("k0070") + " " + s("k0325") + " " + s("k0326"));
		assertEquals(1202, p.findPageOffset(index, "k0400")); // above: 375..630
		assertEquals("1127 1 out", s("k0375") + " " + s("k0374"));
		// A window starting at 974 would pass the last entry, so it is shifted back to end at 999,
		// giving 744..999.
		assertEquals(2999, p.findPageOffset(index, "k0999")); // above, kept inside: 744..999
		assertEquals("2234 2999 1 out 1", s("k0744") + " " + s("k0999") + " " + s("k0743") + " " + s("k0800x"));
		assertThrows(AssertionError.class, () -> p.findPageOffset(index, "k0800"));
		assertEquals(1, p.findPageOffset(index, "k0001x")); // not in file; window 0..255
		assertEquals("2 767", s("k0000") + " " + s("k0255"));

		// With only two lines the window holds the whole file, and "c" sorts past both entries.
		Files.write(f.toPath(), "a\t4\nb\t9\n".getBytes("UTF-8")); // shorter than the window
		p = new PageIndex(new KeyComparator());
		assertEquals(9, p.findPageOffset(new IndexFile(f), "b"));
		assertEquals("4 9 1 out", s("a") + " " + s("b") + " " + s("c"));
	}
}

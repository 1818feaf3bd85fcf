/*
 * Drives the search screen. search starts SearchActivity, lets the form arrive, types the keyword
 * and presses the title bar's right button. titles and footer read back the results list and the
 * text of its load-more footer. The first test pages on until the footer shows the load-over text,
 * and the second checks that a blank keyword is refused.
 */
package com.torvivex.client.personal;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.settle;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SearchActivity;

/** Search (SearchView in its host SearchActivity): a keyword, its pages, an empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		backEnd();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.custom_listview);
	}

	static List<String> titles(Activity a) {
		ListView l = list(a);
		List<String> t = new ArrayList<String>();
		// Header and footer rows are skipped, a missing adapter yields an empty list, and
		// ideographic spaces (U+3000) are stripped so titles compare with plain strings.
		for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getCount() - l.getFooterViewsCount(); i++) {
			t.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.post_title)).getText().toString().replace("\u3000", ""));
		}
		return t;
	}

	static String footer(Activity a) {
		// load_more is looked up inside the list, so it is the footer's text view.
		return ((TextView) list(a).findViewById(R.id.load_more)).getText().toString();
	}

	static SearchActivity search(String word) {
		SearchActivity a = start(SearchActivity.class, new Intent());
		// the search form arrives first
		settle(500);
		((EditText) a.findViewById(R.id.title_edit)).setText(word);
		a.findViewById(R.id.btn_right).performClick();
		return a;
	}

	@Test
	public void keywordListsMatchingThreadsAndLoadMoreBringsTheNextPage() {
		SearchActivity a = search("摄影");
		waitFor(() -> titles(a).size() > 0);
		List<String> first = titles(a);
		assertEquals(3, first.size());
		assertEquals("摄影小组招新", first.get(0));
		((View) list(a).findViewById(R.id.load_more).getParent()).performClick();
		waitFor(() -> titles(a).size() > 3);
		List<String> all = titles(a);
		assertEquals(first, all.subList(0, 3));
		// No title appears twice across the two pages.
		assertEquals(all.size(), new HashSet<String>(all).size());
		assertTrue(all.toString(), all.stream().allMatch(t -> t.contains("摄影")));
		assertTrue(all.contains("新人报到：喜欢摄影"));
		// the last page: load more says there is no more
		while (!footer(a).equals(a.getString(R.string.load_over))) {
			int n = titles(a).size();
			((View) list(a).findViewById(R.id.load_more).getParent()).performClick();
			waitFor(() -> titles(a).size() > n || footer(a).equals(a.getString(R.string.load_over)));
		}
		// Later pages added nothing, so every match was already there after the second page.
		assertEquals(all.size(), titles(a).size());
	}

	@Test
	public void emptyKeywordAsksForOne() {
		// A keyword of only spaces counts as empty; the toast is checked at once, with no wait.
		SearchActivity a = search("  ");
		assertEquals(a.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(a).size());
		// the title bar's back button closes the screen
		a.findViewById(R.id.btn_left).performClick();
		assertTrue(a.isFinishing());
	}
}

package com.adobe.flexide.as.core.asdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Back and Forward actions of the ASDoc view walk the pages shown before.
 */
class ASDocHistoryTest
{
	private static final class Page implements IHTMLInput
	{
		private final String fName;

		Page(String name)
		{
			fName = name;
		}

		public int getLeadingImageWidth()
		{
			return 0;
		}

		public String getHTML(boolean flag)
		{
			return "<p>" + fName + "</p>";
		}

		public boolean hasContent()
		{
			return true;
		}
	}

	@Test
	void backAndForwardWalkTheShownPages()
	{
		ASDocHistory history = new ASDocHistory();
		Page sprite = new Page("Sprite");
		Page cart = new Page("Cart");
		history.addEntry(sprite);
		history.addEntry(cart);
		assertTrue(history.canNavigateBack());
		assertFalse(history.canNavigateForward());

		assertSame(sprite, history.back());
		assertSame(sprite, history.getCurrentInput());
		assertFalse(history.canNavigateBack());
		assertTrue(history.canNavigateForward());

		assertSame(cart, history.forward());
		assertFalse(history.canNavigateForward());
	}

	@Test
	void aNewPageAfterGoingBackDropsTheForwardPages()
	{
		ASDocHistory history = new ASDocHistory();
		Page a = new Page("A");
		Page b = new Page("B");
		Page d = new Page("D");
		history.addEntry(a);
		history.addEntry(b);
		history.addEntry(new Page("C"));
		history.back();
		history.addEntry(d);

		assertFalse(history.canNavigateForward());
		assertSame(b, history.back());
		assertSame(a, history.back());
		assertSame(b, history.forward());
		assertSame(d, history.forward());
	}

	@Test
	void listenersHearNewPagesAndTraversals()
	{
		ASDocHistory history = new ASDocHistory();
		List<String> heard = new ArrayList<String>();
		history.addIASDocHistoryListener(new IASDocHistoryListener()
		{
			public void historyChanged(IHTMLInput input, ASDocHistory h)
			{
				heard.add("changed " + input.getHTML(false));
			}

			public void historyTraversed(ASDocHistory h)
			{
				heard.add("traversed");
			}
		});
		history.addEntry(new Page("A"));
		history.addEntry(new Page("B"));
		history.back();

		assertEquals(List.of("changed <p>A</p>", "changed <p>B</p>", "traversed"), heard);
	}
}

package com.adobe.flexbuilder.editors.derived.ui.startpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Start page links. A link to the intro host runs a start page action; any other location is
 * an ordinary page.
 */
class StartPageLocationListenerTest
{
	@Test
	void anActionLinkBecomesAStartPageActionWithItsParameters()
	{
		StartPageURL url = StartPageLocationListener.parse(null,
				"http://org.eclipse.ui.intro/runAction?pluginId=com.adobe.flexbuilder.ui&class=a.b.NewFlexProjectAction&show=0");
		assertEquals(StartPageURL.RUN_ACTION, url.getAction());
		assertEquals("com.adobe.flexbuilder.ui", url.getParameter(StartPageURL.KEY_PLUGIN_ID));
		assertEquals("a.b.NewFlexProjectAction", url.getParameter(StartPageURL.KEY_CLASS));
		assertEquals("0", url.getParameter(StartPageURL.SHOW_START_PAGE));
	}

	@Test
	void ordinaryPagesAreNotActions()
	{
		assertNull(StartPageLocationListener.parse(null, "file:/tmp/welcome/welcome.html?firstLaunch=true"));
		assertNull(StartPageLocationListener.parse(null, "http://org.eclipse.ui.intro/"));
		assertNull(StartPageLocationListener.parse(null, null));
	}
}

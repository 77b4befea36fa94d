package com.adobe.flexbuilder.mxmlmodel;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.type;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Formatting of MXML: the MXML model rewrites a tag's attributes in the preferred order,
 * state-specific ones grouped after the others, wrapped at the line width.
 */
class AttributeFormattingTest
{
	private static final String TEXT =
		"<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
		+ "\t<s:Button width=\"10\" label.over=\"Over\" label=\"One\" id=\"b1\"/>\n"
		+ "</s:Application>\n";

	@BeforeAll
	static void plugIns() throws Exception
	{
		// the MXML plug-in hands its formatting preferences to the model as it starts
		callStatic("com.adobe.flexide.mxml.core.MXMLCorePlugin", "getDefault");
	}

	/** The button's tag of a model read from the text, with a formatter on it. */
	private static Object[] modelAndFormatter() throws Exception
	{
		Object model = callStatic("com.adobe.flexbuilder.designmodel.DesignModelManager", "createMXMLModelFromText", TEXT);
		Object formatter = create("com.adobe.flexbuilder.mxmlmodel.AttributeFormatter", call(button(model), "getTag"));
		call(formatter, "setAttrsInOrders", (Object) new String[] { "id", "label", "width" });
		call(formatter, "setPrefGroupAttributesByState", true);
		call(formatter, "setPrefAlignAttributes", true);
		return new Object[] { model, formatter };
	}

	/** The Button item of the model. */
	private static Object button(Object model) throws Exception
	{
		Object found = find(call(model, "getRoot"));
		if (found == null)
			throw new AssertionError("no button in " + text(model));
		return found;
	}

	private static Object find(Object item) throws Exception
	{
		if ("Button".equals(call(call(item, "getName"), "getName")))
			return item;
		List<?> children = (List<?>) call(item, "getNonAttributeChildren");
		for (Object child : children != null ? children : List.of())
		{
			Object found = find(child);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String text(Object model) throws Exception
	{
		return (String) call(call(model, "getTextProvider"), "getText");
	}

	@Test
	void attributesAreRewrittenInThePreferredOrderWithStatesLast() throws Exception
	{
		Object[] mf = modelAndFormatter();
		call(mf[1], "setPrefLineWidth", 200);

		call(mf[1], "rewriteAllAttributesFormatted");

		String[] lines = text(mf[0]).split("\n");
		assertEquals("\t<s:Button id=\"b1\" label=\"One\" width=\"10\"", lines[1]);
		assertEquals("label.over=\"Over\"/>", lines[2].trim(), "the attributes of a state start a line of their own");
	}

	@Test
	void longTagsWrapAlignedUnderTheFirstAttribute() throws Exception
	{
		Object[] mf = modelAndFormatter();
		call(mf[1], "setPrefLineWidth", 40);

		call(mf[1], "rewriteAllAttributesFormatted");

		String[] lines = text(mf[0]).split("\n");
		assertEquals("\t<s:Button id=\"b1\" label=\"One\"", lines[1]);
		assertEquals("width=\"10\"", lines[2].trim());
		assertEquals("label.over=\"Over\"/>", lines[3].trim());
		// continuation lines start in the column after "<s:Button "
		assertEquals(lines[2].indexOf('w'), lines[3].indexOf('l'));
		assertEquals(lines[2].substring(0, lines[2].indexOf('w')), lines[3].substring(0, lines[3].indexOf('l')));
	}

	@Test
	void aTagAlreadyInFormatIsLeftAlone() throws Exception
	{
		Object[] mf = modelAndFormatter();
		call(mf[1], "setPrefLineWidth", 200);
		call(mf[1], "rewriteAllAttributesFormatted");
		String once = text(mf[0]);
		Object again = create("com.adobe.flexbuilder.mxmlmodel.AttributeFormatter", call(button(mf[0]), "getTag"));
		call(again, "setAttrsInOrders", (Object) new String[] { "id", "label", "width" });
		call(again, "setPrefLineWidth", 200);

		call(again, "rewriteAllAttributesFormatted");

		assertEquals(once, text(mf[0]));
	}

	/**
	 * The MXML Formatting preference page: a line width that is not a number typed, then a check
	 * box clicked; the preview refresh a second later fails on nothing.
	 */
	@Test
	void previewRefreshAfterAWidthThatIsNoNumberFailsOnNothing() throws Exception
	{
		List<String> logged = new ArrayList<>();
		Class<?> listenerType = type("org.eclipse.core.runtime.ILogListener");
		Object listener = java.lang.reflect.Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType },
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "logging": logged.add(String.valueOf(call(args[0], "getException"))); return null;
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: return "log listener";
				}
			});
		callStatic("org.eclipse.core.runtime.Platform", "addLogListener", listener);
		try
		{
			Object dialog = ui(() -> {
				Object d = callStatic("org.eclipse.ui.dialogs.PreferencesUtil", "createPreferenceDialogOn",
					call(call(activePage(), "getWorkbenchWindow"), "getShell"),
					"com.adobe.flexide.mxml.core.ui.preferences.MXMLFormattingPreferences", null, null);
				call(d, "setBlockOnOpen", false);
				call(d, "open");
				Object page = call(d, "getSelectedPage");
				call(field(page, "fCharText"), "setText", "wide");
				call(field(page, "fGroupByState"), "notifyListeners", 13, null); // SWT.Selection
				return d;
			});
			Thread.sleep(2500);
			ui(() -> call(dialog, "cancelPressed"));
		}
		finally
		{
			callStatic("org.eclipse.core.runtime.Platform", "removeLogListener", listener);
		}
		assertTrue(logged.stream().noneMatch(e -> e.contains("NumberFormatException")), logged.toString());
	}

	/** A check box clicked and the preference dialog closed at once: the preview's timer ends with the page. */
	@Test
	void closingThePageAtOnceAfterAClickEndsThePreviewTimer() throws Exception
	{
		java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
		ui(() -> {
			Object d = callStatic("org.eclipse.ui.dialogs.PreferencesUtil", "createPreferenceDialogOn",
				call(call(activePage(), "getWorkbenchWindow"), "getShell"),
				"com.adobe.flexide.mxml.core.ui.preferences.MXMLFormattingPreferences", null, null);
			call(d, "setBlockOnOpen", false);
			call(d, "open");
			call(field(call(d, "getSelectedPage"), "fGroupByState"), "notifyListeners", 13, null); // SWT.Selection
			return call(d, "cancelPressed");
		});
		Thread.sleep(2500);
		List<Thread> timers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-"))
				timers.add(t);
		assertTrue(timers.isEmpty(), timers.toString());
	}
}

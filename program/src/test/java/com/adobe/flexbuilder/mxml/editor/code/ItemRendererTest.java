package com.adobe.flexbuilder.mxml.editor.code;

import static com.adobe.flexbuilder.mxml.editor.code.MXMLSourceEditorTest.names;
import static com.adobe.flexbuilder.mxml.editor.code.MXMLSourceEditorTest.open;
import static com.adobe.flexbuilder.mxml.editor.code.MXMLSourceEditorTest.proposals;
import static com.adobe.flexbuilder.mxml.editor.code.MXMLSourceEditorTest.text;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.licenceIndicator;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Creating an item renderer for a Spark list from the MXML code. The code route is the
 * content assist of the list's itemRenderer attribute and the CreateItemRendererAction it runs
 * (CreateRendererHandler builds the same action): the action's wizard asks the program's UI
 * plug-in for the selected project, and that plug-in's licence check refuses when it starts and
 * closes the editors, while the action's other steps need the open editor. So the editor's part
 * of the job runs first, behind the gate (the editor opened before that check), and the wizard,
 * which needs no editor, last.
 */
class ItemRendererTest
{
	static final String P = "sparkRenderers";
	static final String ACTION = "com.adobe.flexbuilder.mxml.editor.ui.actions.CreateItemRendererAction";

	/** The list of a Spark application whose item renderer the user creates. */
	static final String APP =
		"<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
		+ "\t<s:List id=\"l1\" itemRenderer=\"\"/>\n"
		+ "\t<s:List id=\"l2\" labelField=\"\"/>\n"
		+ "</s:Application>\n";

	/** A renderer the project already has. */
	static final String ROW =
		"<s:ItemRenderer xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
		+ "\t<s:Label text=\"{data}\"/>\n"
		+ "</s:ItemRenderer>\n";

	/** Plays the user on the item renderer wizard: a name the page refuses first, then a good one, then Finish. */
	static void answerWizard(List<String> seen) throws Exception
	{
		Object display = callStatic("org.eclipse.swt.widgets.Display", "getDefault");
		Runnable[] tick = new Runnable[1];
		tick[0] = () -> {
			try
			{
				for (Object shell : (Object[]) call(display, "getShells"))
				{
					Object dialog = call(shell, "getData");
					Object page = dialog != null && dialog.getClass().getName().endsWith("NewMXMLItemRendererWizardDialog")
						? call(dialog, "getCurrentPage") : null;
					if (page != null)
					{
						call(field(page, "fPackageName"), "setText", "renderers");
						call(field(page, "fFilename"), "setText", "1Renderer");
						seen.add(String.valueOf(call(page, "isPageComplete")));
						call(field(page, "fFilename"), "setText", "ListRenderer");
						seen.add(String.valueOf(call(page, "isPageComplete")));
						call(dialog, "finishPressed");
						return;
					}
				}
				call(display, "timerExec", 200, tick[0]);
			}
			catch (Exception e)
			{
				seen.add(e.toString());
			}
		};
		call(display, "timerExec", 200, tick[0]);
	}

	@Test
	void createdRendererIsNamedByTheList() throws Exception
	{
		Object project = EditingProjects.spark(P);
		call(call(project, "getFolder", "renderers"), "create", true, true, null);
		Object row = projectFile(P, "renderers/RowRenderer.mxml", ROW);

		// behind the gate: the editor offers to create a renderer for the list (and the project's
		// renderer), nothing for another attribute
		Object[] e = open(P, "Main.mxml", APP);
		Object[] offered = proposals(e[1], APP.indexOf("itemRenderer=\"") + 14);
		List<String> offeredNames = names(offered);
		assertTrue(offered.length >= 2 && offered[0].getClass().getName().endsWith(".MXMLCreateItemRendererCompletionProposal"), offeredNames.toString());
		assertTrue(offeredNames.stream().anyMatch(n -> n.contains("RowRenderer")), offeredNames.toString());
		List<String> other = names(proposals(e[1], APP.indexOf("labelField=\"") + 12));
		assertFalse(other.stream().anyMatch(n -> n.contains("RowRenderer")) || other.contains(offeredNames.get(0)), other.toString());

		// the action the create proposal runs, for the list's class: the renderer it will name
		// (renderers/ListRenderer.mxml, as the user names it in the wizard) goes into the tag
		Object action = ui(() -> {
			Object list = find(call(call(e[0], "getModel"), "getRoot"), "l1");
			return callStatic("com.adobe.flexbuilder.mxml.editor.ui.actions.RendererActionFactory", "getCreateItemRendererAction",
				list, false, "itemRenderer", true);
		});
		String template = ui(() -> (String) call(action, "getTemplateId", "spark.components.List"));
		assertEquals("com.adobe.flexide.mxml.core.filetemplates.spark_itemrenderer", template);
		String fqn = ui(() -> {
			Method m = RunningProgram.get().load(ACTION).getDeclaredMethod("calculateRendererFileFQN", RunningProgram.get().load("org.eclipse.core.resources.IFile"));
			m.setAccessible(true);
			return (String) m.invoke(action, call(project, "getFile", "renderers/ListRenderer.mxml"));
		});
		assertEquals("renderers.ListRenderer", fqn);
		String named = ui(() -> {
			call(call(action, "getRendererWrapper"), "setValue", fqn);
			return text(e[1]);
		});
		assertTrue(named.contains("<s:List id=\"l1\" itemRenderer=\"renderers.ListRenderer\"/>"), named);
		assertTrue(named.contains("<s:List id=\"l2\" labelField=\"\"/>"), named);
		assertEquals(0, licenceIndicator(), "the licence check has not run");

		// the wizard the action opens with that template, last: the user works on in the window,
		// which starts the UI plug-in (its check refuses, the editors close)
		for (Method m : RunningProgram.get().hostClass("WizardsHost").getMethods())
			if (m.getName().equals("window"))
				ui(() -> m.invoke(null));
		List<String> seen = new ArrayList<>();
		Object made = ui(() -> {
			answerWizard(seen);
			return callStatic("com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLItemRendererWizardDialog", "show",
				call(callStatic("org.eclipse.swt.widgets.Display", "getDefault"), "getActiveShell"), "", template, false);
		});
		// the page refuses 1Renderer, takes ListRenderer
		assertEquals(List.of("false", "true"), seen);
		Object renderer = call(project, "getFile", "renderers/ListRenderer.mxml");
		assertEquals(renderer, made);
		assertTrue((Boolean) call(renderer, "exists"));
		String source = contents(renderer);
		assertTrue(source.contains("<s:ItemRenderer ") && source.contains("xmlns:s=\"library://ns.adobe.com/flex/spark\""), source);
		assertEquals(ROW, contents(row));
	}

	static Object find(Object item, String id) throws Exception
	{
		if (item == null)
			return null;
		try
		{
			if (id.equals(call(item, "getID")))
				return item;
		}
		catch (NoSuchMethodException e)
		{
			// not an item with an id
		}
		for (Object child : (List<?>) call(item, "getChildren"))
		{
			Object found = find(child, id);
			if (found != null)
				return found;
		}
		return null;
	}
}

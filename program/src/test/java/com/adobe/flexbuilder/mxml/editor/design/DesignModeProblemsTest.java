package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.callStatic;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.field;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.program;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Design-mode rendering problems are collected per project and shown in the Design Mode
 * Problems view (DesignModeErrorHandler, its detail nodes and the view's tree).
 */
class DesignModeProblemsTest
{
	private static final String HANDLER = "com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeErrorHandler";
	private static final String PROVIDER = "com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.ProblemsTreeContentProvider";
	private static final String MISMATCH = "com.adobe.flexide.designitems.types.VersionMismatchPerFileInfo";
	private static final String VIEW_ID = "com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView";

	private static Object handler() throws Exception
	{
		return callStatic(HANDLER, "getDesignModeErrorHandler");
	}

	private static Object[] children(Object provider, Object node) throws Exception
	{
		return (Object[]) call(provider, "getChildren", node);
	}

	private static List<String> labels(Object[] nodes) throws Exception
	{
		List<String> result = new ArrayList<String>();
		for (Object n : nodes)
			result.add((String) call(n, "getLabel"));
		return result;
	}

	private static Object projectNode(Object provider, String project) throws Exception
	{
		for (Object n : (Object[]) call(provider, "getElements", handler()))
			if (project.equals(call(n, "getLabel")))
				return n;
		return null;
	}

	/** The job: a library that failed to load shows up in the view under its project. */
	@Test
	void libraryLoadFailureIsShownInTheProblemsView() throws Exception
	{
		program();
		Object view = ui(() -> {
			call(handler(), "addfialureDetails", "dvProblems1", "/libs/widgets.swc", "cannot load widgets.swf", "verify error", null);
			Object page = call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getActivePage");
			return call(page, "showView", VIEW_ID);
		});
		assertNotNull(view);
		Object[] top = ui(() -> {
			Object viewer = field(view, "problemsViewTreeViewer");
			call(viewer, "refresh");
			Object provider = call(viewer, "getContentProvider");
			return (Object[]) call(provider, "getElements", call(viewer, "getInput"));
		});
		assertTrue(labels(top).contains("dvProblems1"), "project node missing: " + labels(top));

		Object provider = create(PROVIDER);
		Object project = projectNode(provider, "dvProblems1");
		Object[] groups = children(provider, project);
		assertEquals(1, groups.length);
		Object[] leaves = children(provider, groups[0]);
		assertEquals(List.of("/libs/widgets.swc"), labels(leaves));
		List<?> details = (List<?>) call(leaves[0], "getDetailedMessage");
		assertTrue(details.get(0).toString().contains("cannot load widgets.swf"));
		ui(() -> call(handler(), "clearProjectDetails", "dvProblems1"));
	}

	/** Version mismatches are grouped; a library reported twice stays one leaf (the later report wins). */
	@Test
	void versionMismatchesAreGroupedAndAReportedLibraryIsReplaced() throws Exception
	{
		program();
		Object provider = create(PROVIDER);
		ui(() -> {
			ArrayList<Object> first = new ArrayList<Object>();
			first.add(create(MISMATCH, "/libs/a.swc", "2", "1"));
			first.add(create(MISMATCH, "/libs/b.swc", "2", "3"));
			call(handler(), "addVersionMismatchFailureDetails", "dvProblems2", first, null);
			ArrayList<Object> again = new ArrayList<Object>();
			again.add(create(MISMATCH, "/libs/a.swc", "2", "4"));
			call(handler(), "addVersionMismatchFailureDetails", "dvProblems2", again, null);
			return null;
		});
		Object project = projectNode(provider, "dvProblems2");
		assertNotNull(project);
		Object[] groups = children(provider, project);
		assertEquals(1, groups.length);
		assertEquals("Library version mismatch", call(groups[0], "getLabel"));
		Object[] leaves = children(provider, groups[0]);
		assertEquals(List.of("/libs/a.swc", "/libs/b.swc"), labels(leaves));
		String message = call(leaves[0], "getDetailedMessage").toString();
		assertTrue(message.contains("version 4") && message.contains("expects version 2"), message);
		assertTrue((Boolean) call(leaves[0], "isLeafNode"));
		assertEquals(0, children(provider, leaves[0]).length);
		ui(() -> call(handler(), "clearProjectDetails", "dvProblems2"));
	}

	/**
	 * A circular dependency alone is held back until a library fails to load, then both show;
	 * clearing a project drops its node, and clearing a project that has none is harmless.
	 */
	@Test
	void circularDependencyWaitsForALoadFailureAndClearingRemovesTheNode() throws Exception
	{
		program();
		Object provider = create(PROVIDER);
		ui(() -> call(handler(), "addCircularDependencyError", "dvProblems3", "Main.mxml", null));
		assertEquals(null, projectNode(provider, "dvProblems3"));
		ui(() -> {
			call(handler(), "addfialureDetails", "dvProblems3", "/libs/c.swc", "cannot load c.swf", "verify error", null);
			call(handler(), "clearProjectDetails", "noSuchProject");
			return null;
		});
		Object project = projectNode(provider, "dvProblems3");
		assertNotNull(project);
		assertEquals(2, children(provider, project).length);
		ui(() -> call(handler(), "clearProjectDetails", "dvProblems3"));
		assertEquals(null, projectNode(provider, "dvProblems3"));
		assertFalse(labels((Object[]) call(provider, "getElements", handler())).contains("noSuchProject"));
	}
}

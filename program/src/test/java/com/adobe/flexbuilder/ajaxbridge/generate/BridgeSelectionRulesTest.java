package com.adobe.flexbuilder.ajaxbridge.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The JavaScript bridge is generated for the classes and members picked in the bridge dialog.
 * Run from the project's popup menu, it writes the bridge files of the picked classes. The picked
 * code-model definitions become typed tree nodes (class, function, variable, getter and
 * setter names), are grouped by class, and each function gets the parameter list and return kind of
 * its generated JavaScript counterpart.
 */
class BridgeSelectionRulesTest
{
	private static Object steps(String method) throws Exception
	{
		return InProgram.run("com.adobe.flexbuilder.ajaxbridge.generate.inside.BridgeSteps", method);
	}

	/**
	 * From the project's popup menu (package explorer): two ActionScript classes of a Flex
	 * project picked in the dialog; the bridge files name their public members.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void theProjectMenuWritesTheBridgeFilesOfThePickedClasses() throws Exception
	{
		TestProjects.flexProject("Shop");
		List<Object> seen = (List<Object>) InProgram.ui("com.adobe.flexbuilder.ajaxbridge.generate.inside.BridgeSteps", "createBridge", "Shop",
				"/tmp/bridge", "bridge/js", new String[] { "Cart", "Shelf" }, new String[] { "Cart.as",
						"package {\n\tpublic class Cart {\n\t\tpublic var total:Number;\n\t\tpublic function add(item:String, count:int):void {\n\t\t}\n\t}\n}\n",
						"Shelf.as", "package {\n\tpublic class Shelf {\n\t\tpublic function count():int {\n\t\t\treturn 0;\n\t\t}\n\t}\n}\n" });
		System.out.println("create ajax bridge: " + seen);
		// contributed to projects; not offered on a plain project, offered on the Flex project
		assertEquals(List.of("org.eclipse.core.resources.IProject", "false true"), seen.subList(0, 2), seen.toString());
		// OK stays off while nothing is picked (the status line says so) and while the folder is
		// absolute (another message); it goes on once the classes are picked, and closes the dialog
		String nothingPicked = (String) seen.get(2);
		assertTrue(nothingPicked.startsWith("false ") && nothingPicked.length() > 6, seen.toString());
		assertTrue(((String) seen.get(3)).startsWith("false ") && !seen.get(3).equals(nothingPicked), seen.toString());
		assertEquals(List.of(nothingPicked, "true ", "true"), seen.subList(4, 7), seen.toString());
		// per class: its page and proxy; the proxy reaches the picked class's public members
		assertEquals("[Cart.html, Cart.js]", seen.get(7), seen.toString());
		String cart = (String) seen.get(8);
		assertTrue(cart.contains("Cart.members = [\n\t\"total\",\n\t\"add\"\n];") && cart.contains("Cart.prototype.getTotal = function ()")
				&& cart.contains("Cart.prototype.setTotal = function (value)")
				&& cart.contains("Cart.prototype.add = function (argString, argInt)\n{\n\tthis.instance.add(argString, argInt);"), cart);
		// an ActionScript class gets an application holding it and the bridge
		assertTrue(((String) seen.get(9)).contains("<bridge:FABridge bridgeName=\"b_Cart\"/>")
				&& ((String) seen.get(9)).contains("<ajxBrdg:Cart id=\"ajxBrdg\"/>"), seen.toString());
		assertEquals("[Shelf.html, Shelf.js]", seen.get(10), seen.toString());
		String shelf = (String) seen.get(11);
		assertTrue(shelf.contains("Shelf.members = [\n\t\"count\"\n];") && shelf.contains("return this.instance.count();"), shelf);
		assertEquals("[CartHelper.mxml, ShelfHelper.mxml, Shop.mxml]", seen.get(13), seen.toString());
	}

	/**
	 * An error already queued that is raised again comes back to the status line: typing on
	 * in an absolute folder after the no-selection warning came up shows the absolute folder's error.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void typingOnInAnAbsoluteFolderShowsItsErrorAgain() throws Exception
	{
		TestProjects.flexProject("Desk");
		List<Object> seen = (List<Object>) InProgram.ui("com.adobe.flexbuilder.ajaxbridge.generate.inside.BridgeSteps", "retypeAbsoluteFolder", "Desk",
				"/tmp/a", "/tmp/ab", "Lamp", new String[] { "Lamp.as", "package {\n\tpublic class Lamp {\n\t}\n}\n" });
		assertEquals(3, seen.size(), seen.toString());
		assertTrue(!seen.get(1).equals(seen.get(0)), seen.toString());
		assertEquals(seen.get(0), seen.get(2), seen.toString());
	}

	@Test
	void pickedDefinitionsBecomeClassFunctionAndVariableNodes() throws Exception
	{
		assertEquals(List.of(true, "Shape", true, false, true, false, "color"), steps("nodes"));
	}

	@Test
	void gettersAndSettersAreNamedLikeTheirJavaScriptAccessors() throws Exception
	{
		assertEquals(List.of("getWidth", true, false, "setWidth", true, true, false), steps("accessors"));
	}

	@Test
	void aFunctionReturnsAValueUnlessItsTypeIsVoid() throws Exception
	{
		assertEquals(List.of(true, false, false), steps("returns"));
	}

	@Test
	void parametersAreNamedAfterTheirTypesAndNumberedWhenTypesRepeat() throws Exception
	{
		assertEquals(List.of("argInt1, argString, argInt2", "arg1, arg2", "", "null"), steps("parameters"));
	}

	@Test
	void pickedMembersAreGroupedByTheirClassInPickOrder() throws Exception
	{
		assertEquals(List.of(2, true, true, "null"), steps("groups"));
	}
}

package com.adobe.flexbuilder.ajaxbridge.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J154: the JavaScript bridge is generated for the classes and members picked in the bridge dialog.
 * The picked code-model definitions become typed tree nodes (class, function, variable, getter and
 * setter names), are grouped by class, and each function gets the parameter list and return kind of
 * its generated JavaScript counterpart.
 */
class BridgeSelectionRulesTest
{
	private static Object steps(String method) throws Exception
	{
		return InProgram.run("com.adobe.flexbuilder.ajaxbridge.generate.inside.BridgeSteps", method);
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

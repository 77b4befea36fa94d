package com.adobe.flexbuilder.flexunit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The unit-test wizards, the run commands and the configuration dialog offer the classes
 * and methods of the project that the unit-test library recognises as tests, as the code model
 * describes them: FlexUnit 4 tests by their metadata, FlexUnit 1 tests by their name and base class
 * (judged inside the running program, see inside.RecognitionSteps).
 */
class UnitTestRecognitionTest
{
	private static Object steps(String method) throws Exception
	{
		return InProgram.run("com.adobe.flexbuilder.flexunit.util.inside.RecognitionSteps", method);
	}

	/**
	 * A method is a test by its Test metadata (FlexUnit 4) or its "test" name prefix (FlexUnit 1);
	 * the prefix is case-sensitive and other metadata does not count.
	 */
	@Test
	void aMethodIsATestByItsTestMetadataOrByItsNamePrefix() throws Exception
	{
		assertEquals(List.of(true, true, false, true, true, false, false, false), steps("methods"));
	}

	/**
	 * A suite is marked by Suite or RunWith metadata or extends the FlexUnit 1 suite; a FlexUnit 1
	 * suite subclass with Suite metadata is judged by its base class only, and the base class
	 * itself is no suite.
	 */
	@Test
	void aSuiteIsMarkedBySuiteOrRunWithMetadataOrExtendsTheFlexUnit1Suite() throws Exception
	{
		assertEquals(List.of(true, true, true, false, true, false, false), steps("suites"));
	}

	@Test
	void theFlexUnit1BaseClassesThemselvesAreNoTests() throws Exception
	{
		assertEquals(List.of(false, false, true), steps("testCases"));
	}
}

package com.adobe.flexbuilder.flexunit.wizard.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The class names the test case wizard and the unit-test preferences accept.
 */
class FlexUnitNameValidatorTest
{
	@Test
	void qualifiedNamesOfIdentifiersAreAccepted()
	{
		assertNull(FlexUnitNameValidator.validateClassToTestName("calc.Adder"));
		assertNull(FlexUnitNameValidator.validateCustomApplicationQualifiedName("tests.$Runner_2"));
	}

	@Test
	void badNamesAreRefusedWithTheName()
	{
		String error = FlexUnitNameValidator.validateCustomApplicationQualifiedName("tests..Runner");
		assertNotNull(error);
		assertTrue(error.contains("tests..Runner"), error);
		assertNotNull(FlexUnitNameValidator.validateClassToTestName("2calc.Adder"));
		assertNotNull(FlexUnitNameValidator.validateClassToTestName("calc.Adder."));
		assertNotNull(FlexUnitNameValidator.validateClassToTestName("calc-Adder"));
	}
}

package com.adobe.flexbuilder.flexunit.wizard.internal;

/**
 * The unit-test framework version a test case or suite is written for.
 */
public enum FlexUnitVersionEnum
{
	/**
	 * Declaration order fixes the results of ordinal() and compareTo() for these constants.
	 */
	FlexUnit1,
	FlexUnit4
}

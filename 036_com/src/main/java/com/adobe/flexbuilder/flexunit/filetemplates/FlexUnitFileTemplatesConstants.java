/*
 * Names of the four FlexUnit template contexts and their full template ids, each id being the
 * provider's prefix plus a context name. Context types are registered under the bare names, while
 * the provider matches the prefixed ids.
 */
package com.adobe.flexbuilder.flexunit.filetemplates;

public class FlexUnitFileTemplatesConstants {

	public final static String NEW_FLEXUNIT1_TESTCASE_CLASS = "new_flexunit1_testcase_class"; //$NON-NLS-1$
	public final static String NEW_FLEXUNIT4_TESTCASE_CLASS = "new_flexunit4_testcase_class"; //$NON-NLS-1$
	public final static String NEW_FLEXUNIT1_TESTSUITE_CLASS = "new_flexunit1_testsuite_class"; //$NON-NLS-1$
	public final static String NEW_FLEXUNIT4_TESTSUITE_CLASS = "new_flexunit4_testsuite_class"; //$NON-NLS-1$

	/**
	 * For example, this id is "com.adobe.flexbuilder.flexunit.filetemplates." followed by
	 * "new_flexunit1_testcase_class".
	 */
	public final static String NEW_FLEXUNIT1_TESTCASE_CLASS_ID = FlexUnitFileTemplateProvider.FLEXUNIT_FILE_TEMPLATES_ID
			+ NEW_FLEXUNIT1_TESTCASE_CLASS;
	public final static String NEW_FLEXUNIT4_TESTCASE_CLASS_ID = FlexUnitFileTemplateProvider.FLEXUNIT_FILE_TEMPLATES_ID
			+ NEW_FLEXUNIT4_TESTCASE_CLASS;
	public final static String NEW_FLEXUNIT1_TESTSUITE_CLASS_ID = FlexUnitFileTemplateProvider.FLEXUNIT_FILE_TEMPLATES_ID
			+ NEW_FLEXUNIT1_TESTSUITE_CLASS;
	public final static String NEW_FLEXUNIT4_TESTSUITE_CLASS_ID = FlexUnitFileTemplateProvider.FLEXUNIT_FILE_TEMPLATES_ID
			+ NEW_FLEXUNIT4_TESTSUITE_CLASS;

	/**
	 * The same key names the resolver in the context type and the map entry filled by the
	 * provider.
	 */
	public final static String VARIABLE_TESTMETHOD_STUBS = "test_method_stubs"; //$NON-NLS-1$
}

/*
 * Adds the parameter key under which the wizard stores test method stub text, which the provider
 * reads for test case templates.
 */
package com.adobe.flexbuilder.flexunit.filetemplates;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;

public class FlexUnitTestCaseFileTemplateParameterTable extends
		ActionScriptFileTemplatesParameterTable {

	public final static String TEST_METHOD_STUBS = "com.adobe.flexbuilder.project.filetemplates.parameters.testmethod_stubs"; //$NON-NLS-1$
}

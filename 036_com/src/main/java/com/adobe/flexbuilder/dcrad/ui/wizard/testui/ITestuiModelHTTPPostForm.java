/*
 * Declares no members of its own beyond ITestuiModelHTTPPost.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

public interface ITestuiModelHTTPPostForm extends ITestuiModelHTTPPost { 
}

/*
 * Answers the isApplication property test that Eclipse expressions ask of files: it returns
 * whether the file's ActionScript project treats the file as an application, compared with the
 * expected value. Any other receiver type or property, or a file with no ActionScript project,
 * gives false.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

/**
 * FlexProjectPropertyTester is used to extend the properties for an object to
 * test for true or false
 */
public class FlexProjectPropertyTester extends PropertyTester
{
    public final static String IS_APPLICATION = "isApplication"; //$NON-NLS-1$

    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     *      java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args,
            Object expectedValue)
    {
        if (receiver instanceof IFile)
        {
            if (IS_APPLICATION.equals(property))
            {
                IFile file = (IFile) receiver;

                IActionScriptProject project = ActionScriptCore.getProject(file);
                if (project != null) {
                	// For example, expectedValue Boolean.FALSE makes this true exactly when the
                	// file is not an application.
                	return project.isApplication(file) == toBoolean(expectedValue);
                }
            }
        }

        return false;
    }

    /**
     * Any non-Boolean expected value, null included, counts as true, so a test without a value
     * checks that the file is an application.
     */
    protected boolean toBoolean(Object expectedValue)
    {
        if (expectedValue instanceof Boolean)
        {
            return ((Boolean) expectedValue).booleanValue();
        }

        return true;
    }
   
}

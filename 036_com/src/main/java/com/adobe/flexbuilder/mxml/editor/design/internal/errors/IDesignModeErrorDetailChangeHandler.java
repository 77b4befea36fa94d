/*
 * Callback that receives, for a project and editor, the list of problem changes described by
 * DesignModeProblemChangeDetails.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;

import java.util.ArrayList;

public interface IDesignModeErrorDetailChangeHandler
{
	void designModeErrorDetailsChanged(String projectName, MXMLDesignEditor editor, ArrayList<DesignModeProblemChangeDetails> changes); 
}

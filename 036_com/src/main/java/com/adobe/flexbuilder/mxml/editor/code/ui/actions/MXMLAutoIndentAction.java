/*
 * Runs the inherited doIndent with a new MXMLAutoIndent as the indenter each time the action runs.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.as.editor.ui.actions.AutoIndentAction;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

public class MXMLAutoIndentAction extends AutoIndentAction 
{

	public MXMLAutoIndentAction()
	{
		super();
	}
	
	public void run()
	{
		MXMLAutoIndent indenter = new MXMLAutoIndent();
		doIndent(indenter);
	}

}

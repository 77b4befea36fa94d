/*
 * Marks MXML problem markers in the editor, reusing the inherited ActionScript annotation but
 * answering hasResolutions through the MXML quick fix processor.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptProblemAnnotation;
import com.adobe.flexbuilder.editors.mxml.code.quickfix.MXMLQuickFixProcessor;

import org.eclipse.core.resources.IMarker;

public class MXMLProblemAnnotation extends ActionScriptProblemAnnotation
{	
	public MXMLProblemAnnotation(IMarker marker)
	{
		super(marker);
	}
	
	public MXMLProblemAnnotation(String typeName, IMarker marker)
	{
		super(typeName, marker);
	}

	protected boolean hasResolutions(IMarker marker)
	{
		// A new processor is built for every query.
		MXMLQuickFixProcessor processor = new MXMLQuickFixProcessor();
		return processor.hasResolutions(marker);
	}
}

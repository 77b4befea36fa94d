/*
 * Problem annotation for MXML markers that reports whether quick fixes exist by asking an MXML
 * quick-fix processor instead of using the inherited check.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.as.editor.ActionScriptProblemAnnotation;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixProcessor;

import org.eclipse.core.resources.IMarker;

public class MXMLProblemAnnotation extends ActionScriptProblemAnnotation
{
	public MXMLProblemAnnotation(IMarker marker) 
	{
		super(marker);
	}
	
	public MXMLProblemAnnotation(String type, IMarker marker)
	{
		super(type, marker);
	}
	
	@Override
	protected boolean hasResolutions(IMarker marker) 
	{
		// A new processor is created for every query.
		MXMLQuickFixProcessor quickFix = new MXMLQuickFixProcessor();
		return quickFix.hasResolutions( marker ); 
	}		
}

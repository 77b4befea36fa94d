/*
 * Answers the vertical ruler's quick-fix questions for the MXML editor, consulting the MXML
 * quick-fix registry and processor in place of the inherited checks.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptAnnotationSelectionDelegate;
import com.adobe.flexbuilder.editors.mxml.code.quickfix.MXMLQuickFixProcessor;
import com.adobe.flexbuilder.editors.mxml.code.quickfix.MXMLQuickFixRegistry;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLAnnotationSelectionDelegate extends ActionScriptAnnotationSelectionDelegate
{

	public MXMLAnnotationSelectionDelegate(ITextEditor editor, IVerticalRulerInfo info) {
		super(editor, info);
	}

	@Override
	protected boolean hasIQuickFixProviders() 
	{
		// True only when the registry reports at least one provider; an empty array gives false.
		boolean retVal = false;
		if (MXMLQuickFixRegistry.getInstance().getProviders().length > 0)
			retVal = true;
		
		return retVal;
	}

	@Override
	protected boolean hasResolutions(IMarker marker) 
	{
		// The processor is created on the first query and kept in the inherited field for every
		// later marker.
		if (fProcessor == null)
			fProcessor = new MXMLQuickFixProcessor();
		
		return fProcessor.hasResolutions(marker);
	}


}

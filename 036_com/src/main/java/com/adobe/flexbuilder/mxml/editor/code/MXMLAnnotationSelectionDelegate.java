package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.as.editor.ActionScriptAnnotationSelectionDelegate;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixProcessor;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixRegistry;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Provides an implementation that adds MXML's quick fix provider to the annotation selection
 * portion of the system. 
 * <p>
 * This is used by the editor in the vertical ruler to show the various items under the ruler
 * as well as select it.
 */
public class MXMLAnnotationSelectionDelegate extends ActionScriptAnnotationSelectionDelegate
{
	public MXMLAnnotationSelectionDelegate( ITextEditor textEditor, IVerticalRulerInfo ruler )
	{
		super( textEditor, ruler );
	}
	
	// Overrides version in base class to use the MXML quick fix registry.
	protected boolean hasIQuickFixProviders()
	{
		// Check if any IQuickFixProviders are defined
		if( MXMLQuickFixRegistry.getInstance().getProviders().length > 0 )
			return true;
		
		return false;		
	}
	
	/**
	 * The MXML quick fix processor is created lazily on first use and reused for later markers.
	 */
	protected boolean hasResolutions( IMarker annotationMarker )
	{
		if( fProcessor == null )
			fProcessor = new MXMLQuickFixProcessor();
		
		return fProcessor.hasResolutions( annotationMarker );
	}

}

/*
 * Editor for FXG text that takes its document provider and preference store from the MXML core
 * plugin and configures the viewer with FXGSourceViewerConfig.
 */
package com.adobe.flexide.fxg.core.editor;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;

public class FXGCoreEditor extends AbstractFlexEditor
{

	public FXGCoreEditor()
	{
		setDocumentProvider(MXMLCorePlugin.getDefault().getFXGDocumentProvider());
		
		// Both the provider and the viewer configuration are set in the constructor, before the
		// editor is initialized with any input.
		setSourceViewerConfiguration(new FXGSourceViewerConfig(getGraphicsManager()));
	}
	
	
	@Override
	public IPreferenceStore getEditorPreferenceStore()
	{
		// Same store FXGSourceViewerConfig returns, so editor and viewer read one set of settings.
		return MXMLCorePlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected void displayHelp() throws CoreException
	{
	}
	


	
}

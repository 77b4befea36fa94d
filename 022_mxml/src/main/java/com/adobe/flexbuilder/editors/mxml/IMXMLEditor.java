package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Implemented by the MXML editor so other parts can reach its text editor, source viewer and MXML
 * model.
 */
public interface IMXMLEditor
{
	/** Returns the workbench' active MXML editors' active AS editor instance */
	public ITextEditor getTextEditor();

	public boolean isTextEditorActive();

	public IMXMLModel getMXMLModel();

	public ISourceViewer getSourceViewer();
}

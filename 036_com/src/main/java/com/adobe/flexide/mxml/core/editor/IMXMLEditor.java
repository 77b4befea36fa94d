/*
 * Declares what an MXML editor offers beyond the Flex and model-aware editor roles: its text
 * editor, whether that editor is active, and stateful and non-stateful MXML models.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.editor.IModelAwareEditor;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Public interface for the MXML editor.
 */
public interface IMXMLEditor extends IFlexEditor, IModelAwareEditor
{

	public IMXMLModel getStatefulMXMLModel() throws Exception;

	public ITextEditor getTextEditor();

	public IMXMLModel getNonStatefulMXMLModel() throws Exception;

	public boolean isTextEditorActive();
}

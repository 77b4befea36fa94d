/*
 * Supplies function-override annotations that can locate their annotation model when the editor is
 * an MXML editor. The overridden createAnnotation makes the base decorator build the inner
 * annotation type. That type's getAnnotationModel goes through the MXML editor's wrapped text
 * editor and asks its document provider for the model keyed by the outer editor's input.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.as.core.decorators.FunctionOverrideAnnotation;
import com.adobe.flexide.as.core.decorators.FunctionOverrideDecorator;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLFunctionOverrideDecorator
    extends FunctionOverrideDecorator
{
	private class MXMLFunctionAnnotation extends FunctionOverrideAnnotation
	{
		public MXMLFunctionAnnotation(ITypeDefinition type,
                IFunctionDefinition property, boolean implemented)
        {
			super(type, property, implemented);
        }

		/**
		 * Any editor that is not an IMXMLEditor gets null, so no model is found for it here.
		 */
		protected IAnnotationModel getAnnotationModel(IFlexEditor editor)
		{
			if (editor instanceof IMXMLEditor)
			{
				// The model is looked up on the delegate's document provider, but with the outer
				// editor's input as the key.
				ITextEditor delegate = ((IMXMLEditor)editor).getTextEditor();
				return delegate.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			}
			return null;
		}
	}

	@Override
	protected FunctionOverrideAnnotation createAnnotation(ITypeDefinition type,
            IFunctionDefinition property, boolean implemented)
    {
		return new MXMLFunctionAnnotation(type, property, implemented);
    }
}

/*
 * Provides documents for the MXML code editor. Each file gets its own annotation model, which
 * gains a quick-fix annotation factory for project problem markers. Connecting an element also
 * starts undo tracking once its file buffer holds a document.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.editorcore.editor.FlexBuilderAnnotationModel;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixRegistry;
import com.adobe.flexide.editorcore.editor.FlexAnnotationModel;
import com.adobe.flexide.mxml.core.MXMLUndoTracker;
import com.adobe.flexide.mxml.core.editor.MXMLCoreDocumentProvider;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

public class MXMLDocumentProvider extends MXMLCoreDocumentProvider 
{		
	protected void configureAnnotationModel(FlexAnnotationModel model)
	{
		// The factory is registered only when at least one quick-fix provider exists, so problem
		// annotations get quick-fix support only in that case.
		if( MXMLQuickFixRegistry.getInstance().getProviders().length > 0 )
		{
			model.addAnnotationFactory( "com.adobe.flexbuilder.project.problem", new MXMLAnnotationFactory());
		}		
	}
	
	protected IAnnotationModel createAnnotationModel(IFile file)
	{
		if (shouldCreateAnnotationModel())
		{
			FlexBuilderAnnotationModel model = new FlexBuilderAnnotationModel(file);
			configureAnnotationModel(model);
			return model;
		}
		else
		{			
			// When annotation models are turned off, the file gets no annotation model at all.
			return null;
		}
	}
	
	/**
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#connect(Object)
	 */
	public void connect(Object element) throws CoreException
	{		
		super.connect(element);	
		
    	// Start recording editor changes.
		TextFileDocumentProvider.FileInfo info = getFileInfo(element);
		if (info != null)
		{
			ITextFileBuffer buffer = info.fTextFileBuffer;
			if (buffer != null)
			{
				IDocument document = buffer.getDocument();
				if (document != null)
				{
					// Undo tracking starts only after super.connect has set up the file info, and
					// only when both the buffer and its document exist.
					MXMLUndoTracker.connect();
				}
			}
		}
	}	
}

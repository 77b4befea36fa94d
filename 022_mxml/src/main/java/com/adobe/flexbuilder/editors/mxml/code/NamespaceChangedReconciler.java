package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.derived.reconciler.AbstractFlexReconciler;
import com.adobe.flexbuilder.editors.derived.reconciler.DirtyRegion;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.INamespaceChangedListener;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

/**
 * A reconciler that registers itself as a namespace change listener
 * on the MXML document it is installed on. It performs no reconciling
 * of its own.
 */
public class NamespaceChangedReconciler extends AbstractFlexReconciler implements
		INamespaceChangedListener
{
	/**
	 * This notification occurs whenever a tag has been added
	 * or removed for a document. Currently no action is taken.
	 * 
	 * @param document The document
	 */
	public void namespaceChanged(MXMLDocument document)
	{
		try
		{
			// Every path through this method ends without action, on Mac OS X and on other systems
			// alike.
			if(!Platform.getOS().equals(Platform.OS_MACOSX))
			{
				return;
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void reconcilerDocumentChanged(IDocument newDocument)
	{
	}

	@Override
	protected void process(DirtyRegion dirtyRegion)
	{
	}

	@Override
	public IReconcilingStrategy getReconcilingStrategy(String contentType)
	{
		// A null strategy means this reconciler never reconciles any content type.
		return null;
	}
	
	@Override
	public void install(ITextViewer textViewer)
	{
		super.install(textViewer);
		
		// The listener is attached only when the installed document is an MXMLDocument. Other
		// documents get no namespace notifications.
		IDocument current = getDocument();
		if(current instanceof MXMLDocument)
		{
			((MXMLDocument)current).addNamespaceChangedListener(this);
		}
	}

}

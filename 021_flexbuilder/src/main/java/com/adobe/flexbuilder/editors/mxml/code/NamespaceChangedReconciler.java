package com.adobe.flexbuilder.editors.mxml.code;

import org.eclipse.jface.text.reconciler.AbstractReconciler;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.INamespaceChangedListener;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

/**
 * The namespace changed reconciler is a light-weight reconciler on namespaces.
 * This reconciler triggers text re-presentation when namespaces are added or removed.
 */
public class NamespaceChangedReconciler extends AbstractReconciler implements INamespaceChangedListener
{
    /**
     * Triggers the text re-presentation.
     * @see com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.INamespaceChangedListener#namespaceChanged(MXMLDocument)
     */
    public void namespaceChanged(MXMLDocument document)
    {
        try
        {
            // On Mac OS X a namespace change does not trigger re-presentation.
            if (Platform.getOS().equals("macosx")){
                // the re-presentation is skipped on Mac OS X
                return;
            }
            // Any exception, such as when no viewer is installed yet, is swallowed so namespace
            // notifications never throw.
            getTextViewer().invalidateTextPresentation();
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Installs the <code>NamespaceChangedReconciler</code> on a particular text viewer.
     * @see com.adobe.flexbuilder.editors.derived.reconciler.AbstractFlexReconciler#install(org.eclipse.jface.text.ITextViewer)
     */
    public void install(ITextViewer textViewer)
    {
        super.install(textViewer);
        
        // The listener is registered only for MXMLDocument; other documents never notify this
        // reconciler.
        IDocument document = getDocument();
        if (document instanceof MXMLDocument)
        {
            ((MXMLDocument)document).addNamespaceChangedListener(this);
        }
    }
    
    /**
     * Not applicable. Nothing to process.
     * @see com.adobe.flexbuilder.editors.derived.reconciler.AbstractFlexReconciler#process(com.adobe.flexbuilder.editors.derived.reconciler.DirtyRegion)
     */
    protected void process(DirtyRegion dirtyRegion)
    {

    }

    /**
     * Not applicable. No reconciling strategy to get.
     * @see com.adobe.flexbuilder.editors.derived.reconciler.AbstractFlexReconciler#getReconcilingStrategy(java.lang.String)
     */
    public IReconcilingStrategy getReconcilingStrategy(String partition)
    {
        // Returns null for every partition, since this reconciler only redraws and does no
        // reconciling work.
        return null;
    }

    /**
     * @see com.adobe.flexbuilder.editors.derived.reconciler.AbstractFlexReconciler#reconcilerDocumentChanged(org.eclipse.jface.text.IDocument)
     */
    protected void reconcilerDocumentChanged(IDocument newDocument)
    {
        
    }
}

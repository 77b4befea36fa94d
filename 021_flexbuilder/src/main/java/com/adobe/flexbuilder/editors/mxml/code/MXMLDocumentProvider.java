/*
 * Document provider for MXML files, built on the shared Flex provider. It starts undo tracking
 * when a document connects, supplies the MXML partitioner, registers a quick-fix annotation
 * factory and writes documents to new files. createFileFromDocument encodes the text with the
 * charset chosen by getCharsetForNewFile. It then either replaces an existing file's contents, or
 * creates a missing parent folder and then the file. The charset comes, in order, from the file's
 * explicit setting, from content detection on the document text, from the parent container's
 * default, and finally from the workspace encoding.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider;
import com.adobe.flexbuilder.editors.common.editor.FlexAnnotationModel;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.MXMLUndoTracker;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.MXMLFastPartitioner;
import com.adobe.flexbuilder.editors.mxml.code.quickfix.MXMLQuickFixRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;

public class MXMLDocumentProvider extends AbstractFlexDocumentProvider
{

    /* (non-Javadoc)
     * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#connect(java.lang.Object)
     */
    public void connect(Object element) throws CoreException
    {


		// Runs after super.connect so that the file info and buffer for this element exist when
		// they are checked.
		super.connect( element );
		FileInfo fi= getFileInfo( element );
		if (fi != null) {
			ITextFileBuffer textFileBuffer= fi.fTextFileBuffer;
			if (textFileBuffer != null && textFileBuffer.getDocument() != null) {
				// Undo tracking is connected only when a buffer with a document is present.
				MXMLUndoTracker.connect();
			}
		}
		
    }

    /**
     * Writes the document into the file, creating the parent folder if needed.
     */
	@Override
	protected void createFileFromDocument(IProgressMonitor monitor, IFile file, IDocument document) throws CoreException
    {
        String encoding = this.getCharsetForNewFile(file, document);

		try
		{
			// The task has 2000 units, but only 1000 go to a sub-monitor because exactly one of
			// the two write paths runs; done() in the finally block closes the task.
			monitor.beginTask(MXMLMessages.getString("MXMLDocumentProvider.1"), 2000); //$NON-NLS-1$
			// A charset name the JVM does not know raises UnsupportedEncodingException, which is
			// rethrown as a CoreException.
			InputStream stream= new ByteArrayInputStream(document.get().getBytes(encoding));
			if (file.exists()) {
				// force and keepHistory are both false here.
				file.setContents(stream, false, false, new SubProgressMonitor(monitor, 1000));
			} else {				
				IContainer parent= file.getParent();
				/**
				 * we create the parent in case it does not exist
				 */
				if(!parent.exists())
				{
				    // create makes only this folder, so the folder's own parent must already
				    // exist.
				    create(parent);
				}
				file.create(stream, false, new SubProgressMonitor(monitor, 1000));
			}
				
		} catch (UnsupportedEncodingException x) {
            String msg = MessageFormat.format(MXMLMessages.getString("MXMLDocumentProvider.2"), encoding); //$NON-NLS-1$
            IStatus s = new Status(IStatus.ERROR, "org.eclipse.ui.editors", 0, msg, x); //$NON-NLS-1$
			throw new CoreException(s);
		} finally {
			monitor.done();
		}
    }
    
    private void create(IContainer folder) throws CoreException
    {
        // Projects and the workspace root are containers but not folders, so they are left
        // untouched.
        if (!(folder instanceof IFolder))
            return;

        IFolder ifolder = (IFolder) folder;
        // Creates the folder with force and local both set to true, without progress reporting.
        ifolder.create(true, true, null);
    }


    /**
     * Determines the encoding for a new file.
     */
    private String getCharsetForNewFile(IFile targetFile, IDocument document) {
        String charSet= null;
        try {
            // getCharset(false) returns only a charset set explicitly on the file, or null
            // otherwise, which lets the fallbacks below run.
            charSet= targetFile.getCharset(false);
        } catch (CoreException e1) {
        }
        if (charSet != null)
            return charSet;
        
        Reader reader= new BufferedReader(new StringReader(document.get()));
        charSet= null;
        try {
            // Detects the content type from the file name and the document text, requesting the
            // charset and byte order mark; an IO failure falls through to the parent default.
            IContentDescription description= Platform.getContentTypeManager().
                    getDescriptionFor(reader, targetFile.getName(),
                    new QualifiedName[] { IContentDescription.CHARSET, IContentDescription.BYTE_ORDER_MARK });
            if (description != null) {
                charSet= description.getCharset();
                if (charSet != null)
                    return charSet;
            }
        } catch (IOException ioex) {
        } finally {
            try { reader.close(); } catch (IOException ex) { MXMLPlugin.log(MXMLMessages.getString("MXMLDocumentProvider.3"), ex); } //$NON-NLS-1$
        }
        
        try {
            return targetFile.getParent().getDefaultCharset();
        } catch (CoreException e1) {
            // Used when even the parent's default charset cannot be read.
            return ResourcesPlugin.getEncoding();
        }
    }
    
    public IDocumentPartitioner getPartitioner()
    {
        // Each call returns a new partitioner, so no partitioner state is shared between
        // documents.
        return new MXMLFastPartitioner();
    }
    
    /* Adds the problem annotation factory when quick fix providers are registered */    
    protected void configureAnnotationModel(FlexAnnotationModel model)
    {
        // The problem annotation factory is added only when at least one quick-fix provider is
        // registered.
        MXMLQuickFixRegistry registry = MXMLQuickFixRegistry.getInstance();
        if (registry.getProviders().length>0)
            model.addAnnotationFactory("com.adobe.flexbuilder.project.problem", new MXMLAnnotationFactory()); //$NON-NLS-1$
    }
}

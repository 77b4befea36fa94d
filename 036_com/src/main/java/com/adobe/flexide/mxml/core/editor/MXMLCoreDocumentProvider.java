/*
 * Document provider for MXML files that writes a document's text to a workspace file after
 * choosing its byte encoding, and gives each document a fresh MXML fast partitioner. The encoding
 * is the file's own explicit charset, else one detected in the text, else the parent container's
 * default, else the workspace encoding.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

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

public class MXMLCoreDocumentProvider extends AbstractFlexDocumentProvider 
{			
    protected void createFileFromDocument(IProgressMonitor monitor, IFile file, IDocument document) throws CoreException 
    {
    	// Resolved before the task begins; getCharsetForNewFile catches its own checked errors.
    	String encoding = getCharsetForNewFile( file, document );
        try {

            monitor.beginTask(MXMLMessages.getString("MXMLDocumentProvider.1"), 2000); //$NON-NLS-1$
            // The whole text is encoded at once; an encoding name the JVM lacks raises
            // UnsupportedEncodingException, which is turned into a CoreException below.
            InputStream stream= new ByteArrayInputStream(document.get().getBytes(encoding));
            if (file.exists()) {
                // Overwrites the existing contents without force and without keeping local
                // history.
                file.setContents(stream, false, false, new SubProgressMonitor(monitor, 1000));
            } else {
                IContainer parent= file.getParent();
                // Only a missing parent folder is created; create ignores other kinds of
                // container.
                if (!parent.exists())
                    create(parent);
                file.create(stream, false, new SubProgressMonitor(monitor, 1000));
            }

        } catch (UnsupportedEncodingException x) {
            String message= MessageFormat.format(MXMLMessages.getString("MXMLDocumentProvider.2"), encoding); //$NON-NLS-1$
            IStatus s= new Status(IStatus.ERROR, "org.eclipse.ui.editors", 0, message, x); //$NON-NLS-1$
            throw new CoreException(s);
        } finally {
            // Runs on success and on failure, so the progress task is always closed.
            monitor.done();
        }
    }
    
    private void create(IContainer parent) throws CoreException 
    {
        if (parent instanceof IFolder) {
            IFolder folder= (IFolder) parent;
            folder.create(true, true, null);
        }
    }
    
	private String getCharsetForNewFile( IFile targetFile, IDocument document ) {
		String charset = null;
		try {
			// only a charset set explicitly on the file
			charset = targetFile.getCharset( false );
		} catch( CoreException ce ) {
			// ignore
		}
		// getCharset(false) gives only a charset set on the file itself, not one inherited from a
		// folder or project, so inherited settings do not block detection below.
		if( charset != null ) {
			return charset;
		}
		
		// detect the charset from the document content
		Reader reader = new BufferedReader( new StringReader( document.get() ) );
				
		try {
			QualifiedName[] supportedOptions = { IContentDescription.CHARSET, IContentDescription.BYTE_ORDER_MARK };
			// The file name lets the content type manager pick a content type, whose describer
			// reads the text for a declared charset or a byte order mark; null means no type
			// matched.
			IContentDescription description = Platform.getContentTypeManager().getDescriptionFor( reader, targetFile.getName(), supportedOptions );
			
			if( description != null ) {
				// looked inside and found a charset
				charset = description.getCharset();
				if( charset != null ) {
					return charset;
				}
			}
		} catch( IOException ioe ) {
			// ignore
		} finally {
			try {
				reader.close();
			} catch( IOException ioe ) {
				// A failure to close the string reader is only logged and does not stop the
				// fallback.
				MXMLCorePlugin.log( MXMLMessages.getString("MXMLDocumentProvider.3"), ioe );
			}
		}
		
		// use parent
		try {
			// For example, a new file in a folder with its own default charset takes that charset;
			// if the parent lookup throws, the workspace encoding is used.
			IContainer parent = targetFile.getParent();
			charset = parent.getDefaultCharset();
		} catch( CoreException ce ) {
			charset = ResourcesPlugin.getEncoding();
		}
		
		return charset;
	}
	
	public IDocumentPartitioner getPartitioner() 
	{  
	    return new MXMLFastPartitioner();
	}
}

/*
 * Declares the editor document contract: JFace document extensions, adaptability, element-state
 * callbacks and the code-model document specification. On top of these it adds file binding, dirty
 * state, provider reference counting, and whitespace, column and blank-line queries.
 * BasicFlexDocument implements everything here except the createInstance methods, and its
 * element-state callbacks drive the dirty flag.
 */
package com.adobe.flexide.editorcore.document;

import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension;
import org.eclipse.jface.text.IDocumentExtension2;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.ui.texteditor.IElementStateListener;

public interface IFlexDocument extends IDocument, IDocumentExtension, IDocumentExtension2, IDocumentExtension3, IDocumentExtension4, IAdaptable, IElementStateListener, IDocumentSpecification
{
    
    public IFlexDocument createInstance();
    public IFlexDocument createInstance(String source);
    
    public IFile getIFile();
    public void setIFile(IFile file);
    
    public IPath getLocation();
    
    public boolean isDirty();
    /**
     * reference and dereference must be called with a provider that contains this document, or
     * they throw.
     */
    public void reference(AbstractFlexDocumentProvider node) throws Exception;
    public void dereference(AbstractFlexDocumentProvider node) throws Exception;
    public int getReferenceCount();
    public boolean isExternalFile();
    
    /**
     * Returns the first index in offset..end that is not whitespace, or end.
     */
    public int findEndOfWhitespace(int offset, int end) throws BadLocationException;
    
    public int findEndOfWhitespace(int offset, int end, boolean ignoreTab) throws BadLocationException;
    
    public int findEndOfWhitespaceReverse(int offset, int start) throws BadLocationException;
    
    public String getLineWhitespace(int offset) throws BadLocationException;  
    
	public int getStartColumnForLine( int line ) throws BadLocationException;

	public int getStartColumnForLineAtOffset( int offset ) throws BadLocationException;

	public int getColumnForOffset( int offset ) throws BadLocationException;
    
    public boolean isEndOfLine(String str, int length);
    
    public boolean isPrecededByBlankLine(int offset) throws BadLocationException;
    
    public boolean isFollowedByBlankLine(int offset) throws BadLocationException; 
    
    public void dispose();
    
    
}

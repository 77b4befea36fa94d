/*
 * Wraps an IDocumentSpecification as a compiler file specification, so content is read through the
 * wrapped document's own reader. Hashing and equality go only by that document, and the spec
 * always reports itself as an open document.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.filespecs.BaseFileSpecification;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.io.FileNotFoundException;
import java.io.Reader;

public class FileDocumentSpecification extends BaseFileSpecification
{
    //----------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------
    
    public FileDocumentSpecification(String inFileName, IDocumentSpecification inDocument)
    {
        super(inFileName);
        
        // Must not be null: createReader, hashCode and equals all dereference it.
        fDocument = inDocument;
    }
    
    //----------------------------------------------------------------------
    //
    // Variables
    //
    //----------------------------------------------------------------------
    
    protected IDocumentSpecification fDocument;
    
    //----------------------------------------------------------------------
    //
    // Methods
    //
    //----------------------------------------------------------------------
    
    @Override
    public Reader createReader() throws FileNotFoundException
    {
        return fDocument.createReader();
    }
    
    @Override
    public int hashCode()
    {
        // Hashing the document keeps hashCode consistent with equals, which compares only the
        // documents.
        return fDocument.hashCode();
    }
    
    @Override
    public boolean equals(Object another)
    {
        if (this == another)
            return true;
        
        if (!(another instanceof FileDocumentSpecification))
            return false;
        
        FileDocumentSpecification otherFile = (FileDocumentSpecification) another;
        // The file name given to the constructor plays no part, so two specs with different names
        // but the same document are equal.
        if (fDocument.equals(otherFile.fDocument))
            return true;
        
        return false;
    }
    
    public IDocumentSpecification getDocument()
    {
        return fDocument;
    }
    
    @Override
    public long getLastModified()
    {
        // An open document is always treated as newer than the file on disk.
        return super.getLastModified() + 1;
    }
    
    @Override
    public boolean isOpenDocument()
    {
        return true;
    }
}

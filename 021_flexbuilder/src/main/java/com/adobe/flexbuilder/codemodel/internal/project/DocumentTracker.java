package com.adobe.flexbuilder.codemodel.internal.project;

import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

/**
 * Used to track all documents that are currently open in the project.
 * We provide a mapping from a document to the path and back again
 * for fast lookups.
 */
public class DocumentTracker 
{
    protected HashMap fPathToDocumentMap;
    protected HashMap fDocumentToPathMap;
    protected HashMap fDocumentToCounterMap;

    /**
     * Creates the tracker
     */
    public DocumentTracker()
    {
        fPathToDocumentMap = new HashMap();
        fDocumentToPathMap = new HashMap();
        fDocumentToCounterMap = new HashMap();
    }

    /**
     * Register's a document
     */
    public void registerOpenDoc(IDocument document, IPath path)
    {
        int counter = 1;

        // Insert or update
        if (fDocumentToCounterMap.containsKey(document))
        {
            counter = ((Integer)fDocumentToCounterMap.get(document)).intValue() + 1;
        }

        // Registering a document under a new path drops the old path's mapping to it.
        fPathToDocumentMap.remove(getPathForDocument(document), document);
        fPathToDocumentMap.put(path, document);
        fDocumentToPathMap.put(document, path);
        fDocumentToCounterMap.put(document, new Integer(counter));
    }

    /**
     * Unregister's a document created by registerOpenDoc()
     */
    public boolean unregisterOpenDoc(IDocument document)
    {
        // Returns true only when the last registration is removed and the document is dropped from
        // every map.
        if (!fDocumentToCounterMap.containsKey(document))
        {
            return false;
        }
        else
        {
            Integer counter = (Integer)fDocumentToCounterMap.get(document);
            if (counter.intValue() > 1)
            {
                counter = new Integer(counter.intValue() - 1);
                fDocumentToCounterMap.put(document, counter);
                return false;
            }
            else
            {
                IPath path = getPathForDocument(document);

                // The most recent path is the only one still mapped to the document.
                if (path != null)
                {
                    fPathToDocumentMap.remove(path);
                }
                fDocumentToPathMap.remove(document);
                fDocumentToCounterMap.remove(document);
                return true;
            }
        }
    }

    /**
     * Returns the IDocument object matching the input path
     */
    public IDocument getDocumentForPath(IPath path)
    {
        return (IDocument)fPathToDocumentMap.get(path);
    }

    /**
     * Gets the IPath matching the input IDocument object
     */
    public IPath getPathForDocument(IDocument document)
    {
        return (IPath)fDocumentToPathMap.get(document);
    }
}

/*
 * Fans one set of document listeners out over every document connected to it, so a listener added
 * once hears edits to all tracked documents. Connects are counted per document: listeners are
 * attached on the first connect and detached only when the count drops back to zero. addListener
 * and removeListener act on whichever documents are connected at that moment.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.project.ICodeChangeProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/** ***************************************
 * Tracks and forwards messages to the listeners 
 * of the document being edited.
 * ****************************************/
public class CodeChangeProxy  implements ICodeChangeProxy
{	
	/**
	 * fListeners and fDocuments hold the current attachments; fRefCounter maps each connected
	 * document to its number of outstanding connect calls, stored as an Integer.
	 */
	protected ArrayList fListeners;
	protected ArrayList fDocuments;	
	protected HashMap fRefCounter;
	
    /**
     * Creates the tracker
     */
	public CodeChangeProxy()
	{
		fListeners = new ArrayList();
		fDocuments = new ArrayList();
		fRefCounter = new HashMap();
	}
		
	/**
	 * Adds a listener to the change list
	 * @param listener Listener to add
	 */
	public void addListener(IDocumentListener listener)
    {       
        // Attaches to documents that are already connected; documents connected later pick the
        // listener up in connect.
        Iterator iter = fDocuments.iterator();
        while (iter.hasNext())
        {
        	IDocument curDoc = (IDocument)iter.next();
        	curDoc.addDocumentListener(listener);
        }    	
    	
        fListeners.add(listener);
    }

	/**
	 * Removes a listener from the change list
	 * @param listener Listener to remove
	 */
    public void removeListener(IDocumentListener listener)
    {
    	// Only a listener that was added is detached, so removing an unknown listener changes
    	// nothing.
    	if (fListeners.indexOf(listener) != -1)
        {
            Iterator iter = fDocuments.iterator();
            while (iter.hasNext())
            {
            	IDocument doc = (IDocument)iter.next();
            	doc.removeDocumentListener(listener);
            }  
            
        	fListeners.remove(listener);
        }
    }
    
    /**
     * Add a new document to the list
     */
    public void connect(IDocument document)
    {
    	if (document != null)
    	{
        	// Listeners are attached only on the first connect; a repeat connect just raises the
        	// count, for example from 1 to 2, so a document never gets the same listener attached
        	// twice.
        	if (!fRefCounter.containsKey(document))
        	{
        		Iterator iter = fListeners.iterator();
        		while (iter.hasNext())
        		{
        			IDocumentListener cur = (IDocumentListener)iter.next();
        			document.addDocumentListener(cur);
        		}    	
        		
            	fDocuments.add(document);
            	fRefCounter.put(document, new Integer(1));
        	}
        	else
        	{
        		Integer counter = (Integer)fRefCounter.get(document);
            	fRefCounter.put(document, new Integer(counter.intValue() + 1));
        	}
    	}
    }

    /**
     * Closes the connection to a document
     */
    public void disconnect(IDocument document)
    {
    	if (document != null)
    	{
        	if (fRefCounter.containsKey(document))
        	{
        		// A document connected twice goes from 2 to 1 here and returns with its listeners
        		// still attached; the next disconnect reaches 0, drops the entry and detaches
        		// everything. A document with no count entry also goes on to the detach steps.
        		int ref = ((Integer)fRefCounter.get(document)).intValue() - 1;
        		
        		if (ref > 0)
        		{
                	fRefCounter.put(document, new Integer(ref));
            		return;
        		}
        		
        		fRefCounter.remove(document);
        	}
        	
    		Iterator iter = fListeners.iterator();
    		while (iter.hasNext())
    		{
    			IDocumentListener cur = (IDocumentListener)iter.next();
    			document.removeDocumentListener(cur);
    		}  

    		fDocuments.remove(document);
    	}
    }
}

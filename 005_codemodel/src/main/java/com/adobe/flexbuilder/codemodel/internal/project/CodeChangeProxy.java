package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.project.ICodeChangeProxy;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecificationListener;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class is meant to be a proxy to all changes made in the code model and
 * the Eclipse workspace.  Programmers intending to support external changes
 * to the code model should hook into the exposed interfaces of this class.
 */
public class CodeChangeProxy implements ICodeChangeProxy 
{
	//----------------------------------------------------------------------
	//
	// Variables
	//
	//----------------------------------------------------------------------

    /**
     * List of registered document listeners.
     */
    protected ArrayList<IDocumentSpecificationListener> fListeners = new ArrayList<IDocumentSpecificationListener>();
    
    /**
     * Maps file system paths to the open documents used within the code model.
     */
    protected HashMap<IPath, IDocumentSpecification> fPathToDocumentMap = new HashMap<IPath, IDocumentSpecification>();
    
    /**
     * Maps open documents used within the code model to their current file system paths.
     */
    protected HashMap<IDocumentSpecification, IPath> fDocumentToPathMap = new HashMap<IDocumentSpecification, IPath>();
    
    /**
     * Tracks the number of references to an IDocumentSpecification.
     */
    private final Multiset<IDocumentSpecification> documentRefCounts = HashMultiset.create();
	
	//----------------------------------------------------------------------
	//
	// Methods
	//
	//----------------------------------------------------------------------
	
	/**
	 * Adds a listener that is attached to every connected document and to
	 * documents connected later.
	 */
	@Override
	public void addListener(IDocumentSpecificationListener inListener)
	{
        // Existing documents get the listener now; connect attaches it to later ones.
        Iterator<IDocumentSpecification> iter = fDocumentToPathMap.keySet().iterator();
        while (iter.hasNext())
        {
            IDocumentSpecification curDoc = iter.next();
            curDoc.addDocumentListener(inListener);
        }
        
        fListeners.add(inListener);
	}
    
    /**
     * Rebuilds the path mappings from the current paths of the connected documents.
     */
    public void refreshDocumentInformation()
    {
        // Rebuilt from scratch because documents may have moved since they were connected.
        fPathToDocumentMap.clear();
        Iterator<Map.Entry<IDocumentSpecification, IPath>> it = fDocumentToPathMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<IDocumentSpecification, IPath> entry = it.next();
            IDocumentSpecification key = entry.getKey();
            IPath path = new Path(key.getPath());
            // Changing the value through the entry leaves the map's key set unchanged, so this is
            // safe during iteration.
            entry.setValue(path);
            fPathToDocumentMap.put(path, key);
        }
    }
	
    
	/**
	 * Removes a listener that would have received updates when code changes.
	 */
	@Override
	public void removeListener(IDocumentSpecificationListener inListener)
	{
        // Listeners not registered are ignored, so an unknown listener is never removed from
        // documents.
        if(fListeners.indexOf(inListener) != -1)
        {
            // Remove the listener from all connected documents and then
            // from our listener list so it isn't attached to documents
            // connected later.
            Iterator<IDocumentSpecification> iter = fDocumentToPathMap.keySet().iterator();
            while (iter.hasNext())
            {
                IDocumentSpecification doc = iter.next();
                doc.removeDocumentListener(inListener);
            }
            
            fListeners.remove(inListener);
        }
	}
	
	/**
	 * Notifies the awareness infrastructure that the document is open and is
	 * associated with a file on the disk.
	 */
	public void connect(IDocumentSpecification inDocument, IPath inPath)
	{
        if (inDocument != null)
        {
            // A document may be connected more than once; it is only
            // registered on its first connection.
            int previousDocRefCount = documentRefCounts.add(inDocument, 1);
            if (previousDocRefCount == 0)
            {
                Iterator<IDocumentSpecificationListener> iter = fListeners.iterator();
                while (iter.hasNext())
                {
                    IDocumentSpecificationListener cur = iter.next();
                    
                    inDocument.addDocumentListener(cur);
                }
                
                // The path is recorded only on the first connect; later calls with another path
                // are ignored.
                fDocumentToPathMap.put(inDocument, inPath);
                fPathToDocumentMap.put(inPath, inDocument);
            }
        }
	}

    
    /**
     * Disconnects the document from the awareness system once its last
     * connection is released.
     */
    public boolean disconnect(IDocumentSpecification inDocument, IPath inPath)
    {
        assert inDocument != null;
        // Returns the count before removal; zero for an unknown document, in which case nothing
        // changes.
        int previousDocRefCount = documentRefCounts.remove(inDocument, 1);
        // Only the last release, previous count 1, unregisters; earlier releases return false.
        if (previousDocRefCount != 1)
            return false;
        
        Iterator<IDocumentSpecificationListener> iter = fListeners.iterator();
        while (iter.hasNext())
        {
            IDocumentSpecificationListener cur = iter.next();
            
            inDocument.removeDocumentListener(cur);
        }
        
        IPath storedPath = fDocumentToPathMap.remove(inDocument);
        // Removed by the stored path, which may differ from the caller's one after a refresh.
        fPathToDocumentMap.remove(storedPath);
        return true;
    }
    
    public IPath getPathForDocument(IDocumentSpecification doc)
    {
        return fDocumentToPathMap.get(doc);
    }
    
    @Override
    public IDocumentSpecification getDocumentForPath(IPath inPath)
    {
        if (inPath != null)
            return fPathToDocumentMap.get(inPath);

        return null;
    }
    
    /**
     * Called to inform this awareness object that the state of the libraries,
     * files, etc. has changed; refreshes all connected MXML data providers.
     */
    public void projectDescriptionChanged()
    {
        Iterator<IDocumentSpecification> iter = fDocumentToPathMap.keySet().iterator();
        while (iter.hasNext())
        {
            IDocumentSpecification doc = iter.next();
            // Only MXML data providers are refreshed; other documents are skipped.
            if (doc instanceof IMXMLDataProvider)
            {
                IMXMLDataProvider docData = (IMXMLDataProvider) doc;
                docData.refresh();
            }
        }
    }
}

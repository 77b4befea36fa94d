/*
 * Keeps ordered lists of file handlers, container handlers and parse-event listeners, and answers
 * each request by asking the handlers in the order they were added. The first handler whose answer
 * passes a per-method acceptance test wins, and the rest are not consulted. Registration order
 * therefore decides which handler parses a file that several could take. The parsing event methods
 * fan each event out to every registered listener.
 */
package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceHandlerManager
{

    /**
     * Holds what one handler produced for a file. The manager treats a result as accepted only if
     * its include tokens are non-null (token pass) or its base node is non-null (full parse).
     */
    public static class ParseResult
    {
        protected List fIncludeTokens;
        protected List fIncludeStatements;
        protected IASNode fBaseNode;
        public ParseResult(List includeTokens, List includeStatements, IASNode baseNode)
        {
        	fIncludeTokens = includeTokens;
        	fIncludeStatements = includeStatements;
        	fBaseNode = baseNode;
        }
        /**
		 * @return Returns the includeTokens.
		 */
		public List getIncludeTokens()
		{
			return fIncludeTokens;
		}
		/**
		 * @return Returns the includeStatements.
		 */
		public List getIncludeStatements()
		{
			return fIncludeStatements;
		}
		/**
		 * @return Returns the baseNode.
		 */
		public IASNode getBaseNode()
		{
			return fBaseNode;
		}
		/**
		 * @param baseNode The new baseNode
		 */
		public void setBaseNode(IASNode baseNode)
		{
			fBaseNode = baseNode;
		}
    }

    /**
     * Handlers are consulted in insertion order, and duplicates are allowed, so a handler added
     * twice is simply asked twice.
     */
    private ArrayList fFileHandlers = new ArrayList();
    private ArrayList fContainerHandlers;
    /**
     * Listeners are called in registration order, and registering one twice makes it receive every
     * event twice.
     */
    private ArrayList fEventListeners;

    public ResourceHandlerManager()
    {
    	fContainerHandlers = new ArrayList();
    	fEventListeners = new ArrayList();
    }
    
    public void addFileHandler(IFileHandler handler)
    {
        fFileHandlers.add(handler);
    }
    
    public void addContainerHandler(IContainerHandler handler)
    {
        fContainerHandlers.add(handler);
    }
    
    /**
     * Returns false when no container handlers are registered.
     */
    public boolean canInspectContainer(IFileSpecification fileSpec)
    {
        for (Iterator iter = fContainerHandlers.iterator(); iter.hasNext();)
		{
			IContainerHandler handler = (IContainerHandler) iter.next();
			if (handler.canInspectContainer(fileSpec))
			{
				return true;
			}
		}
    	return false;
    }
    
    /**
     * Entries that are not FileSpecification instances are never offered to handlers and yield
     * null, as does an entry every handler answers with null.
     */
    public List inspectContainer(IFileSpecification entry)
	{
		if (entry instanceof FileSpecification)
		{
			for (Iterator iter = fContainerHandlers.iterator(); iter.hasNext();)
			{
				IContainerHandler handler = (IContainerHandler) iter.next();
				List out = handler.inspectContainer(entry);
				if (out != null)
				{
				    return out;
				}
			}
		}
		return null;
	}

    public boolean canParseFile(IFileSpecification fileSpec)
    {
        for (Iterator iter = fFileHandlers.iterator(); iter.hasNext();)
		{
			IFileHandler handler = (IFileHandler) iter.next();
			if(handler.canParseFile(fileSpec)){
			    return true;
			}
		}
    	return false;
    }
    
    /**
     * A non-null result whose include tokens are null still counts as declined, so the loop moves
     * on to the next handler.
     */
    public ParseResult parseToASTokens(IFileSpecification fileSpec, ProjectUnitNode projectUnit)
	{
		for (Iterator iter = fFileHandlers.iterator(); iter.hasNext();)
		{
			IFileHandler handler = (IFileHandler) iter.next();
			ParseResult out = handler.parseToASTokens(fileSpec, projectUnit);
			if (out != null)
			{
			    if(out.getIncludeTokens() != null)
			    	return out;
			}
		}
		return null;
	}

	/**
	 * A handler can decline by returning null or a result without a base node. SWCFileHandler
	 * returns an all-null result for non-SWC paths, which this loop passes over.
	 */
	public ParseResult parseFile(IFileSpecification fileSpec,  boolean isPreloading, ProjectUnitNode projectUnit)
	{
		for (Iterator iter = fFileHandlers.iterator(); iter.hasNext();)
		{
			IFileHandler handler = (IFileHandler) iter.next();
			ParseResult out = handler.parseFile(fileSpec, isPreloading, projectUnit);
			if(out != null){
			    if(out.getBaseNode() != null)
			        return out;
			}
		}
		return null;
	}
	
	public void registerListener(IResourceHandlerListener eventLister)
	{
		fEventListeners.add(eventLister);
	}

	public void unregisterListener(IResourceHandlerListener eventLister)
	{
		// ArrayList.remove(Object) drops only the first matching entry, so a listener registered
		// twice keeps one registration.
		fEventListeners.remove(eventLister);
	}
	
	/**
	 * Listeners are called synchronously on the caller's thread, and an exception from one stops
	 * delivery to those after it.
	 */
	public void parsingStart(String language, String pathName)
	{
		for (Iterator listenerIter = fEventListeners.iterator(); listenerIter.hasNext();)
		{
			IResourceHandlerListener listener = (IResourceHandlerListener) listenerIter.next();
			listener.parsingStart(language, pathName);
		} 
	}
	
	public void parsingStep(String language, String passID, String pathName, Object passData)
	{
		for (Iterator listenerIter = fEventListeners.iterator(); listenerIter.hasNext();)
		{
			IResourceHandlerListener listener = (IResourceHandlerListener) listenerIter.next();
			listener.parsingStep(language, passID, pathName, passData);
		} 
	}
	
	public void parsingEnd(String language, String pathName)
	{
		for (Iterator listenerIter = fEventListeners.iterator(); listenerIter.hasNext();)
		{
			IResourceHandlerListener listener = (IResourceHandlerListener) listenerIter.next();
			listener.parsingEnd(language, pathName);
		} 
	}

	/*
	returns the first handler result other than -1, or -1 if no handler accepts the name
	*/
    public int isValidName(String name,String extension)
    {
        // For example, SWCFileHandler answers 0 for every name, so if it is reached the scan stops
        // there and returns 0.
        for (Iterator iter = fFileHandlers.iterator(); iter.hasNext();)
		{
			IFileHandler handler = (IFileHandler) iter.next();
			int ret = handler.isValidName(name, extension);
			if(ret != -1)
			    return ret;
         }
        return -1;
    }

	
}

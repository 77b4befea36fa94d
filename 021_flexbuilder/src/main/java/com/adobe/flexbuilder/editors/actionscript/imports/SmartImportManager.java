package com.adobe.flexbuilder.editors.actionscript.imports;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import java.util.HashMap;

/**
 * Manager class for managing various SmartImportProcessors
 */
public class SmartImportManager 
{
	/**
	 * Lazy creation has no synchronization, so first use from two threads at once could create two
	 * managers.
	 */
	private static SmartImportManager fInstance;
	private HashMap fProcessors = new HashMap();
	
	/**
	 * Gets the instance of the singleton manager 
	 */
	public static SmartImportManager Instance()
	{
		if (fInstance == null)
			fInstance = new SmartImportManager();
		
		return fInstance;
	}
	
	private SmartImportManager()
	{
	}
	
	/**
	 * Register an import processor with for a specified file extension
	 * @param extension
	 * @param proc
	 */
	public void registerProcessor(String extension, ISmartImportProcessor proc)
	{
		// A later registration for the same extension replaces the earlier processor.
		fProcessors.put(extension, proc);
	}
	
	/** 
	 * Return a smart import processor associated with a specified document
	 * @param doc The document requesting a processor
	 * @return A valid SmartImportProcessor or null
	 */
	public ISmartImportProcessor getProcessor(IFlexDocument doc, int cursorOffset)
	{
		// Throws if the document has no IFile; an extension with no registered processor gives
		// null.
		Object obj = fProcessors.get(doc.getIFile().getFileExtension());
		if (obj != null)
		{
			try
			{
				// The registered object only serves as a prototype; each call gets a fresh
				// instance of its class, made through its no-argument constructor, so per-call
				// document and offset state is never shared. Failure to instantiate yields null.
				Object newObj = ((ISmartImportProcessor)obj).getClass().newInstance();
				ISmartImportProcessor proc = (ISmartImportProcessor)newObj;
				proc.setDocument(doc);
				proc.setCursorOffset(cursorOffset);
				return proc;
			}
			catch (InstantiationException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
		}

		return null;
	}
}

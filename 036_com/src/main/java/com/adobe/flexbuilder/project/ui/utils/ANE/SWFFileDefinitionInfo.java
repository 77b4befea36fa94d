package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;

/**
 * This class contain the SWF file definition for a particular SWC whose path is stored as Key.
 * Every time the definition is set for a SWC path token is incremented and it is set as value.
 */
public class SWFFileDefinitionInfo {

	/**
	 * Both maps are keyed by the workspace full path as an OS string, so two IFile handles for the
	 * same resource share one entry.
	 */
	private HashMap<String,Integer> defintionMapToken = new HashMap<String,Integer>();
	private HashMap<String,String[]> definitionMap = new HashMap<String,String[]>();
		
	/**
	 * Add a Swf file definition for a particular swc.
	 * @param targetFile
	 * @param definitions
	 */
	public int addDefinitions(IFile targetFile, String[] definitions)
	{	
		if( targetFile != null && targetFile.getFullPath() != null && targetFile.getFullPath().toOSString() != null)
		{
			String targetFileFullPath = targetFile.getFullPath().toOSString();
			if(definitionMap.containsKey(targetFileFullPath))
			{
				definitionMap.remove(targetFileFullPath);
			}
			
			definitionMap.put(targetFileFullPath, definitions);
			Integer currentToken = -1;
			if(defintionMapToken.containsKey(targetFileFullPath))
			{
				currentToken = defintionMapToken.get(targetFileFullPath);
			}
			// Starting from -1 makes the first stored token 0.
			currentToken = currentToken + 1;
			defintionMapToken.put(targetFileFullPath, currentToken);
			
			return currentToken;
		}
		return -1;
	}
	
	
	/**
	 * Returns the current token for a given SWC file.
	 * @param targetFile
	 * @return
	 */
	public int getCurrentToken(IFile targetFile)
	{
		if(targetFile != null && targetFile.getFullPath() != null)
		{
			String path = targetFile.getFullPath().toOSString();
			if(path != null && defintionMapToken.containsKey(path))
			{
				return defintionMapToken.get(path);
			}
		}
		return -1;
	}

	/*
	 * Gets the SWF file definition for a given swc file.
	 */
	public String[] getDefinitions(IFile targetFile)
	{
		if(targetFile != null && targetFile.getFullPath() != null)
		{
			String path = targetFile.getFullPath().toOSString();
			if(path != null && definitionMap.containsKey(path))
			{
				return definitionMap.get(path);
			}
		}
		return null;
	}
}

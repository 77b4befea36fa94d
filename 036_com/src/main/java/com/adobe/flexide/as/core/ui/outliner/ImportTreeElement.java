package com.adobe.flexide.as.core.ui.outliner;

/**
 * The tree element for import declarations.
 * 
 */
 
public class ImportTreeElement extends ActionScriptTreeElement
{              

	/**
	 * The fully qualified path to the file this import declaration came from.
	 */
	public String path;

	/**
	 * Creates an instance with the given id.
	 * @param id
	 */
	ImportTreeElement(String id)
	{
		// The nameStart and nameLength fields are later used to select just the imported name when
		// the file opens.
		super(id);
	}

	/**
	 * Used to indicate this is the start of the import container
	 */
	public boolean isStartImport = false;

	/**
	 * start offset of just the filename
	 */
	public int nameStart;
	
	/**
	 * length of just the filename	 
	 */
	public int nameLength; 
}

package com.adobe.flexbuilder.editors.actionscript.imports;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.IRegion;

/**
 * Interface for a service that inserts an import statement into a document.
 * 
 */
public interface ISmartImportProcessor
{
	//////////////////
	// setImportName //
	//////////////////
	public void setImportName(String importName);
	
	//////////////////
	// doInsert //
	//////////////////
	public IRegion doInsert();
	
	//////////////////
	// setDocument //
	//////////////////
	public void setDocument(IFlexDocument document);
	
	//////////////////
	// setCursorOffset //
	//////////////////
	public void setCursorOffset(int currentOffset);
}

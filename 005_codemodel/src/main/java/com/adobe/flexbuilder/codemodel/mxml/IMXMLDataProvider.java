package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.tree.as.IFileNode;

import org.eclipse.core.runtime.IPath;

/**
 * This interface is implemented by classes that need to point to a specific
 * MXML file in a project to which code model functionality is being applied. 
 *
 */
public interface IMXMLDataProvider {
	
	/**
	 * Parsed MXML for the file; refresh() re-reads it.
	 */
	public MXMLData getMXMLData();
	
	public PrefixMap getRootTagNamespaceMap();
	
	public IPath getIPath();
	
	public void refresh();
	
	/**
	 * Version that decides which core language getCoreMXMLLanguage returns.
	 */
	public MXMLVersion getMXMLVersion();

	public IMXMLCoreLanguage getCoreMXMLLanguage();
	
	public IFileNode getIFileNode();
	
	/**
	 * Bridge to compiler scope and file-node data for this file.
	 */
	public MXMLClassBridge getClassBridge();
}

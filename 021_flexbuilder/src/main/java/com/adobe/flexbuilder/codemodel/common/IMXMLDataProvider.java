package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;

import org.eclipse.core.runtime.IPath;

/**
 * An interface used in the context of a view to provide MXML definitions
 * to callers.
 */
public interface IMXMLDataProvider
{
	/**
	 * Returns the MXML data.
	 */
	public MXMLData getMXMLData();
	
	/**
	 * Maps each namespace prefix used in the document to its XML namespace.
	 */
	public PrefixMap getPrefixToXmlNamespaceMap();

	/**
	 * @return the file node of the document's class, or null
	 */
	public IFileNode getIFileNode();

	/**
	 * Reads the document again.
	 */
	public void refresh();

	/**
	 * @return the MXML version the document is written in
	 */
	public MXMLVersion getMXMLVersion();

	/**
	 * @return the core MXML language of the document's version
	 */
	public IMXMLCoreLanguage getCoreMXMLLanguage();

	/**
	 * @return the path of the document
	 */
	public IPath getPath();

	/**
	 * @return the bridge to the ActionScript class the document defines
	 */
	public MXMLClassBridge getClassBridge();
}

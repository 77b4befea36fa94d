package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

/**
 * Tree Element for mxml outline to indicate class or interface that is included in an mxml file.
 * This is the result of tag usage that indicates and element from a non-implicit namespace
 */
public class IncludedClassElement extends LinkableActionScriptTreeElement
{
	/**
	 * The path, start and end fields give the file and the range that a double click opens.
	 */
	public String path;
	public int start;
	public int end;
	
	IncludedClassElement(IDefinitionLink defLink, boolean deferChildren, String id)
	{
		super(defLink, deferChildren, id);
	}		
}

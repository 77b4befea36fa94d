/*
 * Contract for resolving the item at a character offset, from an open IASModel or from an IFile,
 * as an ASDefinition or an IDefinitionLink; the shown implementations return null when nothing
 * resolves.
 */
package com.adobe.flexide.as.core.lookup;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.document.IASModel;

import org.eclipse.core.resources.IFile;

public interface ILookupProcessor
{
	public ASDefinition getDefinition( IASModel model, int offset );
	public ASDefinition getDefinition( IFile file, int offset );
    public IDefinitionLink getDefinitionLink( IASModel model, int offset );
    public IDefinitionLink getDefinitionLink( IFile file, int offset );

}

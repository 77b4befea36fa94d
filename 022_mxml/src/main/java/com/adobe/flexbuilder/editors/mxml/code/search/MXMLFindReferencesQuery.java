/*
 * Adapts the find-all-references query to MXML documents by passing the inherited context and
 * definition provider through an MXMLQueryBridge. The bridge keeps, replaces or nulls them
 * according to the partition type at the search offset.
 */
package com.adobe.flexbuilder.editors.mxml.code.search;

import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.search.FindAllReferencesQuery;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

public class MXMLFindReferencesQuery extends FindAllReferencesQuery
{
    private MXMLQueryBridge fBridge = new MXMLQueryBridge();

    public MXMLFindReferencesQuery(int offset, IFlexDocument document, SearchScope scope)
    {
        super(offset, document, scope);
    }
    
    public IASNode getContext()
    {
    	// The superclass context is computed before the bridge decides whether to keep it or
    	// return null.
    	return fBridge.getContext(this, super.getContext());
    }
    
    public IDefinitionProvider getDefinitionProvider()
    {
    	return fBridge.getDefinitionProvider(this, super.getDefinitionProvider());
    }
}

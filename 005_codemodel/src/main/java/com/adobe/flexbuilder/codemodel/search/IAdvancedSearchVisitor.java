package com.adobe.flexbuilder.codemodel.search;

import org.apache.flex.compiler.tree.as.IASNode;

/**
 * This class allows callers of the CM search methods to postprocess the 
 * matches, if needed.
 * 
 * After the search engine has identified the nodes that are exact match
 * hits and any locations that require invalidation, the search engine calls 
 * back to the visitor to allow postprocessing. 
 * 
 * By default, no such visitor is used, and the default search behavior is
 * to assume all "exact match" nodes are valid matches, and to assume 
 * tokens in invalidatable nodes are not valid matches. 
 * 
 * If you implement this class, then you can override this behavior to
 * recheck the tokens in the potential matches to see if they are actually
 * valid matches, and to recheck nodes in the invalidation range to see if
 * they are valid matches (i.e., so you can catch shadowed definitions 
 * rather than assuming they will be invalid matches).  
 */
public interface IAdvancedSearchVisitor
{
	/**
	 * Postprocessing call. If we are looking at an exact match for the index term, 
	 * should we include it?  If you return true, then it is added to the list of 
	 * matches we return. 
	 */
	boolean accept(IASNode node);
}

/*
 * Runs the inherited find-all-references action on MXML, querying through MXMLFindReferencesQuery
 * at the active editor's caret offset in the active document within the given scope.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.code.search.MXMLFindReferencesQuery;

import org.eclipse.search.ui.ISearchQuery;

public class MXMLFindReferencesAction extends
		com.adobe.flexbuilder.editors.actionscript.ui.actions.FindAllReferencesAction
{
	public MXMLFindReferencesAction(SearchScope.SearchContext context)
	{
		super(context);
	}

	@Override
	protected ISearchQuery buildQuery(SearchScope scope)
	{
		return new MXMLFindReferencesQuery(EditorUtility.getActiveEditor().getInsertionPointOffset(), EditorUtility.getActiveDocument(), scope);
	}

}

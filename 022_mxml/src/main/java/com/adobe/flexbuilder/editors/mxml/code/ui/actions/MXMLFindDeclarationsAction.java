/*
 * Runs the inherited find-all-declarations action on MXML by building an MXMLFindDeclarationsQuery
 * from the active editor's caret offset, the active document and the given scope.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.code.search.MXMLFindDeclarationsQuery;

import org.eclipse.search.ui.ISearchQuery;

public class MXMLFindDeclarationsAction extends
		com.adobe.flexbuilder.editors.actionscript.ui.actions.FindAllDeclarationsAction
{
	public MXMLFindDeclarationsAction(SearchScope.SearchContext context)
	{
		super(context);
	}

	@Override
	protected ISearchQuery buildQuery(SearchScope scope)
	{
		return new MXMLFindDeclarationsQuery(EditorUtility.getActiveEditor().getInsertionPointOffset(), EditorUtility.getActiveDocument(),
				scope);
	}

}

/*
 * Holds the matches of one search query and tells the Eclipse search UI how they map to files and
 * editors. The same object serves as its own editor and file match adapter, so an open editor
 * shows the matches whose element equals its IFile. The label combines the query's definition
 * name, the current match count, the query name and a localized scope word.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * Wrapper for actionscript queries and results.
 */
public class ActionScriptSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter
{
    private ISearchQuery fQuery;

    public ActionScriptSearchResult(ISearchQuery query)
    {
        fQuery = query;
    }

    /**
     * Delegates straight to AbstractTextSearchResult, which stores the match under its element and
     * notifies listeners.
     */
    public void addMatch(Match match)
    {
        super.addMatch(match);
    }

    public void addMatches(Match matches[])
    {
        super.addMatches(matches);
    }

    /**
     * Both adapter getters return this instance, so the adapter methods below answer for the
     * editor and the file side alike.
     */
    public IEditorMatchAdapter getEditorMatchAdapter()
    {
        return this;
    }

    public IFileMatchAdapter getFileMatchAdapter()
    {
        return this;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getLabel()
    {
        // A null query, or one that is not an AbstractSearchQuery, gets an empty label, because
        // scope and name are read only through that class.
        if (fQuery == null || !(fQuery instanceof AbstractSearchQuery))
            return ""; //$NON-NLS-1$

        SearchScope scope = ((AbstractSearchQuery) fQuery).getScope();
        // The scope word defaults to workspace and is replaced only for the file or project
        // context.
        String where = Messages.getString("ActionScriptSearchResult.workspace"); //$NON-NLS-1$

        if (scope.getContext() == SearchScope.FILE_CONTEXT)
        {
            where = Messages.getString("ActionScriptSearchResult.file"); //$NON-NLS-1$
        }
        else if (scope.getContext() == SearchScope.PROJECT_CONTEXT)
        {
            where = Messages.getString("ActionScriptSearchResult.project"); //$NON-NLS-1$
        }

        // Passes four arguments in order: definition label, match count, query name and scope
        // word. Their placement is set by the localized pattern.
        return MessageFormat.format(Messages.getString("ActionScriptSearchResult.search"), //$NON-NLS-1$
                new Object[]
                {
                        fQuery.getLabel(), new Integer(getMatchCount()),
                        ((AbstractSearchQuery) fQuery).getName(), where
                });

    }

    public ISearchQuery getQuery()
    {
        return fQuery;
    }

    public String getTooltip()
    {
        return null;
    }

    /**
     * Only editors on workspace files get matches. Any other input, such as a SWC library view,
     * gets an empty array.
     */
    public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor)
    {
        IEditorInput input = editor.getEditorInput();
        if (input instanceof IFileEditorInput)
        {
            IFileEditorInput fileEditor = (IFileEditorInput) input;
            return getMatches(fileEditor.getFile());
        }
        return new ActionScriptMatch[0];
    }

    /**
     * A match is shown in an editor only if its element equals that editor's file, so SWC matches
     * never count as shown.
     */
    public boolean isShownInEditor(Match match, IEditorPart editor)
    {
        IEditorInput input = editor.getEditorInput();
        if (input instanceof IFileEditorInput)
        {
            IFileEditorInput fileEditor = (IFileEditorInput) input;
            if (match != null && match.getElement() != null)
            {
                return match.getElement().equals(fileEditor.getFile());
            }
        }
        return false;
    }

    public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file)
    {
        return getMatches(file);
    }

    /**
     * Only IFile elements map to files. A SWCResource element returns null, which keeps SWC
     * matches out of file-based views.
     */
    public IFile getFile(Object element)
    {
        if (element instanceof IFile)
        {
            return (IFile) element;
        }
        return null;
    }

}

/*
 * Describes a search as Lucene queries, plus the terms they look up in a given index reader. The
 * search is limited by file, folder and project lists and by a search context, each of which has a
 * getter and a setter.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.search.SearchScope;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

public interface IQuery
{

    public abstract Query[] getSearchQueries();

    public abstract Term[] getSearchedTerms(IndexReader reader);

    public abstract String[] getFiles();

    public abstract void setFiles(String[] files);

    public abstract String[] getProjects();

    public abstract String[] getFolders();

    public abstract void setFolders(String[] folders);

    public abstract void setProjects(String[] projects);

    public abstract SearchScope.SearchContext getSearchContext();
    public abstract void setSearchContext(SearchScope.SearchContext searchContext);

}

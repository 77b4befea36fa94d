package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;

/**
 * Document based search action.
 * <p>
 * This class is a sub-class of AbstractSearchAction and represents a base class for actions
 * that search within a single document.
 * <p>
 * The definition and the project are stored to created a query after the search operation
 * has been started. The project is retired from the current active editor where this query 
 * will be called from; when you find all references or declarations.
 */
public abstract class DocumentBasedSearchAction extends AbstractSearchAction
{
	private IProject fProject;
	private IDefinition fDefinition;
	
	/**
	 * Constructor.
	 * 
	 * @param context A SearchContext instance.
	 */
	public DocumentBasedSearchAction(SearchScope.SearchContext context)
	{
		super(context);
	}
	
	/**
	 * Retrieve the project associated with this search.
	 * 
	 * @return An IProject instance.
	 */
	protected IProject getProject()
	{
		return fProject;
	}
	
	/**
	 * Retrieve the definition being searched for.
	 * 
	 * @return An IDefinition instance.
	 */
	protected IDefinition getDefinition()
	{
		return fDefinition;
	}
	
	/**
	 * Find the definition and associated project.
	 * 
	 * @param offset The offset indicating where the search will start.
	 * @param document The document being searched.
	 */
	private void findDefinitionAndProject(int offset, IFlexDocument document)
	{
		try
		{
			// When the caret sits on an identifier character, one step forward puts the lookup
			// inside the word.
			char c = document.getChar(offset);
			
			if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c))
					offset++;
		}
		catch(BadLocationException e)
		{
		}
		
		// Project and definition lookup use the code model, so they run while holding its shared
		// lock.
		synchronized(CMFactory.getLockObject())
		{
			// A null document leaves both fields null; the getChar call above already throws a
			// NullPointerException in that case.
			if (document != null)
			{
				fProject = CMFactory.getManager().getProjectForDocument(document);
				
				if (fProject != null)
				{
					// The document is cast to IASModel; a document of another type fails here.
					IDefinitionLink link = LookupManager.Instance().getDefinitionLink((IASModel)document, offset);
					if (link != null)
						fDefinition = link.resolveLink();
				}
			}
		}
	}

	/**
	 * Retrieve the base search path.
	 * 
	 * @return An IPath instance.
	 */
	@Override
	protected IPath getBaseSearchPath()
	{
		return EditorUtility.getActiveDocument().getLocation();
	}
	
	/**
	 * Override run to make sure to clear old project and definition
	 * and re-initialize them based on the current document.
	 */
	@Override
	public void run()
	{
		// Cleared first so a failed lookup cannot reuse the project or definition from an earlier
		// run.
		fProject = null;
		fDefinition = null;
		
		findDefinitionAndProject(EditorUtility.getActiveEditor().getInsertionPointOffset(), EditorUtility.getActiveDocument());
		
		// Must run after the lookup, because buildQuery() reads the fields set by
		// findDefinitionAndProject.
		super.run();
	}
}

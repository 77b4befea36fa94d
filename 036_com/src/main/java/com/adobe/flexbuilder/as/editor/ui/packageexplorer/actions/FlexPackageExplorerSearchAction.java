/*
 * Turns a single selected source file or outline item in the package explorer into a definition to
 * search for. Each instance wraps an AbstractSearchAction whose base path and query come from
 * callbacks into this class, and run and getText forward to it. To build a query, the selection
 * gives a project and a definition link, the link is resolved under the code model lock, and the
 * result goes to the subclass's buildQuery. A selection other than exactly one file or outline
 * item gives a null path and a null query.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.as.editor.ui.actions.AbstractSearchAction;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerASOutlineContent;
import com.adobe.flexide.as.core.search.AbstractSearchQuery;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigatorAction;

/** 
 * Base class for AS Package Explorer search actions
 * 
 *
 */
abstract class FlexPackageExplorerSearchAction extends ResourceNavigatorAction
{
	
	/**
	 * Does the actual search work; it is assigned in the constructor only after the superclass
	 * constructor has returned.
	 */
	private AbstractSearchAction fSearchAction;
	
	public FlexPackageExplorerSearchAction(final IResourceNavigator navigator, final SearchScope.SearchContext searchContext)
	{		
		super(navigator, ""); //$NON-NLS-1$
		
		// The callbacks read the current selection each time they are called, so the path and
		// query reflect the selection when the search runs, not when the action was built.
		fSearchAction = new AbstractSearchAction(searchContext)
		{
			@Override
			protected IPath getBaseSearchPath()
			{
				return getSelectedResourcePath();
			}
			
			@Override
			protected ISearchQuery buildQuery(SearchScope scope)
			{
				return buildQueryBasedOnSelection(scope);
			}
		};
	}
	
	/**
	 * Implemented per kind of search; receives the definition as resolved from the link, with the
	 * code model project and the chosen scope.
	 */
	protected abstract AbstractSearchQuery buildQuery(IDefinition definition, IProject project, SearchScope scope);
	
	/**
	 * Gives the file system location of the selected file, or of the file behind a selected
	 * outline item; null for any other selection.
	 */
	private IPath getSelectedResourcePath()
	{
		Object selectedElement = getSelectedResource();
		
		if (selectedElement instanceof IFile)
		{
			IFile file = (IFile) selectedElement;
			return file.getLocation();
		}
		else if (selectedElement instanceof IFlexPackageExplorerASOutlineContent)
		{
			IFlexPackageExplorerASOutlineContent resourceContent = (IFlexPackageExplorerASOutlineContent) selectedElement;
			return resourceContent.getFile().getLocation(); 
		}
		
		return null;
	}
	
	/**
	 * Same selection rule as getSelectedResourcePath, but yields the workspace resource so its
	 * project can be looked up.
	 */
	private IResource getSelectedResource()
	{
		IStructuredSelection structuredSelection = getStructuredSelection();
		
		if (structuredSelection == null || structuredSelection.isEmpty() || structuredSelection.size() > 1)
		{
			return null;
		}
		
		Object selectedElement = structuredSelection.getFirstElement();
		
		if (selectedElement instanceof IFile)
		{
			IFile file = (IFile) selectedElement;
			return file;
		}
		else if (selectedElement instanceof IFlexPackageExplorerASOutlineContent)
		{
			IFlexPackageExplorerASOutlineContent resourceContent = (IFlexPackageExplorerASOutlineContent) selectedElement;
			return resourceContent.getFile();
		}
		
		return null;
	}
	
	private ISearchQuery buildQueryBasedOnSelection(SearchScope scope)
	{
		IStructuredSelection structuredSelection = getStructuredSelection();
		
		if (structuredSelection == null || structuredSelection.isEmpty() || structuredSelection.size() > 1)
		{
			return null;
		}
		
		Object selectedElement = structuredSelection.getFirstElement();
		
		IDefinitionLink definitionLink = null;
		
		IPath fileNodePath = getSelectedResourcePath();
		
		IProject project = getProject(getSelectedResource());
		
		if (selectedElement instanceof IFile)
		{
			// A whole file stands for its first supported top-level definition.
			definitionLink = getDefinitionLinkForFile(fileNodePath, project);
		}
		else if (selectedElement instanceof FlexPackageExplorerASOutlineContent)
		{
			FlexPackageExplorerASOutlineContent resourceContent = (FlexPackageExplorerASOutlineContent) selectedElement;
			definitionLink = resourceContent.getDefinitionLink();
		}
		
		if (project != null && definitionLink != null)
		{
			IDefinition definition = null;
			// Resolving the link reads the shared code model, so it takes the same lock as the
			// file lookup in getDefinitionLinkForFile.
			synchronized (CMFactory.getLockObject())
			{
				definition = definitionLink.resolveLink();
			}
			
			return buildQuery(definition, project, scope);			
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Finds the file's node in the project and returns a link for the first top-level definition
	 * that is a type, namespace, variable or function. For example, if the definitions come back
	 * as a class then a function, the link is to the class. Returns null when either argument is
	 * null, the project has no node for the path, or no definition qualifies.
	 */
	public IDefinitionLink getDefinitionLinkForFile(IPath fullFileLocation, IProject project)
	{
		if( fullFileLocation != null && project != null)
		{
			synchronized (CMFactory.getLockObject())
			{
				IFileNode fileNode = project.findFileNodeInProject(fullFileLocation);
				if (fileNode == null)
					return null;
				
				IDefinition[] definitions = fileNode.getTopLevelDefinitions(true, true);
				
				for (IDefinition curDef : definitions)
				{
					//we only support finding references to class, interfaces, namespaces, functions, and variables
					if( curDef instanceof ITypeDefinition  ||
						curDef instanceof INamespaceDefinition ||
						curDef instanceof IVariableDefinition ||
						curDef instanceof IFunctionDefinition )
					{
						Object adaptable = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(curDef), curDef); 
						return (IDefinitionLink)adaptable;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Maps the resource's workspace project to its code model project; a null resource gives null.
	 */
	private IProject getProject(IResource resource)
	{
		if (resource == null)
		{
			return null;
		}
		
		return FlexPackageExplorerContentManager.getCodeModelProject(resource.getProject());
	}
	
	@Override
	public void run()
	{
		fSearchAction.run();
	}
	
	@Override
	public String getText()
	{
		// The field is still null if this runs during the superclass constructor, because it is
		// assigned only afterwards.
		if (fSearchAction != null)
		{
			return fSearchAction.getText();
		}
		
		return null;
	}
}

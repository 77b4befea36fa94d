package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerContentProvider;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.AbstractFlexPackageExplorerLibrary;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.AbstractFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryType;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerReferencedLibraries;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSDK;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSDKLibrary;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexStringMatcher;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFileOutlineContent;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This filter class implements a ViewerFilter based on pattern matching.
 * Containers whose children are all filtered out are suppressed as well,
 * so the select methods record state in this class as they run.
 * 
 */
public class FlexPackageExplorerResourcePatternExclusionFilter extends ViewerFilter {
	
	private FlexStringMatcher fMatcher;
	/**
	 * Counts of filtered-out children. Files are keyed by their parent container object. Libraries
	 * are keyed by project name plus a type suffix, for example "demo%typeSDK".
	 */
	private Map<Object,Integer> fContainerCountMap = new HashMap<Object, Integer>();
	/**
	 * Full paths or labels of containers whose children were all filtered out. selectContainers
	 * hides any container matching one of them.
	 */
	private List<FlexStringMatcher> fContainerMatchers;
		
	/**
	 * While locked, select leaves the counts and container matchers unchanged.
	 */
	private boolean bIsLocked;
	
	public FlexPackageExplorerResourcePatternExclusionFilter()
	{
		clear();
	}
	
	/**
	 * Sets the pattern matching string to be used by the Viewer of this filter.
	 * @param pattern
	 */
	public void setPattern(String pattern)
	{
		// A new pattern unlocks the filter and drops all counts and matchers, which were recorded
		// against the previous pattern.
		bIsLocked = false;
		clear();
		fMatcher = new FlexStringMatcher(pattern,true,false);
	}
	
	
	/**
	 * State cleanup when updating the filter string
	 *
	 */
	public void clear()
	{
		fContainerMatchers  = new ArrayList<FlexStringMatcher>();
		fContainerCountMap.clear();
	}
	
	/**
	 * Do not allow additional filtering so that we can preFilter the tree before
	 * making the final revealed selection from the Viewer's Filter Dialog, or if
	 * the user has committed the dialog and we need to preFilter the tree in order
	 * to surface the selected items.
	 * @param isLocked
	 */
	public void setIsLocked(boolean isLocked)
	{
		bIsLocked = isLocked;
	}
	
	/**
	 * Use to prefilter content for background transformations.
	 * @param element
	 */
	public void preFilter(Object element)
	{
		//Ensure the filter is not locked from
		//previous use.
		if( !bIsLocked )
		{
			// Children come from a new content provider on every call.
			Object[] children = new FlexPackageExplorerContentProvider().getChildren(element);
			
			/*
			 * Walk the children so that the filter state is recorded for
			 * files and libraries, recursing into containers.
			 */
			for(int i=0;i<children.length;i++)
			{
				Object child = children[i];
				if(       child instanceof IFile 
                       || child instanceof AbstractFlexPackageExplorerLibrary )
				{
					// select is called only to record counts; its result is ignored. The viewer
					// and parent are passed as null.
					select(null,null,child);
				}
				else  if( element instanceof IContainer 
						  || element instanceof IFlexPackageExplorerContainer
						  || element instanceof FlexPackageExplorerSDK
						  || element instanceof FlexPackageExplorerReferencedLibraries)
				{
					// Other children are recursed into only when the element being walked is one
					// of these container kinds.
					preFilter(child);
				}
			}		
		}
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The checks short-circuit. Outline content passes without touching state. A later check,
		// with its counting, runs only when every earlier check returned false.
		return (    
					  element instanceof IFlexPackageExplorerFileOutlineContent
					  || selectFiles(parentElement,element) 
					  || selectContainers(element) 
					  || selectLibraryFiles(element)
					  || selectLibraryContainers(element)
				         );
	}

	/**
	 * Evaluate the filter for a library file
	 * @param element
	 * @return
	 */
	public boolean selectLibraryFiles(Object element)
	{
		/*
		 * Library packages, types and outline content are always selected.
		 * A library itself is selected only if its label matches; otherwise it
		 * is counted against its SDK or referenced libraries container.
		 */
		String name = null;
		boolean matchesLibrary = false;
		if(element instanceof AbstractFlexPackageExplorerLibrary)
		{
			name = ((AbstractFlexPackageExplorerLibrary)element).getLabel();
		}
		else if (    element instanceof FlexPackageExplorerLibraryPackage 
				|| element instanceof FlexPackageExplorerLibraryType
				|| element instanceof FlexPackageExplorerLibraryOutlineContent )
		{
			matchesLibrary = true;
		}
		
		if(    name != null 
			&& fMatcher != null 
			&& fMatcher.match(name))
		{
			matchesLibrary = true;
		}

		// Unmatched libraries are counted once per call while unlocked. Three unmatched SDK
		// libraries in project "demo" bring "demo%typeSDK" to 3.
		if(            !bIsLocked
				    && !matchesLibrary 
				    && element instanceof AbstractFlexPackageExplorerLibrary)
		{
			String libType = null;
			/*
			 * SDK libraries and other referenced libraries are counted
			 * under two different type labels.
			 */
			if( element instanceof FlexPackageExplorerSDKLibrary)
			{
				libType = "%typeSDK";
			}
			else
			{
				libType = "%typeReferencedLibraries";
			}
			
			// The library's parent must be an IActionScriptProject, or this cast throws.
			IProject proj = ((IActionScriptProject)((AbstractFlexPackageExplorerLibrary)element).getParent()).getProject();
			// selectLibraryContainers builds its key from getProject().getName() plus getType().
			// These suffixes must equal those getType values, or the counts are never found.
			String containerPath = proj.getName() + libType;
			Integer containerCount = fContainerCountMap.get(containerPath);
			if(containerCount == null)
			{
				containerCount = new Integer(1);
			}
			else
			{
				containerCount = new Integer(containerCount.intValue()+1);
			}
			fContainerCountMap.put(containerPath, containerCount);
		}
		
		return matchesLibrary;
		
	}
	
	/**
	 * If the leaf nodes of the classpath library tree have been cut by sibling filter,
	 * then cut all paths back to the node in question that eliminate all non-filtered
	 * children.
	 * 
	 * @param element
	 * @return
	 */
	public boolean selectLibraryContainers(Object element)
	{
		boolean select = false;
		
		if(element instanceof FlexPackageExplorerSDK ||
		   element instanceof FlexPackageExplorerReferencedLibraries)
		{
			select = true;
		
			String libType = ((AbstractFlexPackageExplorerLibraryPathChild)element).getType();
			IProject proj = ((AbstractFlexPackageExplorerLibraryPathChild)element).getProject();
			String containerPath = proj.getName() + libType;
			Integer filteredChildrenCount = fContainerCountMap.get(containerPath);
			
			int numChildren = new FlexPackageExplorerContentProvider().getChildren(element).length;
		
			// The container is hidden once its counted libraries reach its child count, for
			// example 3 counted and 3 children. With no count recorded, it stays shown.
			if(    filteredChildrenCount != null 
				&& filteredChildrenCount.intValue() >= numChildren)
			{
				select = false;
			}
		}
		
		return select;
	}
	
	/**
	 * Matches an Eclipse container path to a backing container model object.  If a container model object's
	 * internal content is fully removed by pattern filtering, its parents will also be suppressed from 
	 * view.
	 * 
	 * @param element The Eclipse container
	 * @return
	 */
	public boolean selectContainers(Object element)
	{
		boolean matchesContainer = false;
		try
		{
				// Closed projects skip this branch because members() cannot be read on them. The
				// closed-project check below handles them.
				if(element instanceof IContainer && !(element instanceof IProject && !((IProject)element).isOpen()) )
				{
					String matcherString = getContainerMatcherString(element);
					
					// Empty containers are not selected
					if(((IContainer)element).members().length == 0 )
					{
						matchesContainer = false;
					}
					else
					{
						matchesContainer = true;
					}
					
					// The loop stops at the first matcher that hides the container.
					for(int i=0;i<fContainerMatchers.size() && matchesContainer;i++)
					{
						FlexStringMatcher matcher = fContainerMatchers.get(i);
						if(matcher.match(matcherString))
						{
							//Filter the path
							matchesContainer = false;
						}
					}
				}
				else if( element instanceof IFlexPackageExplorerContainer )
				{
					if( ((IFlexPackageExplorerContainer)element).getChildren().length == 0 )
					{
						matchesContainer = false;
					}
					else
					{
						matchesContainer = true;
					}
					
					// This case matches on the container's label, as recorded by addParentContainerFilter.
					String matcherString = getContainerMatcherString(element);
					for(int i=0;i<fContainerMatchers.size() && matchesContainer;i++)
					{
						FlexStringMatcher matcher = fContainerMatchers.get(i);
						if(matcher.match(matcherString))
						{
							//Filter the path
							matchesContainer = false;
						}
					}
				}
			
			//Wholesale suppress any closed project from the project itself on
			if(    element instanceof IProject 
				&& !((IProject)element).isOpen() )
			{
				matchesContainer = false;
				
				//Keep the closed project if the pattern matches its name.
				if( fMatcher != null )
				{
					if(fMatcher.match(((IProject)element).getName()))
					{
						matchesContainer = true;
					}
				}
			}
		}
		catch(CoreException e)
		{
		}
		// If members() throws, the container stays unselected.
		return matchesContainer;
	}
	
	//Get the matcher string for a container resource
	private String getContainerMatcherString(Object element)
	{
		// Returns null for any other element type.
		String matcherString = null;
		if( element instanceof IContainer)
		{
			matcherString = ((IContainer)element).getFullPath().toString();
		}
		else if( element instanceof IFlexPackageExplorerContainer )
		{
			matcherString = ((IFlexPackageExplorerContainer)element).getLabel();
		}
		return matcherString;
	}
	
	//Get the parent container object for the given resource
	private Object getParentContainer(Object resource)
	{
		Object parent = null;
		parent = new FlexPackageExplorerContentProvider().getParent(resource);
		return parent;
	}
	
	public boolean selectFiles(Object parentElement, Object element)
	{
		
		boolean matchesFile = false;
		if(element instanceof IFile)
		{
			String name  = ((IFile)element).getName();
				
			Object parentContainer = getParentContainer(element);
		
			if(fMatcher != null)
			{
				if(fMatcher.match(name))
				{
					matchesFile = true;
				}
				//Count the children
				else if(!bIsLocked )
				{
					// Only files that do not match the pattern are counted, keyed by the parent
					// container object.
					Integer count = fContainerCountMap.get(parentContainer);
					if(count == null)
					{							
						count = new Integer(0);
					}
					
					count = new Integer(count.intValue()+1);
					// With 4 children and this being the 4th filtered file, the count reaches 4 >=
					// 4, and the parent is marked as filtered.
					fContainerCountMap.put(parentContainer, count);
					/*
					 * Only add in a parent if the parent has a tally of filtered children gte to 
					 * its number of children.
					 */
					addParentContainerFilter(count.intValue(), parentContainer);	
				}				
			}
		}
		return matchesFile;
	}

	
	/*
	 * Filters out the container once all of its children are filtered,
	 * and propagates the count up to its ancestors.
	 */
	private void addParentContainerFilter(int filteredChildrenCount, Object container)
	{
		//Scan up the ancestors if there are no siblings
		if(!bIsLocked )
		{
			int containerSize = 0;
			
			// The child count includes subcontainers. A folder therefore hides only after each
			// non-empty subfolder has itself been fully filtered and counted into it.
			containerSize = new FlexPackageExplorerContentProvider().getChildren(container).length;
			
			if(filteredChildrenCount >= containerSize)
			{
				String path = null;
				
				Object parentContainer = getParentContainer(container);
								
				if(container instanceof IContainer)
				{
					path = ((IContainer)container).getFullPath().toString();
				}
				else if(container instanceof IFlexPackageExplorerContainer)
				{
					path = ((IFlexPackageExplorerContainer)container).getLabel();
				}
				
				fContainerMatchers.add(new FlexStringMatcher(path,false,false));
				
				Integer parentCount = fContainerCountMap.get(parentContainer);
				if(parentCount == null)
				{							
					parentCount = new Integer(1);
				}
				else
				{
					parentCount = new Integer(parentCount.intValue()+1);
				}
				
				// The walk stops at the top, where there is no parent. The computed count is not
				// stored there.
				if( parentContainer != null )
				{
					//Note: We do an actual put here to ensure that ancestor containers are working for
					//      further matches.
					fContainerCountMap.put(parentContainer, parentCount);
					
					addParentContainerFilter(parentCount.intValue(), parentContainer);
				}
			}
		}
	}
}

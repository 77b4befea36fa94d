package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerImages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A singleton class for getting a preference store for the different ViewerFilters, and an accessor 
 * for getting the list of ViewerFilter objects defined globally by the package explorer.  
 * 
 * A typical ViewerFilter implementation will use this manager to access the preferences for enablement flags, and
 * to access the other package explorer filters.
 */
public class FlexPackageExplorerFilterPreferenceManager {
	
	/**
	 * Both fields are static, but the private constructor sets fFilters, so fFilters is only valid
	 * after getInstance has run once.
	 */
	private static FlexPackageExplorerViewerFilterList fFilters;
	private static FlexPackageExplorerFilterPreferenceManager fFilterManager;
		
	
	public class FlexPackageExplorerViewerFilterList implements IFilterTreeRoot
	{
				
		/**
		 * LinkedHashSet keeps root filters in the order they were added, and adding the same node
		 * twice keeps one entry.
		 */
		private LinkedHashSet<IFilterTreeNode> fFilterMap = new LinkedHashSet<IFilterTreeNode>(); 
		
		public FlexPackageExplorerViewerFilterList()
		{
		}
		
		public IFilterTreeNode[] getChildren() {
			return fFilterMap.toArray(new IFilterTreeNode[0]);			
		}
		
		public void addFilter(IFilterTreeNode filter)
		{
			fFilterMap.add(filter);
		}
		
				
		/**
		 * The result is in flattened order: children come before their parent, and facade nodes
		 * are left out. The cast back to IFilterTreeNode requires every flattened filter to also
		 * be a node.
		 */
		public IFilterTreeNode[] getEnabledFilters() {
			
			ArrayList<IFlexPackageExplorerViewerFilter> allFilters = new ArrayList<IFlexPackageExplorerViewerFilter>();
			flattenNodes(allFilters, getChildren());

			ArrayList<IFilterTreeNode> enabledFilters = new ArrayList<IFilterTreeNode>();
			for( int i=0;i<allFilters.size();i++ )
			{
				if( allFilters.get(i).isEnabled() )
				{
					enabledFilters.add((IFilterTreeNode)allFilters.get(i));
				}
			}
			
			return enabledFilters.toArray(new IFilterTreeNode[0]);
		}
		
	}
	
	/**
	 * Accessor for the singleton instance of this class
	 * @return
	 */
	public static FlexPackageExplorerFilterPreferenceManager getInstance()
	{
		if( fFilterManager == null )
		{
			fFilterManager = new FlexPackageExplorerFilterPreferenceManager();
		}
		return fFilterManager;
	}
		
	//Initiate the default package explorer viewer filters
	private IFilterTreeNode[] createDefaultFilters()
	{
		// Each child below adds itself to dotStar through its constructor. That is why only
		// dotStar and excludedClasses are returned as roots.
		FlexPackageExplorerPatternFilter dotStar = new FlexPackageExplorerPatternFilter(".*", IFlexPackageExplorerFilterConstants.FILTER_TEXT_DOT_STAR,null);
		
		FlexPackageExplorerPatternFilter asprops = new /*ClassName*/FlexPackageExplorerPatternFilter(
				IFlexPackageExplorerFilterConstants.FILTER_AS_PROPERTIES,/*New Filter Node's Parent*/ dotStar);
		
		FlexPackageExplorerPatternFilter flexprops = new /*ClassName*/FlexPackageExplorerPatternFilter(
				IFlexPackageExplorerFilterConstants.FILTER_FLEX_PROPERTIES,/*New Filter Node's Parent*/dotStar);
		
		FlexPackageExplorerPatternFilter flexlibprops = new /*ClassName*/FlexPackageExplorerPatternFilter(
				IFlexPackageExplorerFilterConstants.FILTER_FLEXLIB_PROPERTIES,/*New Filter Node's Parent*/dotStar);
		
		FlexPackageExplorerPatternFilter fxpProperties = new /*ClassName*/FlexPackageExplorerPatternFilter(
				".fxpProperties",/*New Filter Node's Parent*/dotStar);
			
		FlexPackageExplorerPatternFilter model = new /*ClassName*/FlexPackageExplorerPatternFilter(
				".model",/*New Filter Node's Parent*/dotStar);

		FlexPackageExplorerPatternFilter settings = new /*ClassName*/FlexPackageExplorerPatternFilter(
				".settings",/*New Filter Node's Parent*/dotStar);
		
		FlexPackageExplorerPatternFilter project = new /*ClassName*/FlexPackageExplorerPatternFilter(
				".project",/*New Filter Node's Parent*/dotStar);
		
		FlexPackageExplorerPatternFilter dsStore = new /*ClassName*/FlexPackageExplorerPatternFilter(
				".DS_Store",/*New Filter Node's Parent*/dotStar);
				
		// A null parent makes this a root node.
		AbstractFlexPackageExplorerViewerFilter excludedClasses = 
			new FlexPackageExplorerExcludedClassFilter(null,		
					FlexImageDatabase.get(FlexPackageExplorerImages.RESOURCE_ICON), 
					IFlexPackageExplorerFilterConstants.FILTER_TEXT_EXCLUDED_CLASSES);
		
		return new IFilterTreeNode[] {dotStar, excludedClasses};
	}
	
	//Gets the enablement information for the different package explorer filters from the preference store.
	private void initFiltersFromPreferences(IFilterTreeNode[] filters)
	{
		// Only nodes with a null parent are registered as roots; children are reached by recursion
		// and only get their enablement loaded. The key is type plus text, for example
		// "PATTERN_FILTER" + ".project" gives "PATTERN_FILTER.project". A key that was never
		// stored reads as false.
		for( int i = 0;i<filters.length;i++ )
		{
			if( filters[i].getParent() == null )
			{
				addRootFilter(filters[i]);
			}
			if( filters[i].hasChildren() )
			{
				initFiltersFromPreferences(filters[i].getChildren());
			}
			if( !filters[i].isFacade() )
			{
				String type = ((IFlexPackageExplorerViewerFilter)filters[i]).getType();
				String text = filters[i].getText();
				
				boolean isEnabled = ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean(type+text);
				
				((IFlexPackageExplorerViewerFilter)filters[i]).setEnabled(isEnabled);
			}
		}
	}

	//Update the different package explorer filters to be enabled or disabled, and update the preference store
	public void setEnabledFilters(Object[] enabledFilters)
	{
		// Membership uses List.contains, which compares with equals. Any filter missing from the
		// array is disabled, so the array must be the complete enabled set.
		List<Object> enabledFilterList = Arrays.asList(enabledFilters);

		IFilterTreeNode[] filters = fFilters.getChildren();
		
		ArrayList<IFlexPackageExplorerViewerFilter> flattened = new ArrayList<IFlexPackageExplorerViewerFilter>();
		flattenNodes(flattened, filters);
		
		for( int i=0;i<flattened.size();i++ )
		{
			if( enabledFilterList.contains(flattened.get(i)) )
			{
				flattened.get(i).setEnabled(true);
			}
			else
			{
				flattened.get(i).setEnabled(false);
			}
		}
		
		// Every update is written to the preference store at once, using the same type plus text
		// keys that the load step reads.
		writeFilterPreferences();
			
	}
	
	//Write the current filter object enablement to the preference store
	private void writeFilterPreferences()
	{	
		IPreferenceStore store = ActionScriptPlugin.getDefault().getPreferenceStore();
		
		IFilterTreeNode[] filterNodes = fFilters.getChildren();
		
		ArrayList<IFlexPackageExplorerViewerFilter> flattened = new ArrayList<IFlexPackageExplorerViewerFilter>();
		flattenNodes(flattened,filterNodes);
		
		for( int i=0;i<flattened.size();i++ )
		{
			IFlexPackageExplorerViewerFilter filter = flattened.get(i);
			String type = filter.getType();
			String prefName = type + ((IFilterTreeNode)filter).getText();
			boolean isEnabled = filter.isEnabled();
					
			store.setValue(prefName, isEnabled);
		}
	}
	
	/**
	 * The walk is post-order: a node's children are added before the node. Facade nodes contribute
	 * their children but never themselves.
	 */
	private void flattenNodes(List<IFlexPackageExplorerViewerFilter> flattened, IFilterTreeNode[] nodes)
	{
		for (int i=0;i<nodes.length;i++)
		{
			if( nodes[i].hasChildren() )
			{
				flattenNodes(flattened, nodes[i].getChildren());
			}
			if( !nodes[i].isFacade() )
			{
				flattened.add((IFlexPackageExplorerViewerFilter)nodes[i]);
			}
		}
	}
	
	/**
	 * Private constructor 
	 */
	private FlexPackageExplorerFilterPreferenceManager()
	{
		/*
		 * Init the filter list
		 */
		fFilters = new FlexPackageExplorerViewerFilterList();
		
		/*
		 * Init the default filters
		 */
		initFiltersFromPreferences(createDefaultFilters());
	}
			
	public IFilterTreeRoot getFilterTreeRoot()
	{
		return fFilters;
	}
	
	/**
	 * This writes into fFilters. The constructor creates the list before loading the defaults, and
	 * that loading calls this method.
	 */
	public void addRootFilter(IFilterTreeNode filter)
	{
		fFilters.addFilter(filter);
	}

	/**
	 * Returns an array of selected filter objects
	 * @return an array of selected filter objects
	 */
	public Object[] getEnabledFilters()
	{
		return fFilters.getEnabledFilters();
	}
}

/*
 * Keeps the definitions that every added IDefinitionFilter accepts. Filters are tested in the
 * order they were added, and testing stops at the first rejection.
 */
package com.adobe.flexide.as.core.contentassist;

import org.apache.flex.compiler.definitions.IDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompoundDefinitionFilter 
{

	public CompoundDefinitionFilter(IDefinition[] iDefinitions)
	{
		fDefinitions = iDefinitions;
	}
	
	public CompoundDefinitionFilter(IDefinition[] iDefinitions, IDefinitionFilter[] iFilters) 
	{
		this(iDefinitions);
		// fFilters is already set here, because its initializer runs inside the chained
		// constructor.
		fFilters.addAll(Arrays.asList(iFilters));
	} 
	
	public void addFilter(IDefinitionFilter iFilter)
	{
		fFilters.add(iFilter);
	}
	
	public IDefinition[] filter()
	{
		List<IDefinition> retVal = new ArrayList<IDefinition>();
		
		int size = fFilters.size();
		// With no filters the inner loop never runs, so valid stays false and filter returns an
		// empty array.
		boolean valid = false;
		
		for (int i = 0; i < fDefinitions.length; i++)
		{
			for (int j = 0; j < size; j++)
			{
				valid = fFilters.get(j).accept(fDefinitions[i]);
				if (!valid)
				{
					break;
				}
			}
			
			if (valid)
			{
				retVal.add(fDefinitions[i]);
			}
		}
		
		return retVal.toArray(new IDefinition[]{});
	}
	
	private ArrayList<IDefinitionFilter> fFilters = new ArrayList<IDefinitionFilter>();
	
	private IDefinition[] fDefinitions;

}

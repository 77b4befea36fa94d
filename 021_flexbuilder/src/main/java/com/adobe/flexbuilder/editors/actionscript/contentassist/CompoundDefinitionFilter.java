package com.adobe.flexbuilder.editors.actionscript.contentassist;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters a set of definitions, keeping those accepted by every added filter.
 */
public class CompoundDefinitionFilter
{
	private ArrayList fFilters;
	private IDefinition[] fDefinitions;
	
	public CompoundDefinitionFilter(IDefinition[] definitions)
	{
		fFilters = new ArrayList();
		fDefinitions = definitions;
	}
	
	public CompoundDefinitionFilter(IDefinition[] definitions, IDefinitionFilter[] filters)
	{
		this(definitions);
		// Filters run in the order given, and the first rejection skips the remaining ones.
		fFilters.addAll(Arrays.asList(filters));
	}
	
	public void addFilter(IDefinitionFilter filter)
	{
		fFilters.add(filter);
	}
	
	/**
	 * Filter the actual list we set in the constructor.
	 * 
	 * @return The filtered list.
	 */
	public IDefinition[] filter()
	{
		List retVal = new ArrayList();
		int size = fFilters.size();
		boolean valid = false;
		
		for (int i = 0; i < fDefinitions.length; i++)
		{
			for (int j = 0; j < size; j++)
			{
				valid = ((IDefinitionFilter)fFilters.get(j)).accept(fDefinitions[i]);
				if (!valid)
					break;
			}
			if (valid)
				retVal.add(fDefinitions[i]);
		}
		
		// The result keeps the order of the input definitions.
		return (IDefinition[])retVal.toArray(new IDefinition[0]);
	}
}

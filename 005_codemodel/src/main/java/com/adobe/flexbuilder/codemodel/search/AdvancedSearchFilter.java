package com.adobe.flexbuilder.codemodel.search;

/**
 * A search filter that also lets a visitor inspect each candidate node and decide whether it is
 * an occurrence.
 */
public class AdvancedSearchFilter extends SearchFilter
{
	private IAdvancedSearchVisitor fVisitor;

	/**
	 * Copies the rules of the given filter.
	 */
	public AdvancedSearchFilter(SearchFilter filter)
	{
		// The visitor is not copied; it stays null until setAdvancedSearchVisitor is called.
		super(filter);
	}

	public void setAdvancedSearchVisitor(IAdvancedSearchVisitor visitor)
	{
		fVisitor = visitor;
	}

	public IAdvancedSearchVisitor getAdvancedSearchVisitor()
	{
		return fVisitor;
	}
}

package com.adobe.flexbuilder.ajaxbridge.extract;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SAbstractExtractor implement a set of methods to access a filesystem like model. It supports
 * multiple levels of recursion.
 * */
public abstract class SAbstractExtractor
{
	/**
	 * Child extractors act as filters; order matters because filtering stops at the first filter
	 * that rejects a child.
	 */
	protected ArrayList<SAbstractExtractor> extractFilters = new ArrayList<SAbstractExtractor> ();

	public SAbstractExtractor ()
	{

	}

	public void addExtractFilter (SAbstractExtractor childExtractor)
	{
		extractFilters.add (childExtractor);
	}

	public void clearAllExtractFilters ()
	{
		extractFilters.clear ();
	}

	/**
	 * This method recursively explores a filesystem like structure. Child extractors are used to
	 * filter the result
	 * */
	public Object[] extractChildren (Object parent)
	{
		Object[] rawChildren;
		Object[] ret = new Object[0];

		/**
		 * Get the first level of children using a compatible extractor
		 */
		rawChildren = extractRawChildren (parent);

		// An empty raw result skips filtering and returns a fresh zero-length array, never null.
		if (rawChildren.length > 0)
		{
			ArrayList<Object> filteredChildrenArr = new ArrayList<Object> ();

			/**
			 * Apply filtering using the already provided child extractors. Its a loop that startes
			 * at the first level of children. Afterwards it recursivley explores them
			 */
			for (int i = 0; i < rawChildren.length; i++)
			{
				// A child that no filter is compatible with keeps its default of true and is
				// always kept.
				boolean is_valid = true;
				Object child = rawChildren[i];

				/**
				 * Look for valid childrens of specified type, plus folder and files that are only
				 * present if and only if the ancestors are valid
				 */
				for (Iterator<SAbstractExtractor> iter = extractFilters.iterator (); iter.hasNext ();)
				{
					SAbstractExtractor ext = iter.next ();
					// Incompatible filters leave is_valid unchanged, so only filters matching the
					// child's type can reject it.
					boolean is_compatible = ext.isCompatible (child);

					/**
					 * Perform the validation only if the specified element is of the correct type
					 */
					if (is_compatible)
					{
						is_valid = ext.isValid (child);
					}

					/**
					 * Pruning. If the state is no longer valid, the scope can be destroyed
					 * immediatley
					 */
					if (!is_valid)
					{
						// Later filters are not consulted once one rejects the child.
						break;
					}
				}

				/**
				 * Add al the remaining valid objects to the scope
				 */
				if (is_valid)
				{
					filteredChildrenArr.add (child);
				}
			}

			/**
			 * Replace the current filteredChildren
			 */
			ret = filteredChildrenArr.toArray ();
			return ret;
		}
		else
		{
			return ret;
		}
	}

	public Object extractDefault ()
	{
		// Subclasses override this when there is a sensible starting element; the base has none.
		return null;
	}

	public abstract Object[] extractRawChildren (Object parent);

	public abstract boolean isCompatible (Object parentClass);

	public abstract boolean isValid (Object parentClass);

	public void removeExtractFilter (SAbstractExtractor childExtractor)
	{
		extractFilters.remove (childExtractor);
	}
}

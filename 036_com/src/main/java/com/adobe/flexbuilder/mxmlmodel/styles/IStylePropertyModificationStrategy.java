package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import org.eclipse.core.resources.IFile;

/**
 * Specifies requirements to modify {@link IStyleRule}s for a specified 
 * {@link IStylePropertyAggregation}. 
 * 
 */
public interface IStylePropertyModificationStrategy extends IStyleRuleModificationStrategy
{
	/**
	 * Sets an {@link IStyleProperty} to a rule that has a matching
	 * selector to the one set on this {@link IStylePropertyAggregation}, or 
	 * creates a new rule if necessary.
	 * <p>The {@link IStylePropertyAggregation} passed here must contain
	 * the correct {@link IStyleRule}s and {@link IStyleBlock}s, regardless of
	 * whether they are loaded specifically to work with this 
	 * {@link IStylePropertyModificationStrategy} or by another 
	 * {@link IStylePropertyModificationStrategy}.</p>
	 * @param sPA An {@link IStylePropertyAggregation} containing 
	 * matching {@link IStyleRule}s and {@link IStyleBlock}s
	 * @param propertyName The name of the {@link IStyleProperty} to add or modify
	 * @param value The value being assigned to the modified property
	 * @return An array containing files modified as a result of this 
	 * operation. If no files were modified due to an error or already 
	 * following the requested modification, then empty array is returned
	 * @throws ModelEditException
	 */
	public IFile[] setPropertyValue(IStylePropertyAggregation sPA, String propertyName, String value) throws ModelEditException;
	
	/**
	 * Removes the specified {@link IStyleProperty} from the specified
	 * {@link IStyleRule}s 
	 * <p>The {@link IStylePropertyAggregation} passed here must contain
	 * the correct {@link IStyleRule}s and {@link IStyleBlock}s, regardless of
	 * whether they are loaded specifically to work with this {@link IStylePropertyModificationStrategy} 
	 * or by another {@link IStylePropertyModificationStrategy}</p>
	 * @param sPA An {@link IStylePropertyAggregation} containing 
	 * matching {@link IStyleRule}s and {@link IStyleBlock}s
	 * @param propertyName The name of the {@link IStyleProperty} to remove
	 * @return An array containing an {@link IFile} that was modified.
	 * If no files were modified due to an error or already 
	 * following the requested modification, then empty array is returned
	 * @throws ModelEditException
	 *
	 */
	public IFile[] removeProperty(IStylePropertyAggregation sPA, String propertyName) throws ModelEditException;
	
	/**
	 * returns the IStyleRule that should be edited by this IStylePropertyModificationStrategy
	 * @return IStyleRule that this IStylePropertyModificationStrategy expects to modify
	 *
	 */
	public IStyleRule getTargetStyleRule(IStylePropertyAggregation sPA);
}

package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.IStyleRule;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Specifies additional functionality for 
 * {@link IStyle}s that contain one or more {@link IStyleRule}s. 
 * 
 */
public interface IStyleRuleAggregation extends IStyleAggregation
{
	/**
	 * Adds a new {@link IStyleRule} to this {@link IStyleAggregation} with the given
	 * <code>properties</code> and to an applicable {@link IStyleBlock}.
	 * 
	 * @param properties The properties to set on the new style rule where
	 * <ul>
	 *   <li>Key - The name of the {@link IStyleProperty}</li>
	 *   <li>Value - The property's new value</li>
	 * </ul>
	 * 
	 * @return An array containing an {@link IFile} that was modified.
	 * If no files were modified due to an error or already following the
	 * requested modification, then empty array is returned.
	 */
	public IFile[] addRule(Map<String, String> properties);

	/**
	 * Removes all rules in this {@link IStyleAggregation} that have the given
	 * set of {@link IStyleProperty}s with matching values.
	 * 
	 * <ul>
	 *  <li>
	 *   The {@link IStyleProperty}s in a rule must match those in the given
	 *   <code>properties</code> and their properties exactly.
	 *  </li>
	 *  <li>
	 *   If empty set of enabled properties is given, then all
	 *   the rules specific to this {@link IStyleAggregation} are removed.
	 *  </li>
	 * </ul>

	 * @param enabledProperties A {@link Map} of the enabled properties to set where
	 * <ul>
	 *   <li>Key - The name of the {@link IStyleProperty}</li>
	 *   <li>Value - The property's new value</li>
	 * </ul>
	 * 
     * @return An array containing an {@link IFile} that was modified.
	 * If no files were modified due to an error or already following the
	 * requested modification, then empty array is returned.
	 */
	public IFile[] removeRule(Map<String, String> enabledProperties);
	
	/**
	 * Returns the subset of {@link IStyleRule}s belonging to this 
	 * {@link IStyleAggregation} with a matching {@link IStyleProperty}s
	 * with matching values.
	 * 
	 * <p>The {@link IStyleProperty} names and values match exactly.</p>
	 * 
	 * @param properties The properties to match where
	 * <ul>
	 *   <li>Key - The name of the {@link IStyleProperty}</li>
	 *   <li>Value - The property's value</li>
	 * </ul>
	 * 
	 * @return The matching {@link Set} of Objects of type {@link IStyleRule}.
	 */
	public Set<IStyleRule> getRulesWithProperties(Map<String, String> properties);

	/**
	 * Returns the {@link IStyleRuleModificationStrategy} used to
	 * modify the style property using {@link #addRule} and 
	 * {@link #removeRule}.
	 * 
	 * @return The associated {@link IStyleRuleModificationStrategy}.
	 */
	public IStyleRuleModificationStrategy getModificationStrategy();
}

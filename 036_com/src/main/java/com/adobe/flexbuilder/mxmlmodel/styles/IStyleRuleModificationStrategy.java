package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.IStyleRule;

import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * Specifies requirements to modify {@link IStyleRule}s for a specified 
 * {@link IStyleRuleAggregation}. 
 * 
 */
public interface IStyleRuleModificationStrategy
{
	/**
	 * Adds a new {@link IStyleRule} to the given
	 * {@link IStyleRuleAggregation} with the given <code>properties</code>.
	 * 
	 * @param sRA The {@link IStyleRuleAggregation} being modified.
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
	public IFile[] addRule(IStyleRuleAggregation sRA, Map<String, String> properties);
	
	/**
	 * Removes the {@link IStyleRule}s of the given
	 * {@link IStyleRuleAggregation} that have the given <code>properties</code>.
	 * 
	 * @param sRA The {@link IStyleRuleAggregation} being modified.
	 * @param properties The properties a rule must have to be removed
	 * where
	 * <ul>
	 *   <li>Key - The name of the {@link IStyleProperty}</li>
	 *   <li>Value - The property's value</li>
	 * </ul>
	 * 
	 * @return An array containing an {@link IFile} that was modified.
	 * If no files were modified due to an error or already following the
	 * requested modification, then empty array is returned.
	 */
	public IFile[] removeRule(IStyleRuleAggregation sRA, Map<String, String> properties);
	
	/**
	 * Returns <code>true</code> if the {@link IStyleRule} should be
	 * used for this particular {@link IStyleRuleAggregation}.
	 * 
	 * @param sR The {@link IStyleRule} to check.
	 * 
	 * @return The Boolean flag specifying whether the {@link IStyleRule}
	 * should be used where:
	 * <ul>
	 *  <li><code>true</code> - The style rule should be used.</li>
	 *  <li><code>false</code> - The style rule should not be used.</li>
	 * </ul>
	 */
	public boolean shouldUseRule(IStyleRule sR);
}

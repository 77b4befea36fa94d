package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Used to modify style properties using the given
 * {@link IStylePropertyModificationStrategy}. 
 * 
 * <p>See the Design Model {@link IStyleProperty}.</p> 
 * 
 */
public interface IStylePropertyAggregation extends IStyleRuleAggregation
{
	/**
	 * Returns the {@link IStylePropertyModificationStrategy} used to
	 * modify the style property using {@link #setPropertyValue}
	 * and {@link #removeProperty}.
	 * 
	 * @return The associated {@link IStylePropertyModificationStrategy}.
	 */
	public IStylePropertyModificationStrategy getModificationStrategy();
	
	/**
	 * Returns the raw value of the style property if present.
	 * 
	 * @param propertyName The name used to access the property
	 * in a given style rule.
	 * 
	 * @return The raw value of the corresponding style property. 
	 * 
	 * <p>If no property is found, then returns <code>null</code>.</p>
	 */
	public Object getPropertyValue(String propertyName);
	
	/**
	 * Returns the {@link IStyleProperty} corresponding to the given
	 * <code>propertyName</code> that corresponds to the last rule.
	 * 
	 * @return The {@link IStyleProperty} of the given <code>propertyName</code>
	 * in the last rule among all applicable style rules.
	*/
	public IStyleProperty getLastStyleProperty(String propertyName);
	
	/**
	 * Returns a {@link Set} containing all the 
	 * {@link IStyleProperty}s that correspond to given <code>propertyName</code>.
	 * 
	 * @return The {@link Set} of {@link IStyleProperty}s corresponding
	 * to the given <code>propertyName</code>.
	 */
	public Set<IStyleProperty> getStyleProperties(String propertyName);

	/**
	 * Creates a new and/or updates an existing {@link IStyleProperty}
	 * with the given <code>propertyName</code> using the given
	 * <code>value</code>. The specific behavior is determined by the
	 * {@link IStylePropertyModificationStrategy} returned by
	 * {@link #getModificationStrategy}.
	 * 
	 * @param propertyName The property to set.
	 * @param value The value to set.
	 * 
	 * @return An array containing an {@link IFile} that was modified.
	 * If no files were modified due to an error or already following the
	 * requested modification, then empty array is returned.
	 * 
	 * @throws ModelEditException
	 */
	public IFile[] setPropertyValue(String propertyName, String value) throws ModelEditException;
	
	/**
	 * Removes a {@link IStyleProperty} from all applicable
	 * {@link IStyleRule}s.
	 * 
	 * @param propertyName The name of the property to remove.
	 * 
	 * @return An array containing an {@link IFile} that was modified.
	 * If no files were modified due to an error or already following the
	 * requested modification, then empty array is returned.
	 * 
	 * @throws ModelEditException
	 */
	public IFile[] removeProperty(String propertyName) throws ModelEditException;
}

package com.adobe.flexbuilder.project.datamodel.validations;

/**
 * This interface is a place holder, for your validations rules to be applied to
 * objects. If object you want to be validated does not implement this
 * interface, you can pass it as a String to Validate.validate(). It will be
 * matched to an string.equals operation on the "validatableTypes" attributes of
 * the extension point
 * 
 */
public interface IValidatable
{
	/**
	 * Type of validatable that is being applied. This will be matched with
	 * String.equals() comparisions to populate the validation rules that will
	 * process this object. The extension point attributes "validatatbleTypes"
	 * and value returned by this method should match.
	 * 
	 * @return
	 */
	public String getType();
}

package com.adobe.flexbuilder.project.datamodel.validations;

/**
 * Validation rules are tools through which implementers can apply a set of
 * rules on domain specific objects in order to determine whether they are
 * valid. Implementers can do this by contributing an class that implements the
 * IValidationRule interface to the com.adobe.flexbuilder.dcrad.validationRules
 * extension point. This interface represents such an extension point
 * contribution.
 * 
 */
public interface IValidationRule
{
	/**
	 * Your implementation should check whether the specified validatable object
	 * is valid or now as per the rules defined by your rule implementation.
	 * Implementers should ensure that this method does not throw exceptions.
	 * Resultant exceptions should be added to validationContext object. Also
	 * ensure that warnings and info messages are appropriately reported through
	 * the IValidationContext object. This object also expects the implementer
	 * to populate the message that describes the current rule. For instance, if
	 * the validation rule is all about validating column and column type
	 * pairings, this method should indicate any pairing that is invalid. For
	 * multiple messages call validationContext.addxxxMessage multiple times.
	 * This method will be called automatically by the
	 * com.adobe.flexbuilder.project.datamodel.validations.Validator.
	 * validate(...) exactly once. If your implementation has multiple
	 * validation rules, please ensure that decisions about which rule to apply
	 * on the validatable object are determined based on the type parameter of
	 * this method. You should not assume that the extension point has been
	 * populated appropriately. Always ensure that this parameter is of the
	 * appropriate type before continuing with rule validation
	 * 
	 * @param validatableObject
	 *            -
	 * @param type
	 *            - needs to be the same as the
	 *            IValidatable.getType()/extension point associated validatable
	 *            type
	 * @param validationContext
	 *            - the object that holds the collections of messages associated
	 *            with the validation operation
	 * @return
	 */
	public boolean validate(Object validatableObject, String type, IValidationContext validationContext);

}

package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;

/**
 * This interface represents an ActionScript 3.0 function definition.
 */
public interface IFunction extends IDefinition, IScopedDefinition
{
	/**
	 * @return true if the function is declared "override"
	 */
	boolean isOverride();

	/**
	 * @return true if the function implements a function of an interface of its class
	 */
	boolean isImplementation();

	/**
	 * @return the expression naming the return type, or null if none is written
	 */
	IExpressionNode getReturnTypeExpression();

	/**
	 * @return the interface function this function implements, or null
	 */
	IFunction resolveImplementedFunction();

	/**
	 * @return the base class function this function overrides, or null
	 */
	IFunction resolveOverriddenFunction();

	/**
	 * Get the arguments for the function.
	 * @return An array of IVariable's representing the argument, otherwise an empty array if none exist.
	 */
	IVariable[] getArguments();
	
	/**
	 * Get the return type for this function.
	 * @return The return type, or an empty string if it defaults to a weakly typed return type.
	 */
	String getReturnType();
	
	/**
	 * Resolve the return type for this function.  In most cases, use getReturnType() to get the
	 * unqualified type since resolving a definition can be expensive.
	 * 
	 * @param cache Cache of definitions used for lookups.  This parameter is OPTIONAL and may
	 * pass in null.  This cache is to help speed up subsequent similar lookups.
	 * @return Return type for the function, or null if one cannot be resolved.
	 */
	IType resolveReturnType(ASDefinitionCache cache);
	
	/**
	 * Return true if this function is a constructor.
	 * @return True if this function is a constructor, false otherwise.
	 */
	boolean isConstructor();
	
	/**
	 * Return true if this function is a cast function.
	 * @return True if this function is a cast function, false otherwise.
	 */
	boolean isCastFunction();
	
	/**
	 * Return the function's classification.
	 * @return Function classification enum.
	 */
	FunctionClassification getFunctionClassification();
	
	/**
	 * Return true if this function is a getter.
	 * @return True if this function is a getter, false otherwise.
	 */	
	boolean isGetter();

	/**
	 * Return true if this function is a setter.
	 * @return True if this function is a setter, false otherwise.
	 */	
	boolean isSetter();
	
	/**
	 * This class represents what type a function is, from a
	 * limited set of classifications.
	 */
	public static class FunctionClassification
	{
		/**
		 * These shared instances act as enum values; the constructor is private, so they are the
		 * only ones and can be compared with ==. The fields are not final, so reassigning one
		 * would break that comparison.
		 */
		public static FunctionClassification LOCAL = new FunctionClassification("local");
		public static FunctionClassification CLASS_MEMBER = new FunctionClassification("classMember");
		public static FunctionClassification INTERFACE_MEMBER = new FunctionClassification("interfaceMember");
		public static FunctionClassification PACKAGE_MEMBER = new FunctionClassification("packageMember");

		/**
		 * Override toString to return the name of the classification.
		 */
		public String toString()
		{
			// The returned name is the short classification label, such as "classMember", not the
			// field name.
			return fName;
		}
		
		// Internal
		private FunctionClassification(String name)
		{
			fName = name;
		}
		private String fName;
	}
}

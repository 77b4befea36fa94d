package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;

/**
 * This interface represents an ActionScript 3.0 variable or constant type.  This is also
 * used to represent class, interface, and package members.
 */
public interface IVariable extends IDefinition
{
	/**
	 * @return the expression naming the variable's type, or null if none is written
	 */
	IExpressionNode getVariableTypeExpression();

	/**
	 * @return the expression assigned in the declaration, or null
	 */
	IExpressionNode getAssignedValueExpression();

	/**
	 * @return true for a constant
	 */
	boolean isConst();

	/**
	 * @return the node declaring the variable
	 */
	IVariable getVariableNode();

	/**
	 * @return the ASDoc comment of the variable, or null
	 */
	IDefinitionComment getComment();

	/**
	 * Get the variable type.
	 * @return The type, or an empty string if it defaults to a weakly typed variable.
	 */
	String getVariableType();
	
	/**
	 * Resolve the variable type.  In most cases, use getVariableType() to get the
	 * unqualified type since resolving a definition can be expensive.
	 * 
	 * @param cache Cache of definitions used for lookups.  This parameter is OPTIONAL and may
	 * pass in null.  This cache is to help speed up subsequent similar lookups.
	 * @return Variable type for the variable, or null if one cannot be resolved.
	 */
	IType resolveVariableType(ASDefinitionCache cache);
	
	/**
	 * Return the variable's classification.
	 * @return Variable classification enum.
	 */
	VariableClassification getVariableClassification();
	
	/**
	 * This class represents what type a variable is, from a
	 * limited set of classifications.
	 */
	public static class VariableClassification
	{
		/**
		 * These shared instances act as enum values; the private constructor means they are the
		 * only ones, so identity comparison works. The fields are not final, so reassigning one
		 * would break that comparison.
		 */
		public static VariableClassification LOCAL = new VariableClassification("local");
		public static VariableClassification ARGUMENT = new VariableClassification("argument");
		public static VariableClassification CLASS_MEMBER = new VariableClassification("classMember");
		public static VariableClassification INTERFACE_MEMBER = new VariableClassification("interfaceMember");
		public static VariableClassification PACKAGE_MEMBER = new VariableClassification("packageMember");
		
		/**
		 * Override toString to return the name of the classification.
		 */
		public String toString()
		{
			// The returned name is the short label, such as "packageMember", not the field name.
			return fName;
		}
		
		// Internal
		private VariableClassification(String name)
		{
			fName = name;
		}
		private String fName;
	}
}

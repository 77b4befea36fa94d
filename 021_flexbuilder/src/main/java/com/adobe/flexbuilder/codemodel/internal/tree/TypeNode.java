package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;

/**
 * In the tree, we have ExpressionNodes, which have two subclasses:
 * IdentifierNode and ComplexExpressionNode (which can containt 
 * others). There is currently no distinction between expressions that
 * are type expressions ("A.B") and expressions that are value expressions
 * for which the type name is a fragment of the expression overall ("A.B.c").
 * As a result, when resolving a type expression, the resolution process has to
 * make certain assumptions about what is available and what isn't.
 * The most notable such assumption is that COLON nodes are allowed in
 * IdentifierNode expressions.
 * Special casing that fact everywhere would be a bloody pain in the ass, so we
 * have this class. TypeNode is a special definition that represents a
 * type expression that is a single identifier in all but name.
 *
 */
public class TypeNode extends NodeBase implements IDefinition
{
	/** convenience instance for 'void' */
	public static TypeNode VOID = new TypeNode("void", "");
	
	/** the text of the name as it appears in source (potentially colon delimited) */
	protected String fShortName;
	
	/** this node's package (as found in the colon-notated name) */
	protected String fPackageName;
	
	/**
	 * Constructor for a textual name
	 * @param shortName the name as it appears in the source
	 * @param packageName the package of the type
	 */
	private TypeNode(String shortName, String packageName)
	{
		// Instances are only built inside this class; VOID is the only one shown.
		this.fShortName = shortName;
		this.fPackageName = packageName;
	}
	
	/**
	 * @return the name as it appears in source code (short name)
	 */
	public String getName()
	{
		return fShortName;
	}
	
	/**
	 * @return the full file path and name of the file in which this definition resides
	 */
	public String getContainingFilePath()
	{
		// A type name alone has no source file, so both path getters return an empty string rather
		// than null.
		return "";
	}
	
	/**
	 * @return if this definition is in a source file, the full file path and name of that file.
	 * If not in a source file, return the name of the file from which the resolved type is imported
	 */
	public String getContainingSourceFilePath()
	{
		return "";
	}
	
	/**
	 * @return the offset in the source file at which the start of the name is found
	 */
	public int getNameStart() 
	{
		// -1 in both name offsets means there is no source position.
		return -1;
	}
	
	/**
	 * @return the offset in the source file at which the end of the name is found
	 */
	public int getNameEnd() 
	{
		return -1;
	}
	
	/**
	 * @return the name of the package in which the type resides
	 */
	public String getPackageName()
	{
		return fPackageName;
	}

	/**
	 * @return the fully qualified name of this type
	 */
	public String getQualifiedName()
	{
		// The caller must hold the code-model lock; this is asserted. The qualified name is built
		// from the package name plus the short name, so for VOID it comes from an empty package.
		assert(CMFactory.hasLockObject());
		ASImportTarget target = ASImportTarget.buildImportFromPackageName(fPackageName);
		return target.getQualifiedName(this.fShortName);
	}
	
	/**
	 * @return the short name of this definition
	 */
	public String getShortName()
	{
		return fShortName;
	}

	/**
	 * @param modifier an AS modifier to check for
	 * @return true if this element has the indicated modifier
	 */
	public boolean hasModifier(String modifier) 
	{
		// No modifiers are ever reported.
		return false;
	}
	
	/**
	 * @return true if this element is implicit in the source. This includes
	 * implicit members like 'this' and 'super'
	 */
	public boolean isImplicit() 
	{
		// Always reported as implicit, since it does not come from a declaration in source.
		assert(CMFactory.hasLockObject());
		return true;
	}
	
	/**
	 * @return the meta attributes attached to this element, starting from its definition
	 */
	public IMetaAttributes getMetaAttributes()
	{
		// A bare type name carries no meta attributes.
		return null;
	}
}

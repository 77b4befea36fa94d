/*
 * Holds the class-specific choices for the class generator: the superclass name, the dynamic and
 * final flags, and which stubs and comments to generate. These sit on top of the package, name,
 * visibility and interfaces kept by ActionScriptElementModel. The is...Enabled methods derive,
 * from the superclass name and the interface list, whether those generation options apply at all.
 */
package com.adobe.flexbuilder.editors.actionscript.generator;

import java.util.ArrayList;

public class ActionScriptClassModel extends ActionScriptElementModel
{

	/**
	 * A fixed set of function modifiers. Each instance adds itself to types as it is constructed,
	 * so getTypes lists them in declaration order, which createStubFunction uses as the output
	 * order.
	 */
	public static class MethodModifier
	{
		/**
		 * Declared before the constants so that it is initialized first; otherwise their
		 * constructors would add to a null list during class initialization.
		 */
		private static ArrayList types = new ArrayList(8);

		public static final MethodModifier STATIC = new MethodModifier("static"); //$NON-NLS-1$

		public static final MethodModifier FINAL = new MethodModifier("final"); //$NON-NLS-1$

		public static final MethodModifier OVERRIDE = new MethodModifier("override"); //$NON-NLS-1$

		public static final MethodModifier PRIVATE = new MethodModifier("private"); //$NON-NLS-1$

		public static final MethodModifier INTERNAL = new MethodModifier("internal"); //$NON-NLS-1$

		public static final MethodModifier PROTECTED = new MethodModifier("protected"); //$NON-NLS-1$

		public static final MethodModifier PUBLIC = new MethodModifier("public"); //$NON-NLS-1$

		public static ArrayList getTypes()
		{
			return types;
		}

		private String keyword;

		private MethodModifier(String keyword)
		{
			this.keyword = keyword;
			types.add(this);
		}

		public String getKeyword()
		{
			return keyword;
		}

		public String toString()
		{
			return getKeyword();
		}
	}

	/**
	 * An empty name means no superclass; isGenerateConstructorsEnabled and the extends clause
	 * treat it like null.
	 */
	private String superClassName = new String(""); //$NON-NLS-1$

	private boolean dynamic = false;

	private boolean final_field = false;

	private boolean generateConstructors = false;

	/**
	 * Interface stubs are on by default; the other generation options start off.
	 */
	private boolean generateInterfaces = true;

	private boolean generateComments = false;

	public ActionScriptClassModel()
	{
		super();
	}

	public void setSuperClassName(String superClassName)
	{
		this.superClassName = superClassName;
	}

	public String getSuperClassName()
	{
		return superClassName;
	}

	public void setDynamic(boolean dynamic)
	{
		this.dynamic = dynamic;
	}

	public boolean isDynamic()
	{
		return dynamic;
	}

	public void setFinal(boolean finalValue)
	{
		this.final_field = finalValue;
	}

	public boolean isFinal()
	{
		return final_field;
	}

	public void setGenerateConstructors(boolean createConstructors)
	{
		generateConstructors = createConstructors;
	}

	public boolean isGenerateConstructors()
	{
		return generateConstructors;
	}

	public void setGenerateInterfaces(boolean createAbstract)
	{
		generateInterfaces = createAbstract;
	}

	public boolean isGenerateInterfaces()
	{
		return generateInterfaces;
	}

	public void setGenerateComments(boolean createComments)
	{
		generateComments = createComments;
	}

	public boolean isGenerateComments()
	{
		return generateComments;
	}

	/**
	 * True only for a non-null, non-empty superclass name, the one case in which a constructor
	 * stub can forward to a superclass constructor.
	 */
	public boolean isGenerateConstructorsEnabled()
	{
		if (getSuperClassName() != null && !getSuperClassName().equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isGenerateInterfacesEnabled()
	{
		if (getInterfaceNames() != null && getInterfaceNames().length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Comments are offered only when constructor or interface stubs are possible, since the
	 * comment is written only inside generated stubs; with no superclass and no interfaces this
	 * returns false.
	 */
	public boolean isGenerateCommentsEnabled()
	{
		if (!isGenerateConstructorsEnabled() && !isGenerateInterfacesEnabled())
		{
			return false;
		}

		return true;
	}
}

package com.adobe.flexbuilder.codemodel.common;

/**
 * The modifiers a definition can carry besides its namespace. Each modifier prints as its
 * keyword, so it can be written into code or compared with the modifier names a node keeps.
 */
public class ASModifier
{
	public static final ASModifier DYNAMIC = new ASModifier("dynamic"); //$NON-NLS-1$
	public static final ASModifier FINAL = new ASModifier("final"); //$NON-NLS-1$
	public static final ASModifier NATIVE = new ASModifier("native"); //$NON-NLS-1$
	public static final ASModifier OVERRIDE = new ASModifier("override"); //$NON-NLS-1$
	public static final ASModifier STATIC = new ASModifier("static"); //$NON-NLS-1$
	public static final ASModifier VIRTUAL = new ASModifier("virtual"); //$NON-NLS-1$

	/**
	 * The keyword of the static modifier, for code that builds source text.
	 */
	public static final String STATIC_ = "static"; //$NON-NLS-1$

	/**
	 * Every modifier, in the order they are written in source.
	 */
	public static final ASModifier[] MODIFIERS = { OVERRIDE, FINAL, DYNAMIC, NATIVE, STATIC, VIRTUAL };

	/**
	 * @return the modifier with the given keyword, or null if there is none
	 */
	public static ASModifier getASModifier(String keyword)
	{
		// A linear search over the six entries; "public" and other namespace names are not
		// modifiers and give null, as does a null keyword.
		for (int i = 0; i < MODIFIERS.length; i++)
		{
			if (MODIFIERS[i].fKeyword.equals(keyword))
			{
				return MODIFIERS[i];
			}
		}
		return null;
	}

	private final String fKeyword;

	/**
	 * Private, so the six constants are the only instances and can be compared with ==.
	 */
	private ASModifier(String keyword)
	{
		fKeyword = keyword;
	}

	/**
	 * Returns the keyword alone, so the result can be written straight into source text.
	 */
	public String toString()
	{
		return fKeyword;
	}
}

package com.adobe.flexbuilder.codemodel.css;

/**
 * Converts style names between their two spellings: the CSS one, with hyphens ("font-size"),
 * and the ActionScript/MXML one, in camel case ("fontSize").
 */
public class CSSNameConverter
{
	private CSSNameConverter()
	{
	}

	/**
	 * @return the CSS spelling: each upper case letter becomes a hyphen and the lower case letter,
	 * so "fontSize" gives "font-size"
	 */
	public static String createCSSName(String propertyName)
	{
		if (propertyName == null)
		{
			return null;
		}
		// Four spare characters for added hyphens. A name with up to four capitals fills the
		// buffer without regrowing.
		StringBuilder result = new StringBuilder(propertyName.length() + 4);
		for (int i = 0; i < propertyName.length(); i++)
		{
			char c = propertyName.charAt(i);
			// A leading capital gets a hyphen too: "Color" gives "-color".
			if (Character.isUpperCase(c))
			{
				result.append('-').append(Character.toLowerCase(c));
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * @return the camel case spelling: each hyphen is dropped and the letter after it made upper
	 * case, so "font-size" gives "fontSize"
	 */
	public static String createPropertyName(String cssName)
	{
		if (cssName == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder(cssName.length());
		boolean upperNext = false;
		for (int i = 0; i < cssName.length(); i++)
		{
			char c = cssName.charAt(i);
			// A leading hyphen is kept, so "-foo" stays "-foo". A doubled hyphen acts as one
			// ("a--b" gives "aB"), and a trailing hyphen is dropped ("a-" gives "a").
			if (c == '-' && result.length() > 0)
			{
				upperNext = true;
			}
			else if (upperNext)
			{
				result.append(Character.toUpperCase(c));
				upperNext = false;
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * @return the name in the other spelling: camel case for a hyphenated name, hyphenated for
	 * a camel case one
	 */
	public static String getOtherName(String name)
	{
		// "> 0", not ">= 0": a name that starts with its only hyphen, like "-foo", counts as camel
		// case and goes to createCSSName.
		if (name != null && name.indexOf('-') > 0)
		{
			return createPropertyName(name);
		}
		return createCSSName(name);
	}
}

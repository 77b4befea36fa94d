/*
 * A Rule subclass built for font-face blocks, holding a fresh StyleDeclaration bound to itself;
 * initialize does nothing.
 */
package com.adobe.flexbuilder.cssutils.css;

public class FontFaceRule extends Rule
{
    public FontFaceRule(String path, int lineNumber)
    {
        super((short)5, path, lineNumber);
        declaration = new StyleDeclaration(this, path, lineNumber);
    }

	public void initialize(StyleParser p)
	{
		
	}
}

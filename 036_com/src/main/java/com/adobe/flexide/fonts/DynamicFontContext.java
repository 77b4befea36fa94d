package com.adobe.flexide.fonts;

import java.util.Vector;

/**
 * A dynamic font context is an instance of a FontContext
 * that also holds references to other possible font contexts
 * in the (possibly dynamic) expression it was created. This 
 * is necessary for propagating "would be" font context expansions
 * when the font attributes are found inside a dynamic expression.
 * 
 *
 */
public class DynamicFontContext extends FontContext {

	private Vector<? extends FontContext> contextExpansions;
	
	public DynamicFontContext() {}
	
	public DynamicFontContext(FontContext baseContext, Vector<? extends FontContext> contextExpansions) {
		// Only family, weight and style are copied from the base context; the expansions vector is
		// kept by reference and is not copied.
		super(baseContext.fontFamily, baseContext.fontWeight, baseContext.fontStyle);
		this.contextExpansions = contextExpansions;
	}
	
	public Vector<? extends FontContext> getContextExpansions() {
		return contextExpansions;
	}
}

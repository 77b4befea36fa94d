/*
 * Scanner whose default return token, used where no rule matches, is built from defaultStyle.
 */
package com.adobe.flexide.editorcore.color;

public class TrivialScanner extends ManagedRuleBasedScanner {
	public TrivialScanner(GraphicsManager graphicsManager, TextStyleSpec defaultStyle) {
		super(graphicsManager);
		setDefaultReturnToken(getToken(defaultStyle));
	}
}

package com.adobe.flexide.as.core.color;

import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

/**
 * Damager/Repairer for the ActionScript editor.
 * 
 */
public class ActionScriptDamagerRepairer extends DefaultDamagerRepairer {

	/**
	 * Constructor which requires a token scanner.
	 * 
	 * @param scanner Scanner to be used
	 */
	public ActionScriptDamagerRepairer(ITokenScanner scanner) {
		// Damage and repair are left entirely to the default behaviour, driven by the given token
		// scanner.
		super(scanner);
	}

}

/*
 * Damages and repairs document regions with the default rule-based behavior, using the supplied
 * ActionScriptScanner for tokens.
 */
package com.adobe.flexbuilder.editors.actionscript.color;

import org.eclipse.jface.text.rules.DefaultDamagerRepairer;

/**
 * @exclude
 * Script damager and repairer.
 * 
 *  
 *
 */
public class ActionScriptDamagerRepairer extends DefaultDamagerRepairer
{
	public ActionScriptDamagerRepairer(ActionScriptScanner asScanner)
	{
		super(asScanner);
	}
}

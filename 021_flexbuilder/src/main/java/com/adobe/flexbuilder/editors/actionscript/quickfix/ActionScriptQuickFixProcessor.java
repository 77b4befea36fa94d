/*
 * Builds a quick-fix completion processor seeded with the providers that
 * ActionScriptQuickFixRegistry holds at construction time.
 */
package com.adobe.flexbuilder.editors.actionscript.quickfix;

import com.adobe.flexbuilder.editors.common.quickfix.FlexQuickFixCompletionProcessor;
import com.adobe.flexbuilder.editors.common.quickfix.IQuickFixProvider;

public class ActionScriptQuickFixProcessor extends FlexQuickFixCompletionProcessor {
	
	public ActionScriptQuickFixProcessor()
	{
	    // The registry is read once, here, and providers are added in array order.
	    IQuickFixProvider[] providers = ActionScriptQuickFixRegistry.getInstance().getProviders();
	    for ( int i = 0; i < providers.length; i++ )
	        addQuickFixProvider(providers[i]);
	}

}

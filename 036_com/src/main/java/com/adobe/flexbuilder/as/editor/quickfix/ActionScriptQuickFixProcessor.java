/*
 * Builds a quick-fix completion processor that, when constructed, adds every provider currently
 * held by the ActionScript quick-fix registry, in registry order.
 */
package com.adobe.flexbuilder.as.editor.quickfix;

import com.adobe.flexide.editorcore.quickfix.FlexQuickFixCompletionProcessor;
import com.adobe.flexide.editorcore.quickfix.IQuickFixProvider;

public class ActionScriptQuickFixProcessor extends FlexQuickFixCompletionProcessor
{
	public ActionScriptQuickFixProcessor()
	{
		IQuickFixProvider[] providers = ActionScriptQuickFixRegistry.getInstance().getProviders();
		for (int i = 0; i < providers.length; i++)
		{
			this.addQuickFixProvider(providers[i]);
		}
	}
}

/*
 * Builds an MXML quick fix processor by passing each provider from MXMLQuickFixRegistry, in
 * registry order, to the inherited addQuickFixProvider.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickfix;

import com.adobe.flexide.editorcore.quickfix.FlexQuickFixCompletionProcessor;
import com.adobe.flexide.editorcore.quickfix.IQuickFixProvider;

/**
 * The MXML specific quick fix processor.
 */
public class MXMLQuickFixProcessor extends FlexQuickFixCompletionProcessor
{
	public MXMLQuickFixProcessor()
	{
		IQuickFixProvider[] providers = MXMLQuickFixRegistry.getInstance().getProviders();
		
		for(int i = 0; i < providers.length; i++)
		{
			addQuickFixProvider(providers[i]);			
		}
	}
}

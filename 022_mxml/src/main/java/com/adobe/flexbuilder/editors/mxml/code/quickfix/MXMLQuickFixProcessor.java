/*
 * Builds an MXML quick fix completion processor by adding, at construction, every provider the
 * MXML registry returns, which includes the ActionScript providers.
 */
package com.adobe.flexbuilder.editors.mxml.code.quickfix;

import com.adobe.flexbuilder.editors.common.quickfix.FlexQuickFixCompletionProcessor;
import com.adobe.flexbuilder.editors.common.quickfix.IQuickFixProvider;

/**
 * Quick fix processor for MXML documents.
 */
public class MXMLQuickFixProcessor extends FlexQuickFixCompletionProcessor
{
    public MXMLQuickFixProcessor()
    {
        // The registry singleton is created on its first use, so the extension scan runs then.
        IQuickFixProvider[] providers = MXMLQuickFixRegistry.getInstance().getProviders();
        for (int i = 0; i < providers.length; i++)
        {
            this.addQuickFixProvider(providers[i]);
        }
    }

}

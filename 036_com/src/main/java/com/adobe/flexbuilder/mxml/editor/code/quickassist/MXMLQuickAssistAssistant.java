/*
 * Quick assist assistant for MXML source viewers that keeps the ActionScript assistant's behaviour
 * but installs an MXMLQuickAssistProcessor in init.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist;

import com.adobe.flexbuilder.as.editor.quickassist.ActionScriptQuickAssistAssistant;

import org.eclipse.jface.text.source.ISourceViewer;

public class MXMLQuickAssistAssistant extends ActionScriptQuickAssistAssistant
{
    public MXMLQuickAssistAssistant(ISourceViewer sourceViewer)
    {
        super(sourceViewer);
    }

    @Override
    protected void init()
    {
        setQuickAssistProcessor(new MXMLQuickAssistProcessor(this));
    }
}

/*
 * Content-assist processor whose quick-fix providers can be registered and removed at runtime.
 */
package com.adobe.flexide.editorcore.quickfix;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public interface IQuickFixCompletionProcessor extends IContentAssistProcessor{
    public void addQuickFixProvider(IQuickFixProvider provider);
    public void removeQuickFixProvider(IQuickFixProvider provider);
}

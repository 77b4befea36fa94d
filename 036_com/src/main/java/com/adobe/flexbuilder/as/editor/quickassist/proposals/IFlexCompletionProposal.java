/*
 * Defines one operation: applying a proposal's edit to a text viewer at an offset.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.eclipse.jface.text.ITextViewer;

public interface IFlexCompletionProposal
{
	public void apply(ITextViewer viewer, int offset);
};

/*
 * Template proposal type joining the Flex proposal interface with ICompletionProposalExtension5,
 * whose monitor-taking additional-info method it restates.
 */
package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;

public interface ICodeTemplateCompletionProposal extends IFlexCompletionProposal, ICompletionProposalExtension5
{

	public Object getAdditionalProposalInfo( IProgressMonitor monitor );

}

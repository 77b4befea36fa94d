/*
 * Declares template content assist for a text viewer: contexts are created for a document position
 * and context type, proposals are built from a template, context, replacement region and
 * relevance, proposals are gathered for an offset and typed prefix across several context types,
 * and each template can supply an image.
 */
package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

public interface ICodeTemplateCompletionProcessor
{
	TemplateContext createContext( ITextViewer viewer, Position position, TemplateContextType contextType );

	ICodeTemplateCompletionProposal createProposal( Template template, TemplateContext context, IRegion region,
			int relevance );

	IFlexCompletionProposal[] computeCodeTemplateProposals(
			ITextViewer viewer, int offset, String prefix,
			TemplateContextType[] contextTypes );

	Image getImage( Template template );
}

/*
 * Turns a template's plain-text description into HTML for the hover. The text is escaped, line
 * breaks become break tags and tabs become four non-breaking spaces, and the result is wrapped
 * once at construction. getHTML wraps it again with a builder for the requested script mode.
 */
package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.as.core.asdoc.ASDocCommentBuilder;
import com.adobe.flexide.as.core.asdoc.IHTMLInput;

/**
 * HTML content of the Template comment(asdoc)
 *
 */
public class TemplateDocInput implements IHTMLInput {
	private String fHTML, fTitle;
	private int fWidth;
	private ASDocCommentBuilder fBuilder = new ASDocCommentBuilder(false);
	
	public TemplateDocInput(String comment) {
		// "\r\n" is listed first so that a CRLF becomes one break, not two: "a\r\nb" becomes
		// "a</br>b".
		comment = fBuilder.escapeHTML(comment).replaceAll("\r\n|\r|\n", "</br>"); //$NON-NLS-1$ //$NON-NLS-2$
		comment = comment.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$ //$NON-NLS-2$
		
		fHTML = fBuilder.wrapHTMLContent(comment, fTitle, null);
		fWidth = -1;
	}
	
	@Override
	public String getHTML(boolean useExecScript) {
		ASDocCommentBuilder builder = new ASDocCommentBuilder(useExecScript);
		
		if (fTitle == null) {
			return builder.wrapHTMLContent(fHTML);
		}
		else {
			return builder.wrapHTMLContent(fHTML, fTitle, null);
		}
	}

	@Override
	public int getLeadingImageWidth() {
		return fWidth;
	}

	@Override
	public boolean hasContent() {
		// getAdditionalProposalInfo shows this input only when this returns true.
		return (fHTML != null && fHTML.length() > 0);
	}

}

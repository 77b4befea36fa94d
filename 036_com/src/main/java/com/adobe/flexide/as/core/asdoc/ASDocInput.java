/*
 * Holds one ASDoc entry as HTML. The comment's body is rendered once at construction, and each
 * getHTML call wraps that body, along with the optional escaped title and leading image URL, in a
 * page laid out for the requested resizable flag.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;

import java.net.URL;

public class ASDocInput implements IHTMLInput {
    
    private String fHTML;
    private IDefinitionComment fComment;
    private ASDocCommentBuilder fBuilder = new ASDocCommentBuilder(false);
    private String fTitle;
    private URL fURL;
    private int fWidth;
    
    /**
     * Creates a new ASDocInput with a ASDocComment
     */
    public ASDocInput(IDefinitionComment comment) {
        fHTML = fBuilder.getASDocText(comment, false); 
        fComment = comment;
        // -1 marks a leading image width that was never set.
        fWidth = -1;
    }
    
    public void setTitleText(String text) {
        fTitle = fBuilder.escapeHTML(text);
    }
    
    public void setLeadingImageURL(URL url) {
        fURL = url;
    }
    
    public void setLeadingImageWidth(int size) {
        fWidth = size;
    }
    
    public IDefinitionComment getComment() {
        return fComment;
    }
    
    public String getHTML(boolean isResizable) {
        // Always have fresh builder
        ASDocCommentBuilder builder = new ASDocCommentBuilder(isResizable);
        // Without a title, the leading image URL is not used either.
        if (fTitle == null) {
            return builder.wrapHTMLContent(fHTML);
        }
        return builder.wrapHTMLContent(fHTML, fTitle, fURL);
    }

    @Override
    public String toString() {
        return ""; //$NON-NLS-1$
    }

    public boolean hasContent() {
        // Null or empty body HTML counts as no content, even if a title was set.
        if (fHTML == null || fHTML.length() <= 0) {
            return false;
        }
        
        return true;
    }
    
    public int getLeadingImageWidth() {
        return fWidth;
    }
}

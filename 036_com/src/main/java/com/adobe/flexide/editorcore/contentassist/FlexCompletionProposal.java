/*
 * Holds one content-assist proposal: the text to insert, the document range it replaces, the caret
 * position afterwards, and what to show in the list. apply deletes text typed since the proposal
 * was created at fInitialOffset, writes the replacement, and then notifies the connected delegate.
 * validate filters the proposal against the text typed since fReplacementOffset using a name
 * matcher. That matcher is created lazily as camel-case plus starts-with unless one was already
 * set, and fMatchType decides whether the display string, the replacement string or both are
 * checked.
 */
package com.adobe.flexide.editorcore.contentassist;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IMetadataDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import java.util.EnumSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FlexCompletionProposal implements IFlexCompletionProposal
{
	
    protected String fReplacementString;

    protected int fReplacementOffset;

    /**
     * Offset at which the proposal was created; apply deletes anything between it and the apply
     * offset, and addToInitialOffset shifts it.
     */
    protected int fInitialOffset;

    /**
     * apply replaces this with the viewer's selection length when that selection is non-empty.
     */
    protected int fReplacementLength;

    /**
     * Relative to fReplacementOffset, not an absolute document position.
     */
    protected int fCursorOffset;

    protected Image fImage;

    protected String fDisplayString;

    protected String fAdditionalProposalInfo;

    protected IContextInformation fContextInformation;

    protected boolean fIsCaseSensitive = false;

    protected boolean fIsAutoInsertable = true;

    /**
     * Set by connect; it is told about each insertion and supplies context information when none
     * was set here.
     */
    protected FlexContentAssistDelegate fDelegate;
    
    /**
     * Instance matcher; also records the matcher used by the last match.
     */
    private IFlexNameMatcher fMatcher;
    
    /**
     * By default only the display string is matched while filtering; setMatchType can add the
     * replacement string.
     */
    private EnumSet<IFlexNameMatcher.MatchType> fMatchType = EnumSet.of(IFlexNameMatcher.MatchType.DISPLAY_STRING);
    
    public FlexCompletionProposal( int offset, String replacementString, int replacementOffset, int replacementLength,
    		int cursorPosition, Image image, String displayString, IContextInformation contextInformation, String additionalProsalInfo )
    {
	fInitialOffset = offset;
	fReplacementString = replacementString;
	fReplacementOffset = replacementOffset;
	fReplacementLength = replacementLength;
	fCursorOffset = cursorPosition;
	fImage = image;
	fDisplayString = displayString;
	fAdditionalProposalInfo = additionalProsalInfo;
	fContextInformation = contextInformation;
    }
    
    /**
     * No-arg constructor
     */
    public FlexCompletionProposal()
    {
    	// Set the properties in order to use it
    }
    
    public void setIsCaseSensitive( boolean sensitive )
    {
	fIsCaseSensitive = sensitive;
    }

    public void setContextInformation( IContextInformation information )
    {
	fContextInformation = information;
    }
	
    public String getAdditionalProposalInfo()
    {
    	return fAdditionalProposalInfo;
    }

    public void setAdditionalProposalInfo( String info )
    {
	fAdditionalProposalInfo = info;
    }

    public IContextInformation getContextInformation()
    {
	if ( fContextInformation == null && fDelegate != null )
	{
	    return fDelegate.getContextInformation();
	}

	return fContextInformation;
    }

    /**
     * Reports deprecation in two ways: a metadata definition with a non-empty deprecated message,
     * since value or replacement, or a tag named "Deprecated" on the definition. The tag lookup
     * runs only when getAllMetaTags returns non-null. A null definition gives false.
     */
    protected boolean isDeprecated( IDefinition definition )
    {
	boolean found = false;
	if ( definition != null )
	{
		String message = null;
		String since = null;
		String replacement = null;
    	if ( definition instanceof IMetadataDefinition )
    	{
    		message = ( ( IMetadataDefinition ) definition ).getDeprecatedMessage();
    		since = ( ( IMetadataDefinition ) definition ).getDeprecatedSince();
    		replacement = ( ( IMetadataDefinition ) definition ).getDeprecatedReplacement();
    		// Absent attributes come back as null.
    		found = ((message != null && message.length() > 0) || (since != null && since.length() > 0) || (replacement != null && replacement.length() > 0));
    	}
		
    	IMetaTag[] metaTags = definition.getAllMetaTags();
    	if ( metaTags != null )
    	{
    		IMetaTag byName = definition.getMetaTagByName( "Deprecated" );
			if ( byName != null )
			{
				found = true;
			}
    	}
	}

	return ( found );
    }

    /**
     * Falls back to the replacement string when no display string was set.
     */
    public String getDisplayString()
    {
	if ( fDisplayString == null )
	{
	    return fReplacementString;
	}

	return fDisplayString;
    }

    public String getReplacementString()
    {
	return fReplacementString;
    }

    public Image getImage()
    {
	return fImage;
    }

 
    public Point getSelection( IDocument document )
    {
    	// The caret lands at fCursorOffset past the start of the replacement with nothing
    	// selected; for example, replacement offset 20 and cursor offset 5 put the caret at 25.
    	return new Point(fReplacementOffset + fCursorOffset, 0);
    }
    
    public void apply( ITextViewer viewer, char trigger, int stateMask, int offset )
    {
	try
	{
	    IDocument doc = viewer.getDocument();
	    if ( doc != null )
	    {
		// Text typed after the proposal was created is deleted first; for example, initial offset
		// 10 and apply offset 13 remove 3 characters at 10. An offset at or before fInitialOffset
		// deletes nothing.
		if ( fInitialOffset != offset && fInitialOffset < offset )
		{
		    doc.replace( fInitialOffset, ( offset - fInitialOffset ), "" );
		}

		Point selection = viewer.getSelectedRange();
		// A non-empty selection widens the replaced range to the selection length.
		if (selection.y != 0)
		{
			fReplacementLength = selection.y;
		}

		// The document-level apply still uses fReplacementOffset, so that offset has to suit the
		// document after the deletion above.
		apply( doc );
	    }
	}
	catch ( BadLocationException e )
	{
	}
    }

    public void apply( IDocument document )
    {
	try
	{
	    document.replace( fReplacementOffset, fReplacementLength, fReplacementString );

	    try
	    {
		if ( fDelegate != null )
		{
		    // The delegate hears of the insertion only after the replacement succeeded; its
		    // failures are logged and do not undo the edit.
		    fDelegate.proposalInserted( this, fReplacementString, fReplacementOffset );
		}
	    }
	    catch ( Exception e )
	    {
		EditorCore.log( "Could not notify proposal listeners", e );
	    }
	}
	catch ( BadLocationException e )
	{
	}
    }

    public void selected( ITextViewer viewer, boolean smartToggle )
    {
    }

 
    public void unselected( ITextViewer viewer )
    {
    }

    public boolean validate( IDocument document, int offset, DocumentEvent event )
    {
    
	try
	{
	    // The typed prefix runs from the replacement start up to the caret; a range the document
	    // rejects, such as a caret before fReplacementOffset, makes the proposal invalid.
	    String typed = document.get( fReplacementOffset, ( offset - fReplacementOffset ) );
	    return validate(typed);
	}
	catch ( BadLocationException e )
	{
	}

	return false;
    }
    
    protected boolean validate(String typed)
    {
    	// The default matcher is built on first use and kept, so later calls reuse it and any
    	// matcher set by matches or setMatcher wins.
    	if (fMatcher == null)
    	{
    		fMatcher = createDefaultMatcher();
    	}
    	
    	fMatcher.setFilter(typed, fIsCaseSensitive);
    	boolean isValid = false;
    	
    	if (fMatchType.contains(IFlexNameMatcher.MatchType.DISPLAY_STRING))
    		isValid = fMatcher.matches(getDisplayString());
    	
    	// The replacement string is tried only when the display string did not match and the match
    	// type includes it.
    	if (!isValid && fMatchType.contains(IFlexNameMatcher.MatchType.REPLACEMENT_STRING))
    		isValid = fMatcher.matches(getReplacementString());
    	
    	return isValid;
    }
    
    public void setMatchType(EnumSet<IFlexNameMatcher.MatchType> matchType)
    {
    	fMatchType = matchType;
    }
    
    protected IFlexNameMatcher createDefaultMatcher()
    {
        return createDefaultMatcherStatic();
    }
    
    public static IFlexNameMatcher createDefaultMatcherStatic()
    {
        // Tries camel-case matching and prefix matching, combined by the composite matcher.
        CompositeFlexNameMatcher matcher = new CompositeFlexNameMatcher();
        matcher.addMatcher(new CamelCaseMatcher());
        matcher.addMatcher(new StartsWithMatcher());
        
        return matcher;
    }

    public void addToInitialOffset( int chars )
    {
	fInitialOffset += chars;
    }

    public void setIntialOffset( int offset )
    {
	fInitialOffset = offset;
    }

    public void setCursorOffset( int offset )
    {
	fCursorOffset = offset;
    }

    public void setReplacementOffset( int offset )
    {
	fReplacementOffset = offset;
    }

    public void setReplacementLength( int length )
    {
	fReplacementLength = length;
    }

    public void setDisplayString( String displayString )
    {
	fDisplayString = displayString;
    }

    public void setReplacementString( String replacement )
    {
	fReplacementString = replacement;
    }

    public String getName()
    {
	return fReplacementString;
    }

    public Object getAdapter( Class adapter )
    {
	return null;
    }

    @Override
    public boolean equals( Object obj )
    {
	if ( obj instanceof FlexCompletionProposal )
	{
	    // Two proposals are equal when their display fields agree ignoring case, so "Foo" and
	    // "foo" count as the same proposal.
	    if ( fDisplayString.compareToIgnoreCase(
		    ( ( FlexCompletionProposal ) obj ).getDisplayString() ) == 0 )
		return true;

	    return false;
	}
	return super.equals( obj );
    }

    public boolean isAutoInsertable()
    {
	return fIsAutoInsertable;
    }

    public void setIsAutoInserting( boolean value )
    {
	fIsAutoInsertable = value;
    }

    public void connect( FlexContentAssistDelegate delegate )
    {
	fDelegate = delegate;
    }

    public void disconnect( FlexContentAssistDelegate delegate )
    {
	fDelegate = null;
    }

    public IInformationControlCreator getInformationControlCreator()
    {
	return null;
    }

    public int getPrefixCompletionStart( IDocument document, int completionOffset )
    {
	return 0;
    }

    public CharSequence getPrefixCompletionText( IDocument document, int completionOffset )
    {
	return null;
    }

    public int compareTo( ICompletionProposal o )
    {
	// Orders by display string case-sensitively, using the replacement string where no display
	// string is set.
	return getDisplayString().compareTo( o.getDisplayString() );
    }
    
    public String getMatcherId()
    {
    	// Needs a matcher to have been set first by validate, matches or setMatcher.
    	return fMatcher.getId();
    }
    
    protected void setMatcher(IFlexNameMatcher matcher)
    {
    	assert(matcher != null);
    	fMatcher = matcher;
    }
    
    public IFlexNameMatcher getMatcher()
    {
    	return fMatcher;
    }
    
    public boolean matches(IFlexNameMatcher matcher)
    {
    	// The given matcher is kept, so later validate calls and getMatcherId use it; this check
    	// looks only at the display string, whatever fMatchType holds.
    	setMatcher(matcher);
    	return matcher.matches(getDisplayString());
    }
}

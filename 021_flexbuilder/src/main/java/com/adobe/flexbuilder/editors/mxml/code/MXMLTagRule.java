/*
 * Colours the delimiters of MXML tags while an MXMLTagScanner scans. The public evaluate caches
 * the scanner's document and, for project files, that project's extra tag store, then the private
 * evaluate reads a delimiter: a '<' run with its tag name, a '>', or a "/>". getTagToken then asks
 * MXMLOffsetInformation whether that offset lies inside a tag, giving the tag token to names found
 * in the extra tag store, the component tag token to any other tag, and Token.UNDEFINED outside
 * tags.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationStore;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule that returns tag or component tag tokens for the delimiters of
 * MXML tags.
 */
public class MXMLTagRule implements IRule
{
    /**
     * Handle on the current document we're evaluating.
     * @see MXMLDocument
     */ 
    private MXMLDocument fDocument;

    /**
     * Listing of the currently registered extra tags -- the ones we might be 
     * evaluating.
     */
    private ITagInformationStore fExtraTags;


    /**
     * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
     */
    public IToken evaluate(ICharacterScanner scanner)
    {
        if (scanner instanceof MXMLTagScanner)
        {
            // The code model lock is held for the cache refresh and for the whole scan step.
            synchronized (CMFactory.getLockObject()) {
                MXMLTagScanner mxmlScanner = (MXMLTagScanner)scanner;
                // The extra tags are looked up again only when the scanner moves to a different
                // document, not on every call.
                if ( fDocument == null || fDocument != mxmlScanner.getMXMLDocument() )
                {
                    assert fDocument != mxmlScanner.getMXMLDocument();
                    
                    fDocument = mxmlScanner.getMXMLDocument();
                    // External files, files with no project and projects with no "tagInfo" index
                    // skip the lookup.
                    if (!fDocument.isExternalFile())
                    {
                        IProject project = CMFactory.getManager().getProjectForFile(fDocument.getIFile().getLocation());
                        if (project != null)
                        {
                            ITagInformationIndex index = (ITagInformationIndex)project.getIndex("tagInfo");
                            if ( index != null )
                            {
                                fExtraTags = index.getExtraTags();
                            }
                        }
                    }
                }
                return evaluate((MXMLTagScanner)scanner);
            }
        }
        else
        {
            assert false : "MXMLTagRule should only be set on an MXMLTagScanner";
            return null;
        }
    }

    private IToken evaluate( MXMLTagScanner scanner )
    {
        char c = (char)scanner.read();

        char cc;
        switch (c)
        {
            case '<':
                cc = c;
                while (true)
                {
                    cc = (char)scanner.read();
                    
                    // A '/' ends the run only when it does not follow the '<', so for
                    // "</mx:Button>" the run reads "</mx:Button" and stops at '>', which is unread
                    // for the next call.
                    if ( ( cc == '/' && c != '<') || Character.isWhitespace(cc) || cc == '>' || cc == (char)ICharacterScanner.EOF)
                    {
                        scanner.unread();
                        return getTagToken(scanner, 0);
                    }
                    
                    c = cc;
                }
            case '>':
                // The '>' was already read, so a backup of 1 puts the offset back on the '>'
                // itself.
                return getTagToken(scanner, 1);

            case '/':
                cc = (char)scanner.read();
                // The scanner stands two past the '/', so a backup of 2 puts the offset on the
                // '/'.
                if (cc == '>')
                    return getTagToken(scanner, 2);
                else
                    scanner.unread();
        }

        // Puts back the first character read; for a '/' not followed by '>', the second character
        // was unread just above.
        scanner.unread();
        return Token.UNDEFINED;
    }

    private IToken getTagToken( MXMLTagScanner scanner, int backup )
    {
        int offset = scanner.getOffset();
        
        // The offset is moved back onto the delimiter before asking whether it lies inside a tag.
        offset -= backup;
        
        MXMLOffsetInformation info = new MXMLOffsetInformation(offset, fDocument);       
        
        if ( info != null && info.isInsideTag() )
        {
            // extra tags are unavailable for external files and files without a project
            if (fExtraTags != null) 
            {
                ITagInformation info2 = fExtraTags.getTagInformation(info.getTagName(), fDocument);
                if (info2 != null)
                {
                    return scanner.getTagToken();
                }
                // A tag whose name is not in the extra tag store gets the component tag style.
                return scanner.getComponentTagToken();
            }
            else 
                return scanner.getComponentTagToken();
        }
        else
        {
            return Token.UNDEFINED;
        }
    }
}

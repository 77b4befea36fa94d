/*
 * Colors tag characters in MXML by deciding whether a tag is a special tag, listed in the
 * project's extra tag information, or an ordinary component tag. The public evaluate caches the
 * document and the extra tag store for as long as the scanner keeps the same document, under the
 * code model lock. The private evaluate reads the tag characters, and getTagToken resolves the tag
 * name at the right offset to pick between the scanner's two tag tokens.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationStore;
import com.adobe.flexbuilder.codemodel.internal.indices.ExtraTagInformationStore;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.ColoringAndStylingPreferenceManager;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * MXML tag rule used to determine whether the word is a 
 * user defined tag or not
 */
public class MXMLTagRule implements IRule
{
	/**
	 * Extra tag store for the cached document; it stays null when no project index or preview
	 * match supplies one.
	 */
	private ITagInformationStore fExtraTags;
	/**
	 * Document the extra tag store was resolved for, used to detect when the scanner moves to a
	 * different document.
	 */
	private MXMLDocument fDocument;
	
	public IToken evaluate(ICharacterScanner scanner)
	{
		assert scanner instanceof MXMLTagScanner : "MXMLTagRule should only be set on an MXMLTagScanner";
		if (scanner instanceof MXMLTagScanner)
		{
			// Both the document lookup and the scan hold the code model lock, so project and index
			// reads do not race with code model updates.
			synchronized (CMFactory.getLockObject())
			{			
				MXMLTagScanner mxmlScanner = (MXMLTagScanner) scanner;
				
                // The tag store is resolved again only when the scanner's document changes, not on
                // each token.
                if (fDocument == null || fDocument != mxmlScanner.getDocument())
                {
                    assert fDocument != mxmlScanner.getDocument();
                    IDocument doc = mxmlScanner.getDocument();
                    
                    if (doc instanceof MXMLDocument)
                    {
                        fDocument = (MXMLDocument) doc;
                        
                        // A document with a location is resolved through its project's "tagInfo"
                        // index; one without a location gets a new store only if it matches the
                        // coloring preview text.
                        if (fDocument.getLocation() != null)
                        {
	                        IProject project = CMFactory.getManager().getProjectForFile(fDocument.getLocation());

    	                	if (project != null)
        	                {
    	                        ITagInformationIndex tagIndex = (ITagInformationIndex) project.getIndex("tagInfo");
	
            	                if (tagIndex != null)
                				    fExtraTags = tagIndex.getExtraTags();
                	        }                
	                    }
    	                else
        	            {
        	            	if (ColoringAndStylingPreferenceManager.getManager().matchesPreviewText(fDocument))
        	           		{
        					    fExtraTags = new ExtraTagInformationStore();
        	           		}
            	        }
                    }
               }
                return evaluate(mxmlScanner);
            }
            
        }    
		
		// A scanner of any other type is not handled and gets null instead of a token.
		return null;
	}
	
	private IToken evaluate(MXMLTagScanner scanner)
	{
		// bc is how many characters after the tag character were consumed, and is subtracted later
		// to find the offset for the tag lookup.
		int bc = 0; // how far we had to go to determine
        
		char c = (char)scanner.read();
		
		switch (c)
		{
			case '/':
	
				// If it is "/>" then it is end tag
				char next = (char)scanner.read();
				// For "/>", two characters are read, so bc = 2 puts the lookup offset back on the
				// '/'.
				if(next == '>')
				{
					bc = 2;
					return getTagToken(scanner, bc);
				}
				// If the character after '/' is not '>', it is unread here and the '/' is unread
				// after the switch, so both are returned to the scanner.
				scanner.unread();
				break;
					
			case '<':
				
				// We look ahead here to check if we have a tag
				// without white space
				char temp = c;
				// Reads until whitespace, '>', EOF, or a '/' that does not come straight after
				// '<'. For "<mx:Box id" the loop stops on the space, and for "</mx:Box>" the
				// leading '/' is kept because it follows '<'.
				do
				{
					c = temp;
					temp = (char)scanner.read();
					
				} while(((temp != '/') || (c == '<')) && !Character.isWhitespace(temp) &&
					temp != '>' && temp != (char)ICharacterScanner.EOF);

				// Returns the stopping character to the scanner, so the token covers only "<" plus
				// the tag name, and the lookup offset is the end of that name.
				scanner.unread();
				return getTagToken(scanner, bc);
				
			case '>':
				// The '>' consumed one character, so bc = 1 moves the lookup back onto it.
				bc = 1;
				return getTagToken(scanner, bc);
				
			default:
				break;
		}
		
		scanner.unread();
		// Any other character is pushed back and reported as undefined, leaving it to the
		// scanner's default token.
		return Token.UNDEFINED;
	}
	
	private IToken getTagToken(MXMLTagScanner scanner, int bc)
	{ 
        int currentOffset = scanner.getOffset();
        // Example: after reading "/>" with the scanner at offset 12, bc = 2 gives offset 10, the
        // position of '/'.
        currentOffset -= bc;
        MXMLOffsetInformation information = null;

		if (fDocument != null)
		{
	        information = new MXMLOffsetInformation(currentOffset, fDocument);
	        if (information != null && information.isInsideTag() && (fExtraTags != null))
	        {
				// Only a tag name found in the extra tag store is colored as a special tag.
				ITagInformation tagInfo = fExtraTags.getTagInformation(information.getTagName(), fDocument);
	
				if (tagInfo != null)
				{
					// Token for the special tags
						return scanner.getTagToken();
				}
			}
		}

		// Without a document, without a store, when the offset is outside a tag, or when the name
		// is not found, the component tag token is used.
		return scanner.getComponentTagToken();
	}
}

package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.css.CSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSToken;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;

public class CSSDamagerRepairer extends DefaultDamagerRepairer {

    // scanner
    protected CSSScanner fScanner;

    // text attributes that we need
    protected TextAttribute fDefaultTextAttr;
    protected TextAttribute fSymbolAttr;
    protected TextAttribute fSelectorAttr;
    protected TextAttribute fPropNameAttr;
    protected TextAttribute fPropValueAttr;

    // this stores the current attribute for the current keyword
    // the next default token following a keyword should be colored with the keyword color
    // Ex: @import "media/html5/share.css";
    // (note) import is the keyword; "media... is not colored differently; it is colored the same way as the keyword
    protected TextAttribute fCurKeywordAttr;

    // flag indicating whether the CSSDamagerRepairer is currenly inside a @media block or not
    protected boolean fInsideMediaBrace;

    // flag indicating whether the CSSDamageRepairer has just reached @media
    // so that the CSSDamageRepairer should put the next open brace in a mode in which it would allow selectors
    // (so the following css would color properly:
    // @media screen and (max-width: 480px) {
    //     @import url("../css/sampleMobile.css");
    //     body { 
    //         background: pink;
    //     }
    // }
    protected boolean fAfterMediaKey;

    // cssdata stores the rule set info
    protected CSSData fCSSData;

    public CSSDamagerRepairer(CSSScanner scanner) {

        // super constructor
        super(scanner);

        // store the scanner
        fScanner = scanner;

        // get the default attributes
        fDefaultTextAttr = scanner.getDefaultTextAttribute();
        fSymbolAttr = scanner.getSymbolTextAttribute();
        fSelectorAttr = scanner.getSelectorTextAttribute();
        fPropNameAttr = scanner.getPropNameTextAttribute();
        fPropValueAttr = scanner.getPropValueTextAttribute();

        // no cur keyword (start)
        fCurKeywordAttr = null;

        // initialize media flags to false for now, since we will reset them in coloring and color top down
        fAfterMediaKey = false;
        fInsideMediaBrace = false;

        // init css data to null
        fCSSData = null;
    }

    // provide our own simple parse of the damaged region
    public void createPresentation(TextPresentation presentation, ITypedRegion damage) {

        // first reset the current keyword attribute, so that between multiple calls no keywords are orphaned
        fCurKeywordAttr = null;
        
        // reset fAfterMediaKey and fInsideMediaBrace to false, they are set again while scanning
        fAfterMediaKey = false;
        fInsideMediaBrace = false;
        
        // get the CSS data
        fCSSData = ((ICSSDataProvider) fDocument).getCSSData(damage.getOffset());
        if (fCSSData == null) {
            
            // no CSS data available
            Assert.isTrue(false, "Unable to get CSSData in CSSDamagerReparier");
            return;
        }

        // let the scanner get the range
        fScanner.setRange(fDocument, damage.getOffset(), damage.getLength());

        while(true){

            // get the next token
            IToken token = fScanner.nextToken();

            // done
            if (token.isEOF()) {
                return;
            }

            // get the attributes for that token (some overlap from scanner
            // override as we need them
            TextAttribute attr = getUpdatedTextAttribute(fScanner.getTokenOffset(), fScanner.getTokenLength(), getTokenTextAttribute(token));

            // add the css range to the list given back to the editor
            addRange(presentation, fScanner.getTokenOffset(), fScanner.getTokenLength(), attr);

            // set cur keyword attribute to whatever attribute is on the keyword we are working on
            if (fScanner.textAttributeIsKeyword(attr)) {
                
                fCurKeywordAttr = attr;
            }
            
            // if we reach a ; OR the text equals } reset the cur keyword attribute
            try {
                
                String text = fDocument.get(fScanner.getTokenOffset(), fScanner.getTokenLength());
                // Comparisons use the token text, so only an exact single ";" or "}" token ends
                // the keyword span.
                if( (text.compareTo(";") == 0) ||
                    text.compareTo("}") == 0) {
                    
                    fCurKeywordAttr = null;
                    
                } else if (text.compareTo("@media") == 0) {
                    
                    // we just met @media
                    // mark fAfterMediaKey as true, and the media Brace will be reached soon
                    fAfterMediaKey = true;
                    
                } else if (text.compareTo("{") == 0) {
                    
                    // we have found a left brace. Either we were already in a media block, or we just met @media.
                    // In either case, set the flags appropriately
                    if (fInsideMediaBrace) {
                        
                        // another open brace inside the media block ends media mode
                        fInsideMediaBrace = false;
                        fAfterMediaKey = false;
                        
                    } else if (fAfterMediaKey) {
                        
                        // we are now inside the media brace block
                        fInsideMediaBrace = true;
                    }
                }
                
            } catch(BadLocationException e) {
                
                // ignore, shouldn't happen
                continue;
            }
        }
    }

    // method that makes the appropriate updates to default text tokens
    // the rule is that every time a default attribute is returned, it must
    // be a certain type, so this method updates default attributes into the appropriate type
    protected TextAttribute getUpdatedTextAttribute(int offset, int len, TextAttribute curAttr) {

        // return this attribute
        TextAttribute retAttr = curAttr;

        // store text
        String text = "";

        // location just before the current token
        int previous = offset;
        
        // don't go before the start of the document
        if(offset > 0) previous--;

        // closest token before the current one
        CSSOffsetInformation previousOffsetInfo = new CSSOffsetInformation(previous, fCSSData);
        CSSToken prevTok = previousOffsetInfo.getClosestToken();
        
        CSSOffsetInformation closestOffsetInfo = new CSSOffsetInformation(offset, fCSSData);
        try {
            
            // get the text we're working on again
            text = fDocument.get(offset, len);
            
        } catch(BadLocationException e) {
            
            // keep the empty text
        }

        // symbols are recolored depending on their context
        if (curAttr == fSymbolAttr) {
            
            // initially, set the retAttr to be fDefaultTextAttr
            retAttr = fDefaultTextAttr;
            
            // a colon that does not follow a property name token (or any colon inside a media block)
            // is part of a selector
            if ((text.compareTo(":")==0)&&(prevTok==null || fInsideMediaBrace || prevTok.getTokenType() != 4)) { 
                retAttr = fSelectorAttr;
            }
        } else if (curAttr.equals(fDefaultTextAttr) && curAttr != fSymbolAttr) {
            
            if (fInsideMediaBrace) {
                retAttr = fSelectorAttr;
            } else if (closestOffsetInfo.getDeclaration() != null) {
                
                CSSDeclarationData declaration = closestOffsetInfo.getDeclaration();
                // Only a token starting exactly at the declaration's name token is a property
                // name; tokens before the first value keep the default color.
                if (declaration.getNameToken().getLocation().getStart() == offset) {
                    retAttr = fPropNameAttr;
                } else if (declaration.getFirstValueToken() != null && declaration.getFirstValueToken().getLocation().getStart() <= offset) {
                    // other tokens are defaulted to...
                    retAttr = fPropValueAttr;
                }
            } else if(fCurKeywordAttr != null) {
                
                // apply the current keyword styles
                retAttr = fCurKeywordAttr;
            } else {
                // otherwise, just assume it is a selector
                retAttr = fSelectorAttr;
            }
        }

        return retAttr;
    }
}

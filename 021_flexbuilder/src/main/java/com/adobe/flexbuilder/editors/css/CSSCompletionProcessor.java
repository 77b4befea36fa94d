package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.css.CSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.CSSToken;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import java.util.Arrays;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class CSSCompletionProcessor implements IContentAssistProcessor {

    // get the property names we use for content assist
    protected String[] getPropertyNames(IStyleAttributeIndex styleIndex){

        // get all of the properties we know about
        String[] names = styleIndex.getStyleProperties();

        return names;
    }

    // get the property values we use for content assist
    protected String[] getPropertyValues(CSSDeclarationData propertyData, IStyleAttributeIndex styleIndex){

        // get the list of property values from the index, using the property name
        String propName = propertyData.getName();

        // if we have a property name, look up its values
        if(propName.length() > 0){
            return styleIndex.getStyleValues(propName);
        }
        else{

            // no values - return 0 size string array
            return new String[0];
        }
    }

    // build out the proposals
    protected ICompletionProposal[] buildProposals(IDocument document, String[] displayStrings, int offset, int replacementOffset, String icon){

        // Sorting happens before filtering, so the narrowed list keeps alphabetical order; the
        // caller's array is sorted in place.
        Arrays.sort(displayStrings);
        int numMatches = displayStrings.length;

        try{

            // get the actual string that is in the doc (in case they typed 'te'->grab that)
            String alreadyTyped = document.get(replacementOffset, offset - replacementOffset);
            // Lowercasing both sides makes the prefix match case-insensitive, so "TE" still
            // matches "text-align".
            alreadyTyped = alreadyTyped.toLowerCase();

            // if something is already typed then narrow the list down
            if(alreadyTyped.length() > 0){

                // Sized to the full list because every entry might match; only the first
                // numMatchesFound slots are filled and the rest stay null.
                String[] reducedList = new String[displayStrings.length];
                int numMatchesFound = 0;

                // 1. search through available strings, match with what is typed
                for(int i = 0; i < displayStrings.length; i++){

                    // check for matches (lower case everything!)
                    if(displayStrings[i].toLowerCase().startsWith(alreadyTyped)){

                        // found a match, add to our list
                        reducedList[numMatchesFound] = displayStrings[i];
                        numMatchesFound++;
                    }
                }

                // 2. now replace displayStrings and size with our matched values
                numMatches = numMatchesFound;
                // From here on only the first numMatches entries are valid, which is why the
                // proposal loop runs to numMatches and not to the array length.
                displayStrings = reducedList;
            }
        }
        catch(BadLocationException e){

            // the text between the replacement offset and the current offset could not be read;
            // keep the full list
        }

        // Null rather than an empty array is returned when nothing matches, including when an
        // index returns no candidates.
        ICompletionProposal[] proposals = null;

        // if we have potential candidates (including our narrowed down candidates)
        if(displayStrings != null && numMatches > 0){

            // create our list
            proposals = new ICompletionProposal[numMatches];

            // 1. put all of the proposals into the array
            for(int i = 0; i < numMatches; ++i){

                // add the item to the proposal list
                proposals[i] = new FlexCompletionProposal(offset,displayStrings[i],replacementOffset,offset - replacementOffset,displayStrings[i].length(),FlexImageDatabase.get(icon),displayStrings[i],null,null);
            }
        }

        // default path, returns
        return proposals;
    }

    // get CA proposals
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

        // some basic defaults
        String[] completions = new String[0];
        // Keeps the caret as the replacement start unless a token start is found, so by default
        // nothing already typed is replaced.
        int replaceOffset = offset;
        String iconID = "";

        // get document we are operating on
        IDocument document = viewer.getDocument();

        // Every code model read below happens while holding the shared lock, so the CSS data,
        // project and index are seen consistently.
        synchronized(CMFactory.getLockObject()){

            CSSData cssData = null;

            // check if document is an ICSSDataProvider
            if (document instanceof ICSSDataProvider) {
                
                ICSSDataProvider cssDataProvider = (ICSSDataProvider) document;
                cssData = cssDataProvider.getCSSData(offset);
            }
            
            if (cssData == null) {
                
                // document is not an ICSSDataProvider, or the CSSData returned by it was null
                Assert.isTrue(false, "Unable to get CSSData in CSSCompletionProcessor");
                return null;
            }
            
            // get the token offset information for the spot in the CSS file we are at
            // this will get us the location of the current rule set and the current declaration
            CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
            
            // get the current project
            IProject project = CMFactory.getManager().getProjectForDocument(viewer.getDocument());
            
            // get the style index that contains all of the completion candidates we need
            IStyleAttributeIndex styleIndex = null;
            if (project != null) {

                // get from the project, store info about style declarations
                styleIndex = (IStyleAttributeIndex) project.getIndex("styleProperties");
            }

            // no style index available
            if (styleIndex == null) {
                
                // no proposals
                return null;
            }

            // get the current rule set/declaration
            CSSRuleSetData ruleSet = offsetInfo.getRuleSet();
            if (ruleSet != null) {
                
                // within a rule set: this could be either a selector, a property name, or a property value
                // first check for a declaration (property)
                CSSDeclarationData declaration = offsetInfo.getDeclaration();
                if (declaration != null) {
                    
                    // we are within a declaration. This could be either a property name or a value
                    CSSToken closestTok = offsetInfo.getClosestToken();
                    // When no token is close to the caret, the declaration's name token decides
                    // which completions are shown.
                    if (closestTok == null) {
                        
                        // no closest token - fall back to the name token of the declaration
                        closestTok = declaration.getNameToken();
                    }

                    // which kind of token are we at
                    switch (closestTok.getTokenType()) {
                        
                        // Value tokens after the first one in a declaration get no proposals, so
                        // only the leading value is completed and it is replaced from its start.
                        case 1 :
                            
                            // only the first value token of the declaration offers values
                            if (closestTok == declaration.getFirstValueToken()) {
                                
                                // set replacement offset to token start, name values,set icon
                                replaceOffset = closestTok.getLocation().getStart();
                                completions = getPropertyValues(declaration, styleIndex);
                                iconID = "cssValue";
                            }
                            break;

                        // Here the replacement offset stays at the caret, so the value is inserted
                        // rather than replacing a token.
                        case 5 :
                            
                            // get appropriate values
                            completions = getPropertyValues(declaration, styleIndex);
                            iconID = "cssValue";
                            break;

                        default :
                            
                            // ignore
                            break;
                            
                        // Property names replace from the token start, so the partly typed name is
                        // overwritten by the chosen one.
                        case 4 :
                            
                            // we're probably typing the name of a new property/selector
                            // regardless return the property names
                            completions = getPropertyNames(styleIndex);
                            replaceOffset = closestTok.getLocation().getStart();
                            iconID = "cssProp";
                            break;
                    }
                    
                } else if (ruleSet.getLBraceToken() != null && ruleSet.getLBraceToken().getLocation().getEnd() <= offset) {
                      
                    // if there is an open brace
                    // we are inside a rule set declaration
                    // this means the last token was an LBrace
                    // so if they press CTRL+SPACE
                    // we want to insert property/selector name
                    completions = getPropertyNames(styleIndex);
                    iconID = "cssProp";
                }
            }
        }

        // at this point, we should have all of our strings
        return buildProposals(document, completions, offset, replaceOffset, iconID);
    }

    // we don't do any CI
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {

        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {

        // grab from the preferences
        return CSSEditorPlugin.getDefault().getPreferenceStore().getString("autoChars").toCharArray();
    }

    public char[] getContextInformationAutoActivationCharacters() {

        // no context information stuff
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {

        // no context information stuff
        return null;
    }

    // not currently used
    public String getErrorMessage() {

        return null;
    }
}

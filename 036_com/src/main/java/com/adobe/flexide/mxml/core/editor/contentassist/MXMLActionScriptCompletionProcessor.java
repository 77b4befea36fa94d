package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexide.as.core.contentassist.metadata.MetadataCompletionProcessor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MXMLActionScriptCompletionProcessor extends ActionScriptCompletionProcessor
{
    // Add special content assist that calculation exit tag for mxml elements
    protected MxmlExitTagCalculator fExitCalculator;
    
    // If the prefix matches this pattern then assume a cdata content assist should be displayed
    private static final Pattern cdataPattern = Pattern.compile("<![\\w\\[]*$"); //$NON-NLS-1$
    
    // The string to display for CDATA content assist
    private static final String cdataStartStr = "<![CDATA["; //$NON-NLS-1$
    private static final String cdataEndStr = "]]>"; //$NON-NLS-1$
    private static final String gtStr = ">"; //$NON-NLS-1$
    
    private static final String emptyStr = ""; //$NON-NLS-1$
    
    private MetadataCompletionProcessor fMetadataProcessor = new MetadataCompletionProcessor();
    
    /**
     * NonBalancedCDATAScanner -  a class that scans a document 
     * and returns if an offset is within a CDATA section
     * 
     * Note:
     *   This scan checks for embedded CDATA sections, which 
     *   are allowed during matching, but not balanced (neither
     *   start and end tags are required to appear in order).
     * 
     */
    protected class NonBalancedCDATAScanner
    {
        private IDocument document;
        
        // The start and end patterns for a CDATA tag
        private Pattern start = Pattern.compile("<!\\[CDATA\\["); //$NON-NLS-1$
        private Pattern end = Pattern.compile("\\]\\]>"); //$NON-NLS-1$
        
        public NonBalancedCDATAScanner(IDocument document)
        {
            this.document = document;
        }
        
        /**
         * Scans the containing tag's body, from the end of its start tag to the start of its
         * matching end tag, or to length - 1 if there is none. Returns true when a "<![CDATA["
         * ends before offset and the first "]]>" after it starts after offset. Markers need not be
         * balanced.
         */
        public boolean offsetIsWithinCData(int offset)
        {
            if(document instanceof IMXMLDataProvider)
            {
                MXMLOffsetInformation info = new MXMLOffsetInformation(offset, (IMXMLDataProvider)document);

                MXMLTagData tag = info.getContainingTag();
                if(tag != null)
                {
                    try
                    {
                        int startOffset = tag.getEnd();
                        int stopOffset = document.getLength() - 1;
                        
                        IMXMLTagData data = tag.findMatchingEndTag();
                        if(data != null)
                        {
                            stopOffset = data.getStart();
                        }
                                        
                        // Match positions are relative to content, so startOffset is added back
                        // before comparing with document offsets.
                        String content = document.get(startOffset, stopOffset-startOffset);                                        
                        
                        Matcher startMatcher = start.matcher( content );
                        
                        for(int pos = 0; startMatcher.find(pos); pos = startMatcher.end())
                        {
                            // The comparison is strict. With content at 100 and "<![CDATA[" at
                            // 0..9, offset 109 (right after the marker) is not inside, and offset
                            // 110 can be.
                            if (startOffset + startMatcher.end() < offset)
                            {
                                Matcher matcher = end.matcher( content );
                                
                                // A cursor sitting exactly on "]]>" counts as outside.
                                if (matcher.find(startMatcher.end()) && matcher.start() + startOffset > offset)
                                    return true;
                            }
                        }                
                    }
                    catch(BadLocationException e)
                    {                    
                    }
                }
            }
            // Non-MXML documents, a missing containing tag and BadLocationException all give
            // false, so close-tag hints are still offered.
            return false;
        }
    }
    
    public MXMLActionScriptCompletionProcessor()
    {
        super();
        fExitCalculator = new MxmlExitTagCalculator();
    }
    
    /**
     * Sets the processor offset. The finally block in computeCompletionProposals clears it with
     * resetOffset.
     */
    private ICompletionProposal[] buildSingleMXMLHint(String replacementStr, int replacementOffset, String trailingStr, int cursorAdjustment, ITextViewer viewer, int offset)
    {
        ICompletionProposal[] proposals = new ICompletionProposal[1];

        proposals[0] = new ActionScriptCompletionProposal(null, 
                                replacementStr, 
                                replacementStr, FlexImageDatabase.get("mxmlTag"), ASType.OTHER);

        setOffset(offset);
        // Close-tag callers pass ">" with adjustment 1; the CDATA caller passes "]]>" with 0.
        adaptProposalForDisplay(proposals[0], replacementOffset, cursorAdjustment, emptyStr, trailingStr);
        return proposals;
    }
        
    
    /**
     * Order: close-tag hint (skipped inside CDATA), then CDATA start, then metadata proposals,
     * else the ActionScript proposals from super. Any exception falls through to super.
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) 
    {
        try 
        {
            // Implementation note -
            //   CDATA tag content assist is alway offered, even if the assist isn't appropriate.
            //   This allows for maximum facility.

            IDocument doc = viewer.getDocument();

            // Get the context of the offset to see if the case of 
            // no valid prefix has been specified (i.e. to offer: CDATA templates appropriate)
            
            IRegion lineInfo = doc.getLineInformationOfOffset(offset);
            // Text from the line start to the cursor; cdataPattern is anchored at its end.
            String lineText = doc.get(lineInfo.getOffset(), offset - lineInfo.getOffset());
            
            
            // Need to trigger the CDATA content assist if any of the following are true:
            //   * Any other partitions have not yet been specified - pure tag auto-completion                        
            //   * Under the token proposals, there are no appropriate proposals, and need the CDATA proposal as an alternate
            //  account for pure CDATA content assist triggers

            if (doc instanceof IMXMLDataProvider)
            {
                // this next section of code will test if content assist is called within
                // an inline cdata section; if it is, the close tag hints are skipped
                NonBalancedCDATAScanner scanner = new NonBalancedCDATAScanner(doc);
                if(!scanner.offsetIsWithinCData(offset))
                {
                    // Both close-tag hints offer this one name, whatever tag is actually open.
                    XMLName xml = ((IMXMLDataProvider) doc).getCoreMXMLLanguage().resolveScript();
                    // Assumes the IMXMLDataProvider is an MXMLDocument. A ClassCastException is
                    // caught below and ends in super.
                    String tagName = ((MXMLDocument)doc).buildTagName(xml);
    
    
                    // First check for a close tag
                    // don't bother checking if this is something other than a close tag
                    MXMLOffsetInformation info = new MXMLOffsetInformation(offset, (IMXMLDataProvider)doc);
                    MXMLTagData data = info.getTagData();
                    if(data != null && data.isCloseTag())
                    {
                        // The + 2 skips "</", so the replacement starts at the tag name.
                        int replaceOffset = data.getStart() + 2;
                        return buildSingleMXMLHint(tagName, replaceOffset, gtStr, 1, viewer, offset);
                    }
                    else
                    {
                        // always provide close tag hint
                        if (doc.get(offset - 2, 2).equals("</")) { //$NON-NLS-1$
                            // When offset < 2, the doc.get above throws BadLocationException and
                            // the outer catch falls back to super.
                            return buildSingleMXMLHint(tagName, offset, gtStr, 1, viewer, offset);
                        }
                    }
                }

                Matcher cdataMat = cdataPattern.matcher(lineText);
                if (cdataMat.find())
                {
                    // Moves the replacement start back over the match. For a match "<![CD" (5
                    // chars) with the cursor at 20, replacement starts at 15.
                    int inlineOffset = offset;
                    if (cdataMat.end() != -1)
                    {
                        // Need to adjust the offset back to the start of the match
                        inlineOffset -= (cdataMat.end() - cdataMat.start());
                    }
                    
                    return buildSingleMXMLHint(cdataStartStr,
                                               inlineOffset,
                                               cdataEndStr,
                                               0,
                                               viewer, offset);
                }

                // If the containing tag that is at offset is a metadata tag, provide the metadata proposals.
                IMXMLTagData containingTag = ((IMXMLDataProvider)doc).getMXMLData().findTagOrSurroundingTagContainingOffset(offset);
                XMLName metaName = ((IMXMLDataProvider) doc).getCoreMXMLLanguage().resolveMetadata();
                String metadataTag = ((MXMLDocument)doc).buildTagName(metaName);
                
                // A null containingTag throws here, and the outer catch falls back to super.
                if(containingTag.getName().equals(metadataTag))
                {               
                    // Null proposals fall through to super below.
                    ICompletionProposal[] proposals = createMetadataProposals(viewer, offset);

                    if(proposals != null)
                        return proposals;
                }
            }
        } 
        catch(Exception e)
        {
        } 
        finally
        {
            // Runs before the final super call and also on every early return, so the offset set
            // by buildSingleMXMLHint never leaks into a later request.
            resetOffset();
        }
        
        // don't override us
        return super.computeCompletionProposals(viewer, offset);
    }

    /**
     * Returns null unless the document is also an IASDataProvider, leaving the caller to use
     * super.
     */
    private ICompletionProposal[] createMetadataProposals(ITextViewer viewer, int offset)
    {
        fMetadataProcessor.setViewerOffset(viewer, offset);
        
        if(viewer.getDocument() instanceof IASDataProvider)
        {   
        	ASOffsetInformation offsetInfo = null;
        	
            IClassDefinition mxmlClass = null;
            
            IMXMLDataProvider mxmlDoc = (IMXMLDataProvider) viewer.getDocument();
            // Offset information and the MXML class are read together under the code-model lock.
            synchronized(CMFactory.getLockObject())
            {
    	        offsetInfo = ((IASDataProvider)viewer.getDocument()).getOffsetInformation(offset, offset);
    	        mxmlClass = mxmlDoc.getClassBridge().getMXMLClass();
            }
            if(offsetInfo != null)
            {
                IASNode containingNode = offsetInfo.getContainingNode();
                                
                // Outside an IMetaTag, the MXML class becomes the context handed to the metadata
                // processor.
                if(!(containingNode instanceof IMetaTagNode))
                {
                    containingNode = mxmlClass.getNode();                        
                }
                String typedString = getStringBefore(viewer.getDocument(), offset);

                // if we're not in a metadata tag, check to see what we've typed 
                // if what we've typed looks like we're going to start a metadata tag
                // let the metadata content assist assist.  Otherwise, delegate to
                // actionscript content assist.
                if(!(containingNode instanceof IMetaTagNode) && 
                   typedString.length() > 0 && typedString.charAt(0) != '[')
                {
                    // A non-empty word before the cursor that does not start with '[' goes to
                    // ActionScript assist. An empty word or a word starting with '[' goes to
                    // metadata assist.
                    return super.computeCompletionProposals(viewer, offset);
                }
                return fMetadataProcessor.computeProposals(getProposalState(), containingNode);                
            }
        	
        }
        return null;
    }
    
    /**
     * Return the name before the given offset
     * @param document
     * @param offset
     */
    private String getStringBefore(IDocument document, int offset)
    {
        // Walks back from offset - 1 to the first whitespace. For "  [Eve" with the cursor after
        // 'e' it returns "[Eve". Reaching the document start throws, which is logged, and "" is
        // returned.
        StringBuilder alreadyTyped = new StringBuilder();
        
        try
        {

            offset -= 1;
            char char1 = document.getChar(offset);
            while(!Character.isWhitespace( char1 ))
            {
                alreadyTyped.append(char1);
                offset--;                
                char1 = document.getChar(offset);
            }    
            
            return alreadyTyped.reverse().toString().trim();
        }
        catch (Exception e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
        }

        return emptyStr;
    }      
    
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        char[] vals = super.getCompletionProposalAutoActivationCharacters();
        // '!' triggers the "<!" CDATA hint and '/' the "</" close-tag hint; super's characters
        // follow.
        char[] retVal = new char[vals.length + 2];
        
        retVal[0] = '!';
        retVal[1] = '/';        
        for (int i = 2; i < retVal.length; i++)
            retVal[i] = vals[i - 2];
                    
        return retVal;
    }
}

/*
 * Adjusts each command typed into an MXML document. A bare newline gets a closing brace,
 * auto-indent or generic smart indent, depending on context and editor preferences. A single typed
 * character goes to keypress handling, and a multi-character, non-blank insert is re-indented as a
 * paste when indentOnPaste is set. In MXML content, keypress handling runs the MXML auto-inserter
 * for '>' and handles tab; otherwise braces, the 'e' that completes "else", and tab can reindent
 * script or style code. Helper methods use MXMLOffsetInformation to decide whether an offset lies
 * in the text of the language's script or style tag, and extract that text without its CDATA
 * wrapper for brace balancing.
 */
package com.adobe.flexide.mxml.core.editor.strategies;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.inserters.IAutoInsertData;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

/** 
 * Implementation of an auto-vertical spacing and auto tabbing strategy for MXML.
 * <p>
 * This class will take in user preferences to determine if auto-vertical spacing should take
 * place. 
 */
public class MXMLAutoInsertStrategy extends FlexAbstractAutoEditStrategy
{
    /**
     * Chooses the key set in smartIndentOnKeypress: when true, '>' and tab; when false, braces,
     * the 'e' of "else", and tab.
     */
    private boolean fInMXMLContent;

    /**
     * Constructor
     * @param inMXMLContent whether the strategy applies to MXML content rather than script or style content
     */
    public MXMLAutoInsertStrategy(boolean inMXMLContent)
    {
        fInMXMLContent = inMXMLContent;
    }

    /**
     * Changes the given document command as appropriate for v-spacing and auto-tab.
     * 
     * @see IAutoEditStrategy#customizeDocumentCommand(IDocument, DocumentCommand)
     */
	public void customizeDocumentCommand(IDocument inDocument, DocumentCommand ioCommand)
    {
        DocumentCommand docCommand = ioCommand;
        // Non-MXML documents are left untouched; the MXMLDocument casts below depend on this early
        // return.
        if (!(inDocument instanceof MXMLDocument))
        	return;
        try
        {
            String newText = ioCommand.text;

            // If this is a new line without a character selection, we apply smart auto-indent.
            if (ioCommand.length == 0 && newText != null && 
                    WhitespaceUtility.isLineDelimiter(inDocument, newText))
            {
                // The last non-whitespace character before the insert point; the null check below
                // covers the case where none is returned.
                Character precedingCharacter = WhitespaceUtility.getPrecedingNonWhitespaceChar((IFlexDocument)inDocument, ioCommand.offset);
                // After an open brace inside a script or style tag whose braces are unbalanced,
                // the closing brace is inserted as well.
                if (precedingCharacter != null
                        && precedingCharacter == '{'
                        && EditorCore.getDefault().getPreferenceStore().getBoolean("autoInsertCloseBraces") 
                        && isInScriptOrStyleTag((MXMLDocument)inDocument, ioCommand.offset)
                        && !ScannerFactory.getBalancingScanner().areBracesBalancedOrOverbalanced(getTagContentsWithoutCdata((MXMLDocument)inDocument, ioCommand.offset)))
                {
                     // This branch takes priority, so even with autoIndentNewLines off, a newline
                     // after '{' in script or style text with more opening than closing braces
                     // gets its closing brace.
                     autoAddCloseBraceAfterNewline((IFlexDocument)inDocument, 
                            ioCommand, 
                            new MXMLAutoIndent());
                }
                else if (EditorCore.getDefault().getPreferenceStore().getBoolean("autoIndentNewLines"))
                {
                    autoIndentAfterNewline((IFlexDocument)inDocument, 
                    		ioCommand, 
                    		new MXMLAutoIndent());
                }
                else
                {
                    // With neither branch above taken, the generic smart indent is still applied.
                    smartIndentAfterNewlineGeneric(inDocument, ioCommand);
                }
            }
            else if (newText != null && newText.length() == 1) // From auto-indent on a keypress
            {
                // Any single character, including a typed tab, goes to keypress handling; whether
                // anything happens depends on the character and fInMXMLContent.
                smartIndentOnKeypress(inDocument, ioCommand);
            }
            else if (newText != null && newText.length() > 1 && newText.trim().length() > 0 
                     && EditorCore.getDefault().getPreferenceStore().getBoolean("indentOnPaste"))
            {
                 // Only inserts with some non-whitespace text are reindented; for example, three
                 // pasted spaces trim to empty and pass through unchanged.
                 smartPaste((IFlexDocument)inDocument, 
                        ioCommand,
						new MXMLAutoIndent());
            }
        }
        // Any failure is logged and the command is left as it was.
        catch (Throwable e)
        {
            MXMLCorePlugin.log(e.getLocalizedMessage(), e);
        	ioCommand = docCommand;
        }
    }
 
    /**
     * Callers pass only one-character text, so charAt(0) is in range. A BadLocationException from
     * reading the document is logged, and the command keeps whatever state it has reached.
     */
    private void smartIndentOnKeypress(IDocument inDocument, DocumentCommand ioCommand)
    {
        try
        {
        	if (fInMXMLContent)
        	{
                switch(ioCommand.text.charAt(0))
                {
                case '>':
                	smartIndentAfterGreaterThan(inDocument, ioCommand);
                	break;
                case '\t':
                	if (inDocument instanceof IFlexDocument)
                    {
                        handleTabKey((IFlexDocument)inDocument, ioCommand);
                    }
                	break;
                }
        	} else if (inDocument instanceof MXMLDocument) {
	            IPreferenceStore editorPreferenceStore = EditorCore.getDefault().getPreferenceStore();
	            switch (ioCommand.text.charAt(0))
	            {
	                case '}':
	                case '{':
	                {
	                    if (editorPreferenceStore.getBoolean("autoIndentBraces"))
	                    {
	                        // When inserting a brace, if the line contains only whitespace, then we auto-indent the line.
	                        if (WhitespaceUtility.isPrecededOnlyByWhitespace(inDocument, ioCommand.offset)
	                                && isInScriptOrStyleTag((MXMLDocument)inDocument, ioCommand.offset))
	                        {
	                            autoIndentLineContainingNewCharacter((IFlexDocument)inDocument, ioCommand, new MXMLAutoIndent());
	                        }
	                    }
	                    break;
	                }
	                case 'e':
	                {
	                    if (editorPreferenceStore.getBoolean("autoIndentBraces"))
	                    {
	                        // The offset guard keeps the three-character read at offset - 3 in
	                        // range. For example, typing 'e' at offset 20 after "els" reads
	                        // offsets 17 to 19. The line is reindented only if
	                        // isPrecededOnlyByWhitespace holds at 17 and the offset is in script
	                        // content, not style.
	                        if (ioCommand.offset >= 4 && inDocument.getLength() > 0)
	                        {  
	                            if (inDocument.get(ioCommand.offset - 3, 3).equals("els") && 
	                                    WhitespaceUtility.isPrecededOnlyByWhitespace(inDocument, ioCommand.offset - 3)
	                                    && isInScriptTag((MXMLDocument)inDocument, ioCommand.offset))
	                            {
	                                autoIndentLineContainingNewCharacter((IFlexDocument)inDocument, ioCommand, new MXMLAutoIndent());
	                            }
	                        }
	                    }
	                    break;
	                }
	                case '\t':
	                {
	                    if (inDocument instanceof IFlexDocument)
	                    {
	                        handleTabKey((IFlexDocument)inDocument, ioCommand);
	                    }
	                    break;
	                }
	            }
        }
        }
        catch (BadLocationException e)
        {
            MXMLCorePlugin.log(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * True only when the offset is in a tag's content rather than inside its markup, and the
     * containing tag's name, resolved through the document's prefix map, equals the language's
     * script name. The endsWith test rules out other tags before any resolving.
     */
    private boolean isInScriptTag(MXMLDocument inDocument, int inOffset)
    {
        MXMLOffsetInformation info = new MXMLOffsetInformation(inOffset, inDocument);
        if (!info.isInsideTag())
        {
            MXMLTagData tag = info.getContainingTag();
            if (tag != null)
            {
                String tagName = tag.getName();
                if (tagName.endsWith("Script"))
                {
                    XMLName name = ((IMXMLDataProvider)inDocument).getCoreMXMLLanguage().resolveScript();
                    PrefixedXMLName prefixXMLname = new PrefixedXMLName(tagName, inDocument.getPrefixToXmlNamespaceMap());
                    return name.equals(prefixXMLname);
                }
            }            
        }
        return false;
    }
    
    /**
     * The same test as isInScriptTag, extended to the language's style tag; a name ending in
     * "Script" is judged only against the script name.
     */
    private boolean isInScriptOrStyleTag(MXMLDocument inDocument, int inOffset)
    {
        MXMLOffsetInformation info = new MXMLOffsetInformation(inOffset, inDocument);
        if (!info.isInsideTag())
        {
            MXMLTagData tag = info.getContainingTag();
            if (tag != null)
            {
                String tagName = tag.getName();
                if (tagName.endsWith("Script"))
                {
                    XMLName name = ((IMXMLDataProvider)inDocument).getCoreMXMLLanguage().resolveScript();
                    PrefixedXMLName prefixXMLname = new PrefixedXMLName(tagName, inDocument.getPrefixToXmlNamespaceMap());
                    return name.equals(prefixXMLname);
                }
                else if (tagName.endsWith("Style"))
                {
                    XMLName name = ((IMXMLDataProvider)inDocument).getCoreMXMLLanguage().resolveStyle();
                    PrefixedXMLName prefixXMLname = new PrefixedXMLName(tagName, inDocument.getPrefixToXmlNamespaceMap());
                    return name.equals(prefixXMLname);
                }
            }            
        }
        return false;
    }
    
    /**
     * Returns the containing tag's text with a leading "<![CDATA[" and a trailing "]]>" cut off,
     * by moving the offsets and reading again. Returns null when the offset is inside markup, has
     * no containing tag, or the tag lacks exactly two text offsets. Each end is trimmed on its
     * own; for example, CDATA-wrapped text from 100 to 120 becomes 109 to 117, an 8-character
     * read.
     */
    private String getTagContentsWithoutCdata(MXMLDocument inDocument, int inOffset) throws BadLocationException
    {
        MXMLOffsetInformation info = new MXMLOffsetInformation(inOffset, inDocument);
        if (!info.isInsideTag())
        {
            MXMLTagData tag = info.getContainingTag();
            if (tag != null)
            {
                int[] textOffsets = tag.getTextContentOffsets();
                if (textOffsets.length == 2)
                {
                    int start = textOffsets[0];
                    int end = textOffsets[1];
                    String text = inDocument.get(start, end - start);
                    if (text.startsWith("<![CDATA["))
                    {
                        start += "<![CDATA[".length();
                    }
                    if (text.endsWith("]]>"))
                    {
                        end -= "]]>".length();
                    }
                    text = inDocument.get(start, end - start);
                    return text;
                }
            }            
        }
        return null;
    }
    
	private void smartIndentAfterGreaterThan(IDocument inDocument, DocumentCommand ioCommand)
	{
		if (!(inDocument instanceof IFlexDocument))
			return;
		
    	// MXMLAutoInserter decides what typing '>' at this offset should produce; when it returns
    	// null the command is left unchanged.
    	MXMLAutoInserter auto = new MXMLAutoInserter();
    	IAutoInsertData run = auto.run((IFlexDocument)inDocument, ioCommand.offset, '>');
    	if (run != null)
    	{
    		// The inserter's offset and cursor offset are both used one lower; for example, an
    		// inserter offset of 50 makes the replacement start at 49 and cover getReplaceLength
    		// characters.
    		ioCommand.offset = run.getOffset() - 1;
    		ioCommand.length = run.getReplaceLength();
    		ioCommand.text = run.getText();
    		// shiftsCaret is off, so the caret is placed at caretOffset instead of after the
    		// inserted text.
    		ioCommand.shiftsCaret = false;
    		ioCommand.caretOffset = run.getCursorOffset() - 1;
    	}
	}
}

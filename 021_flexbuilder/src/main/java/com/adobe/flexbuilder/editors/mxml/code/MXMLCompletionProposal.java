/*
 * Completion proposal for MXML that can also insert a namespace declaration into the document's
 * first open tag before making the normal replacement. doAddXMLNS arms this step. apply then runs
 * addXMLNS, which gets the declaration from getXMLNS: the single URI is used directly, or the user
 * picks one in a list dialog when there are several. addXMLNS writes the declaration at the end of
 * the first tag's attributes and shifts the proposal's offsets by the inserted length before the
 * superclass performs the replacement. validate keeps the proposal listed while the typed text
 * matches the replacement string, either as a whole or after its prefix.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLUnitData;
import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;
import com.adobe.flexide.editorcore.ui.ObjectLabelProvider;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ListDialog;

public class MXMLCompletionProposal extends FlexCompletionProposal
{

    /**
     * Set only by doAddXMLNS; while false, apply skips namespace insertion and the two fields
     * below are not read.
     */
    private boolean fAddXMLNS = false;
    private String fPrefix = null;
    /**
     * Candidate URIs for the prefix: a single entry is used directly, several open a choice
     * dialog, and null or empty yields no declaration.
     */
    private String[] fXMLNamespaces = null;

    public MXMLCompletionProposal(int offset, String replacementString, int replacementOffset, int replacementLength,
        int cursorPosition, Image image, String displayString,
        IContextInformation contextInformation, String additionalProposalInfo)
    {
        super(offset, replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString,
            contextInformation, additionalProposalInfo);
    }

    public String getName()
    {
        return fReplacementString;
    }

    /**
     * Must be called before apply for the declaration to be inserted.
     */
    public void doAddXMLNS(String prefix, String[] xmlNamespaces)
    {
        fAddXMLNS = true;
        fPrefix = prefix;
        fXMLNamespaces = xmlNamespaces;
    }

    private static String buildXMLNS(String prefix, String uri)
    {
        // A null URI comes from having no candidates or from a cancelled dialog; nothing is built,
        // and addXMLNS then inserts nothing.
        if (uri == null)
            return null;

        // For example, prefix "mx" with uri "u" gives xmlns:mx="u", which is 13 characters.
        return new StringBuffer("xmlns:").append(prefix).append("=\"").append(uri).append("\"").toString();
    }

    public boolean validate(IDocument document, int offset, DocumentEvent event)
    {
        // With filtering off, the proposal stays in the list whatever was typed.
        if (!fIsFiltering)
            return true;

        try
        {
            // An offset that falls outside the document ends in the catch, and the proposal is
            // dropped by returning false.
            String typedSoFar = document.get(fReplacementOffset, offset - fReplacementOffset);
            // Check for matches both with, and without a prefix
            if (matchesWithoutPrefix(fReplacementString, typedSoFar, fIsCaseSensitive))
            {
                return true;
            }
        }
        catch (BadLocationException e)
        {
        }

        return false;
    }

    public static boolean matchesWithoutPrefix(String hint, String typedSoFar, boolean caseSensative)
    {
        // Lower-casing both sides makes the comparison case-insensitive; only the local references
        // are reassigned.
        if (!caseSensative)
        {
            typedSoFar = typedSoFar.toLowerCase();
            hint = hint.toLowerCase();
        }

        // Check for matches both with, and without a prefix
        if (hint.startsWith(typedSoFar))
            return true;

        // Look for the ':', if found, remove the prefix and check
            int i = hint.indexOf(':');
            // Only the text after the first colon is retried. For example, typed "But" fails
            // against "mx:Button", then matches "Button".
            if (i != -1)
            {
                hint = hint.substring(i + 1);
                if(hint.startsWith(typedSoFar))
                {
                    return true;
                }
                
            }

        return false;
    }

    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
    {
        int offsetOfString = 0;

        IDocument document = viewer.getDocument();
        if (document instanceof IDocumentExtension4)
        {
            // A sequential rewrite session groups the namespace insertion and the replacement; the
            // finally block ends the session even if either step throws.
            DocumentRewriteSession session = ((IDocumentExtension4) document)
                .startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);

            try
            {
                if (fAddXMLNS)
                {
                    // The insertion shifts later text right, so the offset handed to the
                    // superclass is advanced by the inserted length; it stays 0 when nothing is
                    // inserted.
                    offsetOfString = addXMLNS(document);
                }

                super.apply(viewer, trigger, stateMask, offset + offsetOfString);
            }
            finally
            {
                ((IDocumentExtension4) document).stopRewriteSession(session);
            }
        }
        else
        {
            // Same steps without a rewrite session, for documents that lack IDocumentExtension4.
            if (fAddXMLNS)
            {
                offsetOfString = addXMLNS(document);
            }

            super.apply(viewer, trigger, stateMask, offset + offsetOfString);
        }
    }

    private String getXMLNS()
    {
        String uri = null;
        if (fXMLNamespaces == null || fXMLNamespaces.length == 0)
        {
            // No URIs, what do we do?
        }
        else if (fXMLNamespaces.length == 1)
        {
            uri = fXMLNamespaces[0];
        }
        else
        {

            // With several URIs the user picks one in a modal list, with the first URI
            // preselected.
            ListDialog listDialog = new ListDialog(MXMLPlugin.getDefault().getWorkbench().getDisplay().getActiveShell());
            listDialog.setAddCancelButton(true);
            listDialog.setTitle(Messages.getString("MXMLCompletionProposal.MapXMLNamespaceDialogTitle"));
            listDialog.setMessage(Messages.getString("MXMLCompletionProposal.MapXMLNamespaceDialogText"));
            // Blocking makes open() return only after the dialog closes, so the result can be read
            // right after it.
            listDialog.setBlockOnOpen(true);
            listDialog.setInput(""); // we don't care about the input at this
                                        // point
            listDialog.setInitialSelections(new String[]
            { fXMLNamespaces[0] });
            listDialog.setLabelProvider(new ObjectLabelProvider());
            listDialog.setContentProvider(new ArrayContentProvider());
            listDialog.setInput(fXMLNamespaces);

            int ret = listDialog.open();
            // On cancel, uri stays null and no declaration is added.
            if (ret == Dialog.OK)
            {
                Object[] result = listDialog.getResult();
                uri = (String) result[0];
            }
        }

        return buildXMLNS(fPrefix, uri);
    }

    private int addXMLNS(IDocument document)
    {
        int offset = 0;
        String xmlns = getXMLNS();
        if (xmlns != null)
        {
            // Insertion happens only for an MXMLDocument whose first parsed unit is an open tag;
            // otherwise 0 is returned and the offsets stay unchanged.
            if (document instanceof MXMLDocument)
            {
                MXMLDocument mxmlDoc = (MXMLDocument) document;
                MXMLData mxmlData = mxmlDoc.getMXMLData();
                Iterator i = mxmlData.getUnits().iterator();
                if (i.hasNext())
                {
                    MXMLUnitData firstUnit = (MXMLUnitData) i.next();
                    if (firstUnit.isOpenTag())
                    {
                        MXMLTagData firstTag = (MXMLTagData) firstUnit;
                        int offsetToInsert = firstTag.getAttributesEnd();
                        try
                        {
                            // A leading space is added when the preceding character is not
                            // whitespace. For example, the 13-character xmlns:mx="u" becomes 14
                            // characters, and the offsets move by 14.
                            String previousCharacter = document.get(offsetToInsert - 1, 1);
                            boolean spaceBeforeOffset = previousCharacter.length() > 0 &&
                                    Character.isWhitespace(previousCharacter.charAt(0));
                            if (!spaceBeforeOffset)
                                xmlns = new StringBuffer(" ").append(xmlns).toString();

                            document.replace(offsetToInsert, 0, xmlns);
                            offset = xmlns.length();
                            // Both the initial offset and fReplacementOffset move by the inserted
                            // length, so the replacement and later validate calls still address
                            // the text the user typed.
                            addToInitialOffset(offset);
                            fReplacementOffset += offset;
                        }
                        catch (BadLocationException e)
                        {
                        }
                    }
                }
            }
        }

        return offset;
    }
}

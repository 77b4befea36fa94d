/*
 * Builds the text of a new variable declaration for an MXML document. Non-MXML documents yield an
 * empty string, and locations other than MXMLInsertScriptContentLocation use the inherited
 * generation. Otherwise the declaration is indented to the location's body column, then wrapped by
 * the location's generate, which may add script and CDATA tags around it.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.VariableElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Subclass for generating variable elements in MXML documents.
 */
public class MXMLVariableElement extends VariableElement
{
    @Override
    public String generate(IFlexDocument document, InsertLocation location)
    {
        if (!(document instanceof MXMLDocument))
        {   // not an MXML document - nothing to generate
            return ""; //$NON-NLS-1$
        }

        if (!(location instanceof MXMLInsertScriptContentLocation))
        {   // use default
            return super.generate(document, location);
        }

        try
        {
            MXMLDocument mxmlDocument = (MXMLDocument)document;

            MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;

            String newline = EditorUtility.getDelimiter(document, location.getOffset());
            // The body column sits one indent step right of the script column, or of the CDATA
            // column when CDATA exists or will be generated.
            String indent = WhitespaceUtility.convertColumnToWhitespace(mxmlLocation.getBodyColumn());

            String body = generateVariable(document, location.getOffset(), indent, newline, false);

            return mxmlLocation.generate(mxmlDocument, body);
        }
        catch (BadLocationException e)
        {
            // The empty string returned below means nothing gets inserted.
            ASCorePlugin.log(e.getLocalizedMessage(), e);

            return ""; //$NON-NLS-1$
        }
    }
}

package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Return this location (or subclass it) when you are inserting content into
 * the MXML document that should also contain some extra parts like CDATA,
 * and possibly a script tag.
 */
public class MXMLInsertScriptContentLocation extends InsertLocation
{
    /**
     * If true, we need to insert a leading newline because
     * the content didn't start on its own line
     */
    private boolean fNeedsLeadingNewline = false;

    /**
     * If true, the script tag already existed at the insert location.
     * You should generate the <code>&lt;script&gt;</code> tag if this
     * is false.
     */
    private boolean fHasScriptTag = false;

    /**
     * Indicates what the column was that the <code>&lt;script&gt;</code> tag was on.
     */
    private int fScriptColumn = -1;

    /**
     * Indicates what the column was that the <code>&lt;![CDATA[</code> tag was on.
     */
    private int fCdataColumn = -1;

    /**
     * Indicates the column from which trailing whitespace is generated after the
     * inserted content. Values of 0 or less generate no trailing whitespace.
     */
    private int fTrailingColumn = -1;

    /**
     * Creates a location with no offset; generate() returns an empty string for it, so callers use
     * it to mean "no place found".
     */
    public MXMLInsertScriptContentLocation()
    {
        super(-1);
    }

    /**
     * A scriptColumn or cdataColumn of -1 means the tag is absent at the location; a
     * trailingColumn of 0 or less adds no trailing whitespace.
     */
    public MXMLInsertScriptContentLocation(int offset, boolean needsLeadingNewline, boolean hasScriptTag,
                                            int scriptColumn, int cdataColumn, int trailingColumn)
    {
        super(offset);
        fNeedsLeadingNewline = needsLeadingNewline;
        fHasScriptTag = hasScriptTag;
        fScriptColumn = scriptColumn;
        fCdataColumn = cdataColumn;
        fTrailingColumn = trailingColumn;
    }

    /**
     * @return Returns true if you should insert the <code>&lt;![CDATA[</code> tag yourself
     */
    private boolean needToGenerateCDATA()
    {
        // if the cdata column indicates that we are already in a CDATA section,
        // or the user's preference states that we shouldn't generate <![CDATA[
        // or "still" need to generate one...
        return (fCdataColumn == -1) &&
                MXMLCorePlugin.getDefault().
                        getPreferenceStore().
                        getBoolean("insertCdata");
    }

    /**
     * Get the column of where to place the <code>&lt;![CDATA[</code> tag
     * if we inserted one (or would indicate the line the existing one was placed on.)
     * @return get the 0-based column for the <code>&lt;![CDATA[</code> tag
     */
    private int getCdataColumn()
    {
        // If a new CDATA block is generated, it is placed relative to the script column, e.g.
        // script column 4 with indent size 4 gives column 8 when mxmlIndentCdata is set.
        if (needToGenerateCDATA())
        {
            int shift = FlexProjectCore.getDefault().getEffectiveIndentSize();

            if (MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean(
                "mxmlIndentCdata"))
            {
                return fScriptColumn + shift;
            }
            else
            {
                return fScriptColumn;
            }
        }
        else
        {
            // Existing CDATA keeps its own column; this is -1 when there is none and none will be
            // generated.
            return fCdataColumn;
        }
    }

    /**
     * Get the 0-based column of where we should put the content of the
     * body block (e.g., the contents of the script tag or cdata block)
     * @return 0 based column
     */
    public int getBodyColumn()
    {
        // default is one shift to the right of the script column
        int shift = FlexProjectCore.getDefault().getEffectiveIndentSize();
        
        // With no existing CDATA and none to generate, the body indents one step past the script
        // tag, e.g. 4 + 4 = 8.
        if ((fCdataColumn == -1) && !needToGenerateCDATA())
        {
            return fScriptColumn + shift;
        }

        // CDATA is either existing or going to be inserted
        return getCdataColumn() + shift;
    }

    /**
     * Whether the <code>&lt;script&gt;</code> tag already exists at the insert location.
     */
    public boolean getHasScriptTag()
    {
        return fHasScriptTag;
    }

    /**
     * Generate what you should insert. This takes <code>body</code> and surrounds
     * it with generated (possible) <code>&lt;script&gt;</code> tags and possibly
     * <code>&lt;![CDATA[</code>.
     * @param mxmlDocument The document that is being inserted into
     * @param body The body to surround
     * @return The text to insert
     */
    public String generate(MXMLDocument mxmlDocument, String body)
    {
        try
        {
            // A location built with the no-argument constructor has offset -1 and yields no text.
            if (getOffset() < 0)
            {   // we have no location - thus we can't generate
                return "";
            }

            // Takes the delimiter of the line at the insert offset so the generated lines match
            // the surrounding text.
            String newline = mxmlDocument.getLineDelimiter(
                    mxmlDocument.getLineOfOffset(getOffset()));

            if (newline == null)
            {   // hm - line delimiter wasn't set - pick the default one
                newline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // The script tag is only written when none exists at the location; otherwise the body
            // goes straight into the existing tag.
            boolean generateScript = !fHasScriptTag;

            String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());

            StringBuilder buffer = new StringBuilder();

            if (fNeedsLeadingNewline)
            {
                buffer.append(newline);
            }

            if (generateScript)
            {
                buffer.append(WhitespaceUtility.convertColumnToWhitespace(fScriptColumn));
                buffer.append("<" + scriptName + ">");    //$NON-NLS-1$ //$NON-NLS-2$
                buffer.append(newline);
            }

            // needToGenerateCDATA() is checked again for the closing marker; the preference is
            // read each time, so both checks have to agree for the output to stay balanced.
            if (needToGenerateCDATA())
            {
                buffer.append(WhitespaceUtility.convertColumnToWhitespace(getCdataColumn()));
                buffer.append("<![CDATA[");    //$NON-NLS-1$
                buffer.append(newline);
            }

            // The body is appended as given; it must already carry its own indentation and end in
            // a newline, because the closing tags start at a column on a new line.
            buffer.append(body);

            if (needToGenerateCDATA())
            {
                buffer.append(WhitespaceUtility.convertColumnToWhitespace(getCdataColumn()));
                buffer.append("]]>");    //$NON-NLS-1$
                buffer.append(newline);
            }

            if (generateScript)
            {
                buffer.append(WhitespaceUtility.convertColumnToWhitespace(fScriptColumn));
                buffer.append("</" + scriptName + ">");    //$NON-NLS-1$ //$NON-NLS-2$
                buffer.append(newline);
            }

            // Restores the indentation that came after the insert point, so the text that follows
            // keeps its column.
            if (fTrailingColumn > 0)
            {
                // trailing column greater than 0 indicates there was trailing spaces
                buffer.append(WhitespaceUtility.convertColumnToWhitespace(fTrailingColumn));
            }

            return buffer.toString();
        }
        catch (BadLocationException e)
        {
            // A bad offset gives an empty string, the same as having no location.
            return "";
        }
    }

}

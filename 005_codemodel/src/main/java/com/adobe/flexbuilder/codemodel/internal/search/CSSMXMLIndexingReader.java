/*
 * Pulls the CSS out of an MXML document and feeds it, one style block at a time, through
 * CSSIndexingReader. The constructor parses the MXML and loads the first block. nextCSSBlock scans
 * the shared unit iterator for the next style tag that has text children. next() drains the
 * current block's reader before moving on. getNextCompilableTextDatas advances that same iterator
 * past the style tag's children, so the scan resumes after them.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLTextData;
import org.apache.flex.compiler.internal.mxml.MXMLUnitData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CSSMXMLIndexingReader  implements IIndexingReader
{
    private final MXMLData mxmlData;
    private final Iterator<IMXMLUnitData> mxmlUnitIterator;
    /**
     * This is null when no further style block exists, and next() then returns null.
     */
    private CSSIndexingReader currentCSSReader;
    private final String fileName;
    private final XMLName styleTagName;
    private final Reader reader;


    public CSSMXMLIndexingReader(String filename, Reader reader)
    {
        this.mxmlData = new MXMLData(reader, filename);
        this.fileName = filename;
        this.reader = reader;
        this.mxmlUnitIterator = mxmlData.getUnitIterator();
        this.currentCSSReader = null;
        // Style tags are recognised by comparing each tag's prefixed name, with equals, against
        // this dialect-resolved name.
        styleTagName = mxmlData.getMXMLDialect().resolveStyle();
        nextCSSBlock();
    }

    @Override
    public void close() throws IOException
    {
        this.reader.close();
    }

    private Collection<MXMLTextData> getNextCompilableTextDatas(MXMLTagData tag)
    {
        MXMLUnitData lastUnit = null;
        ArrayList<MXMLTextData> result = new ArrayList<MXMLTextData>();

        // Only direct children are visited, through sibling links. Text children are collected,
        // and the last child of any kind is remembered.
        for (MXMLUnitData unit = (MXMLUnitData) tag.getFirstChildUnit(); unit != null;
                unit = (MXMLUnitData) unit.getNextSiblingUnit())
        {
            if (unit.isText())
            {
                result.add((MXMLTextData) unit);
            }
            lastUnit = unit;
        }
        // skip to the end of the tag
        for (MXMLUnitData currentUnit = null;
                currentUnit != lastUnit && mxmlUnitIterator.hasNext();
                currentUnit = (MXMLUnitData) mxmlUnitIterator.next())
        {

        }
        return result;
    }

    private void nextCSSBlock()
    {
        MXMLUnitData nextUnit;
        currentCSSReader = null;
        MXMLTagData nextTag;

        // Style tags with no text children are passed over, and scanning continues until a block
        // is built or the units run out.
        while ((currentCSSReader == null) && mxmlUnitIterator.hasNext())
        {
            nextUnit = (MXMLUnitData) mxmlUnitIterator.next();

            if (nextUnit.isOpenAndNotEmptyTag())
            {
                assert(nextUnit instanceof MXMLTagData);
                nextTag = (MXMLTagData)nextUnit;
                @SuppressWarnings("unused")
                String compilableText = nextTag.getCompilableText();

                if (styleTagName.equals(nextTag.getPrefixedXMLName()))
                {
                    Collection<MXMLTextData> compilableTextData = getNextCompilableTextDatas(nextTag);
                    if (compilableTextData.size() > 0)
                    {
                        // The first text child's start becomes the block's base offset. It is
                        // handed to CSSIndexingReader so that tokens carry document offsets.
                        int startOffset = Iterables.getFirst(compilableTextData, null).getCompilableTextStart();
                        StringBuilder compilableText1 = new StringBuilder();

                        // Example: with base 50, a first text of length 3 and a second text
                        // starting at 60, seven spaces are appended. The second text then sits at
                        // index 10, which is 60 minus 50.
                        for (MXMLTextData textData : compilableTextData)
                        {
                            // Pad gaps between text children so each part keeps its absolute offset.
                            while (startOffset + compilableText1.length() < textData.getCompilableTextStart())
                            {
                                compilableText1.append(' ');
                            }
                            compilableText1.append(textData.getCompilableText());
                        }

                        currentCSSReader = new CSSIndexingReader(
                                fileName,
                                startOffset,
                                new StringReader(compilableText1.toString()));
                    }
                }
            }
        }
    }

    @Override
    public TokenBase next()
    {
        TokenBase result;

        if (currentCSSReader == null)
        {
            return null;
        }

        result = currentCSSReader.next();
        // The current block is exhausted, so the next one is loaded and next() recurses. A block
        // that yields no tokens is skipped this way, and null comes back only when no block
        // remains.
        if (result == null)
        {
            nextCSSBlock();
            result = next();
        }
        return result;
    }
}

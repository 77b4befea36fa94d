/*
 * Gathers the CSS tokens found in MXML style blocks into one list. Only the iterator form of
 * handleStyle does any work; every other handler has an empty body and leaves the list as it is.
 * Tokens from successive calls accumulate, and getTokens exposes the list itself.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.mxml.MXMLTagAttributeValue;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLTextData;
import org.apache.flex.compiler.internal.mxml.MXMLUnitData;
import org.apache.flex.compiler.parsing.IMXMLToken;
import org.apache.flex.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSTokenFilter;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSTokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSSReferenceConverter
{
    /**
     * The list grows across all handleStyle calls, and nothing in this class clears it.
     */
    private ArrayList<ICSSToken> fTokens;

    public CSSReferenceConverter()
    {
        fTokens = new ArrayList<ICSSToken>(20);
    }

    public List<ICSSToken> getTokens()
    {
        // This returns the live list rather than a copy, so later handleStyle calls show up in it
        // and a caller's changes reach it.
        return fTokens;
    }

    public void handleMXMLClass(String className, String baseType, IMXMLToken comment)
    {
    }

    public void handleComponentClass(String fComponentClassName, String className)
    {
    }

    public void handleComponentTag(MXMLTagData tag, XMLName tagName, boolean isOpenTag)
    {
    }

    public void handleEventAttribute(String name, String attributeName, String eventType, MXMLTagAttributeValue[] rawValueToken)
    {
    }

    public void handleAttributeValue(String attrName, IMXMLTextData values, boolean isActionScript, boolean isClassName)
    {
    }

    public void handleText(MXMLTextData textData)
    {
    }

    public void handleIdAttribute(IMXMLToken idValue, String asType, IMXMLToken comment)
    {
    }

    public void handleImplementsAttribute(IMXMLToken implValue)
    {
    }

    public void handleMetadata(MXMLTagData tag, Iterator<MXMLUnitData> it)
    {
    }

    public void handleScript(MXMLTagData tag, String filePath)
    {
    }

    public void handleScript(MXMLTagData tag, Iterator<MXMLUnitData> it)
    {
    }

    public void handleStyle(MXMLTagData tag, Iterator<MXMLUnitData> it)
    {
        // Units are consumed from the caller's iterator. The method returns at the first non-text
        // unit, which by then has already been taken from the iterator.
        while (it.hasNext())
        {
            MXMLUnitData data = it.next();
            if (!data.isText())
            {
                return;
            }

            CSSTokenizer tokenizer = new CSSTokenizer();
            // Each text unit is tokenized on its own, starting at its contents start so that token
            // offsets match the MXML document. The tokens pass through CSSTokenFilter before they
            // are appended.
            List<ICSSToken> tokens = tokenizer.parseTokens(
                    new NonLockingStringReader(((MXMLTextData)data).getContents()),
                    ((MXMLTextData)data).getContentsStart(),
                    new CSSTokenFilter());
            fTokens.addAll(tokens);
        }
    }

    public void handleStyle(MXMLTagData tag, String filePath)
    {
    }

    public void handleStyleAttribute(String name, String attributeName, MXMLTagAttributeValue[] rawValueToken)
    {
    }

    public void handleStateName(IMXMLToken rawStateValue)
    {
    }

    public void handleRootTag(MXMLTagData tag, XMLName xmlName)
    {
    }

    public void handleXMLNSAttribute(MXMLTagAttributeData data)
    {
    }

    public void handleAttributeName(MXMLTagAttributeData data)
    {
    }

    public void handleTag(MXMLTagData tag, XMLName xmlName, boolean openTag)
    {
    }
}

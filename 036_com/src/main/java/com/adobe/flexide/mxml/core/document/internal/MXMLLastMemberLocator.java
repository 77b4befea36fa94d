package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.AfterLastMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

/**
 * Finds an insert location in the last <code>&lt;script&gt;</code> tag of an MXML document.
 * If the document has no such script tag, the location after the last member definition of
 * the MXML class is returned instead. For documents that are not MXML documents, a location
 * without an offset is returned.
 */
public class MXMLLastMemberLocator extends FunctionLocationProcessor
{
    /**
     * Return a list of MXMLTagData objects for all tags that could be owned by MXML (that is, tags outside
     * of the component tag) with a name of <code>&lt;script&gt;</code>, no source attribute and that are not empty.
     * @param mxmlDocument The document to return a list of tags from
     * @return The list of tags. May be empty, but not null
     */
    private ArrayList<MXMLTagData> getScriptTags(MXMLDocument mxmlDocument)
    {
        // Tag names are built with the document's own namespace prefix so that string comparison
        // against tag names works.
        String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());
        String componentName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveComponent());

        MXMLData mxmlData = mxmlDocument.getMXMLData();

        // contains the list of MXMLTagData objects that match the criteria
        ArrayList<MXMLTagData> scriptTagCandidates = new ArrayList<MXMLTagData>();

        // indicated whether or not we are inside the <component> tag already
        boolean lookingForComponentClose = false;

        // The units are scanned in document order, so the candidate list keeps source order and
        // its last entry is the last script tag.
        IMXMLUnitData[] mxmlUnits = mxmlData.getUnits();

        for (IMXMLUnitData curUnit : mxmlUnits)
        {
            // Everything between an open component tag and its close is skipped, so script tags of
            // inline components are never picked. Nested component tags are not counted: the first
            // component close ends the skip.
            if (lookingForComponentClose)
            {
                // look for the end of the <component> tag
                if ((curUnit instanceof MXMLTagData) && curUnit.isCloseTag())
                {
                    MXMLTagData tagData = (MXMLTagData) curUnit;

                    if (tagData.getName().equals(componentName))
                    {
                        lookingForComponentClose = false;
                    }
                }
            }
            else
            {
                if ((curUnit instanceof MXMLTagData) && curUnit.isOpenTag())
                {
                    MXMLTagData tagData = (MXMLTagData)curUnit;

                    if (tagData.getName().equals(componentName))
                    {   // found the start of <component> tag - note it
                        lookingForComponentClose = true;
                    }
                    else
                    {
                        if (tagData.getName().equals(scriptName))
                        {   // found a script tag - check that it has no source
                            // attribute and is not empty
                            if ((tagData.getRawAttributeValue("source") == null) &&
                                !tagData.isEmptyTag())
                            {
                                scriptTagCandidates.add(tagData);
                            }
                        }
                    }
                }
            }
        }

        return scriptTagCandidates;
    }

    /**
     * @see com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor#getInsertLocation(com.adobe.flexide.as.core.document.IASModel, int)
     */
    @Override
    public InsertLocation getInsertLocation(IASModel document, int offset)
    {
        // Has offset -1, which callers treat as "no location".
        MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();

        if (!(document instanceof MXMLDocument))
        {   // bogus!
            return bogusLocation;
        }

        MXMLDocument mxmlDocument = (MXMLDocument) document;

        ArrayList<MXMLTagData> scriptTags = getScriptTags(mxmlDocument);

        if (scriptTags.size() == 0)
        {   // ok, no scripts - try to find the location on the component tag
            // The class model is read under the code model lock so it does not change during the
            // lookup.
            synchronized(CMFactory.getLockObject())
            {
                MXMLClassBridge classBridge = mxmlDocument.getClassBridge();

                IClassDefinition mxmlClass = classBridge.getMXMLClass();

                return new AfterLastMemberDefinitionLocator(mxmlClass).getInsertLocation(document, offset);
            }
        }
        else
        {   // we found some candidates, so lets find an member that we can generate after
            MXMLFunctionLocator locator = new MXMLFunctionLocator();

            // Only the last qualifying script tag is used.
            return locator.findImportLocationInScriptTag(mxmlDocument, scriptTags.get(scriptTags.size() - 1));
        }
    }

    /**
     * Reuses the description key of AfterLastMemberDefinitionLocator, so both locators show the
     * same text.
     */
    @Override
    public String getDescription()
    {
        return Messages.getString("AfterLastMemberDefinitionLocator.DESCRIPTION");   //$NON-NLS-1$
    }

}

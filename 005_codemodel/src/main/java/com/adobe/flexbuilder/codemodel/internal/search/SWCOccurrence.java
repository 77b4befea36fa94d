/*
 * Describes a match found in source attached to a SWC, adding the SWC file name to the path and
 * offsets kept by DefinitionOccurrence.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.search.ISWCOccurrence;

import org.apache.commons.io.FilenameUtils;

public class SWCOccurrence extends DefinitionOccurrence
    implements ISWCOccurrence
{
    public SWCOccurrence( String swcName , String path , int start ,
                          int end )
    {
        super( path , start , end );
        fSWCName = swcName ;
    }

    @Override
    public String getSWCName()
    {
        // Strips directory and extension: "/libs/framework.swc" gives "framework". getSWCFileName
        // returns the value unchanged.
        return FilenameUtils.getBaseName( fSWCName );
    }
    
    public String getSWCFileName()
    {
        return fSWCName;
    }

    private String fSWCName;
}

/*
 * Picks a partition scanner by file extension, using an exact, case-sensitive match, so "AS" or
 * ".as" match nothing.
 */
package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import com.adobe.flexbuilder.codemodel.internal.css.CSSPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.mxml.MXMLPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.as.ActionScriptPartitionScanner;

public class PartitionScannerFactory
{
    public static IPartitionScanner createScanner(String fileExt)
    {
        if ("as".equals(fileExt))
        {
            return new ActionScriptPartitionScanner();
        }
        else if ("mxml".equals(fileExt))
        {
            return new MXMLPartitionScanner();
        }
        else if ("css".equals(fileExt))
        {
            return new CSSPartitionScanner();
        }
        else
        {
            // Any other extension, including null, gives null, so callers must check the result
            // before using it.
            return null;
        }
    }
}

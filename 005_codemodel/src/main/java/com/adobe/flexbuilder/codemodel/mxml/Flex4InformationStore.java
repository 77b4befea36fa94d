/*
 * Reuses every Flex 3 tag and event entry under the spark namespace and MXML 2009, because the
 * inherited constructor reads these two overrides.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.workspaces.IWorkspace;

public class Flex4InformationStore extends Flex3InformationStore
{

    public Flex4InformationStore(IWorkspace workspace)
    {
        super(workspace);
    }

    @Override
    public String getComponentURI()
    {
        return "library://ns.adobe.com/flex/spark";
    }

    @Override
    public MXMLVersion getTargetMXMLVersion()
    {
        return MXMLVersion.MXML_2009;
    }
}

/*
 * Presents an MXML tag from the language namespace as a definition. Its name, name positions and
 * tag data come from the tag passed to the constructor, and its MXML version comes from the data
 * provider. The package name is always empty, and the definition always reports itself as
 * implicit.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.internal.definitions.DefinitionBase;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;

/**
 * Definition that represents a tag in the MXML language namespace.
 * 
 */
public class MXMLLanguageTagDefinition extends DefinitionBase implements IMXMLLanguageTagDefinition
{
    private final MXMLTagData fExtraTagData;
    private IMXMLDataProvider fDataProvider;
    
    public MXMLLanguageTagDefinition(MXMLTagData data, IMXMLDataProvider dataProvider )
    {
        // The base definition gets the full tag name with its prefix, unlike getBaseName.
        super(data.getName());
        fExtraTagData = data;
        fDataProvider = dataProvider;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MXMLVersion getVersion()
    {
        // The provider is asked on every call, so nothing is cached here.
        return fDataProvider.getMXMLVersion();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPackageName()
    {
        return "";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isImplicit()
    {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getBaseName()
    {
        String name = fExtraTagData.getName();
        // Only the first colon counts: "fx:Script" gives "Script", and a name with no colon is
        // returned unchanged.
        int indexOf = name.indexOf(':');
        if (indexOf != -1)
        {
            return name.substring(indexOf+1);
        }
        else {
            return name;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getNameStart()
    {
        return fExtraTagData.getNameStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNameEnd()
    {
        return fExtraTagData.getNameEnd();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MXMLTagData getExtraTagData()
    {
        return fExtraTagData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMXMLDataProvider getDataProvider()
    {
        return fDataProvider;
    }

}

/*
 * Wraps an MXML language tag definition, built as a new MXMLLanguageTagDefinition from the given
 * definition's extra tag data and data provider, and returns it directly from resolveLink.
 * isCurrent always returns true. Both stream methods are empty, so serialization writes nothing
 * and reading leaves the held definition unchanged.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageTagDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLLanguageTagDefinition;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * IDefinition link for an MXML language tag (i.e. &lt;fx:Script>)
 */
public class MXMLLanguageTagLink implements IDefinitionLink
{
    /**
     * Built once in the constructor; resolveLink returns this same instance on every call.
     */
    private MXMLLanguageTagDefinition fDefinition = null;
	
    public MXMLLanguageTagLink(IMXMLLanguageTagDefinition definition)
    {
        fDefinition = new MXMLLanguageTagDefinition(definition.getExtraTagData(), definition.getDataProvider());
    }
    
    @Override
    public IDefinition resolveLink() {
        return fDefinition;
    }

    @Override
    public boolean isCurrent() {
        return true;
    }
    
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception {
    }
    
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception {
    }
}

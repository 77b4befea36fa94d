package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.editorcore.document.IFlexDocument;

public class BaseTypeNameProvider
{
    /**
     * Returns the short name unless the model says a qualified name is needed. For example,
     * "a.b.Foo" gives "Foo", while "Vector.<int>" is kept whole because its last dot is the ".<".
     */
    protected String getTypeName(IFlexDocument document, int insertionOffset, String typeName)
    {
        String nameToInsert = typeName;
        
        int dotIndex = typeName.lastIndexOf("."); //$NON-NLS-1$
        
        //  also check for the position of .<        
        int vecIndex = typeName.lastIndexOf(".<"); //$NON-NLS-1$
        
        //  if dot is not there at all, return the entire name
        //  if dot is there but there is a .<, return original type name
        if ((dotIndex != -1) && (vecIndex == -1))
        {
            //  extract out the short name
            String shortName = typeName.substring(typeName.lastIndexOf(".") + 1); //$NON-NLS-1$
            // Documents that are not a BaseASModel cannot be asked, so they always get the short
            // name.
            if (document instanceof BaseASModel)
            {
                if (((BaseASModel)document).shouldInsertQualifiedName(shortName, typeName, insertionOffset))
                {
                    nameToInsert = typeName;
                }
                else
                {
                    nameToInsert = shortName;
                }
            }
            else
            {
                nameToInsert = shortName;
            }
        }
        
        return nameToInsert;
    }
}

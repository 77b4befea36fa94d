/*
 * Answers style questions for one compiler project by scanning each class definition returned by
 * the base index and reading that class's style definitions. Names are gathered into a set, whole
 * definitions into a list, and lookups by name stop at the first match in class iteration order.
 * Each public query asserts that the code model lock is held.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the Style Attribute Index for a project.
 */
public class StyleAttributeIndex extends
        BaseDefinitionIndex<IClassDefinition> implements IStyleAttributeIndex
{
    protected StyleAttributeIndex(ICompilerProject project)
    {
        super(project, new IClassDefinition[] {},
                ASDefinitionFilter.ClassificationValue.CLASSES);
    }

    /*******************************************************************************************************************
     * IIndex API
     ******************************************************************************************************************/
    @Override
    public String getIndexID()
    {
        return "styleProperties";
    }

    /*******************************************************************************************************************
     * IStyleAttributeIndex API
     ******************************************************************************************************************/
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex#getStyleProperties()
     */
    public String[] getStyleProperties()
    {
        assert CMFactoryInternal.hasLockObject();

        // A set, so a style declared on several classes appears once; the array order follows the
        // set's iteration order, not class order.
        Set<String> styleNames = new HashSet<String>();
        for (IClassDefinition c : getAllDefinitions(false))
        {
            for (IStyleDefinition s : c.getStyleDefinitions(getWorkspace()))
            {
                styleNames.add(s.getBaseName());
            }
        }
        
        return styleNames.toArray(new String[0]);
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex#getAllStyles()
     */
    public IStyleDefinition[] getAllStyles()
    {
        assert CMFactoryInternal.hasLockObject();
                
        // Unlike getStyleProperties this keeps duplicates: a style declared by two classes yields
        // two entries. The workspace is read from the referenced compiler project rather than
        // through getWorkspace().
        List<IStyleDefinition> styles = new ArrayList<IStyleDefinition> ();
        IWorkspace w = projectRef.get().getWorkspace(); 
        for (IClassDefinition c : getAllDefinitions(false))
        {
            for (IStyleDefinition s : c.getStyleDefinitions(w))
            {
                styles.add(s);
            }
        }
        
        return styles.toArray(new IStyleDefinition[0]);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex#getStyleValues(java.lang.String)
     */
    public String[] getStyleValues(String property)
    {
        assert CMFactoryInternal.hasLockObject();
        // Returns the enumeration of the first style whose base name matches; later classes
        // declaring the same name are not consulted. With no match an empty array is returned.
        for (IClassDefinition c : getAllDefinitions(false))
        {
            for (IStyleDefinition s : c.getStyleDefinitions(getWorkspace()))
            {
                if (s.getBaseName().equals(property))
                    return s.getEnumeration();
            }
        }
        
        return new String[0];
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex#getStyleMetaTag(java.lang.String)
     */
    public IStyleDefinition getStyleMetaTag(String property)
    {
        assert CMFactoryInternal.hasLockObject();
        // Same first-match search as getStyleValues, returning the definition itself, or null when
        // no class declares the property.
        for (IClassDefinition c : getAllDefinitions(false))
        {            
            for (IStyleDefinition s : c.getStyleDefinitions(getWorkspace()))
            {
                if (s.getBaseName().equals(property))
                    return s;
            }
        }
        
        return null;
    }
}

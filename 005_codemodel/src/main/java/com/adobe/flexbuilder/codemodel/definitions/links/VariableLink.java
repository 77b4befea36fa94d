/*
 * Records enough about a variable definition to find it again later: its name, its classification,
 * and links to its namespace and, for class members, to its enclosing type. resolveLink first
 * returns the definition cached by the base class. Failing that, a class member is searched for by
 * name in the resolved enclosing type through a cached inherited-members filter, and a package
 * member is looked up by qualified name in the project's "variableName" index. The state
 * round-trips through writeObjectData and readObjectData in the same field order, and equals and
 * hashCode compare the same four fields.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.IFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A definition link for a variable definition.
 */
public class VariableLink extends BaseDefinitionLink
{
    /**
     * Built once with its search context cached. resolveLink takes from it a definition filter
     * bound to the resolved type and clears the context afterwards. It is set only when a type
     * link exists.
     */
    private ASDefinitionFilter.CachedDefinitionFilter fCachedFilter;
    private IVariableDefinition.VariableClassification fClassification;
    private IDefinitionLink fNSLink;
    private IDefinitionLink fTypeLink;
    /**
     * Holds the base name for class members but the qualified name for package members, because
     * the constructor overwrites it in that case. The qualified form is the key the index lookup
     * uses.
     */
    private String fVariableName;
    
    VariableLink(IProject project, IVariableDefinition variable)
    {
        super(project, variable);
        
        fClassification = variable.getVariableClassification();
        fVariableName = variable.getBaseName();
        // The namespace is resolved against the compiler project. When it is null, no namespace
        // link is kept, and the access rule is built from the null value as given.
        INamespaceDefinition resolveNamespace = variable.resolveNamespace(project.getCompilerProject());
        if (resolveNamespace != null)
            fNSLink = DefinitionLinkFactory.createLink(project, resolveNamespace);
        
        if (fClassification == IVariableDefinition.VariableClassification.CLASS_MEMBER)
        {
            // Only class members get an enclosing-type link. If no ancestor type is found,
            // fTypeLink and fCachedFilter stay null, and resolveLink returns null for this link
            // unless a definition is cached.
            IDefinition type = variable.getAncestorOfType(ITypeDefinition.class);
            if (type != null)
            {
                fTypeLink = DefinitionLinkFactory.createLink(project, type);
                
                // create a filter so that the search context is cached...
                ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
                                                                    ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
        													        ASDefinitionFilter.AccessValue.createAccessRule(resolveNamespace),
                                                                    variable);
                fCachedFilter = filter.cacheFilter();
            }
        }
        else if (fClassification == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
        {
            // Replaces the base name so the variable-name index can be queried by qualified name.
            fVariableName = variable.getQualifiedName();
        }
        else
        {
            toString();
        }
    }

    public VariableLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }
    
    @Override
    protected void updateProject(IProject aProject)
    {
        // The namespace and type links carry their own project reference, so they are updated
        // along with this link. Links that are not BaseDefinitionLink instances are left as they
        // are.
        if (fNSLink instanceof BaseDefinitionLink)
            ((BaseDefinitionLink)fNSLink).updateProject(aProject);
        
        if (fTypeLink instanceof BaseDefinitionLink)
            ((BaseDefinitionLink)fTypeLink).updateProject(aProject);
        
        super.updateProject(aProject);
    }

    @Override
    public IDefinition resolveLink()
    {
        IDefinition def = getCachedDefinition();
        if (def != null)
            return def;
        
        if (fClassification == IVariableDefinition.VariableClassification.CLASS_MEMBER)
        {
            if (fTypeLink != null)
            {
                IDefinition link = fTypeLink.resolveLink();
                if (link != null)
                {
                    // When the namespace link resolves, its rule replaces the primary access rule.
                    // This restores namespace-specific access after deserialization, where the
                    // filter was rebuilt with AccessValue.ALL.
                    ASDefinitionFilter definitionFilter = fCachedFilter.getDefinitionFilter(link);
                    try
                    {
                        if (fNSLink != null)
                        {
                            IDefinition resolveLink = fNSLink.resolveLink();
                            if (resolveLink != null)
                                definitionFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespaceDefinition)resolveLink));
                        }
    
                        // The resolved link may be a type or a package. Any other kind of
                        // definition falls through and ends in a null return.
                        if (link instanceof ITypeDefinition)
                        {
                            return MemberedDefinitionUtils.getMemberByName((ITypeDefinition)link, 
                                    resolveCompilerProject(),
                                    fVariableName,
                                    definitionFilter);
                        }
                        else if (link instanceof IPackageDefinition)
                        {
                            return MemberedDefinitionUtils.getMemberByName((IPackageDefinition)link,
                                                                           resolveCompilerProject(),
                                                                           fVariableName,
                                                                           definitionFilter);
                        }
                    }
                    finally
                    {
                        // Runs on every exit, including a return or an exception from the lookup.
                        // The cached filter's context is therefore cleared before the next
                        // resolution.
                        fCachedFilter.clearContext();
                    }
                }
            }
        }
        
        // This is a separate if rather than an else. A class member whose lookup found nothing
        // fails this test and reaches the final null return.
        if (fClassification == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
        {
            IProject project = resolveProject();
            if (project != null)
            {
                // All definitions sharing the qualified name are fetched, and findNewestDefinition
                // chooses among them. The result is null when resolveProject finds no project.
                IVariableNameIndex index = (IVariableNameIndex)project.getIndex("variableName");
                return findNewestDefinition(fVariableName, index.getByQualifiedName(fVariableName));
            }
        }
        
        return null;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        
        fVariableName = anInputStream.readUTF();
        // The classification is stored by enum constant name, so renaming a constant breaks
        // reading streams written before the rename.
        fClassification = IVariableDefinition.VariableClassification.valueOf(anInputStream.readUTF());
        // Each optional link is preceded by a presence flag, in the same order writeObjectData
        // writes them: namespace first, then type.
        if (anInputStream.readBoolean())
            fNSLink = (IDefinitionLink) Serializer.getSerializer().deserializeObject(anInputStream);
        if (anInputStream.readBoolean())
        {
            fTypeLink = (IDefinitionLink) Serializer.getSerializer().deserializeObject(anInputStream);
            
            // if the typeLink happens to reference a definition that exists in our tree,
            // then set up a cached filter so we're optimized (just like when we're
            // not reading the variable from an object input stream)...
            if ( fTypeLink != null )
            {
                // The original namespace access rule is not serialized, so the filter is rebuilt
                // with AccessValue.ALL and no context. resolveLink narrows access again when
                // fNSLink resolves.
                ASDefinitionFilter definitionFilter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES, 
                        ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,  
                        ASDefinitionFilter.AccessValue.ALL,
                        (IFilterContext)null);
                
                fCachedFilter = definitionFilter.cacheFilter();
            }
        }
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream); 
        
        anOutputStream.writeUTF(fVariableName);
        // name() requires a non-null classification, and writeUTF requires a non-null variable
        // name. Links written here are expected to come from the constructor or from
        // readObjectData.
        anOutputStream.writeUTF(fClassification.name());
        anOutputStream.writeBoolean(fNSLink != null);
        if (fNSLink != null)
            Serializer.getSerializer().serializeObject(fNSLink, anOutputStream);
        anOutputStream.writeBoolean(fTypeLink != null);
        if (fTypeLink != null)
            Serializer.getSerializer().serializeObject(fTypeLink, anOutputStream);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Mixes the same four fields that equals compares, using the usual multiplier of 31. The
        // cached filter and the base class state are left out.
        result = prime * result + ((fClassification == null) ? 0 : fClassification.hashCode());
        result = prime * result + ((fNSLink == null) ? 0 : fNSLink.hashCode());
        result = prime * result + ((fTypeLink == null) ? 0 : fTypeLink.hashCode());
        result = prime * result + ((fVariableName == null) ? 0 : fVariableName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass is never equal to a VariableLink.
        if (getClass() != obj.getClass())
            return false;
        VariableLink other = (VariableLink)obj;
        if (fClassification == null)
        {
            if (other.fClassification != null)
                return false;
        }
        else if (!fClassification.equals(other.fClassification))
            return false;
        if (fNSLink == null)
        {
            if (other.fNSLink != null)
                return false;
        }
        else if (!fNSLink.equals(other.fNSLink))
            return false;
        if (fTypeLink == null)
        {
            if (other.fTypeLink != null)
                return false;
        }
        else if (!fTypeLink.equals(other.fTypeLink))
            return false;
        if (fVariableName == null)
        {
            if (other.fVariableName != null)
                return false;
        }
        else if (!fVariableName.equals(other.fVariableName))
            return false;
        return true;
    }
}

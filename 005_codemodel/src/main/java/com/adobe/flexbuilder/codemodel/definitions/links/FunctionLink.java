/*
 * Stores enough about a function definition to find it again later, and can be written to and read
 * back from a stream. For class and interface members it keeps a link to the enclosing type, an
 * optional link to the function's resolved namespace, the base name, and a cached filter for
 * functions, getters or setters. For package members it keeps only the qualified name. resolveLink
 * returns the base class's cached definition while one is available. Otherwise a member is found
 * by resolving the type link and searching inherited members by name, and a package function is
 * found through the project's function-name index.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition.FunctionClassification;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.CachedDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.IFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FunctionLink extends BaseDefinitionLink
{
    /**
     * Link to the nearest enclosing type; set only for class or interface members that have one,
     * and without it resolveLink returns null for members.
     */
    private IDefinitionLink fTypeLink;
    /**
     * Link to the namespace resolved at construction; null when none resolved, in which case the
     * filter's access stays ALL during resolution.
     */
    private IDefinitionLink fNSLink;
    /**
     * Chooses the branch taken in the constructor and in resolveLink; it is written by name(), so
     * it must be non-null when the link is serialized.
     */
    private FunctionClassification fClassification;
    /**
     * Base name for members, qualified name for package functions, null otherwise; null is written
     * as an empty string and read back as null.
     */
    private String fFunctionName;
    /**
     * Filter kind (FUNCTIONS, GETTERS or SETTERS), kept so the filter can be rebuilt after
     * deserialization; null when no filter was built.
     */
    private ASDefinitionFilter.ClassificationValue fCValue;
    /**
     * Reusable filter snapshot; resolveLink binds it to the resolved parent type and clears that
     * context again afterwards.
     */
    private CachedDefinitionFilter fCachedFilter;

    /**
     * Classifications other than class, interface or package member leave the name, filter and
     * both links null, so such a link can only resolve through the cached definition.
     */
    FunctionLink(IProject proj, IFunctionDefinition def)
    {
        super(proj, def);

        fClassification = def.getFunctionClassification();

        if ((fClassification == FunctionClassification.CLASS_MEMBER) ||
            (fClassification == FunctionClassification.INTERFACE_MEMBER))
        {
            IDefinition parentType = def.getAncestorOfType(ITypeDefinition.class);
            // With no enclosing type, fCValue stays null, and writeObjectData then writes it as an
            // empty string.
            if (parentType != null)
            {
                fTypeLink = DefinitionLinkFactory.createLink(proj, parentType);

                // Plain methods use FUNCTIONS; the checks below narrow it to getters or setters,
                // which can share one base name.
                fCValue = ClassificationValue.FUNCTIONS;

                // If this function is getter/setter, I want to use the appropriate filter.
                if (def instanceof IGetterDefinition)
                {
                    fCValue = ClassificationValue.GETTERS;
                }
                else if (def instanceof ISetterDefinition)
                {
                    fCValue = ClassificationValue.SETTERS;
                }

                // The filter searches inherited members with any access, using the original
                // definition as the filter context.
                ASDefinitionFilter definitionFilter = new ASDefinitionFilter(fCValue,
                                                                             SearchScopeValue.INHERITED_MEMBERS,
                                                                             AccessValue.ALL,
                                                                             new DefinitionFilterContext(def));
                // A static function requires the STATIC modifier, so an instance member with the
                // same name is not matched.
                if (def.hasModifier(ASModifier.STATIC))
                {
                    definitionFilter.setRequiredModifier(ASModifier.STATIC);
                }

                // Resolved against the compiler project of the definition cache; a null result
                // leaves fNSLink null.
                INamespaceDefinition nsDef = def.resolveNamespace(buildDefinitionCache().getProject());
                if (nsDef != null)
                {
                    fNSLink = DefinitionLinkFactory.createLink(proj, nsDef);
                }

                // Only the cached snapshot is kept; the local filter is not stored.
                fCachedFilter = definitionFilter.cacheFilter();
                fFunctionName = def.getBaseName();
            }
        }
        else if (fClassification == FunctionClassification.PACKAGE_MEMBER)
        {
            // Package members are stored and looked up by their qualified name.
            fFunctionName = def.getQualifiedName();
        }
    }

    /**
     * Moves the nested namespace and type links to the new project before this link, but only when
     * they are BaseDefinitionLink instances; other link kinds are left unchanged.
     */
    @Override
    protected void updateProject(IProject project)
    {
        if (fNSLink instanceof BaseDefinitionLink)
        {
            ((BaseDefinitionLink)fNSLink).updateProject(project);
        }
        if (fTypeLink instanceof BaseDefinitionLink)
        {
            ((BaseDefinitionLink)fTypeLink).updateProject(project);
        }
        super.updateProject(project);
    }

    /**
     * Deserialization constructor; every field comes from readObjectData.
     */
    public FunctionLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }

    /**
     * A member lookup goes from the type link to the parent definition, then to a filter bound to
     * it, and then to a by-name search. A package function is looked up by its qualified name in
     * the index.
     */
    public IDefinition resolveLink()
    {
        // See if our cached def is still around.
        IDefinition retVal = getCachedDefinition();
        if (retVal != null)
        {
            return retVal;
        }

        if ((fClassification == FunctionClassification.CLASS_MEMBER) ||
            (fClassification == FunctionClassification.INTERFACE_MEMBER))
        {
            if (fTypeLink != null)
            {
                // Resolve type link
                IDefinition newParentType = fTypeLink.resolveLink();
                if (newParentType != null)
                {
                    // Create a new filter from the existing cached filter, using the resolved parent type.
                    ASDefinitionFilter definitionFilter = fCachedFilter.getDefinitionFilter(newParentType);

                    try
                    {
                        //Set the access value to the original definition's namespace
                        if (fNSLink != null)
                        {
                            // Replaces the ALL access rule with a rule for the original namespace,
                            // so a member in a custom namespace is matched in that namespace; the
                            // cast assumes the namespace link resolves to an INamespaceDefinition.
                            AccessValue value = AccessValue.createAccessRule((INamespaceDefinition)fNSLink.resolveLink());
                            definitionFilter.setPrimaryAccessRule(value);
                        }

                        // The parent may be a type or a package; any other kind falls through to
                        // null after the finally block.
                        if (newParentType instanceof ITypeDefinition)
                        {
                            return MemberedDefinitionUtils.getMemberByName((ITypeDefinition)newParentType, this.resolveCompilerProject(), fFunctionName, definitionFilter);
                        }
                        else if (newParentType instanceof IPackageDefinition)
                        {
                            return MemberedDefinitionUtils.getMemberByName((IPackageDefinition)newParentType, this.resolveCompilerProject(), fFunctionName, definitionFilter);
                        }
                    }
                    finally
                    {
                        fCachedFilter.clearContext();
                    }
                }
            }
        }
        else if (fClassification == FunctionClassification.PACKAGE_MEMBER)
        {
            IProject proj = resolveProject();
            if (proj != null)
            {
                // Package members are looked up in the project's function name index by qualified name.
                IFunctionDefinition funcDef = ((IFunctionNameIndex)proj.getIndex("functionName")).getByQualifiedName(fFunctionName);
                // The index result and the qualified name both go to findNewestDefinition, whose
                // answer is returned unchanged.
                return findNewestDefinition(fFunctionName, funcDef);
            }
        }

        // Reached when nothing is cached and the type link is missing or unresolved, the parent is
        // neither a type nor a package, the project is null, or the classification is not handled.
        return null;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        // Must mirror writeObjectData exactly: base data, name, filter kind, classification, then
        // a presence flag and link for the namespace and for the type.
        super.readObjectData(anInputStream);

        fFunctionName = anInputStream.readUTF();
        // An empty string marks a null name, so an empty name cannot be told apart from no name.
        if (fFunctionName.length() == 0)
        {
            fFunctionName = null;
        }
        String cValueName = anInputStream.readUTF();
        // valueOf throws IllegalArgumentException if the stream holds a name that is not a known
        // constant.
        fCValue = (cValueName.length() == 0) ? null : ASDefinitionFilter.ClassificationValue.valueOf(cValueName);
        fClassification = FunctionClassification.valueOf(anInputStream.readUTF());
        boolean hasNS = anInputStream.readBoolean();
        if (hasNS)
        {
            fNSLink = (IDefinitionLink)Serializer.getSerializer().deserializeObject(anInputStream);
        }

        boolean hasParentType = anInputStream.readBoolean();
        if (hasParentType)
        {
            fTypeLink = (IDefinitionLink)Serializer.getSerializer().deserializeObject(anInputStream);
            if (fTypeLink != null)
            {
                // The filter is rebuilt with a null context; resolveLink supplies the parent type
                // later through getDefinitionFilter.
                ASDefinitionFilter definitionFilter = new ASDefinitionFilter(fCValue, SearchScopeValue.INHERITED_MEMBERS, AccessValue.ALL, (IFilterContext)null);
                fCachedFilter = definitionFilter.cacheFilter();
            }
        }
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);

        anOutputStream.writeUTF((fFunctionName != null) ? fFunctionName : "");
        anOutputStream.writeUTF((fCValue != null) ? fCValue.name() : "");
        anOutputStream.writeUTF(fClassification.name());
        // Each optional link is preceded by a boolean so the reader knows whether to deserialize
        // it.
        anOutputStream.writeBoolean(fNSLink != null);
        if (fNSLink != null)
        {
            Serializer.getSerializer().serializeObject(fNSLink, anOutputStream);
        }
        anOutputStream.writeBoolean(fTypeLink != null);
        if (fTypeLink != null)
        {
            Serializer.getSerializer().serializeObject(fTypeLink, anOutputStream);
        }
    }

    /**
     * Combines the same five fields that equals compares with the usual 31 multiplier; base class
     * state is not included.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((fCValue == null) ? 0 : fCValue.hashCode());
        result = (prime * result) + ((fClassification == null) ? 0 : fClassification.hashCode());
        result = (prime * result) + ((fFunctionName == null) ? 0 : fFunctionName.hashCode());
        result = (prime * result) + ((fNSLink == null) ? 0 : fNSLink.hashCode());
        result = (prime * result) + ((fTypeLink == null) ? 0 : fTypeLink.hashCode());
        return result;
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal; the five fields are
     * compared null-safely in the same order as hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        FunctionLink other = (FunctionLink)obj;
        if (fCValue == null)
        {
            if (other.fCValue != null)
            {
                return false;
            }
        }
        else if (!fCValue.equals(other.fCValue))
        {
            return false;
        }
        if (fClassification == null)
        {
            if (other.fClassification != null)
            {
                return false;
            }
        }
        else if (!fClassification.equals(other.fClassification))
        {
            return false;
        }
        if (fFunctionName == null)
        {
            if (other.fFunctionName != null)
            {
                return false;
            }
        }
        else if (!fFunctionName.equals(other.fFunctionName))
        {
            return false;
        }
        if (fNSLink == null)
        {
            if (other.fNSLink != null)
            {
                return false;
            }
        }
        else if (!fNSLink.equals(other.fNSLink))
        {
            return false;
        }
        if (fTypeLink == null)
        {
            if (other.fTypeLink != null)
            {
                return false;
            }
        }
        else if (!fTypeLink.equals(other.fTypeLink))
        {
            return false;
        }
        return true;
    }
}

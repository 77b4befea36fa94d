/*
 * Decides whether one MXML tag may be nested inside another and whether an attribute takes an
 * IFactory. The tag name is mapped to a class through the project's "tagInfo" index. Each instance
 * describes one parent tag; its type questions are answered lazily from that class and cached.
 * isValidChildTag builds a second resolver for the candidate child and combines the two, applying
 * rules in a fixed order: component tags, root position, container parents, then the parent's
 * DefaultProperty metadata. attributeIsIFactory first tries a public variable's declared type and
 * then falls back to style metadata found through the same index.
 */
package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

public class ChildTagResolver
{
    /**
     * Cached answers: null means not yet computed, and once set they are never recomputed for this
     * instance.
     */
    private Boolean fIsFlexContainer = null;
    private Boolean fIsDisplayObject = null;
    private Boolean fIsRadioGroup = null;
    private Boolean fIsApplication = null;
    /**
     * Null when the tag is not in the index or has no class; every class-based query then answers
     * false.
     */
    private IClass fClass = null;
    /**
     * Set by isValidChildTag on the first call that can resolve it; while it stays null, later
     * calls retry the lookup.
     */
    private IType fDefaultProperty = null;
    private IProject fProject = null;
    /**
     * True only for the Component tag in the core MXML namespace, and only when the index gives it
     * no class.
     */
    private boolean fIsComponent = false;

    public ChildTagResolver(XMLName i_TagName, IProject i_Project)
    {
        // The index is fetched by the name "tagInfo" and cast, so the project must return an
        // ITagInformationIndex for that name.
        ITagInformationIndex tagInfoIndex = (ITagInformationIndex)i_Project.getIndex("tagInfo");
        
        fProject = i_Project;
        ITagInformation tagInfo = tagInfoIndex.getTagInformation(i_TagName);
        if (tagInfo != null)
        {
            fClass = tagInfo.getClassForTag();
            if (fClass == null)
            {
                // Checked only when no class was found, so a Component tag that maps to a class is
                // treated like any other class tag.
                XMLName componentName = new XMLName(ICodeModelConstants.FLEX_URI, "Component");
                if (componentName.equals(tagInfo.getName()))
                    fIsComponent = true;
            }
        }
    }

    public boolean isFlexContainer()
    {
        if (fIsFlexContainer == null)
        {
            if (fClass != null)
            {
                // A tag counts as a container when its class is an instance of either Container or
                // Repeater.
                fIsFlexContainer =
                    new Boolean(fClass.isInstanceOf("mx.core.Container") ||
                                fClass.isInstanceOf("mx.core.Repeater"));
            }
            else
            {
                fIsFlexContainer = new Boolean(false);
            }
        }
        
        return fIsFlexContainer.booleanValue();
    }
    
    public boolean isDisplayObject()
    {
        if (fIsDisplayObject == null)
        {
            if (fClass != null)
            {
                fIsDisplayObject =
                    new Boolean(fClass.isInstanceOf("mx.core.IUIComponent"));
            }
            else
            {
                fIsDisplayObject = new Boolean(false);
            }
        }
        
        return fIsDisplayObject.booleanValue();
    }

    public boolean isApplication()
    {
        if (fIsApplication == null)
        {
            if (fClass != null)
            {
                fIsApplication =
                    new Boolean(fClass.isInstanceOf("mx.core.Application"));
            }
            else
            {
                fIsApplication = new Boolean(false);
            }
        }
        
        return fIsApplication.booleanValue();
    }
    
    public boolean isRadioGroup()
    {
        if (fIsRadioGroup == null)
        {
            if (fClass != null)
            {
                fIsRadioGroup =
                    new Boolean(fClass.isInstanceOf("mx.controls.RadioButtonGroup"));
            }
            else
            {
                fIsRadioGroup = new Boolean(false);
            }
        }
        
        return fIsRadioGroup.booleanValue();
    }

    /**
     * i_TagName is the candidate child and this resolver is the parent. Rules apply in order: a
     * Component parent accepts anything; the root position rejects only Application and
     * state-related types; a container accepts display objects or radio groups that are not
     * Applications; otherwise the decision rests on the DefaultProperty type.
     */
    public boolean isValidChildTag(XMLName i_TagName, boolean i_IsRootNode)
    {
        // Any 'component' tag can be a child of any other tag.
        if (fIsComponent)
            return true;
        
        if (i_IsRootNode)
        {
            // At the root only the child's own class is examined; this resolver's class plays no
            // part.
            ChildTagResolver resolver = new ChildTagResolver(i_TagName, fProject);
            
            if (resolver.isApplication() ||
                resolver.isDerivedFrom("mx.states.IOverride") ||
                resolver.isDerivedFrom("mx.states.Transition") ||
                resolver.isDerivedFrom("mx.states.State"))
                return false;
            else
                return true;
        }
        else if (this.isFlexContainer())
        {
            // A child that fails this test is not rejected here; it falls through to the
            // DefaultProperty check below.
            ChildTagResolver resolver = new ChildTagResolver(i_TagName, fProject);
            
            // See if the item is a display object...if not, it might still be OK if it's
            // a RadioButtonGroup.
            //
            // But make sure it is not an application
            if ((resolver.isDisplayObject() ||
                 resolver.isRadioGroup()) &&
                !resolver.isApplication())
                return true;
        }

        // See if there's a [DefaultProperty].
        if (fDefaultProperty == null && fClass != null)
        {
            // Only the first DefaultProperty attribute is used, and its single value is taken as
            // the property name.
            IMetaAttribute[] dpAtts = fClass.getAllMetaAttributesByName("DefaultProperty");
            if (dpAtts.length > 0)
            {
                // Limits the search to public, non-static variables in every scope, starting from
                // the class's node.
                ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
                        ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.PUBLIC,(IASNode) fClass);
                filter.setExcludedModifier("static");
                IDefinition property = fClass.getMemberByName(dpAtts[0].getSingleValue(null), filter);
                // The property may resolve directly to a type; otherwise a variable's declared
                // type is resolved through a fresh ASDefinitionCache.
                if (property instanceof IType)
                    fDefaultProperty = (IType)property;
                else if (property instanceof IVariable)
                {
                    // Resolve the type.
                    IDefinition defPropType = ((IVariable)property).resolveVariableType(new ASDefinitionCache());
                    if (defPropType instanceof IType)
                        fDefaultProperty = (IType)defPropType;
                }
            }
        }
        
        // An AddChild parent accepts a child only when its default property is an
        // IDeferredInstance and the child is a display object; for example, a child whose class
        // implements IUIComponent passes, and any other child gets false.
        if (this.isAddChild())
        {
            if (fDefaultProperty != null &&
                fDefaultProperty.isInstanceOf("mx.core.IDeferredInstance"))
            {
                ChildTagResolver resolver = new ChildTagResolver(i_TagName, fProject);
                return resolver.isDisplayObject();
            }
        }
        // If we can set it, we can connect it.
        else if (fDefaultProperty != null &&
                 fDefaultProperty.isInstanceOf("mx.core.IDeferredInstance"))
            return true;
                
        // Reached when no rule above accepted the child, including every case where the parent's
        // class is unknown and it is not a component.
        return false;
    }
    
    /**
     * Returns false whenever the tag had no class, whatever name is asked about.
     */
    public boolean isDerivedFrom(String i_ClassName)
    {
        if (fClass != null)
            return fClass.isInstanceOf(i_ClassName);
        else
            return false;
    }

    /**
     * Returns true when any listed name matches; an empty array gives false.
     */
    public boolean isDerivedFrom(String[] i_ClassNameList)
    {
        for (int i = 0; i < i_ClassNameList.length; i++)
        {
            if (isDerivedFrom(i_ClassNameList[i]))
                return true;
        }
        
        return false;
    }
    
    /**
     * Tells whether the parent tag's class is an AddChild, which isValidChildTag handles with its
     * own rule.
     */
    public boolean isAddChild()
    {
        if (fClass != null)
            return fClass.isInstanceOf("mx.states.AddChild");
        else
            return false;
    }

    /**
     * Can this attribute have an IFactory assigned to it?
     * 
     * @param i_AttributeName The attribute (property) to test.
     * @return boolean <code>true</code> IFF that attribute is an IFactory.
     */
    public boolean attributeIsIFactory(String i_AttributeName)
    {
        // Without a class there is nothing to inspect, so the answer is false.
        if (fClass != null)
        {
            // Look up a public variable with that name.
            IDefinition def = fClass.getMemberByName(i_AttributeName,
                    new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
                            ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,ASDefinitionFilter.AccessValue.PUBLIC, (IASNode)fClass));
            
            // A variable is checked by its declared type.
            if (def instanceof IVariable)
            {
                // Compares the declared type text, either qualified or bare; a variable typed as a
                // subtype of IFactory does not match.
                String varType = ((IVariable)def).getVariableType();
                return varType.equals("mx.core.IFactory") || varType.equals("IFactory");
            }
            else
            {
                // Search the TagInformationIndex to see if the attribute is a style
                // with a type of IFactory
                ITagInformationIndex tagInfoIndex = (ITagInformationIndex)fProject.getIndex("tagInfo");
                // Not a variable: every tag mapped to this class is examined, and the first style
                // attribute whose type metadata names IFactory gives true.
                XMLName[] tags = tagInfoIndex.getTagsForClass(fClass);
                for (int i = 0; i < tags.length; i++)
                {
                    ITagInformation tagInfo = tagInfoIndex.getTagInformation(tags[i]);
                    if (tagInfo != null)
                    {
                        ITagAttribute tagAtt = tagInfo.getTagAttribute(i_AttributeName);
                        
                        // See if it is a StyleTag Attribute.
                        if (tagAtt != null && tagAtt instanceof ITagStyleAttribute)
                        {
                            ITagStyleAttribute styleTagAtt = (ITagStyleAttribute)tagAtt;
                            IMetaAttribute metaAtt = styleTagAtt.getMetaAttribute();
                            
                            // And it is of type IFactory?
                            String type = metaAtt.getValue("type", null);
                            // A style without a type value is skipped, and the remaining tags are
                            // still checked.
                            if (type != null &&
                                (type.equals("mx.core.IFactory") ||
                                 type.equals("IFactory")))
                                return true;
                        }
                    }
                }
                
                return false;
            }
        }
        
        // Reached only when fClass is null.
        return false;
    }
}

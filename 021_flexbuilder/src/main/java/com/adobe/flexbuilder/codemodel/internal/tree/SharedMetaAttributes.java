/*
 * Merges a property's getter and setter metadata so that either accessor can answer queries about
 * both. Each constructor starts from one accessor node and, if the node's grandparent is a
 * MemberedNode, calls init. init looks up the same-named function members of that MemberedNode,
 * storing the raw attributes of the getter and setter it finds. It also registers this object with
 * each of them through setSharedMetaAttributes. The query methods search the getter's attributes
 * before the setter's, so getter entries come first.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class SharedMetaAttributes implements IMetaAttributes
{
    /**
     * Raw attributes of the paired getter, or null if no getter was found or the constructor
     * returned before init ran.
     */
    protected IMetaAttributes fGetterAttributes;
    protected IMetaAttributes fSetterAttributes;

    protected SharedMetaAttributes(GetterNode getterNode)
    {
        // Either ancestor may be missing, or the grandparent may not be a MemberedNode; then init
        // is skipped and both fields stay null, so every query returns null or an empty array.
        if (getterNode.getParent() == null || getterNode.getParent().getParent() == null)
            return;
        if (!(getterNode.getParent().getParent() instanceof MemberedNode))
            return;

        boolean isStatic = getterNode.hasModifier("static"); //$NON-NLS-1$
        String name = getterNode.getName();
        MemberedNode memberedNode = (MemberedNode)getterNode.getParent().getParent();
        init(isStatic, name, memberedNode);
    }

    /**
     * Mirrors the getter constructor; SetterNode.fixUpNodes builds one of these after a cache read
     * if none was set.
     */
    protected SharedMetaAttributes(SetterNode setterNode)
    {
        if (setterNode.getParent() == null || setterNode.getParent().getParent() == null)
            return;
        if (!(setterNode.getParent().getParent() instanceof MemberedNode))
            return;

        boolean isStatic = setterNode.hasModifier("static"); //$NON-NLS-1$
        String name = setterNode.getName();
        MemberedNode memberedNode = (MemberedNode)setterNode.getParent().getParent();
        init(isStatic, name, memberedNode);
    }

    protected void init(boolean isStatic, String name, MemberedNode memberedNode)
    {
        // Limits the lookup to functions that are immediate members of memberedNode, searched with
        // private access.
        ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS,
            ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
            ASDefinitionFilter.AccessValue.PRIVATE,
            memberedNode);
        // Static accessors are paired only with static ones and instance accessors only with
        // instance ones. A static getter and an instance setter of the same name therefore stay
        // separate.
        if (isStatic)
            filter.setRequiredModifier("static"); //$NON-NLS-1$
        else
            filter.setExcludedModifier("static"); //$NON-NLS-1$

        IDefinition definitions[] = memberedNode.getAllMembersByName(name, filter);
        GetterNode getterNode = null;
        SetterNode setterNode = null;
        for (int i = 0; i < definitions.length; i++)
        {
            // Stops once one of each kind is found; until then, a later match of the same kind
            // replaces the earlier one.
            if (getterNode != null && setterNode != null)
                break;

            if (definitions[i] instanceof GetterNode)
            {
                getterNode = (GetterNode)definitions[i];
            }
            else if (definitions[i] instanceof SetterNode)
            {
                setterNode = (SetterNode)definitions[i];
            }
        }

        if (getterNode != null)
        {
            fGetterAttributes = getterNode.getRawMetaAttributes();
            // After registration, the accessor's getMetaAttributes returns this merged view
            // instead of its own raw attributes.
            getterNode.setSharedMetaAttributes(this);
        }
        if (setterNode != null)
        {
            fSetterAttributes = setterNode.getRawMetaAttributes();
            setterNode.setSharedMetaAttributes(this);
        }
    }

    /**
     * @see com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes#getFirstMetaAttributeByName
     */
    public IMetaAttribute getFirstMetaAttributeByName(String metaName)
    {
        // The getter wins ties: if both accessors carry a tag with this name, the getter's first
        // entry is returned.
        if (fGetterAttributes != null)
        {
            IMetaAttribute[] attributes =  fGetterAttributes.getMetaAttributesByName(metaName);
            if (attributes.length > 0)
                return attributes[0];
        }
        if (fSetterAttributes != null)
        {
            IMetaAttribute[] attributes =  fSetterAttributes.getMetaAttributesByName(metaName);
            if (attributes.length > 0)
                return attributes[0];
        }

        return null;
    }

    /**
     * @see com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes#getMetaAttributesByName
     */
    public IMetaAttribute[] getMetaAttributesByName(String metaName)
    {
        ArrayList attributes = new ArrayList();
        if (fGetterAttributes != null)
        {
            IMetaAttribute[] getterAttributes = fGetterAttributes.getMetaAttributesByName(metaName);
            if (getterAttributes != null)
            {
                for (int i = 0; i < getterAttributes.length; i++)
                {
                    // Results from the raw lookup are checked again for an exact name match before
                    // they are kept.
                    if (getterAttributes[i].getName().equals(metaName))
                    {
                        attributes.add(getterAttributes[i]);
                    }
                }
            }
        }
        if (fSetterAttributes != null)
        {
            IMetaAttribute[] setterAttributes = fSetterAttributes.getMetaAttributesByName(metaName);
            if (setterAttributes != null)
            {
                for (int i = 0; i < setterAttributes.length; i++)
                {
                    if (setterAttributes[i].getName().equals(metaName))
                    {
                        attributes.add(setterAttributes[i]);
                    }
                }
            }
        }
        // Getter matches come before setter matches; the array is empty when neither accessor has
        // a match.
        return (IMetaAttribute[]) attributes.toArray(new IMetaAttribute[0]);
    }

    /**
     * @see com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes#getAllMetaAttributes
     */
    public IMetaAttribute[] getAllMetaAttributes()
    {
        LinkedList allAttributes = new LinkedList();
        if (fGetterAttributes != null)
        {
            IMetaAttribute[] getterAttributes = fGetterAttributes.getAllMetaAttributes();
            if (getterAttributes != null)
                allAttributes.addAll(Arrays.asList(getterAttributes));
        }
        if (fSetterAttributes != null)
        {
            IMetaAttribute[] setterAttributes = fSetterAttributes.getAllMetaAttributes();
            if (setterAttributes != null)
                allAttributes.addAll(Arrays.asList(setterAttributes));
        }

        // Duplicates are not removed, so a tag declared on both the getter and the setter appears
        // twice.
        return (IMetaAttribute[]) allAttributes.toArray(new IMetaAttribute[0]);
    }
}

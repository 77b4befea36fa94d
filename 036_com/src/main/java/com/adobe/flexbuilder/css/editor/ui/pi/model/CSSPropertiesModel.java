package com.adobe.flexbuilder.css.editor.ui.pi.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.css.editor.design.CSSDesignEditor;
import com.adobe.flexbuilder.css.editor.ui.sample.ISampleListener;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PISelection;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.Objects;

import org.eclipse.ui.IEditorPart;

/**
 * The model for CSS properties in Properties View.
 * 
 */
@SuppressWarnings("restriction")
public class CSSPropertiesModel extends PropertiesModelBase
{
    /**
     * Creates an instance of CSSProperties object.
     */
    public CSSPropertiesModel()
    {
        super();
        myModelListener = new CSSModelListener();
        mySelectionListener = new SelectionListener();
    }
  
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#dispose()
     */
    public void dispose()
    {
        myModelListener.dispose();
        if (myEditor != null && ((CSSEditor)myEditor).getStyleSample() != null)
        {
            ((CSSEditor)myEditor).getStyleSample().removeListener(mySelectionListener);
        }
        super.dispose();
    }
	
    /**
     * The listener that provides notifications on resource changes 
     */
    private class CSSModelListener extends ModelListenerBase
    {
        private CSSModelListener()
        {
            super();
        }

        /*
         * (non-Javadoc)
         * @see com.adobe.flexbuilder.designmodel.IModelListener#modelChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
         */
        public void modelChanged(DesignModelEvent inEvent)
        {
            // With no rule displayed there are no attribute rows to refresh.
            if (mySelectedItem == null)                                     // Nothing is displayed
            {
                return;                                                     // Ignore the change
            }

            DesignModelEvent.ItemEvent[] changedItems = inEvent.getItems();
            for (int i = 0; i < changedItems.length; i++)
            {
                // Add and delete of a property are handled like a modify, so a row whose value
                // became invalid or was removed is redrawn from the rule's current state.
                if ((changedItems[i].type == DesignModelEvent.Type.MODIFY ||     // Only tracking changes to property values
                     changedItems[i].type == DesignModelEvent.Type.DELETE ||     //   but accept delete and add for invalid changes
                     changedItems[i].type == DesignModelEvent.Type.ADD) &&
                    changedItems[i].item instanceof IStyleProperty)
                {
                    final IStyleProperty item = (IStyleProperty)changedItems[i].item;
                    AttributeItem changedAttr = getAttributeByName(item.getName().getName());
                    if (changedAttr != null)                                // Exists in the user interface
                    {
                        // The value is read back from the displayed rule, not from the event item,
                        // so an empty string is shown once the property no longer exists on it.
                        IStyleProperty prop = mySelectedItem.getProperty(item.getName().getName());
                        String displayValue = prop == null ? "" : prop.getStringValue(); //$NON-NLS-1$
                        changeAttributeValue(changedAttr, displayValue);
                    }
                }
                else if (changedItems[i].type == DesignModelEvent.Type.DELETE)
                {
                    // Deleting the displayed rule clears the view; the rest of the event is
                    // skipped because there is nothing left to update.
                    if (changedItems[i].item == mySelectedItem)             // It is the item being displayed
                    {
                        clearSelection();                                   // Clear out the data
                        return;                                             // Nothing more to do
                    }
                    else if (changedItems[i].item == lastSelectedItem)
                    {
                        // Dropping the back target keeps goBack from returning to a deleted rule.
                        lastSelectedItem = null;                            // No longer the previous item
                    }
                }
            }
        }
    }

    /**
     * The listener to notify this properties model about changes in style sample.
     */
    private class SelectionListener implements ISampleListener
    {
        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.css.editor.ui.sample.ISampleListener#sampleChanged(com.adobe.flexbuilder.designmodel.IStyleRule, java.lang.String, java.lang.String)
         */
        public void sampleChanged(IStyleRule inRule, String inComponentName,
                String inStyleName)
        {
            // Sample changes are ignored until a model is attached.
            if (myModel != null)
            {
                setSelection(inRule, inComponentName, false);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#activeEditorChanged(org.eclipse.ui.IEditorPart)
     */
    protected void activeEditorChanged(IEditorPart inActiveEditor)
    {
        // Listener registration moves only on a real editor switch, so the same editor never gets
        // the listener added twice.
        if (myEditor != inActiveEditor)
        {
            // Both casts assume every editor passed here is a CSSEditor.
            if (myEditor != null && ((CSSEditor)myEditor).getStyleSample() != null)
            {
                ((CSSEditor)myEditor).getStyleSample().removeListener(mySelectionListener);
            }
            if (inActiveEditor != null && ((CSSEditor)inActiveEditor).getStyleSample() != null)
            {
                ((CSSEditor)inActiveEditor).getStyleSample().addListener(mySelectionListener);
            }
        }
        super.activeEditorChanged(inActiveEditor);
    }
    
    /**
     * Set PI to show properties of selected rule.
     * 
     * @param inSelectedSelector    rule to be displayed
     * @param inClassName   corresponding component class name
     * @param followingLink whether this method was called as a result of hyper-link navigation
     */
    private void setSelection(IStyleRule inSelectedSelector, String inClassName, boolean followingLink)
    {
        // Invalidate the "displayed last" information
        if (followingLink)                                                  // As a result of link navigation
        {
            // Link navigation records the current rule and class so goBack can return to them.
            lastSelectedItem = mySelectedItem;                              // Remember us
            lastPresumedClass = presumedClass;                              // Remember us
        }
        else
        {
            // Reselecting the same rule keeps the back target; any other non-link selection starts
            // a new history.
            if (mySelectedItem != inSelectedSelector)
            {
                lastSelectedItem = null;                                    // New top node
                lastPresumedClass = null;                                   
            }
        }

        PISelection displayComponent = null;
        // Display state codes: 19 means no rule, 48 a rule with a known class, 20 a font-face
        // rule, 21 a rule with no presumed class. They are passed unchanged to setDisplayState.
        int selectionState = 19;
        
        if (inSelectedSelector != null)                                     // There is a selection
        {
            // inClassName is dereferenced here, so a non-null rule must come with a non-null class
            // name; null is only safe with a null rule, as in clearSelection.
            if (inClassName.length() > 0)                                   // It has a known class
            {
                selectionState = 48;                                        // Created a selection
                if (mySelectedItem == inSelectedSelector &&                 // No change from last time
                    inClassName.equals(presumedClass))
                {
                    // Returning early skips the change notifications when neither the rule nor the
                    // class changed.
                    return;                                                 // Nothing new to display here
                }
                
                displayComponent = createSelection(inSelectedSelector, inClassName);
            }
            else if (inSelectedSelector.isFontFace())
            {
                selectionState = 20;                                        // Changes message in UI
            }
            else                                                            // Unpresumed class.
            {
                selectionState = 21;                                        // Won't display a selection
            }
        }

        // Listeners are told before the fields change and again after, so they see the old
        // selection and then the new one.
        notifySelectionAboutToChange();
        mySelectedItem = inSelectedSelector;
        mySelection = displayComponent;
        presumedClass = inClassName;
        setDisplayState(selectionState);
        notifySelectionChanged();
    }
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#clearSelection()
     */
    protected void clearSelection()
    {
        setSelection(null, null, false);
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#updateSelection()
     */
    protected void updateSelection()
    {
        StyleSample sample = ((CSSEditor)getEditor()).getStyleSample();
        setSelection(sample.getTargetRule(), sample.getSampleComponentFullName(), false);
    }

    /**
     * Show the given rule as a result of hyper-link navigation.
     * 
     * @param inSelector    rule to be displayed
     * @param inClassName   corresponding component class name
     */
    public void followLinkTo(IStyleRule inSelector, String inClassName)
    {
        setSelection(inSelector, inClassName, true);
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#goBackTarget()
     */
    public String goBackTarget()
    {
        // Only the first source selector names the rule, both here and in createSelection.
        return lastSelectedItem == null ? null :
            lastSelectedItem.getSourceSelectors()[0].toString();
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#goBack()
     */
    public void goBack()
    {
        if (lastSelectedItem == null)
        {
            // With no recorded previous rule, going back re-reads the style sample's current
            // target.
            updateSelection();
        }
        else
        {
            setSelection(lastSelectedItem, lastPresumedClass, false);
        }
    }
    
    /**
     * Create an internal representation of a selection.
     * 
     * @param inSelectedSelector    selected style rule
     * @param inClassName   corresponding component class name
     * 
     * @return the PI selection model representation
     */
    private PISelection createSelection(IStyleRule inSelectedSelector, String inClassName)
    {
        PISelection selection = new PISelection(inSelectedSelector.getSourceSelectors()[0].toString());
        // Code model lookups and attribute building happen under the shared code model lock.
        synchronized (CMFactory.getLockObject())
        {
            ITagAttribute[] attrs = getAllowedProperties(inClassName);
            
            for (int i = 0; i < attrs.length; i++)
            {
                ITagAttribute attrInfo = attrs[i];
                String propName = attrInfo.getName();
                IStyleProperty prop = inSelectedSelector.getProperty(propName);
                String displayValue = prop == null ? null : prop.getStringValue();
                if (attrInfo instanceof ITagStyleAttribute)
                {
                    IStyleDefinition styleAttribute = ((ITagStyleAttribute)attrInfo).getStyleTag();
                    String styleType = styleAttribute.getTypeAsDisplayString();
                    // the served compiler model answers null for a style with no format
                    String styleFormat = Objects.toString(styleAttribute.getFormat(), IMXMLConstants.emptyString);
                    // Array-typed styles and styles with an empty format use the type name as the
                    // format; all others use the declared format. For example, type Array with
                    // format Color gives Array, and type uint with format Color gives Color.
                    String attrFormat = (styleType.equals(ITypeConstants.Array) || styleFormat.equals(IMXMLConstants.emptyString)) ?
                            styleType : styleFormat;
                    int valueFormat = AttributeFactory.determineFormat(attrFormat);
                    Object valueData = null;
                    String[] propEnums = attrInfo.getDefaultValues();
                    // A non-empty first default value marks an enumerated style. Format 6 together
                    // with the value list replaces the computed format.
                    if (propEnums.length > 0 && !propEnums[0].equals(""))               // It is an enumeration //$NON-NLS-1$
                    {
                        valueFormat = 6;                                    // Edit mode
                        valueData = propEnums;
                    }

                    AttributeItem piItem = factory.createAttribute(propName,
                            IViewConstants.cat_Styles, valueFormat, displayValue, valueData, false, null);
                    selection.addAttribute(piItem);
                }
                else if (attrInfo instanceof ITagEffectAttribute)
                {
                    // Effects always use format 0 and carry no value list.
                    AttributeItem piItem = factory.createAttribute(propName, IViewConstants.cat_Effects,
                            0, displayValue, null, false, null);
                    selection.addAttribute(piItem);
                }
            }
        }
        return selection;
    }
    
    /**
     * Get list of allowed properties for selected class.
     * 
     * @param className selected class name.
     * 
     * @return array of accepted properties
     */
    private ITagAttribute[] getAllowedProperties(String className)
    {
        // Any missing project, class, tag, or tag info yields an empty array, which produces a
        // selection with no attributes.
        IProject project = CMFactory.getManager().getProjectFor(getProject().getProject());

        if (project != null)
        {
            IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
            IClassDefinition theClass = classIndex.getByQualifiedName(className);
            if (theClass != null)
            {
                ITagInformationIndex tagIndex = (ITagInformationIndex)project.getIndex("tagInfo"); //$NON-NLS-1$
                XMLName[] tags = tagIndex.getTagsForClass(theClass);
                if (tags.length > 0)
                {
                    // Only the first tag mapped to the class is used.
                    ITagInformation info = tagIndex.getTagInformation(tags[0], new DefaultMXMLProvider(project));
                    if (info != null)
                    {
                        return info.getTagAttributes();
                    }
                }
            }
        }
        return new ITagAttribute[0];
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#setDisplayAttribute(com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder, java.lang.String)
     */
    public int setDisplayAttribute(IAttributeHolder inAttribute, String inValue)
    {
        // Return code 1 means the edit was not applied and 0 means it succeeded.
        if (myModel == null)
        {
            return 1;
        }

        AttributeItem attribute = inAttribute.getAttribute();
        if (attribute == null)
        {
            return 1;
        }

        try
        {
            // This assumes a rule is selected whenever an attribute is being edited.
            IStyleRule rule =  mySelectedItem;
            // An empty value removes the property from the rule instead of writing an empty value.
            if (inValue.length() == 0)
            {
                IProperty theProperty = rule.getProperty(attribute.getTagName());
                if (theProperty != null)
                {
                    theProperty.remove();
                }
            }
            else
            {
                rule.setProperty(attribute.getTagName(), inValue);
            }
        }
        catch (ModelEditException inException)
        {
            if (!inException.isReadOnly())                                  // Read-only failures are not logged
            {
                GlobalLog.log(inException.getReason(), inException);
            }
            return 1;                                                       // Someone else tell user what's wrong
        }
        return 0;                                                           // All is well in the world
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#getDefaultValue(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem)
     */
    public String getDefaultValue(AttributeItem inAttribute)
    {
        CSSDesignEditor dEditor = (CSSDesignEditor)getEditor().getDesignEditorPart();
        StyleSample sample = ((CSSEditor)getEditor()).getStyleSample();
        String styleName;
        // After link navigation the current rule's first selector names the style; otherwise the
        // style sample's style name is used.
        if (lastSelectedItem != null)
        {
            styleName = mySelectedItem.getSourceSelectors()[0].toString();
        }
        else
        {
            styleName = sample.getSampleStyleName();
        }
        return dEditor.getItemStyle(presumedClass, styleName, inAttribute.getTagName());
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#getDisplayItemCount()
     */
    public int getDisplayItemCount()
    {
        return mySelection == null ? 0 : 1;
    }

    /**
     * @return the selected style rule for this properties model
     */
    public IDesignItem getMySelectedItem()
    {
        return mySelectedItem;
    }

    /**
     * @return the active editor in CSS editor
     */
    public CodeAndDesignEditor getEditor()
    {
        return myEditor;
    }
    
    /**
     * The editor went away: the rule selected in it is dropped.
     */
    protected void disposeEditor()
    {
        mySelectedItem = null;
        presumedClass = null;
    }
    
    /**
     * @return the display class name of the selection, or an empty array if nothing is selected
     */
    public String[] getClassNames()
    {
        // At most one class is reported, because getDisplayItemCount is at most 1.
        return mySelection == null ? new String[0] : new String[] { getDisplayClassName() };
    }
    
    /**
     * @return the most presumed class name for this property model
     */
    public String getCommonBaseClass()
    {
        return mySelection == null ? null : presumedClass;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#wrapInEmbed(java.lang.String)
     */
    public String wrapInEmbed(String file)
    {
        return "Embed(source=\"" + getEmbedPath(file) + "\")"; //$NON-NLS-1$   //$NON-NLS-2$
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#wrapInEmbed(java.lang.String, java.lang.String)
     */
    public String wrapInEmbed(String file, String symbol)
    {
        // A SWC embed names only the skin class; the file path is not used.
        if (file.endsWith(".swc")) //$NON-NLS-1$
        {
            return "Embed(skinClass='" + symbol + "')"; //$NON-NLS-1$   //$NON-NLS-2$
        }
        return "Embed(source='" + getEmbedPath(file) + "', symbol='" + symbol + "')"; //$NON-NLS-1$   //$NON-NLS-2$   //$NON-NLS-3$
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#getSkinStates(java.lang.String)
     */
    public String[] getSkinStates(String masterProperty)
    {
        synchronized (CMFactory.getLockObject())
        {
            IProject project = CMFactory.getManager().getProjectFor(getProject().getProject());

            // If the selection has no tag, null is returned without logging.
            XMLName tag = getSelectionTag();
            if (tag != null)
            {
                ITagInformationIndex tagIndex = (ITagInformationIndex)project.getIndex("tagInfo"); //$NON-NLS-1$
                ITagInformation info = tagIndex.getTagInformation(tag, new DefaultMXMLProvider(project));
                if (info != null)
                {
                    ITagAttribute attr = info.getTagAttribute(masterProperty);
                    // This assumes masterProperty is a style attribute of the tag. A missing or
                    // non-style attribute would fail on the cast or the dereference.
                    return ((ITagStyleAttribute)attr).getStyleTag().getStates();
                }
                GlobalLog.log("No info available for tag " + tag, null); //$NON-NLS-1$
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#getSkinStateProperties(java.lang.String)
     */
    public String[] getSkinStateProperties(String masterProperty)
    {
        String[] states = getSkinStates(masterProperty);
        if (states != null && states.length > 0)
        {
            String[] propertyNames = generateStateProperties(masterProperty, states);
            for (int i = 0; i < states.length; ++i)
            {
                // If any generated name is not a displayed attribute, the whole set is rejected,
                // so callers get either all state properties or none.
                if (getAttributeByName(propertyNames[i]) == null)           // No such property for selected component
                {
                    GlobalLog.log("Warning: " + getCommonBaseClass() + //$NON-NLS-1$
                                  "." + masterProperty + " does not follow skin-state naming conventions", null); //$NON-NLS-1$   //$NON-NLS-2$
                    return null;
                }
            }
            return propertyNames;
        }
        return null;                                                        // There isn't such a thing (an empty array
    }                                                                       //   would not be null).

    /**
     * Generate skin state property names from the master skin property and the state names. 
     * 
     * @param property  master skin property name
     * @param states    array of state labels
     * 
     * @return the array of skin state property names
     */
    private static String[] generateStateProperties(String property, String[] states)
    {
        String suffix;
        String prefix;
        
        String[] properties = new String[states.length];
        
        // A master name containing "skin" in any case keeps the text before it and capitalizes
        // each state, so "thumbSkin" with "over" gives "thumbOverSkin". Otherwise the state comes
        // first, unchanged, followed by the capitalized master, so "icon" with "over" gives
        // "overIcon". A name starting with "skin" has an empty prefix and so takes the
        // uncapitalized form, as in "overSkin".
        int skinPos = property.toLowerCase().indexOf("skin"); //$NON-NLS-1$
        if (skinPos >= 0)
        {
            prefix = property.substring(0, skinPos);
            suffix = "Skin"; //$NON-NLS-1$
        }
        else
        {
            prefix = ""; //$NON-NLS-1$
            // charAt(0) requires a non-empty property name, and the same holds for each state name
            // at 640.
            suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        }
        for (int i = 0; i < properties.length; ++i)
        {
            String stateName;
            
            if (prefix.length() > 0)
            {
                stateName = Character.toUpperCase(states[i].charAt(0)) + states[i].substring(1);
            }
            else
            {
                stateName = states[i];
            }
            properties[i] = prefix + stateName + suffix;
        }
        
        return properties;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase#refreshUI()
     */
    public void refreshUI()
    {
    }
    
    /**
     * The listener on selection/model changes in CSS editor.
     */
    private SelectionListener mySelectionListener;
    /**
     * The latest style rule selected for this properties view. 
     */
    private IStyleRule mySelectedItem;
    /**
     * The class presumed by this properties model
     * to which this style rule applies to.
     */
    private String presumedClass;
    /**
     * The previous style rule for which Properties view
     * has shown before the current rule.
     */
    private IStyleRule lastSelectedItem;
    /**
     * The previous class used by Properties view. 
     */
    private String lastPresumedClass;
    /**
     * The factory used to create PI items.
     */
    private static final AttributeFactory factory = new AttributeFactory();
}

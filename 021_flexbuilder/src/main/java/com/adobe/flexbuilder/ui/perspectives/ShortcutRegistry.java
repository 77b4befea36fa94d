/*
 * Builds three ordered lists of workbench shortcut IDs (views, new-item wizards and perspectives)
 * that a perspective layout can register. Each list is first seeded with fixed IDs. It is then
 * extended by every "shortcut" element contributed to the shortcuts extension point, each one
 * inserted after an anchor ID in its own list. The constructor does both steps in that order so
 * that contributed anchors can be found, and the getters then hand out the resulting lists.
 */
package com.adobe.flexbuilder.ui.perspectives;

import com.adobe.flexbuilder.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ShortcutRegistry
{
    
    /**
     * Each DEFAULT_*_INSERT_AFTER value must also appear in the seeded list of its type, since
     * contributions without a usable insertAfterID are placed right after it.
     */
    private static final String DEFAULT_SHOW_VIEW_INSERT_AFTER 
        = "org.eclipse.ui.views.ProblemView"; //$NON-NLS-1$

    private static final String DEFAULT_NEW_WIZARD_INSERT_AFTER 
        = "com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexLibraryProjectWizard"; //$NON-NLS-1$

    private static final String DEFAULT_PERSPECTIVE_INSERT_AFTER 
        = "com.adobe.flexbuilder.debug.ui.perspectives.debug"; //$NON-NLS-1$

    private static final String EXTENSION_SHORTCUT_ELEMENT 
        = "shortcut"; //$NON-NLS-1$

    private static final String EXTENSION_ID_ATTRIBUTE 
        = "id"; //$NON-NLS-1$

    private static final String EXTENSION_TYPE_ATTRIBUTE 
        = "type"; //$NON-NLS-1$

    private static final String EXTENSION_TYPE_VIEW_VALUE 
        = "showView"; //$NON-NLS-1$

    private static final String EXTENSION_TYPE_WIZARD_VALUE 
        = "newWizard"; //$NON-NLS-1$
        
    private static final String EXTENSION_TYPE_PERSPECTIVE_VALUE 
        = "perspective"; //$NON-NLS-1$
      
    private static final String EXTENSION_INSERT_AFTER_ID_ATTRIBUTE 
        = "insertAfterID"; //$NON-NLS-1$
    
    private static final String EXTENSION_INSERT_AFTER_ID_TOP_VALUE
        = "top"; //$NON-NLS-1$
            
    /**
     * Raw lists of String IDs; the position in a list is the order in which the shortcuts are
     * later added to a layout.
     */
    private ArrayList showView;
    private ArrayList newWizard;
    private ArrayList perspective;
    
    public ShortcutRegistry()
    {
        showView = new ArrayList();
        newWizard = new ArrayList();
        perspective = new ArrayList();
        // Defaults must come first: readExtensions resolves insertAfterID anchors against list
        // contents, so an empty list would match nothing.
        setupDefaults();
        readExtensions();
    }
    
    private void setupDefaults()
    {
        showView.add("com.adobe.flexbuilder.editors.mxml.components.ComponentsView"); //$NON-NLS-1$
        showView.add("com.adobe.flexbuilder.editors.mxml.inspector.view.PropertiesView"); //$NON-NLS-1$
        showView.add("com.adobe.flexbuilder.editors.mxml.states.StatesView"); //$NON-NLS-1$
    	showView.add("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
    	showView.add("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
        showView.add(DEFAULT_SHOW_VIEW_INSERT_AFTER);

    	newWizard.add("com.adobe.flexbuilder.editors.mxml.ui.wizards.NewMXMLApplication"); //$NON-NLS-1$
        newWizard.add("com.adobe.flexbuilder.editors.mxml.ui.wizards.NewMXMLComponent"); //$NON-NLS-1$
        newWizard.add("com.adobe.flexbuilder.editors.actionscript.wizards.NewActionScriptFile.flex"); //$NON-NLS-1$
        newWizard.add("com.adobe.flexbuilder.editors.actionscript.classWizard.flex"); //$NON-NLS-1$
        newWizard.add("com.adobe.flexbuilder.editors.actionscript.interfaceWizard.flex"); //$NON-NLS-1$
        newWizard.add("com.adobe.flexbuilder.editors.css.wizards.NewCSSFile"); //$NON-NLS-1$
        newWizard.add("com.adobe.flexbuilder.editors.common.ui.project.wizards.newproject");
    	newWizard.add("com.adobe.flexbuilder.editors.common.ui.project.wizards.NewActionScriptProjectWizard"); //$NON-NLS-1$
    	newWizard.add("com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexLibraryProjectWizard"); //$NON-NLS-1$
    	newWizard.add("org.eclipse.ui.wizards.new.folder"); //$NON-NLS-1$
    	newWizard.add("org.eclipse.ui.wizards.new.file"); //$NON-NLS-1$
    	
    	perspective.add("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development");
    	perspective.add(DEFAULT_PERSPECTIVE_INSERT_AFTER);
    }
    
    private void readExtensions()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint 
            = registry.getExtensionPoint("com.adobe.flexbuilder.ui.shortcuts"); //$NON-NLS-1$
                    
        // Without the extension point registered, the lists keep only their defaults.
        if (!(extensionPoint != null))
        {
            return;
        }
        
        IExtension[] extensions = extensionPoint.getExtensions();
        
        // Extensions are processed in registry order, so a contribution can anchor on an ID added
        // by an earlier one, and later contributions sharing an anchor land ahead of earlier ones.
        for (int i = 0; i < extensions.length; i++)
        {
            IConfigurationElement[] configurationElements 
                = extensions[i].getConfigurationElements();
            
            for (int j = 0; j < configurationElements.length; j++)
            {
                processElement(configurationElements[j]);
            }
        }        
    }
    
    private void processElement(final IConfigurationElement configElem)
    {
        // Other element names under the extension are ignored without logging.
        if (!configElem.getName().equals(EXTENSION_SHORTCUT_ELEMENT))
        {
            return;
        }

        String id = configElem.getAttribute(EXTENSION_ID_ATTRIBUTE);
        String type = configElem.getAttribute(EXTENSION_TYPE_ATTRIBUTE);
        String insertAfterID 
            = configElem.getAttribute(EXTENSION_INSERT_AFTER_ID_ATTRIBUTE);
        
        // A shortcut needs both an id and a type; otherwise it is dropped without logging.
        if (id == null || type == null)
        {
            return;
        }
        
        final String defaultInsertAfterID;
        final List target;
        
        // The type picks both the target list and its fallback anchor; an unknown type is logged
        // and the shortcut dropped.
        if (type.equals(EXTENSION_TYPE_VIEW_VALUE))
        {
            defaultInsertAfterID = DEFAULT_SHOW_VIEW_INSERT_AFTER;
            target = showView;
        }
        else if (type.equals(EXTENSION_TYPE_WIZARD_VALUE))
        {
            defaultInsertAfterID = DEFAULT_NEW_WIZARD_INSERT_AFTER;
            target = newWizard;
        }
        else if (type.equals(EXTENSION_TYPE_PERSPECTIVE_VALUE))
        {
            defaultInsertAfterID = DEFAULT_PERSPECTIVE_INSERT_AFTER;
            target = perspective;
        }
        else
        {
            UIPlugin.log("Unrecognized shortcut type: " + type, null);
            return;
        }

        if (!target.contains(defaultInsertAfterID))
        {
            assert target.contains(defaultInsertAfterID) :
            "Looks like ShortcutRegistry defined a default insert-after-ID that was not in the type's default list of IDs.";
        }
        
        final int index;
        
        // "top" inserts at index 0, ahead of every entry; an anchor not in the list is logged and
        // replaced by the default; otherwise the ID goes right after the anchor. With no
        // insertAfterID the default anchor is used. For example, a newWizard shortcut with no
        // anchor goes to index 9, after FlexLibraryProjectWizard at 8 and before the folder
        // wizard.
        if (insertAfterID != null)
        {
            if (insertAfterID.equals(EXTENSION_INSERT_AFTER_ID_TOP_VALUE))
            {
                index = 0;
            }
            else if (!target.contains(insertAfterID))
            {
                UIPlugin.log("The insertAfterID '" + insertAfterID 
                             + "' specified in the shotcut extension '" + id 
                             + "' was not found. Using default instead.", null);
                insertAfterID = defaultInsertAfterID;
                index = getInsertionIndex(target, defaultInsertAfterID);
            }
            else
            {
                index = getInsertionIndex(target, insertAfterID);
            }
        }
        else
        {
            index = getInsertionIndex(target, defaultInsertAfterID);
        }
        
        // There is no duplicate check, so an id already in the list is added again.
        target.add(index, id);
    }
    
    /**
     * Returns the index directly after the given value in the target list.
     */
    private int getInsertionIndex(final List target, final String afterValue)
    {
        // indexOf finds the first match, so with a repeated anchor the insert follows its first
        // occurrence.
        int index = target.indexOf(afterValue);
    	assert index > -1;
        return index + 1;
    }
    
    /**
     * Returns the internal list itself, so changes made by a caller change this registry's
     * contents.
     */
    public List getShowViewShortcuts()
    {
        return showView;
    }
    
    public List getNewWizardShortcuts()
    {
        return newWizard;
    }
    
    public List getPerspectiveShortcuts()
    {
    	return perspective;
    }
    
}

package com.adobe.flexbuilder.editorcore.ui.pi.model;

import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

/**
 * Model behind the Properties Inspector: exposes the current selection's attributes, the editor
 * and design model it follows, and the projects derived from that model. setDisplayAttribute and
 * generateEventHandler return one of the SET_ATTR_RESULT codes. CLEARED_TO_DEFAULT means the
 * attribute was removed because the value equalled its default. Changes are reported to listeners
 * registered with addModelListener. PropertiesModelBase's generateEventHandler does nothing and
 * returns SET_ATTR_RESULT_OK. Its getProject and getCodeModelProject return null when no design
 * model is attached.
 */
public interface IPropertiesModel
{
    /***************************************************
     * Returned values for the setAttribute function
     */
    /** Succesfully set the attribute */
    public static final int SET_ATTR_RESULT_OK = 0;
    /** Attribute did not get set */
    public static final int SET_ATTR_RESULT_FAILED = 1;
    /** Attribute got cleared because its set to the default value */
    public static final int SET_ATTR_RESULT_CLEARED_TO_DEFAULT = 2;
    
    /** Dispose of this PropertiesModel */
    public void dispose();

    /** What to display */
    public int getDisplayState();
    
    /** 
     * Return the name of the className being displayed 
     */
    public String getDisplayClassName();
    
    /** Return the class names of all the objects being displayed */
    public String[] getClassNames();

    /**
     * Return the name of the common base class 
     */
    public String getCommonBaseClass();
    
    /** 
     * How many valid items in this selection
     */
    public int getDisplayItemCount();
        
    /** Access what is currently selected */
    public IDesignItem getMySelectedItem();
                  
    /** Get the list of attributes to display */
    public AttributeItem[] getDisplayAttributeList();

    /** 
     * Get one particular attribute by name 
     * @param inName is the attribute to find
     * @return AttributeItem if found, null if not
     */
    public AttributeItem getAttributeByName(String inName);
    
    /**
     * Get the icon associated with the selection
     * @return the icon
     */
    public Image getSelectionIcon();
    
    /**
     * Change the design view that this properties model is operating over.
     * 
     * @param inEditor the editor to operate over
     */
    public void setEclipseEditor(IEditorPart inEditor);
    
    
    /**
     * Returns the editor this model is attached to. In PropertiesModelBase the editor is set to
     * null once that editor is about to be disposed, so callers should expect null.
     */
    public CodeAndDesignEditor getEditor();
            
    
    /**
     * @param inAttribute
     * @param inValue
     */
    public int setDisplayAttribute(IAttributeHolder inAttribute, String inValue);
    
    /**
     *  Create and attach a MXML event handler for the specified property
     *  
     *  @param inAttribute
     *  @param inClickURL
     */
    public int generateEventHandler(IAttributeHolder inAttribute, String inClickURL);

    /** Create a new ItemRenderer */
    public void createItemRenderer();
    
    /** Jump to the ItemRenderer for editing */
    public void editItemRenderer();
    
    /**
     * Returns the default value for an attribute.
     * @param inAttribute The attribute to get the default for
     * @return String value
     */
    public String getDefaultValue(AttributeItem inAttribute);
    
    /** 
     * Add a PropertiesModel listener
     */
    public void addModelListener(IPropertiesModelListener inListener);

    
    /**
     * Remove a PropertiesModel listener
     */
    public void removeModelListener(IPropertiesModelListener inListener);
    

    /** Return the current design model associated with this properties model */
    public IDesignModel getDesignModel();
    
    /** 
     * Get the currently active Flex project for this selection model
     * @return IActionScriptProject if found, null if not
     */
    public IActionScriptProject getProject();

    /** 
     * Get the currently active AS3 codemodel project for this selection model
     * @return IProject if found, null if not
     */
    public IProject getCodeModelProject();
    
    /**
     * Wrap the current path in an Embed[source="path/to/file.ext"] clause
     * @param inOriginalPath is the current path, relative, absolute, anything.
     * @return a String in embedded form
     */
    public String wrapInEmbed(String inOriginalPath);   
    
    /**
     * Wrap the current path in an Embed[source="path/to/file.ext"] clause
     * @param inOriginalPath is the current path, relative, absolute, anything.
     * @param editorPath is the path of the file containing the embed source.
     * @return a String in embedded form
     */
    public String wrapInEmbed(String inOriginalPath, String editorPath);   
    
    /**
     * Refresh the UI of the Property Inspector
     */
	public void refreshUI();
}

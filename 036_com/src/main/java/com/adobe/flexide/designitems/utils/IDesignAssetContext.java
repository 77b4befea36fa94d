package com.adobe.flexide.designitems.utils;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;

import java.util.List;

/**
 * This interface is the way for code in bundle
 * com.adobe.flexide.design.generation to interact with code from bundle
 * com.adobe.flexide.designitems.
 */
public interface IDesignAssetContext
{
    /**
     * This constant representing a class that could not be found.
     */
    public static final String UNKNOWN_CLASS = "com.adobe.flexide.MissingClass";
    
    /**
     * This method should be used by code generation code to add a resource
     * embed for a parameter of the FXG.
     * @param refComponent The component who wants to use the embed directive.
     * This is needed to know what document the embed should be added to.
     * @param embedDirective The directive of the embed.
     * @return The name of the generated embed variable.
     */
    public String getReferenceForEmbed(IComponentInstance refComponent,
            EmbedDirective embedDirective);
    
    /**
     * This method should be called when the design generation code is going to
     * generate code that has the given class.
     * @param className The name of the class.
     */
    public void addClassReference(String className);
    
    /**
     * Returns the name to use for the builtin resource with the given name.
     * @param builtinName The name of the builtin resource.
     * @return The name to use for the bultin resource.
     */
    public String getAssetName(String builtinName);
    
    /**
     * Returns true if the given class name has already such a class reference.
     * This is mostly meant for internal usage by this interface. If code has a
     * class name that could be a builtin resource asset (like Button), call
     * getAssetName() with that name instead.
     * @param className The name of the class that might or not have been
     * registered already with addClassReference().
     * @return True if the given class has already been registered with
     * addClassReference(). False otherwise.
     */
    public boolean haveClassReference(String className);
    
    /**
     * Get the name for the variable where the embed will be.
     * @param item The IDesignItem related to this embed directive.
     * @param embedDirective The directive whose variable name should be
     * returned.
     * @return The name that should be used for the given embed variable
     * reference.
     */
    public String getGeneratedVariableName(IDesignItem item,
            EmbedDirective embedDirective);
    
    /**
     * Get the name that should be used by generation code for the given style
     * property.
     * @param property The style property to get the name of.
     * @param propertyParameters The parameters of the property (included in the
     * parameter so we can figure out linkages or other information.
     * @return The name to use for the given style property.
     */
    public String getGeneratedVariableName(IStyleProperty property,
            List<ParameterPair> propertyParameters);
    
    /**
     * Determines if a given attribute name is a supported constraint attribute.
     * @param attrName The name of the constraint attribute.
     * @return True if the given attribute name is a supported constraint
     * attribute. False otherwise.
     */
    public boolean isConstraintAttribute(String attrName);
    
    /**
     * Determines if the given anchor string and it's corresponding value are
     * valid for the given MXML item constraints. This is mostly to be used to
     * determine if the value the user typed for an anchor string is valid.
     * @param anchor The anchor string.
     * @param anchorValue The value of the anchor.
     * @param mxmlItem The MXML item that contains the constraints.
     * @return True if the given anchor and value are valid for the given MXML
     * item, false otherwise.
     */
    public boolean constraintAnchorValueIsValid(String anchor,
            String anchorValue, IMXMLItem mxmlItem);
    
    /**
     * This method is to be called whenever a component's bounds change as a
     * result of an operation so that the assets creation context can properly
     * adjust the bounds accordingly.
     * @param compInst The component whose values have changed.
     * @param oldStart The start location of the component before the change.
     * @param oldSize The size of the component before the change.
     * @param newStart The start location of the component after the change.
     * @param newSize The size of the component after the change.
     * @param moveX True if the constraint attributes for the x-axis should be
     * changed such that these constraints are maintained after the change. This
     * is basically true except when modifying component bounds via a bounds
     * panel (like the one in the properties view). These dialogs will move the
     * component and the re-anchoring should not happen.
     * @param moveY True if the constraint attributes for the y-axis should be
     * changed such that these constraints are maintained after the change. This
     * is basically true except when modifying component bounds via a bounds
     * panel (like the one in the properties view). These dialogs will move the
     * component and the re-anchoring should not happen.
     */
    public void changeComponentBounds(IComponentInstance compInst,
            FloatPoint oldStart, FloatPoint oldSize, FloatPoint newStart,
            FloatPoint newSize, boolean moveX, boolean moveY);
    
    /**
     * Categories of error that an implementation can report. This interface itself never takes or
     * returns an ErrorKind, so the meaning of each constant is fixed only by the code that uses
     * it.
     */
    public enum ErrorKind
    {
        /**
         * Listed first, so its ordinal is 0. Reordering the constants changes every ordinal, and
         * any code that stores or compares ordinals would break.
         */
        CLEAR,
        /**
         * Distinct from INVALID_CUSTOM_COMPONENT_CHILD, so callers can tell a problem with the
         * component itself from a problem with one of its children.
         */
        INVALID_CUSTOM_COMPONENT,
        INVALID_CUSTOM_COMPONENT_CHILD
    }
    
    /**
     * Logs the given error into the error log manager if it is enabled.
     * @param message The error message.
     */
    public void logError(String message);
    
    /**
     * Takes the custom component instance to act on. This declaration sets no rule on null, so
     * each implementation decides what a null argument does.
     */
    public void deleteCustomComponent(IComponentInstance component);
    
    /**
     * Pairs with deleteCustomComponent and takes the same kind of argument. The interface declares
     * no return value, so any finding must be reported through side effects such as logError.
     */
    public void examineCustomComponent(IComponentInstance component);
}

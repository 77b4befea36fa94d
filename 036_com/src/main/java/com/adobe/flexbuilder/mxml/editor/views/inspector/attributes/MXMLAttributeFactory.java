package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import org.apache.flex.compiler.definitions.IEventDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EnumAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EventAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

/**
 * MXML specific tag attribute factory. Adds support for constraints and
 * currentState.
 * 
 */
public class MXMLAttributeFactory extends AttributeFactory
{
    /**
     * Creates a type of attribute based on the tag information.
     * 
     * @param inTagName Name of the tag.
     * @param inCategory Category attribute belongs to.
     * @param inFormat Format of attribute.
     * @param inValue Value of attribute.
     * @param inValueData Supplemental data for this attribute.
     * @return AttributeItem object.
     */
    public AttributeItem createAttribute(String inTagName, String inCategory, int inFormat, Object inValue, Object inValueData, boolean inIsBindable, Object inActualValueData, ITagAttribute inAttrInfo, IComponentInstance inComponentInstance, IPropertiesModel inBaseModel)
    {
        // Cast input parameter to its actual class.
        IMXMLPropertiesModel inModel = (IMXMLPropertiesModel) inBaseModel;

        // Any non-String value becomes null here; only a null input or a String reaches the
        // switch.
        String valueString = (inValue instanceof String) ? (String) inValue : null;

        // A non-null value that is not a String means child tags, shown as a read-only
        // placeholder.
        if (inValue != null && valueString == null)
        {
            // inValue should be a string, but isn't.  This indicates a
            // collection tag, so don't show it.
            return new ChildTagAttribute(inTagName, inCategory, inFormat);
        }

        switch (inFormat)
        {
        // Format codes 10, 11, 12, 14 and 15 get MXML-specific attributes; everything else falls
        // to the default branch.
        case 10: {
            // Constraints
            boolean advancedSyntax = false;

            // Is this Flex 3 at least
            IActionScriptProject asproject = inModel.getProject();
            IActionScriptProjectSettings settings = asproject.getProjectSettings();
            IFlexSDK flexSDK = settings.getFlexSDK();
            Version sdkVersion = flexSDK.getVersion();
            // Advanced constraint syntax is enabled for SDK version 3.0 and later, for example 3.5
            // but not 2.0.1.
            if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
            {
                advancedSyntax = true;
            }

            // Make constraints object and pass it to attributes.
            ConstraintsModel constraints = inModel.getConstraintsModel();
            // This static setter runs before the null check, so the global syntax mode changes
            // even when no attribute is returned.
            ConstraintsModel.setAdvancedSyntax(advancedSyntax);
            // Without a constraints model no constraints attribute can be made.
            if (null == constraints)
            {
                // Callers must handle a null attribute for the constraints format.
                return null;
            }
            return new ConstraintsAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable, constraints,
                    advancedSyntax);
        }
        // The position and size attributes accept a null constraints model and then skip their
        // constraint checks.
        case 11: {
            // X
            return new XAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
        }
        case 12: {
            // Y
            return new YAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
        }
        case 14: {
            // Size
            return new SizeAttribute(inTagName, inCategory, valueString, inIsBindable, inModel.getConstraintsModel());
        }
        case 15: {
            // Identifier
            return new IdentifierAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable, inComponentInstance,
                    (IMXMLModel) inModel.getDesignModel());
        }
        default:
            // Event attributes are recognized by their attribute info, before the currentState
            // name is checked.
            if (inAttrInfo instanceof ITagEventAttribute)
            {
                // Make an event attribute.
            	IEventDefinition eventAttribute = ((ITagEventAttribute) inAttrInfo).getEventTag();
            	String eventType = eventAttribute.getTypeAsDisplayString();
                return new EventAttribute(inTagName, inCategory, inFormat, valueString, inIsBindable, eventType);
            }
            else if (inTagName.compareTo("currentState") == 0)
            {
                // If this is currentState, need to pull out all the states for
                // the component selected so that we can add an enum setting to it.   
            	List<String> names = new ArrayList<String>();
            	
            	// Only if we are a stateful component can we set states on us.
            	if (inComponentInstance instanceof IStatefulComponentInstance)
            	{
	            	// Get the list of all the states for this component.
	            	IStatefulMXMLModel model = (IStatefulMXMLModel) ((IStatefulComponentInstance) inComponentInstance).getComponentDefinition();
	            	// Stays empty when neither source supplies states, which yields an enum with
	            	// no choices.
	            	List<IState> states = new ArrayList<IState>();
	            	
	            	// Use the states of the component definition's root, if it is a base component instance.
	            	if (null != model && model.getBaseModel().getRoot() instanceof IBaseComponentInstance)
	            	{
		            	// The root of the component definition's base model takes precedence over
		            	// the base item of the instance.
		            	states = ((IBaseComponentInstance) model.getBaseModel().getRoot()).getStates();
	            	}
	            	else
	            	{
	            		// Otherwise use the states of the component's base item.
		            	if (null != ((IStatefulComponentInstance) inComponentInstance).getModel().getBaseItem(inComponentInstance))
		            	{
	            				states = ((IBaseComponentInstance)((IStatefulComponentInstance) inComponentInstance).getModel().getBaseItem(inComponentInstance)).getStates();
		            	}
	            	}
	            	
        			Iterator<IState> iter = states.iterator();
        			while (iter.hasNext())
        			{
        				IState state = iter.next();
        				names.add(state.getStateName());
        			}            		
            	}
            	
                // The category is always common, whatever was passed in, and the enum is not
                // bindable.
                return new EnumAttribute(inTagName, IViewConstants.cat_Common, valueString, names.toArray(new String[0]), false);
            }
            else
            {
                // The base factory does not receive the attribute info, the component instance or
                // the model.
                return super.createAttribute(inTagName, inCategory, inFormat, inValue, inValueData, inIsBindable, inActualValueData);
            }
        }
    }
}

package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.model.StringAttribute;
import com.adobe.flexbuilder.mxml.editor.views.states.SDKUtils;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

/**
 * Tag attribute that holds the id value of the component. In the case of the flex3 SDK
 * it cannot be cleared when the component is defined in a state other than the
 * currently viewed state.
 * 
 */
public class IdentifierAttribute extends StringAttribute
{
	/**
	 * Indicates whether the value of this attribute is a valid identifier or not.  
	 */
	protected boolean myIsValid;
	
	/**
	 * Contains a string saying why the value of this attribute is invalid. 
	 */
	protected String myInvalidReason = "";

	/**
     * The component that this attribute belongs to.
     */
	protected IComponentInstance myComponentInstance;
	
    /**
     * MXMLModel for this component.     
     */
	protected IMXMLModel myMXMLModel;
	
    /**
     * Constructor.
     *
     * @param inTagName Tag name.
     * @param inCategory Category this tag belongs to.
     * @param inFormat Format of the attribute.
     * @param inValue Value of attribute.
     * @param inIsBindable Is attribute bindable.     
	 * @param inComponentInstance The component that this attribute is on.
	 * @param inMXMLModel MXMLModel for this component
     */
    public IdentifierAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable, IComponentInstance inComponentInstance, IMXMLModel inMXMLModel)
    {
        super(inTagName, inCategory, inFormat, inValue, inIsBindable);

        myComponentInstance = inComponentInstance;
        myMXMLModel = inMXMLModel;
    }
    
    /**
	 * Checks the format of the value the user just input into the properties panel
	 * and sets the myValue and myIsValid members.
	 * @param inValue The value to provide to the attribute.
	 */
    public void setValue(String inValue)
    {
    	// Each call resets validity first, so a previously stored reason is ignored unless this
    	// call fails again.
    	myValue = inValue;

    	myIsValid = true;
  
    	if ((null != myValue) && (0 < myValue.length()))
    	{
    		// If it is non null then we make sure the identifier is valid.
    		int valid = CMFactory.getASIdentifierAnalyzer().isValidFileName(inValue, "as");
    		// The analyzer returns 0 for valid; 2 means a reserved keyword, and any other nonzero
    		// value gets the generic invalid message.
    		if (0 != valid)
    		{
	    		// The message begins with the rejected value itself, with the reason text
	    		// appended.
	    		myInvalidReason = myValue;
	    		if (2 == valid)
	    		{
	    			myInvalidReason += MXMLAttributesMessages.getString("IdentifierAttribute.InvalidKeyword");
	    		}
	    		else
	    		{
	    			myInvalidReason += MXMLAttributesMessages.getString("IdentifierAttribute.Invalid");
	    		}
	    		myIsValid = false;
    		}
    	}
        else
        {
        	// We have an empty identifier, is this component defined in a state other than the current state?
	        if (myComponentInstance != null && myMXMLModel instanceof IStatefulMXMLModel)
	        {   
	        	IStatefulMXMLModel stModel = (IStatefulMXMLModel) myMXMLModel;
	        	
	        	// Get the defining state for the currently selected component.
	        	IState definingState = null;
	        	// An exception while resolving the defining state is treated like having no
	        	// defining state.
	        	try
	        	{
	        		definingState = myComponentInstance.getDefiningState();
	        	}
	        	catch (RuntimeException e)
	        	{
	        		// Treat an unresolvable defining state as none.
	        	}
	        	
	            String definingStateName = null;
	            if (null != definingState)
	            {
	            	definingStateName = definingState.getStateName();
	            }
	            if (null == definingStateName)
	            {
	            	// A null name is treated as the empty string, so "no state" and the base state
	            	// compare equal.
	            	definingStateName = "";
	            }

	            // Get the current state for the whole app which is the viewed state of the root tag.
	            IStatefulComponentInstance root = (IStatefulComponentInstance) stModel.getRoot();
	            String currentStateName = root.getViewedState();
	            if (null == currentStateName)
	            {
	            	currentStateName = "";
	            }
	            
	            // A component defined in a state other than the one being viewed may not lose its
	            // id under the Flex 3 SDK.
	            if (!definingStateName.equals(currentStateName))
	            {
	            	// For flex3 SDK, we cannot empty the id value for components that are defined on a state other than the
	            	// current active state.
	            	if (SDKUtils.isFlex3SDK()) 
	            	{
		            	myIsValid = false;		            	
		            	myInvalidReason = MXMLAttributesMessages.getString("IdentifierAttribute.CantClear");	            	
	            	}
	            }
	        }
        }
    }

    /**
     * Returns the reason why the value is invalid, or null if it is valid.
     */
    public String getReasonForInvalidity()
    {
    	// The reason string may be stale from an earlier call, so validity decides whether it is
    	// returned.
    	if (myIsValid)
    	{
    		return null;
    	}
		return myInvalidReason;
    }

    /**
     * @return Whether the edited value is valid for the data type or not.  
     */
    protected boolean valueFormatIsValid()
    {
        return myIsValid;
    }	
}

/*
 * Finds the CallResponder, operation and entity that feed a component's data property. The
 * property value is read from the component or, when empty, through the document.
 * getResponderForPropertyValue takes the identifier written just before ".lastResult" and keeps it
 * only if the model has it as a CallResponder. That responder id then drives the operation and
 * entity lookups. Subclasses override getPropertyValue and getPropertyAndComponentInstance to
 * redirect the lookup to another item and property.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseComponentDescriptor implements IComponentDescriptor
{
	/**
	 * Matches from the first ".lastResult" to the end of the text, taking in any index, closing
	 * parenthesis or brace; in "{resp.lastResult['name']}" the match starts at ".lastResult".
	 */
	private static Pattern lastResultPattern = Pattern.compile("\\.\\s*lastResult\\[*\\s*\\]*.*\\s*\\)*\\}*\\s*$"); //$NON-NLS-1$
	/**
	 * Finds the run of identifier characters that ends the text, allowing trailing spaces; for
	 * "{resp" that is "resp".
	 */
	private static Pattern identifierPattern  = Pattern.compile("[a-zA-Z0-9$_]*\\s*$"); //$NON-NLS-1$
	
	/**
	 * Get the id of the CallResponder which powers the component instance
	 * @param componentInstance
	 * @param propertyName
	 * @return Responder Id or null
	 */
	public String getResponderId(IComponentInstance componentInstance, String propertyName)
	{
		String propertyValue = getPropertyValue(componentInstance, propertyName);
		return getResponderForPropertyValue(componentInstance, propertyValue);            
		
	}

	/**
	 * Get the operation associated with the component instance
	 * @param componentInstance
	 * @param propertyName
	 * @return
	 */
	public IFlexServiceOperation getDataBindingOperation(
			IComponentInstance componentInstance, String propertyName)
	{	
		String responderId = getResponderId(componentInstance, propertyName);
        MXMLDocument document = CodeGenerationUtility.getDocument(componentInstance);
        
		return DCRADUtility.getOperationForResponder(responderId, document, null);        	                    
	}

	/**
	 * Get the DCDEntity associated with the component instance
	 * @param componentInstance
	 * @param propertyName
	 * @return
	 */
	public Pair<IDataType, String> getDataBindingEntity(
			IComponentInstance componentInstance, String propertyName)
	{	
		String responderId = getResponderId(componentInstance, propertyName);
        MXMLDocument document = CodeGenerationUtility.getDocument(componentInstance);        	                    

		Pair<IDataType, String> entitypair = 
			DCRADUtility.getEntityForResponder(responderId, document, null,
					componentInstance, propertyName);
		
		// The lookup on the component and property as given is tried first, and a found entity
		// ends the search.
		if (entitypair != null && entitypair.getLeft() != null)
			return entitypair;
		
		Pair<String, IComponentInstance> pair = 
			getPropertyAndComponentInstance(componentInstance, propertyName);
		
		// The second lookup runs only when a subclass names a different property, such as "source"
		// on a grouping collection; in the base class the names are equal, so the first result is
		// returned.
		if (!(pair.getLeft().equals(propertyName)))
		{
			entitypair = DCRADUtility.getEntityForResponder(responderId, document, null,
            		pair.getRight(), pair.getLeft());  
		}
		
		return entitypair;
	}
	
	protected String getPropertyValue(IComponentInstance componentInstance,
			String propertyName)
	{
		String propertyValue = componentInstance.getPropertyStringValue(propertyName);
		
		// A null or empty string value falls back to DCRADUtility.getPropertyValue, and only when
		// the component's document can be found.
		if (propertyValue == null || propertyValue.length() == 0)
		{
			MXMLDocument mxmlDocument = CodeGenerationUtility.getDocument(componentInstance);
			if (mxmlDocument != null)
			{
				propertyValue = DCRADUtility.getPropertyValue(mxmlDocument, 
						componentInstance, propertyName);
			}
		}
		return propertyValue;
	}
	
	protected Pair<String, IComponentInstance> getPropertyAndComponentInstance(IComponentInstance componentInstance, String propertyName)
	{
		// The base hook leaves the component and property unchanged.
		return new Pair<String, IComponentInstance>(propertyName, 
					componentInstance);
	}

    /**
     * The result property value can have any of the following forms:
     * 
     * 1) responder.lastResult
     * 2) responder.lastResult["field"]
     * 3) {responder.lastResult}
     * 4) {responder.lastResult["field"]}
     */
    protected String getResponderForPropertyValue(IComponentInstance component, String propertyValue)
    {
        if (propertyValue == null || propertyValue.length() == 0)
            return null;
        
        Matcher lastResultMatcher = lastResultPattern.matcher(propertyValue);
        String responderID = null;
        
        if (lastResultMatcher.find())
        {
            // Only the text before ".lastResult" is searched, so "{resp.lastResult}" gives "{resp"
            // and then the id "resp".
            Matcher identifierMatcher = identifierPattern.matcher(propertyValue.substring(0, lastResultMatcher.start()));
            if (identifierMatcher.find())
                responderID = identifierMatcher.group().trim();
            else
                return null;
                
            // An id that the model does not have as a CallResponder yields null.
            if (!DCRADUtility.instanceOf(component.getModel(), responderID, "mx.rpc.CallResponder")) //$NON-NLS-1$
            {
                return null;
            }
        }
        else
        {
            return null;
        }
        
        return responderID;
    }
}

package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.XMLEntityTreeNode;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Shared HTTP test model. It builds the type lists for the wizard, pre-fills GET arguments from
 * the query string, and tracks the XPath of the chosen response node.
 */
public abstract class TestuiModelHTTP extends TestuiModel implements ITestuiModelHTTP
{
	private HTTPServiceOperation _httpServiceOperation = null;
	private String _sampleResponse = ""; //$NON-NLS-1$
	private String _xpath;
	private String _lastSelectedNodeOrigName = null;
	private String[] _returnTypesWithoutArrays;

	public TestuiModelHTTP(IFlexServiceOperation operation)
    {
        super(operation);
    }
	
	public HTTPServiceOperation getHttpServiceOperation()
	{
		if (_httpServiceOperation == null)
		{
			_httpServiceOperation = (HTTPServiceOperation)getOperation();
		}
		
		return _httpServiceOperation;
	}
	
	@Override
    protected void updateTypesArrays(String[] entityNames, boolean updateArgumentTypes)
    {
		// Cleared first so that an exception part way through leaves no stale list from an earlier
		// call.
		_returnTypesWithoutArrays = null;
		
        Map<String, String> fiberMap = FiberToASTypeMap.getTypeMap();

        Set<String> inputSetTmp = new LinkedHashSet<String>();
        Set<String> responseSetTmp = new LinkedHashSet<String>();
        Set<String> returnTypeSetTmp = new LinkedHashSet<String>();
        Set<String> returnTypeSetWithoutArraysTmp = new LinkedHashSet<String>();
        Set<String> manualReturnTypeSetTmp = new LinkedHashSet<String>();
        Set<String> primitiveTypes = new LinkedHashSet<String>();
        Set<String> primitiveArrayTypes = new LinkedHashSet<String>();

        for (Map.Entry<String, String> entry : fiberMap.entrySet())
        {
            // void is offered only as a manual return type; it never gets an array form or appears
            // among input and response types.
            if (entry.getKey().equals("void")) { //$NON-NLS-1$
                // there is no Array for void
                manualReturnTypeSetTmp.add(entry.getValue());
            }
            else {

                responseSetTmp.add(entry.getValue());

                manualReturnTypeSetTmp.add(entry.getValue());
                
                inputSetTmp.add(entry.getValue());

                // opaque is kept out of the primitive lists and gets no "[]" variant.
                if (!entry.getKey().equals("opaque")) { //$NON-NLS-1$
                	primitiveTypes.add(entry.getValue());
                	primitiveArrayTypes.add(entry.getValue() + "[]"); //$NON-NLS-1$
                	
                    manualReturnTypeSetTmp.add(entry.getValue() + "[]"); //$NON-NLS-1$
                }
            }
        }

        // Sorted built-in types come first, followed by entity names in their given order. With 5
        // built-ins and 2 entities the array is 7 long and the entities sit at 5 and 6.
        setTypesForResponseFields(new String[responseSetTmp.size() + entityNames.length]);        
        String[] tmpArr = responseSetTmp.toArray(new String[0]);
        Arrays.sort(tmpArr);
        System.arraycopy(tmpArr, 0, getTypesForResponseFields(), 0, tmpArr.length);
        System.arraycopy(entityNames, 0, getTypesForResponseFields(), responseSetTmp.size(), entityNames.length);
        
        // returnTypeSetTmp is never filled, so this array holds only entities, each followed by
        // its "[]" form: 2 entities give 4 slots.
        super.setTypesForReturnType(new String[returnTypeSetTmp.size() + entityNames.length * 2]);
        tmpArr = returnTypeSetTmp.toArray(new String[0]);
        Arrays.sort(tmpArr);
        System.arraycopy(tmpArr, 0, super.getTypesForReturnType(), 0, returnTypeSetTmp.size());

        // This is the list getTypesForReturnType() returns; it holds entity names without array
        // forms.
        _returnTypesWithoutArrays = new String[returnTypeSetWithoutArraysTmp.size() + entityNames.length];
        tmpArr = returnTypeSetWithoutArraysTmp.toArray(new String[0]);
        Arrays.sort(tmpArr);
        System.arraycopy(tmpArr, 0, _returnTypesWithoutArrays, 0, returnTypeSetWithoutArraysTmp.size());
        
        // Each entity takes two slots here too, the plain name then the "[]" name, placed after
        // the sorted built-ins.
        setTypesForManualReturnType(new String[manualReturnTypeSetTmp.size() + entityNames.length * 2]);
        tmpArr = manualReturnTypeSetTmp.toArray(new String[0]);
        Arrays.sort(tmpArr);
        System.arraycopy(tmpArr, 0, getTypesForManualReturnType(), 0, manualReturnTypeSetTmp.size());

        // When false, the argument type array is left as it was and is still indexed below, so it
        // must already hold at least inputSetTmp.size() + entityNames.length slots.
        if (updateArgumentTypes)
        {
        	setTypesForArguments(new String[inputSetTmp.size() + entityNames.length]);
        	tmpArr = inputSetTmp.toArray(new String[0]);
        	Arrays.sort(tmpArr);
        	System.arraycopy(tmpArr, 0, getTypesForArguments(), 0, inputSetTmp.size());        	
        }
                
        // Add entities
        int index = 0;
        // index moves by 2 per entity, matching the doubled sizes allocated above.
        for (String entityName : entityNames)
        {
            super.getTypesForReturnType()[returnTypeSetTmp.size() + index] = entityName;
            getTypesForManualReturnType()[manualReturnTypeSetTmp.size() + index] = entityName;
            index++;

            super.getTypesForReturnType()[returnTypeSetTmp.size() + index] = entityName + "[]"; //$NON-NLS-1$
            getTypesForManualReturnType()[manualReturnTypeSetTmp.size() + index] = entityName + "[]"; //$NON-NLS-1$
            index++;
        }
        
        index = 0;
        for (String entityName : entityNames)
        {
        	_returnTypesWithoutArrays[returnTypeSetWithoutArraysTmp.size() + index] = entityName;
            getTypesForArguments()[inputSetTmp.size() + index] = entityName;
            index++;
        }

        _primitiveTypes = primitiveTypes.toArray(new String[0]);
        _primitiveArrayTypes = primitiveArrayTypes.toArray(new String[0]);        
    }
    
    private String[] _primitiveTypes, _primitiveArrayTypes;

    public String[] getPrimitiveArrayTypes()
    {
    	return _primitiveArrayTypes;
    }
    
    public String[] getPrimitiveTypes()
    {
    	return _primitiveTypes;
    }
    
    /**
     * Overridden so callers see the array-free list; the super getter still holds the list with
     * "[]" forms filled in above.
     */
    @Override
    public String[] getTypesForReturnType()
    {
    	return _returnTypesWithoutArrays;
    }

	/**
	 * Copies values from the relative URL's query string into the arguments. An XML content type
	 * gets no values, and paging defaults are filled for every operation that gets this far.
	 */
	public void fillArgumentsWithDefaultValues()
	{
		String strContentType = getHttpServiceOperation().getContent();
		
		// There is no point to generate get parameters for XML content type.
		if (strContentType.compareTo(DCRADServiceUtility.HTTPPostTypes.XML.typeName()) == 0)
		{
		    return;
		}

		// Only GET operations carry "?key=value&key2=value2" parameters in the URL
		String strMethod = getHttpServiceOperation().getMethod();
		
		if (strMethod.compareTo(DCRADServiceUtility.HTTPMethodTypes.GET.toString()) == 0)
		{
			// build argument values from relative path
			String url = getHttpServiceOperation().getRelativeUrl();
			String baseUrl = ((HTTPFlexService)getHttpServiceOperation().getService()).getBaseUrl();
			String[] parts = (String[])null;
			String[] getparams = (String[])null;
			String[] p = (String[])null;
			url = url.trim();

			List<String> urlParameters = getHttpServiceOperation().getUrlParameters();
			// Path parameters come first in the argument list, so query values are stored after
			// them.
			int urlParamCount = urlParameters == null ? 0 : urlParameters.size();
			int startFrom = 0;
			
			if (url.contains("?")) //$NON-NLS-1$
			{
				parts = url.split("\\?", -1); //$NON-NLS-1$
				getparams = parts[1].split("&"); //$NON-NLS-1$
				
	            // A URL ending in "?&..." gives an empty first item, which is skipped so argument
	            // numbering starts at the first real pair.
	            if (StringUtils.isEmpty(getparams[0]))
	            {
	                startFrom = 1;
	            }
	            else
	            {
	            	startFrom = 0;
	            }
			}
			// in case "?name=value" portion is already specified in baseUrl ...
			// TO DO: case senstiviite needs to be checked?
			// only process if we have ?...& it it. also we have anything in rel URL
			else if (baseUrl != null && baseUrl.contains("?") && !StringUtils.isEmpty(url)) //$NON-NLS-1$
			{
				getparams = url.split("&"); //$NON-NLS-1$
				startFrom = 0;
			}

			if (getparams != null)
			{
				int argIndex = 0;
				for (int i = startFrom; i < getparams.length; ++i)
				{
					// Skipped items still count, so "a=1&b&c=3" puts c into argument slot 2.
					argIndex = i - startFrom;
					
					// An item with no "=", or one starting with "=", is skipped and its argument
					// keeps its value.
					if (getparams[i].indexOf("=") > 0) //$NON-NLS-1$
					{
						// The limit of 2 keeps any further "=" inside the value, so "q=a=b" gives
						// "a=b".
						p = getparams[i].split("=", 2); //$NON-NLS-1$
						// Query items beyond the argument count are ignored.
						if (argIndex + urlParamCount < getArguments().size())
						{
							String val = ""; // by default just use blank string //$NON-NLS-1$
							if (p.length > 1)
							{
								val = p[1]; // use value from URL
							}
							ArgumentInfo s = getArguments().get(argIndex + urlParamCount);
							s.setArgumentValue(val);
						}
					}
				}
			}
		}

		// fill paging parameters if operation is a paging operation
		fillArgumentsWithDefaultValuesForPagingOperations();
	}
	
	@Override
	public void invokeOperation(boolean invokeOnly, int sessionId) throws InvocationException, DataIntrospectionException,
			InvalidNameException, UnsupportedTypeException, DuplicateNodeException, MergeConflictException {
		super.invokeOperation(invokeOnly, sessionId);
		// Selecting the root node again makes every return type get validated, even when the first
		// node is not returned because its value is empty.
		if (!invokeOnly)
		{
			// now we need to set the current state 
			// so all return types are validated if needed 
			// (the first node might not be returned due to it
			// having empty value)
			try {
				setSelectedReturnType(getRootNode());				
			} catch (IncompatibleTypeException e) {
				// should not happen - only verifying we can set the return type
			} catch (MergeConflictException e) { // fine
			}
		}
	}

	public void setSampleResponse(String text)
    {
        _sampleResponse = text;
    }
	
	public final String getSampleResponse()
    {
        // Callers always get the trimmed text; the untrimmed text is kept as set.
        return _sampleResponse.trim();
    }	
	
	/**
	 * Builds a path such as "/ns::a/ns::b" from the node up to the root, excluding the root
	 * itself; choosing the root gives "/". The result is also stored as the XPath to save.
	 */
	private String calculateXpath(EntityTreeNode selectedNode) {
		XMLEntityTreeNode sn = (XMLEntityTreeNode) selectedNode;
		String returnTypeXpath = ""; //$NON-NLS-1$
		if (selectedNode != getRootNode())
		{
			returnTypeXpath = "/" //$NON-NLS-1$
					+ sn.getNsPrefix() + "::" //$NON-NLS-1$
					+ sn.getName()
					; 
		}

		XMLEntityTreeNode n = (XMLEntityTreeNode)selectedNode.getParent();
		
		// A parent with no name stops the walk, so only the selected node's own step is used.
		if (n != null && n.getName() != null)
		{
			while (n != getRootNode()) {
				returnTypeXpath = "/" //$NON-NLS-1$
						+ n.getNsPrefix() + "::" //$NON-NLS-1$
						+ n.getName() + returnTypeXpath;

				n = (XMLEntityTreeNode)n.getParent();
			}
		}

		if (returnTypeXpath.length() == 0) {
			returnTypeXpath = "/"; //$NON-NLS-1$
		}

		setXpath(returnTypeXpath);
		return returnTypeXpath;
	}

    @Override
	public void setSelectedReturnType(EntityTreeNode node) throws IncompatibleTypeException, MergeConflictException, InvalidNameException {
		// set entity type for the previous node.
		// if last selected name was not set, it means that root node was not changed, 
		try {
			// Before the selection changes, the previous non-fiber type is registered again under
			// its original name so the entity stays in the list.
			if (_lastSelectedNodeOrigName != null && !getSelectedReturnType().getType().isFiberType()) {
				
				// we always set the "isResponse" flag to false 
				// even if it is. it does not matter - nothing
				// will be updated again if needed - we 
				// only want to make sure the 'entity' shows in the list
				setEntityType(_lastSelectedNodeOrigName, getSelectedReturnType(), false);                	
			}
		} catch (InvalidNameException e) { // data was validated before - should not happen
		} catch (IncompatibleTypeException e) { // should not happen - non-array == non-array	                	
		} catch (MergeConflictException e) {
			// should not happen - the original type that we are resseting was already in the list
			// (the typeName we are setting exactly matches the original or it's primitive which has no structure)
		}
		
		// Only XML responses get an XPath; otherwise the earlier XPath stays.
		if (isLastResponseAnXML()) {
			calculateXpath(node);
		}
		
		// and now set the current node
		super.setSelectedReturnType(node);
		
		// save the original name to detect changes in type when we need to
		_lastSelectedNodeOrigName = node.getType().asASType();
		
		// by default - set the selected return type name to the suggested one
		// that way if the service needs a type that exists (aside of root node - it will be added),
		// no typing is needed
		if (!node.getType().isFiberType()) {
		    validateReturnType();                
		}
	}
	
	@Override
	public void setReturnTypeNameWithArray(String name)
			throws InvalidNameException, IncompatibleTypeException, MergeConflictException 
	{
		// TO DO - check if this should be done only after selection 
		// of a type (does it merge the type with the "With Array" even if they are incompatible)?
		super.setReturnTypeNameWithArray(name + (getSelectedReturnType().isArray() ? "[]" : ""));
	}
	
	public boolean saveChanges()
    {
        if (isLastResponseAnXML()) {
            getHttpServiceOperation().setXPath(_xpath);
        }
        
        if (getOperation().getReturnTypeName() == null) {
            // When no return type name has been given, the XML serialization filter class is used.
            getOperation().setReturnTypeName("com.adobe.serializers.xml.XMLSerializationFilter");
        }
        
        return super.saveChanges();
    }

    private void setXpath(String xpath) {
		_xpath = xpath;
	}
	
	private HTTPFlexService fFlexService;
	
	protected HTTPFlexService getFlexService() {
		if (fFlexService == null) {			
			fFlexService = (HTTPFlexService) getService();
		}
		
		return fFlexService;
	}
	
	protected String getFullUrl() {
		String baseUrl = getFlexService().getBaseUrl();
		if (baseUrl == null) {
			baseUrl = ""; //$NON-NLS-1$
		}
		return baseUrl + getHttpServiceOperation().getUrl();
	}
	
	public boolean isHttpUrl() {
		// The scheme check ignores case; URLs without a scheme count as not HTTP.
		if (getFullUrl().toLowerCase().startsWith("http://") || //$NON-NLS-1$
				getFullUrl().toLowerCase().startsWith("https://")) //$NON-NLS-1$
		{
			return true;
		}

		return false;
	}
}

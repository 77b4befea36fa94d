/*
 * An HTTP variant of FlexService that keeps its base URL in the ActionScriptGeneration info group
 * under rootURL and reports refresh as supported. When cloned for refresh, it rebuilds each
 * operation against the new service object, so the clone's operations refer to the clone rather
 * than to the original.
 */
package com.adobe.flexbuilder.DCDService.core;

import java.util.Iterator;
import java.util.List;

public class HTTPFlexService extends FlexService
{

    public HTTPFlexService()
    {
        super(null);
    }

    public HTTPFlexService(String name)
    {
        super(name);
    }

    public HTTPFlexService(String name, IFlexServiceConfig fdtServiceConfig)
    {
        super(name, fdtServiceConfig);
    }

    /**
     * @param baseUrl
     */
    public void setBaseUrl(String baseUrl)
    {
        // HTTPServiceOperation reads this rootURL value when it derives relative URLs and
        // REST-style URL tokens, so the group and key must stay in step with it.
        setInfo("ActionScriptGeneration", "rootURL", baseUrl);
    }

    public String getBaseUrl()
    {
        return getInfo("ActionScriptGeneration", "rootURL");
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.core.FlexService#cloneForRefresh()
     */
    protected FlexService cloneForRefresh() {
    	FlexService serviceClone = super.cloneForRefresh();

    	if (serviceClone instanceof HTTPFlexService)
    	{
    		HTTPFlexService httpServiceClone = (HTTPFlexService)serviceClone;

    		List<IFlexServiceOperation> operationsList = getOperations();
    		if (null != operationsList)
    		{
    			Iterator<IFlexServiceOperation> operationsIter = operationsList.iterator();
    			while (operationsIter.hasNext())
    			{
    				// Every operation is cast to HTTPServiceOperation, so any other operation type
    				// in this service throws a ClassCastException here.
    				HTTPServiceOperation operation = (HTTPServiceOperation)operationsIter.next();
    				HTTPServiceOperation operationClone = (HTTPServiceOperation)operation.cloneForRefresh(httpServiceClone);
    				httpServiceClone.addOperation(operationClone);
    			}
    		}
    	}

    	return serviceClone;
    }

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.core.FlexService#getSupportsRefresh()
	 */
	public boolean getSupportsRefresh()
	{
		return true;
	}



}

/*
 * Contract for components bound to a service that introspect one operation into a DataNode tree,
 * failing with DataIntrospectionException.
 */
package com.adobe.flexbuilder.DCDService.introspection.data;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

public interface IDataIntrospector {
    
    DataNode introspect(IFlexServiceOperation operation, 
            Object token,
            boolean endWithUI) throws DataIntrospectionException;

    void setService(IFlexService service);

    IFlexService getService();

}

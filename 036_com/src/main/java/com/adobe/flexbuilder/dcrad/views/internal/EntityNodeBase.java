/*
 * Holds one entity type, plus the operation type info it was reached through, for display as a
 * tree node.
 */
package com.adobe.flexbuilder.dcrad.views.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;

public class EntityNodeBase  {

    protected OperationTypeInfo returnEntityInfo;
    protected IComplexType entity;

    public void setEntityInfo( OperationTypeInfo entityInfo ) {
        this.returnEntityInfo = entityInfo;
    }
    
    public OperationTypeInfo getreturnEnityInfo() {
      return this.returnEntityInfo;  
    }

    public void setEntity( IComplexType entity ) {
    	this.entity = entity;
    }

    public IComplexType getEntity() {
        return entity;
    }

    /**
     * The entity must be set first; until setEntity has supplied a value this throws
     * NullPointerException.
     */
    public String getName() {
        return this.entity.getName();
    }
}

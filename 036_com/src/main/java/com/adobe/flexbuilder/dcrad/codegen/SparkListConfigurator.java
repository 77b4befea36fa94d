/*
 * Overrides the list binding step for Spark lists. When a data property is named and the operation
 * has a return type, it binds the component to the result and reports whether the result is an
 * array and a field was selected.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.designmodel.ModelEditException;

public class SparkListConfigurator extends ListConfigurator {

	protected void insertBindings() throws ModelEditException {
		IDataType entity = fOperation.getReturnType();
		if (fDataProperty != null && fDataProperty.length() > 0 && fComponentInstance != null && entity != null)
		{	
			boolean isArray = false;
			// Without return-type info, the result is treated as a single value.
			if (fOperation.getReturnTypeInfo() != null)
				isArray = fOperation.getReturnTypeInfo().getIsArray();
			
			fGenerator.insertBinding(fComponentInstance, fResponderWrapper, fDataProperty, !isArray, fSelectedFieldName,isArray && !fSelectedFieldName.equals("") ? true : false, true);  //$NON-NLS-1$
		}
	}
	
}

/*
 * Wraps one service operation as a tree node and names it through DCRADServiceUtility's view
 * expression.
 */
package com.adobe.flexbuilder.dcrad.views.internal;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

public abstract class OperationNodeBase {

	protected IFlexServiceOperation operation;

	public OperationNodeBase( IFlexServiceOperation operation ) 
	{
		this.operation = operation;
		// Runs after operation is assigned so createModel can use it, but a subclass's own field
		// initializers have not run yet at this point.
		this.createModel();
	}

	public IFlexServiceOperation getFlexOperation( ) {
		return operation;
	}

	abstract protected void createModel();

	public String getName() {
		return DCRADServiceUtility.getOperationExpressionForView(operation);
	}
}

/*
 * Specializes the testing model by building the type-name lists offered for arguments, response
 * fields and return types from a type map plus the given entity names. It fills a default value
 * into the first argument and invokes the operation through the inherited invoker, with or without
 * credentials.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class TestuiModelAMF extends TestuiModel {

	public TestuiModelAMF(IFlexServiceOperation operation) {
		super(operation);
	}

	@Override
	protected void updateTypesArrays(String[] entityNames, boolean updateArgumentTypes) {

		Map<String, String> fiberMap = FiberToASTypeMap.getTypeMap();

		// Sorts the caller's array in place, so the response-field and return-type lists show
		// entities alphabetically.
		Arrays.sort(entityNames);

		// Use LinkedHashSet so there is no reordering of types
		Set<String> inputSetTmp = new LinkedHashSet<String>();
		Set<String> responseSetTmp = new LinkedHashSet<String>();
		Set<String> returnTypeSetTmp = new LinkedHashSet<String>();
		Set<String> manualReturnTypeSetTmp = new LinkedHashSet<String>();
		
		// A key of void adds its value only to manual return types. Every other value is offered
		// for responses, for arguments both plain and as an array, and for manual return types,
		// where the array form is skipped for the opaque key. Example: a map of void to V, int to
		// A and opaque to B with entity E gives responses A, B, E; arguments A, A[], B, B[], E,
		// E[]; manual returns A, A[], B, V, E, E[]; and return types E.
		for (Map.Entry<String, String> entry : fiberMap.entrySet()) {
			if (entry.getKey().equals("void")) {
				manualReturnTypeSetTmp.add(entry.getValue());
			}
			else {
				responseSetTmp.add(entry.getValue());
				inputSetTmp.add(entry.getValue());
				inputSetTmp.add(entry.getValue() + "[]");
				manualReturnTypeSetTmp.add(entry.getValue());
				// No array types for opaque data
				if (!entry.getKey().equals("opaque")) {
					manualReturnTypeSetTmp.add(entry.getValue() + "[]");
				}
			}
		}

		setTypesForResponseFields(new String[responseSetTmp.size() + entityNames.length]);
		String[] tmpArr = responseSetTmp.toArray(new String[0]);
		Arrays.sort(tmpArr);
		System.arraycopy(tmpArr, 0, getTypesForResponseFields(), 0, tmpArr.length);
		System.arraycopy(entityNames, 0, getTypesForResponseFields(), responseSetTmp.size(), entityNames.length);

		// Kept because the input set is cleared and reused for entities before the argument tail
		// is copied at this offset.
		final int inputSetSize = inputSetTmp.size();
		// When false, the previous argument type array stays in place.
		if (updateArgumentTypes) {
			setTypesForArguments(new String[inputSetTmp.size() + (entityNames.length * 2)]);
			tmpArr = inputSetTmp.toArray(new String[0]);
			Arrays.sort(tmpArr);
			System.arraycopy(tmpArr, 0, getTypesForArguments(), 0, inputSetTmp.size());
		}
		
		setTypesForManualReturnType(new String[manualReturnTypeSetTmp.size() + (entityNames.length * 2)]);
		tmpArr = manualReturnTypeSetTmp.toArray(new String[0]);
		Arrays.sort(tmpArr);
		System.arraycopy(tmpArr, 0, getTypesForManualReturnType(), 0, manualReturnTypeSetTmp.size());
		
		// Partial reset of temporary sets in order to properly handle adding entities to the argument types
		inputSetTmp.clear();
		returnTypeSetTmp.clear();

		// Each entity is followed by its array form; duplicate names collapse in the sets, leaving
		// null slots at the end of the arrays sized at twice the entity count.
		for (String s : entityNames) {
			returnTypeSetTmp.add(s);
			inputSetTmp.add(s);
			inputSetTmp.add(s + "[]");
		}
		
		if (updateArgumentTypes) {
			System.arraycopy(inputSetTmp.toArray(new String[0]), 0, getTypesForArguments(), inputSetSize, inputSetTmp.size());
		}

		setTypesForReturnType(new String[returnTypeSetTmp.size()]);
		System.arraycopy(returnTypeSetTmp.toArray(new String[0]), 0, getTypesForReturnType(), 0, returnTypeSetTmp.size());

		System.arraycopy(inputSetTmp.toArray(new String[0]), 0, getTypesForManualReturnType(), manualReturnTypeSetTmp.size(), inputSetTmp.size());
	}
	
	@Override
	public void fillArgumentsWithDefaultValues() {
		
		// If a argument exists then set the argument value
		if (getArguments().size() > 0) {
			ArgumentInfo firstArgument = getArguments().get(0);
			// Only the first argument receives the localized default text; later arguments keep
			// their values.
			firstArgument.setArgumentValue(Messages.getString("OperationInputOutputPage.DefaultTextForArgument")); //$NON-NLS-1$
		}

		fillArgumentsWithDefaultValuesForPagingOperations();
 	}

	@Override
	protected TestuiState createTestuiWizardState() {
		return new TestuiState();
	}

	@Override
	protected void doInvokeOperationUsingInvoker(LinkedList<ArgumentInfo> arguments) 
		throws InvocationException, DataIntrospectionException, UnsupportedTypeException 
	{
		// Without authentication all credential slots are null; the second and last invoke
		// parameters are null in both branches.
		if (getState().isAuthenticationRequired()) {
			getInvoker().invoke(arguments, null, getBasicUsername(), getBasicPassword(), getRemoteUsername(), getRemotePassword(), null);	
		} else {
			getInvoker().invoke(arguments, null, null, null, null, null, null);
		}
	}
}

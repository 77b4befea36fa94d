/*
 * Declares the model a testing wizard queries and updates while it tests one service operation:
 * argument types and values, invocation with optional credentials, the returned data tree, and the
 * return type to save. Argument setters and validators report bad input through
 * InvalidArgumentException. Return-type and response-field edits can fail with name,
 * type-compatibility or merge-conflict exceptions. ITestuiModelHTTP and its POST variants extend
 * it. TestuiModelAMF shows one implementation path: it rebuilds the type lists from a type map
 * plus entity names, and it passes credentials to an invoker only when authentication is required.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.core.persistence.ModelResolveException;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.LinkedList;

/**
 * An interface for testing operation.
 * 
 */
public interface ITestuiModel {
	boolean allowCreateNewType();
	boolean allowUseExistingType();
	String getReturnTypeNameAsEnteredByUser();
	String getReturnTypeName();
	void setReturnTypeName(String returnTypeName) throws InvalidNameException, IncompatibleTypeException, MergeConflictException;
	void setResponseFieldName(EntityTreeNode field, String name) throws InvalidNameException, IncompatibleTypeException, MergeConflictException, DuplicateNodeException;
	void setResponseFieldType(EntityTreeNode field, String typeName) throws IncompatibleTypeException, MergeConflictException, InvalidNameException;
	/**
	 * Argument edits and validation signal rejected input with InvalidArgumentException, which
	 * carries the reason and the ArgumentInfo that failed.
	 */
	void setArgumentType(ArgumentInfo argInfo, String type) throws InvalidArgumentException;
	void setArgumentValue(ArgumentInfo argInfo, String value) throws InvalidArgumentException;
	void setBinaryArgumentValue(ArgumentInfo argInfo, byte[] argumentValue, String fileName) throws InvalidArgumentException;
	LinkedList<ArgumentInfo> getArguments();
	IFlexServiceOperation getOperation();
	IFlexServiceOperation getOperationCopy();
	IFlexService getService();
	boolean hasAnyArgumentTypeChanged();
	boolean hasAnyArgumentValueChanged();
	boolean wasLastInvocationSuccessful();
	DataNode getResponse();
	String getRawResponse();
	boolean enableNext();
	boolean enableFinishPage();
	/**
	 * Subinterfaces may narrow this return type; ITestuiModelHTTPPost returns TestuiStateHTTPPost.
	 */
	TestuiState getState();
	boolean saveChanges();
	boolean saveArgumentType(boolean showAlert);
	boolean isLastInvocationComplete();
	/**
	 * The flag chooses whether argument values are validated before the call. The declared
	 * failures cover invocation, data introspection, unsupported types, names, duplicates and
	 * merge conflicts. TestuiModelAMF sends the call through an invoker and supplies credentials
	 * only when its state requires authentication.
	 */
	void invokeOperation(boolean validateArgValues, int nextPageId) throws InvocationException, DataIntrospectionException, InvalidNameException, UnsupportedTypeException, DuplicateNodeException, MergeConflictException;
	EntityTreeNode getRootNode();
	IActionScriptProject getActiveProject();
	/**
	 * Basic and remote user names and passwords; TestuiModelAMF forwards all four to its invoker
	 * only when authentication is required, and passes nulls otherwise.
	 */
	void setBasicUsername(String basicUsername);
	void setBasicPassword(String basicPassword);
	void setRemoteUsername(String remoteUsername);
	void setRemotePassword(String remotePassword);
	ServiceTypeEnum getServiceType();
	String getRemotePassword();
	String getBasicUsername();
	String getBasicPassword();
	String getRemoteUsername();
	/**
	 * TestuiModelAMF rebuilds this array in one pass over a type map and the entity names,
	 * together with those behind getTypesForResponseFields, getTypesForReturnType and
	 * getTypesForManualReturnType.
	 */
	String[] getTypesForArguments();
	String[] getTypesForResponseFields();
	StatusLabelContributionItems getArgValidationMessages();
	void validateArgumentValue(ArgumentInfo arg, String value) throws InvalidArgumentException;
	void validateAllArgumentValues() throws InvalidArgumentException;
	EntityTreeNode getSelectedReturnType();
	String setEntityType(String enteredName, EntityTreeNode entity) throws InvalidNameException, IncompatibleTypeException, MergeConflictException;
	void restoreArgumentTypes();
	String[] getTypesForReturnType();
	void addNodeTo(EntityTreeNode rootNode) throws InvalidNameException, IncompatibleTypeException, MergeConflictException;
	void deleteNode(EntityTreeNode node) throws InvalidNameException, IncompatibleTypeException, MergeConflictException;
	/**
	 * The AMF model sets only the first argument to a localized default text and then always calls
	 * the paging variant below.
	 */
	void fillArgumentsWithDefaultValues();
	void fillArgumentsWithDefaultValuesForPagingOperations();
	void setSelectedReturnType(EntityTreeNode type) throws IncompatibleTypeException, MergeConflictException,
			InvalidNameException;
	void validateReturnType() throws InvalidNameException, IncompatibleTypeException, MergeConflictException;
	boolean isLastResponseAnXML();
	IntrospectionDataType getLastResponseDataType();
	void setForceSaveAsObject(boolean shouldForce);
	boolean returnedTypeExists();
	String[] getTypesForManualReturnType();
	void setReturnTypeNameWithArray(String entityName) throws InvalidNameException, IncompatibleTypeException,
			MergeConflictException;
	void setReturnTypeIsArray(boolean isChecked);
	void setReturnTypeManually(String entityName);
	String guessName(EntityTreeNode node) throws MergeConflictException;
	void addServiceCopyEntitiesToReturnTypeArray(boolean enable);
	void verifyAndFixDMSettings() throws PersistenceException, ModelResolveException;
	void setLastInvocationComplete(boolean b);
	void setInvocationSessionId(int retCode);
	int getInvocationSessionId();
}

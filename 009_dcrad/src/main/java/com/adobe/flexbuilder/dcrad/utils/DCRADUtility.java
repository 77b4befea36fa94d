package com.adobe.flexbuilder.dcrad.utils;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.ModelResolveException;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IArrayIndexExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.tree.IMemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IOperatorExpressionNode;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.codegen.ComponentDescriptorFactory;
import com.adobe.flexbuilder.dcrad.codegen.IComponentDescriptor;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.mxmlmodel.Declarations;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.utils.DataModelProvider;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.model.core.generators.wrapper.CodeGenerationWrapper;

import fiber.core.api.Model;
import fiber.core.api.entity.Property;
import fiber.core.api.type.Type;

import flex.messaging.config.ChannelSettings;
import flex.messaging.config.ClientConfiguration;
import flex.messaging.config.ConfigMap;
import flex.messaging.config.DestinationSettings;
import flex.messaging.config.ServiceSettings;
import flex.messaging.config.ServicesDependencies;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.Version;

/**
 * This class provides useful utilities for the DCRAD case.
 */
public class DCRADUtility
{
	private static final String _EMPTY_STRING = "";
	private static final String _FRONT_SLASH = "/";
	private static final String J2EE_FLEX_PATH = "/WEB-INF/flex";
	private static final String J2EE_FLEX_SERVICES_PATH = "/WEB-INF/flex/services-config.xml"; 
	
	/**
	 * This method gets the operation associated with a component instance in the MXML document
	 * based on the component instance's type and on the given property name.
	 * @param component The component instance declared in the MXML document.
	 * @param propertyName The property name (for components whose operations are bound directly to a property).
	 * @return The associated operation.
	 */
	public static IFlexServiceOperation getOperationForComponent(
			IComponentInstance component, String propertyName)
	{

		IComponentDescriptor desc = ComponentDescriptorFactory.getDescriptor(
				component.getAsClass());
		// The descriptor is picked by the component's ActionScript class. This assumes the factory
		// has a descriptor for every class that reaches this method.
		IFlexServiceOperation operation = desc.getDataBindingOperation(component, propertyName);
		return operation;
	}

	/**
	 * This method returns a pair of type and property name. propertyName can be null. If propertyName is not null
	 * the component descriptor knows that the string member-access expressions <componentID>.<propertyName> 
	 * represent an entity of the given type. If propertyName is null, then
	 * the component descriptor knows that the entire member-access expression
	 * (for example, <componentID> itself can represent an entity). Thus, for example,
	 * the component <String to="{userObject.address}" operation="userOperation1" /> would 
	 * return the pair <address-type, "userObject">  
	 * @param component The component instance declared in the MXML document.
	 * @param propertyName The property name (for components whose entity info is bound directly to a property). 
	 * @return The associated type and optional property name.
	 */
	public static Pair<IDataType, String> getEntityForComponent(
			IComponentInstance component, String propertyName)
	{

		IComponentDescriptor desc = ComponentDescriptorFactory.getDescriptor(
				component.getAsClass());
		Pair<IDataType, String> entity = desc.getDataBindingEntity(component, propertyName);
		return entity;
	}
	
	/**
	 * This method takes responderID and propertyName (e.g. For <component to="userResponder.lastResult.creditCard" operation="userOperation1" />,
	 * these would be userResponder and creditCard respectively). This method returns the id for the responder
	 * appropriate for the component (eg.userResponder1). However to do this some component descriptors may need to use the model.
	 * @param component The component instance declared in the MXML document.
	 * @param rootPropertyName This is usually the value of the 'to' property of the component tag OR the operation (incase 'to' is absent).
	 * For eg. <component to="userResponder.lastResult.creditCard" operation="X"/> would lead to X.
	 * @return The appropriate responder ID.
	 */
	public static String getResponderForComponent(
			IComponentInstance component, String rootPropertyName)
	{

		IComponentDescriptor desc = ComponentDescriptorFactory.getDescriptor(
				component.getAsClass());
		return desc.getResponderId(component, rootPropertyName);
	}
	/**
	 * Returns the IFlexServiceOperation involved in a service call from scripting for the given 
	 * service and operation name.
	 * @param serviceName The name of the service.
	 * @param operationName The name of the operation.
	 * @return The service operation object or null.
	 */
	public static IFlexServiceOperation getOperation(String serviceName, String operationName)
	{
		IActionScriptProject activeProj = ServicesManager.getInstance().getActiveProject();
		
		// The lookup is delegated with the active project, which may be null if no project is
		// active.
		return getOperation(activeProj, serviceName, operationName);

	}
	
	/**
	 * This method returns the IFlexServiceOperation for a given project, service
	 * and operation name.
	 * @param project The current project. Need not be the active project but must be a project 
	 * with code model information.
	 * @param serviceName The name of the service.
	 * @param operationName The name of the operation.
	 * @return The service operation object or null.
	 */
	public static IFlexServiceOperation getOperation(IActionScriptProject project, String serviceName, String operationName) 
	{
		ServicesManager servicesFactory = ServicesManager.getInstance();
		
		IFlexService flexService = servicesFactory.getService(project, serviceName);
		// An unknown service name gives null rather than an exception.
		if (flexService == null) {
			return null;
		}
		return flexService.getOperationByName(operationName);
	}
	
	/**
	 * This method returns the IFlexServiceOperation associated with the input
	 * responder ID and document.
	 * @param responderID The id of the responder.
	 * @param document The MXML document.
	 * @param project The current project. 
	 * @return The service operation object or null.
	 */
	public static IFlexServiceOperation getOperationForResponder(
			String responderID, MXMLDocument document, IActionScriptProject project)
	{
		 IMXMLItem item = null;
		 IMXMLModel model = null;
		try
		{
			// Any failure while building the stateful model is treated as "no operation".
			model = document.getStatefulModel();
		}
		catch (Exception e)
		{
			return null;
		}
			 
		// The responder ID must name a CallResponder, or a subclass of it, in this document.
		item = getItemByName(model, responderID, "mx.rpc.CallResponder");		 
		if ((item == null))
		{
			return null;
		}
		// Code-model access is serialized on the CMFactory lock. The nested helpers take the same
		// lock again, which Java's reentrant monitors allow.
		synchronized (CMFactory.getLockObject())
		{
			//getting info about the responder, extract the function that it is bound to,
			// get its return type and the service / operation involved in the service call
			IDefinition responderDef = getVariableDefinition(document, responderID);
			
			if (responderDef == null)
			{
				return null;
			}
			IOccurrence[] occurrences = getDefinitionOccurrences(document, responderDef);
			//now find the appropriate service operation
			for (IOccurrence occr : occurrences)
			{
				// Only occurrences shaped like responderID.token = service.operation(...) qualify.
				// Here the call expression is the assignment's right-hand side, and its first
				// child is service.operation.
				IASNode rightSideAST = verifyAndGetRightNode(occr,"token");
				
				if (rightSideAST == null)
				{
					continue;
				}
				IExpressionNode expNode = null;
				if (rightSideAST instanceof IExpressionNode)
				{
					expNode = (IExpressionNode) rightSideAST; 
				}
				
				if (expNode == null || expNode.getChildCount()<1)
				{
					continue;
				}
				
				IASNode insideFunctionAST = expNode.getChild(0);
				IOperatorExpressionNode opNode = null;
				
				if (insideFunctionAST instanceof IOperatorExpressionNode)
				{
					opNode = (IOperatorExpressionNode) insideFunctionAST; 
				}
				else
				{
					continue;
				}
				IExpressionNode leftExp = opNode.getLeft();
				IExpressionNode rightExp = opNode.getRight();
				
				if (leftExp == null || rightExp == null)
				{
					continue;
				}
				if (!(leftExp instanceof IIdentifierNode)|| !(rightExp instanceof IIdentifierNode))
				{
					continue;
				}
				String service, operation;
				service = ((IIdentifierNode)leftExp).getName();
				operation = ((IIdentifierNode)rightExp).getName();
				
				// The service may be declared as an MXML tag or as a script variable. In the first
				// case the tag's class name is used, and in the second the declared type name.
				IMXMLItem serviceInstance = model.findItemByID(service);
				String serviceClass = null;
				if (serviceInstance == null)
				{
					//check if its a variable
					IType serviceRawType = CodeGenerationUtility.getVariableType(document, service);
					if (serviceRawType != null)
					{
						serviceClass = serviceRawType.getName();
					}
				}
				else
				{
					
					serviceClass = serviceInstance.getName().getName();
				}
				// The first occurrence that resolves a service class decides the result, even if
				// its operation cannot be found in that service.
				if(serviceClass != null)
				{				
					// With a null project, the lookup falls back to the active project through the
					// two-argument overload.
					if (project == null)
					{
						return getOperation(serviceClass, operation);
					}
					else
					{
						return getOperation(project, serviceClass, operation);
					}
				}
			}
			return null;
		}
	}
	

	/**
	 * This method returns a pair of type (entity) and property name. property name
	 * can be null. If property name is not null
	 * the component descriptor knows that the string member-access expressions <responderID>.lastResult.<propertyName> 
	 * represent an entity of the given type.  If property name is null, then
	 * the component descriptor knows that the entire member-access expression
	 * (for example, <responderID>> itself can represent an entity); for example,
	 * the component <String to="{theResultOfService_userService_getUser.address}" operation="userOperation1" /> would 
	 * return the pair <address-type, "theResultOfService_userService_getUser">
	 * @param responderID The component instance declared in the MXML document.
	 * @param document The MXML document.
	 * @param project The current project object.
	 * @param component The component instance.
	 * @param strPropertyName The property name (for components whose entity info is bound directly to a property) 
	 * @return The associated type and optional property name.
	 */
	public static Pair<IDataType, String> getEntityForResponder(
			String responderID, MXMLDocument document, IActionScriptProject project,  IComponentInstance component, String strPropertyName)
	{
		IFlexServiceOperation opInvolved;
		opInvolved = getOperationForResponder(responderID, document, project);
		
		if (opInvolved == null)
		{
			return null;
		}
		
		
		IDataType opReturnType;
		opReturnType = opInvolved.getReturnType();
		
		if (opReturnType == null)
		{
			return null;
		}
		// The array flag of the operation's return type must match whether lastResult itself was
		// indexed, as in lastResult[0].
		boolean isArrayType = opInvolved.getReturnTypeInfo().getIsArray();
		List<Pair<String, Boolean>> propList = null;
		synchronized (CMFactory.getLockObject())
		{
			// The inline form is tried first, which parses the property's own text. The script
			// form, which finds an assignment to componentID.propertyName, is used when
			// getInlineNode finds no inline node.
			Pair<String, IASNode> pair = getInlineNode(document, component, strPropertyName);
			if (pair == null || pair.getRight() == null)
			{
				pair = getPropertyValueWithNode(document, component, strPropertyName);
				// getPropertyValueWithNode gives null, for example, for a component without an ID
				// or without such an assignment.
				if (pair == null || pair.getRight() == null)
				{
					//unable to parse value information
					return null;
				}	
				propList = getPropList(pair);
			}
			else
			{
				//need special handling here because the IMXMLProperty node does not have all the info
				propList = getPropListForInLine(pair);
			}
		}
		if (propList == null)
		{
			return null;
		}
		
		//last one must be lastResult,array
		int listCount = propList.size();
		if(listCount == 0)
		{
			return null;
		}
		if (!propList.get(listCount-1).getLeft().equals("lastResult"))
		{
			return null;
		}
		// A single-element list means the expression ends right at lastResult, so the array flag
		// is not compared against the operation's return type in that case.
		if (listCount != 1 && ((propList.get(listCount-1).getRight()).booleanValue() != isArrayType))
		{
			return null;
		}
		
		//now traverse. first take the return type and then walk through the properties	
		IDataType resultingType = opReturnType;
		String finalEntityType = opReturnType.getName();
		Property rProp = null;
		Type pType = null;
		int i = 0;
		// The list was built from the outermost property inward, so it is walked backwards from
		// the level just before lastResult. For example, responder.lastResult.address.city yields
		// [city, address, lastResult], and the loop visits address (index 1) and then city (index
		// 0).
		for (i=listCount-2;i>=0;i--)
		{
			//check that the property exists in the type. Then check if the type is valid. If so, then set propReturnType else return null.
			rProp = (resultingType instanceof IComplexType) ? ((IComplexType)resultingType).getProperty(propList.get(i).getLeft()) : null;
			if (rProp == null)
			{
				return null;
			}
			pType = rProp.getType();
			//pType should be a collection only if propList says its a collection. else return null.
			if (i != 0 && propList.get(i).getRight() != pType.isCollectionType())
			{
				return null;
			}
			if (pType.isEntity())
			{
				finalEntityType = pType.getExpression();
			}
			else if(pType.isCollectionType() && pType.getLeafType().isEntity())
			{
				finalEntityType = pType.getLeafType().getExpression();
			}
			else
			{
				finalEntityType = _EMPTY_STRING;
			}
			if (!finalEntityType.equals(_EMPTY_STRING))
			{
				if (project !=null)
				{
					resultingType = ServicesManager.getInstance().getType(project, finalEntityType);
				}
				else
				{
					resultingType = ServicesManager.getInstance().getType(finalEntityType);
				}
				if (!(resultingType instanceof IComplexType))
				{
					break;
				}
			}
			else
			{
				// A non-entity property is only allowed as the last segment. Anything before it
				// must resolve to an entity so the walk can go deeper.
				if (i !=0)
				{
					break;
				}
			}
		}
		
		// When the loop stops early, i is still zero or more, and the caller gets a pair of two
		// nulls rather than null. After a full walk the decrement leaves i at -1.
		if (i != -1)
		{
			return new Pair(null,null);
		}
		// An empty entity type with a property means the expression ends on a scalar property of
		// resultingType, so that property's name is returned with the owning type.
		if (finalEntityType.equals(_EMPTY_STRING) && rProp != null)
		{
			return new Pair(resultingType,  rProp.getName());
		}
		else
		{
			// Otherwise the whole expression names an entity of resultingType, and no property
			// name is returned.
			return new Pair(resultingType,  null);
		}
	}
	
	

	/**
	 * This method gets the member expression tree from the expression : 	{responderId.lastResult}.<nextLevelPropertyName>.<nextLevelPropertyName2>...
	 * @param pair A string and ASNode Pair. The string is the value "{responderId.lastResult}" <nextLevelPropertyName>.<nextLevelPropertyName2>... 
	 * and the node takes you to <nextLevelPropertyName>.<nextLevelPropertyName2>...
	 * @return List<Pair<String, Boolean>> An instance of List<Pair<String, Boolean>> of names along with indicator of whether the result is a collection (true/false).
	 */
	private static List<Pair<String, Boolean>> getPropListForInLine(Pair<String, IASNode> pair)
	{
		IASNode inLineNode = pair.getRight();
		//walk up through array index and operator expression parents and only then call getPropList
		IASNode nextParent = inLineNode;
		// Go up past index and operator expressions so that getPropList starts at the outermost
		// member access of the binding. It then collects every property that follows lastResult.
		while ((nextParent.getParent() instanceof IArrayIndexExpressionNode) || 
				(nextParent.getParent() instanceof IOperatorExpressionNode))
		{
			nextParent = nextParent.getParent();
		}
		return getPropList(new Pair<String, IASNode> (pair.getLeft(), nextParent));		
	}
	
	/**
	 * This method gets the member expression tree from the expression : 	<responderId>.lastResult.<nextLevelPropertyName>.<nextLevelPropertyName2>...
	 * @param pair A string and ASNode Pair. The string is the name of the responder and the node takes you to
	 * <nextLevelPropertyName>.<nextLevelPropertyName2>... 
	 * @return List<Pair<String, Boolean>> An instance of List<Pair<String, Boolean>> of names along with indicator of whether the result is a collection (true/false).
	 */
	private static List<Pair<String, Boolean>> getPropList(Pair<String, IASNode> pair)
	{
		IOperatorExpressionNode nextLevelPropExpNode = null; 
		IASNode nextAst = pair.getRight();
		if (nextAst == null)
		{
			return null;
		}
		if (nextAst instanceof IOperatorExpressionNode)
		{
			nextLevelPropExpNode = (IOperatorExpressionNode) nextAst;
		}
		
		if (nextLevelPropExpNode == null)
		{
			return null;
		}
		IExpressionNode leftExp = nextLevelPropExpNode.getLeft();
		IExpressionNode rightExp = nextLevelPropExpNode.getRight();
		boolean isLeftArrayExpression = false;
		//special handling for array expressions
		if (leftExp instanceof IArrayIndexExpressionNode)
		{
			isLeftArrayExpression = true;
			leftExp = ((IArrayIndexExpressionNode)leftExp).getArrayNode();
		}
		if (leftExp == null || rightExp == null)
		{
			return null;
		}
		List<Pair<String, Boolean>> propList = new ArrayList<Pair<String, Boolean>>();
		String propertyName = null;
		if (rightExp instanceof IIdentifierNode)
		{
			propertyName = ((IIdentifierNode)rightExp).getName();
			// Empty or null names are skipped, so the list can be shorter than the chain of nodes.
			if (propertyName != null && propertyName.length()>0)
			{
				propList.add(new Pair<String, Boolean>(propertyName, false));
			}
		}
		
		// Walk down the left spine of the member-access chain. Each level adds its right-hand
		// identifier, and the walk stops at the leftmost identifier, which is the responder ID and
		// is not added.
		while (!(leftExp instanceof IIdentifierNode))
		{
			//the array flag of the previous level applies to the property found on this level
			boolean isArrayProperty = isLeftArrayExpression;
			if (leftExp instanceof IOperatorExpressionNode)
			{
				if (rightExp instanceof IIdentifierNode)
				{
					nextLevelPropExpNode = (IOperatorExpressionNode) leftExp;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
			leftExp = nextLevelPropExpNode.getLeft();
			isLeftArrayExpression = false;
			if (leftExp instanceof IArrayIndexExpressionNode)
			{
				isLeftArrayExpression = true;
				leftExp = ((IArrayIndexExpressionNode)leftExp).getArrayNode();
			}
			rightExp = nextLevelPropExpNode.getRight();
			if (leftExp == null || rightExp == null)
			{
				return null;
			}
			if (rightExp instanceof IIdentifierNode)
			{
				propertyName = ((IIdentifierNode)rightExp).getName();
				if (propertyName != null && propertyName.length()>0)
				{
					propList.add(new Pair<String, Boolean>(propertyName, isArrayProperty));
				}
			}
		}
		return propList;
	}
	
	private static IDefinition getVariableDefinition(MXMLDocument document, String variable)
	{
		synchronized(CMFactory.getLockObject())
		{
			IClass docClass = null;
			
			IASNode docNode = document.getBaseFileNode();
			if (docNode instanceof IMXMLFileNode)
			{
				docClass = ((IMXMLFileNode) docNode).getIClass();
			}
			
			if (docClass == null)
			{
				return null;
			}
			
			IDefinition responderDefinition = null;
			// Only private variables declared directly on the document class are matched. MXML id
			// attributes are expected to produce such members.
			responderDefinition = docClass.getMemberByName(variable, 
					new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
							ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
							ASDefinitionFilter.AccessValue.PRIVATE, docClass));
			return responderDefinition;
		}
	}
	
	private static IOccurrence[] getDefinitionOccurrences(
			MXMLDocument document, IDefinition definitionEntity)
	{
		synchronized (CMFactory.getLockObject())
		{

			IPath docPath = document.getLocation();
			IProject proj = CMFactory.getManager().getProjectForFile(docPath);
			// The search is limited to the document's own file, so assignments made in other files
			// are not found.
			ISearchIndex indx = (ISearchIndex)proj.getIndex("searchIndex");
			
			IOccurrence[] occurrences;
			occurrences = indx.getOccurrences(definitionEntity, 
					SearchScope.createFileScope(docPath), SearchFilter.ALL_OCCURRENCES);
			return occurrences;
		}
	}

	private static IASNode verifyAndGetRightNode(IOccurrence occr, String reqdName)
	{
		synchronized (CMFactory.getLockObject())
		{

		
			IASNode assignmentINode = null;
			if (occr instanceof IDefinitionOccurrence)
			{
				IDefinitionOccurrence idefocurrence = (IDefinitionOccurrence) occr;
				assignmentINode = idefocurrence.getNode();
				
			}
			
			//assignment node represents assignment expression. eg. somevariable = servicecall(someoperation)
			//this means that the next level up from this node will be the operatorexpression node representing the assignment
			//we make an assumption that there will be an ancestor assignment operator expression node. else we discard it
			if (assignmentINode instanceof IIdentifierNode)
			{
				assignmentINode = assignmentINode.getParent();
			}
			if (assignmentINode == null)
			{
				return null;
			}
			IOperatorExpressionNode assignmentNode = null;
			if (assignmentINode instanceof IOperatorExpressionNode)
			{
				assignmentNode = (IOperatorExpressionNode) assignmentINode; 
			}
			if (assignmentNode == null)
			{
				return null;
			}
			
			IExpressionNode left = assignmentNode.getLeft();
			IExpressionNode right = assignmentNode.getRight();
			//while we can use the definition occurrence to identify the variable,
			//we cannot be sure what specifically is being referenced here,
			//thats why we need to check whether the member referenced in this occurrence is equal
			//to the requested name. 
			
			if (left == null || right == null)
			{
				return null;
			}
			String response = null;
			if (right instanceof IIdentifierNode)
			{
				response = ((IIdentifierNode)right).getName();
			}
			// The member after the dot must be exactly the requested name, such as "token" or the
			// property name. Otherwise this occurrence is a different use of the same variable.
			if (response == null || !response.equals(reqdName))
			{
				return null;
			}
			
			
			//we must get the "parent" i.e. parent is the assignment that is being done (subject to the assumption of there being an operatorexpression node representing the assignment
			IASNode assignmentNodeAST = assignmentNode.getParent();
			IOperatorExpressionNode assignmentOpNode = null;
			if (assignmentNodeAST instanceof IOperatorExpressionNode)
			{
				assignmentOpNode = (IOperatorExpressionNode) assignmentNodeAST; 
			}
			
			if (assignmentOpNode == null)
			{
				return null;
			}
			//must be an assignment
			if (assignmentOpNode.getOperator() != IOperatorExpressionNode.OperatorType.ASSIGNMENT)
			{
				return null;
			}
			IASNode rightSideAST = assignmentOpNode.getRight();
			return rightSideAST;
		}
	}
	
	public static String getPropertyValue(MXMLDocument document, IComponentInstance component, String propertyName)
	{
		Pair<String, IASNode> pair = getPropertyValueWithNode(document, component, propertyName);
		if (pair != null)
		{
			return pair.getLeft();
		}
		return null;
	}
	
	public static Pair<String, IASNode> getPropertyValueWithNode(MXMLDocument document, IComponentInstance component, String propertyName)
	{
		
		
		String componentID = component.getID();
		// Components without an ID cannot be referenced from script, so there is nothing to search
		// for.
		if (componentID == null || componentID.length() ==0)
		{
			return null;
		}
		synchronized (CMFactory.getLockObject())
		{

		
			
			IDefinition componentDefinition = null;
			componentDefinition =
			getVariableDefinition(document, componentID);
			if (componentDefinition == null)
			{
				return null;
			}
			IOccurrence[] occurrences = getDefinitionOccurrences(document, componentDefinition);
			
			//now find the appropriate occurrence node
			
			
			for (IOccurrence occr : occurrences)
			{
				IASNode rightSideAST = verifyAndGetRightNode(occr,propertyName);
				
				if (rightSideAST == null)
				{
					continue;
				}
				
				// A member-access right side returns its source text. An identifier returns its
				// name. Any other kind of expression is ignored, and the search moves on to the
				// next occurrence.
				if (rightSideAST instanceof IMemberAccessExpressionNode)
				{	
					return new Pair<String, IASNode>(((IMemberAccessExpressionNode)rightSideAST).getExpression(), rightSideAST);
				}
				
				if (rightSideAST instanceof IIdentifierNode)
				{	
					return new Pair<String, IASNode>(((IIdentifierNode)rightSideAST).getName(), rightSideAST);
				}
				
			}
			return null;
		}
	}
	
	/**
	 * This method takes a node for the IComponentInstance representing mxml tag or the IMXMLProperty representing a propertyName
	 * and retrieves a pair of (Responder that the property is bound to) * and (The AST node representing <responderId>.lastResult.<nextLevelPropertyName>).
	 * This AST node is then traversed for further levels.
	 * @param document The MXML document.
	 * @param component The component instance.
	 * @param propertyName The property name (for components whose entity info is bound directly to a property) 
	 * @return Pair<String, IASNode> Pair of Responder ID and the ASNode representing the rest of the expression tree.
	 */
	private static Pair<String, IASNode> getInlineNode(MXMLDocument document, IComponentInstance component,
			String propertyName)
	{
		IASNode inLineNode = null;
		IMXMLProperty imxmlProp = component.getProperty(propertyName);
		if (imxmlProp == null)
		{
			return null;
		}
				
		int startingOffset = imxmlProp.getOffset();
		String mxmlValue = imxmlProp.toDisplayString();
		
		// Only the first "lastResult" in the displayed value is used. Its offset, relative to the
		// property's start, locates the AST node, and the enclosing operator expression is the
		// member access containing lastResult.
		int lastResultIndex = mxmlValue.indexOf("lastResult");
		if (lastResultIndex != -1)
		{
			ASOffsetInformation startOffset = document.getOffsetInformation(startingOffset, startingOffset +lastResultIndex);
			inLineNode = startOffset.getContainingNode();
		
			//no way for me to extract the ASNode for a given offset from IMXMLProperty.
			inLineNode = inLineNode.getAncestorOfType(IOperatorExpressionNode.class);
		}
		// The pair's node stays null when the value has no "lastResult". The caller then tries the
		// script-assignment path.
		return new Pair<String, IASNode>(imxmlProp.getValue().toString(), inLineNode);
	}
	
	/**
	 * This method returns the IFlexServiceOperation associated with the input
	 * responder ID in the current document and active project.
	 * @param responderID The id of the responder.
	 * @return The service operation object or null.
	 */
	public static IFlexServiceOperation getOperationForResponder(
			String responderID)
	{
		MXMLDocument document = CodeGenerationUtility.getDocument();
		if (document == null || StringUtils.isEmpty(responderID))
		{
			return null;
		}
			
		return getOperationForResponder(responderID, document, ServicesManager.getInstance().getActiveProject());
				
	}
	
	/**
	 * This method returns a list of all the responder ids defined in the document
	 * @return List<String> the list of responder ids defined in the document
	 */
	public static List<String> getResponders()
	{
		List<String> listOfResponders = new ArrayList<String>();
		
		IMXMLModel model = CodeGenerationUtility.getModel();
		//for MXML 4 and above, the responders are looked up in the declarations tag
		if (!model.getNamespaceHelper().isMXML4orLater())
		{
			
			Collection<? extends IComponentInstance> listOfTags;
			
			listOfTags = model.findComponentInstanceByClassname("mx.rpc.CallResponder");
			for(IComponentInstance component: listOfTags )
			{
				listOfResponders.add(component.getID());
			}
			return listOfResponders;
		}
		
		Declarations declarations = CodeGenerationUtility.getDeclarations(model);
		List<IMXMLItem> declarationChildren;
		if (declarations != null)
		{
			
		
		 	declarationChildren = declarations.getChildren();
			
			
				
				for (IMXMLItem item : declarationChildren)
				{
					if (item.isInstanceOf("mx.rpc.CallResponder"))
					{
						listOfResponders.add(item.getID());
					}
				}
			}
			return listOfResponders;
		
	}
	/**
	 * This method returns true if the component with id componentID is an instance of the class name given as className, else returns false 
	 * @param model The MXML document.
	 * @param componentID The id to verify.
	 * @param className The class name, which can be a base class also
	 * @return true is the componentid is an instance
	 */
	public static boolean instanceOf(IMXMLModel model, String componentID, String className){
		IMXMLItem item = getItemByName(model, componentID, className); 
		if ((item == null))
		{
			return false;
		}
		return true; 
	}
	
	/**
	 * @param model The MXML model.
	 * @param componentID The id to verify.
	 * @param className The class name, which can be a base class also
	 * @return the IMXMLItem for the componentID in model
	 */
	
	public static IMXMLItem getItemByName(IMXMLModel model, String componentID, String className){
		IMXMLItem item = null; 
		
		// For MXML 4 and later, Declarations is searched first. If that finds nothing, the search
		// falls back to the base model, or the model itself when it has no states, so both
		// locations are checked.
		if (model.getNamespaceHelper().isMXML4orLater())
		{
			Declarations declarations = CodeGenerationUtility.getDeclarations(model);
			if (declarations != null)
			{
				item = declarations.findDescendantByID(componentID);
			}
		}
		if (item == null)
		{
			if (model instanceof IStatefulMXMLModel)
			{
				item = ((IStatefulMXMLModel) model).getBaseModel().findItemByID(componentID);
			}
			else
			{
				item = model.findItemByID(componentID);
			}
		}
		if (item == null)
		{
			return null;
		}
		
		// A null or empty className skips the type check and returns any item with that ID.
		if ((className != null) && (className.length() > 0))
		{
			if (item.isInstanceOf(className)){
				return item; 
			}
			else 
			return null; 
		}
	return item; 
	}
	
	public static String[] getEndPointAndMethodAccessFromServicesConfigForColdFusion(FlexProjectSettings projectSettings, URL serverRootURL, String serverContextRoot)
	{
		if (projectSettings.hasServicesCompilerArguments())
		{
			IPath absServicesPath;
			if (projectSettings.getCFRootFolder() == null)
			{
			
				absServicesPath = DCRADPathResolverUtility.resolvePath(projectSettings.getServerRoot());
			}
			else
			{
				absServicesPath = DCRADPathResolverUtility.resolvePath(projectSettings.getCFWebInfParent());
			}
			absServicesPath = absServicesPath.removeTrailingSeparator().append(J2EE_FLEX_SERVICES_PATH);
			
			try
			{
				ClientConfiguration c = ServicesDependencies.getClientConfiguration(DCRADPathResolverUtility.
						resolvePath(absServicesPath).toString(), null);
				List<?> serviceSettings = c.getAllServiceSettings();
				
				for(Object sObject : serviceSettings)
				{
					ServiceSettings service = (ServiceSettings) sObject;
					Map<?,?> destinations = service.getDestinationSettings();

					if(destinations.containsKey("ColdFusion"))
					{
						DestinationSettings dest = (DestinationSettings)destinations.get("ColdFusion");
						String[] returnStrArray = new String[2];
						List<?> chan = dest.getChannelSettings();
						// Only the first channel's URI is used, and its tokens are replaced with
						// the server details.
						for(Iterator<?> chanIter = chan.iterator(); chanIter.hasNext();){
							ChannelSettings chanset = ((ChannelSettings)(chanIter.next()));
							returnStrArray[0] = DCRADServiceUtility.replaceAllTokensGivenServerNameAndOtherDetails(chanset.getUri(), serverContextRoot, serverRootURL);
							break;
						}

						//Now deal with access config.
						ConfigMap accessConfigMap = (ConfigMap)dest.getProperties().get("access");
						if (accessConfigMap != null)
							returnStrArray[1] = accessConfigMap.getProperty("method-access-level");
						return returnStrArray;
					}
				}
			}
			catch(Exception ex)
			{
				DCRADPlugin.log(ex.getLocalizedMessage(), ex);
				
			}
			// This is reached when no service has a ColdFusion destination or the config cannot be
			// read. It returns an empty endpoint with "remote" access.
			return new String[]{_EMPTY_STRING, "remote"};
		}
		
		Integer portInteger = serverRootURL.getPort() ;
		String portStr = _EMPTY_STRING;
		if (portInteger.intValue() != -1)
		{
			portStr = ":" + portInteger.toString();
		}
		String urlStrForCF = serverRootURL.getProtocol() + "://" + serverRootURL.getHost() + portStr;
		
		// A non-empty context root gets a trailing slash so that "flex2gateway/" is joined as a
		// separate segment.
		if (  (serverContextRoot.compareTo(_EMPTY_STRING)!=0 )
				&& (!serverContextRoot.endsWith(_FRONT_SLASH)))
		{
			serverContextRoot = serverContextRoot + _FRONT_SLASH;
		}
		if (  (urlStrForCF.compareTo(_EMPTY_STRING)!=0 )
				&& (!urlStrForCF.endsWith(_FRONT_SLASH)))
		{
			urlStrForCF = urlStrForCF + _FRONT_SLASH;
		}
		urlStrForCF = urlStrForCF+ serverContextRoot +"flex2gateway/";
		
		return new String[]{urlStrForCF, "remote"};
	}
	
	
	/**
	  * This method upgrades library paths for existing projects.
	  * 
	  * For LCDS projects it removes the DCRAD library and playerfds paths and adds the
	  * LCDS serializers paths if they do not exist. Otherwise it adds the DCRAD library
	  * paths if they do not exist.
	  * 
	  * And it also adds Fiber frameworks and playerfds paths if not present.
	  * Presence is checked against the current DCD_FIBER_LOCATION and not the stored
	  * path itself. In other words, if the user apparently had a library path stored for the 
	  * Fiber version "previous" to the current one, the presence check will return false and
	  * a new Fiber library path with the current one will be added.
	  * 
	  * @param projectSettings A project settings object.
	  */
	public static void upgradeLibPaths(FlexProjectSettings projectSettings)
	{
		IClassPathEntry[] entries = projectSettings.getLibraryPath();
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(entries.length);
		// For LCDS, the DCRAD library, its locale folder and Fiber's playerfds are removed from
		// the list. The serializers SWCs are then added if they are missing.
		if (projectSettings instanceof FlexProjectSettings && projectSettings.hasLCDS())
		{
			cleanupLibsForLCDS(entries, pathEntries, projectSettings);
			entries = pathEntries.toArray(new IClassPathEntry[0]);
			projectSettings.setLibraryPath(entries);

		}
		else
		{
			boolean pathExists = getPathExists(entries, pathEntries, getDcradSwcPath());
			//if this path does not exist, then add it
			if (! pathExists )
			{
				IClassPathEntry entry = getDCRADFolderPathEntryForSettings(getDcradSwcPath(), projectSettings);
				if (entry != null)
				{
					pathEntries.add(entry);
				}
				
				entry = getDCRADFolderPathEntryForSettings(getDcradRbSwcPath(), projectSettings);
				if (entry != null)
				{
					pathEntries.add(entry);
				}
				//replace existing entries with calculated ones
				entries = pathEntries.toArray(new IClassPathEntry[0]);
				projectSettings.setLibraryPath(entries);
			}
		}
		// Fiber entries are checked against the list that may just have been replaced. For LCDS,
		// addFiberLibs adds only fiber.swc.
		addFiberLibs(entries, projectSettings);						
	}

	
	
	private static void cleanupLibsForLCDS(IClassPathEntry[] entries,
			ArrayList<IClassPathEntry> pathEntries, IMutableActionScriptProjectSettings projectSettings) {

		boolean serializerlibFound = false;
		boolean serializerrblibFound = false;
		
		
		String dcradPath = getDcradSwcPath();
		String dcradRbPath = getDcradRbSwcPath();
		
		String distDcradPath = dcradPath + _FRONT_SLASH + "serializers.swc";
		String distDcradRbPaRT = dcradRbPath + _FRONT_SLASH + "serializers_rb.swc";
		String fiberPlayerPath = getFiberSwcPath() + _FRONT_SLASH + "playerfds.swc";
		
		IClassPathEntry entry = null; 
		
		for (int i=0;i<entries.length;i++){
			
			entry = entries[i];
			//already has serializers swc
			if (new Path(entry.getValue()).toString().equals(new Path(distDcradPath).toString()))
			{
				serializerlibFound = true;
			}
			
			if (new Path(entry.getValue()).toString().equals(new Path(distDcradRbPaRT).toString()))
			{
				serializerrblibFound = true;
			}
			
			//need to remove the paths coming from dcrad
			if (!new Path(entry.getValue()).toString().equals(new Path(dcradPath).toString())
					&& !new Path(entry.getValue()).toString().equals(new Path(dcradRbPath).toString())
					&& !new Path(entry.getValue()).toString().equals(new Path(fiberPlayerPath).toString())
					)
			{
				pathEntries.add(entry);
			}
		}
		
		if (!serializerlibFound)
		{
			// Kind 3 is the same entry kind used for every single-SWC path here. Folder entries
			// use kind 1.
			entry = ClassPathEntryFactory.newEntry(3, distDcradPath, projectSettings);
			pathEntries.add(entry);	
		}
		
		if (!serializerrblibFound)
		{
			entry = ClassPathEntryFactory.newEntry(3, distDcradRbPaRT, projectSettings);
			pathEntries.add(entry);	
		}
	}

	private static boolean getPathExists(IClassPathEntry[] entries,
			ArrayList<IClassPathEntry> pathEntries, String secondDcradPath) {
		IClassPathEntry entry;
		boolean pathExists = false;
		for (int i=0;i<entries.length;i++){
			entry = entries[i];
			//already has the swc
			if (new Path(entry.getValue()).toString().equals(new Path(secondDcradPath).toString()))
			{
				pathExists = true;
				break;
			}
			pathEntries.add(entry);
		}
		return pathExists;
	}
	
	/**
	  * This method sets up library paths for the passed in project explicitly.
	  * 
	  * It also handles the presence of serializers.
	  * It sets all Fiber jars/paths separately.
	  * Presence or absence is checked against the current DCD_FIBER_LOCATION and not the stored
	  * path itself. In other words, if the user apparently had a library path stored for the 
	  * Fiber version "previous" to the current one, the presence check will return false and
	  * a new Fiber library path with the current one will be added.
	  * 
	  * @param project  An IActionScriptProject
	  */
	public static void addLibPaths(IActionScriptProject project)
	{
		IMutableActionScriptProjectSettings projectSettings = project.getProjectSettingsClone();
		IClassPathEntry[] entries = projectSettings.getLibraryPath();
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(entries.length);
		boolean editedPathsOnFlex = false;
		boolean editedFiberPaths = false;
		try
		{
		// Only an LCDS project gets serializers. Any other project gets the DCRAD folders, and
		// only when the main DCRAD path is missing.
		if (projectSettings instanceof IFlexProjectSettings && ((IFlexProjectSettings)projectSettings).hasLCDS())
		{
			editedPathsOnFlex = addSerializersPathEntry(entries, pathEntries, projectSettings);
			if (editedPathsOnFlex)
			{
				entries = pathEntries.toArray(new IClassPathEntry[0]);
				projectSettings.setLibraryPath(entries);

			}
		}
		else
		{
			//check is the dcRAD code paths existed. If they do, then don't touch them. If someone removed them then so be it; else add them 
			boolean pathExists = getPathExists(entries, pathEntries, getDcradSwcPath());
			if (! pathExists )
			{
				IClassPathEntry entry = getDCRADFolderPathEntryForProject(getDcradSwcPath(), project);
				if (entry != null)
				{
					pathEntries.add(entry);
				}
				
				entry = getDCRADFolderPathEntryForProject(getDcradRbSwcPath(), project);
				if (entry != null)
				{
					pathEntries.add(entry);
				}
				//replace existing entries with calculated ones
				entries = pathEntries.toArray(new IClassPathEntry[0]);
				projectSettings.setLibraryPath(entries);

				editedPathsOnFlex = true;
				
			}
		}
		editedFiberPaths = addFiberLibs(entries, projectSettings);	
		// The project description is written only if something changed, so an up-to-date project
		// is left untouched.
		if (editedPathsOnFlex || editedFiberPaths)
		{
			project.setProjectDescription(projectSettings, null);
		}
		
		}
		catch (CoreException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	private static boolean addFiberLibs(IClassPathEntry[] entries,
			IMutableActionScriptProjectSettings projectSettings) {
		boolean fiberLibFound = false;
		boolean fiberrblibFound = false;
		boolean fiberPlayerFound = false;
		
		boolean editedPaths = false;
		String fiberPath = getFiberSwcPath();
		String fiberrbPath = getFiberRbSwcPath();
		
		String distFiberPath = fiberPath + _FRONT_SLASH + "fiber.swc";
		String distFiberRbPath = fiberrbPath + _FRONT_SLASH + "fiber_rb.swc";
		String fiberPlayerPath = fiberPath + _FRONT_SLASH + "playerfds.swc";
		
		IClassPathEntry entry = null; 
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(entries.length);
		
		for (int i=0;i<entries.length;i++){
			
			entry = entries[i];
			//already has fiber swc
			if (new Path(entry.getValue()).toString().equals(new Path(distFiberPath).toString()))
			{
				fiberLibFound = true;
			}
			
			if (new Path(entry.getValue()).toString().equals(new Path(distFiberRbPath).toString()))
			{
				fiberrblibFound = true;
			}
			
			if (new Path(entry.getValue()).toString().equals(new Path(fiberPlayerPath).toString()))
			{
				fiberPlayerFound = true;
			}
			
			pathEntries.add(entry);
		}

		if (!fiberLibFound)
		{
			editedPaths = true; 
			entry = ClassPathEntryFactory.newEntry(3, distFiberPath, projectSettings);
			pathEntries.add(entry);	
		}
		
		
		// The Fiber locale and playerfds SWCs are added only to non-LCDS Flex settings. For LCDS,
		// playerfds is removed by cleanupLibsForLCDS instead.
		if (projectSettings instanceof FlexProjectSettings && !((FlexProjectSettings)projectSettings).hasLCDS())
		{
			if (!fiberrblibFound)
			{
				editedPaths = true;
				entry = ClassPathEntryFactory.newEntry(3, distFiberRbPath, projectSettings);
				pathEntries.add(entry);	
			}

			if (!fiberPlayerFound)
			{
				editedPaths = true;
				entry = ClassPathEntryFactory.newEntry(3, fiberPlayerPath, projectSettings);
				pathEntries.add(entry);	
			}
		}
		if (editedPaths)
		{
			entries = pathEntries.toArray(new IClassPathEntry[0]);
			projectSettings.setLibraryPath(entries);
		}
		return editedPaths;
	}

	public static String getFiberSwcPath()
	{
		// The path is a token, not a resolved location. Presence checks compare against this
		// token, as the class comments describe.
		return "${DCD_FIBER_LOCATION}";
	}
	
	public static String getFiberRbSwcPath()
	{
		return "${DCD_FIBER_LOCALE_LOCATION}";
	}
	private static boolean addSerializersPathEntry(IClassPathEntry[] entries,
			ArrayList<IClassPathEntry> pathEntries,
			IActionScriptProjectSettings projectSettings) {
		boolean serializerlibFound = false;
		boolean serializerrblibFound = false;
		// This starts as true, so the method always reports a change. Because of that, the LCDS
		// branch of addLibPaths always replaces the library path with the rebuilt list.
		boolean editedPaths = true;
		String dcradPath = getDcradSwcPath();
		String dcradRbPath = getDcradRbSwcPath();
		String serializerPath = dcradPath + _FRONT_SLASH + "serializers.swc";
		String serializerrbPath = dcradRbPath + _FRONT_SLASH + "serializers_rb.swc";
		IClassPathEntry entry = null; 
		for (int i=0;i<entries.length;i++){
			
			entry = entries[i];
			//already has serializers swc
			if (new Path(entry.getValue()).toString().equals(new Path(serializerPath).toString()))
			{
				serializerlibFound = true;
			}
			
			if (new Path(entry.getValue()).toString().equals(new Path(serializerrbPath).toString()))
			{
				serializerrblibFound = true;
			}
			
			pathEntries.add(entry);
		}
		
		if (!serializerlibFound)
		{
			editedPaths = true;
			entry = ClassPathEntryFactory.newEntry(3, serializerPath, projectSettings);
			pathEntries.add(entry);	
		}
		
		if (!serializerrblibFound)
		{
			editedPaths = true;
			entry = ClassPathEntryFactory.newEntry(3, serializerrbPath, projectSettings);
			pathEntries.add(entry);	
		}
		return editedPaths;
	}
	
		/**
		 * 
		 * @param fClasspath  Path
		 * @param projectSettings IActionScriptProjectSettings
		 * @return The class path entry, or null if the path is not valid.
		 */
	public static IClassPathEntry getDCRADFolderPathEntryForSettings(String fClasspath, IActionScriptProjectSettings projectSettings){
		IClassPathEntry entry = null;
		if (fClasspath == null)
		{
			return null;
		}
		String newPath = fClasspath;
		if (newPath.length() == 0) {
			return null;
		}
		IPath path = new Path(newPath);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Every segment must be a valid workspace folder name. Any invalid segment makes the
		// method return null instead of creating an entry.
		if (!path.isValidPath(newPath)) {
			return null;
		}
		int nSegments = path.segmentCount();
		for (int i = 0; i < nSegments; i++) {
			IStatus val = workspace.validateName(path.segment(i),
					IResource.FOLDER);
			if (!val.isOK()) {
				return null;
			}
		}
		entry = ClassPathEntryFactory.newEntry(1, newPath,
				projectSettings);
		return entry;
	}
	
		/**
		 * 
		 * @param fClasspath  Path
		 * @param project IActionScriptProject
		 * @return The class path entry, or null if the path is not valid.
		 */
	public static IClassPathEntry getDCRADFolderPathEntryForProject(String fClasspath, IActionScriptProject project){
		return getDCRADFolderPathEntryForSettings(fClasspath, project.getProjectSettings());
	}
	
	/**
	  * This method returns the path to the DCD-RAD libraries
	  * @return The SWC
	  */
	 public static String getDcradSwcPath()
	 {
		 return "${DCD_LIB_LOCATION}";
	 }
	 /**
	  * This method returns the path to the DCD-RAD libraries for supporting locales
	  * @return The SWC
	  */
	 public static String getDcradRbSwcPath()
	 {
		 return "${DCD_LOCALE_LOCATION}";
	 }
	 
	 /**
	 * Method name: setModelAnnotationGroup.
	 *
	 * @param project -  Current Project.
	 * @param annotationGroupName - The Name of the Annotation Group to be created or updated 
	 * @param annotationMap- A Key value Pair of Annotation Key to values for the annotations already present in the model 
	 * @throws PersistenceException exception accessing/saving model contents.
	 * @throws ModelResolveException model resolution exception.
	 */
	public static void setModelAnnotationGroup(IActionScriptProject project,String annotationGroupName, Map<String,String> annotationMap) throws PersistenceException, ModelResolveException {

		// The project argument is not used. The annotation group is written to the active
		// project's model file.
		DataServicePersistenceManager.getInstance().setModelAnnotationGroup(annotationGroupName, annotationMap, ServicesManager.getInstance().getActiveFMLFile());
		
	}
	
	/**
	 * Removes the model annotation group specified by the group name from the model file.
	 * 
	 * @param project - the project whose annotation group is to be removed.
	 * @param annotationGroupName - the name of the group to be removed.
	 * @throws PersistenceException exception accessing/saving model contents.
	 * @throws ModelResolveException model resolution exception.
	 */
	public static void removeModelAnnotationGroup(IActionScriptProject project, String annotationGroupName) throws PersistenceException, ModelResolveException
	{
		// As with setting a group, the active project's model file is used no matter which project
		// is passed in.
		DataServicePersistenceManager.getInstance().removeModelAnnotationGroup(annotationGroupName, ServicesManager.getInstance().getActiveFMLFile());
	}
	
	/**
	 * This method returns the appropriate DCD server type for the project passed in.
	 * @param project The project to find the DCD server type for.
	 * @return The DCD server type as a string. 
	 */
	public static String getDCDServerTypeFromProjectServerType(IFlexProject project)
	{
		FlexProject p = (FlexProject)project;
		IFlexProjectSettings projectSet = p.getFlexProjectSettings();
        FlexServerType pst = projectSet.getFlexServerType();
        String projectType = "";
        if (pst.equals(FlexServerType.PHP_SERVER))
        {
        	projectType = "PHP";
        }
        else if (pst.equals(FlexServerType.CF_SERVER) || 
        		 pst.equals(FlexServerType.CF_NO_REMOTE_SERVER))
        {
        	projectType = "ColdFusion";
        }
        else if (pst.equals(FlexServerType.ENTERPRISE_SERVER))
        {
        	if (projectSet.hasLCDS())
        	{
                projectType = "LCDS";
        	}
        	else
        	{
        		projectType = "BlazeDS";
        	}
        }
        else if (pst.equals(FlexServerType.J2EE_SERVER))
        {
        	if (projectSet.hasLCDS())
        	{
                projectType = "LCDS";
        	}
        	else if (projectSet.hasBlazeDS())
        	{
        		projectType = "BlazeDS";
        	}
        }

        // An unrecognized server type, or a J2EE server with neither LCDS nor BlazeDS, gives an
        // empty string.
        return projectType;
	}
	
	/**
	 * This method launches the project properties for the active project.
	 */
	public static void launchProjectProperties()
	{
		final String commandId = "com.adobe.flexbuilder.dcrad.LaunchProperties";
		 IHandlerService handlerService =
		        (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);
		  try
		  {
			  handlerService.executeCommand(commandId, null);
		  }
		  catch (Exception e)
		  {
				  DCRADPlugin.log(e.getLocalizedMessage(), e);
		  }
	}
	
	/**
	 * Shows a dialog stating that the current SDK does not support DCRAD
	 * code.
	 * @param activeShell The shell to display the dialog on.
	 */
	public static void showInvalidSDKError(Shell activeShell)
	{
		
		MessageDialog.openError(activeShell, Messages.getString("ServiceWizard.invalidSDKTitle"), 
				Messages.getString("ServiceWizard.invalidSDKMessage"));
	}
	
	/**
	 * Tells if SDK associated with current project is at least version 3.4 or not
	 * @param flexProject The current flex project
	 * @return True if the project's SDK version is >= 3.4
	 */	
	public static boolean isValidSDKForDCD(IActionScriptProject flexProject) {
		IActionScriptProjectSettings projectSettings = flexProject.getProjectSettings();
		IFlexSDK flexSDK = projectSettings.getFlexSDK();
		if (flexSDK == null)
		{
			return false;
		}
		
		Version flexSDKVersion = flexSDK.getVersion();
		// Versions below 3.4 are rejected. For example, 3.3 fails, while 3.4 and any 4.x pass.
		if(flexSDKVersion.getMajor() < 3) {
			return false;
		}
		else if(flexSDKVersion.getMajor() == 3 && flexSDKVersion.getMinor() < 4) {
			return false;
		}
		
		return true;
	}

	/**
	  * This method returns the services of the active project that are associated
	  * with the input entity.
	  * @param entity Entity for which the services need to be fetched.
	  * @return IFlexService[] Flex services associated with this entity, or null if the entity has none.
	  */
	 public static IFlexService[] getServices(IComplexType entity) 
	{
		 
		String[] serviceNames = entity.getServices();
		if (serviceNames == null)
		{
			return null;
		}
		
		List<IFlexService> flexServices = new ArrayList<IFlexService>();
		ServicesManager manager = ServicesManager.getInstance();
		IActionScriptProject activeProject = manager.getActiveProject();
		for (int i=0; i<serviceNames.length; i++)
		{
			String serviceName = serviceNames[i];
			IFlexService temp = manager.getService(activeProject, serviceName);
			if (temp != null)
			{
				flexServices.add(temp);
			}
		}
		
		// Services that cannot be found in the active project are dropped, so the array can be
		// shorter than entity.getServices().
		return flexServices.toArray(new IFlexService[flexServices.size()]);
	}
	
	/**
	  * Clones an operation object and creates a dummy service with it.
	  * The complex return and input types of the operation are added to the dummy service.
	  * @param operation The original operation.
	  * @return  The dummy operation object that is not parented to the actual service.
	  */
	 public static IFlexServiceOperation getCopyWithDummyService(IFlexServiceOperation operation) 
	 {
		IFlexServiceOperation dummyOp;
		IFlexService currentService = operation.getService(); 
		String dummyServiceName;		
		String dummyServiceStaticExtension = "Dummy";
		// The dummy service is named by appending "Dummy" to the original service name. It shares
		// the same project, model file and info map.
		dummyServiceName = currentService.getName() + dummyServiceStaticExtension;
		IFlexService dummyService = ServicesFactory.newFlexService(dummyServiceName, currentService.getProject(), currentService.getModelFileLocation());
		if (operation.getReturnType()!=null && operation.getReturnType().getType() == FlexServiceDataType.COMPLEX)
		{
			dummyService.addType((IComplexType) operation.getReturnType());
		}
	 	if ((operation.getInputTypes() != null) && (operation.getInputTypes().size()>0))
	 	{
	 		for (Map.Entry<OperationTypeInfo, IDataType> entry : (operation.getInputTypes().entrySet()))
	 		{
				if (entry.getValue().getType() == FlexServiceDataType.COMPLEX)
				{
					dummyService.addType((IComplexType)entry.getValue());
				}
	 				
	 		}
	 	}
		dummyService.setInfoMap(currentService.getInfoMap());
		dummyOp = ServicesFactory.newFlexServiceOperation(operation.getName(), dummyService);
		// The input types map and the return type info are handed over from the original
		// operation.
		dummyOp.setInputTypes(operation.getInputTypes());
		dummyOp.setReturnType(operation.getReturnTypeInfo(), operation.getReturnType());
		return dummyOp;
	}

	/**
	  * Returns  the project settings for the active project during configuration of
	  * services.  This is used to pass this information on to the service wizard code.
	 * @return The project settings for the active project during configuration of
	 * services.
	 */
	public static HashMap<ProjectConfigParams, String> getActiveProjectSettings() {
		
		FlexProject p;

		IActionScriptProject project = ServicesManager.getInstance().getActiveProject();
		IActionScriptProjectSettings settings = project.getProjectSettings();
		HashMap<ProjectConfigParams, String> projProperties = new HashMap<ProjectConfigParams, String>();
				
		projProperties.put(ProjectConfigParams.PROJECT_NAME, settings.getProjectName());
		
		if (project instanceof IFlexProject)
		{
			IFile fmlFile = DataModelProvider.getFmlFile(project);
			
			// This assumes a Flex project always has a model file. A null from getFmlFile would
			// fail at this point.
			projProperties.put(ProjectConfigParams.MODEL_FILE_LOCATION, fmlFile.getLocation().toOSString());
			p = (FlexProject) project;
			FlexProjectSettings flexSettings = ((FlexProjectSettings)p.getFlexProjectSettings());
			projProperties.put(ProjectConfigParams.DCDSERVER_TYPE, getDCDServerTypeFromProjectServerType(p));
			
			projProperties.put(ProjectConfigParams.IS_FLEX_PROJECT, "true");
			projProperties.put(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, flexSettings.getAbsoluteOutputFolder().toString());

			projProperties.put(ProjectConfigParams.OUTPUT_FOLDER, flexSettings.getOutputFolder().toString());
			Object value = flexSettings.getServerRoot();
			if (value != null)
			{
				projProperties.put(ProjectConfigParams.SERVER_ROOT, value.toString());
			}
			value = flexSettings.getRootURL();
			if (value != null && !StringUtils.isBlank(value.toString()))
			{
				projProperties.put(ProjectConfigParams.ROOT_URL, value.toString());
			}
			value =  flexSettings.getServerRootURL();
			if (value != null)
			{
				projProperties.put(ProjectConfigParams.SERVER_ROOT_URL, value.toString());
			}
			
			value = getOutputFolderURL();
			if (value != null)
			{
				// The LAUNCH_URL value is always put in the map, since getOutputFolderURL returns
				// "" instead of null.
				projProperties.put(ProjectConfigParams.LAUNCH_URL, (String)value);
			}
			projProperties.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, flexSettings.getServerContextRoot());
			projProperties.put(ProjectConfigParams.PROJECT_LOCATION, flexSettings.getProjectLocation().toString());
			projProperties.put(ProjectConfigParams.IS_AIR_PROJECT, Boolean.toString(settings.useAIRConfig()));
			
			StringBuffer srcFolders = new StringBuffer();
			for(IContainer src: project.getSourceContainers())
			{
				srcFolders.append(src.getLocation().toOSString());
				srcFolders.append("::");
			}
			// Each source location is followed by "::", so the trailing two characters are cut.
			// With no source containers the buffer is empty and this delete gets a negative start
			// index, so at least one source container is assumed.
			srcFolders.delete(srcFolders.length() - 2, srcFolders.length());
			projProperties.put(ProjectConfigParams.SOURCE_CONTAINERS, srcFolders.toString());
			projProperties.put(ProjectConfigParams.IS_SERVER_PROJECT, Boolean.toString(isServerProject()));
			// The ColdFusion endpoint and access level are added only for ColdFusion server types.
			if(getDCDServerTypeFromProjectServerType(p).equals("ColdFusion"))
			{
				String[] config = getEndPointAndMethodAccessFromServicesConfigForColdFusion(flexSettings, 
						flexSettings.getServerRootURL(), 
						flexSettings.getServerContextRoot());				
				projProperties.put(ProjectConfigParams.COLDFUSION_ENDPOINT_FROM_SERVICE_CONFIG, config[0]);
				projProperties.put(ProjectConfigParams.COLDFUSION_METHOD_ACCESS_LEVEL, config[1]);
			}
		}
		else
		{
			projProperties.put(ProjectConfigParams.IS_FLEX_PROJECT, "false");
		}
		
		return projProperties;
	}
	/**
	* This method returns the services folder for the input project.
	* @param project The project.
	* @return The services folder for the input project.
	*/
	 public static IFolder getServicesFolder(IActionScriptProject project)
	{
		IFolder servicesFolder = null;

		servicesFolder = project.getProject().getFolder("services");
		return servicesFolder;
	}
	 /**
	  * Returns the help IDs that we need to register with the various wizard pages
	  * during service configuration.
	  * @return The help IDs that we need to register with the various wizard pages
	 */
	public static HashMap<ServiceWizardInputParams.ServiceWizardHelpID, String> getHelpIDs() {
		HashMap<ServiceWizardInputParams.ServiceWizardHelpID, String> helpIDs = new HashMap<ServiceWizardInputParams.ServiceWizardHelpID, String>();
		helpIDs.put(ServiceWizardInputParams.ServiceWizardHelpID.SERVICESWIZARD_ICONPAGE, "com.adobe.flexbuilder.help.DataServicesMainPage");
		return helpIDs;	
	}
	
	/**
	 * This method gets an image descriptor from a particular icon path. 
	 * @param iconName The name of the icon file.
	 * @return The image descriptor, or null if it could not be created.
	 */
	public static ImageDescriptor  getImageDescriptor(String iconName) {
		String iconPath = "icons/";
		ImageDescriptor desc = null;
		try {
			URL installUrl = Platform.getBundle("com.adobe.flexbuilder.dcrad").getEntry("/"); 
			URL url = new URL(installUrl + iconPath + iconName);
			desc = ImageDescriptor.createFromURL(url);
		}
		catch (Exception e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
			
		}
		return desc;
	}
	
	/**
	 * Method name: isPrototypeModeEnabled.
	 * Util method to check if the prototype mode is enabled or not. 
	 * It will be enabled only if "enablePrototype" system property is set to "true".
	 *
	 * @return boolean - returns true if it is prototype mode  .
	 */
	public static boolean isPrototypeModeEnabled()
	{
		String propertyValue = System.getProperty("enablePrototype");
		// Only a case-insensitive "true" turns on prototype mode. An unset or other value leaves
		// it off.
		if(StringUtils.isEmpty(propertyValue)){
			return false;
		}
		else if(propertyValue.equalsIgnoreCase("true"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * this method checks if the current project has been configured as a server project
	 * @return a boolean value representing the same
	 */
	public static boolean isServerProject()
	{
		// Any configured server type, including PHP or ColdFusion, counts as a server project.
		if(ServicesManager.getInstance().getActiveFlexProject().getFlexProjectSettings().getFlexServerType() != FlexServerType.NO_SERVER)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * this method retrieves the folder URL of the active project's launch URL
	 * @return a String representing the URL 
	 */
	public static String getOutputFolderURL() {
		return getOutputFolderURL(ServicesManager.getInstance().getActiveFlexProject());
	}

	/**
	 * this method retrieves the folder URL of the project's launch URL
	 * @return a String representing the URL 
	 */
	public static String getOutputFolderURL(IFlexProject flexProject) {
		URL url = flexProject.getDefaultLaunchURL(LaunchMode.DEBUG, flexProject.getMainApplication(),null);
		String urlStr = "";
		
		if (url !=null)
		{
			urlStr = url.toString();
			// Everything from the last "/" onward is dropped, so the application file name is
			// removed and the folder URL is left.
			urlStr = urlStr.substring(0, urlStr.lastIndexOf("/"));
		}	
		
		return urlStr;
	}
	
	public static ServerConfiguration getServerConfiguration(IFlexProject flexProject) {
		ServerConfiguration serverConfiguration = new ServerConfiguration();
		serverConfiguration.setServerContextRoot(flexProject.getFlexProjectSettings().getServerContextRoot());
		serverConfiguration.setServerRoot(flexProject.getFlexProjectSettings().getServerRoot());
		serverConfiguration.setServerRootURL(flexProject.getFlexProjectSettings().getServerRootURL());
		String rootURL = flexProject.getFlexProjectSettings().getRootURL();
		// A blank root URL is stored as null, not as an empty string.
		serverConfiguration.setRootURL(StringUtils.isBlank(rootURL)? null : rootURL);
		serverConfiguration.setAbsoluteOutputFolder(flexProject.getFlexProjectSettings().getAbsoluteOutputFolder().toFile().getAbsolutePath());
		serverConfiguration.setServicesCompilerArguments(flexProject.getFlexProjectSettings().hasServicesCompilerArguments());
		serverConfiguration.setIsAir(flexProject.getFlexProjectSettings().useAIRConfig());
		// The service settings are read through the config that was just filled in, so the server
		// root and compiler-argument flag must be set first.
		serverConfiguration.setServiceSettings(getServiceSettingsOnServer(serverConfiguration));
		serverConfiguration.setLaunchUrl(DCRADUtility.getOutputFolderURL(flexProject));
		for (IContainer src: flexProject.getSourceContainers()){
				serverConfiguration.addSourceFolders(src.getLocation().toOSString());
			}
		String dataModelName = getDataModelName(flexProject);
		serverConfiguration.setDataModelName(dataModelName);
		return serverConfiguration;
	}
	
	public static List<?> getServiceSettingsOnServer(ServerConfiguration projectSettings) {
		// This returns null when the project has no services compiler arguments or the config file
		// cannot be read.
		if (projectSettings.hasServicesCompilerArguments()) {

			IPath absServicesPath = DCRADPathResolverUtility.resolvePath(projectSettings.getServerRoot());
			absServicesPath = absServicesPath.removeTrailingSeparator().append(J2EE_FLEX_SERVICES_PATH);

			try {
				ClientConfiguration c = ServicesDependencies.getClientConfiguration(absServicesPath.toString(), null);
				List<?> serviceSettings = c.getAllServiceSettings();
				return serviceSettings;
			} catch (Exception e) {
				DCDServicePlugin.log(e.getLocalizedMessage(), e);
			}
		}
		return null;
	}

	/**
	  * This method updates the remote class alias attribute of the IFile passed in.
	  * It inserts a RemoteClass tag for the public class in the file, in place of the first
	  * existing one, if a remote class name is given, else it removes the first existing
	  * RemoteClass tag.
	  * @param serializableFile The file
	  * @param remoteClassName The remote class alias.
	  * @throws IOException IOException
	  * @throws CoreException CoreException
	  */
	 public static void updateRemoteClassAlias(IFile serializableFile, String remoteClassName) throws IOException, CoreException {
		final String remoteClassStr = "RemoteClass";
		// Callers must already hold the code-model lock. The overload that takes an entity
		// acquires it before calling this method.
		assert(CMFactory.hasLockObject());
	
		if (serializableFile != null) {
			IASModel documentToBeChanged = ASModelProvider.getProvider()
					.getModel(serializableFile);
	
			try {
				if (!StringUtils.isEmpty(remoteClassName)){
					
				IMetaTagElement element = documentToBeChanged.createMetaTagElement();
				element.setTagName(remoteClassStr);
				element.addValue("alias", remoteClassName);		
				// The new tag takes the place of the first existing RemoteClass tag.
				IMetaTag[] existingMetatags = getPublicClassNode(documentToBeChanged.getBaseFileNode()).getMetaTagsByName(remoteClassStr);
				int start = existingMetatags != null && existingMetatags.length > 0 ? existingMetatags[0].getStart() : -1;
				int length = start < 0 ? 0 : existingMetatags[0].getEnd() - start;
				// The RemoteClass tag is inserted after any existing metadata on the file's first
				// public class. Removal deletes only the first RemoteClass tag.
				IRegion inserted = documentToBeChanged.insertMetaTag(element, getPublicClassNode(documentToBeChanged.getBaseFileNode()),
						MetaTagInsertPosition.AFTER_LAST_TAG);
				if (start >= 0 && inserted != null) {
					try {
						// The new tag goes after the old one, or before it when an ASDoc comment
						// comes first.
						new DeleteEdit(inserted.getOffset() <= start ? start + inserted.getLength() : start, length).apply(documentToBeChanged);
					}
					catch (BadLocationException e)
					{
						ASCorePlugin.log(e.getLocalizedMessage(), e);
					}
				}
				}
				else{
					IClass cn = getPublicClassNode(documentToBeChanged.getBaseFileNode());
					IMetaTag[] existingMetatags = cn.getMetaTagsByName(remoteClassStr);
					if (existingMetatags != null && existingMetatags.length > 0) {
						IMetaTag existingTag = existingMetatags[0];
						synchronized (CMFactory.getLockObject()) {
							try{
								IASNode nodeToBeDeleted = existingTag;
								TextEdit edit = null;
								
								assert(nodeToBeDeleted != null);
								int startOffset = nodeToBeDeleted.getStart();
								// The tag's source range, taken from the AST offsets, is deleted
								// from the document.
								int length = nodeToBeDeleted.getEnd() - startOffset;
								edit = new DeleteEdit(startOffset, length);
								edit.apply(documentToBeChanged);
							}
							catch (BadLocationException e)
							{
								ASCorePlugin.log(e.getLocalizedMessage(), e);
							}
							catch (MalformedTreeException e)
							{
								ASCorePlugin.log(e.getLocalizedMessage(), e);
							}
							
						}
					}

				}
			} finally {
				// The model is closed even if the insert or delete fails.
				documentToBeChanged.close();
			}
	
		}
	}

	/**
	  * This method gets the first public class node.
	  * @param node The node to parse from.
	  * @return The first public class node or null.
	  */
	 private static IClass getPublicClassNode(IASNode node)
	{
		assert (CMFactory.hasLockObject());

		IASNode temp = node;
		if (!(temp instanceof IFileNode))
		{
			// The search can start from any node. It climbs to the enclosing file node and returns
			// the first top-level public class, or null if there is none.
			temp = temp.getAncestorOfType(IFileNode.class);

		}
		if (temp instanceof IFileNode) {
			IDefinition[] defs = ((IFileNode) temp)
					.getAllTopLevelDefinitions(false, false);
			for (int i = 0; i < defs.length; i++) {
				if (defs[i] instanceof IClass
						&& ((IClass) defs[i])
								.hasNamespace(INamespaceConstants.public_)) {
					return (IClass) defs[i];
				}
			}
		}
		return null;
	} 
	 
	 
	
	/**
	  * This method updates the remote class alias attribute of the entity passed in.
	  * This method calls the updateRemoteClassAlias(IFile) after getting its IFile object.
	  * @param entity The entity.
	  * @param path The folder containing the generated entity sources.
	  * @throws IOException IOException
	  * @throws CoreException CoreException
	  */
	 public static void updateRemoteClassAlias(IComplexType entity, String path) throws IOException, CoreException 
	{
		// This builds path/pkg/dirs/Name.as. For example, the entity com.x.User under "src" gives
		// src/com/x/User.as.
		String completePath = path + _FRONT_SLASH + entity.getPackageName().replace('.', '/') + _FRONT_SLASH + entity.getName() + ".as";

		synchronized (CMFactory.getLockObject()) {
			IFile voFile = (IFile) CMFactory.getResourceFromAbsolutePath(completePath);
			updateRemoteClassAlias(voFile, entity.getRemoteClassName());
		}
	}

	/**
	  * Checks if a class can be found in the default package with the name provided.
	  * @param classname The name of the class.
	  * @return True if it can be found, else false.
	  */
	 public static boolean isDefaultPackageClassWithSameNamePresent(String classname)
	{
		synchronized(CMFactory.getLockObject())
		{
			IProject activeProject = CMFactory.getManager().getProjectFor(ServicesManager.getInstance().getActiveProject().getProject());
			IClassNameIndex indx = ((IClassNameIndex)activeProject.getIndex("className"));
			IClass[] allclasses = indx.getAllClasses();
			for (IClass c : allclasses)
			{
				// An empty package name means the default package. Only an exact, case-sensitive
				// class name counts as a match.
				if (c.getPackageName().equals(""))
				{
					if (c.getName().equals(classname))
					{
						return true;
					}
				}
				
			}
			return false;
		}
	}
	
	 /**
	  * This method returns the source container of the input project.
	 * @param project The project for which we desire the source container
	 * @return The source container of the input project.
	 */
	public static IContainer getSourceContainer(IActionScriptProject project) {
		return project.getMainSourceContainer();
	}

	 /**
	  * This method returns the source container absolute location as an OS String representation
	  * for project.
	 * @param project The project for which we desire the source container's absolute location.
	 * @return The absolute OS String location of the source container representation for project. 
	 */
	public static String getSourceContainerLocation(IActionScriptProject project){
		return getSourceContainer(project).getLocation().toOSString();
	}

	/**
	 * This method returns the data model name for the input project
	 * @param flexProject The flexProject
	 * @return The data model name
	 */
	private static String getDataModelName(IFlexProject flexProject) {
		IFile file = DataModelProvider.getFmlFile(flexProject);
		if (file != null)
		{
			File absFile  = file.getLocation().toFile();
			try {
				Model model = DataServicePersistenceManager.loadModel(absFile);
				if (model == null)
				{
					return "";
				}
				return model.getName();
			}
			catch (Exception e)
			{
				DCDServicePlugin.log(e.getLocalizedMessage(), e);
				return "";
			}
		}
		else
		{
			return "";
		}
	}
	 /**
	  * This is a utility method that tries and get the generated file objects for the input service
	 * @param fmlFile The model file
	 * @param service The service for which the files are needed.
	 * @return  A collection of IResources objects that are associated with this service.
	 */
		public static Collection<IResource> getGeneratedFiles(IFile fmlFile, IFlexService service)
		{
			
			CodeGenerationWrapper wrapper;
			
			
			
			// Generated files are looked up under the active project's source container, even
			// though the model file may belong to a different project.
			wrapper = new CodeGenerationWrapper(fmlFile, getSourceContainer(ServicesManager.getInstance().getActiveProject()).getLocation());
			Map<String, List<IResource> > fileNamesMap = wrapper.getGeneratedFiles();
			
			if (fileNamesMap != null)
			{
				// This returns null when the map has no entry for the service name. findFile
				// treats a null collection as not found.
				return fileNamesMap.get(service.getName());
			}
			else
			{
				return new ArrayList<IResource>();
			}
		}
		
		/**
		 * This is a utility method that tries and get the generated file objects for the input entity
		 * @param fmlFile The model file
		 * @param entity The entity for which the files are needed.
		 * @return  A collection of IResources objects that are associated with this entity.
		 */
		public static Collection<IResource> getGeneratedFiles(IFile fmlFile, IComplexType entity)
		{
			
			CodeGenerationWrapper wrapper;
			
			
			
			wrapper = new CodeGenerationWrapper(fmlFile, getSourceContainer(ServicesManager.getInstance().getActiveProject()).getLocation());
			Map<String, List<IResource> > fileNamesMap = wrapper.getGeneratedFiles();
			
			if (fileNamesMap != null)
			{
				return fileNamesMap.get(entity.getName());
			}
			else
			{
				return new ArrayList<IResource>();
			}
		
			
		}
	
	/**
	 * This method tells whether the input file is a DCD generated file or not
	 * @param file The file to check.
	 * @return Whether the input file is a DCD generated file or not.
	 */
	public static boolean isDCDFile(IFile file)
	{
		// A file counts as generated if it appears among the generated files of any service or
		// entity in its project. The wrapper is rebuilt for every service and entity.
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(file);
		IFile fmlFile = DataModelProvider.getFmlFile(project);
		Collection<IFlexService> services = ServicesManager.getInstance().getServices(project);
		
		if (services != null) {
			for (IFlexService service: services)
			{
				Collection<IResource> sResources = getGeneratedFiles(fmlFile, service);
				if (findFile(file, sResources))
				{
					return true;
				}
			}
			
		}
		Map<String, IComplexType> entities = ServicesManager.getInstance().getAllTypes(project);
		if (entities != null)
		{
			for (IComplexType entity : entities.values())
			{
				Collection<IResource> eResources = getGeneratedFiles(fmlFile, entity);
				if (findFile(file, eResources))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean findFile(IFile file, Collection<IResource> resources)
	{
		if (resources != null)
		{
			return resources.contains(file);
		}
		else
		{
			return false;
		}
	}
	
}

package com.adobe.flexbuilder.dcrad.utils;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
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
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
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
 * This class is a utility class for methods common to code generation as well as those for product run time.
 * See the methods for these sections. E.g. the comment started with //For product runtime marks the start
 * of methods that are common for product runtime. 
 */
public class DCRADUtility 
{
	private static final String NAME_QUALIFIER = "fml"; //$NON-NLS-1$
	private static final String _EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String _FRONT_SLASH = "/"; //$NON-NLS-1$
	
	private static final String J2EE_FLEX_PATH = "/WEB-INF/flex"; //$NON-NLS-1$
	private static final String J2EE_FLEX_SERVICES_PATH = J2EE_FLEX_PATH +  "/services-config.xml"; //$NON-NLS-1$
	public static IFlexServiceOperation getOperationForComponent(IComponentInstance component, String property)
	{
		IComponentDescriptor descriptor = ComponentDescriptorFactory.getDescriptor(component.getAsClass());
		return descriptor.getDataBindingOperation(component, property);
	}
	
	public static Pair<IDataType, String> getEntityForComponent(IComponentInstance component, String property)
	{
		IComponentDescriptor descriptor = ComponentDescriptorFactory.getDescriptor(component.getAsClass());
		return descriptor.getDataBindingEntity(component, property);
	}
	
	public static String getResponderForComponent(IComponentInstance component, String property)
	{
		IComponentDescriptor descriptor = ComponentDescriptorFactory.getDescriptor(component.getAsClass());
		return descriptor.getResponderId(component, property);
	}
		
	public static IFlexServiceOperation getOperation(String serviceName, String operationName)
	{
		return getOperation(ServicesManager.getInstance().getActiveProject(), serviceName, operationName);
	}
	
	public static IFlexServiceOperation getOperation(IActionScriptProject project, String serviceName, String operationName)
	{
		ServicesManager manager = ServicesManager.getInstance();

		IFlexService service = manager.getService(project, serviceName);
		
		if(service == null)
			return null;
		
		return service.getOperationByName(operationName);
	}
	
	public static IFlexServiceOperation getOperationForResponder (String responderID, MXMLDocument document, IActionScriptProject project)
	{
	    // A model that cannot be built means there is nothing to search, so null is returned
	    // rather than an exception.
	    IMXMLModel model = null;
	    try
        {
            model = document.getStatefulModel();
        }
        catch (Exception e)
        {
            // We return null in this case. This can happen only in dysfnctional document
            return null;
        }// END CATCH
	    
        // The responder must exist in the model as an mx.rpc.CallResponder before the code model
        // is searched.
        IMXMLItem responder = getItemByName(model,responderID,"mx.rpc.CallResponder");
        
        // if responder is null, return
        if(null ==  responder)
            return null;
        
        // Code model lookups here and in the helpers run under the shared CMFactory lock; the
        // helpers take the same lock again, which Java allows because monitors are reentrant.
        synchronized (CMFactory.getLockObject())
        {
            
        // Get the variable definition for the responder with the given id
        IDefinition definition = getVariableDefinition(document, responderID);
        
        // If the definition is null, return
        if(null == definition)
            return null;
        
        // Get all occurrences for this definition.
        // We may need to optimize this method call.
        IOccurrence[] occurrences = getDefinitionOccurrences(document, definition);
        
        for(IOccurrence occr : occurrences)
        {
            // Check if this occurrence represents the call to the service from UI components 
            IASNode node = verifyAndGetRightNode(occr,"token");
            
            if(null == node)
            {
                // Node is null, move to next node
                continue;
            }// END OF IF NODE IS NULL

            
            IExpressionNode functionNode = null;
                        
            if(node instanceof IExpressionNode)
            {
                functionNode = (IExpressionNode)node;
            }// END OF IF
            
            
            // Function node is null. Move to next node
            if(null == functionNode || functionNode.getChildCount() < 1)
                continue;
            
            // Get the first child, which is the service operation node
            node = functionNode.getChild(0);
            
            IBinaryOperatorNode rightSide = null;
            
            if(node instanceof IBinaryOperatorNode)
            {
                rightSide = (IBinaryOperatorNode)node;
            }
            
            if(null == rightSide)
               continue;// Move to next node
            
            IExpressionNode left = rightSide.getLeftOperandNode();
            IExpressionNode right = rightSide.getRightOperandNode();
            
            if(null == left || null == right )
                //one of the operand is null. find another node
                continue;
            
            if(!(left instanceof IIdentifierNode && right instanceof IIdentifierNode))
               continue; // find another node
            
            String serviceID = ((IIdentifierNode)left).getName();
            String operationName = ((IIdentifierNode)right).getName();
            
            // find the item with the service ID
            IMXMLItem serviceItem = model.findItemByID(serviceID);
            String serviceName = null;
            
            // A service not declared inline in MXML is resolved through the declared type of the
            // variable, and the type's base name is used as the service name.
            if(null == serviceItem) // it is not an inline service
            {
                // we just need to resolve the type. The assumption is that at this stage,
                // if a service is generated, its type must be present in the .fml file.
                
                ITypeDefinition type = CodeGenerationUtility.getVariableType(document, serviceID);
                
                if(type != null)
                {
                    // use the type name
                    serviceName = type.getBaseName();
                }// END OF IF TYPE IS NOT NULL
            }// END IF SERVICE ITEM IS NULL
            else
            {
                // Name of the service component is the service name                    
                serviceName = serviceItem.getName().getName();
            }// END ELSE
            
            if(null == serviceName)
                // service is still null
                // move to next iteration
                continue;
            else
            {
                // Without a project the active project from ServicesManager is used.
                if(project == null)
                {
                    // The first occurrence that resolves to a service name decides the result,
                    // even when that service has no such operation.
                    return getOperation(serviceName, operationName);
                }
                else
                {
                    return getOperation(project,serviceName, operationName);
                }
            }
            
                                                    
        }// END FOR
        
        // No occurrence of the form "responderID.token = service.operation(...)" was found.
        return null;
        
        }// END SYNCHRONIZED
    }
	
	public static Pair<IDataType, String> getEntityForResponder(String responderID, 
			MXMLDocument document, IActionScriptProject project,
			IComponentInstance component, String propertyName)
	{
		// Get the operation id for this reponder
		
		IFlexServiceOperation operation = getOperationForResponder(responderID, document,project);

		if(operation == null)
			return null;
		
		IDataType returnEntity = operation.getReturnType();

		if(returnEntity == null)
			return null;
		
		boolean returnValueIsArray = operation.getReturnTypeInfo().getIsArray();
						
		// Now we will get the function expression for the given component
		
		List<Pair<String, Boolean>> propList = null;

		synchronized (CMFactory.getLockObject())
		{

			Pair<String, IASNode> pair = getInlineNode(document, component,
					propertyName);

			// When getInlineNode finds no inline node (the property is not set inline, or its MXML
			// value has no "lastResult"), the explicit ActionScript assignment to the component's
			// property is used instead; getPropertyValueWithNode can return null here.
			if (pair == null || pair.getRight() == null) // not inline node check for explicit databinding
			{
				pair = getPropertyValueWithNode(document, component, propertyName);

				if (pair == null || pair.getRight() == null)
					return null;

				propList = getPropList(pair);
			} // END OF IF
			else
			{
				propList = getPropListForInLine(pair);
			}// END ELSE
		}// END SYNCHRONIZED
				
		if(null == propList)
			return null;
		
		int length = propList.size();
		
		if(length == 0)
			return null;
		
		// The chain must end in "lastResult"; getPropList collects names from the rightmost
		// property back to the root, so the last entry is the one nearest the responder id.
		if(false == propList.get(length-1).getLeft().equals("lastResult"))
			return null;
		
		// A bare "r1.lastResult" has no property after it, so its array flag is not compared with
		// the operation's return type.
		if(length != 1) // for the simplest condition e.g. labelFunction=r1.lastResult
		{
			if(propList.get(length - 1).getRight() != returnValueIsArray)
				return null;
		}// END OF IF LENGTH IS NOT 1
		
		IDataType entity = returnEntity;
		
		// Default entity name
		String entityName = returnEntity.getName();
		Property property = null;
		Type propertyType = null;
		int i = 0;
		
		// Walks the properties from the one just after lastResult out to the outermost (index 0),
		// resolving each against the current complex type.
		for(i = length-2; i >= 0 ; i--)
		{
			// A later pass runs only for a complex type; a return type that is not complex has no
			// properties, which ends the walk below.
			property = (entity instanceof IComplexType) ? ((IComplexType)entity).getProperty(propList.get(i).getLeft()) : null;
			
			if(property == null)
				return null;//somestink went wrong return null
			
			// Check the fiber type of the property
			propertyType = property.getType();
			
			// During the expression evaluation we are not clear that if they
			// want to evaluate up to model i.e. entity otherwise evaluate to
			// just property, that is in case of collection, it may be 
			// from collection variable in collection itself
			// in the simplest case it will be 
			// r1.lastResult.firstName, here first name is a property, hence
			// we will have a string but the entityName generated by
			// propertyType will be empty, that indicates we have to return
			// property in case we are evaluating second property form last
						
			if(i != 0  && propertyType.isCollectionType() != propList.get(i).getRight())
				return null;

			// once type is evaluated we will get the name alone
			if (propertyType.isEntity()) // fiber.core.api.type.Entity
			{
				entityName = propertyType.getExpression();
			}// END OF IF
			// fiber.core.api.type.Collection
			else if (propertyType.isCollectionType()
					&& propertyType.getLeafType().isEntity())
			{
				entityName = propertyType.getLeafType().getExpression();
			} // END OF IF
			else
				// alas we dont have anything, probably we have a property
				entityName = _EMPTY_STRING; 
			// if we are able to evaluate entity name and we have to move further

			if (entityName.compareTo(_EMPTY_STRING) != 0 )
			{
				// not the last property, move further
					if(project != null)
					{
						entity = ServicesManager.getInstance().getType(project, entityName);
					}
					else
					{
						entity = ServicesManager.getInstance().getType(entityName);
					}
					
					// A type name that does not resolve to a complex type ends the walk early and
					// leads to the two-null result.
					if(false == (entity instanceof IComplexType) )// not a complex type, find another
						break;

					// again, no issues here, probably go for next loop 
				} else // we have no type to look ahead
            {
                // A non-entity property found before the last position cannot be looked into
                // further, so the loop stops and i stays at or above 0.
                if(i!=0) // means we have to go ahead
                    break;
                else
                {
                    // this is the last property.
                    // and since entityName is null, it is member of a collection
                    // hence we will return that property and name of that property
                    // so that call back sender can take appropriate steps
                    // and we will return after setting entity to entity of the containing entity
                    // and this is the simple case
                    // the case where collection is explicitly set
                    // will be handled in the next section outside
                    // in that case, we will be return type from here along with the property
                    return new Pair<IDataType, String>(entity, property.getName());
                }// END ELSE
            }// END ELSE
		}// END OF FOR LOOP
		
		// i is -1 only when the loop ran to completion; any earlier break yields a pair holding
		// two nulls, which callers can tell apart from a plain null.
		if(i != -1)
			return new Pair<IDataType, String>(null, null);
		
		// The last property was a scalar, so the containing entity is returned together with that
		// property's name.
		if(entityName.compareTo(_EMPTY_STRING) == 0 && property != null)
			return new Pair<IDataType, String>(entity, property.getName());

		// The whole chain resolved to an entity; no property name is returned.
		return new Pair<IDataType, String>(entity, null);		
	}
	
	private static List<Pair<String, Boolean>> getPropListForInLine(
			Pair<String, IASNode> pair)
	{
        IASNode node = pair.getRight();
        
        // Climbs from the node found at "lastResult" through array-index and operator parents so
        // that getPropList receives the whole member expression, e.g.
        // "r1.lastResult.items[0].name" rather than only part of it.
        while( (node.getParent() instanceof IDynamicAccessNode) || (node.getParent() instanceof IOperatorNode))
        {
            node = node.getParent();
        }// END OF WHILE
		
		Pair<String, IASNode> mpair = new Pair<String, IASNode>(pair.getLeft(),
				node);

		return getPropList(mpair);
	}
	
	/**
	 * Turns a member expression into a list of (name, isArray) pairs from right to left; for
	 * "r1.lastResult.a" it gives [("a",false), ("lastResult",false)]. The root identifier (the
	 * responder id) is not added.
	 */
	private static List<Pair<String, Boolean>> getPropList(Pair<String, IASNode> pair)
	{
	    IASNode node = pair.getRight();
        
        if(node == null)
            return null; //no node, then what list?
        
        IBinaryOperatorNode expNode = null;
        
        if(node instanceof IBinaryOperatorNode)
        {
            expNode = (IBinaryOperatorNode)node;
        }// END OF IF
        
        if(null == expNode)
            return null; // cant survive without expression node

        IExpressionNode  left = expNode.getLeftOperandNode();
        IExpressionNode  right = expNode.getRightOperandNode();
        boolean isArrayExpr = false; 
               
        // while the top most node will not be IDynamicAccessNode, however to make the code more robust, we will check
        if(left instanceof IDynamicAccessNode)
        {
            isArrayExpr = true;
            left = ((IDynamicAccessNode)left).getLeftOperandNode();
        }// END OF IF
        
        if(left == null || right == null)
            return null;
        
        // Initialize the property list, a list of string value pair
        List<Pair<String, Boolean>> propList = new ArrayList<Pair<String, Boolean>>();

        Pair<String, Boolean> mpair = null;

        String name = null;
        
        if(right instanceof IIdentifierNode)
        {
        	name = ((IIdentifierNode)right).getName();
        	
        	if(name != null && name.length() > 0)
        	{
        	    // The rightmost property is never treated as indexed, so its flag is always false.
        	    mpair = new Pair<String, Boolean>(name,false);
        	    propList.add(mpair);
        	}// END OF IF INDEX NODE IS NOT NULL
        }// END OF IF TYPE OF NODE IS IIndexNode
        
        // Each pass goes one level deeper into the left operand until the root identifier is
        // reached; anything other than an operator with an identifier on its right ends parsing
        // with null.
        while(false == (left instanceof IIdentifierNode))
        {
            // During the evaluation of this expression, we find
            // that direction of evaluation will be right to left
            // a. r1.lastResult.value --> the structure is --> b = right node i.e. a right node
            // a.RighNode = value and a's left node = r1.lastResult which is a's left nodes right node
            // and this means go one level down and again fetch the right side
            
            // the array flag of the current level applies to the property found one level down
            boolean isArray = isArrayExpr;
            
            if (!((left instanceof IOperatorNode) && (right instanceof IIdentifierNode)))
            {
            	// the left node must be an operator and the right node an identifier,
            	// or we are not able to support this expression
            	return null;
            }// END OF IF

            isArrayExpr = false;
            
            // An operator that is not binary cannot be parsed further.
            if(!(left instanceof IBinaryOperatorNode))
            	return null;
            expNode = (IBinaryOperatorNode)left;
                        
            left = expNode.getLeftOperandNode();
            
            if(left instanceof IDynamicAccessNode)
            {
                isArrayExpr = true;
                left = ((IDynamicAccessNode)left).getLeftOperandNode();
            }// END OF IF

            right = expNode.getRightOperandNode();
            
            if(left == null || right == null)
                return null;
            
            if(right instanceof IIdentifierNode)
            {
            	name = ((IIdentifierNode)right).getName();
            	
            	// Empty or null names are skipped, so the list can be shorter than the number of
            	// levels.
            	if(name != null && name.length() > 0)
            	{
            		mpair = new Pair<String, Boolean>(name,isArray);
            		propList.add(mpair);
            	}// END IF IDENTIFIER NODE IS NOT NULL 
            }// END OF IF
        }// END OF WHILE
        
        return propList;
	}
	
	/**
	 * Only private variables declared directly on the MXML document's class are found; inherited
	 * or public members are not.
	 */
	private static IDefinition getVariableDefinition(MXMLDocument document,
			String variableName)
	{
		synchronized (CMFactory.getLockObject())
		{
			// Get the file node i.e. CM Node for this document
			IASNode node = document.getBaseFileNode();

			IClassDefinition clazz = null;

			if (node instanceof IMXMLFileNode)
			{
				clazz = ((IMXMLFileNode) node).getDocumentNode()
						.getDefinition();
			}// END OF IF
			
			// Class definition should not be null
			if (clazz == null) 
				return null;

			ICompilerProject project = CodeGenerationUtility.getCompilerProject(document);
                        
            // We will not consider public member variables at this stage though it is unlikely 
            ASDefinitionFilter filter = new ASDefinitionFilter(
            		ASDefinitionFilter.ClassificationValue.VARIABLES,
            		ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
            		ASDefinitionFilter.AccessValue.PRIVATE,
            		clazz);
            
			IDefinition definition = MemberedDefinitionUtils.getMemberByName(clazz,
		 			project,
					variableName,
					filter);
					
			return definition;
		}// END OF SYNCHRONIZE BLOCK
	}
	
	/**
	 * The search is limited to the document's own file, so assignments made in other files are not
	 * seen.
	 */
	private static IOccurrence[] getDefinitionOccurrences(MXMLDocument document,
			IDefinition definition)
	{
		IOccurrence[] occurrences = null;

		synchronized (CMFactory.getLockObject())
		{
			// get a path for this document. File path
			IPath path = document.getLocation();

			// get CMProject corresponding to the particular document
			IProject iProject = CMFactory.getManager().getProjectForFile(path);

			// returns search index for the project
			ISearchIndex index = (ISearchIndex) iProject
					.getIndex("searchIndex");

			// Find the list of occurrences in this document
			occurrences = index.getOccurrences(definition,
					SearchScope.createFileScope(path),
					SearchFilter.ALL_OCCURRENCES);
		}// END OF SYNCHRONISED

		return occurrences;
	}
	
	/**
	 * Accepts an occurrence only when it appears as "<id>.<propertyName> = value" and returns the
	 * right-hand side of that assignment; every other shape gives null.
	 */
	private static IASNode verifyAndGetRightNode(IOccurrence occr, String propertyName)
	{
	    synchronized (CMFactory.getLockObject())
        {
	        
	        IASNode node = null;
	        
            if(occr instanceof IDefinitionOccurrence)
            {
                node = ((IDefinitionOccurrence)occr).getNode();
            }// END OF IF DEFINITION OCCURRENCE
            
            // This can happend that definitioncheck returns an IAS
            // Identifier node, in that case we move up until we get scoped
            // expression node
            if(node instanceof IIdentifierNode)
            {
                node = node.getParent();
            }// END OF IF
                                    
            if(node == null)
                return null;
            
            IBinaryOperatorNode expNode = null;
            
            if(node instanceof IBinaryOperatorNode)
            {
                expNode = (IBinaryOperatorNode)node;
            }// END OF IF
            
            if(null == expNode)
                return null;
            
            IExpressionNode  left = expNode.getLeftOperandNode();
            IExpressionNode  right = expNode.getRightOperandNode();
            
            if(left == null || right == null)
                return null;
            
            String name = null;
            
            if(right instanceof IIdentifierNode)
            {
                name = ((IIdentifierNode)right).getName();
            }// END OF IF
            
            if(name == null || !name.equals(propertyName))
                return null;
            
            // The member access must itself be the left side of a plain "=" assignment; compound
            // assignments and reads are rejected.
            node = expNode.getParent();
            IBinaryOperatorNode assignment = null;
            
            if(node instanceof IBinaryOperatorNode)
            {
                assignment = (IBinaryOperatorNode)node;
            }// END OF IF
            
            if(null == assignment)
                return null;
            
            if(assignment.getOperator() != IOperatorNode.OperatorType.ASSIGNMENT)
                return null;
            
            node = assignment.getRightOperandNode();
            
            return node;
        }//END OF SYNCHRONIZED
	}
	
	public static String getPropertyValue(MXMLDocument document, IComponentInstance component, String propertyName)
	{
		Pair<String, IASNode> pair = getPropertyValueWithNode(document,component,propertyName);
		
		if(pair != null)
		{
			return pair.getLeft();
		}// END OF IF
		
		return null;
	}
	
	/**
	 * Returns the source text and node of the first assignment "<id>.<propertyName> = x" in the
	 * document where x is a member access or an identifier; other right-hand sides such as
	 * literals are skipped. Components without an id give null.
	 */
	public static Pair<String, IASNode> getPropertyValueWithNode(MXMLDocument document, IComponentInstance component, String propertyName)
	{
		//TODO: Verify if this is the correct way to find out the id of a component
		String id =  component.getID();
		
		if(id == null)
			return null;
		
		if(0 == id.length())
			return null;

		synchronized (CMFactory.getLockObject())
		{

			// Get the variable definition for the component with the given id
			IDefinition definition = getVariableDefinition(document, id);

			// If the definition is null, return
			if (null == definition)
				return null;

			// Get all occurrences for this definition.
			// We may need to optimize this method call.
			IOccurrence[] occurrences = getDefinitionOccurrences(document,
					definition);

			for (IOccurrence occr : occurrences)
			{
				// Check if this occurrence represents an assignment to the given property
				IASNode node = verifyAndGetRightNode(occr, propertyName);

				if (null == node)
				{
					// Node is null, move to next node
					continue;
				}// END OF IF NODE IS NULL

				if (node instanceof IMemberAccessExpressionNode)
				{
					return new Pair<String, IASNode>(
							((IMemberAccessExpressionNode) node)
									.getDisplayString(), node);
				}// END OF IF

				if (node instanceof IIdentifierNode)
				{
					return new Pair<String, IASNode>(
							((IIdentifierNode) node).getName(), node);
				}// END OF IF

			}// END FOR
			return null;
		}// END OF SYNCHRONIZED DEFINITION AND OCCURRENCE CHECK

	}
	
	/**
	 * Finds the operator node around "lastResult" in the MXML attribute value; the offset passed
	 * is from the property start to the first "lastResult", so only values containing it produce a
	 * node.
	 */
	private static Pair<String, IASNode> getInlineNode(MXMLDocument document, IComponentInstance component, String propertyName)
	{
		IMXMLProperty property = component.getProperty(propertyName);
		
		// A property that is not set inline gives null, so the caller looks for an explicit
		// assignment instead.
		if(property == null)
			return null;
		
		IASNode node = null;
		
		int offset = property.getOffset();
		
		String value = property.toDisplayString();
		
		int lastResultIndex = value.indexOf("lastResult");
		
		if(lastResultIndex != -1)
		{
			ASOffsetInformation offsetInfo = document.getOffsetInformation(offset,
					offset + lastResultIndex);

	        node = getNodeAt(offsetInfo.getContainingNode(), offset + lastResultIndex);
	        node = node == null ? null : node.getAncestorOfType(IOperatorNode.class);
			
		}// END OF IF
		
		return new Pair<String, IASNode>(property
				.getValue().toString(), node);
	}
	
	/**
	 * The innermost node at the offset, at or below the given one. The compiler's MXML property
	 * node spans the attribute's name only, so the nodes of its value are looked at as well.
	 */
	private static IASNode getNodeAt(IASNode node, int offset)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode found = getNodeAt(node.getChild(i), offset);
			if (found != null)
				return found;
		}
		return node.getAbsoluteStart() <= offset && offset <= node.getAbsoluteEnd() ? node : null;
	}
	
	//For product runtime: this is used by other classes even though they are part of designtime codegeneration
	public static IFlexServiceOperation getOperationForResponder (String responderID)
	{
		MXMLDocument document = CodeGenerationUtility.getDocument();
		
		if(document == null || StringUtils.isEmpty(responderID))
		{
			return null;
		}// END OF IF
		
		return getOperationForResponder(responderID, document, ServicesManager.getInstance().getActiveProject());
	}
	
	/**
	 * MXML 3 documents look up responders across the whole model; MXML 4 and later look only among
	 * the direct children of Declarations. The list is empty when there are none.
	 */
	public static List<String> getResponders()
	{
		List<String> listOfResponders = new ArrayList<String>(); 
		
        IMXMLModel model = CodeGenerationUtility.getModel();
        
        if(!model.getNamespaceHelper().isMXML4orLater()) // MXML 3
        {
            Collection<? extends IComponentInstance> collection = model.findComponentInstanceByClassname("mx.rpc.CallResponder");

            for(IComponentInstance item : collection)
            {
                listOfResponders.add(item.getID());
            }// END OF FOR
            
            return listOfResponders;
            
        }// END OF IF
        
        else // MXML4 or later
        {
            Declarations declarations = CodeGenerationUtility.getDeclarations(model);
        
            if(declarations != null)
            {
                for (IMXMLItem item : declarations.getChildren()) 
                {
                    // instance of is called on each of the declaration object to check 
                    // if the item is of the given type or not
                    if(item.isInstanceOf("mx.rpc.CallResponder"))
                    {
                        listOfResponders.add(item.getID());
                    }// END OF IF
                }// END OF FOR EACH LOOP
                
                return listOfResponders;
                
            }// END OF IF DECLARATIONS IS NOT NULL
        
            return listOfResponders;
            
        }// END OF ELSE
        
	}
	
	public static boolean instanceOf(IMXMLModel model, String componentID, String fullyQualifiedClassName)
    {
        // no need of looking for more details if the item is null itself
        if(getItemByName(model,componentID,fullyQualifiedClassName) == null)
            return false;
        
        return true;
    }

    /**
     * In MXML 4 and later, Declarations are searched first; otherwise, or when nothing is found,
     * the id is looked up in the base model of a stateful model, so state overrides are ignored.
     */
    public static IMXMLItem getItemByName(IMXMLModel model, String componentID, String fullyQualifiedClassName)
    {
        IMXMLItem item = null;
        
        if(model.getNamespaceHelper().isMXML4orLater())
        {
            Declarations declarations = CodeGenerationUtility.getDeclarations(model);
                    
            if(declarations != null)
            {
                // call the api for finding the container with the ID passed.
                item = declarations.findDescendantByID(componentID);
                                        
            }// END OF IF
        }
        
        if(item == null)
        {
            if(model instanceof IStatefulMXMLModel)
            {
                item = ((IStatefulMXMLModel)model).getBaseModel().findItemByID( componentID );
            }
            else
            {
                item = model.findItemByID( componentID );
            }
        }// END OF IF ITEM IS NULL
        
        if(item == null)
            return null;
               
        // A null or empty class name turns off the type check and any item with the id is
        // returned.
        if(fullyQualifiedClassName != null && fullyQualifiedClassName.length() > 0 )
        {
            if(false == item.isInstanceOf(fullyQualifiedClassName))
                return null;
        }// END OF IF
        
        return item;
        
    }
	
	//This function returns an array of string. The array will contain at 0th location the end point of Cold
	//Fusion Web services at 1st location the access method
	public static String[] getEndPointAndMethodAccessFromServicesConfigForColdFusion(FlexProjectSettings settings, URL rootURL, String contextRoot)
	{
		if(settings.hasServicesCompilerArguments())
		{
			IPath absServicesPath;
			
			// Without a ColdFusion root folder the services config is looked up under the server
			// root, otherwise under the CF WEB-INF parent; both then get
			// "/WEB-INF/flex/services-config.xml" appended.
			if(settings.getCFRootFolder() == null)
			{
				absServicesPath = DCRADPathResolverUtility.resolvePath(settings.getServerRoot());
			}
			else
			{
				absServicesPath = DCRADPathResolverUtility.resolvePath(settings.getCFWebInfParent());
			}
			
			absServicesPath = absServicesPath.removeTrailingSeparator().
            append(J2EE_FLEX_SERVICES_PATH);
			
			try
			{
				ClientConfiguration config = ServicesDependencies
				.getClientConfiguration(DCRADPathResolverUtility.resolvePath(absServicesPath)
						.toString(), null);
				for (Iterator<?> iterator = config.getAllServiceSettings().iterator(); iterator
				.hasNext();)
					
				{
					ServiceSettings service = (ServiceSettings) iterator.next();
					Map<?, ?> destinations = service.getDestinationSettings();
					if (destinations.containsKey("ColdFusion"))
					{
						DestinationSettings dest = (DestinationSettings) destinations.get("ColdFusion");
						String[] returnStrArray = new String[2];
						
						List<?> chan = dest.getChannelSettings();
						
						
						// Only the first channel's URI is used; the loop breaks after one pass, so
						// with no channels element 0 stays null.
						for(Iterator<?> channelIterator = chan.iterator();channelIterator.hasNext();)
						{
							ChannelSettings chanset = (ChannelSettings) channelIterator.next();
							returnStrArray[0] = 
								DCRADServiceUtility.replaceAllTokensGivenServerNameAndOtherDetails(chanset.getUri(),
										contextRoot, rootURL);
							break;
						}// END OF FOR
						
						ConfigMap accessConfigMap = (ConfigMap) dest.getProperties().get("access");
						
						// Element 1 stays null when the destination has no "access" properties.
						if(null != accessConfigMap)
						{
							returnStrArray[1] = accessConfigMap.getProperty("method-access-level");
						}// END IF
						return returnStrArray;
					}
				}
			}
			catch (Exception ex)
			{
				DCRADPlugin.log(ex.getLocalizedMessage(), ex);
			}// END CATCH
		}
		else // this is the flex server settings code
		{
			Integer port = rootURL.getPort();
			String root ,strPort = _EMPTY_STRING;
			if(port.intValue() != -1)
			{
				strPort = new StringBuilder(":").append(port.toString()).toString(); //$NON-NLS-1$
			}// END OF IF
			root = new StringBuilder(rootURL.getProtocol()).append("://").append(rootURL.getHost()). //$NON-NLS-1$
			append(strPort).toString();
			//If contextRoot is not an empty string
			if(contextRoot.compareTo(_EMPTY_STRING) != 0 && !contextRoot.endsWith(_FRONT_SLASH))
			{
				contextRoot = new StringBuilder(contextRoot).
				append(_FRONT_SLASH).toString();
			}// END OF IF
			//If root is not an empty string
			if(root.compareTo(_EMPTY_STRING) != 0 && !root.endsWith(_FRONT_SLASH))
			{
				root = new StringBuilder(root).
				append(_FRONT_SLASH).toString();
			}// END OF IF
			
			return new String[] { new StringBuilder(root).append(contextRoot).append("flex2gateway/").toString(), "remote"};			 
			
		}// END OF ELSE
		
		// Reached when services compiler arguments are set but the config cannot be read, throws,
		// or has no "ColdFusion" destination; the caller still gets a two-element array with an
		// empty endpoint.
		return new String[] { _EMPTY_STRING, "remote"};
	}
	
	/**
	 * <p>Adds the DCRAD services and fiber swcs to the library path of the given settings.<p>
	 * @param settings
	 */
	public static void upgradeLibPaths(FlexProjectSettings settings)
	{
		IClassPathEntry [] classPath = settings.getLibraryPath();
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(classPath.length);
		
		// The parameter type is FlexProjectSettings, so this check is always true for a non-null
		// argument.
		if(settings instanceof FlexProjectSettings)
		{
			if(settings.hasLCDS())
			{
				// For LCDS the DCRAD, DCRAD locale and player entries are removed and serializer
				// entries are added when missing.
				cleanupLibsForLCDS(classPath,pathEntries, settings);
				classPath = pathEntries.toArray(new IClassPathEntry[0]);
				settings.setLibraryPath(classPath);
			}
			else
			{
				// getPathExists copies entries only up to the match, so pathEntries is complete
				// only when nothing matched; that is the only case where it is used.
				boolean exists = getPathExists(classPath,pathEntries,getDcradSwcPath());
				if(!exists)
				{
					IClassPathEntry entry = getDCRADFolderPathEntryForSettings(getDcradSwcPath(),settings);
					if(null != entry)
						pathEntries.add(entry);
					
					entry = getDCRADFolderPathEntryForSettings(getDcradRbSwcPath(),settings);
					if(null != entry)
						pathEntries.add(entry);
					
					classPath = pathEntries.toArray(new IClassPathEntry[0]);
					settings.setLibraryPath(classPath);
				}
			}// END IF
		}
		// addFiberLibs sets the library path itself, so its return value is not needed here.
		addFiberLibs(classPath, settings);
	}

	/**
	 * Entries are compared through Path.toString() so that differences in separators do not hide a
	 * match.
	 */
	private static void cleanupLibsForLCDS(IClassPathEntry[] classPath,
			ArrayList<IClassPathEntry> pathEntries, IMutableActionScriptProjectSettings settings)
	{
	    boolean serializerExists = false;
        boolean serializerRbExists = false;

        // Get the entries that have to be added
        String dcradPath = getDcradSwcPath();
        String dcradRbPath = getDcradRbSwcPath();
        
        String serializerPath = dcradPath + "/" + "serializers.swc"; //$NON-NLS-1$
        String serializerRbPath = dcradRbPath + "/" + "serializers_rb.swc"; //$NON-NLS-1$
        String playerPath = getFiberSwcPath() + "/" + "playerfds.swc"; //$NON-NLS-1$

        IClassPathEntry entry = null;
        
	    for(int i=0;i<classPath.length;i++)
        {
            entry = classPath[i];

            // check if the serializer swc has already been added to the libPath
            if (new Path(entry.getValue()).toString().equals(new Path(serializerPath).toString()))
            {
                serializerExists = true;
            }// END IF
            
            // check if the serializer rb swc has already been added to the libPath
            if (new Path(entry.getValue()).toString().equals(new Path(serializerRbPath).toString()))
            {
                serializerRbExists = true;
            }// END IF

			// The DCRAD, DCRAD locale and player entries are dropped from the library path
            if (new Path(entry.getValue()).toString().equals(new Path(dcradPath).toString()) || 
            	new Path(entry.getValue()).toString().equals(new Path(dcradRbPath).toString()) ||
            	new Path(entry.getValue()).toString().equals(new Path(playerPath).toString()))
            {
               continue;
            } // END IF

           	// We add the entry here since we are not updating its contents.
			pathEntries.add(entry);

        }//END FOR
	    
	    if (!serializerExists)
        {
	    	// KIND_LIBRARY_FILE is passed as the entry kind for the serializer swcs, unlike the folder entries
	    	// created with KIND_PATH.
	    	entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,serializerPath, settings);
            pathEntries.add(entry);
        }//END IF

        if (!serializerRbExists)
        {
            entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,serializerRbPath, settings);
            pathEntries.add(entry);
        }//END IF

	}

	/**
	 * Stops copying at the first match, so callers must use pathEntries only when false is
	 * returned.
	 */
	private static boolean getPathExists(IClassPathEntry[] classPath,ArrayList<IClassPathEntry> pathEntries, String libPath)
	{
		boolean exists = false;
		for(int i = 0;i < classPath.length;i++)
		{
			IClassPathEntry entry = classPath[i];
			
			if(new Path(entry.getValue()).toString().equals(new Path(libPath).toString()))
			{
				exists = true;
				break;
			}
			pathEntries.add(entry);
		}
		return exists;
	}
	
	//For product runtime
	/**
	 * Adds the DCRAD and fiber libraries to project's library path
	 * @param project The actionscript project
	 */
	public static void addLibPaths(IActionScriptProject project)
	{
		IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
		
		IClassPathEntry [] classPath = settings.getLibraryPath();
		
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(classPath.length);

		boolean updateSettings = false;
		boolean updateFiberSettings = false;
		
		try
		{
			// Need to check if it is LCDS. If it is LCDS then we need only
			// the serializers.swc and not the DCRAD swc
			if(settings instanceof IFlexProjectSettings && ((IFlexProjectSettings)settings).hasLCDS())
			{
				updateSettings = addSerializersPathEntry(classPath, pathEntries, settings);
				if(updateSettings)
				{
					classPath = pathEntries.toArray(new IClassPathEntry[0]);
					settings.setLibraryPath(classPath);
				}
			}// END OF IF
			else
			{
				boolean exists = getPathExists(classPath,pathEntries,getDcradSwcPath());
				if(!exists)
				{
					IClassPathEntry entry = getDCRADFolderPathEntryForProject(getDcradSwcPath(),project);
					if(null != entry)
						pathEntries.add(entry);
					
					entry = getDCRADFolderPathEntryForProject(getDcradRbSwcPath(),project);
					if(null != entry)
						pathEntries.add(entry);
					
					classPath = pathEntries.toArray(new IClassPathEntry[0]);
					settings.setLibraryPath(classPath);
					updateSettings = true;
				}
			}// END IF
			
			// classPath here already includes any DCRAD entries added above, so the fiber check
			// sees them.
			updateFiberSettings =  addFiberLibs(classPath, settings);
			// if any of the paths were not present we need to update project setting
			// or else setProjectDescription would do nothing.
			if(updateSettings || updateFiberSettings)
				project.setProjectDescription(settings, null);
		} catch (CoreException e)
		{
            DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * fiber.swc is always ensured; the fiber locale entry and playerfds.swc are added only for
	 * FlexProjectSettings without LCDS. The result is true only when the library path was changed.
	 */
	private static boolean addFiberLibs(IClassPathEntry[] classPath, IMutableActionScriptProjectSettings settings)
	{
		boolean fiberExists = false;
		boolean fiberRbExists = false;
		boolean playerExists = false;
		boolean updateSettings = false;

		String fiberPath = getFiberSwcPath();
		String fiberRbPath = getFiberRbSwcPath();

		String fiberLibPath = fiberPath + "/" + "fiber.swc";
		String playerPath = getFiberSwcPath() + "/" + "playerfds.swc";

		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(classPath.length);
		IClassPathEntry entry = null;

		for(int i=0;i<classPath.length;i++)
		{
			entry = classPath[i];

			if (new Path(entry.getValue()).toString().equals(new Path(fiberLibPath).toString()))
			{
				fiberExists = true;
			}

			if (new Path(entry.getValue()).toString().equals(new Path(fiberRbPath).toString()))
			{
				fiberRbExists = true;
			}

			if (new Path(entry.getValue()).toString().equals(new Path(playerPath).toString()))
			{
				playerExists = true;
			}
			pathEntries.add(entry);
		}//END FOR
		
		if (!fiberExists)
		{
			entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, fiberLibPath, settings);
			pathEntries.add(entry);
			updateSettings = true;
		}//END IF

		if (settings instanceof FlexProjectSettings && !((FlexProjectSettings) settings).hasLCDS())
		{
			if (!fiberRbExists)
			{
				entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, fiberRbPath, settings);
				pathEntries.add(entry);
				updateSettings = true;
			}//END IF
	
			if (!playerExists)
			{
				entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, playerPath, settings);
				pathEntries.add(entry);
				updateSettings = true;
			}//END IF
		}

		if (updateSettings)
		{		
			classPath = pathEntries.toArray(new IClassPathEntry[0]);
			settings.setLibraryPath(classPath);
		}//END IF
		
		return updateSettings;
	}
	
	public static String getFiberSwcPath()
	{
		return "${DCD_FIBER_LOCATION}";//$NON-NLS-1$
	}

	public static String getFiberRbSwcPath()
	{
		return "${DCD_FIBER_LOCALE_LOCATION}";//$NON-NLS-1$
	}
	
	/**
	 * updateSettings starts as true, so this always reports a change and the caller always writes
	 * the library path back.
	 */
	private static boolean addSerializersPathEntry(IClassPathEntry [] classPath, ArrayList<IClassPathEntry> pathEntries, IActionScriptProjectSettings settings)
	{
	    boolean serializerExists = false;
		boolean serializerRbExists = false;
		boolean updateSettings = true;

		// Get the entries that have to be added
		String dcradPath = getDcradSwcPath();
		String dcradRbPath = getDcradRbSwcPath();

		String serializerPath = dcradPath + "/" + "serializers.swc"; //$NON-NLS-1$
		String serializerRbPath = dcradRbPath + "/" + "serializers_rb.swc"; //$NON-NLS-1$

		IClassPathEntry entry = null;

		for(int i=0;i<classPath.length;i++)
		{
			entry = classPath[i];

			// check if the serializer swc has already been added to the libPath
			if (new Path(entry.getValue()).toString().equals(new Path(serializerPath).toString()))
			{
				serializerExists = true;
			}// END IF

			// check if the serializer rb swc has already been added to the libPath
			if (new Path(entry.getValue()).toString().equals(new Path(serializerRbPath).toString()))
			{
				serializerRbExists = true;
			}// END IF
			
			pathEntries.add(entry);
		}//END FOR

		if (!serializerExists)
		{
			entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,serializerPath, settings);
			pathEntries.add(entry);
			updateSettings = true;
		}//END IF

		if (!serializerRbExists)
		{
			entry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,serializerRbPath, settings);
			pathEntries.add(entry);
			updateSettings = true;
		}//END IF
		
		return updateSettings;
	}
	
	//For product runtime
	public static IClassPathEntry getDCRADFolderPathEntryForSettings(String fClasspath,IActionScriptProjectSettings settings)
	{
		if (fClasspath == null) {
			return null;
		}
		
		String newPath = fClasspath;
		if (newPath.length() == 0) {
			return null;
		}
		IPath path= new Path(newPath);
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		if (!path.isValidPath(newPath)) {
			return null;
		}
		
		int segmentCount= path.segmentCount();
		for (int i= 0; i < segmentCount; i++) {
			IStatus status= workspace.validateName(path.segment(i), IResource.FOLDER);
			if (!status.isOK()) {
		
				return null;
			}
		}

		// valid path, create classpathentry
		return ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, newPath, settings);
	}
	
	//For product runtime
	public static IClassPathEntry getDCRADFolderPathEntryForProject(String fClasspath, IActionScriptProject project)
	{
		return getDCRADFolderPathEntryForSettings(fClasspath,project.getProjectSettings());
	}
	
	public static String getDcradSwcPath()
	{
		return "${DCD_LIB_LOCATION}";//$NON-NLS-1$
	}

	public static String getDcradRbSwcPath()
	{
		return "${DCD_LOCALE_LOCATION}";//$NON-NLS-1$
	}

	public static void setModelAnnotationGroup(IActionScriptProject project, String groupName, Map<String,String> annotationMap) throws PersistenceException, ModelResolveException
	{
		DataServicePersistenceManager.getInstance().setModelAnnotationGroup(groupName, annotationMap, ServicesManager.getInstance().getActiveFMLFile());
	}
	public static void removeModelAnnotationGroup(IActionScriptProject project, String groupName) throws PersistenceException, ModelResolveException
	{
		DataServicePersistenceManager.getInstance().removeModelAnnotationGroup(groupName, ServicesManager.getInstance().getActiveFMLFile());
	}
	
	/**
	 * Maps the server type to the DCD server type string; an unknown type, or J2EE with neither
	 * LCDS nor BlazeDS, gives an empty string.
	 */
	public static String getDCDServerTypeFromProjectServerType(IFlexProject project)
	{
		FlexProject p = (FlexProject) project;
        IFlexProjectSettings settings = p.getFlexProjectSettings();
        FlexServerType serverType = settings.getFlexServerType();
        String projectType = _EMPTY_STRING;
        
        if(serverType.equals(FlexServerType.PHP_SERVER))
        	projectType = "PHP";
        else if(serverType.equals(FlexServerType.CF_SERVER) || serverType.equals(FlexServerType.CF_NO_REMOTE_SERVER))
        {
        	projectType = "ColdFusion";
        }
        else if(serverType.equals(FlexServerType.ENTERPRISE_SERVER))
        {
        	if (settings.hasLCDS())
                projectType = "LCDS";
            else
                projectType = "BlazeDS";
        }
        else if(serverType.equals(FlexServerType.J2EE_SERVER))
        {
        	if (settings.hasLCDS())
                projectType = "LCDS";
            else if(settings.hasBlazeDS()) 
                projectType = "BlazeDS";
        }// END OF ELSE

        return projectType;
	}
	
	public static void launchProjectProperties()
    {
        final String commandId = "com.adobe.flexbuilder.dcrad.LaunchProperties";

        // Get the handler service from the workbench
        IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
        
        try {
            handlerService.executeCommand(commandId, null);
        }
        catch (Exception e)
        {
            DCRADPlugin.log(e.getLocalizedMessage(), e);
        }
    }
	
	public static void showInvalidSDKError(Shell shell)
    {
    	MessageDialog.openError(shell, Messages.getString("ServiceWizard.invalidSDKTitle"),
    			Messages.getString("ServiceWizard.invalidSDKMessage"));
    }
	
	/**
	 * Accepts SDK 3.4 or later; 3.3 and 2.x are rejected, 4.0 is accepted. A project without an
	 * SDK is rejected.
	 */
	public static boolean isValidSDKForDCD(IActionScriptProject flexProject)
	{
		// Get the SDK version for the current project
		IActionScriptProjectSettings projectSettings = flexProject.getProjectSettings();
		IFlexSDK flexSDK = projectSettings.getFlexSDK();
		if (flexSDK == null)
		{
			return false;
		}
		Version flexSDKVersion = flexSDK.getVersion();
		// If SDK is less than 3.4, then return false
		if(flexSDKVersion.getMajor() < 3)
		{
			return false;
		}
		if(flexSDKVersion.getMajor() == 3 && flexSDKVersion.getMinor() < 4)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Services that are not found in the active project are left out, so the array can be shorter
	 * than the list of names; null means the entity lists no services.
	 */
	public static IFlexService[] getServices(IComplexType entity)
	{
		String[] serviceNames = entity.getServices();
		
		// we are just returning no service here in case service names are not found not to affect behavior
		if (serviceNames == null) 
			return null;

		List<IFlexService> flexServices = new ArrayList<IFlexService>();
		
		ServicesManager manager = ServicesManager.getInstance();
		IActionScriptProject project = manager.getActiveProject();
		
		for(int index = 0; index < serviceNames.length; index++)
		{
			String serviceName = serviceNames[index];
			
			IFlexService temp = manager.getService(project, serviceName);
			
			if(temp != null)
				flexServices.add(temp);
		}// END OF FOR

		return flexServices
				.toArray(new IFlexService[flexServices.size()]);
	}
	
	/**
	 * The copy is bound to a new service named with the original name plus "Dummy", holding only
	 * the complex types used by this operation; the info map, input types and return type are
	 * shared with the original operation, not copied.
	 */
	public static IFlexServiceOperation getCopyWithDummyService(IFlexServiceOperation operation)
	{
		// We provide a copy of the operation with a dummy service and operation.
		IFlexService service = operation.getService();

		// Suffix that denotes this a dummy operation
		String dummyServiceSuffix = "Dummy";
		
		IFlexService dummyService = ServicesFactory.newFlexService(service.getName()+dummyServiceSuffix, service.getProject(), service.getModelFileLocation());
		
		// Copy over the return type
		if(operation.getReturnType() != null && operation.getReturnType().getType() == FlexServiceDataType.COMPLEX)
		{
			dummyService.addType((IComplexType)operation.getReturnType());
		}

		// Copy over the input types
		if(operation.getInputTypes() != null && operation.getInputTypes().size() > 0)
		{
			for (Map.Entry<OperationTypeInfo,IDataType> entry : operation.getInputTypes().entrySet()) 
			{
				if(entry.getValue().getType() == FlexServiceDataType.COMPLEX)
					dummyService.addType((IComplexType)entry.getValue());
			}
		}
		
		dummyService.setInfoMap(service.getInfoMap());
		
		IFlexServiceOperation dummyOperation = ServicesFactory.newFlexServiceOperation(operation.getName(), dummyService);
		
		// Set the input types
		dummyOperation.setInputTypes(operation.getInputTypes());
		
		// Set the return type info
		dummyOperation.setReturnType(operation.getReturnTypeInfo(), operation.getReturnType());
		
		return dummyOperation;
	}

    /**
     * Non-Flex projects carry only the project name and IS_FLEX_PROJECT=false.
     */
    public static HashMap<ProjectConfigParams,String> getActiveProjectSettings()
    {                                                                                            
    	
        IActionScriptProject project = ServicesManager.getInstance().getActiveProject();
        IActionScriptProjectSettings settings = project.getProjectSettings();
        
        HashMap<ProjectConfigParams,String> projProperties = new HashMap<ProjectConfigParams,String>();
        projProperties.put(ProjectConfigParams.PROJECT_NAME, settings.getProjectName());

        if(project instanceof IFlexProject)
        {
        	IFile fmlFile = DataModelProvider.getFmlFile(project);
        	
        	// Set the "fml" file name.
        	projProperties.put(ProjectConfigParams.MODEL_FILE_LOCATION, fmlFile.getLocation().toOSString());
        	FlexProject p = (FlexProject) project;
            FlexProjectSettings flexSettings = (FlexProjectSettings) p.getFlexProjectSettings();

            // The server type is passed as the DCD server type string
            projProperties.put(ProjectConfigParams.DCDSERVER_TYPE, getDCDServerTypeFromProjectServerType(p));
            projProperties.put(ProjectConfigParams.IS_FLEX_PROJECT, "true");
            projProperties.put(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, flexSettings.getAbsoluteOutputFolder().toString());
            projProperties.put(ProjectConfigParams.OUTPUT_FOLDER, flexSettings.getOutputFolder().toString());
            Object value = flexSettings.getServerRoot();
            if(null != value)
            {
                projProperties.put(ProjectConfigParams.SERVER_ROOT, value.toString());                        	
            }// END OF IF
            value = flexSettings.getRootURL();
            if(null != value && !StringUtils.isBlank( value.toString() ) )
            {
                projProperties.put(ProjectConfigParams.ROOT_URL, value.toString());                     	
            }// END OF IF

            value = flexSettings.getServerRootURL();
            if(null != value)
            {
                projProperties.put(ProjectConfigParams.SERVER_ROOT_URL, value.toString());                     	
            }// END OF IF

            value = DCRADUtility.getOutputFolderURL();
            if(null != value)
            {
                projProperties.put(ProjectConfigParams.LAUNCH_URL, (String)value);                      	
            }// END OF IF
            
            projProperties.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, flexSettings.getServerContextRoot());
            projProperties.put(ProjectConfigParams.PROJECT_LOCATION, flexSettings.getProjectLocation().toString());
            projProperties.put(ProjectConfigParams.IS_AIR_PROJECT, Boolean.toString(settings.useAIRConfig()));
            
            StringBuffer srcFolders = new StringBuffer();
            for (IContainer src : project.getSourceContainers()) 
            {
            	srcFolders.append(src.getLocation().toOSString());
            	srcFolders.append("::");
            }// END FOR
            
            // remove last ::
            srcFolders.delete(srcFolders.length() - 2, srcFolders.length());

    	
            projProperties.put(ProjectConfigParams.SOURCE_CONTAINERS, srcFolders.toString());
            
            //we need to provide whether the generated service should run in server or no
            projProperties.put(ProjectConfigParams.IS_SERVER_PROJECT, Boolean.toString(isServerProject()));
            
            // Runs only for ColdFusion server types; both array elements may be null or empty.
            if(getDCDServerTypeFromProjectServerType(p).equals("ColdFusion"))
            {
                String[] config = getEndPointAndMethodAccessFromServicesConfigForColdFusion(flexSettings, flexSettings.getServerRootURL(), flexSettings.getServerContextRoot());
                projProperties.put(ProjectConfigParams.COLDFUSION_ENDPOINT_FROM_SERVICE_CONFIG, config[0]);
                projProperties.put(ProjectConfigParams.COLDFUSION_METHOD_ACCESS_LEVEL, config[1]);
            }// END OF IF
            
            // For AEP projects the DCD server type set earlier is replaced by "AEP".
            boolean isAepProject = AdepRdsServersUtility.isAdepProject(project);
            
            if(isAepProject)
            {
            	String aepRdsServerName = AdepRdsServersUtility.getAdepProjectRdsServerName(project);
            	// AEP projects override the server type and pass the RDS server name
        		projProperties.put(ProjectConfigParams.DCDSERVER_TYPE, "AEP");
        		projProperties.put(ProjectConfigParams.RDS_SERVER_NAME, aepRdsServerName);
            }// END OF IF
            
        }
        else
        {
        	projProperties.put(ProjectConfigParams.IS_FLEX_PROJECT, "false");
        }
        
        return projProperties;
    }
    
    
    public static IFolder getServicesFolder(IActionScriptProject project)
    {
    	//TODO: get services folder from somewhere
    	return project.getProject().getFolder("services");
    }
    
    public static HashMap<ServiceWizardInputParams.ServiceWizardHelpID,String> getHelpIDs()
    {
    	HashMap<ServiceWizardInputParams.ServiceWizardHelpID,String> helpIDs = new HashMap<ServiceWizardInputParams.ServiceWizardHelpID,String>();
    	//TODO: give the actual help page
    	helpIDs.put(ServiceWizardInputParams.ServiceWizardHelpID.SERVICESWIZARD_ICONPAGE, "com.adobe.flexbuilder.help.DataServicesMainPage");
    	return helpIDs;
    }
    
    public static ImageDescriptor getImageDescriptor(String iconName)
    {
    	String iconPath = "icons/";
    	ImageDescriptor desc = null;
    	try {
    		URL installUrl = Platform.getBundle("com.adobe.flexbuilder.dcrad").getEntry("/");
    		URL url = new URL(installUrl + iconPath + iconName);
    		desc = ImageDescriptor.createFromURL(url);
    	} catch (Exception e) {
    		DCRADPlugin.log(e.getLocalizedMessage(), e);
    	}
    	return desc;
    }

    
    /**
     * Prototype mode is on only when the system property equals "true", ignoring case.
     */
    public static boolean isPrototypeModeEnabled()
    {
    	String v = System.getProperty("enablePrototype");
    	
    	if(StringUtils.isEmpty(v))
    	{
    		return false;
    	}// END OF IF
    	
    	if(v.equalsIgnoreCase("true"))
    	{
    		return true;
    	}// END OF IF
    	
    	return false;
    }
    
    public static boolean isServerProject()
    {
		IFlexProject activeProject = ServicesManager.getInstance().getActiveFlexProject();
    	if(activeProject.getFlexProjectSettings().getFlexServerType() != FlexServerType.NO_SERVER)
    	{
    		return true;
    	}// END OF IF
    	return false;
    }
    
    public static String getOutputFolderURL()
    {
    	return getOutputFolderURL(ServicesManager.getInstance().getActiveFlexProject());
    }
    
    //For product runtime
    public static String getOutputFolderURL(IFlexProject flexProject)
    {
        URL url = flexProject.getDefaultLaunchURL(LaunchMode.DEBUG, flexProject.getMainApplication(), null);
        // Note this should not happen, but for safety, we can handle it, although no error will be shown for it
        String urlStr = _EMPTY_STRING;
        
        if(null != url)
        {
            urlStr = url.toString();
            urlStr = urlStr.substring(0, urlStr.lastIndexOf(_FRONT_SLASH)); // remove .swf name from url
        }// END OF IF
        
        return urlStr;        
    }
    
    public static ServerConfiguration getServerConfiguration(IFlexProject flexProject)
    {
    	ServerConfiguration serverConfiguration = new ServerConfiguration();
    	serverConfiguration.setServerContextRoot(flexProject.getFlexProjectSettings().getServerContextRoot());
    	serverConfiguration.setServerRoot(flexProject.getFlexProjectSettings().getServerRoot());
    	serverConfiguration.setServerRootURL(flexProject.getFlexProjectSettings().getServerRootURL());
    	String rootURL = flexProject.getFlexProjectSettings().getRootURL();
        serverConfiguration.setRootURL(StringUtils.isBlank(rootURL) ? null : rootURL);
    	serverConfiguration.setAbsoluteOutputFolder(flexProject.getFlexProjectSettings().getAbsoluteOutputFolder().toFile().getAbsolutePath());
    	serverConfiguration.setServicesCompilerArguments(flexProject.getFlexProjectSettings().hasServicesCompilerArguments());
    	serverConfiguration.setIsAir(flexProject.getFlexProjectSettings().useAIRConfig());
    	serverConfiguration.setServiceSettings(getServiceSettingsOnServer(serverConfiguration));
    	serverConfiguration.setLaunchUrl(getOutputFolderURL(flexProject));
    	for (IContainer src : flexProject.getSourceContainers()) 
        {
    		serverConfiguration.addSourceFolders(src.getLocation().toOSString());
        }
    	
    	String dataModelName = getDataModelName(flexProject);
    	serverConfiguration.setDataModelName(dataModelName);
    	
        return serverConfiguration;
    }
    
    // Reads the service settings from the services-config.xml below the server root
    public static List<?> getServiceSettingsOnServer(ServerConfiguration settings)
    {
        if(settings.hasServicesCompilerArguments())
        {
            IPath absServicesPath = DCRADPathResolverUtility.resolvePath(settings.getServerRoot());
            
            absServicesPath = absServicesPath.removeTrailingSeparator().
            append(J2EE_FLEX_SERVICES_PATH);
            
            try
            {
                ClientConfiguration config = ServicesDependencies
                        .getClientConfiguration(absServicesPath
                                .toString(), null);
                
                return config.getAllServiceSettings();
            }// END OF TRY
            catch(Exception e)
            {
                DCDServicePlugin.log(e.getLocalizedMessage(), e);
            }
        }// END OF IF
        return null;
    }
    
    /**
     * Callers must hold the CMFactory lock. A non-empty alias inserts a new RemoteClass tag after
     * the last tag in place of the first existing one; an empty alias deletes only the first
     * existing RemoteClass tag. The model is closed in every case.
     */
    public static void updateRemoteClassAlias(IFile voFile , String remoteClassName)
		throws IOException, CoreException
	{
		assert CMFactory.hasLockObject();

		if (voFile != null)
		{

			IASModel documentToBeChanged = ASModelProvider.getProvider().getModel(voFile);
			try
			{
				if (!StringUtils.isEmpty(remoteClassName))
				{
					IMetaTagElement element = documentToBeChanged.createMetaTagElement();
					element.setTagName("RemoteClass");
					element.addValue("alias", remoteClassName);
					// The new tag takes the place of the first existing RemoteClass tag.
					IMetaTag[] existingMetatags = getPublicClassNode(documentToBeChanged.getBaseFileNode()).getMetaTagsByName("RemoteClass");
					int start = existingMetatags != null && existingMetatags.length > 0 ? existingMetatags[0].getStart() : -1;
					int length = start < 0 ? 0 : existingMetatags[0].getEnd() - start;

					// if element has been added need to insert it
					IRegion inserted = documentToBeChanged.insertMetaTag(
							element,
							getPublicClassNode(documentToBeChanged.getBaseFileNode()),
							MetaTagInsertPosition.AFTER_LAST_TAG);
					if (start >= 0 && inserted != null)
					{
						try
						{
							// The new tag goes after the old one, or before it when an ASDoc
							// comment comes first.
							new DeleteEdit(inserted.getOffset() <= start ? start + inserted.getLength() : start, length).apply(documentToBeChanged);
						} catch (BadLocationException e)
						{
							ASCorePlugin.log(e.getLocalizedMessage(), e);
						}
					}
				} else
				{
					IClassDefinition cn = getPublicClassNode(documentToBeChanged
							.getBaseFileNode());

					IMetaTag[] existingMetatags = cn.getMetaTagsByName("RemoteClass");

					if (existingMetatags != null && existingMetatags.length > 0)
					{
						IMetaTag existingTag = existingMetatags[0];

						// no remote class name therefore delete the metatag
						// record
						TextEdit edit = null;

						synchronized (CMFactory.getLockObject())
						{
							try
							{
								IMetaTag nodeToBeDeleted = existingTag;
								assert nodeToBeDeleted != null;
								int startOffset = nodeToBeDeleted.getStart();
								int length = nodeToBeDeleted.getEnd() - startOffset;
								edit = new DeleteEdit(startOffset, length);
								edit.apply(documentToBeChanged);
							} catch (BadLocationException e)
							{
								ASCorePlugin.log(e.getLocalizedMessage(), e);
							} catch (MalformedTreeException e)
							{
								ASCorePlugin.log(e.getLocalizedMessage(), e);
							}
						}
					}
				}
			} finally
			{
				documentToBeChanged.close();
			}
		}

	}
	
	 /**
	  * Returns the first public class among the file's top-level definitions, or null when the
	  * node has no file ancestor or the file has no public class.
	  */
	 private static IClassDefinition getPublicClassNode(IASNode node)
	 {
	     assert CMFactory.hasLockObject();
	     
	     if (!(node instanceof IFileNode))
	     {
	         node = node.getAncestorOfType(IFileNode.class);
	     }

	     if (node instanceof IFileNode)
	     {
	         IDefinition[] definitions = ((IFileNode) node).getTopLevelDefinitions(
	                 false, false);
	         for (int i = 0; i < definitions.length; i++)
	         {
	             if (definitions[i] instanceof IClassDefinition
	                     && ((IClassDefinition) definitions[i]).isPublic())
	             {
	                 return (IClassDefinition) definitions[i];
	             }// end if for public class
	         }// end for loop
	         return null;
	     }// end outer if
	     return null;

	 }

	
	/**
	 * Builds "<path>/<package as folders>/<Name>.as"; e.g. path "/src", package "a.b", name "C"
	 * gives "/src/a/b/C.as".
	 */
	public static void updateRemoteClassAlias(IComplexType entity , String path)
		throws IOException,CoreException
	{
		String completePath = new StringBuilder(path).
			append("/").append(entity.getPackageName().replace('.', '/')). //$NON-NLS-1$
			append("/").append(entity.getName()). //$NON-NLS-1$
			append(".as").toString(); //$NON-NLS-1$
		
		synchronized (CMFactory.getLockObject())
		{
			IFile voFile = (IFile) CMFactory.getResourceFromAbsolutePath(completePath);
				updateRemoteClassAlias(voFile, entity.getRemoteClassName());
		}
	}

	/**
	 * Check if there is a class in the default package with the same name as
	 * the one provided
	 * 
	 * @param name
	 */
    public static boolean isDefaultPackageClassWithSameNamePresent(String name)
	{
		synchronized (CMFactory.getLockObject())
		{
			IProject cmProject = CMFactory.getManager().getProjectFor(ServicesManager.getInstance().getActiveProject().getProject());
			IClassNameIndex clsIndex = (IClassNameIndex) cmProject
					.getIndex("className");
			IClassDefinition[] classes = clsIndex.getAllClasses();

			for (IClassDefinition c : classes)
			{
				// Only classes in the unnamed package with the same base name count as a match.
				if (c.getPackageName().equals("")
						&& c.getBaseName().equals(name))
					return true;
			}
			return false;
		}
	}

    public static IContainer getSourceContainer(IActionScriptProject project)
    {
    	return project.getMainSourceContainer();
    }
    
    public static String getSourceContainerLocation(IActionScriptProject project)
    {
    	return getSourceContainer(project).getLocation().toOSString();
    }
    
    private static String getDataModelName(IFlexProject flexProject)
    {
    	IFile file = DataModelProvider.getFmlFile(flexProject);
    	
    	if(file == null)
    	{
    		return "";
    	}// END OF IF FILE IS NULL
    	
    	File absFile = file.getLocation().toFile();
    	
    	try
    	{
    		Model model = DataServicePersistenceManager.loadModel(absFile);
    		
    		// If model is null, return empty string
    		if(model == null)
    		{
    			return "";
    		}// END OF IF
    		
    		return model.getName();
    	}
    	catch(Exception e)
    	{
    		// Since we are not able to load the model log the message and return empty string
    		DCDServicePlugin.log(e.getLocalizedMessage(), e);
    	}// END OF CATCH
    	
    	return "";
    }
    
	//For product runtime
	public static Collection<IResource> getGeneratedFiles(IFile fmlFile, IFlexService service)
	{
		CodeGenerationWrapper wrapper = new CodeGenerationWrapper(fmlFile, getSourceContainer(ServicesManager.getInstance().getActiveProject()).getLocation());
		Map<String, List<IResource>> fileNamesMap = wrapper.getGeneratedFiles();
		
		if(fileNamesMap != null)
		{
			return fileNamesMap.get(service.getName());
		}// END OF IF
		else
		{
			return new ArrayList<IResource>();
		}

	}
	
	//For product runtime
	public static Collection<IResource> getGeneratedFiles(IFile fmlFile, IComplexType entity)
	{
		CodeGenerationWrapper wrapper = new CodeGenerationWrapper(fmlFile, getSourceContainer(ServicesManager.getInstance().getActiveProject()).getLocation());
		Map<String, List<IResource>> fileNamesMap = wrapper.getGeneratedFiles();
		
		if(fileNamesMap != null)
		{
			return fileNamesMap.get(entity.getName());
		}// END OF IF
		else
		{
			return new ArrayList<IResource>();
		}

	}
	
	//For product runtime
	public static boolean isDCDFile(IFile file)
	{
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(file);

		IFile fmlFile = DataModelProvider.getFmlFile(project);

		Collection<IFlexService> services = ServicesManager.getInstance().getServices(project);

		if (services != null)
		{
			for (IFlexService service : services)
			{

				Collection<IResource> files = getGeneratedFiles(fmlFile, service);
				if (findFile(file, files))
				{
					return true;
				}// END OF IF
			}// END OF FOR ITERATING SERVICES
		}// END OF IF SERVICES ARE NOT NULL

		Map<String, IComplexType> entities = ServicesManager.getInstance().getAllTypes(
				project);
		if (entities != null)
		{
			// now search in all entities

			for (IComplexType entity : entities.values())
			{
				Collection<IResource> files = getGeneratedFiles(fmlFile, entity);
				if (findFile(file, files))
				{
					return true;
				}// END OF IF

			}// END OF FOR ALL ENTITIES

		}// END OF IF ENTITIES ARE NOT NULL
		return false;

	}
	
	public static boolean findFile(IFile file, Collection<IResource> files)
	{
		if (files != null)
		{
			return files.contains(file);
		} else
		{
			return false;
		}

	}
	
}// END OF FILE

package com.adobe.flexbuilder.dcrad.codegen;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.internal.IDocumentChange;
import com.adobe.flexbuilder.dcrad.codegen.internal.IModelChange;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;

/**
 * Wizards should use this class to create and apply code changes to the active
 * document. This class acts as a facade which contains all the supported code
 * generation operations related to MXML files.
 */
public class CodeGenerator {
	private List<IModelChange> fModelChanges;
	private List<IDocumentChange> fDocumentChanges;
	private CodeGenerator.ICallBack fModelCallBack;
	private IMXMLModel fModel;
	private MXMLDocument fDocument;
	private boolean fEnableServiceManager = false;
	
	public interface ICallBack
	{
		public void call() throws ModelEditException;
	}
	
	public CodeGenerator()
	{
		fModelChanges = new LinkedList<IModelChange>();
		fDocumentChanges = new LinkedList<IDocumentChange>();
		setDocument(CodeGenerationUtility.getDocument());
	}
	
	/**
	 * Sets the MXMLDocument to which the changes will be applied.
	 * By default the code generation changes apply to the active document.
	 */
	public void setDocument(MXMLDocument document)
	{
		// A null document keeps the previous document, model and service-manager flag unchanged.
		if (document == null) return;
		fDocument = document;		
		fModel = fDocument.getStatefulModel();
		// The model is synced to the source text before it is used, so generated changes are based
		// on the current editor text.
		fModel.getTextProvider().syncToSource();	
		
		IProject project = fModel.getContext().getProject();
		IFlexProject prj = FlexProjectManager.getFlexProjectByName(project.getName());
		// This flag decides whether services are emitted as MXML declarations or reached through a
		// service manager variable. See insertService and ServiceInvocation.apply.
		fEnableServiceManager = prj.getFlexProjectSettings().getEnableServiceManager();
	}
	
	/**
	 * Returns an object which tracks the properties to assign to a component.
	 * 
	 * @param tagName
	 *            Code name of the component, For e.g. mx.rpc.http.mxml.HTTPService
	 * @param namespace
	 *            Namespace of the component, For e.g xmlns="http://www.adobe.com/2006/mxml"
	 * @param container
	 *            If this parameter is not null, The code generator tries to
	 *            insert the specified component in that container. Otherwise
	 *            the component is added to the root tag.
	 * @param position
	 *            The position at which the item is inserted.
	 * @param properties
	 *            set of properties that need to be assigned to the generated component.
	 * @param insertId
	 *            Specifies if the code generator should generate a unique id attribute for the component.
	 * @param idToUse
	 *            Specific id to set. Specify null for this parameter, 
	 *            if you want the code generator to guess the ID.
	 * @return ComponentWrapper which will be used to track the changes.
	 */	
    public ComponentWrapper insertItem(  boolean isDeclaration, String tagName, String namespace, 
    	IInstanceHolder container, IDesignModel.IModelPosition position, Map<String, String> properties,
    	boolean insertId, String idToUse, boolean checkForExistence)
    {    	
    	ComponentWrapper componentWrapper = new ComponentWrapper();
    	componentWrapper.setIsDeclaration(isDeclaration);
    	componentWrapper.setTagName(tagName);
    	componentWrapper.setNamespace(namespace);
    	componentWrapper.setContainer(container);
    	componentWrapper.setPosition(position);
    	componentWrapper.setProperties(properties);
    	componentWrapper.setInsertId(insertId);
    	componentWrapper.setNameToUse(idToUse);
    	componentWrapper.setCheckForExistence(checkForExistence);
    	fModelChanges.add(componentWrapper);
    	return componentWrapper;
    }
    
    /**
     * Generates code which instantiates the service based on the specified service operation.
     * Returns null when the project uses the service manager.
     * 
     * @param operation
     *            The service operation for which the code generation is being
     *            done.
     */
    public ComponentWrapper insertService(IFlexServiceOperation operation)
    {
    	//determine if we need to instantiate a service with component code
    	if (!fEnableServiceManager) {
	    	String serviceName = operation.getService().getName();
	    	Map<String, String> properties = new HashMap<String, String>();
	    	
	    	// Determine the project type and update the server specific properties.
	    	boolean mobileProject = CodeGenerationUtility.isMobileProject();
	    	boolean sparkOnlyProject = CodeGenerationUtility.isSparkOnlyProject();
	    	
	    	// showBusyCursor is set for non-mobile projects whose server type is not "LCDS".
	    	if (!mobileProject && 
	    		!operation.getService().getServerType().equals("LCDS")) {
	    			properties.put("showBusyCursor", "true");
	    	}
	    	
	    	// Skip alert handler for mobile projects and projects w/o mx SDK (spark only).
	    	if (!mobileProject && !sparkOnlyProject) {
	    		properties.put("fault", "Alert.show(event.fault.faultString + '\\n' + event.fault.faultDetail)");
	    	}
	    	
	    	// Only the first character is lowered, e.g. "ProductService" becomes "productService".
	    	// An empty service name throws StringIndexOutOfBoundsException here.
	    	String lowerCaseServiceName = Character.toLowerCase(serviceName.charAt(0))	+ serviceName.substring(1);
	
	    	// create a unique id attribute for the service
	    	lowerCaseServiceName = CodeGenerationUtility.getAutoGeneratedID(fDocument, lowerCaseServiceName, null);
	    	properties.put("id", lowerCaseServiceName);
	    	
	    	// The wrapper is a declaration with an auto-inserted id and an existence check. It is
	    	// only queued here and gets its component instance when apply() runs.
	    	ComponentWrapper wrapper = insertItem(true, serviceName, operation.getService().getPackageName(), null, null, properties, true, null, true);
	    	
	    	if (!mobileProject && !sparkOnlyProject)
	    		insertImport("mx.controls.Alert");
	    	
	    	return wrapper;
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Generates a call responder to be associated with the specified flex service.
     * 
     * @param operation
     *            The service operation to be assigned to the call responder.
     */
    public ComponentWrapper insertCallResponder(IFlexServiceOperation operation)
    {
    	// The responder id is the operation name plus "Result", e.g. "getItems" becomes
    	// "getItemsResult". It is inserted without an existence check.
    	String id = operation.getName() + "Result";
    	return insertItem(true, "mx.rpc.CallResponder", null, null, null, null, true, id, false);
    }
    
    /**
     * Set a literal value for a property of the specified component. 
     * 
     * @param component
     *            The component on which the property needs to be set.
     * @param property
     *            The property to be set.
     * @param value
     *            The value of the property.
     */
    public void setProperty(IComponentInstance component, String property, String value)
    {
    	ComponentWrapper wrapper = new ComponentWrapper();
    	wrapper.setComponentInstance(component);
    	Map<String, String> propertyMap = new HashMap<String, String>();
    	propertyMap.put(property, value);
    	wrapper.setProperties(propertyMap);
    	fModelChanges.add(wrapper);
    }
    
    /**
     * Set a literal value for a property of the specified component. 
     * 
     * @param componentWrapper
     *            The component wrapper on which, the property needs to be set.
     * @param property
     *            The property to be set.
     * @param value
     *            The value of the property.
     */
    public void setProperty(ComponentWrapper componentWrapper, String property, String value)
    {
    	ComponentWrapper wrapper = new ComponentWrapper();
    	// The target component is resolved from the source wrapper only when apply() runs. The
    	// source wrapper must therefore be queued earlier in the model change list.
    	wrapper.setSourceWrapper(componentWrapper);
    	Map<String, String> propertyMap = new HashMap<String, String>();
    	propertyMap.put(property, value);
    	wrapper.setProperties(propertyMap);
    	fModelChanges.add(wrapper);
    }
    
    /**
     * Sets the provided id to the specified component.
     */
    public void setId(ComponentWrapper componentWrapper, String id, boolean isDeclaration)
    {
    	ComponentWrapper wrapper = new ComponentWrapper();
    	// With insertId set and a non-null id, ComponentWrapper.apply only sets the id and ignores
    	// any properties.
    	wrapper.setSourceWrapper(componentWrapper);
    	wrapper.setInsertId(true);
    	wrapper.setId(id);
    	wrapper.setIsDeclaration(isDeclaration);
    	fModelChanges.add(wrapper);
    }
    
    /**
     * Creates necessary code to insert databinding source -> destination.    
     */
    public void insertBinding(IComponentInstance destinationInstance, 
    		ComponentWrapper sourceWrapper, String destinationProperty, 
    		boolean needsTypeConversion, String propertyValue, boolean useFirst, boolean useAsyncListView)
    {
    	DataBindingInserter inserter = new DataBindingInserter();
    	inserter.setDestinationInstance(destinationInstance);
    	inserter.setSourceWrapper(sourceWrapper);
    	inserter.setDataProperty(destinationProperty);
    	inserter.setNeedsConversion(needsTypeConversion);
    	inserter.setFieldName(propertyValue);
    	inserter.setUseFirstElement(useFirst);
    	inserter.setUseAsyncListView(useAsyncListView);
    	fModelChanges.add(inserter);
    }
    
    /**
     * Creates necessary code to insert databinding source -> destination.    
     */
    public void insertBinding(ComponentWrapper destinationWrapper, 
    		ComponentWrapper sourceWrapper, String destinationProperty, 
    		boolean needsTypeConversion, String propertyValue, boolean useFirst, boolean useAsyncListView)
    {
    	DataBindingInserter inserter = new DataBindingInserter();
    	inserter.setDestinationWrapper(destinationWrapper);
    	inserter.setSourceWrapper(sourceWrapper);
    	inserter.setDataProperty(destinationProperty);
    	inserter.setNeedsConversion(needsTypeConversion);
    	inserter.setFieldName(propertyValue);
    	inserter.setUseFirstElement(useFirst);
    	inserter.setUseAsyncListView(useAsyncListView);
    	fModelChanges.add(inserter);
    }
    
    /**
     * Creates code which invokes a web service using the specified service operation, 
     * responder wrapper and the service wrapper if specified.
     * 
     * @param operation
     *            The service operation which will be invoked.
     * @param responder
     *            The responder to be assigned to the service invocation
     * @param service
     *            The service which needs to be invoked.
     * @param generateComment
     *            Indicates if the arguments of the webservice should be represented as comments. 
     */   
    public ServiceInvocation createServiceInvocation(IFlexServiceOperation operation, 
    		ComponentWrapper responder, ComponentWrapper service, boolean generateComment)
    {
    	ServiceInvocation serviceInvocation = new ServiceInvocation();
    	serviceInvocation.setOperation(operation);
    	serviceInvocation.setResponderWrapper(responder);
    	serviceInvocation.setServiceWrapper(service);
    	serviceInvocation.setGenerateComments(generateComment);
    	fModelChanges.add(serviceInvocation);
    	return serviceInvocation;
    }
   
    /**
     * Insert the specified import into MXMLDocument
     * 
     * @param className
     *            The fully qualified name of the class which will be imported.
     */
    public void insertImport(String className)
    {
    	ImportInserter importInserter = new ImportInserter();
    	importInserter.setImportName(className);
    	fDocumentChanges.add(importInserter);
    }
    
    /**
     * Inserts the specified function into the Flash MXMLDocument. The body of
     * the function could be generated by the code generator or could be
     * specified by the caller. If needed, the code generator uses the generated
     * service invocations to generate the body of the function.
     * 
     * @param componentInstance
     *            The instance for which the function body is being generated.
     * @param functionName
     *            The name of the function.
     * @param body
     *            The body of the function.
     * @param attribute
     *            Defines if the function is associated with the specified
     *            instance through a mxml attribute.
     */
    public FunctionInserter insertFunction(IComponentInstance componentInstance, String functionName, String body, String attribute)
    {
    	FunctionInserter inserter = new FunctionInserter();
    	inserter.setBody(body);
    	inserter.setComponentInstance(componentInstance);
    	inserter.setEventName(attribute);
    	inserter.setName(functionName);    	
    	fDocumentChanges.add(inserter);
    	return inserter;
    }
    
    /**
     * Inserts the specified function into the Flash MXMLDocument. The body of
     * the function could be generated by the code generator or could be
     * specified by the caller. If needed, the code generator uses the generated
     * service invocations to generate the body of the function.
     * 
     * @param componentInstance
     *            The instance for which the function body is being generated.
     * @param functionName
     *            The name of the function.
     * @param body
     *            The body of the function.
     * @param attribute
     *            Defines if the function is associated with the specified
     *            instance through a mxml attribute.
     * @param metaTagElements
     *            An array of meta tags which will be associated with the
     *            function.
     */
    public FunctionInserter insertFunction(IComponentInstance componentInstance, String functionName, String body, 
    		String attribute, MetaTagElement[] metaTagElements)
    {
    	FunctionInserter inserter = new FunctionInserter();
    	inserter.setBody(body);
    	inserter.setComponentInstance(componentInstance);
    	inserter.setEventName(attribute);
    	inserter.setName(functionName);
    	inserter.setMetaTagElements(metaTagElements);
    	fDocumentChanges.add(inserter);
    	return inserter;
    }
    
    /**
     * Inserts the specified function into the Flash MXMLDocument. The body of
     * the function could be generated by the code generator or could be
     * specified by the caller. If needed, the code generator uses the generated
     * service invocations to generate the body of the function.
     * 
     * @param componentInstance
     *            The instance for which the function body is being generated.
     * @param functionName
     *            The name of the function.
     * @param invocation
     *            The service invocations which represent body of the function.
     * @param attribute
     *            Defines if the function is associated with the specified
     *            instance through a mxml attribute.
     */
    public FunctionInserter insertFunction(IComponentInstance componentInstance, String functionName, ServiceInvocation invocation, 
    	String attribute)
    {
    	FunctionInserter inserter = new FunctionInserter();
    	inserter.setInvocation(invocation);
    	inserter.setComponentInstance(componentInstance);
    	inserter.setEventName(attribute);
    	inserter.setName(functionName);
    	inserter.setBody(null);
    	fDocumentChanges.add(inserter);
    	return inserter;
    }
    
    /**
     * Inserts the specified event handler function into the Flash MXMLDocument. The body of
     * the function could be generated by the code generator or could be
     * specified by the caller. If needed, the code generator uses the generated
     * service invocations to generate the body of the function.
     * 
     * @param functionName
     *            The name of the function.
     * @param body
     *            The body of the function.
     * @param attribute
     *            Defines if the function is associated with the specified
     *            instance through a mxml attribute.
     * @param component
     *            The component for which the function body is being generated.
     */
    public FunctionInserter insertFunction(String functionName, String body, String attribute, ComponentWrapper component)
	{
		// The base insertFunction already queues this inserter. The wrapper is attached afterwards
		// and resolved to its component instance at apply time.
		FunctionInserter inserter = insertFunction(null, functionName, body, attribute);
		inserter.setWrapper(component);
		return inserter;
	}
    
    /**
     * Inserts the service operation interface function.
     */
    public FunctionInserter insertFunction(IFlexServiceOperation operation, ServiceInvocation invocation)
    {
    	FunctionInserter inserter = new FunctionInserter();
    	// A non-event-handler inserter generates the operation's interface function from the
    	// invocation. The function name comes back from CodeGenerationUtility.
    	inserter.setIsEventHandler(false);
    	inserter.setOperation(operation);
    	inserter.setInvocation(invocation);
    	fDocumentChanges.add(inserter);
    	return inserter;
    }

    /**
     * Appends a body to an existing method contained in the Flash MXMLDocument.
     * 
     * @param function
     *            The method which needs to be updated.
     * @param body
     *            The new body of the method.
     */
    public FunctionInserter appendToFunction(IFunctionDefinition function, String body)
    {
    	FunctionInserter inserter = new FunctionInserter();
    	// Append mode only takes effect when a function is also set. Otherwise apply() falls back
    	// to inserting a new function.
    	inserter.setAppend(true);
    	inserter.setBody(body);
    	inserter.setFunction(function);    	
    	fDocumentChanges.add(inserter);
    	return inserter;
    }
    
    /**
     * Appends a body which represents the specified service invocation to an existing method contained in the Flash MXMLDocument.
     * 
     * @param function
     *            The method which needs to be updated.
     * @param invocation
     *            The service invocation which needs to be appended to the specified method.
     */
    public FunctionInserter appendToFunction(IFunctionDefinition function, ServiceInvocation invocation)
    {
    	FunctionInserter inserter = new FunctionInserter();
    	inserter.setAppend(true);
    	inserter.setInvocation(invocation);
    	inserter.setFunction(function);
    	inserter.setBody(null);
    	fDocumentChanges.add(inserter);
    	return inserter;
    }

    /**
     * Declare the specified variable in the Flash MXMLDocument.
     * 
     * @param modifiers
     *            The modifiers to be added to the variable. For e.g private,
     *            public, protected.
     * @param name
     *            Name of the variable.
     * @param type
     *            Type of the variable.
     * @param isDeclaration
     *            Indicates if the variable is declared.
     * @param definition
     *            The value to be assigned to the variable.
     */
    public void insertVariable(String modifiers, String name, String type, boolean isDeclaration, String definition)
    {
    	VariableInserter inserter = new VariableInserter();
    	inserter.setNamespace(modifiers);
    	inserter.setVariableName(name);
    	inserter.setType(type);
    	inserter.setIsDeclaration(isDeclaration);
    	inserter.setDefinition(definition);
    	fDocumentChanges.add(inserter);
    }
    
    /**
     * Declare the specified variable in the Flash MXMLDocument.
     * 
     * @param modifiers
     *            The modifiers to be added to the variable. For e.g private,
     *            public, protected.
     * @param name
     *            Name of the variable.
     * @param type
     *            Type of the variable.
     * @param isDeclaration
     *            Indicates if the variable is declared.
     * @param definition
     *            The value to be assigned to the variable.
     * @param metaTagElements
     *            The MetaTagElements assigned to the variable E.g the Bindable
     *            meta tag.
     */
    public void insertVariable(String modifiers, String name, String type, boolean isDeclaration, String definition,
    	MetaTagElement[] metaTagElements)
    {
    	VariableInserter inserter = new VariableInserter();
    	inserter.setNamespace(modifiers);
    	inserter.setVariableName(name);
    	inserter.setType(type);
    	inserter.setIsDeclaration(isDeclaration);
    	inserter.setDefinition(definition);
    	inserter.setMetaTagElements(metaTagElements);
    	fDocumentChanges.add(inserter);
    }
    
    /**
     * Allows the caller to get an object which represents a component in the MXMLModel. 
     * The caller can explicitly set properties and perform other operations on the 
     * returned component wrapper.
     */
    public ComponentWrapper getComponentWrapper(IComponentInstance componentInstance)
    {
    	ComponentWrapper wrapper = new ComponentWrapper();
    	wrapper.setComponentInstance(componentInstance);
    	return wrapper;
    }    
    
    /**
     * Allows the caller to inject a custom callback which can work 
     * directly on the MXMLModel.
     */
    public void addModelCallBack(ICallBack callback)
    {
    	// Only one callback is kept, so a second call replaces the first. The callback runs after
    	// all queued model changes, inside the same edit batch.
    	fModelCallBack = callback;
    }
    
    /**
     * Applies the code changes to the MXMLDocument model.
     *      
     * @param save
     *            Flag to perform a save operation after applying the changes.
     */
    public void apply(boolean save) throws ModelEditException {
		// Nothing is applied when setDocument never received a non-null document. In that case the
		// queued changes stay in the lists.
		if (fModel != null && fDocument != null) {
			// get the active editorpart and see if the editor is dirty. If the
			// editor is not dirty before the application, then we need to do a
			// save.
			IEditorPart editor = EditorUtility.getActiveEditorPart();
			// The editor is saved afterwards only if it was clean before the changes. A document
			// that already had unsaved edits is left dirty for the user. Without an active editor
			// no save happens.
			boolean needsSave = true;
			if (editor != null) 
				needsSave = editor.isDirty();

			this.applyModelChanges();
			this.applyDocumentChanges();
			
			if (save && editor != null && !needsSave)
				editor.doSave(null);
		}
	}
    
    /**
     * Apply the changes to the active document.	      
     */
    public void apply() throws ModelEditException
    {
    	apply(false);
    }
    
    private void applyModelChanges() throws ModelEditException
    {
    	// Model changes are applied before document changes in apply(). ServiceInvocation and
    	// FunctionInserter read component instances and invocation strings that only exist once
    	// the model changes have run.
    	if (fModelChanges.size() == 0 && fModelCallBack == null) return;
    	
		// All model changes and the callback share one edit batch. The finally block ends the
		// batch even when a change or the callback throws, so the model is never left inside an
		// open batch.
		this.fModel.beginEditBatch();
		try {
			for (IModelChange change : this.fModelChanges) {
				change.apply();
			}
			if (fModelCallBack != null)
				fModelCallBack.call();
		} finally {
			this.fModel.endEditBatch();
		}
    }
    
	private void applyDocumentChanges() {
		if (fDocumentChanges.size() == 0)
			return;

		// Document changes run inside one rewrite session. If a caller already opened a session it
		// is reused and left open. Otherwise a SEQUENTIAL session is started here and must be
		// stopped in the finally block.
		DocumentRewriteSession session = ((IDocumentExtension4) fDocument)
				.getActiveRewriteSession();
		// true when a rewrite session was already active before this call
		boolean hasActiveSequentialSession = true;
		if (session == null) {
			session = ((IDocumentExtension4) fDocument)
					.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			hasActiveSequentialSession = false;
		}

		try {
			// apply imports first
			for (IDocumentChange change : this.fDocumentChanges) {
				if (change.isImport())
					change.apply();
			}

			// apply variables next
			for (IDocumentChange change : this.fDocumentChanges) {
				if (change.isVariable())
					change.apply();
			}
			
			// apply the remaining changes
			for (IDocumentChange change : this.fDocumentChanges) {
				if (!change.isImport() && !change.isVariable()) {
					change.apply();
				}
			}

			// organize imports only if user has selected this preference
			if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports"))
				fDocument.organizeImports(false);
		} finally {
			// if this application created the rewrite session then stop it
			if (!hasActiveSequentialSession)
				((IDocumentExtension4) fDocument).stopRewriteSession(session);
		}

	}
    
    /**
	 * Tracks the changes that are made to an existing/new ComponentInstance in
	 * the MXMLDocument. This method does not commit the changes directly to the
	 * MXMLDocument, the caller has to explicitly invoke the
	 * CodeGenerator.apply() method.
	 * 
	 */
    public class ComponentWrapper implements IModelChange
    {
    	private IComponentInstance fComponentInstance;
    	private ComponentWrapper fSourceWrapper;
    	private String fTagName, fNamespace;
    	private IInstanceHolder fContainer;    	
    	private IDesignModel.IModelPosition fPosition;
    	private boolean fCheckForExistence = false;
    	private boolean fInsertId = false;
    	private String fNameToUse;
    	private boolean fIsDeclaration = false;
    	private Map<String, String> fProperties;
    	private String fId;
    	
    	/**
    	 * Returns the component instance which was added to the root tag.
    	 */
    	public IComponentInstance getComponentInstance()
    	{
    		return this.fComponentInstance;
    	}
    	    	
    	public void setId(String id)
    	{
    		fId = id;
    	}
    	
    	public void setSourceWrapper(ComponentWrapper componentWrapper)
    	{
    		fSourceWrapper = componentWrapper;
    	}
    	
    	public void setComponentInstance(IComponentInstance componentInstance)
    	{
    		fComponentInstance = componentInstance;
    	}
    	
    	public void setTagName(String tagName)
    	{
    		fTagName = tagName;
    	}
    	
    	public void setNamespace(String ns)
    	{
    		fNamespace = ns;
    	}
    	
    	public void setContainer(IInstanceHolder container)
    	{
    		fContainer = container;
    	}
    	
    	public void setPosition(IDesignModel.IModelPosition position)
    	{
    		fPosition = position;
    	}
    	
    	public void setCheckForExistence(boolean flag)
    	{
    		fCheckForExistence = flag;
    	}
    	
    	public void setInsertId(boolean flag)
    	{
    		fInsertId = flag;
    	}
    	
    	public void setNameToUse(String nameToUse)
    	{
    		fNameToUse = nameToUse;
    	}
    	
    	public void setIsDeclaration(boolean flag)
    	{
    		fIsDeclaration = flag;
    	}
    	
    	public void setProperties(Map<String, String> properties)
    	{
    		fProperties = properties;
    	}

		@Override
		public void apply() throws ModelEditException {
			
			// A wrapper created from another wrapper resolves to that wrapper's instance. This
			// works only if the source wrapper was applied before this one.
			if ((fComponentInstance == null) && (fSourceWrapper != null))
				fComponentInstance = fSourceWrapper.getComponentInstance();

			if (fComponentInstance != null) {
				// An explicit id replaces only the id, and the queued properties are skipped.
				if (fInsertId && fId != null) {
					fComponentInstance.setID(fId);
					return;
				}

				CodeGenerationUtility.assignComponentProperties(fComponentInstance, fProperties, fInsertId, 
						fNameToUse, true, fIsDeclaration);
			} else {
				// Declarations go through insertDeclaration, which also assigns properties. The
				// container and position are not used in this branch.
				if (fIsDeclaration) {
					fComponentInstance = CodeGenerationUtility.insertDeclaration(fModel, fTagName,
							fNamespace, fNameToUse, fProperties, fInsertId, fCheckForExistence, true);
				} else {
					if (fContainer == null) {
						// With no container given, the component is placed in the root tag of the
						// model.
						fContainer = (IInstanceHolder) fModel.getRootItem();
					}
		
					if (fPosition == null) {
						fPosition = fContainer.getInsertionPosition(3);
					}
			
					fComponentInstance = CodeGenerationUtility.insertComponent(fModel, fTagName,
							fNamespace, fContainer, fPosition, fCheckForExistence);
					
					CodeGenerationUtility.assignComponentProperties(fComponentInstance, fProperties, fInsertId, 
							fNameToUse, true, fIsDeclaration);
				}
			}
		}
    }
    
    /**
	 * Tracks the changes that are made to an MXMLDocument. This method does not
	 * commit the changes directly to the MXMLDocument, the caller has to
	 * explicitly invoke the CodeGenerator.apply() method.
	 * 
	 */
    public class ImportInserter implements IDocumentChange
    {
    	private String fImportName;
    	    	    	
    	public void setImportName(String importName) 
    	{
			fImportName = importName;
		}

		@Override
		public void apply() {
			CodeGenerationUtility.insertImport(fDocument, 
					fImportName);						
		}
		
		@Override
		public boolean isImport() {
			return true;
		}
		
		@Override
		public boolean isVariable() {
			return false;
		}
    }
    
    /**
	 * Tracks the changes that are made to an MXMLDocument. This method does not
	 * commit the changes directly to the MXMLDocument, the caller has to
	 * explicitly invoke the CodeGenerator.apply() method.
	 * 
	 */
    public class FunctionInserter implements IDocumentChange
    {
    	private String fName;
    	private String fEventName;
    	private String fBody;
    	private IComponentInstance fComponentInstance;
    	private ComponentWrapper fWrapper;
    	private IRegion fInsertedRegion;
    	private boolean fAppend = false;
		private IFunctionDefinition fFunction;
		private ServiceInvocation fInvocation;
		private boolean fIsEventHandler = true;
		private IFlexServiceOperation fOperation;
		private MetaTagElement[] fMetaTagElements;
		    	
		public MetaTagElement[] getMetaTagElements() {
			return fMetaTagElements;
		}
		public void setMetaTagElements(MetaTagElement[] metaTagElements) {
			fMetaTagElements = metaTagElements;
		}
		public void setName(String name)
		{
			fName = name;
		}
		
		public void setEventName(String eventName)
		{
			fEventName = eventName;
		}
		
		public void setBody(String body)
		{
			fBody = body;
		}
		
		public void setComponentInstance(IComponentInstance componentInstance)
		{
			fComponentInstance = componentInstance;
		}
				
		public void setWrapper(ComponentWrapper wrapper)
		{
			fWrapper = wrapper;
		}
		/* it is the caller's responsibility to ensure that this function is called only after the changes 
		are applied to the active document. */
		public IRegion getInsertedRegion()
		{
			// The region is looked up again by function name, so it reflects offsets after later
			// edits. If the lookup fails, the region recorded during apply() is returned, which
			// may be null.
			IFunctionDefinition function = CodeGenerationUtility.getFunctionDefinition(this.fName, fDocument);
    		if (function != null) {
    			fInsertedRegion = new Region(function.getStart(), function.getEnd() - function.getStart());
    		}
    		
    		return this.fInsertedRegion;
		}
				
		public void setAppend(boolean flag)
		{
			this.fAppend = flag;
		}
		
		public void setFunction(IFunctionDefinition function)
		{
			this.fFunction = function;
		}
		
		public void setInvocation(ServiceInvocation invocation)
		{
			this.fInvocation = invocation;
		}
		
		public void setIsEventHandler(boolean flag)
		{
			fIsEventHandler = flag;
		}
		
		public void setOperation(IFlexServiceOperation operation)
		{
			fOperation = operation;
		}
    	    	
		@Override
		public void apply() {
			if (!fIsEventHandler) {
				Pair<IRegion, String> insertFunctionData = CodeGenerationUtility.insertFunction(fDocument, fOperation, 
					fInvocation.getInvocationString());
				fInsertedRegion = insertFunctionData.getLeft();
				fName = insertFunctionData.getRight();
			} else {
				if (fComponentInstance == null && fWrapper != null)
					fComponentInstance = fWrapper.getComponentInstance();
	
				String newline = EditorUtility.getWorkspaceOrSystemLineDelimiter();
	
				// A null body means the invocation string is the whole body. A supplied body gets
				// the invocation appended on a new line. With neither a body nor an invocation,
				// this throws NullPointerException.
				if (this.fBody == null) {
					this.fBody = fInvocation.getInvocationString();
				} else if (this.fInvocation != null) {
					this.fBody = this.fBody + newline
							+ fInvocation.getInvocationString();
				}
	
				if (this.fAppend && this.fFunction != null) {
					List<Pair<Integer, String>> changes = new ArrayList<Pair<Integer, String>>();
	    			// append to the start of the function.
	    			changes.add(new Pair<Integer, String>(0, this.fBody));
	    			this.fName = this.fFunction.getBaseName();
	    			this.fInsertedRegion = CodeGenerationUtility.appendToMethod(this.fFunction, changes, fDocument, true);
	    		}
	    		else {
	        			fInsertedRegion = CodeGenerationUtility.insertFunction(this.fComponentInstance, this.fEventName, 
	        				this.fName, this.fBody, this.fMetaTagElements);
	    		}
			}
    		
    		assert this.fInsertedRegion != null;
    		
    		try {
				final MXMLAutoIndent indent = new MXMLAutoIndent();    			
				// The inserted region is converted to a line range so MXMLAutoIndent can re-indent
				// the whole generated block. A missing region fails the assert above when
				// assertions are enabled, or throws a NullPointerException here otherwise.
				int startLine = fDocument.getLineOfOffset(this.fInsertedRegion.getOffset());
    			int endLine = fDocument.getLineOfOffset(this.fInsertedRegion.getOffset() + this.fInsertedRegion.getLength());
    			indent.correctIndentation(fDocument, startLine, endLine);
			} catch (BadLocationException e) {
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}															
			
		}
		
		@Override
		public boolean isImport() {
			return false;
		}
		
		@Override
		public boolean isVariable() {
			return false;
		}		
    }
    
    /**
	 * Tracks the changes that are made to the a MXMLDocument. This method does
	 * not commit the changes directly to the MXMLDocument, the caller has to
	 * explicitly invoke the CodeGenerator.apply() method.
	 * 
	 */
    public class VariableInserter implements IDocumentChange
    { 	
    	private String fVariableName;
    	private String fNamespace;
    	private ArrayList<String> fModifiers = new ArrayList<String>();
    	private String ftype;
    	private boolean fIsDeclaration;
    	private String fDefinition;
    	private MetaTagElement[] fMetaTagElements;
    	
		public MetaTagElement[] getMetaTagElements() {
			return fMetaTagElements;
		}
		public void setMetaTagElements(MetaTagElement[] metaTagElements) {
			this.fMetaTagElements = metaTagElements;
		}
		public String getVariableName() {
			return fVariableName;
		}
		public void setVariableName(String variableName) {
			this.fVariableName = variableName;
		}
		public String getNamespace() {
			return fNamespace;
		}
		public void setNamespace(String namespace) {
			this.fNamespace = namespace;
		}
		public void addModifier(String modifier)
		{
			fModifiers.add(modifier);
		}
		public String gettype() {
			return ftype;
		}
		public void setType(String type) {
			this.ftype = type;
		}
		public boolean isIsDeclaration() {
			return fIsDeclaration;
		}
		public void setIsDeclaration(boolean isDeclaration) {
			this.fIsDeclaration = isDeclaration;
		}
		public String getDefinition() {
			return fDefinition;
		}
		public void setDefinition(String definition) {
			this.fDefinition = definition;
		}
		@Override
		public void apply() {
			IVariableElement variableElement = fDocument
					.createVariableElement();
			variableElement.setName(this.fVariableName);
			variableElement.setNamespace(this.fNamespace);
			variableElement.setType(this.ftype);
			variableElement.setMetaTagElements(this.fMetaTagElements);
			// A definition is attached only to non-declared variables. insertVariable passes false
			// to give the service variable its initializer.
			if (!fIsDeclaration)
				variableElement.setDefinition(fDefinition);
			
			for (int i = 0; i < fModifiers.size(); i++)
				variableElement.addModifier(fModifiers.get(i));
			
			IClassDefinition definition = null;
			
			// The MXML class is read under the code model's lock object. The variable is silently
			// not inserted when no class definition is available.
			synchronized (CMFactory.getLockObject()) {
				definition = fDocument.getClassBridge()
				.getMXMLClass();
			}
			if (definition != null) {
				fDocument.insertVariable(variableElement,
						definition.getNode(), VariableInsertPosition.DEFAULT,
						-1);
			}
		}
		
		@Override
		public boolean isImport() {
			return false;
		}

		@Override
		public boolean isVariable() {
			return true;
		}
    }
    
    public class ServiceInvocation implements IModelChange
    {
    	private ComponentWrapper fResponderWrapper;
    	private ComponentWrapper fServiceWrapper;
    	private IComponentInstance fServiceInstance;
    	private IComponentInstance fResponderInstance;
    	private IFlexServiceOperation fOperation;
		private String fInvocationString;
		private String fArgumentsString;
		private boolean fGenerateComments;
		    	
		/**
		 * Returns a String which represents the service invocation.
		 */
    	public String getInvocationString()
    	{
    		return this.fInvocationString;
    	}
    	
    	/**
		 * Returns a String which represents the parameters of the service invocation. 
		 * This method should be called after the changes to the document are applied.
		 * The parameters to the service invocation is encoded in this string.
		 */
    	public String getArgumentsString()
    	{
    		return this.fArgumentsString;
    	}
    	
    	public void setArgumentString(String value)
    	{
    		this.fArgumentsString = value;
    	}
    	
    	public void setResponderWrapper(ComponentWrapper responder)
    	{
    		this.fResponderWrapper = responder;
    	}
    	    	    
    	public void setServiceWrapper(ComponentWrapper service)
    	{
    		this.fServiceWrapper = service;
    	}
    	
    	public void setServiceInstance(IComponentInstance instance)
    	{
    		this.fServiceInstance = instance;
    	}
    	
    	public void setResponderInstance(IComponentInstance instance)
    	{
    		this.fResponderInstance = instance;
    	}
    	
    	public void setOperation(IFlexServiceOperation operation)
    	{
    		this.fOperation = operation;
    	}
    	
    	public void setGenerateComments(boolean value)
    	{
    		this.fGenerateComments = value;
    	}

		@Override
		public void apply() {
			
			// A preset argument string set through setArgumentString is kept. Otherwise it is
			// derived from the operation.
			if (this.fArgumentsString == null)
    			fArgumentsString = CodeGenerationUtility.getArgumentsString(fOperation);

    		/* if the caller has asked for comments and we found some parameters, 
    		 * then prefix the arguments with a comment */
    		if (this.fGenerateComments) {
    			if (this.fArgumentsString != null && this.fArgumentsString.length() > 0) {
    				// The comment is prefixed only when arguments exist, so an empty argument list
    				// stays "()".
    				String comments = "/*" + Messages.getString("CodeGeneration.argumentComments") + " */ ";
    				this.fArgumentsString = comments + this.fArgumentsString;
    			}
    		}
    		
    		if (this.fResponderInstance == null && this.fResponderWrapper != null)
    			this.fResponderInstance = this.fResponderWrapper.getComponentInstance();

    		if (this.fServiceInstance == null && this.fServiceWrapper != null)
    			this.fServiceInstance = this.fServiceWrapper.getComponentInstance();
    		
    		StringBuilder builder = new StringBuilder();
    		// The responder must already be resolved here. A responder wrapper that has not been
    		// applied leaves this null and throws. The result looks like "getItemsResult.token =
    		// svc.getItems(args);".
    		builder.append(this.fResponderInstance.getID() + ".token = ");
    		
    		String serviceInstance = null;
    		
    		// without the service manager the service component's id is invoked directly
    		if (! fEnableServiceManager) {
    			assert this.fServiceInstance != null;
    			serviceInstance = this.fServiceInstance.getID();
    		}    			
    		else { 
    			//service instance could be represented by a service manager.
    			//check to see if we already have a service variable. 
    			IFlexService service = fOperation.getService();
    			String serviceFullyQualifiedName = service.getName();
    			// Without a package, the plain service name serves as the fully qualified name
    			// used for the lookup and the import.
    			if (!StringUtils.isEmpty(service.getPackageName()))
    				serviceFullyQualifiedName = service.getPackageName() + "." + service.getName();
    	
    			IVariableDefinition savedDefn = CodeGenerationUtility.getVariableForService(fDocument, serviceFullyQualifiedName);
    			
    			// The first invocation for a service adds a protected variable initialised from
    			// the manager's getInstance(). Later invocations reuse the existing variable's
    			// name.
    			if (savedDefn == null)
    			{
    				// add a new service to the service manager here.
    				ServiceManagerUtility manUtil = new ServiceManagerUtility();

    				String modelId = manUtil.createServiceInstance(
    						ServicesManager.getInstance().getActiveProject(),
    						service);

    				String managerFullyQualifiedName = manUtil.getServiceManagerClassName();
    				if (!StringUtils.isEmpty(manUtil.getPackageName()))
    					managerFullyQualifiedName = manUtil.getPackageName() + "." + manUtil.getServiceManagerClassName();
    	
    				// These imports and the variable are queued as document changes. They take
    				// effect because apply() runs document changes after all model changes.
    				insertImport(managerFullyQualifiedName);
    				String lowerCaseServiceName = service.getName();
    				lowerCaseServiceName = Character.toLowerCase(lowerCaseServiceName.charAt(0))
    						+ lowerCaseServiceName.substring(1);

    				serviceInstance = service.getName();
    				lowerCaseServiceName = CodeGenerationUtility.getAutoGeneratedID(fDocument, lowerCaseServiceName, null);
    				
    				String value = manUtil.getServiceManagerClassName() + ".getInstance()." + modelId;
    				
    				insertVariable("protected", lowerCaseServiceName, service.getName(), false,
    						value);
    				
    				serviceInstance = lowerCaseServiceName;
    				insertImport(serviceFullyQualifiedName);
    			}
    			else {
    				serviceInstance = savedDefn.getBaseName();
    			}
    		}
    		
    		builder.append(serviceInstance + "." + fOperation.getName() + "(" +
									fArgumentsString + ")" + ";");
    		fInvocationString = builder.toString();
		}
		
    }
    
    public class DataBindingInserter implements IModelChange
    {
    	private IComponentInstance fDestinationInstance;
    	private ComponentWrapper fDestinationWrapper;
    	private String fDataProperty;
    	private IComponentInstance fSourceInstance;
    	private ComponentWrapper fSourceWrapper;

    	private boolean fNeedsConversion;
		private String fFieldName;
		private boolean fUseFirstElement;
		private boolean fUseAsyncListView;
		
		public void setDestinationInstance(IComponentInstance instance)
		{
			fDestinationInstance = instance;
		}
		
		public void setDestinationWrapper(ComponentWrapper wrapper)
		{
			fDestinationWrapper = wrapper;
		}
		
		public void setDataProperty(String property)
		{
			fDataProperty = property;
		}
		
		public void setSourceInstance(IComponentInstance instance)
		{
			fSourceInstance = instance;
		}
		
		public void setSourceWrapper(ComponentWrapper wrapper)
		{
			fSourceWrapper = wrapper;
		}
		
		public void setNeedsConversion(boolean flag)
		{
			fNeedsConversion = flag;
		}
		
		public void setFieldName(String field)
		{
			fFieldName = field;
		}
		
		public void setUseFirstElement(boolean flag)
		{
			fUseFirstElement = flag;
		}
		
		public void setUseAsyncListView(boolean flag)
		{
			fUseAsyncListView = flag;
		}
		
		public void apply() throws ModelEditException
		{    		
    		if (fDestinationInstance == null && fDestinationWrapper != null)
    			fDestinationInstance = fDestinationWrapper.getComponentInstance();
    		
    		if (fSourceInstance == null && fSourceWrapper != null)
    			fSourceInstance = fSourceWrapper.getComponentInstance();
    		
			StringBuilder value = new StringBuilder();

			value.append("{");

			StringBuilder builder = new StringBuilder();
			builder.append("lastResult");

			// The source path is built as lastResult, then [0] if requested, then .field, e.g.
			// "lastResult[0].name".
			if (fUseFirstElement)
				builder.append("[0]");

			if (fFieldName != null && fFieldName.length() > 0) {
				builder.append("." + fFieldName);
			}

			// Conversion wraps the path in TypeUtility.convertToCollection, e.g.
			// "{svc.convertToCollection(...)}" style binding, and queues the TypeUtility import.
			if (fNeedsConversion) {
				value.append("TypeUtility.convertToCollection");
				value.append("(" + fSourceInstance.getID() + "."
						+ builder + ")");

				insertImport("com.adobe.serializers.utility.TypeUtility");
			} else {
				value.append(fSourceInstance.getID() + "." + builder);
			}

			value.append("}");
			
			if (this.fUseAsyncListView) {
				IComponentInstance asyncListViewElement = null;
				// An existing AsyncListView child under the property is reused, so repeated
				// bindings do not nest a second one.
				Object o = fDestinationInstance.getPropertyValue(fDataProperty);
				if (o != null && o instanceof IComponentInstance) {
					IComponentInstance e = (IComponentInstance) o;
					if (e.isInstanceOf("mx.collections.AsyncListView"))
						asyncListViewElement = e;
				}
				
				IComponentInstance instance = null;
				if (asyncListViewElement == null)
					instance = CodeGenerationUtility.insertChildTag(fDestinationInstance, 
							fDataProperty, "mx.collections.AsyncListView");
				else
					instance = asyncListViewElement;
				
				// With AsyncListView, the binding goes on the view's "list" property instead of on
				// the destination property.
				CodeGenerationUtility.setPropertyInAllStates(instance, "list", value.toString());
			} else { 				
				CodeGenerationUtility.setPropertyInAllStates(fDestinationInstance, fDataProperty, 
					value.toString());
				}
			}
    }
}

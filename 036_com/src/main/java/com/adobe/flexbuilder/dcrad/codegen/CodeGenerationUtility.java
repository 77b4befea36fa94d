/*
 * Adds data-service code to the MXML document open in the editor. It checks that the document and
 * project are ready, inserts service and CallResponder declarations (or child tags for documents
 * older than MXML 4), and picks ids and function names that do not clash with existing ones. It
 * creates event handlers and service-call functions and appends lines to existing functions.
 * Binding a component to an operation is handed to a configurator from
 * ComponentConfigurationExtensionPointManager. Every member is static; most methods work on the
 * active document from EditorUtility, and code-model lookups run inside synchronized blocks on the
 * CMFactory lock object so they see a consistent class definition.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.extensions.IComponentDataConfiguration;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.Declarations;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Holds no instance state; the only shared state is the two compiled patterns, which are created
 * once in the static initializer and only read afterwards.
 */
@SuppressWarnings("restriction")
public class CodeGenerationUtility
{
	public static final String DOT = ".";

	public static final String RIGHT_CURLY_BRACE = "}"; //$NON-NLS-1$

	public static final String LEFT_CURLY_BRACE = "{"; //$NON-NLS-1$

	public static final String RIGHT_ROUND_BRACE = ")"; //$NON-NLS-1$

	public static final String LEFT_ROUND_BRACE = "("; //$NON-NLS-1$

	/**
	 * Fully qualified class name, so it is passed to insertDeclaration with a null namespace and
	 * used unchanged as the declaration's class.
	 */
	public static final String CALL_RESPONDER = "mx.rpc.CallResponder"; //$NON-NLS-1$
	
	public static final String ASYNC_LIST_VIEW = "mx.collections.AsyncListView"; //$NON-NLS-1$
	
	public static final String LIST_PROPERTY = "list";

	/**
	 * Matches an identifier followed by "(event)", with optional whitespace inside and before the
	 * parentheses; group 1 is the function name, e.g. "loadData( event )" gives "loadData".
	 */
	public static Pattern methodNameWithEvent;

	/**
	 * Matches an identifier followed by empty parentheses; findFunction tries it only when
	 * methodNameWithEvent finds no matching function.
	 */
	public static Pattern methodName;

	static
	{
		methodNameWithEvent = Pattern.compile("([a-zA-Z$_][a-zA-Z0-9$_]*)(\\s*\\(\\s*event\\s*\\))"); //$NON-NLS-1$
		methodName = Pattern.compile("([a-zA-Z$_][a-zA-Z0-9$_]*)(\\s*\\(\\s*\\))"); //$NON-NLS-1$
	}

	/**
	 * Returns true only when the active document is MXML, belongs to the project ServicesManager
	 * treats as active, has an SDK that supports data services, and that project already has
	 * services. Each failed check shows its own dialog and returns false.
	 */
	public static boolean checkForSanity()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell parent = workbench.getDisplay().getActiveShell();

		// make sure the active document is an mxml doc
		IFlexDocument flexDoc = EditorUtility.getActiveDocument();
		if (flexDoc != null && flexDoc instanceof MXMLDocument)
		{
			// check if the file is part of active project, else show error
			IActionScriptProject activeProjectActivity = ServicesManager.getInstance().getActiveProject();
			IActionScriptProject activeProjectEditor = EditorUtility.getActiveActionScriptOrFlexProject();

			// Compares object identity: the editor's project must be the same instance
			// ServicesManager holds, otherwise generated code would target another project's
			// services.
			if (activeProjectActivity != activeProjectEditor)
			{
				String projectName = activeProjectActivity.getProject().getName();
				String docName = flexDoc.getIFile().getName();
				MessageDialog.openError(parent, Messages
						.getString("CodeGeneration.ProjectMismatchError"), Messages //$NON-NLS-1$
						.getString(
								"CodeGeneration.FileNotInActiveProject", docName, projectName, projectName, docName, docName)); //$NON-NLS-1$
				return false;
			}

			// check if the sdk has the libs that we need
			if (!DCRADUtility.isValidSDKForDCD(activeProjectActivity))
			{
				DCRADUtility.showInvalidSDKError(parent);
				return false;
			}

			// check if there are services in the active project
			Collection<IFlexService> services = ServicesManager.getInstance().getServices(activeProjectActivity);

			// With no services, the user is asked whether to create one; the command stops here
			// either way and returns false.
			if (services == null || services.size() == 0)
			{
				String title = Messages.getString("CodeGeneration.noServicesTitle"); //$NON-NLS-1$
				String message = Messages.getString("CodeGeneration.noServicesMessage"); //$NON-NLS-1$
				MessageDialog dialog = new MessageDialog(parent, title, null, message, MessageDialog.QUESTION,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
				// Window.OK is 0, which is the index of the Yes button passed above, so Yes opens
				// the wizard and No or closing the dialog returns false.
				if (dialog.open() == Window.OK)
				{
					// - show the wizard first.
					ServicesManager mgr = ServicesManager.getInstance();
					ServiceWizardInputParams params = new ServiceWizardInputParams(DCRADUtility
							.getActiveProjectSettings(), mgr.getServices(), mgr.getAllTypes(mgr.getActiveProject()),
							DCRADUtility.getServicesFolder(mgr.getActiveProject()),
							DCRADUtility.getHelpIDs());

					// A null result means the wizard was cancelled; otherwise each created service
					// is registered with the manager, and the method still returns false so the
					// caller does not go on in the same call.
					IFlexService[] createdServices = ServiceWizard.createService(params);
					if (createdServices != null)
					{
						// add the services created.
						for (IFlexService service : createdServices)
						{
							mgr.addService(parent, service);
						}

						return false;
					}
				}

				// user cancelled wizard, do nothing.
				return false;
			}
		}
		else
		{
			MessageDialog.openError(parent, Messages.getString("CodeGeneration.NoActiveMXML"), Messages //$NON-NLS-1$
					.getString("CodeGeneration.NoActiveMXMLDocumentMsg")); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Returns false only when the operation was not analyzed and its return type is IUnknownType;
	 * an analyzed operation, or one with a known return type, counts as usable.
	 */
	public static boolean getOperationStatus(IFlexServiceOperation operation)
	{
		// an operation that is not analyzed and has an unknown return type is not usable
		boolean analyzed = operation.getIsAnalyzed();
		IDataType returnEntity = operation.getReturnType();
		// Same as "!analyzed && returnEntity instanceof IUnknownType"; for example, an unanalyzed
		// operation with a simple return type passes.
		if (!(analyzed || !(returnEntity instanceof IUnknownType)))
		{
			return false;
		}

		return true;
	}

	/**
	 * Inserts a declaration to the model and initializes its properties
	 * specified.
	 * 
	 * @param model
	 *            The model to insert the declaration to.
	 * @param operation
	 *            the flex service operation
	 * @return Inserted declaration component instance.
	 * @throws ModelEditException
	 *             thrown if anything fails within model.
	 */
	public static IComponentInstance insertService(IMXMLModel model, IFlexServiceOperation operation)
			throws ModelEditException
	{

		// The service name is read before any lookups because it feeds both the class name and the
		// id; an empty name would make charAt(0) below throw.
		String name = operation.getService().getName();
		Map<String, String> serviceProperties = new HashMap<String, String>();

		// Do not add "showBusyCursor" property to a mobile project
		// or to an LCDS service.
		boolean isMobileProject = isMobileProject();
		// Both project checks ask ServicesManager for the active project, so the flags describe
		// that project and not necessarily the model being edited.
		boolean isSparkOnlyProject = isSparkOnlyProject(); 

		// The property map is filled conditionally, and assignComponentProperties later writes the
		// entries in sorted key order, so "fault" is written before "showBusyCursor".
		if (!isMobileProject && !operation.getService().getServerType().equals("LCDS")) //$NON-NLS-1$
		{
			serviceProperties.put("showBusyCursor", "true");//$NON-NLS-1$ //$NON-NLS-2$
		}
		// Add "Alert" code on "fault" property only to non mobile and non
		// spark-only projects.
		if (!isMobileProject && !isSparkOnlyProject)
		{
			// The handler text calls Alert, so it is added only to projects that are neither
			// mobile nor Spark-only.
			serviceProperties.put( "fault" //$NON-NLS-1$
					, "Alert.show(event.fault.faultString + '\\n' + event.fault.faultDetail)"); //$NON-NLS-1$
		}
		// the id is derived from the service name
		String id = Character.toLowerCase(name.charAt(0)) + name.substring(1);

		// checkForExistence is true, so when a declaration of the service class already exists it
		// is returned as is and the properties above are not applied to it.
		return CodeGenerationUtility.insertDeclaration(model, name, operation.getService().getPackageName(), id,
				serviceProperties, true, true, true);
	}

	/**
	 * 
	 * @param component
	 *            the component instance to insert the properties to
	 * @param properties
	 *            the property name-value map
	 * @param useDefaultID
	 *            when true an id is assigned to the component if it has none.
	 * @param nameToUse
	 *            the name to be used to construct the id.
	 * @throws ModelEditException
	 */
	public static void assignComponentProperties( IComponentInstance component, Map<String, String> properties,
			boolean useDefaultID, String nameToUse, boolean applyInAllStates, boolean isDeclarationItem ) 
	throws ModelEditException
	{
		if (component == null)
		{
			return;
		}

		IMXMLModel model = component.getModel();

		if (useDefaultID)
		{
			// The "id" entry is handled here and skipped in the property loop below, so it is
			// never written twice.
			String id = properties != null ? properties.get("id") : null; //$NON-NLS-1$

			String compId = component.getID();
			if (compId == null || compId.length() == 0)
			{
				if (id != null && id.length() != 0)
				{
					component.setID(id);
				}
				else
				{
					// set default id value if no id is
					// specified.
					String compID = component.getID();
					if (compID == null || compID.length() == 0)
					{
						// isDeclarationItem selects how clashes are numbered: getID for
						// declarations, the model's auto-numbering for tags.
						id = getAutoGeneratedID(model, component, nameToUse, isDeclarationItem);
						component.setID(id);
					}
				}
			}
		}

		if (properties != null)
		{
			// insert the properties in alphabetical order
			String[] propArray = properties.keySet().toArray(new String[0]);
			Arrays.sort(propArray);
			for (String prop : propArray)
			{
				String val = properties.get(prop);
				// Null and empty values are skipped, so callers can leave optional entries blank
				// without writing empty attributes.
				if (!(prop.equals("id")) && val != null && val.compareTo("") != 0) //$NON-NLS-1$ //$NON-NLS-2$
				{
					if (applyInAllStates)
					{
						setPropertyInAllStates(component, prop, val);
					}
					else
					{
						component.setProperty(prop, val);
					}
				}
			}
		}
	}

	/**
	 * In a stateful model that does not use override states, the value is set in every state; in
	 * any other model, or when override states are used, it is set only on the current item.
	 */
	public static void setPropertyInAllStates(IComponentInstance component, String propertyName, String value)
			throws ModelEditException
	{
		IMXMLModel model = component.getModel();
		if ((model instanceof IStatefulMXMLModel)
				&& !((IStatefulMXMLModel) model).getBaseModel().usesOverrideStates())
		{
			component.setPropertyInAllStates(propertyName, value);
		}
		else
		{
			component.setProperty(propertyName, value);
		}
	}

	/**
	 * Builds the class name as namespace + "." + name (or name alone when the namespace is empty)
	 * and inserts the component differently by MXML version. Properties and id are applied only to
	 * a newly inserted component, except in the pre-MXML 4 path, where an existing tag also gets
	 * them.
	 */
	public static IComponentInstance insertDeclaration(IMXMLModel model, String name, String namespace, String id,
			Map<String, String> properties, boolean assignID, boolean checkForExistence, boolean applyInAllStates)
			throws ModelEditException
	{
		String fullyQualifiedClassName;
		if (StringUtils.isEmpty(namespace))
		{
			fullyQualifiedClassName = name;
		}
		else
		{
			fullyQualifiedClassName = namespace + "." + name; //$NON-NLS-1$ 
		}

		IComponentInstance component = null;
		// documents before MXML 4 get a tag instead of a declaration item
		if (!model.getNamespaceHelper().isMXML4orLater())
		{
			if (model.getRootItem() instanceof IInstanceHolder)
			{
				IInstanceHolder container = (IInstanceHolder) model.getRootItem();
				IDesignModel.IModelPosition position = container.getInsertionPosition(3);
				component = CodeGenerationUtility.insertComponent(model, name, namespace, container, position,
						checkForExistence);
			}
			else
			{
				// This cast assumes that a model whose root is not an IInstanceHolder is an
				// IStatefulMXMLModel; any other model would throw ClassCastException here.
				IBaseMXMLModel baseModel = ((IStatefulMXMLModel) model).getBaseModel();
				// The namespace helper maps the class name to a prefixed tag name so the new tag
				// uses the document's namespace declarations.
				XMLName xmlName = baseModel.getNamespaceHelper().getTagForClass(fullyQualifiedClassName);
				IDesignModel.IModelPosition position = baseModel.getRootItem().getPosition(3);
				ITag tag = baseModel.newChildTag(xmlName, IMXMLModel.DEFAULT, position);
				component = (IComponentInstance) tag;
			}

			// Tags inserted here are passed isDeclarationItem false, so id clashes are resolved by
			// the model's auto-numbering instead of getID.
			assignComponentProperties(component, properties, assignID, id, applyInAllStates, false);
			return component;
		}
		else
		{
			// Only the Declarations block is searched; a matching instance elsewhere in the
			// document does not stop a new declaration.
			IInstance instance = checkForExistence ? declarationExists(model, fullyQualifiedClassName) : null;

			if (instance != null)
			{
				return (IComponentInstance) instance;
			}

			// A null id falls back to the plain class name, which getAutoGeneratedID then uses as
			// nameToUse.
			id = (id == null ? name : id);
			instance = model.newDeclarationItem(fullyQualifiedClassName);
			component = (IComponentInstance) instance;
			assignComponentProperties(component, properties, assignID, id, applyInAllStates, true);
			return component;
		}
	}

	/**
	 * Returns the first child of the Declarations block whose class is, or inherits from, the
	 * given class, or null when there is no match or no Declarations block.
	 */
	public static IInstance declarationExists(IMXMLModel model, String fullyQualifiedClassname)
	{
		Declarations declarations = getDeclarations(model);

		if (declarations != null)
		{
			for (IMXMLItem item : declarations.getChildren())
			{
				if (item.isInstanceOf(fullyQualifiedClassname))
				{
					return (IInstance) item;
				}
			}
		}

		return null;
	}

	/**
	 * Looks only at direct children of the root tag and returns the first Declarations found, or
	 * null if the document has none.
	 */
	public static Declarations getDeclarations(IMXMLModel model)
	{
		Declarations declarations = null;

		for (IMXMLItem child : model.getRoot().getTag().getChildren())
		{
			if (child instanceof Declarations)
			{
				declarations = (Declarations) child;
				break;
			}
		}

		return declarations;
	}

	/**
	 * Returns the name followed by one more than the highest number used by
	 * declarations of the given class whose id starts with the name.
	 */
	public static String getID(IMXMLModel model, String name, String fullyQualifiedClassname)
	{
		int i = 0;

		Declarations declarations = getDeclarations(model);

		if (declarations != null)
		{
			for (IMXMLItem item : declarations.getChildren())
			{
				if (item.isInstanceOf(fullyQualifiedClassname))
				{
					String id = item.getID();

					if (id != null && id.startsWith(name))
					{
						// Only the text after the prefix is parsed, so "service12" counts as 12,
						// while "serviceX" throws NumberFormatException and is skipped.
						id = id.substring(name.length());
						try
						{
							int num = Integer.parseInt(id);
							if (i < num)
							{
								i = num;
							}
						}
						catch (NumberFormatException e)
						{
							// do nothing
						}
					}
				}
			}
		}

		return name + (i + 1);
	}

	/**
	 * Starts from nameToUse, or from the component's class name with its first letter lowercased,
	 * and keeps it if no item in the model already uses it. Otherwise a numbered variant is
	 * generated.
	 */
	public static String getAutoGeneratedID(IMXMLModel model, IComponentInstance component, String nameToUse,
			boolean isDeclarationItem)
	{
		// in cases where component name != tag name
		// nameToUse would help gen the id same as tag name.
		String name = nameToUse;
		if (nameToUse == null || nameToUse.length() == 0)
		{
			String componentName = component.getName().getName();
			name = Character.toLowerCase(componentName.charAt(0)) + componentName.substring(1);
		}

		String id = name;
		if (isDeclarationItem)
		{
			// getItemByName is asked only whether the plain name is taken; the numbering scheme
			// then decides the suffix.
			if (DCRADUtility.getItemByName(model, id, null) != null)
			{
				// generate new declaration id
				id = getID(model, name, component.getAsClass());
			}
		}
		else
		{
			if (DCRADUtility.getItemByName(model, id, null) != null)
			{
				// stateful models generate the id from their base model
				if (model instanceof IStatefulMXMLModel)
				{
					// Stateful models number against their base model so the id is unique across
					// all states, not just the current one.
					id = ((IStatefulMXMLModel) model).getBaseModel().generateAutoNumberedValue("id", //$NON-NLS-1$
							name);
				}
				else
					id = model.generateAutoNumberedValue("id", name); //$NON-NLS-1$
			}
		}

		try
		{
			// An id equal to the name leaves an empty suffix, which fails to parse and leaves the
			// id unchanged.
			int num = Integer.parseInt(id.substring(name.length()));

			// numbering starts at 2
			if (num == 1)
			{
				id = name + 2;
			}
		}
		catch (NumberFormatException e)
		{
			// id has no numeric suffix
		}

		return id;
	}

	/**
	 * Builds the fully qualified class name as insertDeclaration does. When checkForExistence is
	 * set and an instance of that class exists anywhere in the model, that instance is returned;
	 * otherwise a new instance is created in the container at the given position.
	 */
	public static IComponentInstance insertComponent(IMXMLModel model, String tagName, String namespace,
			IInstanceHolder container, IDesignModel.IModelPosition position, boolean checkForExistence)
			throws ModelEditException
	{
		String fullyQualifiedClassName;
		if (StringUtils.isEmpty(namespace))
		{
			fullyQualifiedClassName = tagName;
		}
		else
		{
			fullyQualifiedClassName = namespace + "." + tagName; //$NON-NLS-1$ 
		}

		IInstance instance = checkForExistence ? tagExists(model, fullyQualifiedClassName) : null;

		if (instance != null)
		{
			return (IComponentInstance) instance;
		}

		instance = container.newInstance(fullyQualifiedClassName, position, 0);

		return (IComponentInstance) instance;
	}

	/**
	 * Returns the first item found for the class that is an IInstance, or null when the search
	 * finds nothing or finds only other kinds of items.
	 */
	public static IInstance tagExists(IMXMLModel model, String className)
	{
		Collection<? extends IMXMLItem> coll = model.findComponentInstanceByClassname(className);

		if (coll != null && coll.size() > 0)
		{
			for (IMXMLItem item : coll)
			{
				if (item instanceof IInstance)
				{
					return (IInstance) item;
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when no document is active or the active document is not MXML.
	 */
	public static MXMLDocument getDocument()
	{
		IFlexDocument flexDocument = EditorUtility.getActiveDocument();
		if (flexDocument instanceof MXMLDocument)
		{
			return (MXMLDocument) flexDocument;
		}
		return null;
	}

	/**
	 * Any exception while building the stateful model is swallowed, so callers get null both for
	 * "no MXML document" and for "model unavailable".
	 */
	public static IMXMLModel getModel()
	{
		MXMLDocument document = getDocument();
		if (document != null)
		{
			try
			{
				return getDocument().getStatefulModel();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Goes through the component's model to its text provider, so it finds the component's own
	 * document even when another editor is active; it returns null if that document is not an
	 * MXMLDocument.
	 */
	public static MXMLDocument getDocument(IComponentInstance component)
	{
		assert (component != null);
		IDocument doc = component.getModel().getTextProvider().getDocument();
		if (doc instanceof MXMLDocument)
		{
			return (MXMLDocument) doc;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Gives the model associated to the component instance.
	 * 
	 * @param component
	 *            the component instance whose model to be found
	 * @return the model associated to the component instance.
	 */
	public static IMXMLModel getModel(IComponentInstance component)
	{
		assert (component != null);
		return component.getModel();
	}

	/**
	 * The id is the operation name plus "Result", e.g. operation "getItems" gives
	 * "getItemsResult". checkForExistence is false, so every call adds a new CallResponder, and a
	 * clashing id is numbered by getAutoGeneratedID.
	 */
	public static IComponentInstance insertCallResponder(IMXMLModel model, IFlexServiceOperation operation)
			throws ModelEditException
	{
		String id = operation.getName() + "Result"; //$NON-NLS-1$
		return CodeGenerationUtility.insertDeclaration(model, CodeGenerationUtility.CALL_RESPONDER, null, id, null,
				true, false, true);
	}

	/**
	 * An offset of -1 is treated like a null region and nothing is selected; the editor is also
	 * brought to the front of the active page.
	 */
	public static void selectInCodeView(IRegion region, boolean focus)
	{
		if ((region != null) && (region.getOffset() != -1))
		{
			IFlexEditor txt = EditorUtility.getActiveEditor();
			// The selection runs under the code-model lock so offsets do not change between
			// computing and revealing the range.
			synchronized (CMFactory.getLockObject())
			{

				txt.selectAndRevealInCodeView(region.getOffset(), region.getLength(), focus);
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench != null)
				{
					workbench.getActiveWorkbenchWindow().getActivePage().activate(txt);
				}
			}
		}
	}

	/**
	 * Selects the region specified by the given region.
	 * 
	 * @param region
	 */
	public static void selectInCodeView(IRegion region)
	{
		selectInCodeView(region, true);
	}

	/**
	 * The import is placed relative to the root tag's offset; if the stateful model cannot be
	 * built, the method returns without inserting anything.
	 */
	public static void insertImport(MXMLDocument document, String fullyQualifiedClassName)
	{
		IMXMLModel model = null;
		try
		{
			model = document.getStatefulModel();
		}
		catch (Exception e)
		{
			return;
		}
		if (model != null)
		{
			document.insertImport(fullyQualifiedClassName, model.getRoot().getTag().getOffset());
		}
	}

	/**
	 * Joins the operation's input names with ", " in the key order of getInputTypes. For paged
	 * operations the last two inputs are left out: with inputs a, b, c, d and paging on, the
	 * result is "a, b".
	 */
	public static String getArgumentsString(IFlexServiceOperation operation)
	{
		StringBuilder args = new StringBuilder();

		if (operation.getInputTypes() != null)
		{
			if (operation.getInputTypes().size() > 0)
			{
				boolean first = true;
				boolean isPaged = operation.getIsPagingEnabled();
				int size = operation.getInputTypes().size();
				for (OperationTypeInfo info : operation.getInputTypes().keySet())
				{
					// size counts the inputs not yet visited, including the current one, so "size
					// <= 2" is true exactly for the last two.
					if (isPaged && (size <= 2))
					{
						// paged operations leave out the last two arguments
					}
					else
					{
						if (first)
						{
							args.append(info.getName());

							first = false;
						}
						else
						{
							args.append(", " + info.getName()); //$NON-NLS-1$
						}
					}

					// Decremented for every input, skipped or not, so the count stays aligned with
					// the position in the iteration.
					size--;
				}
			}
		}

		return args.toString();
	}

	/**
	 * Looks up the configurator registered for the component's class and project, passes it the
	 * service, operation and entity (any may be null), and runs it. Returns false only for a null
	 * component or, in Default mode, for a component with neither a dataProvider nor a
	 * creationComplete property; after the error dialogs it still returns true.
	 */
	public static boolean configureComponent(IComponentInstance component, IFlexService service,
			IFlexServiceOperation operation, IComplexType entity)
	{
		if (component == null)
		{
			return false;
		}

		IProject project = component.getModel().getContext().getProject();
		IFlexProject flexProject = FlexProjectManager.getFlexProjectByName(project.getName());

		// The assert only runs when assertions are enabled; otherwise a null project goes on to
		// the configuration lookup.
		assert (flexProject != null);

		IComponentDataConfiguration config = null;
		try
		{
			config = ComponentConfigurationExtensionPointManager.getInstance().getConfiguration(flexProject,
					component.getAsClass());
		}
		catch (UIAuthoringChoiceNotFound e)
		{
			MessageDialog.openError(DCRADPlugin.getShell(), Messages
					.getString("CodeGenerationUtility.UIAuthoringChoiceNotFoundError"), e.getLocalizedMessage()); //$NON-NLS-1$
		}
		catch (ComponentConfiguratorNotFound e)
		{
			if (e.getUIAuthoringChoice().equals("Default")) //$NON-NLS-1$
			{
				// When in Default mode we need to determine for other
				// components if we can use genericservicecallgenerator
				// or base config generator
				ITagAttribute info = null;
				// Property info reads the code model, so each lookup is done under the shared
				// lock.
				synchronized (CMFactory.getLockObject())
				{
					info = component.getPropertyInfo("dataProvider"); //$NON-NLS-1$
				}
				if (info == null)
				{
					synchronized (CMFactory.getLockObject())
					{
						info = component.getPropertyInfo("creationComplete"); //$NON-NLS-1$
					}
					if (info == null)
					{
						// it doesn't have a dataProvider property nor a
						// creationComplete Method
						return false;
					}
					else
					{
						// call methods in creationComplete
						config = new GenericServiceCallGenerator(component, "creationComplete"); //$NON-NLS-1$
					}
				}
				else
				{
					// bind dataProvider to result resultfield.
					config = new BaseComponentConfigurator();
				}
			}
			else
			{
				MessageDialog.openError(DCRADPlugin.getShell(), Messages
						.getString("CodeGenerationUtility.ComponentConfiguratorNotFoundError"), e //$NON-NLS-1$
						.getLocalizedMessage());
			}
		}

		if (config != null)
		{
			// All four setters are called before run(), so the configurator sees the full set of
			// inputs, including the nulls the overloads below pass.
			config.setComponentInstance(component);
			config.setOperation(operation);
			config.setService(service);
			config.setEntity(entity);

			config.run();
		}

		return true;
	}

	public static boolean configureComponent(IComponentInstance component, IFlexService service)
	{
		return configureComponent(component, service, null, null);
	}

	public static boolean configureComponent(IComponentInstance component, IFlexServiceOperation operation)
	{
		return configureComponent(component, null, operation, null);
	}

	public static boolean configureComponent(IComponentInstance component, IComplexType entity)
	{
		return configureComponent(component, null, null, entity);
	}

	/**
	 * Reads the event property's text, e.g. "loadData(event)", and returns the definition of the
	 * first called function that exists in the active document's class. Calls with an "(event)"
	 * argument are tried before calls with empty parentheses, and null is returned for an empty
	 * property or no match.
	 */
	public static IFunctionDefinition findFunction(IComponentInstance instance, String eventName) throws ModelEditException
	{
		IFunctionDefinition function = null;
		String value = instance.getPropertyStringValue(eventName);
		if (value != null && value.length() > 0)
		{
			// get function name.
			Matcher matcher = methodNameWithEvent.matcher(value);
			function = getFunctionFromMatcher(matcher);
			if (function == null)
			{
				matcher = methodName.matcher(value);
				function = getFunctionFromMatcher(matcher);
			}
		}

		return function;
	}

	/**
	 * Tries every match in turn, so in "a(); b(event)" with only b defined, b is still found; the
	 * lookup uses the active document, not the component's own document.
	 */
	private static IFunctionDefinition getFunctionFromMatcher(Matcher matcher)
	{
		IFunctionDefinition function = null;

		while (matcher.find())
		{
			String functionName = matcher.group(1);

			// get function definition for function
			function = getFunctionDefinition(functionName, getDocument());

			if (function != null)
			{
				break;
			}
		}
		return function;
	}

	/**
	 * Searches only the MXML class's own members, private ones included. A member with that name
	 * that is not a function gives null, as does a document whose class is not yet available.
	 */
	public static IFunctionDefinition getFunctionDefinition(String methodName, MXMLDocument document)
	{
		synchronized (CMFactory.getLockObject())
		{
			MXMLClassBridge classBridge = document.getClassBridge();
			IClassDefinition mxmlClass = classBridge.getMXMLClass();

			if (mxmlClass == null)
			{
				return null;
			}

			IDefinition definition = MemberedDefinitionUtils.getMemberByName(mxmlClass, getCompilerProject(document), methodName, new ASDefinitionFilter(
					ASDefinitionFilter.ClassificationValue.ALL, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
					ASDefinitionFilter.AccessValue.PRIVATE, mxmlClass));

			if ((definition != null) && (definition instanceof IFunctionDefinition))
			{
				return (IFunctionDefinition) definition;
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Inserts a handler only when the property is an event attribute; the handler's parameter type
	 * comes from the event's declared type, and any other property gives a null region.
	 */
	public static IRegion insertFunction(IComponentInstance componentInstance, String eventName, String functionName,
			String functionBody, MetaTagElement[] metaTagElements)
	{
		IRegion functionRegion = null;
		ITagAttribute info = null;
		synchronized (CMFactory.getLockObject())
		{
			info = componentInstance.getPropertyInfo(eventName);
		}
		// The root tag's offset is the anchor from which EventHandlerUtility places the new
		// handler.
		int offset = componentInstance.getModel().getRoot().getTag().getOffset();
		if (info instanceof ITagEventAttribute)
		{
			String eventType = ((ITagEventAttribute) info).getEventTag().getTypeAsDisplayString();
			functionRegion = EventHandlerUtility.insertEventHandler(offset, functionName, eventType, null,
					functionBody, false, false, metaTagElements);
		}

		return functionRegion;
	}

	/**
	 * Builds a protected void function named after the operation, with the first letter
	 * lowercased, and adds a parameter for each input. Returns the inserted region and the name
	 * actually used, which can differ from the operation name when that name is taken.
	 */
	public static Pair<IRegion, String> insertFunction(MXMLDocument document, IFlexServiceOperation operation,
			String body)
	{
		synchronized (CMFactory.getLockObject())
		{
			IFunctionElement functionElement = document.createFunctionElement();
			functionElement.setBody(body);
			String operationName = operation.getName();
			// lowercase first character.
			operationName = Character.toLowerCase(operationName.charAt(0)) + operationName.substring(1);

			// make sure we don't have a duplicate function name
			String functionName = operationName;
			// Numbering starts at 2: for operation "GetItems", the names tried are "getItems",
			// then "getItems2", "getItems3", and so on until one is free.
			int i = 2;
			while (functionExists(document, functionName))
			{
				functionName = operationName + i;
				i++;
			}

			functionElement.setName(functionName);
			functionElement.setNamespace(INamespaceConstants.protected_);
			functionElement.setReturnType("void"); //$NON-NLS-1$

			// add the operation's parameters
			if (operation.getInputTypes() != null)
			{
				if (operation.getInputTypes().size() > 0)
				{
					boolean isPaged = operation.getIsPagingEnabled();
					int size = operation.getInputTypes().size();
					for (Map.Entry<OperationTypeInfo, IDataType> entry : operation.getInputTypes().entrySet())
					{
						// Same paging rule as getArgumentsString, so the parameter list matches
						// the argument list that method builds for a call.
						if (isPaged && (size <= 2))
						{
							// paged operations leave out the last two parameters
						}
						else
						{
							IDataType inputEntity = entry.getValue();
							OperationTypeInfo entityInfo = entry.getKey();
							String type = null;

							// The array check comes first, so an array of complex items is still
							// typed as ArrayCollection; an input that is neither simple nor
							// complex is added with a null type.
							if (entityInfo.getIsArray())
							{
								// need arraycollection.
								type = "mx.collections.ArrayCollection"; //$NON-NLS-1$
							}
							else if (inputEntity instanceof ISimpleType)
							{
								// if simple type
								type = ((ISimpleType) inputEntity).getASType();
							}
							else if (inputEntity instanceof IComplexType)
							{
								// if complex type, get the fully qualified name
								// (package + name)
								String packageName = ((IComplexType) inputEntity).getPackageName();
								if (!StringUtils.isEmpty(packageName))
								{
									type = packageName + "." + inputEntity.getName(); //$NON-NLS-1$
								}
								else
								{
									type = inputEntity.getName();
								}
							}

							functionElement.addParameter(entityInfo.getName(), type);
						}

						size--;
					}
				}
			}

			// The whole function is assembled before the offset is read, so the insertion point
			// reflects the document at the moment of insertion.
			int offset = document.getStatefulModel().getRoot().getTag().getOffset();
			return new Pair<IRegion, String>(document.insertFunction(functionElement, offset), functionName);
		}
	}

	/**
	 * Any immediate member with the name counts, including variables and private members, so a
	 * field called "getItems" also makes insertFunction pick "getItems2".
	 */
	public static boolean functionExists(MXMLDocument document, String functionName)
	{
		IClassDefinition classNode = getClass(document);

		if (classNode != null)
		{
			IDefinition definition = MemberedDefinitionUtils.getMemberByName(classNode, getCompilerProject(document), functionName, new ASDefinitionFilter(
					ASDefinitionFilter.ClassificationValue.ALL, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
					ASDefinitionFilter.AccessValue.PRIVATE, classNode));

			if (definition != null)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Inserts the given lines, indented by their level, at the end of the
	 * function.
	 */
	public static IRegion appendToMethod(IFunctionDefinition function, List<Pair<Integer, String>> body, IFlexDocument document,
			boolean needUpdate)
	{
		// Earlier edits can move the function, so with needUpdate its definition is looked up
		// again by name to get the current end offset.
		if (needUpdate && (document instanceof MXMLDocument))
		{
			// recreate the class definition to get new offsets for the
			// definitions.
			function = CodeGenerationUtility.getFunctionDefinition(function.getBaseName(), (MXMLDocument) document);
		}

		Region appendedRegion = null;
		try
		{
			// Text is inserted at the function's end offset, with the whitespace copied from that
			// line keeping the inserted lines aligned with the surrounding code.
			int offset = function.getEnd();
			StringBuilder str = new StringBuilder();
			String defaultIndent = FlexProjectCore.getDefault().getIndentString();
			String newline = EditorUtility.getDelimiter(document, offset);
			String whiteSpace = document.getLineWhitespace(offset);
			int length = 0;
			for (Pair<Integer, String> content : body)
			{
				int left = content.getLeft();
				String right = content.getRight();

				// length is still 0 before the first line, so the first line gets no leading line
				// break.
				if (length != 0)
				{
					str.append(newline);
					// The reported length counts text lengths plus the indent level of each line
					// after the first: for [(0, "a();"), (1, "b();")] it is 4 + 1 + 4 = 9.
					length += left;
					str.append(whiteSpace);
				}
				for (int i = 0; i < (left + 1); i++)
				{
					str.append(defaultIndent);
				}
				str.append(right);
				length += right.length();
			}
			str.append(newline);
			str.append(whiteSpace);
			// A zero-length replace is a pure insertion, and the trailing delimiter and whitespace
			// keep the following text on its own line.
			document.replace(offset, 0, str.toString());
			appendedRegion = new Region(offset + 1, length);
		}
		catch (BadLocationException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}

		return appendedRegion;
	}

	/**
	 * Returns the first variable of the document's class whose resolved type is the given class or
	 * inherits from it, or null if there is none; types that cannot be resolved are skipped.
	 */
	public static IVariableDefinition getVariableForService(MXMLDocument document, String fullQualifiedName)
	{
		synchronized (CMFactory.getLockObject())
		{
			IDefinition[] defs = getVariableDefinitions(getClass(document));

			if (defs == null)
			{
				return null;
			}

			for (IDefinition d : defs)
			{
				if (d instanceof IVariableDefinition)
				{
					IVariableDefinition v = (IVariableDefinition) d;

					ITypeDefinition type = v.resolveType(getCompilerProject(document));
					if (type != null && type.isInstanceOf(fullQualifiedName, getCompilerProject(document)))
					{
						return v;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Matches the variable by its base name and returns its resolved type, which can be null if
	 * the type cannot be resolved.
	 */
	public static ITypeDefinition getVariableType(MXMLDocument document, String variableName)
	{
		synchronized (CMFactory.getLockObject())
		{
			IDefinition[] defs = getVariableDefinitions(getClass(document));

			if (defs == null)
			{
				return null;
			}

			for (IDefinition d : defs)
			{
				if (d instanceof IVariableDefinition)
				{
					IVariableDefinition v = (IVariableDefinition) d;

					if (v.getBaseName().equals(variableName))
					{
						return v.resolveType(getCompilerProject(document));
					}
				}
			}

			return null;
		}
	}

	/**
	 * Returns nameToUse if neither the class's variables nor the exclusion list use it, otherwise
	 * the first free numbered form from 2 up. For example, with "service" and "service2" taken,
	 * the result is "service3". Returns null when the variable definitions cannot be read.
	 */
	public static String getAutoGeneratedID(MXMLDocument document, String nameToUse, Set<String> exclusionList)
	{

		Set<String> idSet = new HashSet<String>();

		if (exclusionList != null)
		{
			// Excluded names are added whether or not they share the prefix, letting callers
			// reserve ids that are not yet in the document.
			idSet.addAll(exclusionList);
		}

		synchronized (CMFactory.getLockObject())
		{
			IDefinition[] defs = getVariableDefinitions(getClass(document));

			if (defs == null)
			{
				return null;
			}

			for (IDefinition d : defs)
			{
				// Only names with the prefix are kept, because only those can clash with nameToUse
				// or a numbered form of it.
				if (d.getBaseName().startsWith(nameToUse))
				{
					idSet.add(d.getBaseName());
				}
			}
		}

		if (!idSet.contains(nameToUse))
		{
			return nameToUse;
		}

		// append the first free number, starting at 2
		int index = 2;
		String name;
		// The loop ends because the set is finite, so some number above the largest taken suffix
		// is always free.
		while (true)
		{
			name = nameToUse + index;
			if (!idSet.contains(name))
			{
				break;
			}

			index++;
		}

		return name;
	}

	/**
	 * Returns only the class's own variable members, not inherited ones, using the compiler
	 * project that owns the class definition.
	 */
	public static IDefinition[] getVariableDefinitions(IClassDefinition classNode)
	{
		return MemberedDefinitionUtils.getAllMembers(classNode, CMFactory.getManager().getCompilerProjectForDefinition(classNode), ASDefinitionFilter.createImmediateMemberFilter(classNode,
				ASDefinitionFilter.ClassificationValue.VARIABLES, true));
	}

	/**
	 * Same lookup as getVariableDefinitions, restricted to getters.
	 */
	public static IDefinition[] getGetterDefinitions(IClassDefinition classNode)
	{
		return MemberedDefinitionUtils.getAllMembers(classNode, CMFactory.getManager().getCompilerProjectForDefinition(classNode), ASDefinitionFilter.createImmediateMemberFilter(classNode,
				ASDefinitionFilter.ClassificationValue.GETTERS, true));
	}

	/**
	 * Returns the class the MXML document defines, or null while the code model has none for it.
	 */
	public static IClassDefinition getClass(MXMLDocument document)
	{
		// the class the MXML document defines
		IClassDefinition classNode = document.getClassBridge().getMXMLClass();

		if (classNode == null)
		{
			return null;
		}

		return classNode;
	}

	/**
	 * @return the compiler project of the code model project that holds the MXML document
	 */
	public static ICompilerProject getCompilerProject(MXMLDocument document)
	{
		return document.getClassBridge().getIProject().getCompilerProject();
	}

	/**
	 * Same configurator lookup as configureComponent, but in Default mode it always falls back to
	 * BaseComponentConfigurator and only asks it to generate the service call for the given event.
	 * Lookup errors show a dialog and nothing is generated.
	 */
	public static void generateServiceCall(IComponentInstance component, String eventName)
	{
		IProject project = component.getModel().getContext().getProject();
		IFlexProject flexProject = FlexProjectManager.getFlexProjectByName(project.getName());
		IComponentDataConfiguration config = null;
		try
		{
			config = ComponentConfigurationExtensionPointManager.getInstance().getConfiguration(flexProject,
					component.getAsClass());
		}
		catch (UIAuthoringChoiceNotFound e)
		{
			MessageDialog.openError(DCRADPlugin.getShell(), Messages
					.getString("CodeGenerationUtility.UIAuthoringChoiceNotFoundError"), e.getLocalizedMessage()); //$NON-NLS-1$
		}
		catch (ComponentConfiguratorNotFound e)
		{
			if (e.getUIAuthoringChoice().equals("Default")) //$NON-NLS-1$
			{
				config = new BaseComponentConfigurator();
			}
			else
			{
				MessageDialog.openError(DCRADPlugin.getShell(), Messages
						.getString("CodeGenerationUtility.ComponentConfiguratorNotFoundError"), e //$NON-NLS-1$
						.getLocalizedMessage());
			}
		}

		if (config != null)
		{
			config.setComponentInstance(component);
			config.generateServiceCall(eventName);
		}

		return;
	}

	/**
	 * Creates a child tag of the given class as the value of the property and returns it as a
	 * component instance.
	 */
	public static IComponentInstance insertChildTag(IComponentInstance componentInstance, String propertyName,
			String fullyQualifiedName) throws ModelEditException
	{
		XMLName xmlName = componentInstance.getModel().getNamespaceHelper().getTagForClass(fullyQualifiedName);

		IMXMLItem child = componentInstance.newPropertyValue(propertyName, xmlName, 0);

		IMXMLModel model = componentInstance.getModel();
		if (model instanceof IStatefulMXMLModel)
		{
			// In a stateful model without override states, the matching base-model property is
			// pushed to its default value, mirroring how setPropertyInAllStates sets a value in
			// all states.
			if (!((IStatefulMXMLModel) model).getBaseModel().usesOverrideStates())
			{
				IMXMLProperty property = componentInstance.getProperty(propertyName);
				IBaseMXMLProperty baseProperty = (IBaseMXMLProperty) ((IStatefulMXMLModel) model)
						.getBaseItem(property);

				baseProperty.pushToDefaultValue();
			}
		}
		return (IComponentInstance) child;
	}

	/**
	 * Any multi-platform project counts as mobile; this decides whether insertService adds
	 * showBusyCursor and the fault alert.
	 */
	public static boolean isMobileProject()
	{
		IFlexProject flexProject = ServicesManager.getInstance().getActiveFlexProject();
		if (flexProject instanceof IMultiPlatformProject)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reads the flag from the project ServicesManager treats as active, not from the project of a
	 * particular document.
	 */
	public static boolean isSparkOnlyProject()
	{
		IFlexProject flexProject = ServicesManager.getInstance().getActiveFlexProject();
		return flexProject.isSDK4SparkOnlyProject();
	}
}

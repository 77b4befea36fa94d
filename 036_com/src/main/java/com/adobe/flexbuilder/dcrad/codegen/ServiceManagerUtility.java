package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.internal.AfterLastMethodLocationProcessor;
import com.adobe.flexide.as.core.document.internal.BaseASModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;

//Class that creates ServiceManager.as file 
public class ServiceManagerUtility 
{
	private final static String serviceManagerName = "ServiceManager"; //$NON-NLS-1$
	private final static String serviceManagagerFileName ="ServiceManager.as";//$NON-NLS-1$
	private static String defaultPackageName = "services"; //$NON-NLS-1$
	/**
	 * Static and shared by every instance; set by getServiceManagerModel from the found file's
	 * folder, so getPackageName is only meaningful after createServiceInstance has run.
	 */
	private static String serviceManagerPackage;
	
	/**
	 * @return Returns service manager class Name 
	 */
	public String getServiceManagerClassName()
	{
		return serviceManagerName;
	}
	
	
	/**
	 * @return Returns service manager fileName.as 
	 */
	public String getServiceManagerFileName()
	{
		return serviceManagagerFileName;
	}
	
	/**
	 * @return Returns service manager package name 
	 */
	public String getPackageName()
	{
		return serviceManagerPackage;
	}
	
	/*
	 * Private method to actually create the file by using the GenerateServiceLocator 
	 */
	private IFile generateServiceManager(final IActionScriptProject asProject) 
	{
		IFile resFile = null;

		GenerateServiceLocator generator = new GenerateServiceLocator();
		generator.createServiceLocatorFile(asProject, serviceManagerName, serviceManagerPackage);


		try
		{
			// The package folder is resolved under the source container whether that is a folder
			// or the project root; any other container kind leaves container unchanged.
			IContainer container = DCRADUtility.getSourceContainer(asProject);
			assert (container instanceof IFolder || container instanceof IProject);
			if (container instanceof IFolder)
				container = ((IFolder) container).getFolder(serviceManagerPackage);
			
			if (container instanceof IProject)
				container = ((IProject)container).getFolder(serviceManagerPackage);
				
			// Depth 1 refreshes the package folder and its direct children so the file just
			// written by the generator is visible to findMember.
			container.refreshLocal(1, null);
			IResource res = container.findMember(serviceManagagerFileName);

			// findMember returns null if the generator wrote nothing, which would throw here
			// rather than return null.
			resFile = res.getAdapter(IFile.class);
		}
		catch (CoreException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
			resFile = null;
		}

		return resFile;
	}	

	//This utility API gets list of files corresponding to filename specified and extension
	public static List<IFile> getFiles(IContainer folder,String fileName, String extension) 
	{		
		List<IFile> result = new ArrayList<IFile>();
		
		try {

			IResource[] resources = folder.members();

			for (IResource resource : resources) {
				switch (resource.getType()) {
				case IResource.FILE:

					// files without an extension can never match
					if (resource.getFileExtension() == null)
						break;

					String fileExtension = resource.getFileExtension().toLowerCase();
					String fName = resource.getName();
						
					// Extension is lowercased before comparing, so the extension argument must be
					// passed in lower case to match.
					if (fileExtension.equals(extension) || fileExtension.equals("*")) //$NON-NLS-1$
					{
						if (fileName == null) 
						{
							result.add((IFile) resource);
						} else if (fName.equals(fileName + "." + extension)) //$NON-NLS-1$
						{
							result.add((IFile) resource);
						}
					}
					break;

				// Recurses into every subfolder, so a ServiceManager.as in any package under the
				// source root is found.
				case IResource.FOLDER:
					IFolder subFolder = (IFolder) resource;
					result.addAll(getFiles(subFolder,fileName, extension));
					break;
				}
			}

		} catch (CoreException e) {
			// On failure the files found so far are still returned, possibly an empty list.
			e.printStackTrace();
		}
		return result;

	}

	// Obtains IASModel representing ServiceManager.as file
	// If the file does not exist, this method forwards the call to generate the serviceManager 
	private IASModel getServiceManagerModel(IActionScriptProject asProject) 
	{
		ASModelProvider modelProvider = ASModelProvider.getProvider();

		IContainer container = DCRADUtility.getSourceContainer(asProject);

		// GEt ServiceManager.as file
		List<IFile> list = getFiles(container, serviceManagerName, "as"); //$NON-NLS-1$

		// If ServiceManager.as file does not exist then create one
		if (list.size() == 0) 
		{
			// A new file goes into the default package; the package is recomputed below from where
			// the file actually lands.
			serviceManagerPackage = defaultPackageName;
			list.add(generateServiceManager(asProject));
		}

		// When several ServiceManager.as files exist, the first found in member order is used.
		IFile file = list.get(0);
		IPath srcRelativePath = container.getProjectRelativePath();
		IPath fileRelativePath = file.getProjectRelativePath();
		// The package is the file path minus the source-folder prefix and the file name, e.g.
		// src/services/ServiceManager.as under src gives "services".
		int count = fileRelativePath.matchingFirstSegments(srcRelativePath);
		IPath packagePath = fileRelativePath.removeFirstSegments(count);
		packagePath = packagePath.removeLastSegments(1);

		serviceManagerPackage = packagePath.toString();
		serviceManagerPackage = serviceManagerPackage.replace('/', '.');

		return modelProvider.getModel(file);
	}

	//Api to create serviceInstance of type specified service object 
	public String createServiceInstance(final IActionScriptProject asProject, final IFlexService service)
	{
		
		IASModel model = getServiceManagerModel(asProject);
		String result = null;

		try
		{
			if (model == null)
				return null;

			String serviceName = service.getName();
			// Getter name is the service name with its first letter lowercased, e.g.
			// "ProductService" becomes "productService"; an empty name throws here.
			String fnName = serviceName.substring(0, 1).toLowerCase() + serviceName.substring(1);
			
			// ensure that sequence of edits happen in Safe way and not getting interrupted
			synchronized (CMFactory.getLockObject())
			{
				IASNode baseNode = model.getBaseFileNode();
				IClassDefinition classNode = getPublicClassNode(baseNode);
				assert(classNode != null);
				
				// An existing getter whose type matches the service is reused, so calling this
				// twice adds no duplicate getter.
				if ((result = getGetterForService(service, classNode)) != null)
					return result;
				
				// Create the Function.Set the properties of element 
				IFunctionElement functionElement = model.createFunctionElement();
				functionElement.setNamespace(INamespaceConstants.public_);
				functionElement.setName(fnName);
				functionElement.setReturnType(serviceName);
				functionElement.setIsGetter(true);
				
				// Function will be inserted at given offSet
				// Try to insert function at top
				// Get list methods and get offset of first element
				// If not one is there get offSet of end 
				int offSet = classNode.getEnd() - 1;
				
				ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS,
						ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
						ASDefinitionFilter.AccessValue.ALL, classNode);
				filter.setIncludeImplicitsAndConstructors(false);
				IDefinition[] defs = MemberedDefinitionUtils.getAllMembers(classNode, CMFactory.getManager().getCompilerProjectForDefinition(classNode), filter); 
				
				if (defs.length > 0)
				{
					offSet = defs[0].getNode().getSpanningStart();
				}
				
				ReplaceEdit functionEdit = ((BaseASModel) model).insertSimpleFunction(functionElement, offSet,new AfterLastMethodLocationProcessor());
				
				// Rewrite session ensures that no save happens during session
				DocumentRewriteSession session = ((IDocumentExtension4) model).getActiveRewriteSession();
				// A session opened by someone else is left for them to close; only a session
				// started here is stopped in finally.
				boolean sessionAlreadyStarted = true;
				
				if(session == null)
				{
					session = ((IDocumentExtension4) model).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
					sessionAlreadyStarted = false;
				}
					
				try 
				{	
					// Apply the edits to currentModel object that represents ServiceManager.as file
					functionEdit.apply(model);
					String serviceFullyQualifiedName = service.getName();
					if (!StringUtils.isEmpty(service.getPackageName())) 
					{
						serviceFullyQualifiedName = service.getPackageName()
								+ "." + service.getName(); //$NON-NLS-1$
					}

					// The import is inserted using the offset computed before the getter edit was
					// applied.
					model.insertImport(serviceFullyQualifiedName, offSet);
					
					// Get the body of function
					model =  getServiceManagerModel(asProject);
					baseNode = model.getBaseFileNode();
					classNode = getPublicClassNode(baseNode);
					IDefinition def;
					
					// To insert body first obtain the definition of getter that is created before 
					if ((def = MemberedDefinitionUtils.getMemberByName(classNode, CMFactory.getManager().getCompilerProjectForDefinition(classNode), fnName, 
							new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
									ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
									ASDefinitionFilter.AccessValue.PRIVATE, classNode))) != null && 
								def instanceof IFunctionDefinition )
					{
						CodeGenerationUtility.appendToMethod((IFunctionDefinition)def, createFunctionBody(service, fnName), model, false);			
					}		
	
				} catch (MalformedTreeException e) {
					DCRADPlugin.log(e.getLocalizedMessage(), e);
				} catch (BadLocationException e) {
					DCRADPlugin.log(e.getLocalizedMessage(), e);
				} finally	{
					// This stops the session on the reloaded model object, not necessarily the one
					// it was started on.
					if (!sessionAlreadyStarted)
						((IDocumentExtension4) model).stopRewriteSession(session);
				}
	
				// Reached even when an edit failed and was only logged, so the getter name is
				// returned regardless.
				result = fnName;
			}
		}
		finally
		{
			// Closes whichever model is current, including the early return when a getter already
			// exists.
			if (model != null)
				model.close();
		}
		return result;
	}
	
	//Creates Function body of getter that returns kind specified service object
	private List<Pair<Integer, String>> createFunctionBody(IFlexService service, String getterName)
	{
		String name = service.getName();
		String serviceName = name;	

		List<Pair<Integer, String>> body = new ArrayList<Pair<Integer, String>>();

		// Each pair is an indent level and a line; getters cache one service per getter name in
		// servicesMap.
		body.add(new Pair<Integer, String>(0, "var service:" + serviceName + " = servicesMap[\"" + getterName + "\"];")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		body.add(new Pair<Integer, String>(0, "if (service == null)")); //$NON-NLS-1$
		body.add(new Pair<Integer, String>(0, "{")); //$NON-NLS-1$
		body.add(new Pair<Integer, String>(1, "service = new " + serviceName + "();")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// don't require showBusyCursor setting for mobile projects
		boolean mobileProject = CodeGenerationUtility.isMobileProject();

		// showBusyCursor is added only for non-mobile projects whose server type is not "LCDS".
		if (!mobileProject && !service.getServerType().equals("LCDS")) //$NON-NLS-1$
			body.add(new Pair<Integer, String>(1, "service.showBusyCursor = true;")); //$NON-NLS-1$

		body.add(new Pair<Integer, String>(1, "service.addEventListener(FaultEvent.FAULT, faultHandler);")); //$NON-NLS-1$
		body.add(new Pair<Integer, String>(1, "servicesMap[\"" + getterName + "\"] = service;")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		body.add(new Pair<Integer, String>(0, "}")); //$NON-NLS-1$
		body.add(new Pair<Integer, String>(0, ""));		 //$NON-NLS-1$
		body.add(new Pair<Integer, String>(0, "return service;"));		 //$NON-NLS-1$

		return body;

	}
	
	//Utility to obtain getter of specified service object
	private String getGetterForService(IFlexService service, IClassDefinition classNode)
	{
		IDefinition defs[] = CodeGenerationUtility.getGetterDefinitions(classNode);
		// With an empty package this yields a leading dot, e.g. ".ProductService", unlike the
		// import name built in createServiceInstance.
		String fqn = service.getPackageName() + "." + service.getName();  //$NON-NLS-1$
		
		for (IDefinition d: defs)
		{
			if (d instanceof IVariableDefinition)
			{
				IVariableDefinition v = (IVariableDefinition)d;
				ICompilerProject project = CMFactory.getManager().getCompilerProjectForDefinition(v);
				ITypeDefinition type = v.resolveType(project);
				if (type != null && type.isInstanceOf(fqn, project))
					return v.getBaseName();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first public class defined at the top level of the file the node belongs to, or
	 * null if none.
	 */
	private static IClassDefinition getPublicClassNode(IASNode node)
	{
		// Callers must hold the code model lock while walking the tree.
		assert(CMFactory.hasLockObject());
		if (!(node instanceof IFileNode))
			node = node.getAncestorOfType(IFileNode.class);
		if (node instanceof IFileNode)
		{
			for (IDefinition d : ((IFileNode) node).getTopLevelDefinitions(false, false))
			{
				if (isPublicClass(d))
					return (IClassDefinition) d;
			}
		}
		
		return null;
	}
	
	private static boolean isPublicClass(IDefinition n)
	{
		if (IClassDefinition.class.isInstance(n) && ((IClassDefinition)n).isPublic())
			return true;
		
		return false;
	}
 
}

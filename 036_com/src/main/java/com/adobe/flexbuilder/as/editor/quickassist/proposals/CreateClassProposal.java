/*
 * Offers a quick-assist proposal that creates a missing ActionScript class or interface, named
 * after the identifier or function call the proposal was raised for. The constructor builds the
 * label from that name and an optional package. apply fills a class or interface generator model,
 * opens the matching new-element wizard, and after it finishes adds an import to the current
 * document when the new type's package differs from the enclosing class's. For a new class from a
 * call with constructor parameters, it also imports each parameter type into the file of the class
 * the call resolves to. Code-model reads and import insertion run while holding CMFactory's lock
 * object.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.ui.wizards.NewActionScriptClassWizard;
import com.adobe.flexbuilder.as.editor.ui.wizards.NewActionScriptInterfaceWizard;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.generator.ActionScriptInterfaceModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class CreateClassProposal extends QuickAssistProposal 
{
	/**
	 * Identifier or function-call node that names the type to create; getName and apply read the
	 * name from it.
	 */
	private IASNode node = null;  
	private boolean isInterface = false;
	private IDocument document = null;
	/**
	 * Position in the current document at which insertImportStatement(String) adds the import for
	 * the new type.
	 */
	private int offset;
	/**
	 * Requested super type: a non-final class becomes the superclass, and an interface becomes an
	 * implemented interface.
	 */
	private IDefinition superTypeDefn = null;
	/**
	 * A null or empty value means the new type goes in the enclosing class's package.
	 */
	private  String packageName = "";
	/**
	 * Maps each key to a short type name; values are looked up in the class and interface indices
	 * to import parameter types. Insertion order is kept for setConstructorArgs.
	 */
	private LinkedHashMap <String , String> constructorParams = null;
	
	public LinkedHashMap<String, String> getConstructorParams() {
		return constructorParams;
	}

	public void setConstructorParams(LinkedHashMap<String, String> constructorParams) {
		this.constructorParams = constructorParams;
	}

	public CreateClassProposal(IDocument document, IASNode node, int offset, boolean isInterface, IDefinition superTypeDefn , String packageName)
	{
		this.document = document;
		this.isInterface = isInterface; 
		this.node = node;         
		this.offset = offset;
		this.superTypeDefn = superTypeDefn;
		this.packageName = packageName;
		// The label pairs the CreateInterface or CreateClass message with the name, and appends
		// the InPackage message only when a non-empty package was given.
		if(isInterface)
		{
			if (packageName != null && !packageName.equalsIgnoreCase(""))
			{
				setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateInterface", getName())+" "+QuickAssistMessages.getString("QuickAssist.InPackage", packageName));	
			}
			else
			{
				setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateInterface", getName()));
			}
			setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateInterfaceInfo"));
		}
		else
		{
			if (packageName != null && !packageName.equalsIgnoreCase(""))
			{
				setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateClass", getName())+" "+QuickAssistMessages.getString("QuickAssist.InPackage", packageName));			
			}
			else
			{
			    setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateClass", getName()));
			}
		    setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateClassInfo"));
		}
			
	}

	public void setPackageName(String packageName)
	{
		this.packageName= packageName;
	}
	
	/**
	 * A function-call node yields its function name; any other node is cast to IIdentifierNode and
	 * yields its name.
	 */
	private String getName() 
	 { 
		String className = null;
    	
    	if (node instanceof IFunctionCallNode)
     	   className = ((IFunctionCallNode)node).getFunctionName();
     	else
     		className = ((IIdentifierNode)node).getName();
		return className;
	}

	public void apply(ITextViewer viewer, int offset) {
		String nodeName = null;    	
    	// Only identifier and function-call nodes lead to a wizard; for other node types apply
    	// does nothing.
    	if((node instanceof IIdentifierNode) || (node instanceof IFunctionCallNode))
    	{ 
	     	if (node instanceof IFunctionCallNode)
	     	   nodeName = ((IFunctionCallNode)node).getFunctionName();    	     
	     	else
	     	   nodeName =(((IIdentifierNode)node).getName());
	    	
	     	ActionScriptElementModel  model  = new ActionScriptClassModel();
	     	IClassDefinition clazz = null;
	     	synchronized(CMFactory.getLockObject()){
	    	 // clazz is the definition of the class enclosing the node. When it is null, the
	    	 // fallback package is the empty string.
	    	 clazz = (IClassDefinition)CodeModelSupport.getDefinition(node.getAncestorOfType(IClassNode.class));
	     	if(isInterface)
	    	{
	    	   model =  new ActionScriptInterfaceModel();
	    	   ((ActionScriptInterfaceModel)model).setInterfaceNameDisable(true);
	    	   ((ActionScriptInterfaceModel)model).setOpenNewFile(false);
	    	   // A non-empty explicit package wins; otherwise the enclosing class's package is
	    	   // used, with null mapped to "".
	    	   if (packageName != null && !packageName.equalsIgnoreCase(""))
	    		   model.setPackageName(packageName);
	    	   else
		    	   model.setPackageName(clazz==null ?  "" : clazz.getPackageName() == null ? "" : clazz.getPackageName());
	    	}   
	    	else
	    	{
	    	   //Create the Model for the Class
	    	   if (packageName != null && !packageName.equalsIgnoreCase(""))
	    		   model.setPackageName(packageName);
	    	   else
	    		   model.setPackageName(clazz == null ? "" : clazz.getPackageName() == null ? "" : clazz.getPackageName());
	    	   ((ActionScriptClassModel) model) .setGenerateComments(false);
	    	   ((ActionScriptClassModel) model).setDynamic(false);
	    	   ((ActionScriptClassModel) model).setClassNameChangeDisable(true);
	    	   ((ActionScriptClassModel) model).setOpenNewFile(false);
	    	   ((ActionScriptClassModel) model).setConstructorArgs(constructorParams);
	    	   
	    	   // Example: if the super type is interface a.b.IFoo, the class gets interfaces
	    	   // ["a.b.IFoo"]. A final class matches neither branch, so the class is generated
	    	   // with no superclass.
	    	   if(superTypeDefn != null)
	    	   {
	    		  if((superTypeDefn instanceof IClassDefinition) && !((IClassDefinition)superTypeDefn).hasModifier(ASModifier.FINAL))
	    			 ((ActionScriptClassModel) model).setSuperClassName(superTypeDefn.getQualifiedName());
	    		  else if(superTypeDefn instanceof IInterfaceDefinition)
	    		     ((ActionScriptClassModel) model).setInterfaceNames(new String[]{superTypeDefn.getQualifiedName()});
	    	   }	    
	    	}
	     	}
	    	// The casts when building the wizard rely on model having been replaced by an
	    	// ActionScriptInterfaceModel for interfaces.
	    	INewWizard newWizard = null;
	  
	      if(isInterface)
	    	 newWizard = new NewActionScriptInterfaceWizard((ActionScriptInterfaceModel)model);
	      else
	    	 newWizard = new NewActionScriptClassWizard((ActionScriptClassModel)model);

	     IProject project = EditorUtility.getActiveProject().getProject();
	     
	     model.setEclipseProject(project);
		 // The element name comes from the node. The model was set above to disable changing the
		 // name.
		 model.setElementName(nodeName);	
		 
		 // Display.getCurrent() returns null off the UI thread, so apply must run on it.
		 Display display = Display.getCurrent();

		 Shell shell = display.getActiveShell();
		 newWizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
		 WizardDialog dlg = new WizardDialog(shell, newWizard);

		 int open = dlg.open();
         // Cancelling returns before any import is inserted.
         if (open == Window.CANCEL)
           return;
      
         
         synchronized(CMFactory.getLockObject()){
	     // Compares the package finally chosen in the wizard with the enclosing class's. Example:
	     // enclosing class in a.b and new class Foo in a.c inserts import a.c.Foo; with no
	     // enclosing class, any non-null package other than "" triggers the import.
	     if (model.getPackageName() != null && !model.getPackageName().equals(clazz == null ? "" : clazz.getPackageName()))
	     		 insertImportStatement(model.getQualifiedName());	          	
	         
	     // Interfaces, and classes for which the wizard generates constructors, need no further
	     // imports.
	     if(isInterface)
	    	 return;	
	     if(((ActionScriptClassModel)model).isGenerateConstructors())
	    	 return;	      
	     if (constructorParams !=null )
	     {	        
	    	com.adobe.flexbuilder.codemodel.project.IProject iProject= 	CMFactory.getManager().getProjectFor(project); 	
	    	Set<String> keySet = constructorParams.keySet();
	        // Parameter-type imports apply only when the node is a function call. For an
	        // identifier there is nothing further to do.
	        if( !(node instanceof IFunctionCallNode) )
	        	return;
	        
	        // The definition the call resolves to. Its containing file receives the imports
	        // through getModelForReferredClass.
	        IClassDefinition classNode = (IClassDefinition)ExpressionNodeUtils.getDefinition((IFunctionCallNode)node);
	        ASDefinitionCache cache = new ASDefinitionCache();
			// The start offset of the function the call resolves to is used as the import position
			// in that file.
			IFunctionDefinition resolveCalledFunction = CodeModelSupport.toFunctionDefinition(((IFunctionCallNode)node).resolveCalledExpression(cache.getProject()));
			IASModel classModel = getModelForReferredClass(classNode);
		    for(String key : keySet)
		    {	      
		       IClassNameIndex classIndex = (IClassNameIndex)iProject.getIndex("className");
		       IInterfaceNameIndex interfaceIndex =(IInterfaceNameIndex)iProject.getIndex("interface");     
		       // TreeSet removes duplicates and sorts qualified names from class and interface
		       // matches, and every name is imported. Example: short name Point matching b.Point
		       // and a.Point imports a.Point, then b.Point.
		       Set<String> list = new TreeSet<String>();
	           IClassDefinition [] byShortName =  classIndex.getByShortName(constructorParams.get(key));
	            	    		
			    for (IClassDefinition iClass : byShortName)
			   	   list.add(iClass.getQualifiedName());
			    
			    IInterfaceDefinition [] byShortNameInterface = interfaceIndex.getByShortName(constructorParams.get(key));
				for (IInterfaceDefinition iInterface : byShortNameInterface)
					list.add(iInterface.getQualifiedName());
				
				for(String name : list)
				{
				  // Each call inserts one import and then saves or closes that file's model.
				  this.insertImportStatement(classModel,name, resolveCalledFunction.getStart());
				}
	         }
	     }
	   }
 	}
  }
  /**
   * Adds the import to this proposal's own document inside a sequential rewrite session that the
   * finally block always ends. When the document is not an IASModel, nothing happens.
   */
  private void insertImportStatement( String fullyQualifiedName)
   {     
     if(document instanceof IASModel)
     {
      DocumentRewriteSession session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
      try
      {   ((IASModel)document).insertImport(fullyQualifiedName, offset);   }
      finally
      {     ((IDocumentExtension4)document).stopRewriteSession(session);  }
     }
   } 
  /**
   * Inserts into another file's model the same way. It then saves through the document provider
   * for that file, or closes the model when there is no document or it cannot be saved. Save
   * errors are printed and not rethrown.
   */
  private void insertImportStatement(IDocument document, String fullyQualifiedName, int offset)
  {     
    if(document instanceof IASModel)
    {
     DocumentRewriteSession session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
     try
     {   ((IASModel)document).insertImport(fullyQualifiedName, offset);   }
     finally
     {     ((IDocumentExtension4)document).stopRewriteSession(session);  }
     
     IEditorInput editorInput = new FileEditorInput(((IASModel)document).getIFile());
   	 DocumentProviderRegistry dpr= DocumentProviderRegistry.getDefault();
   	 if (dpr != null) 
   	 {
   	 			IDocumentProvider dp= dpr.getDocumentProvider(editorInput);
   	 			if (dp != null) 
   	 			{
   	 				IDocument doc= dp.getDocument(editorInput);
   	 				if (doc != null && dp.canSaveDocument(editorInput)) 
   	 				{ 
   	 				 try 
   	 				 {
   	 					dp.saveDocument(new NullProgressMonitor(), editorInput, doc, false);
					 } 
   	 				 catch (CoreException e)
					 {
   	 					e.printStackTrace();
					 }
   	 				}
   	 				else
   	 				{   ((IASModel)document).close();  
   	 				}
   	 			}
   	 }
    }
  } 
  /**
   * The icon follows the kind of type being created.
   */
  public Image getImage()
  {
	 if(isInterface)
	    return(FlexImageDatabase.get("interface"));
	 return(FlexImageDatabase.get("class"));
  }
  
  
  /**
   * Finds the ActionScript or Flex project of the definition's code-model project and resolves the
   * definition's containing file path in it. Returns null when no file is found, and null after
   * printing the error on CoreException.
   */
  private IASModel getModelForReferredClass(IClassDefinition classNodeReferred)
  {
  	  String containingFilePath = classNodeReferred.getContainingFilePath();
  	  IProjectRootNode projectRootNode = CodeModelSupport.findProjectForDefinition(classNodeReferred).getTreeBaseNode(); 
      com.adobe.flexbuilder.codemodel.project.IProject project =projectRootNode.getProject();
      IASModel model  = null;
      IActionScriptProject actionScriptOrFlexProject  = FlexProjectManager.getActionScriptOrFlexProject(project.getSpecification().getProjectName());
     
      try 
      {
    	  IFile file = actionScriptOrFlexProject.getFile(new Path(containingFilePath));
  		  if(file == null)
  			  return null;
		  model = ASModelProvider.getProvider().getModel(file);
	
      } catch (CoreException e)
	  {
		e.printStackTrace();
	  }
	  return model;
  }
}

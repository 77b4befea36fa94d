/*
 * Offers a quick-assist proposal that adds a public field to a class defined in another file, made
 * static when the access was static. apply warns and stops if that file is read-only, inserts the
 * variable into the class, then imports one type matching the field type while holding the
 * code-model lock. Finally it saves the file through its document provider, or closes the model
 * when saving is not possible.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class CreateFieldInRefClass extends QuickAssistProposal 
{
	private String fieldName;
	/**
	 * May be a short or a qualified name; apply looks it up both ways.
	 */
	private String fieldType;
	private IClassDefinition classNode;
	/**
	 * Model of the file holding the target class; when null, apply does nothing.
	 */
	private IASModel model;
	private boolean isStaticAccess = false;
	
	public  CreateFieldInRefClass(String fieldName,
			String fieldType,
			IASModel model,
			IClassDefinition classNode,
			boolean isStaticAccess)
	{
		// The label names the field and the target class's base name, with a separate message for
		// static access.
		if(isStaticAccess)
			setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateStaticFieldInRefClass", fieldName, classNode.getBaseName()));
		else
	        setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateFieldInRefClass", fieldName, classNode.getBaseName()));			
	    setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateFieldInRefClassInfo"));
	    this.fieldName = fieldName;
	    this.fieldType = fieldType;
	    this.classNode = classNode;
	    this.model = model;
	    this.isStaticAccess = isStaticAccess;
	}

	
	public void apply(ITextViewer viewer, int offset) 
	{
		if(model == null)
			return;
			ResourceAttributes resourceAttributes = model.getIFile().getResourceAttributes();
			// A read-only file is left unchanged; the user gets a warning naming the file's
			// portable path.
			if (resourceAttributes.isReadOnly())
			{	
			   MessageDialog.openWarning(	PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							QuickAssistMessages.getString("QuickAssist.ReadOnlyDialogTitle"),
							QuickAssistMessages.getString("QuickAssist.ReadOnlyDialogMessage" ,model.getIFile().getFullPath().toPortableString()));
				return;
			}
			IVariableElement variableElement = model.createVariableElement();
			
			variableElement.setName(fieldName);	
			variableElement.setNamespace(INamespaceConstants.public_);
			variableElement.setType(fieldType);
			variableElement.setGenerateExtraLine(false);
			if(isStaticAccess)
			 variableElement.addModifier(ASModifier.STATIC.toString()); 
			
			model.insertVariable(variableElement,   classNode.getNode(), VariableInsertPosition.DEFAULT, -1 /*lineNo*/);
			
			// The import is inserted at the class definition's start offset.
			int start = classNode.getStart();
			IPath path =model.getLocation();
			synchronized(CMFactory.getLockObject())
	 		{
				IProject iProject= 	CMFactory.getManager().getProjectForFile(path); 	
		        IClassNameIndex classIndex = (IClassNameIndex)iProject.getIndex("className");
			    IInterfaceNameIndex interfaceIndex =(IInterfaceNameIndex)iProject.getIndex("interface"); 
			
			    // Collects qualified names from exact and short-name lookups in both indices,
			    // sorted and without duplicates. Example: type Point matching b.Point and a.Point
			    // imports only a.Point.
			    Set <String> list = new TreeSet<String>();
			    IClassDefinition byQualifiedName = classIndex.getByQualifiedName(fieldType);
			    IInterfaceDefinition byQualifiedNameInterface = interfaceIndex.getByQualifiedName(fieldType);
				if(byQualifiedName != null)
					list.add(byQualifiedName.getQualifiedName());
				if(byQualifiedNameInterface != null)
					list.add(byQualifiedNameInterface.getQualifiedName());
				
				IClassDefinition [] byShortName = classIndex.getByShortName(fieldType);
				for (IClassDefinition iClass : byShortName)
				  list.add(iClass.getQualifiedName());	    
			    
			    IInterfaceDefinition [] byShortNameInterface = interfaceIndex.getByShortName(fieldType);
				for (IInterfaceDefinition iInterface : byShortNameInterface)
					list.add(iInterface.getQualifiedName());
				
				// only the first matching type is imported
				Iterator<String> iterator = list.iterator();
				if(iterator.hasNext())
				{
				    this.insertImportStatement(iterator.next(), start);
				}
	 		}
	    	
			// Saves the edited file when its provider can; otherwise closes the model. Save errors
			// are only printed.
			IEditorInput editorInput = new FileEditorInput(model.getIFile());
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
	    	 				{   model.close();  
	    	 				}
	    	 			}
	    	 }

		}
	/**
	 * Wraps the insertion in a sequential rewrite session ended in finally. The cast assumes the
	 * model also implements IDocumentExtension4.
	 */
	private void insertImportStatement(String fullyQualifiedName, int offset)
	{         
	     if (model != null) 
	     {
	       DocumentRewriteSession session = ((IDocumentExtension4)model).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
	       try
	       {   model.insertImport(fullyQualifiedName, offset);   }
	       finally
	       {   ((IDocumentExtension4)model).stopRewriteSession(session);     }
	     }
	} 
	public Image getImage()
	{   return(FlexImageDatabase.get("fieldPublic"));   }
}

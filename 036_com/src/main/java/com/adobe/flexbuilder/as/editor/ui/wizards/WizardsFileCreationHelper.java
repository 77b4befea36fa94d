package com.adobe.flexbuilder.as.editor.ui.wizards;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WizardsFileCreationHelper
{

	/**
	 * Save the editor associated with the file <code>fileToSave</code>, if any dirty editors are still open on it.
	 * 
	 * It searches for <code>fileToSave</code> among the dirty editors of the active page of every workbench window.
	 * 
	 * @param fileToSave the file that should be saved.
	 */
	public static void saveEditor(IFile fileToSave)
	{
		IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();

		// If a window has no active page, its editors are not checked.
		if ( (workbenchWindows != null) )
		{
			for (IWorkbenchWindow workbenchWindow : workbenchWindows)
			{
				IWorkbenchPage activePage = workbenchWindow.getActivePage();

				if (activePage != null)
				{
					IEditorPart[] dirtyEditorParts = activePage.getDirtyEditors();
					if (dirtyEditorParts != null)
					{
						for (IEditorPart dirtyEditorPart : dirtyEditorParts)
						{
							IEditorInput editorInput = dirtyEditorPart.getEditorInput();

							if (editorInput instanceof IFileEditorInput)
							{
								IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
								if (fileToSave.equals(fileEditorInput.getFile()))
								{
									// Every dirty editor open on the file is saved, with no
									// progress monitor.
									dirtyEditorPart.doSave(null);
								}

							}

						}

					}
				}
			}
		}
	}

	/**
	 * Insert a variable in the application file (usually application.mxml
	 * of the project) that references the newly created worker
	 *
	 * @param asProject the project
	 * @param classQualifiedName the fully qualified name of the class for the newly created worker
	 */
	public static void createReferenceInApplicationFile(IActionScriptProject asProject, String classQualifiedName)
	{
		// Adds a private, fully qualified variable of the worker's type to the project's main
		// application. Nothing happens if that file is missing or is not MXML.
		ASModelProvider asModelProvider = ASModelProvider.getProvider();
		IFile mainApplicationFile = asProject.getMainApplication();

		if ((mainApplicationFile == null) || !mainApplicationFile.exists())
		{
			return;
		}

		IASModel model = asModelProvider.getModel(mainApplicationFile);
		
		if (!(model instanceof MXMLDocument))
		{
			return;
		}

		MXMLDocument mxmlDocument = (MXMLDocument) model;
		
		// before any source changes are done sync the model
		IMXMLModel mxmlModel = mxmlDocument.getStatefulModel();
		// The model is synced to the source text before any edit, so the inserts apply to the
		// current text.
		mxmlModel.getTextProvider().syncToSource();

		// create a variable element
		IVariableElement variable = mxmlDocument.createVariableElement();
		// Example: com.foo.MyWorker gives com_foo_MyWorker_obj.
		String variableName = classQualifiedName.replace('.', '_') + "_obj";

		// check if a variable with the same name exists
		IClassDefinition iclass = getIClass(asProject.getProject(), variableName);
		// The name is checked against qualified class names in the index, and "_obj" is added
		// until no class matches, for example com_foo_MyWorker_obj_obj.
		while (iclass != null)
		{
			variableName += "_obj";
			iclass = getIClass(asProject.getProject(), variableName);
		}

		// set the type, namespace and name
		variable.setName(variableName);
		variable.setNamespace("private");
		variable.setType(classQualifiedName);
		variable.setUseQualifiedType(true);
		// The import is added even when no MXML class is found and the variable is left out.
		mxmlDocument.insertImport(classQualifiedName, mxmlModel.getRoot());
		IClassDefinition clazz = null;

		synchronized (CMFactory.getLockObject())
		{
	        clazz = mxmlDocument.getClassBridge().getMXMLClass();
		}
		

		// if no class exists, don't insert the variable
		if (clazz != null)
		{
			mxmlDocument.insertVariable(variable, clazz.getNode(), VariableInsertPosition.DEFAULT, -1);
		}

		indentMxml(mxmlDocument);
		// The document is indented and closed before saving, so any open editor on the file is
		// saved with the edits.
		mxmlDocument.close();

		saveEditor(mainApplicationFile);
	}

	/**
	 * Corrects the indentation of the whole mxml document
	 *
	 * @param mxmlDocument the mxml document to indent
	 */
	private static void indentMxml(MXMLDocument mxmlDocument)
	{
		MXMLAutoIndent indenter = new MXMLAutoIndent();
		try {
			// Line indices start at 0, so this covers every line of the document.
			indenter.correctIndentation(mxmlDocument, 0, mxmlDocument.getNumberOfLines() - 1);
		} catch (BadLocationException e) {
			// A failed indent is only logged; the inserts made before it are kept.
			ActionScriptPlugin.log("Indentation failed", e);
		}
	}

	/**
	 * Looks up a class definition by its qualified name in the class name index of the project
	 * <p>
	 * @param eclipseProject  the eclipse project to search in
	 * @param className		  the qualified name of the class to be searched
	 * @return The class definition, or null if none is found or the project has no code model
	 */
	private static IClassDefinition getIClass(IProject eclipseProject, String className)
	{
		// Reads the index while holding the shared code model lock, just as the worker wizard's
		// superclass check does.
		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(eclipseProject);
	
			if (cmProject == null)
			{
				return null;
			}
	
			IClassDefinition theClass = ((IClassNameIndex) cmProject
					.getIndex("className"))
					.getByQualifiedName(className);
	
			return theClass;
		}
	}

}

/*
 * Window action that lets the user pick an ActionScript type in a search dialog and opens its
 * definition in an editor. run builds the definition while holding the code-model lock.
 * selectionChanged enables the action only when a code-model project can be found, taking the
 * first of these that applies: the active file's path, the path of a projectless editor input, the
 * active code-model project, or the active ActionScript or Flex project.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.as.core.ui.dialogs.ASTypesLabelProvider;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenTypeAction implements IWorkbenchWindowActionDelegate
{
	public void dispose()
	{
		
	}

	public void init(IWorkbenchWindow window)
	{
	}

	public void run(IAction action)
	{
		ASDefinition definition = null;
		SmartOpenTypeDialog dlg = null;
		dlg = new SmartOpenTypeDialog(ActionScriptPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
				new ASTypesLabelProvider(), null);
		// Cancelling, an empty result or a result that is not an ITypeDefinition all leave
		// definition null, and then nothing opens.
		if (dlg.open() == Dialog.OK)
		{
			Object retVal = dlg.getFirstResult();
			if (retVal != null)
			{
				if (retVal instanceof ITypeDefinition)
				{
					// Wrapping the compiler type in an ASDefinition reads the code model, so the
					// shared code-model lock is held.
					synchronized (CMFactory.getLockObject())
					{
						ITypeDefinition selectedType = (ITypeDefinition) retVal;
						definition = new ASDefinition(selectedType);
					}
				}
			}
		}
		
		if(definition != null)
			LookupManager.openDefinitionInEditor(definition);
		
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// A file path takes priority. The other branches are tried only when no active file path
		// is available.
		IPath activeFilePath = EditorUtility.getActiveFilePath();
		if (activeFilePath != null)
		{
			synchronized(CMFactory.getLockObject())
			{
				action.setEnabled(CMFactory.getManager().getProjectForFile(activeFilePath) != null);
			}
		}
		else
		{
			IFlexEditor editor = EditorUtility.getActiveEditor();
			// With no active editor the input is null, so control falls to the project-based check
			// below.
			IEditorInput input = editor == null? null : editor.getEditorInput();
			if (input instanceof FlexProjectlessFileInput)
			{
				synchronized(CMFactory.getLockObject())
				{
					action.setEnabled(CMFactory.getManager().getProjectForFile(((FlexProjectlessFileInput) input).getPath()) != null);
				}
			}
			else
			{
				synchronized(CMFactory.getLockObject())
				{
					// If no code-model project is active, the action can still be enabled by an
					// ActionScript or Flex project.
					if (EditorUtility.getActiveCodeModelProject(true) != null)
					{
						action.setEnabled(true);
					}
					else
					{
						action.setEnabled(EditorUtility.getActiveActionScriptOrFlexProject() != null);
					}
				}
			}
		}
	}

}

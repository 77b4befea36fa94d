/*
 * Runs as a workbench window action. It shows an OpenTypeDialog, turns the first chosen type into
 * an ASDefinition and opens that definition in an editor. The dialog is opened and its result read
 * while holding the CMFactory lock object, and the editor is opened only after that lock is
 * released. selectionChanged enables the action only while EditorUtility reports an active code
 * model project, and it checks this under the same lock.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.actionscript.ui.dialogs.OpenTypeDialog;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Retrieves the OpenTypeDialog and opens the requested type in an AS editor.
 */
public class OpenTypeAction implements IWorkbenchWindowActionDelegate{
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		OpenTypeDialog dlg = new OpenTypeDialog(
				CommonPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
				3, new IClass[0]);
		// Stays null unless the user confirms with at least one result, so the later open step is
		// skipped on cancel.
		ASDefinition wDefinition = null;
		synchronized(CMFactory.getLockObject()) {			
			if(dlg.open() == Window.OK && dlg.getElementSize() > 0){
				Object retVal = dlg.getFirstResult();
				// A first result that is not an IType is ignored, which leaves wDefinition null so
				// nothing is opened.
				if(retVal != null && retVal instanceof IType){
					IType selectedType = (IType)retVal;
					wDefinition = new ASDefinition(selectedType);
				}
			}		
		}
		// The editor is opened outside the synchronized block, so the lock is not held while the
		// definition is opened.
		if(wDefinition != null){
			LookupManager.openDefinitionInEditor(wDefinition);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		synchronized ( CMFactory.getLockObject() ) {
			action.setEnabled(EditorUtility.getActiveCodeModelProject(true) != null);
		}
	}

}

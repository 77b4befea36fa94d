package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Convenience wizard dialog implementation to display New MXML
 * Item Renderer Wizard.
 */
public final class NewMXMLItemRendererWizardDialog extends WizardDialog {
	
	/**
	 * Creates an instance of NewMXMLItemRendererWizardDialog.
	 * @param parentShell The parent shell.
	 * @param newWizard The new MXML item renderer wizard.
	 */
	public NewMXMLItemRendererWizardDialog(Shell parentShell, NewMXMLItemRendererWizard newWizard) {
		super(parentShell, newWizard);
	}
	
	/**
	 * Static UI method to display new MXML item renderer wizard and let client specify 
	 * some wizard properties, for example:
	 * <ul>
	 	<li>Default name of the component item renderer
		<li>Mxml template id of the component item renderer file to use
		<li>Defines if the file should be opened in editor after creation
		</ul>
		Wizard will return a handle of generated component item renderer.
	 * @param parentShell The shell used to display the dialog.
	 * @param defaultName Default name of the component to be created.
	 * @param fileContent Id of the mxml file template to use for the component.
	 * @param openFileAfterCreation True if the created file should be opened in editor after creation.
	 * @return IFile handle to the generated MXML file or null if dialog was cancelled.
	 */
	public static IFile show(Shell parentShell, String defaultName, String fileContent, boolean openFileAfterCreation) {
		// Builds and runs the item renderer wizard in a modal dialog and returns the created file.
		NewMXMLItemRendererWizard wizard = null;
		NewMXMLItemRendererWizardDialog wizardDialog = null;
		
		// fileContent is passed on as the template id.
		wizard = new NewMXMLItemRendererWizard(defaultName, fileContent, openFileAfterCreation);
		// Initialised with a null selection, so createMainWizardPage as shown returns no page.
		wizard.init(PlatformUI.getWorkbench(), null);
		wizardDialog = new NewMXMLItemRendererWizardDialog(parentShell, wizard);
		
		if(Window.OK == wizardDialog.open()){
			// On OK this is whatever getGeneratedFile holds, null if performFinish never set it.
			return wizard.getGeneratedFile();
		}
		
		return null;
	}
}

/*
 * A wizard page that shows and checks the property-to-control mapping for the forms to be
 * generated. It shares the options object with the previous page. Each time the page is shown, it
 * asks that page to store its selections, throws away the widgets from the last showing, and
 * builds one tree viewer per list in the options' property-control map, each headed by an input or
 * result label that depends on the input type. gatherUserSelection then counts the selected
 * entries in each list and asks the user to confirm before going on with an empty form.
 * createControl must run before setVisible(true), because it creates the viewer list.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationOptions;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions;
import com.adobe.flexbuilder.dcrad.codegen.PropertyControlMapInfo;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The wizard page that displays the property-to-control mapping for the forms
 * to be generated.
 */
public class PropertyControlMapPage extends WizardPage implements IUserSelectionsPage {

	/**
	 * Holds the shared options; setVisible reads the property-control map only after the previous
	 * page has written its selections here.
	 */
	private IFormGenerationOptions fOptions;
	private List<PropertyControlMapTreeViewer> fTreeViewers;
	private Composite fParentContainer;
	/**
	 * Non-null only when the last showing created an input-form label; gatherUserSelection uses
	 * this to tell whether list 0 is the input form or the result form.
	 */
	private Label fInputLabel;
	private Label fResultLabel;
	
	/**
	 * 
	 * @param options the form generation options this page reads and updates
	 */
	protected PropertyControlMapPage(IFormGenerationOptions options) {
		super(""); //$NON-NLS-1$
		this.setTitle(Messages.getString("PropertyControlMapPage.PropertyControlMap"));
		this.setMessage(Messages.getString("PropertyControlMapPage.SelectControl"));
		fOptions = options;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		fParentContainer = new Composite(parent, SWT.NONE);
		fParentContainer.setLayout(new GridLayout(1, false));
		fParentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Viewers are held so the next showing can dispose them and gatherUserSelection can reach
		// them.
		fTreeViewers = new LinkedList<PropertyControlMapTreeViewer>();
		setControl(fParentContainer);
	}
	
	public void setVisible(boolean val) {
		// The previous page must implement IUserSelectionsPage, or the cast throws; its return
		// value is ignored here.
		if (val) {
			((IUserSelectionsPage)getPreviousPage()).gatherUserSelection();

			// Dispose the widgets created the last time the page was shown
			for (PropertyControlMapTreeViewer tree : fTreeViewers) {
				tree.dispose();
			}
			
			// The old viewers and labels are removed before rebuilding, so that controls do not
			// pile up when the page is shown again.
			fTreeViewers.clear();

			if (fInputLabel != null) {
				fInputLabel.dispose();
				fInputLabel = null;
			}

			if (fResultLabel != null) {
				fResultLabel.dispose();
				fResultLabel = null;
			}
			
			List<List<PropertyControlMapInfo>> elements = fOptions.getPropertyControlMap();
			for (int i = 0; i < elements.size(); i++) {
				PropertyControlMapTreeViewer pcmtv = new PropertyControlMapTreeViewer();
				List<PropertyControlMapInfo> element = elements.get(i);

				IFormGenerationUIOptions.FormInputType inputType = fOptions.getInputType();
				if (inputType == IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION) {
					if (fOptions.getGenerateOperationInputForm()) {
						// With both forms the map holds two lists: list 0 is the input form and
						// list 1 is the result. With one form it holds a single list, so i == 0
						// takes whichever label applies.
						if ((elements.size() == 2 && i == 0) || (elements.size() == 1 && i == 0)) {
							fInputLabel = new Label(fParentContainer, SWT.NONE);
							fInputLabel.setText(Messages.getString("PropertyControlMapPage.InputParameterForm"));
						}
					}
					
					if (fOptions.getGenerateOperationOutputForm()) {
						if ((elements.size() == 2 && i == 1) || (elements.size() == 1 && i == 0)) {
							fResultLabel = new Label(fParentContainer, SWT.NONE);
							fResultLabel.setText(Messages.getString("PropertyControlMapPage.ResultForm"));				
							// A simple return type is a single value with no property name, so
							// that column is hidden.
							if (fOptions.getSelectedOperation().getReturnType() instanceof ISimpleType) {
								pcmtv.setSkipPropertyNameColumn(true);
							}
						}
					}
				} else if (inputType == IFormGenerationUIOptions.FormInputType.MASTER_CONTROL) {
					fResultLabel = new Label(fParentContainer, SWT.NONE);
					fResultLabel.setText(Messages.getString("PropertyControlMapPage.ResultForm"));		
					if (fOptions.getSelectedOperation().getReturnType() instanceof ISimpleType) {
						pcmtv.setSkipPropertyNameColumn(true);
					}
				} else if (inputType == IFormGenerationUIOptions.FormInputType.EXISTING_CALL_RESULT) {
					fResultLabel = new Label(fParentContainer, SWT.NONE);
					fResultLabel.setText(Messages.getString("PropertyControlMapPage.ResultForm"));		
					if (fOptions.getCallResultOperation().getReturnType() instanceof ISimpleType) {
						pcmtv.setSkipPropertyNameColumn(true);
					}
				} else {
					// This check runs only when assertions are enabled; DATA_TYPE forms get no
					// heading label.
					assert(inputType == IFormGenerationUIOptions.FormInputType.DATA_TYPE);
				}	
				
				pcmtv.createControl(fParentContainer);
				pcmtv.initialize(element);
				fTreeViewers.add(pcmtv);
			}

			// The parent may already be on screen, so a layout is needed to size the widgets just
			// added.
			fParentContainer.layout();
		}

		super.setVisible(val);
	}
	
	public boolean gatherUserSelection() {
		
		// On macosx the viewers push their state into the map entries before isSelected is read
		// below.
		if (Platform.getOS().equals("macosx")) { //$NON-NLS-1$
			for (PropertyControlMapTreeViewer viewer : fTreeViewers) {
				viewer.gatherUserInput();
			}
		}
		
		boolean inputFormNoItems = false;
		boolean resultFormNoItems = false;
		
		// Check for a completely empty Input & Result tree
		// return if either tree contains at least one item
		List<List<PropertyControlMapInfo>> elements = fOptions.getPropertyControlMap();
		for (int i = 0; i < elements.size(); i++) {
			List<PropertyControlMapInfo> element = elements.get(i);
			// Counts down from the list size for each unselected entry; a list of three entries
			// with none selected, or an empty list, ends at 0.
			int enabledCount = element.size();
			
			for (PropertyControlMapInfo pcmi : element) {
				if (!pcmi.isSelected())
					--enabledCount;
			}
			
			if (enabledCount == 0) {
				// There are no enabled nodes in this input form.
				IFormGenerationUIOptions.FormInputType inputType = fOptions.getInputType();
				switch (inputType) {
				case DATA_TYPE: 
					inputFormNoItems = true;
					resultFormNoItems = true;
					break;
				case SERVICE_OPERATION: 	
					// For a service operation, list 0 is the input form only if an input label was
					// created; otherwise it is the lone result form.
					if (i == 0) {
						if (fInputLabel != null) {
							inputFormNoItems = true;
						} else {
							resultFormNoItems = true;
						}
					}
					if (i == 1) {
						resultFormNoItems = true;
					}
					break;
				case EXISTING_CALL_RESULT:
					resultFormNoItems = true;
					break;
				case MASTER_CONTROL:
					resultFormNoItems = true;
					break;
				default:
					break;
				}			
			}
		}
		
		Shell shell = DCRADPlugin.getShell();
		
		if (inputFormNoItems || resultFormNoItems) {
			String message = Messages.getString("PropertyControlMapPage.NoItemsSelectedMessage"); //$NON-NLS-1$
			// If both forms are empty the generic message stays; if only one is empty, the message
			// names that form.
			if (inputFormNoItems && !resultFormNoItems) {
				message = Messages.getString("PropertyControlMapPage.InputFormEmpty"); //$NON-NLS-1$
			} else if (!inputFormNoItems && resultFormNoItems) {
				message = Messages.getString("PropertyControlMapPage.ResultFormEmpty"); //$NON-NLS-1$
			} 			
			
			// Answering yes continues with the empty form (true); answering no keeps the user on
			// this page (false).
			if (MessageDialog.openQuestion(shell, Messages.getString("PropertyControlMapPage.NoItemsSelectedTitle"), message))  //$NON-NLS-1$
			    return true;
			    else
			        return false;
		}
		
		return true;
	}
	
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.FormGenerationOptionsPage"); //$NON-NLS-1$
		super.performHelp();
	}
}

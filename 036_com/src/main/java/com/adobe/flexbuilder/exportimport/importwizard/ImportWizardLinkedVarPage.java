/*
 * Shows the linked variables of the chosen import in a three-column table (label, name, value) and
 * lets the user edit the selected one with a button. The wizard passes the variables in through
 * setVariables, which sets the table input; the content provider revalidates the page on each
 * input change, and an edit revalidates it too. validatePage stops at the first invalid variable,
 * and when it finds both a server-root path variable and a web URI variable it checks them
 * together, turning a mismatch into a warning. A flag keeps the first failing validation from
 * showing an error.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.ExportImportImages;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IExternalVariableElement;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * ImportWizardLinkedVarPage allows the user to modify external variable
 * elements to be used for linked variables.
 * <p>The variable elements must be provided from the enclosing wizard.</p>
 *
 */

public class ImportWizardLinkedVarPage extends WizardPage 
{
	/**
	 * Kept as given, without copying; ImportWizard reads it back after finishing to apply the
	 * values.
	 */
	private IExternalVariableElement[] fVariables;
	
	private TableViewer fTableViewer;

	/**
	 * True until the first validation that fails or warns; it hides the error message only for
	 * that first failure.
	 */
	private boolean fFirstValidation = true;
	
	public ImportWizardLinkedVarPage(String pageName) 
	{
		super(pageName);
	
		setTitle(Messages.getString("ImportWizardLinkedVarPage.title"));
		setDescription(Messages.getString("ImportWizardLinkedVarPage.desc"));
		setImageDescriptor(FlexImageDatabase.getDescriptor(
				ExportImportImages.WIZARD_FLEX_PROJECT));
	}
	
	public void setVariables(IExternalVariableElement[] variables)
	{
		fVariables = variables;
		
		// createControl must already have run, since the viewer is created there; setting the
		// input calls the content provider's inputChanged, which revalidates the page.
		fTableViewer.setInput(variables);
	}
	
	public IExternalVariableElement[] getVariables()
	{
		return fVariables;
	}
	
	/**
	 * Create the controls for the page.
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);

		
		GridLayout gridLayout = new GridLayout();
		// Four grid columns: the table spans three and the edit button takes the fourth.
		gridLayout.numColumns = 4;
				
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 3;
		gridData3.verticalAlignment = GridData.FILL;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.grabExcessVerticalSpace = true;
		gridData3.horizontalAlignment = GridData.FILL;

		
		fTableViewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		
		fTableViewer.getTable().setHeaderVisible(true);
        fTableViewer.getTable().setLayoutData(gridData3);
		fTableViewer.getTable().setLayout(new GridLayout());
		
		TableColumn tc0 = new TableColumn(fTableViewer.getTable(), SWT.LEFT, 0);
		tc0.setText(Messages.getString("ImportWizardLinkedVarPage.pathVar.description"));		
		tc0.setWidth(100);
		
		TableColumn tc1 = new TableColumn(fTableViewer.getTable(), SWT.LEFT, 1);
		tc1.setText(Messages.getString("ImportWizardLinkedVarPage.pathVar.pathVar"));		
		tc1.setWidth(100);
		
		TableColumn tc2 = new TableColumn(fTableViewer.getTable(), SWT.LEFT, 2);
		tc2.setText(Messages.getString("ImportWizardLinkedVarPage.pathVar.folder"));		
		tc2.setWidth(100);
		
		fTableViewer.setContentProvider(new IStructuredContentProvider() {

			public void dispose() {
				// no-op
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				setPageComplete(validatePage());
			}

			// Any input other than a variable array, including null, shows an empty table.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof IExternalVariableElement[])
					return (IExternalVariableElement[]) inputElement;
					
				return new Object[0];
			}			
		});

		fTableViewer.setLabelProvider(new ITableLabelProvider() {

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			// Column 0 shows the label, 1 the name, and any other index the value.
			public String getColumnText(Object element, int columnIndex) {
				IExternalVariableElement pve = (IExternalVariableElement)element;
				if (columnIndex == 0)
				{
					return pve.getLabel();
				}
				else if (columnIndex == 1)
				{
					return pve.getName();
				}
				else
				{
					return pve.getValue();
				}					
            }

			public void addListener(ILabelProviderListener listener) {
				// no-op
			}

			public void dispose() {
				// no-op
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
				// no-op
			}			
		});

		
		Button editButton = new Button(composite, SWT.NONE);
		GridData btnGridData = new GridData();
		btnGridData.verticalAlignment = SWT.TOP;
		btnGridData.minimumWidth = 100;
		btnGridData.grabExcessHorizontalSpace = true;
		editButton.setLayoutData(btnGridData);
		editButton.setText(Messages.getString("ImportWizardLinkedVarPage.edit"));

		editButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// no-op				
			}

			public void widgetSelected(SelectionEvent e) {
				// Only the first selected element is edited; with nothing selected the button does
				// nothing.
				IStructuredSelection sel = (IStructuredSelection)fTableViewer.getSelection();
				IExternalVariableElement pve = (IExternalVariableElement) sel.getFirstElement();
				if (pve != null)
				{
					// The table is refreshed only when the edit returns OK, but the page is
					// revalidated either way.
					if (pve.edit().isOK())
					{
						fTableViewer.refresh();
					}
	
					setPageComplete(validatePage());
				}
			}			
		});

		composite.setLayout(gridLayout);
		setControl(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.adobe.flexbuilder.help.ImportProjectWizard"); //$NON-NLS-1$
	}

	/**
	 * Validates the variables and updates the page messages.
	 *
	 * @return boolean
	 */
	protected boolean validatePage() 
	{
		
		// Messages are cleared first, so an earlier error or warning disappears once the variables
		// become valid.
		setErrorMessage(null); 
		setMessage(null, WARNING);
		
		// Patterns match anywhere in the name, e.g. CF_FLEX_SERVER_ROOT matches the first and
		// CF_WEB_URI the second; the prefix must be uppercase letters.
		Pattern serverRootPattern = Pattern.compile("([A-Z]+_FLEX_SERVER_ROOT)"); //$NON-NLS-1$
		Pattern serverRootURLPattern = Pattern.compile("([A-Z]+_WEB_URI)"); //$NON-NLS-1$
		
		Matcher matcher;
		
		PathVariableElement serverRoot = null;
		URIVariableElement serverRootURL = null;
		
		if (fVariables != null)
		{
			for (int i=0;i<fVariables.length;i++)
			{
				IStatus status = fVariables[i].isValid();
				
				// The first invalid variable ends validation; on the very first failing check the
				// page is only marked incomplete with no error, and later failures show the status
				// message.
				if (!status.equals(Status.OK_STATUS))
				{
					if (!fFirstValidation)
					{
						setErrorMessage(status.getMessage());
					}
					else
					{
						fFirstValidation = false;
					}
					return false;
				}
				
				//We need to validate the server root against the server root URL
				
				matcher = serverRootPattern.matcher(fVariables[i].getName());
				
				if (matcher.find())
				{
					// If several names match, the last one wins; the casts assume matching
					// variables have these concrete types.
					serverRoot = (PathVariableElement) fVariables[i];
				}
				
				matcher = serverRootURLPattern.matcher(fVariables[i].getName());
				
				if (matcher.find())
				{
					serverRootURL = (URIVariableElement) fVariables[i];
				}
			}

			// The cross-check runs only when both variables are present, and any severity other
			// than INFO gives the warning while the page still counts as complete.
			if ((serverRoot != null) && (serverRootURL != null))
			{
				if (FlexProjectManager.
					 validateScriptAndServerURL(serverRoot.getValue(), serverRootURL.getValue()).getSeverity() !=
														 IStatus.INFO)
				{
					setMessage(Messages.getString("ImportWizardLinkedVarPage.URI_NOT_AVAILABLE"),WARNING);
					
					fFirstValidation = false;
				}
			}
		}
		
		// Reaching this point means every variable was valid, even if a warning was set.
		return true;
	}

	
}

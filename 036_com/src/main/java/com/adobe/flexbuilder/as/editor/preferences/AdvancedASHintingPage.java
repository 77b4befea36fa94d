/*
 * Lets the user enable, disable and reorder the ActionScript content-assist proposal cycles from a
 * preference page. Every cycle except the manager's first is listed in a checkbox table: the check
 * enables a cycle, and the Up/Down buttons swap the selected row with its neighbour. Apply and OK
 * write each row's position and check state back into the cycles, save them to the plugin
 * preference store through ASCyclePreferenceStore, and reload the shared ASProposalCycleManager
 * from that store. The fIsUpdating flag is shared between the button handlers and the selection
 * listener so that the listener ignores the selection churn a swap causes.
 */
package com.adobe.flexbuilder.as.editor.preferences;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.as.core.contentassist.ASProposalCycle;
import com.adobe.flexide.as.core.contentassist.ASProposalCycleManager;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class AdvancedASHintingPage extends PreferencePage implements IWorkbenchPreferencePage {

	private Text desc;
	private CheckboxTableViewer fViewer;
	private Button fUpButton;
	private Button fDownButton;
	/**
	 * True only while an Up/Down handler is removing and reinserting rows, so the selection
	 * listener skips the intermediate events those changes cause.
	 */
	private boolean fIsUpdating = false;
	
	public AdvancedASHintingPage() {
		super();
		
	}

	/**
	 * @param title
	 * @param image
	 */
	public AdvancedASHintingPage(String title, ImageDescriptor image) {
		super(title, image);

	}

	/**
	 * @param title
	 */
	public AdvancedASHintingPage(String title) {
		super(title);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Two-column grid: the left column holds the title, the table and the description, and the
		// right column holds filler labels and the button area.
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 5;
		layout.marginBottom = 5;
		control.setLayout(layout);
		Label title = new Label(control, SWT.WRAP);
		title.setText(Messages.getString("AdvancedASHintingPage.Description"));
		GridData titleData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		titleData.widthHint = 400;
		title.setLayoutData(titleData);
		// Empty filler in the right column, so the table starts on a new row under the title.
		new Label(control, SWT.NONE);
		Table table = new Table(control, SWT.SINGLE | SWT.BORDER | SWT.CHECK);
		// Spans two rows, so the button area sits beside it and the later filler label fills the
		// right cell of its second row.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		table.setLinesVisible(false);
		
		CheckboxCellEditor cellEditor = new CheckboxCellEditor(table);
		cellEditor.setStyle(SWT.BORDER);
		fViewer = new CheckboxTableViewer(table);
		fViewer.setCellEditors(new CellEditor[] {cellEditor});
		fViewer.setContentProvider(new IStructuredContentProvider()
		{

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}

			public void dispose() {
				
			}

			// Copies the manager's list before removing index 0, so the shared list is not
			// changed; this expects the manager to hold at least one cycle.
			public Object[] getElements(Object inputElement) {
				ASProposalCycleManager asCycleManager = (ASProposalCycleManager)inputElement;
				List<ASProposalCycle> allCycles = asCycleManager.getAllCycles();
				List<ASProposalCycle> allValidCycles = new ArrayList<ASProposalCycle>(allCycles);
				// the first cycle is not offered for configuration
				allValidCycles.remove(0);
				return allValidCycles.toArray();
			}
			
		});
		fViewer.setLabelProvider(new LabelProvider()
		{
			public Image getImage(Object element) {
				return super.getImage(element);
			}

			public String getText(Object element) {
			    ProposalCycle cycle = (ProposalCycle)element;		
				return cycle.getTitle();
			}
		});
		
		// Loads the saved ordering and enabled flags into the shared manager before it becomes the
		// viewer input, so the table opens in the stored order.
		ASCyclePreferenceStore store = new ASCyclePreferenceStore(ActionScriptPlugin.getDefault().getPreferenceStore());
		store.updateCyclingManager(ASProposalCycleManager.getManager());
		
		fViewer.setInput(ASProposalCycleManager.getManager());
		
		fViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			// Refreshes validity and the Apply button, then shows the selected cycle's description
			// and enables Up except on row 0 and Down except on the last row; with 6 rows,
			// selecting index 5 disables Down.
			public void selectionChanged(SelectionChangedEvent event) {
				if(fIsUpdating)
					return;
				setValid(isValid());
				updateApplyButton();
				
		    	if(getContainer() != null)
		    		getContainer().updateButtons();
		    	ISelection selection = event.getSelection();
		    	
		    	// Stops early once the description widget has been disposed along with the page.
		    	if(desc.isDisposed()) {				
		    		return;
				}
		    	
		    	Object firstElement = ((IStructuredSelection)selection).getFirstElement();
		    	
		    	if(firstElement == null)
		    	{
		    		return;
		    	}
		    	else
		    	{
		    		desc.setText(((ProposalCycle)firstElement).getDescription());
		    		int selectionIndex = ((Table)fViewer.getControl()).getSelectionIndex();
		    		fUpButton.setEnabled(selectionIndex != 0);
		    		fDownButton.setEnabled(selectionIndex < fViewer.getTable().getItemCount() - 1);
		    		return;
		    	}
			}
			
		});
		
		// Check marks are not supplied by the content provider, so each row's check is set from
		// its cycle's enabled flag.
		int itemCount = fViewer.getTable().getItemCount();
		for(int i = 0; i < itemCount; i++)
		{
			Object elementAt = fViewer.getElementAt(i);
			
			if(elementAt instanceof ASProposalCycle)
			{
				fViewer.setChecked(elementAt, ((ASProposalCycle)elementAt).isEnabled());
			}
		}
		
		Composite buttonArea = new Composite(control, SWT.NONE);
		buttonArea.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		buttonArea.setLayout(new GridLayout(1, false));
		
		fUpButton = new Button(buttonArea, SWT.NONE);
		
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.widthHint = 100;
		fUpButton.setLayoutData(data);
		fUpButton.setText(Messages.getString("AdvancedASHintingPage.Up"));
		fUpButton.addSelectionListener(new SelectionListener(){

			// Swaps the selected row with the one above it; with the selection at index 3, the
			// selected element is reinserted at 2 and its neighbour at 3. Both check states are
			// read first and set again after the reinsert.
			public void widgetSelected(SelectionEvent e) {
				ISelection selection = fViewer.getSelection();

				try {
					fIsUpdating = true;
					Object selectedElement = ((StructuredSelection)selection).getFirstElement();
					int selectionIndex = ((Table)fViewer.getControl()).getSelectionIndex();

					Object switchElement = fViewer.getElementAt(selectionIndex - 1);
					boolean selectedCheck = fViewer.getChecked(selectedElement);
					boolean switchCheck = fViewer.getChecked(switchElement);
					fViewer.remove(switchElement);
					fViewer.remove(selectedElement);
					fViewer.insert(selectedElement, selectionIndex - 1);
					fViewer.insert(switchElement, selectionIndex);
					fViewer.setChecked(selectedElement, selectedCheck);
					fViewer.setChecked(switchElement, switchCheck);
				}
				finally
				{
					// The flag is cleared before the selection is restored, so the listener then
					// runs for the moved row and updates the description and button states.
					fIsUpdating = false;
					fViewer.setSelection(selection);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
		});
		// Stays disabled until the selection listener enables it for a selected row.
		fUpButton.setEnabled(false);
		
		fDownButton = new Button(buttonArea, SWT.NONE);
		
		GridData data2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data2.widthHint = 100;
		fDownButton.setLayoutData(data2);
		fDownButton.setText(Messages.getString("AdvancedASHintingPage.Down"));
		fDownButton.setEnabled(false);
		fDownButton.addSelectionListener(new SelectionListener(){

			// Mirror of Up: the row below is reinserted at the selected index and the selected
			// element at index + 1, with both check states carried over.
			public void widgetSelected(SelectionEvent e) {
				ISelection selection = fViewer.getSelection();

				try {
					fIsUpdating = true;
					Object selectedElement = ((StructuredSelection)selection).getFirstElement();
					boolean selectedCheck = fViewer.getChecked(selectedElement);
					
					int selectionIndex = ((Table)fViewer.getControl()).getSelectionIndex();
					Object switchElement = fViewer.getElementAt(selectionIndex + 1);
					boolean switchCheck = fViewer.getChecked(switchElement);
					fViewer.remove(switchElement);
					fViewer.remove(selectedElement);
					fViewer.insert(switchElement, selectionIndex);
					fViewer.insert(selectedElement, selectionIndex + 1);
					fViewer.setChecked(selectedElement, selectedCheck);
					fViewer.setChecked(switchElement, switchCheck);
				}
				finally
				{
					fIsUpdating = false;
					fViewer.setSelection(selection);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
		});

		// Fills the right cell beside the table's second row, so the description text lands in the
		// left column below the table.
		new Label(control, SWT.NONE);
		desc = new Text(control, SWT.MULTI | SWT.WRAP);
		desc.setEditable(false);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		layoutData.heightHint = 75;
		desc.setLayoutData(layoutData);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ActionScriptEditorPreferencePage"); //$NON-NLS-1$

		return parent;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		
	}
	
	/**
	 * Walks the rows in table order and gives each cycle position i + 2 (row 0 gets 2, row 1 gets
	 * 3), along with its check state. It then saves the array and reloads the manager from the
	 * store.
	 */
	protected void performApply() {
		
		int itemCount = fViewer.getTable().getItemCount();
		ASCyclePreferenceStore store = new ASCyclePreferenceStore(ActionScriptPlugin.getDefault().getPreferenceStore());
		ArrayList<ASProposalCycle> retVal = new ArrayList<ASProposalCycle>(itemCount);
		for(int i = 0; i < itemCount; i++)
		{
			Object elementAt = fViewer.getElementAt(i);
			
			if(elementAt instanceof ASProposalCycle)
			{
				((ASProposalCycle)elementAt).setPosition(i + 2);
				((ASProposalCycle)elementAt).setEnabled(fViewer.getChecked(elementAt));
				retVal.add((ASProposalCycle)elementAt);
			}
		}
		store.store(ActionScriptPlugin.getDefault().getPreferenceStore(), retVal.toArray(new ASProposalCycle[0]));
		store.updateCyclingManager(ASProposalCycleManager.getManager());
	}
	
	/**
	 * Resets the stored cycle preferences and reloads the manager from them. Re-setting the input
	 * rebuilds the rows, so the checks must then be synced again from each cycle's enabled flag.
	 */
	protected void performDefaults() {
		ASCyclePreferenceStore store = new ASCyclePreferenceStore(ActionScriptPlugin.getDefault().getPreferenceStore());
		store.restoreDefaults(ActionScriptPlugin.getDefault().getPreferenceStore());
		store.updateCyclingManager(ASProposalCycleManager.getManager());
		fViewer.setInput(ASProposalCycleManager.getManager());
		
		int itemCount = fViewer.getTable().getItemCount();
		for(int i = 0; i < itemCount; i++)
		{
			Object elementAt = fViewer.getElementAt(i);
			
			if(elementAt instanceof ASProposalCycle)
			{
				fViewer.setChecked(elementAt, ((ASProposalCycle)elementAt).isEnabled());
			}
		}
		
		super.performDefaults();
	}
	
	/**
	 * Applies the table state before the superclass finishes the OK handling.
	 */
	public boolean performOk() {
		performApply();
		return super.performOk();
	}
}

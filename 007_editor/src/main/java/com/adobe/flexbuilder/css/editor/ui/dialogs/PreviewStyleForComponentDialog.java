/*
 * Modal dialog that lets the user pick a component class, by base name, for previewing a style.
 * The list is filled from the code-model project of the editor's active document: its
 * visible-component index, plus mx.core.Application when that class is known, sorted by base name.
 * A name passed to setCurrentComponent before the dialog opens is preselected and also adds a
 * Cancel button; otherwise the first entry is selected and only OK is offered. okPressed stores
 * the chosen name so that getComponentName can return it after the dialog closes.
 */
package com.adobe.flexbuilder.css.editor.ui.dialogs;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.css.editor.Messages;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class PreviewStyleForComponentDialog extends Dialog
{
	private IFlexEditor fEditor;
	private List fComponentList;
	
	// Component chosen when OK was pressed
	private String fComponentName = "";
	
	// Component to preselect in the list
	private String fLastComponentName = null;
		
	public PreviewStyleForComponentDialog(Shell parent, IFlexEditor editor)
	{
		super(parent);
		
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open. RESIZE lets the list grow, since its layout data fills in both directions.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
		
		fEditor = editor;
		
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite fContainer = (Composite)super.createDialogArea(parent);
		
		// Create the main layout for the dialog.
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;
		fContainer.setLayout(mainLayout);
		
		// Create a composite to hold the component list
		Composite contentLayout = new Composite(fContainer,SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 1;
		contentLayout.setLayout(gridLayout);
		contentLayout.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createComponentList(contentLayout);
		populateComponentList();
		
		return fContainer;
	}
	
	private void createComponentList(Composite contentLayout)
	{
		fComponentList = new List(contentLayout, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.CENTER);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		listData.heightHint = 150;
		listData.widthHint = 250;
		fComponentList.setLayoutData(listData);
	}
	
	/**
	 * Orders classes by base name with String.compareTo, which is case-sensitive and ignores
	 * packages, so classes that share a base name end up next to each other.
	 */
	public class ClassComparator implements Comparator<IClassDefinition>
	{
		@Override
		public int compare(IClassDefinition arg0, IClassDefinition arg1)
		{
			return arg0.getBaseName().compareTo(arg1.getBaseName());
		}
	}
	
	private void populateComponentList()
	{
		// The code-model lookups and the filling of the list run under CMFactory's shared lock
		// object. The preselection below runs after the lock is released.
		synchronized (CMFactory.getLockObject())
		{
			// Initialize the component list
			IProject cmProject = CMFactory.getManager().getProjectForDocument(fEditor.getCurrentActiveDocument());
			IVisibleComponentIndex index = (IVisibleComponentIndex)cmProject.getIndex("visibleComponent"); //$NON-NLS-1$
			
			IClassNameIndex classNameIndex = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$
			IClassDefinition[] classes = index.getComponentClasses();
			
			// Copy the classes into a list for sorting
			ArrayList<IClassDefinition> classList = new ArrayList<IClassDefinition>(classes.length);
			// The classes are copied into an ArrayList so the Application class can be appended
			// and the whole set sorted together.
			for (int i = 0; i < classes.length; i++)
				classList.add(classes[i]);
			
			// The Application class is added explicitly
			IClassDefinition appClass = classNameIndex.getByQualifiedName("mx.core.Application");
			if (appClass != null)
				classList.add(appClass);
			
			Collections.sort(classList, new ClassComparator());
			
			// Add all the components to the list
			for (int i = 0; i < classList.size(); i++)
				fComponentList.add(classList.get(i).getBaseName());
		}
		
		// Select the last item selected in the list, if it's there
		int index = -1;
		// fLastComponentName is read only here and in createButtonsForButtonBar, both while the
		// dialog is being created, so setCurrentComponent must be called before open() to have any
		// effect.
		if (fLastComponentName != null)
			index = fComponentList.indexOf(fLastComponentName);

		if (index != -1)
			fComponentList.select(index);
		else 
			fComponentList.select(0);
			
		fComponentList.showSelection();
		fComponentList.setFocus();
	}
	
	protected void configureShell(Shell newShell)
	{
	   super.configureShell(newShell);	
       newShell.setText(Messages.getString("PreviewStyleForComponentDialog.DialogTitle")); //$NON-NLS-1$
	}
	
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        
     	// Offer cancel only when a component has already been chosen
        if (fLastComponentName != null)
        	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
	
    protected void okPressed()
    {
    	// The selected item's text, a base name, is saved before super.okPressed() closes the
    	// dialog.
    	fComponentName = fComponentList.getItem(fComponentList.getSelectionIndex());
    	
    	super.okPressed();
    }
    
	/**
	 * Returns the empty string if OK was never pressed, for example after Cancel.
	 */
	public String getComponentName()
	{
		return fComponentName;
	}
	
	public void setCurrentComponent(String currentComp)
	{
		fLastComponentName = currentComp;
	}

}

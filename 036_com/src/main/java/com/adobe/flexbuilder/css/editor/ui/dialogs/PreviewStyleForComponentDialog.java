/*
 * Shows a modal, resizable dialog that lists the names of the component classes in the project
 * behind the editor's active document and lets the user pick one. The list is built when the
 * dialog area is created, sorted by name, and the Application class is added to it when the class
 * name index resolves it. After OK the chosen name is kept for getComponentName.
 * setCurrentComponent must be called before the dialog opens, because both the preselection and
 * the Cancel button depend on it.
 */
package com.adobe.flexbuilder.css.editor.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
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
	private List fComponentList;
	private IFlexEditor fEditor;

	private String fLastComponentName = null;
	private String fComponentName = "";

	/**
	 * Used to order the list of classes we display when we're previewing.
	 */
	public class ClassComparator implements Comparator<IClass>
	{
		/**
		 * Orders classes by the natural order of their getName values, so the list reads in name
		 * order.
		 */
		public int compare(IClass arg0, IClass arg1)
		{
			return arg0.getName().compareTo(arg1.getName());
		}
	}

	/**
	 * 
	 * @param shell
	 * @param editor
	 */
	public PreviewStyleForComponentDialog(Shell shell, IFlexEditor editor)
	{
		super(shell);
		// Being application modal, open blocks the caller until the user closes the dialog, so
		// getComponentName can be read right after.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
		fEditor = editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite fContainer = (Composite) super.createDialogArea(parent);

		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;

		fContainer.setLayout(mainLayout);

		// create the content layout. All other controls will be added to this
		// layout.
		Composite contentLayout = new Composite(fContainer, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 1;
		contentLayout.setLayout(gridLayout);

		contentLayout.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL));

		createComponentList(contentLayout);

		// Runs after createComponentList because it fills fComponentList, which must exist first.
		populateComponentList();

		return fContainer;
	}

	private void createComponentList(Composite contentLayout)
	{
		fComponentList = new List(contentLayout, 16779780);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		listData.heightHint = 150;
		listData.widthHint = 250;
		fComponentList.setLayoutData(listData);
	}

	private void populateComponentList()
	{
		// Holds the code model lock for the whole time the indices are queried and the names are
		// added, so the list is built from one state of the project.
		synchronized (CMFactory.getLockObject())
		{

			IProject cmProject = CMFactory.getManager().getProjectForDocument(
					fEditor.getCurrentActiveDocument());

			IVisibleComponentIndex index = (IVisibleComponentIndex) cmProject
					.getIndex("visibleComponent");

			IClassNameIndex classNameIndex = (IClassNameIndex) cmProject
					.getIndex("className");

			IClass[] classes = index.getComponentClasses();
			ArrayList<IClass> classList = new ArrayList<IClass>(classes.length);

			for (int i = 0; i < classes.length; i++)
			{
				classList.add(classes[i]);
			}
			// Application is taken from the class name index rather than the visible component
			// index and is added only when it is found.
			IClass appClass = classNameIndex
					.getByQualifiedName("mx.core.Application");
			if (appClass != null)
			{
				classList.add(appClass);
			}
			Collections.sort(classList, new ClassComparator());

			for (int i = 0; i < classList.size(); i++)
			{
				fComponentList.add(classList.get(i).getName());
			}
		}

		// Set the some defaults
		// * the currently selected component
		// * otherwise, the first component in the list
		int index = -1;
		// For example, a current name of "Button" at position 3 selects item 3; a null or unknown
		// name falls back to the first item.
		if (fLastComponentName != null)
		{
			index = fComponentList.indexOf(fLastComponentName);
		}

		if (index != -1)
		{
			fComponentList.select(index);
		} else
		{
			fComponentList.select(0);
		}

		fComponentList.showSelection();
		fComponentList.setFocus();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("PreviewStyleForComponentDialog.DialogTitle")); //$NON-NLS-1$
	}

	/**
	 * With no current component only OK is offered, so the user has to confirm a component.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Always add the OK button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

		// If we have a current component name, then we want to
		// allow to "OK" or to "Cancel", so add the cancel button
		// now
		if (fLastComponentName != null)
		{
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{
		// Notify result
		fComponentName = fComponentList.getItem(fComponentList.getSelectionIndex());
		// The name is read before super.okPressed closes the dialog and its list widget goes away.
		super.okPressed();
	}

	public String getComponentName()
	{
		// Stays the empty string unless OK was pressed.
		return fComponentName;
	}

	public void setCurrentComponent(String currentComp)
	{
		fLastComponentName = currentComp;
	}
}

/*
 * Dialog for saving a style into a CSS file of the active project, extending the new-style dialog
 * with a row that picks the target style sheet. createDialogArea builds that row and fills the
 * combo with each .css file under the project's source containers. It then preselects the sheet an
 * existing style in the MXML document uses, before the superclass adds its own fields. Combo
 * indices match positions in fCSSFiles, so every listener maps a selection back to an IFile and
 * loads that file's CSS model root into fStyles.
 */
package com.adobe.flexbuilder.editors.mxml.ui.dialogs;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editorcore.ui.dialogs.NewStyleDialog;
import com.adobe.flexbuilder.editors.css.ui.wizards.NewCSSFileWizard;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.StyleNotifier;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SaveStyleDialog extends NewStyleDialog 
{
	private IActionScriptProject fProject;
	private ArrayList fCSSFiles;
	private IMXMLModel fModel;
	protected Button fNewStyleButton;
	protected Combo fStyleList;
	protected Label fStyleLabel;
	
	public SaveStyleDialog(Shell parentShell, IFlexEditor editor, IMXMLModel mxmlModel) 
	{
		// No style block is passed to the superclass, because fStyles is filled from the chosen
		// CSS file instead. The replacement error listener adds the style-sheet check, and the
		// component field is kept read-only.
		super(parentShell, editor, null);
		
		fProject = EditorUtility.getActiveActionScriptOrFlexProject();
		fErrorListener = new SaveStyleErrorCheckingListener();
		fCanEditComponentField = false;
		fModel = mxmlModel;
	}
	
	/**
	 * Returns the CSS model root loaded last, either by a combo change or by okPressed; it is null
	 * if that load failed.
	 */
	public IStyleBlock getDestinationBlock()
	{
		return fStyles;
	}
	
	protected Control createDialogArea(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;
		container.setLayout(mainLayout);
		
		Composite contentLayout = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		contentLayout.setLayout(gridLayout);
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		contentLayout.setLayoutData(layoutData);
		
		createFileList(contentLayout);
		// Each change of the chosen sheet reloads fStyles from that file.
		fStyleList.addListener(SWT.Modify, new ChangeCSSFileListener());
		
		try 
		{
			populateStyleList();
			setDefaultStyleFile();
		} 
		catch (CoreException e) 
		{
			// A failure while scanning the project is only printed, and the dialog still opens
			// with whatever the combo holds.
			e.printStackTrace();
		}
		
		Composite fContainer = (Composite)super.createDialogArea(container, true);
		
		// Validation is paused while selectComponent sets the component fields programmatically.
		// The error listener joins the combo only afterwards, so from then on every change of
		// sheet is checked.
		fErrorListener.enableErrorChecking(false);
		selectComponent();
		fErrorListener.enableErrorChecking(true);
		fStyleList.addListener(SWT.Modify, fErrorListener);
		
		return fContainer;
	}
	
	private void setDefaultStyleFile() 
	{
		// Picks the sheet of the first top-level style whose source file is among the scanned CSS
		// files. When none matches, the first entry chosen by populateStyleList stays selected.
		List children = fModel.getRoot().getChildren();
		Iterator iterator = children.iterator();
		while(iterator.hasNext()) {
			Object next = iterator.next();
			if (next instanceof IStyle) {
				IFile file = ((IStyle)next).getSourceFile();
				
				for (int j=0; j<fCSSFiles.size(); j++) {
					if (fCSSFiles.get(j).equals(file)) {
						fStyleList.select(j);
						return;
					}
				}
			}
		}
	}

	private void selectComponent()
	{
		// Only the first class of the common ancestry is used; UIComponent means the style is
		// global.
		String className = StyleNotifier.getInstance().getState().getCommonAncestry()[0];
		// Do not select if style applies to Global
		if (!className.equals("UIComponent"))
		{
			// A listed class locks the combo on that component. A class that is not listed falls
			// through to the global setup below, the same as UIComponent.
			String[] comps = fComponentList.getItems();
			for (int i=0; i<comps.length; i++)
			{
				if (className.equals(comps[i]))
				{
					fCanChangeComponentType = false;
					fComponentList.select(i);
					fComponentList.setEnabled(false);
					return;
				}
			}
		} else 
		{
			disableCompSpecific();
		}
		
		disableCompSpecific();
	}
	
	private void disableCompSpecific()
	{
		// Switches to a global style: the component controls are disabled and the global button is
		// selected in place of the component one.
		fComponentList.setEnabled(false);
		fCompBtn.setEnabled(false);
		fCompClassBtn.setEnabled(false);
		fCompBtn.setSelection(false);
		fGlobalBtn.setSelection(true);
		fComponentLabel.setEnabled(false);
		fNameLabel.setEnabled(false);
	}
	
	private void createFileList(Composite contentLayout)
	{
		fStyleLabel = new Label(contentLayout, SWT.NONE);
		fStyleLabel.setText(Messages.getString("SaveStyleDialog.StyleSheetLabel"));
		
		Composite fileLayout = new Composite(contentLayout, SWT.NONE);
		
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		fileLayout.setLayoutData(layoutData);
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		
		fileLayout.setLayout(layout);
		
		fStyleList = new Combo(fileLayout, 16779788);
		GridData styleData = new GridData();
		styleData.grabExcessHorizontalSpace = true;
		styleData.horizontalAlignment = SWT.FILL;
		fStyleList.setLayoutData(styleData);
		
		fNewStyleButton = new Button(fileLayout, SWT.PUSH);
		GridData btnData = new GridData();
		btnData.horizontalAlignment = SWT.RIGHT;
		fNewStyleButton.setText(Messages.getString("SaveStyleDialog.NewButtonLabel"));
		fNewStyleButton.setLayoutData(btnData);
		fNewStyleButton.addListener(SWT.Selection, new NewCSSFileListener());
	}
	
	private void populateStyleList() throws CoreException
	{
		// Appends one combo entry per file, in the same order as fCSSFiles. Entries show the
		// workspace path without its first segment, the project, so /Proj/src/app.css is listed as
		// src/app.css. Callers that refresh the list must empty the combo first.
		ArrayList cssFiles = new ArrayList();
		IContainer[] containers = fProject.getSourceContainers();

		for (int i=0; i<containers.length; i++)
		{
			getCSSFiles(containers[i], cssFiles);
		}
		
		fCSSFiles = cssFiles;
		
		for (int i = 0; i < cssFiles.size(); i++)
		{
			fStyleList.add(((IFile)cssFiles.get(i)).getFullPath().removeFirstSegments(1).toString());
		}
		if (cssFiles.size() > 0)
		{
			fStyleList.select(0);
		}
	}
	
	private void getCSSFiles(IContainer dir, ArrayList list) throws CoreException 
	{
		// Depth-first walk: folders are descended into, and only files whose extension is exactly
		// "css" are kept. A file with no extension, or with "CSS", is skipped.
		IResource[] res = dir.members(false);
		for (int i = 0; i < res.length; i++)
		{
			if (res[i] instanceof IContainer)
			{
				getCSSFiles((IContainer)res[i], list);
			}
			else if ("css".equals(res[i].getFileExtension()))
			{
				list.add(res[i]);
			}
		}
	}
	
	protected void okPressed()
	{
		// The chosen sheet is opened in an editor and its model is fetched again for the result.
		// If loading fails, an error box is shown and the dialog stays open, because
		// super.okPressed is never reached.
		EditorUtility.openIFileInEditor((IFile)fCSSFiles.get(fStyleList.getSelectionIndex()));
		
		try 
		{
			ICSSModel model = (ICSSModel)DesignModelPlugin.getDefault().getEditorOrDiskModelForFile((IFile)fCSSFiles.get(fStyleList.getSelectionIndex()), false);
			fStyles = model.getRoot();
			super.okPressed();
		}
		catch (Exception e) 
		{
			MessageDialog.openError(getShell(), Messages.getString("SaveStyleDialog.ErrorTitle"), Messages.getString("SaveStyleDialog.ErrorMessage"));
		}
		
	}
	
	private class SaveStyleErrorCheckingListener extends ErrorCheckingListener 
	{
		/**
		 * Without a selected sheet the dialog reports an error and is never complete. With one,
		 * completeness is left to the superclass checks.
		 */
		protected String getErrorString()
		{
			if (!validCSSFile())
			{
				return Messages.getString("SaveStyleDialog.NoCSSFileError");
			}
			return null;
		}
		
		protected boolean isComplete()
		{
			if (validCSSFile())
			{
				return super.isComplete();
			}
			return false;
		}
		
		private boolean validCSSFile()
		{
			if (fStyleList.getSelectionIndex() != -1)
			{
				return true;
			}
			return false;
		}
	}
	
	private class NewCSSFileListener implements Listener {
		
		public void handleEvent(Event e) 
		{
			// The list is rebuilt after the wizard closes, whether or not a file was created.
			NewCSSFileWizard wizard = new NewCSSFileWizard();
			wizard.init(CommonPlugin.getDefault().getWorkbench(), new StructuredSelection(fProject));
			Shell shell = getParentShell();
			WizardDialog dia = new WizardDialog(shell, wizard);

			dia.open();
			
			try {
				String[] oldItems = fStyleList.getItems();
				int sel = fStyleList.getSelectionIndex();
				
				fStyleList.removeAll();
				populateStyleList();
				
				String[] newItems = fStyleList.getItems();
				
				// The scan order is stable, so a new file appears at the first index where the old
				// and new lists differ. For example, [a.css, c.css] and [a.css, b.css, c.css]
				// differ at index 1, so b.css is selected. If every old entry matches, the new
				// file is last; if the list did not grow, the old index is restored.
				if (newItems.length > oldItems.length)
				{
					boolean selected = false;
					for (int i = 0; i < oldItems.length; i++)
					{
						if (!oldItems[i].equals(newItems[i]))
						{
							fStyleList.select(fStyleList.indexOf(newItems[i]));
							selected = true;
							break;
						}
					}
					if (!selected)
					{
						fStyleList.select(fStyleList.getItems().length-1);
					}
				}
				else
				{
					fStyleList.select(sel);
				}
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private class ChangeCSSFileListener implements Listener
	{
		public void handleEvent(Event e)
		{
			try
			{
				// With no selection, the lookup at index -1 throws and fStyles becomes null, just
				// as on any other failure.
				ICSSModel model = (ICSSModel)DesignModelPlugin.getDefault().getEditorOrDiskModelForFile((IFile)fCSSFiles.get(fStyleList.getSelectionIndex()), false);
				fStyles = model.getRoot();

				if (!DesignModelPlugin.isEditorModel(model)) {
					model.dispose(); // Don't keep the model around if the user isn't going to keep it
				}
			}
			catch (Exception e1)
			{
				fStyles = null;
			}
		}
	}
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SaveStyleDialog.DialogTitle"));
	}
	
}

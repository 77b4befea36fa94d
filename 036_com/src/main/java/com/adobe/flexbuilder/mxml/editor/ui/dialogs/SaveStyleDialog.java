/*
 * Extends NewStyleDialog with a choice of the CSS file that a style is saved into.
 * createDialogArea adds a file combo and a New button, fills the combo with every .css file under
 * the project's source containers, preselects a file used by the MXML model, then builds the
 * inherited area and sets the component choice. fCSSFiles and the combo items share indices, so
 * the combo's selection index picks the file. Whenever the combo changes, the file's shared CSS
 * model is loaded and its root is stored in fStyles. okPressed loads it again before closing, and
 * getDestinationBlock hands it to the caller.
 */
package com.adobe.flexbuilder.mxml.editor.ui.dialogs;

import com.adobe.flexbuilder.css.editor.ui.wizards.NewCSSFileWizard;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.ui.dialogs.NewStyleDialog;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.StyleNotifier;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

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
	protected Button fNewStyleButton;
	protected Combo fStyleList;
	protected Label fStyleLabel;
	/**
	 * The project is looked up once, when the dialog is created, and is used both for the CSS file
	 * search and as the New CSS File wizard's selection.
	 */
	private IActionScriptProject fProject = EditorUtility.getActiveActionScriptOrFlexProject();
	/**
	 * Entry i is the file shown as combo item i. populateStyleList replaces the whole list each
	 * time it runs.
	 */
	private ArrayList<IResource> fCSSFiles;
	private IMXMLModel fModel;
	
	public SaveStyleDialog(Shell parent, IFlexEditor editor, IMXMLModel mxmlModel) 
	{
		super(parent, editor, null);
	    // The inherited error listener is replaced with one that also requires a CSS file to be
	    // selected.
	    fErrorListener = new SaveStyleErrorCheckingListener();
		fCanEditComponentField = false;
		fModel = mxmlModel;
	}
	
	public IStyleBlock getDestinationBlock()
	{		
		// This returns the root of the last CSS model loaded for the selected file, or null if
		// that load failed.
		return fStyles;
	}
	
	@Override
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
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		contentLayout.setLayoutData(layoutData);
	    
		createFileList(contentLayout);
		
		// The model loader is registered before the combo is filled. The error listener is added
		// only after the inherited area exists.
		fStyleList.addListener(SWT.Modify, new ChangeCSSFileListener());
		
		// A resource failure during the search is only printed, and the dialog still opens.
		try {
			populateStyleList();
			setDefaultStyleFile();
		} catch (CoreException e) {
			e.printStackTrace();
		}

		Composite fContainer = (Composite) super.createDialogArea(container, true);
		// Error checking is off while selectComponent changes widgets, so the initial setup shows
		// no error. It is switched back on before the combo listener is added.
		fErrorListener.enableErrorChecking(false);
		selectComponent();
		fErrorListener.enableErrorChecking(true);
		fStyleList.addListener(SWT.Modify, fErrorListener);
		
		return fContainer;
	}
	
	/**
	 * Only direct children of the model root are scanned. The first IStyle whose source file
	 * appears in fCSSFiles is selected; if none does, the selection made by populateStyleList
	 * stays. For example, with styles from x.css (not in the list) and then b.css at index 2,
	 * index 2 is chosen.
	 */
	private void setDefaultStyleFile()
	{		
		//iterate through styles in model.
		List<? extends IMXMLItem> children = fModel.getRoot().getChildren();
		Iterator<? extends IMXMLItem> i = children.iterator();
		while (i.hasNext())
		{
			IMXMLItem next = i.next();
			if (next instanceof IStyle)
			{
				IFile file = ((IStyle)next).getSourceFile();
				for (int j = 0; j < fCSSFiles.size(); j++)
				{
					if (fCSSFiles.get(j).equals(file))
					{
						fStyleList.select(j);
						return;
					}
				}				
			}
		}		
	}
	
	private void selectComponent()
	{
		// Only the first entry of the selection's common ancestry is used to choose a component
		// type.
		String className = StyleNotifier.getInstance().getState().getCommonAncestry()[0];
				
		// A known class other than mx.core.UIComponent selects that type, locks the combo and
		// returns, leaving the component buttons enabled. Any other outcome falls through, and the
		// component-specific controls are disabled.
		if (!className.equals("mx.core.UIComponent"))
		{
			for (int i = 0; i < fQualifiedComponentNames.length; i++)
			{
				if (className.equals(fQualifiedComponentNames[i]))
				{
					fCanChangeComponentType = false;
					
					fComponentList.select(i);
					fComponentList.setEnabled(false);

					return;
				}
			}
		}
		else
			disableCompSpecific();
		
		disableCompSpecific();
	}
	
	/**
	 * This forces the global style option: the component controls are disabled and the global
	 * button is selected.
	 */
	private void disableCompSpecific()
	{
		fComponentList.setEnabled(false);
		fCompBtn.setEnabled(false);
		fCompClassBtn.setEnabled(false);
		fCompBtn.setSelection(false);
		fGlobalBtn.setSelection(true);
		fComponentLabel.setEnabled(false);
		fNameLabel.setEnabled(false);
	}
	
	/**
	 * The label takes the first column of the two-column layout. A nested two-column composite
	 * holds the combo, which takes the spare width, and the right-aligned New button.
	 */
	private void createFileList(Composite contentLayout)
	{		
		fStyleLabel = new Label(contentLayout, SWT.NONE);
		fStyleLabel.setText(Messages.getString("SaveStyleDialog.StyleSheetLabel"));

		Composite fileLayout = new Composite(contentLayout, SWT.NONE);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		fileLayout.setLayoutData(layoutData);
		GridLayout layout;
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		fileLayout.setLayout(layout);
		
		fStyleList = new Combo(fileLayout, 16779788);
		
		GridData styleData;
		styleData = new GridData();
		styleData.grabExcessHorizontalSpace = true;
		styleData.horizontalAlignment = SWT.FILL;
		fStyleList.setLayoutData(styleData);
		
		fNewStyleButton = new Button(fileLayout, SWT.PUSH);
		GridData btnData;
		btnData = new GridData();
		btnData.horizontalAlignment = SWT.RIGHT;
		fNewStyleButton.setText(Messages.getString("SaveStyleDialog.NewButtonLabel"));
		fNewStyleButton.setLayoutData(btnData);
		fNewStyleButton.addListener(SWT.Selection, new NewCSSFileListener());
	}
	
	/**
	 * Callers must empty the combo before calling this again, because items are appended and never
	 * cleared here. NewCSSFileListener does that.
	 */
	private void populateStyleList() throws CoreException
	{	        			
		ArrayList<IResource> cssFiles = new ArrayList<IResource>();
		
		IContainer[] containers = fProject.getSourceContainers();
		for (int i = 0; i < containers.length; i++)
			getCSSFiles(containers[i], cssFiles);
		
		fCSSFiles = cssFiles;
		
		for (int i = 0; i < cssFiles.size(); i++)
		{
			// Removing the first segment drops the project name, so /proj/src/main.css is shown as
			// src/main.css.
			fStyleList.add(((IFile)cssFiles.get(i)).getFullPath().removeFirstSegments(1).toString());
		}

		if (cssFiles.size() > 0)
			fStyleList.select(0);
	}

	/**
	 * Searches depth-first, adding files in the order that members returns them and skipping
	 * phantom resources. The extension test is case-sensitive, so a file ending in .CSS is not
	 * listed.
	 */
	private void getCSSFiles(IContainer dir, ArrayList<IResource> list) throws CoreException
	{
		IResource[] res = dir.members(false);
		for (int i = 0; i < res.length; i++)
		{
			if (res[i] instanceof IContainer)
			{
				getCSSFiles((IContainer)res[i], list);
			}
			else
			{
				if ("css".equals(res[i].getFileExtension()))
				{
					list.add(res[i]);
				}
			}
		}
	}
	
	@Override
	protected void okPressed()
	{
		// The selected file is opened in an editor before its model is loaded, so it stays open
		// even if loading fails.
		EditorUtility.openIFileInEditor((IFile)fCSSFiles.get(fStyleList.getSelectionIndex()));
		
		try {
			ICSSModel model = (ICSSModel)DesignModelManager.getSharedModel((IFile)fCSSFiles.get(fStyleList.getSelectionIndex()));
			fStyles = model.getRoot();
			// super.okPressed is reached only when the model loads. On any exception an error box
			// is shown and the dialog stays open.
			super.okPressed();
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.getString("SaveStyleDialog.ErrorTitle"), Messages.getString("SaveStyleDialog.ErrorMessage"));
		}
		
	}
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("SaveStyleDialog.DialogTitle")); //$NON-NLS-1$
	}
	
	private class ChangeCSSFileListener implements Listener
	{
		public void handleEvent(Event e) 
		{
			try {
				// Any failure, including an empty selection that returns index -1, leaves fStyles
				// null.
				ICSSModel model = (ICSSModel)DesignModelManager.getSharedModel((IFile)fCSSFiles.get(fStyleList.getSelectionIndex()));
				fStyles = model.getRoot();
			} catch (Exception e1) {
				fStyles = null;
			}			
		}
	}
	
	private class SaveStyleErrorCheckingListener extends ErrorCheckingListener
	{
		protected String getErrorString()
		{
			if (!validCSSFile())
				return Messages.getString("SaveStyleDialog.NoCSSFileError");
			
			return null;
		}
		
		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.editorcore.ui.dialogs.NewStyleDialog.ErrorCheckingListener#isComplete()
		 */
		@Override
		protected boolean isComplete()
		{
			// A CSS file must be selected before the inherited completeness checks are consulted.
			if (validCSSFile())
				return super.isComplete();
			
			return false;
		}
		
		private boolean validCSSFile()
		{
			if (fStyleList.getSelectionIndex() != -1)
				return true;
			return false;
		}
	}
	
	/**
	 * After the New CSS File wizard closes, the list is rebuilt and the newly added file is
	 * selected.
	 */
	private class NewCSSFileListener implements Listener
	{
		/* (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		public void handleEvent(Event e) 
		{
			NewCSSFileWizard wizard = new NewCSSFileWizard();
			wizard.init(MXMLPlugin.getDefault().getWorkbench(), new StructuredSelection(fProject));
			Shell shell = getParentShell();
			WizardDialog dia = new WizardDialog(shell, wizard);
			dia.open();
			
			try 
			{
				// The old items and selection are saved first, because the rebuild clears both.
				String[] oldItems = fStyleList.getItems();
				int sel = fStyleList.getSelectionIndex();
				fStyleList.removeAll();
				populateStyleList();
				
				String[] newItems = fStyleList.getItems();
				
				// More items than before means a file was added. The first position where the old
				// and new lists differ holds the new file: old [a.css, c.css] and new [a.css,
				// b.css, c.css] differ at index 1, so b.css is selected.
				if (newItems.length > oldItems.length)
				{
					boolean selected =  false;
					for (int i = 0; i < oldItems.length; i++)
					{
						if (!oldItems[i].equals(newItems[i]))
						{
							fStyleList.select(fStyleList.indexOf(newItems[i]));
							selected = true;
							break;
						}
					}
					// If every old position still matches, the extra item can only be the last
					// one.
					if (!selected)
					{
						// then the new one must have been added to the end
						fStyleList.select(fStyleList.getItems().length - 1);
					}
					
					return;
				}
				
				// If the count did not grow, as when the wizard is cancelled, the previous
				// selection index is restored.
				fStyleList.select(sel);
			} 
			catch (CoreException ex)
			{
				ex.printStackTrace();
			}
		}			
	}
}

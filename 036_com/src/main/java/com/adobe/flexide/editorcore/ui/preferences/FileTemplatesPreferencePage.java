/*
 * Shows the file templates of each template provider in a tree and lets the user preview, edit,
 * import and export them, plus toggle auto-indentation of new files. The tree's input is the
 * provider list from the FileTemplatesManager singleton: providers are parent nodes and their
 * TemplatePersistenceData objects are the leaves. Every selection change goes through
 * selectionChangedTypeTree, which enables the buttons and fills the read-only preview, and
 * updatePageAfterChange reruns it after an edit, import or default restore. Template changes go to
 * the manager straight away and are only kept by performOk's commit, undone by performCancel's
 * revert, or replaced by performDefaults.
 */
package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;
import com.adobe.flexide.editorcore.filetemplates.FileTemplatesManager;
import com.adobe.flexide.editorcore.ui.FlexEditorCoreSWTFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * All fields are created in createContents, so every other method assumes that it has already run.
 */
public class FileTemplatesPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage
{
	/**
	 * Tree of providers and their templates; its TreeItems are also the source for both export
	 * actions.
	 */
	private TreeViewer 	fTypesTreeViewer;
	/**
	 * Read-only view of the selected template's pattern; templates are changed only through the
	 * edit dialog.
	 */
	private SourceViewer fPattern;
	private Button fEditButton;
	private Button fImportButton;
	private Button fExportButton;
	private Button fExportAllButton;
	/**
	 * Starts from the manager's stored value and is written back only in performOk.
	 */
	private Button fAutoIndentCheckBox;
	
	// Builds the contents of the preference page
	@Override
	protected Control createContents(Composite parent) {
		Composite mainComposite = FlexEditorCoreSWTFactory.createComposite(parent, 1, 1, GridData.FILL_BOTH);
		
		// Label of template selector
		FlexEditorCoreSWTFactory.createLabel(mainComposite, Messages.getString("FileTemplates.fileTypesLabel"), mainComposite.getFont(), 1); //$NON-NLS-1$
	
		// Template type tree viewer and buttons
		Composite typeSelectionComposite = FlexEditorCoreSWTFactory.createComposite(mainComposite, 2, 1, GridData.FILL_HORIZONTAL);
		fTypesTreeViewer = new TreeViewer(typeSelectionComposite);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		fTypesTreeViewer.getControl().setLayoutData(gd);
		// The viewer must exist before its providers and input are set here.
		initializeTypesTreeViewer();
		
		// expandAll makes the viewer create a TreeItem for every template, and the saved paths are
		// then restored so the tree looks unchanged. Export All walks TreeItems rather than the
		// providers, so it only finds templates whose items exist.
		TreePath[] path =  fTypesTreeViewer.getExpandedTreePaths();
		fTypesTreeViewer.expandAll();
		fTypesTreeViewer.setExpandedTreePaths(path);
		
		Composite actionComposite = FlexEditorCoreSWTFactory.createComposite(typeSelectionComposite, 1, 1, GridData.FILL_VERTICAL);
		// Edit Button and space
		createEditButton(actionComposite);
		// Empty label as a spacer between Edit and the import/export buttons.
		FlexEditorCoreSWTFactory.createLabel(actionComposite, "", actionComposite.getFont(), 1); //$NON-NLS-1$
		// Import/Export Buttons
		createImportExportButtons(actionComposite);
		
		// Label of template box
		FlexEditorCoreSWTFactory.createLabel(mainComposite, Messages.getString("FileTemplates.templateBox"), mainComposite.getFont(), 1);   //$NON-NLS-1$
		// Template box
		fPattern = new SourceViewer(mainComposite, null, SWT.V_SCROLL | SWT.H_SCROLL);
		fPattern.setDocument(new Document());
		fPattern.getControl().setLayoutData(gd);
		fPattern.getControl().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		fPattern.setEditable(false);

		createAutoIndentationCheckBox(mainComposite);
		
		// Disable the configuring buttons at start
		fEditButton.setEnabled(false);
		fExportButton.setEnabled(false);
		
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						"com.adobe.flexbuilder.help.FileTemplatesPreferencePage");  //$NON-NLS-1$

		return mainComposite;
	}
	
	/**
	 * True only for a single selected item holding a TemplatePersistenceData; a provider node, an
	 * empty selection or a multiple selection all give false.
	 */
	private boolean canEditTemplate(TreeItem[] selecteds){
		if(selecteds == null || selecteds.length != 1)
		{
			return false;
		}
		if(selecteds[0].getData() instanceof TemplatePersistenceData){ 
			return true;
		} else 
		{
			return false;
		}
	}
	
	private void createEditButton(Composite actionComposite){
		fEditButton = FlexEditorCoreSWTFactory.createPushButton(actionComposite, Messages.getString("FileTemplates.editButton"), null, null, 1, GridData.FILL_HORIZONTAL);
		fEditButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}			
			public void widgetSelected(SelectionEvent e) {
				// The selection is checked again at click time; if it no longer allows editing,
				// the button is disabled instead.
				TreeItem[] selecteds =  fTypesTreeViewer.getTree().getSelection();
				if(canEditTemplate(selecteds)){
					TemplatePersistenceData selectedTemplate = (TemplatePersistenceData)selecteds[0].getData();
					// The dialog gets the current template and the context type found through the
					// template's own context type id.
					FileTemplateEditDialog editDialog = new FileTemplateEditDialog(getShell(), selectedTemplate.getTemplate(),FileTemplatesManager.getManager().getContextType(selectedTemplate.getTemplate().getContextTypeId()));
					if(editDialog.open() == FileTemplateEditDialog.OK){
						((TemplatePersistenceData)selecteds[0].getData()).setTemplate(editDialog.getTemplate());
						updatePageAfterChange();
					}
				} else {
					fEditButton.setEnabled(false);
				}
			}
		});
	}
	
	private void createImportExportButtons(Composite actionComposite){
		//Import button
		fImportButton = FlexEditorCoreSWTFactory.createPushButton(actionComposite, Messages.getString("FileTemplates.importButton"), null, null, 1, GridData.FILL_HORIZONTAL); //$NON-NLS-1$
		//Export button
		fExportButton = FlexEditorCoreSWTFactory.createPushButton(actionComposite, Messages.getString("FileTemplates.exportButton"), null, null, 1, GridData.FILL_HORIZONTAL); //$NON-NLS-1$
		//Export All button, Export and Export All looks like same but with different behaviors
		fExportAllButton = FlexEditorCoreSWTFactory.createPushButton(actionComposite, Messages.getString("FileTemplates.exportAllButton"), null, null, 1, GridData.FILL_HORIZONTAL); //$NON-NLS-1$
		
		fImportButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				importTemplates();
			}
		});
		
		fExportButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				// A selected provider counts for all its templates. For example, selecting
				// provider P (templates A and B) together with A exports [A, B] once each.
				TreeItem[] selectedItems = fTypesTreeViewer.getTree().getSelection();
				ArrayList<TemplatePersistenceData> templates = new ArrayList<TemplatePersistenceData>();
				getTemplatesInTreeItem(templates, selectedItems);
				exportTemplates(templates.toArray(new TemplatePersistenceData[templates.size()]));
			}
		});
		
		fExportAllButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				ArrayList<TemplatePersistenceData> templates = new ArrayList<TemplatePersistenceData>();
				// Starts from the root provider items, so every template with a TreeItem is
				// collected.
				getTemplatesInTreeItem(templates, fTypesTreeViewer.getTree().getItems());				
				exportTemplates(templates.toArray(new TemplatePersistenceData[templates.size()]));
			}
		});
	}
	
	private void createAutoIndentationCheckBox(Composite mainComposite){
		boolean shouldAutoIndent = FileTemplatesManager.getManager().isAutoIndentNewFiles();
		fAutoIndentCheckBox = FlexEditorCoreSWTFactory.createCheckButton(mainComposite, Messages.getString("FileTemplates.AutoIndent"), null, shouldAutoIndent, 1); //$NON-NLS-1$
	}
	
	// Import templates from xml files
	private void importTemplates(){
		FileDialog importDialog = new FileDialog(getShell());
		importDialog.setText(Messages.getString("FileTemplates.ImportDialogTitle")); //$NON-NLS-1$
		importDialog.setFilterExtensions(new String[]{Messages.getString("FileTemplates.ImportFilterExtension")}); //$NON-NLS-1$
		// open returns null when the dialog is cancelled.
		String absolutepath = importDialog.open();
		if(absolutepath == null)
			return;
		File templateFile = new File(absolutepath);
		if(!templateFile.exists()){
			MessageDialog.openError(getShell(), Messages.getString("FileTemplates.ImportFileNotExist.Title"), Messages.getString("FileTemplates.ImportFileNotExist.Message")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if(!templateFile.canRead()){
			MessageDialog.openError(getShell(), Messages.getString("FileTemplates.ImportFileNotReadable.Title"), Messages.getString("FileTemplates.ImportFileNotReadable.Message")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		InputStream input = null;
		try {
			input = new BufferedInputStream(
					new FileInputStream(templateFile));
			TemplateReaderWriter templateReader = new TemplateReaderWriter();
			// The null resource bundle means template names and descriptions are read as they
			// appear in the file, without translation.
			TemplatePersistenceData[] templates = templateReader.read(input,
					null);
			// The whole file is read before this loop, so a read failure passes no templates to
			// the manager.
			for (TemplatePersistenceData templateData : templates) {
				FileTemplatesManager.getManager().updateTemplate(templateData);
			}
		} catch (IOException e) {
			MessageDialog.openError(getShell(),
					Messages.getString("FileTemplates.ImportFileFailed.Title"),
					Messages.getString("FileTemplates.ImportFileFailed.Message")); //$NON-NLS-1$ //$NON-NLS-2$
		}finally
		{
			// A failure while closing is ignored; the import result has already been applied or
			// reported.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		// Runs after success and after a reported failure alike, so the tree always matches the
		// manager.
		updatePageAfterChange();
	}
	
	/**
	 * Depth-first walk adding each template once in tree order. The contains check skips a
	 * template reached both through its selected provider and as a selected item itself.
	 */
	private void getTemplatesInTreeItem(
			ArrayList<TemplatePersistenceData> templates, TreeItem[] items) {
		for (TreeItem treeItem : items) {
			if (treeItem.getData() instanceof TemplatePersistenceData
					&& !templates.contains(treeItem.getData()))
				templates.add((TemplatePersistenceData) treeItem.getData());
			if (treeItem.getItems().length > 0) {
				getTemplatesInTreeItem(templates, treeItem.getItems());
			}
		}
	}
	
	/**
	 * An empty array still opens the dialog and passes no templates to save.
	 */
	private void exportTemplates(TemplatePersistenceData[] templates){
		FileDialog exportDialog = new FileDialog(getShell(), SWT.SAVE);
		exportDialog.setText(Messages.getString("FileTemplates.ExportDialogTitle")); //$NON-NLS-1$
		exportDialog.setFileName(Messages.getString("FileTemplates.DefaultExportFileName")); //$NON-NLS-1$
		exportDialog.setFilterExtensions(new String[]{Messages.getString("FileTemplates.ExportFilterExtension")}); //$NON-NLS-1$
		String absolutepath = exportDialog.open();
		if(absolutepath == null)
			return;
		File templateFile = new File(absolutepath);
		// Overwriting needs confirmation; writability is checked only for a file that already
		// exists, and other write errors surface as the IOException below.
		if(templateFile.exists()){
			if(!MessageDialog.openConfirm(getShell(), Messages.getString("FileTemplates.ExportFileExist.Title"), Messages.getString("FileTemplates.ExportFileExist.Message"))) //$NON-NLS-1$ //$NON-NLS-2$
				return;
			if(!templateFile.canWrite()){
				MessageDialog.openError(getShell(), Messages.getString("FileTemplates.ExportFileNotWritable.Title"), Messages.getString("FileTemplates.ExportFileNotWritable.Message")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		OutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(templateFile));
			TemplateReaderWriter templateWriter = new TemplateReaderWriter();
			templateWriter.save( templates, output);
		} catch (IOException e) {
			MessageDialog.openError(getShell(), Messages.getString("FileTemplates.ExportFileFailed.Title"), Messages.getString("FileTemplates.ExportFileFailed.Message")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			// A failure while closing is ignored after the save has run or been reported.
			try {
				if(output != null)
				output.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Nothing to set up here; all state comes from the manager when createContents runs.
	 */
	@Override
	public void init(IWorkbench workbench) {
		
	}	
	
	private void initializeTypesTreeViewer(){
		fTypesTreeViewer.setContentProvider(new FileTemplateTypesTreeContentProvider());
		fTypesTreeViewer.setLabelProvider(new FileTemplateTypesTreeLabelProvider());
		// The content provider only takes an ArrayList as input, so getFileTemplateProviders must
		// return one for any roots to show.
		fTypesTreeViewer.setInput(FileTemplatesManager.getManager().getFileTemplateProviders());
		fTypesTreeViewer.refresh();
		fTypesTreeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				selectionChangedTypeTree();
			}
		});					
	}
	
	/**
	 * As file templates are stored in tree structure, when a node is selected,
	 * several elements may need to be refreshed
	 */
	private void selectionChangedTypeTree(){
		// Reads the SWT tree's selection directly, so the button states and the preview reflect
		// what is highlighted right now.
		TreeItem[] selecteds = fTypesTreeViewer.getTree().getSelection();
		try {
			boolean isEditable = canEditTemplate(selecteds);
			fEditButton.setEnabled(isEditable);
			// Export needs any selection, while Edit needs exactly one template.
			fExportButton.setEnabled(selecteds.length > 0);
			
			if(selecteds == null || selecteds.length == 0){
				fPattern.getDocument().set("");  //$NON-NLS-1$
				return ;
			}
			
			// The preview is filled only for a single template; a provider node or a multiple
			// selection clears it.
			if(isEditable){				
				fPattern.getDocument().set(((TemplatePersistenceData)selecteds[0].getData()).getTemplate().getPattern());
			} else {
				fPattern.getDocument().set("");  //$NON-NLS-1$
			} 
		} catch(Exception e){
			// Any exception is logged and stops here, so a failing refresh does not escape the
			// selection event.
			EditorCore.log("Error while operating file templates type selection", e); //$NON-NLS-1$
		}
	}

	/**
	 * Refresh the tree viewer and the elements that depend on its selection
	 */
	private void updatePageAfterChange(){
		// Refresh first so the tree items match the manager's data before the selection is read
		// again.
		fTypesTreeViewer.refresh();
		selectionChangedTypeTree();
	}
	
	@Override
	protected void performDefaults() {
		// Templates are restored before the page's own default handling runs, then the tree is
		// refreshed to show them.
		FileTemplatesManager.getManager().restoreDefaultTemplates();
		super.performDefaults();
		// The stored auto-indent value is restored here, and the checkbox is updated to show it,
		// so performOk writes the restored state back.
		FileTemplatesManager.getManager().restoreAutoIndentNewFiles();
		fAutoIndentCheckBox.setSelection(FileTemplatesManager.getManager().isAutoIndentNewFiles());
		updatePageAfterChange();
		// Errors while re-expanding are ignored; the defaults are already restored by then.
		try {
			// Expand all nodes, then restore the previously expanded paths
			TreePath[] path =  fTypesTreeViewer.getExpandedTreePaths();
			fTypesTreeViewer.expandAll();
			fTypesTreeViewer.setExpandedTreePaths(path);
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean performOk() {
		// Template changes are committed before the auto-indent value is stored from the checkbox.
		FileTemplatesManager.getManager().commitTemplateChanges();
		FileTemplatesManager.getManager().setAutoIndentNewFiles(fAutoIndentCheckBox.getSelection());
		return super.performOk();
	}
	
	@Override
	public boolean performCancel() {
		// Only template changes need reverting; the auto-indent setting is written solely in
		// performOk, so cancelling leaves it unchanged.
		FileTemplatesManager.getManager().revertTemplateChanges();
		return super.performCancel();
	}
	
	/***
	 * Content provider of template viewer 
	 *
	 */
	class FileTemplateTypesTreeContentProvider implements ITreeContentProvider {
		
		/**
		 * Only providers have children, namely their templates; any other element gives null.
		 */
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof AbstractFileTemplatesProvider){
				return ((AbstractFileTemplatesProvider)parentElement).getTemplates();
			}
			else{
				return null;
			}
		}
		
		public Object getParent(Object element) {
			if(element instanceof TemplatePersistenceData){
				// A template's parent is looked up through the manager, since the template itself
				// holds no link to its provider.
				return FileTemplatesManager.getManager().getProvider(element);
			}
			else return null;
		}
		
		public boolean hasChildren(Object element) {
			// True for every provider, even one with no templates, so such a provider still shows
			// an expand arrow.
			return element instanceof AbstractFileTemplatesProvider;
		}
		
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement) {
			// Input other than an ArrayList gives null, so the tree shows no roots.
			if(inputElement instanceof ArrayList<?>){
				return ((ArrayList<Object>)inputElement).toArray();
			} 
			return null;
		}
		
		public void dispose() {
			
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
	}
	
	
	/***
	 * Label provider of template viewer 
	 *
	 */
	class FileTemplateTypesTreeLabelProvider implements ILabelProvider{

		/**
		 * Providers show their editor name and templates their template name; anything else has no
		 * text.
		 */
		public String getText(Object element) {
			if(element instanceof AbstractFileTemplatesProvider){
				return ((AbstractFileTemplatesProvider)element).getEditorName();
			}
			else if(element instanceof TemplatePersistenceData){
				return ((TemplatePersistenceData)element).getTemplate().getName();
			}
			else return null;
		}
		
		public Image getImage(Object element) {
			// No icons are used for providers or templates.
			return null;
		}
		
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		
		public void removeListener(ILabelProviderListener listener) {
			
		}
		
		public void addListener(ILabelProviderListener listener) {
	
		}
		
		public void dispose() {
		}
		
	}
}

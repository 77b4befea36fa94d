/*
 * Shows a project's ActionScript workers in a sortable two-column table and lets the user add,
 * edit and remove them. createContents first restores saved column widths and sort state, then
 * copies the workers from a project settings clone into workersWorkingCopy, and only then builds
 * the table, the buttons and the worker manager path label. Add, edit and remove change only the
 * working copy and refresh the viewer. applyProjectSettings compares the working copy with a fresh
 * settings clone, creates or deletes worker instances when workers are added, removed or have
 * their embed flag changed, stores the new list and saves the table's widths and sort state.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.editors.derived.ui.TableViewerSorter;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator;
import com.adobe.flexbuilder.project.ui.dialogs.WorkerDialog;
import com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Worker Properties Page.
 */
public class ASWorkersPropertyPage extends AbstractFlexProjectPropertyPage
{
   /**
    * Column sort and size settings
    */
   private static final String COLUMN_SETTING_MODULE = "moduleColumnWidth";
   /**
    * Keys inside this page's dialog settings section. COLUMN_SETTING_MODULE stores the width of
    * column 0 (source path), and this key stores the width of column 1 (embed flag).
    */
   private static final String COLUMN_SETTING_OPTIMIZE = "optimizeColumnWidth";
   /**
    * Sort column index and an ascending flag stored as a boolean; saveDialogSettings writes them
    * and loadDialogSettings reads them back.
    */
   private static final String SORT_COLUMN_SETTING = "sortColumnIndex";
   private static final String SORT_ASC_SETTING = "sortColumnAscending";

   /**
    * An internal working copy of the project's workers.
    */
   ArrayList<IActionScriptWorker> workersWorkingCopy;

   /**
    * Viewer for the table of workers.
    */
   TableViewer workersTableViewer;

   /**
    * Sorter for the table of workers.
    */
   TableViewerSorter workersTableSorter;

   /**
    * The "Add..." button.
    */
   Button addButton;

   /**
    * The "Edit..." button.
    */
   Button editButton;

   /**
    * The "Delete..." button.
    */
   Button removeButton;

   /**
    * The initial column widths and sort settings used in this page.
    */
   int initialWorkerColumnWidth = 300;
   /**
    * Defaults used when nothing has been saved. loadDialogSettings overwrites them one at a time,
    * so a NumberFormatException on a later key leaves the values read before it in place.
    */
   int initialOptimizeColumnWidth = 125;
   int initialSortColumnIndex  = 0;
   TableViewerSorter.Direction initialSortDirection = TableViewerSorter.Direction.ASC;
   
   /**
    * Filled from the settings clone in initializeData and only displayed; a null or empty value
    * shows the "not available" text instead.
    */
   private String workerManagerClassPath;

   /* (non-Javadoc)
    * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
    */
   protected Control createContents(Composite parent)
   {

      // The page shows no Restore Defaults or Apply buttons, so changes reach the project through
      // performOk, which calls applyProjectSettings.
      noDefaultAndApplyButton();

      // Add help support for this page.
      PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(parent, 
                 "com.adobe.flexbuilder.help.WorkersPropertyPage");

      // Must run before createTableGroup, because the column widths and the sorter's starting
      // column and direction are read from the fields this call sets.
      loadDialogSettings();
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      GridLayout layout = new GridLayout(1, false);
      layout.verticalSpacing = 10;
      composite.setLayout(layout);

      // Must come before both groups: the content provider reads workersWorkingCopy and the worker
      // manager label reads workerManagerClassPath.
      initializeData();
      createTableGroup(composite);
      createWorkerManagerGroup(composite);
      // The table has no selection yet, so this starts with Edit and Remove disabled.
      updateButtonState();
      workersTableViewer.refresh();
      return composite;
   }
   
   
   /**
    * Create WorkerManager group in Worker Properties abstraction
    */
   private void createWorkerManagerGroup(Composite parent)
   {
	      // Create composite for Worker Classpath Title
		  Composite workersNameGroup = new Composite(parent, SWT.NONE);
		  GridData workersNamegridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		  workersNameGroup.setLayoutData(workersNamegridData);	  
		  GridLayout workersNameLayout = new GridLayout(2, false);
		  workersNameGroup.setLayout(workersNameLayout);
		  
		  Label workerManagerPathTitleLabel = new Label(workersNameGroup, SWT.NONE);
				  
		  // Starts with the localized "not available" text and switches to the stored path only
		  // when that path is non-null and non-empty.
		  String workerManagerDisplayName = FlexProjectUI.getString("ASWorkersPropertyPage.WorkerManagerNotAvailable");
		  if (workerManagerClassPath != null && workerManagerClassPath.length() > 0)
	      {
			  
			  workerManagerDisplayName = workerManagerClassPath;
	      }
			
		  workerManagerPathTitleLabel.setText(FlexProjectUI.getString("ASWorkersPropertyPage.WorkerManagerClassLocationLabel"));
		  GridData workerManagerPathTitleLabelGD = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		  workerManagerPathTitleLabel.setLayoutData(workerManagerPathTitleLabelGD);
		  
		// Create label for the worker manager path.
		  Label workerManagerPathLabel = new Label(workersNameGroup, SWT.NONE);
		  workerManagerPathLabel.setText(workerManagerDisplayName);
		  GridData workerManagerPathLabelGD = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		  //Make it bold,
		  FontData[] fontData = workerManagerPathLabel.getFont().getFontData();
		  // Only the first FontData entry is set to bold before a new Font is built from the array
		  // for the path label.
		  fontData[0].setStyle(SWT.BOLD);

		  workerManagerPathLabel.setFont(new Font(Display.getCurrent(), fontData));
		  workerManagerPathLabel.setLayoutData(workerManagerPathLabelGD);
   }

   /**
    * Create the Worker group.
    * @param  parent Parent composite.
    */
   private void createTableGroup(Composite parent)
   {
      {
         // Two-column grid: the description spans both columns, the table fills the left column
         // and grows, and the button panel sits in the right column.
         Composite tableGroup = new Composite(parent, SWT.NONE);
         GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
         tableGroup.setLayoutData(gridData);
         GridLayout layout = new GridLayout(2, false);
         tableGroup.setLayout(layout);

         // Create instructional message.
         Label label = new Label(tableGroup, SWT.LEFT | SWT.WRAP);
         label.setText(FlexProjectUI.getString("ASWorkersPropertyPage.PageDescription"));
         gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
         gridData.horizontalSpan = 2;
         label.setLayoutData(gridData);

         // Table of workers
         Table table = new Table(tableGroup, SWT.MULTI | SWT.BORDER  | SWT.FULL_SELECTION |
                                             SWT.H_SCROLL | SWT.V_SCROLL);
         gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
         table.setLayoutData(gridData);
         table.setHeaderVisible(true);
         table.setLinesVisible(true);
         {
            // One listener instance serves both columns; it works out which column was clicked
            // from the column's index in the table.
            WorkerColumnSelectionListener columnListener = new WorkerColumnSelectionListener();
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setWidth(initialWorkerColumnWidth);
            column.setText(FlexProjectUI.getString("ASWorkersPropertyPage.TableWorkerHeader"));
            column.addSelectionListener(columnListener);

            column = new TableColumn(table, SWT.NONE);
            column.setWidth(initialOptimizeColumnWidth);
            column.setText(FlexProjectUI.getString("ASWorkersPropertyPage.TableEmbedHeader"));
            column.addSelectionListener(columnListener);
         }
         workersTableViewer = new TableViewer(table);
         workersTableViewer.setContentProvider(
            new IStructuredContentProvider()
            {
               public Object[] getElements(Object inputElement)
               {
                  // Ignores the viewer input and returns the working copy, or an empty array if
                  // initializeData has not yet filled it.
                  return workersWorkingCopy == null 
                     ? new IActionScriptWorker[0] :
                       workersWorkingCopy.toArray();
               }
               
       		   public void dispose() {
       			   
       		   }

       		   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
       			   
       		   }
            });
         workersTableViewer.setLabelProvider(new WorkersTableLabelProvider());
         // The settings object only gives the viewer a non-null input; the rows themselves always
         // come from workersWorkingCopy through the content provider.
         workersTableViewer.setInput(getActionScriptProject().getProjectSettings());

         // Seeded with the column and direction from loadDialogSettings, so the table opens in the
         // order it had when the settings were last saved.
         workersTableSorter = new TableViewerSorter(workersTableViewer, 
                                                    initialSortColumnIndex, 
                                                    initialSortDirection);
         workersTableViewer.setSorter(workersTableSorter);
         workersTableViewer.addSelectionChangedListener(
            new ISelectionChangedListener()
            {
               public void selectionChanged(SelectionChangedEvent event)
               {
                  // Every selection change recomputes whether Edit and Remove are enabled.
                  updateButtonState();
               }
            });
         workersTableViewer.addDoubleClickListener(
            new IDoubleClickListener()
            {
               public void doubleClick(DoubleClickEvent event)
               {
                  // Opens the edit dialog for the first selected row, even when several rows are
                  // selected.
                  edit();
               }
            });

         table.addKeyListener(
            new KeyAdapter() {
               public void keyPressed(KeyEvent event) 
               {
                  // Reacts only to Delete with no modifier keys held, so Shift+Delete and similar
                  // combinations do nothing here.
                  if (event.character == SWT.DEL && 
                      event.stateMask == 0)
                  {
                     remove();
                  }
               }
            });
         {
            // Button panel.
            Composite buttons = new Composite(tableGroup, SWT.NONE);
            // Keeps the buttons at the top of their column instead of centred beside the table.
            buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
            buttons.setLayout(new GridLayout());
  
            // Buttons
            {
               addButton = createPushButton(buttons, 
                  FlexProjectUI.getString("ASWorkersPropertyPage.AddButtonLabel"));
               addButton.addListener(SWT.Selection, new Listener()
                  {
                     public void handleEvent(Event evt)
                     {
                        add();
                     }
                  });
               
               editButton = createPushButton(buttons, 
                  FlexProjectUI.getString("ASWorkersPropertyPage.EditButtonLabel"));
               editButton.addListener(SWT.Selection, new Listener()
                  {
                     public void handleEvent(Event evt)
                     {
                        edit();
                     }
                  });
               
               removeButton = createPushButton(buttons, 
                  FlexProjectUI.getString("ASWorkersPropertyPage.DeleteButtonLabel"));
               removeButton.addListener(SWT.Selection, new Listener()
                  {
                     public void handleEvent(Event evt)
                     {
                        remove();
                     }
                  });
            }
         }
      }
   }

   
   /**
    * Update the state of the buttons.
    */
   private void updateButtonState()
   {
      // Edit needs exactly one selected row and Remove needs at least one. For example, with three
      // rows selected Edit is disabled and Remove is enabled.
      IStructuredSelection selection = 
         (IStructuredSelection) workersTableViewer.getSelection();

      // Enable/disable the Edit button if there's only one/multiple selected.
      editButton.setEnabled(selection != null && selection.size() == 1);
      // Enable/disable the Remove button if there's a selection.
      removeButton.setEnabled(selection != null && selection.size() > 0);
   }


   /**
    * Workers table label provider.
    */
   private class WorkersTableLabelProvider	extends LabelProvider
	   implements ITableLabelProvider
   {
      /**
       * Combines workbench file icons with ActionScriptApplicationBasicDecorator; this class's
       * dispose releases it.
       */
      private DecoratingLabelProvider workbenchLabelProvider;

      WorkersTableLabelProvider()
      {
         workbenchLabelProvider = new DecoratingLabelProvider(new WorkbenchLabelProvider(), new ActionScriptApplicationBasicDecorator());
      }

      /* (non-Javadoc)
       * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
       */
      public Image getColumnImage(Object element, int columnIndex) 
      {
         // Only the source path column gets an icon. It is the decorated icon of the worker's
         // source file, found through getProjectOrWorkspaceFile.
         if (columnIndex != 0)
         {
            return null;
         }
         if (element instanceof IActionScriptWorker)
         {
            IActionScriptWorker workers = (IActionScriptWorker) element;
            IFile workerFile = getProjectOrWorkspaceFile(workers.getSourcePath());
            return workbenchLabelProvider.getImage(workerFile);
         }
         return null;
      }

      /* (non-Javadoc)
       * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
       */
      public String getColumnText(Object element, int columnIndex) 
      {
         // Column 0 gives the source path in OS format and column 1 gives the localized yes or no
         // from isEmbed. Any other column or element yields null.
         if (element instanceof IActionScriptWorker)
         {
            IActionScriptWorker worker = (IActionScriptWorker) element;
            switch (columnIndex)
            {
               case 0:
                  return worker.getSourcePath().toOSString();
               case 1:
                  return worker.isEmbed() ? 
                  FlexProjectUI.getString("ASWorkersPropertyPage.EmbedOptionValueYes") :
                  FlexProjectUI.getString("ASWorkersPropertyPage.EmbedOptionValueNo");  
            }
         }
         return null;
      }
      
      /* (non-Javadoc)
       * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
       */
      public void dispose()
      {
         // The wrapped provider is disposed before the superclass so its images and decorator are
         // released together with this provider.
         workbenchLabelProvider.dispose();
         super.dispose();
      }
   }


   /**
    * Fill the table with data from the project description.
    */
   private void initializeData()
   {
      IActionScriptProject asProject =  getActionScriptProject();
      // Reads from a clone, so nothing here changes the project until applyProjectSettings stores
      // a settings object.
      IMutableActionScriptProjectSettings projectSettingsClone = asProject.getProjectSettingsClone();
      IActionScriptWorker[] projectWorkers = projectSettingsClone.getWorkers();
      // A null worker array is treated as an empty one, so the working copy and the table are
      // never null.
      if (projectWorkers == null)
      {
         projectWorkers = new IActionScriptWorker[0];
      }

      // Create a working copy of the workers
      workersWorkingCopy = new ArrayList<IActionScriptWorker>(projectWorkers.length);

      for (int i = 0; i < projectWorkers.length; i++)
      {
         workersWorkingCopy.add(projectWorkers[i]);
      }
      
      workerManagerClassPath = projectSettingsClone.getWorkerManagerFilePath();
   }


   /**
    * Add a worker.
    */
   private void add()
   {
      // The dialog gets a snapshot array of the current working copy. Cancelling or a null result
      // leaves the list unchanged; otherwise the worker is appended and the sorter decides where
      // it appears.
      WorkerDialog dialog =
         new WorkerDialog(getShell(),  getActionScriptProject(),
                          workersWorkingCopy.toArray(new IActionScriptWorker[workersWorkingCopy.size()]));
      dialog.setTitle(FlexProjectUI.getString("ASWorkersPropertyPage.AddWorkersDialogTitle"));
      if (dialog.open() != dialog.OK)
      {
         return;
      }

      IActionScriptWorker addedWorker = dialog.getWorker();
      if (addedWorker != null)
      {
    	  workersWorkingCopy.add(dialog.getWorker());
    	  workersTableViewer.refresh();
      }
   }


   /**
    * Edit a worker.
    */
   private void edit()
   {
      // Guards against an empty selection or a non-worker element, which can happen when a
      // double-click or a direct call bypasses the button's enablement.
      IStructuredSelection selection = 
         (IStructuredSelection) workersTableViewer.getSelection();

      // Should always have a single selected item in the table to edit, due
      // to the Edit button's enablement
      if (selection == null || 
          selection.getFirstElement() == null ||
          !(selection.getFirstElement() instanceof IActionScriptWorker))
      {
         return;
      }

      IActionScriptWorker currentWorker = (IActionScriptWorker)selection.getFirstElement();
      WorkerDialog dialog =
         new WorkerDialog(getShell(), getActionScriptProject(),
        		 workersWorkingCopy.toArray(new IActionScriptWorker[workersWorkingCopy.size()]),
                          currentWorker);
      dialog.setTitle(FlexProjectUI.getString("ASWorkersPropertyPage.EditWorkersDialogTitle"));
      if (dialog.open() != dialog.OK)
      {
         return;
      }

      IActionScriptWorker updatedWorker = dialog.getWorker();
      if (updatedWorker != null)
      {
    	  // Replacing by remove then add moves the edited worker to the end of the list. Because
    	  // applyProjectSettings compares arrays in order, an edit that returns an equal worker
    	  // still counts as a difference.
    	  workersWorkingCopy.remove(currentWorker);
    	  workersWorkingCopy.add(updatedWorker);
    	  workersTableViewer.refresh();
      }
   }


   /**
    * Remove the selected workers.
    */
   private void remove()
   {
      IStructuredSelection selection = 
         (IStructuredSelection) workersTableViewer.getSelection();

      // Each selected object is removed from the working copy by equals. An empty selection, such
      // as Delete pressed with nothing selected, leaves the list unchanged.
      Object[] selectionArray = selection.toArray();
      for (int i = 0; i < selectionArray.length; i++)
      {
    	  workersWorkingCopy.remove(selectionArray[i]);
      }
      workersTableViewer.refresh();
   }
   

   /**
    * Create a Button with specific space dimensions.
    * 
    * @param   parent  The Composite.
    * @param   label   The Button's label.
    * @return  The new Button.
    */
   protected Button createPushButton(Composite parent, String label) 
   {
      Button button = new Button(parent, SWT.PUSH);
      button.setFont(parent.getFont());
      button.setText(label);
      GridData gd = new GridData();
      // The width is the larger of 61 dialog units and the label's preferred width. For example,
      // if 61 DLUs come to 92 pixels and the text needs 110, the button is 110 pixels wide.
      int widthHint = convertHorizontalDLUsToPixels(61);
      Point minButtonSize = button.computeSize (SWT.DEFAULT, SWT.DEFAULT);
      gd.widthHint = Math.max(widthHint, minButtonSize.x);
      gd.horizontalAlignment = GridData.FILL;
      button.setLayoutData(gd);
      return button;
   }

   
   /**
    * Converts a path (either relative to the project or a full workspace path)
    * into a workspace resource.
    * 
    * @param projectRelativeOrFullPath Full workspace path or a partial path (relative to project)
    * @return IFile reference of a file matching path.
    */
   private IFile getProjectOrWorkspaceFile(IPath projectRelativeOrFullPath)
   {
      // An absolute path is resolved from the workspace root, where its first segment names a
      // project; a relative path is resolved inside this page's project.
      if (projectRelativeOrFullPath.isAbsolute())
      {
         return  getProject().getWorkspace().getRoot().getFile(projectRelativeOrFullPath);
      }
      else
      {
         return getProject().getFile(projectRelativeOrFullPath);
      }
   }

   
   /**
    * Selection listener that implements sorting on columns
    */
   private class WorkerColumnSelectionListener extends SelectionAdapter
   {
      public void widgetSelected(SelectionEvent e)
      {
         // Get the column that received the click.
         TableColumn column = (TableColumn) e.widget;
         // Column index in the table: 0 is the source path and 1 is the embed flag. The sorter
         // uses the same numbering.
         int columnIndex = workersTableViewer.getTable().indexOf(column);

         // Clicking the current sort column toggles the direction; clicking another column sorts
         // it ascending. For example, with column 0 ascending, clicking column 0 gives descending,
         // and clicking column 1 then gives column 1 ascending.
         if (columnIndex == workersTableSorter.getSortColumn())
         {
            // The same column was selected; flip the sort direction.
            TableViewerSorter.Direction direction =
               workersTableSorter.getSortDirection() == TableViewerSorter.Direction.ASC ?
               TableViewerSorter.Direction.DESC : TableViewerSorter.Direction.ASC;
            workersTableSorter.setSortDirection(direction);
         }
         else
         {
            // A new column was selected; sort ascending.
            workersTableSorter.setSortColumn(columnIndex);
            workersTableSorter.setSortDirection(TableViewerSorter.Direction.ASC);
         }
         
         // The viewer re-sorts using the sorter's new column and direction.
         workersTableViewer.refresh();
      }
   }


   /* (non-Javadoc)
    * @see com.adobe.flexbuilder.project.ui.properties.AbstractFlexProjectPropertyPage#applyProjectSettings()
    */
   protected boolean applyProjectSettings()
   {
      // Becomes true only when the working copy differs from the project's current workers. Only
      // then is the project description written.
      boolean changed = false;

      // A fresh clone, so the comparison is against the project's workers at apply time, not the
      // ones loaded when the page opened.
      IMutableActionScriptProjectSettings settings =
         getActionScriptProject().getProjectSettingsClone();

      IActionScriptWorker[] originalWorkers = settings.getWorkers();
      if (originalWorkers == null)
      {
         originalWorkers = new IActionScriptWorker[0];
      }
      // Arrays.equals compares element by element in order using equals, so a reordered but
      // otherwise equal list also counts as a change.
      IActionScriptWorker[] editedWorkers = 
    	  workersWorkingCopy.toArray(new IActionScriptWorker[workersWorkingCopy.size()]);
      // If there is a difference, replace the workers in the
      // project description.
      if (!Arrays.equals(originalWorkers, editedWorkers))
      {
         // Check if anything got added - if the source path and embed settings combination  
         // doesn't exist in the original instance set we add it. 
         int editedLength = editedWorkers.length;
         // A worker counts as new when no original worker is equal to it. A new worker gets a
         // worker instance created only when it is embedded.
         for (int i=0; i<editedLength; i++) {
            IActionScriptWorker newWorker = editedWorkers[i];
            boolean found = false;
            int originalLength = originalWorkers.length;
            for (int j=0; j<originalLength; j++) {
               IActionScriptWorker existingWorker = originalWorkers[j];
               if (existingWorker.equals(newWorker)) {
                  found = true;
                  break;
               }
            }
            if (!found) {
               // A new embedded worker needs its worker instance created.
               if (newWorker.isEmbed()) {
                  // Need to do folder creation.  
                  WorkerCreationUtil.createWorkerInstance(getActionScriptProject(),newWorker);
               }
            }
         }
         
         // Check if anything got deleted - if the source path and embed settings combination    
         // on an existing instance is different from the new array.
         int originalLength = originalWorkers.length;
         // For each original worker, finds an edited worker with the same source path.
         // editedWorker follows the last element examined, so it is the matching worker only when
         // the loop stops at break because the embed flag differs.
         for (int i=0; i<originalLength; i++) {
            IActionScriptWorker oldWorker = originalWorkers[i];
            boolean foundPath = false;
            boolean optionChanged = false;
            IActionScriptWorker editedWorker = null;
            for (int j=0; j<editedWorkers.length; j++) {
               IActionScriptWorker newWorker = 
            		   editedWorkers[j];
               editedWorker = newWorker;
               if (newWorker.getSourcePath().equals(oldWorker.getSourcePath())) {
                  foundPath = true;
                  if (newWorker.isEmbed() != oldWorker.isEmbed()) {
                     optionChanged = true;
                     break;
                  }
               } 
            }
            
            // Example: original A not embedded and edited A embedded gives foundPath and
            // optionChanged, so A's instance is created; if A goes from embedded to not embedded,
            // its instance is deleted.
            if (foundPath && optionChanged) {
               // The embed option of a worker was changed; create or delete
               // its worker instance accordingly.
               if (editedWorker != null && editedWorker.isEmbed()) {
                  // Need to do folder creation.  
                  WorkerCreationUtil.createWorkerInstance(getActionScriptProject(),editedWorker);
               } else {
                  // Need to do folder deletion.
                  WorkerCreationUtil.deleteWorkerInstance(getActionScriptProject(),editedWorker);
               }
            } else if (!foundPath) {
               // Worker was removed alltogether from the project,  we need to remove the FolderPath
        	   // only if the asset option was Embed ( since other option will not have a folderpath)
               if (oldWorker.isEmbed()) {
                  // Need to do folder deletion.
                  WorkerCreationUtil.deleteWorkerInstance(getActionScriptProject(),oldWorker);
               }
            }
         }
         
         // The new list goes into the clone, which setProjectDescription then applies to the
         // project inside a progress dialog.
         settings.setWorkers(editedWorkers);
         changed = true;
      }

      if (changed)
      {
         setProjectDescription(getActionScriptProject(), settings);
      }

      // Column widths and sort state are saved on every apply, changed or not. The page returns
      // true regardless of the outcome, so performOk treats the apply as a success.
      saveDialogSettings();
      return true;
   }


   /**
    * Load the dialog settings.
    */
   private void loadDialogSettings()
   {
      // IDialogSettings.getInt throws NumberFormatException when a key is missing. On the first
      // open the first read fails and every default stays as declared.
      IDialogSettings settings = getDialogSettings();
      try
      {
         initialWorkerColumnWidth = settings.getInt(COLUMN_SETTING_MODULE);
         initialOptimizeColumnWidth = settings.getInt(COLUMN_SETTING_OPTIMIZE);
         initialSortColumnIndex = settings.getInt(SORT_COLUMN_SETTING);
         // Read only when present, because getBoolean on a missing key returns false and would
         // switch a fresh page to descending.
         if (settings.get(SORT_ASC_SETTING) != null)
         {
            initialSortDirection = settings.getBoolean(SORT_ASC_SETTING) ?
               TableViewerSorter.Direction.ASC : TableViewerSorter.Direction.DESC;
         }
      }
      catch (NumberFormatException e)
      {
         // Do nothing.
      }
   }


   /**
    * Save the dialog settings.
    */
   private void saveDialogSettings()
   {
      // Reads the live widths and sorter state, so it must run while the table still exists; the
      // keys match the ones loadDialogSettings reads.
      IDialogSettings settings = getDialogSettings();
      
      settings.put(COLUMN_SETTING_MODULE, 
         workersTableViewer.getTable().getColumn(0).getWidth());
      settings.put(COLUMN_SETTING_OPTIMIZE, 
         workersTableViewer.getTable().getColumn(1).getWidth());
      settings.put(SORT_COLUMN_SETTING, 
         workersTableSorter.getSortColumn());
      // Stored as a boolean that is true for ascending, matching how loadDialogSettings converts
      // it back.
      settings.put(SORT_ASC_SETTING,
         workersTableSorter.getSortDirection() == TableViewerSorter.Direction.ASC);
   }


   /**
    * Get this page's dialog settings section, creating it if needed.
    */
   private IDialogSettings getDialogSettings()
   {
      // Get the existing section
      IDialogSettings settings = FlexBuilderProjectUI.getDefault()
      .getDialogSettings().getSection(("com.adobe.flexbuilder.help.WorkersPropertyPage"));

      // If not found, add a new section
      if (settings == null)
      {
         // Created the first time it is needed, so load and save always get a non-null section.
         // The section name is the same string used as the page's help context id.
         settings = FlexBuilderProjectUI.getDefault()
         .getDialogSettings().addNewSection(
                  ("com.adobe.flexbuilder.help.WorkersPropertyPage"));
      }
      return settings;
   }
}

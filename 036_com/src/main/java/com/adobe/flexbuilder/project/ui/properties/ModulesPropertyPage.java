/*
 * Shows the project's modules in a sortable three-column table and lets the user add, edit and
 * remove them on a working copy list. Nothing reaches the project until OK is pressed.
 * createContents first reads the saved column widths and sort state, because the columns and the
 * sorter are built from those values. It then fills the working copy from a settings clone. The
 * content provider, the label decorator and the module dialogs all read that same list. On OK,
 * applyProjectSettings writes the list back only if it differs from the stored modules, and it
 * always saves the table layout to the dialog settings.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.editors.derived.ui.TableViewerSorter;
import com.adobe.flexbuilder.editors.derived.ui.TableViewerSorter.Direction;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator;
import com.adobe.flexbuilder.project.ui.dialogs.ModuleDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ModulesPropertyPage extends AbstractFlexProjectPropertyPage 
{
	// dialog and column settings
	private static final String COLUMN_SETTING_MODULE = "moduleColumnWidth";
	/**
	 * Keys inside the dialog settings section; saveDialogSettings writes them and
	 * loadDialogSettings reads them back the next time the page opens.
	 */
	private static final String COLUMN_SETTING_OUTPUTSWF = "outputSWFColumnWidth";
	private static final String COLUMN_SETTING_OPTIMIZE = "optimizeColumnWidth";
	private static final String SORT_COLUMN_SETTING = "sortColumnIndex";
	private static final String SORT_ASC_SETTING = "sortColumnAscending";
	
	// working copy of entire list of modules
	ArrayList<Module> modulesWorkingCopy;
	
	// modules table and data structures
	TableViewer modulesTableViewer;
	/**
	 * Holds the current sort column index and direction; ColumnSelectionListener changes them and
	 * saveDialogSettings persists them.
	 */
	TableViewerSorter modulesTableSorter;
	
	// add/edit/remove buttons
	Button addButton;
	Button editButton;
	Button removeButton;
	
	// default column widths and sorting
	int initialModuleColumnWidth = 225;
	/**
	 * Defaults for a first use; loadDialogSettings overwrites each one that it reads successfully.
	 */
	int initialOutputSWFColumnWidth = 125;
	int initialOptimizeColumnWidth = 125;
	int initialSortColumnIndex = 0;
	Direction initialSortDirection = Direction.ASC;
	
	/**
	 * The call order matters: loadDialogSettings must run before createTableGroup because the
	 * columns and sorter take the initial fields. initializeData runs after the viewer exists, so
	 * the viewer starts empty and the final refresh fills and sorts it.
	 */
	@Override
	protected Control createContents( Composite parent ) 
	{
		// No "Restore Defaults" or "Apply" buttons on this page
		this.noDefaultAndApplyButton();
		
		PlatformUI.getWorkbench( ).getHelpSystem( ).setHelp( parent, "com.adobe.flexbuilder.help.ModulesPropertyPage" );

		// Show table view of application modules of the current project
		this.loadDialogSettings();
		
		Composite myPageComposite = new Composite(parent, SWT.NONE);
		myPageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		myPageComposite.setLayout(layout);
		
		// The content provider sees a null working copy here and returns no rows until
		// initializeData and the refresh below.
		this.createTableGroup(myPageComposite);
		
		this.initializeData();
		this.updateButtonState();
		this.modulesTableViewer.refresh(); // resort the table
		return myPageComposite; 
	}

	/**
	 * Uses a two-column grid: the description spans both columns, the table fills the left column
	 * and the buttons sit top-aligned on the right.
	 */
	private void createTableGroup(Composite parent)
	{
		Composite tableGroup = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableGroup.setLayoutData(gridData);

		GridLayout layout = new GridLayout(2, false);
		tableGroup.setLayout(layout);
		
		Label description = new Label(tableGroup, SWT.LEFT | SWT.WRAP);
		description.setText(FlexProjectUI.getString("ModulesPropertyPage.description")); //$NON-NLS-1$
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		description.setLayoutData(gridData);
		
		// MULTI selection lets remove delete several modules at once, while edit is enabled only
		// for a single row.
		Table table = new Table(tableGroup, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(gridData);
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Create columns
		ColumnSelectionListener columnListener = new ColumnSelectionListener();
		
		// Column order 0, 1, 2 (source, output SWF, optimize) must match the indices in
		// ModulesTableLabelProvider.getColumnText and saveDialogSettings.
		TableColumn moduleSourceColumn = new TableColumn(table, SWT.NONE);
		moduleSourceColumn.setWidth(this.initialModuleColumnWidth);
		moduleSourceColumn.setText(FlexProjectUI.getString("ModulesPropertyPage.module")); //$NON-NLS-1$
		moduleSourceColumn.addSelectionListener(columnListener);
		
		TableColumn outputSwfColumn = new TableColumn(table, SWT.NONE);
		outputSwfColumn.setWidth(this.initialOutputSWFColumnWidth);
		outputSwfColumn.setText(FlexProjectUI.getString("ModulesPropertyPage.outputSWF")); //$NON-NLS-1$
		outputSwfColumn.addSelectionListener(columnListener);
		
		TableColumn optimizeColumn = new TableColumn(table, SWT.NONE);
		optimizeColumn.setWidth(this.initialOptimizeColumnWidth);
		optimizeColumn.setText(FlexProjectUI.getString("ModulesPropertyPage.optimize")); //$NON-NLS-1$
		optimizeColumn.addSelectionListener(columnListener);
		
		// Set up viewer
		this.modulesTableViewer = new TableViewer( table );
		// Ignores the viewer input and returns the working copy directly; before initializeData
		// the list is null and the table is empty.
		this.modulesTableViewer.setContentProvider(new IStructuredContentProvider()
		{
            public Object[] getElements( final Object inputElement )
            {
                return ModulesPropertyPage.this.modulesWorkingCopy == null
                    ? new Module[ 0 ]
                    : ModulesPropertyPage.this.modulesWorkingCopy.toArray( );
            }

			public void dispose( ) 
			{
			}

			public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) 
			{
			}
		});
		
		this.modulesTableViewer.setLabelProvider(new ModulesTableLabelProvider());
		// The input object only gives the viewer something to hold; getElements never reads it.
		this.modulesTableViewer.setInput( this.getActionScriptProject().getProjectSettings( ) );
		this.modulesTableSorter = new TableViewerSorter(this.modulesTableViewer, this.initialSortColumnIndex, this.initialSortDirection);
		this.modulesTableViewer.setSorter(this.modulesTableSorter);
		this.modulesTableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				ModulesPropertyPage.this.updateButtonState();
			}
		});
		this.modulesTableViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				ModulesPropertyPage.this.edit();
			}
		});
		
		// Listen for "Del" key press
		table.addKeyListener(new KeyAdapter() 
		{
			public void keyPressed(KeyEvent event) 
			{
				// Only a plain Del with no modifier keys triggers removal, the same path as the
				// Remove button.
				if ((event.character == SWT.DEL) && (event.stateMask == 0))
				{
					ModulesPropertyPage.this.remove();
				}
			}
		});

		// button section
		Composite buttonsComposite = new Composite(tableGroup, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        buttonsComposite.setLayout( new GridLayout( ) );
		
		this.addButton = this.createPushButton(buttonsComposite, FlexProjectUI.getString("ModulesPropertyPage.add")); //$NON-NLS-1$
		this.addButton.addListener( SWT.Selection, new Listener( )
		{
			public void handleEvent( Event evt ) 
			{
				ModulesPropertyPage.this.add( );
			}
		});

		this.editButton = this.createPushButton(buttonsComposite, FlexProjectUI.getString("ModulesPropertyPage.edit")); //$NON-NLS-1$
		this.editButton.addListener( SWT.Selection, new Listener( ) 
		{
			public void handleEvent( Event evt )
			{
				ModulesPropertyPage.this.edit( );
			}
		});
		
		this.removeButton = this.createPushButton(buttonsComposite, FlexProjectUI.getString("ModulesPropertyPage.remove")); //$NON-NLS-1$
		this.removeButton.addListener( SWT.Selection, new Listener( ) {
			public void handleEvent( Event evt )
			{
				ModulesPropertyPage.this.remove( );
			}
		});
	}
	
	/**
	 * Edit needs exactly one selected row and Remove needs at least one; this runs on every
	 * selection change and once after the page is built.
	 */
	private void updateButtonState()
	{
		IStructuredSelection selection = (IStructuredSelection)this.modulesTableViewer.getSelection();
		this.editButton.setEnabled( selection != null && selection.size() == 1 );
		this.removeButton.setEnabled( selection != null && selection.size() > 0 );
	}
	
	/**
	 * Copies the modules array from a settings clone into a growable list, treating a null array
	 * as no modules, so edits never touch the stored settings directly.
	 */
	private void initializeData( )
	{
		// get a clone of the mutable project settings
		Module[] projectModules = this.getActionScriptProject( ).getProjectSettingsClone().getModules();
		if(projectModules == null)
			projectModules = new Module[0];
		
		this.modulesWorkingCopy = new ArrayList<Module>(projectModules.length);
		for(int i = 0; i < projectModules.length; i++)
		{
			this.modulesWorkingCopy.add(projectModules[i]);
		}
	}
	
	
	/**
	 * Passes the current modules to the dialog as an array snapshot. On OK the new module is
	 * appended, and the refresh places it by the active sort rather than at the end of the table.
	 */
	private void add( )
	{
		ModuleDialog dialog = new ModuleDialog(this.getShell(), this.getActionScriptProject(), this.modulesWorkingCopy.toArray(new Module[this.modulesWorkingCopy.size()]) );
		dialog.setTitle(FlexProjectUI.getString("ModulesPropertyPage.addModule")); //$NON-NLS-1$
	    if( dialog.open( ) != Dialog.OK )
	       return; // cancelled
	
	    this.modulesWorkingCopy.add( dialog.getModule( ) );
	    this.modulesTableViewer.refresh( );
	}
	
	/**
	 * The selected list entry is never replaced; after OK the code only refreshes, so any change
	 * must show up through the Module object handed to the dialog.
	 */
	private void edit( )
	{
		IStructuredSelection selection = (IStructuredSelection)this.modulesTableViewer.getSelection();
		assert(selection != null && selection.size() == 1) : "edit button should not be enabled unless there is exactly 1 selection";
		// The instanceof test also rejects null, so a stray selection does nothing.
		if(selection.getFirstElement() != null && selection.getFirstElement() instanceof Module)
		{
			ModuleDialog dialog = new ModuleDialog(this.getShell(), this.getActionScriptProject(), this.modulesWorkingCopy.toArray(new Module[this.modulesWorkingCopy.size() ]), (Module)selection.getFirstElement());
			dialog.setTitle(FlexProjectUI.getString("ModulesPropertyPage.editModule")); //$NON-NLS-1$
		    if( dialog.open( ) != Dialog.OK )
		       return; // cancelled
	
		    this.modulesTableViewer.refresh( );
		}
	}
	
	/**
	 * Each selected object is removed with ArrayList.remove(Object), which drops the first element
	 * equal to it; the assertion expects one removal per selected row.
	 */
	private void remove( )
	{
		Object[] selection = ((IStructuredSelection)this.modulesTableViewer.getSelection()).toArray();
		assert(selection.length > 0) : "remove button should not be enabled unless there is a selection";
		
		int oldsize = this.modulesWorkingCopy.size();
		
		for(int i = 0; i < selection.length; i++)
		{
			this.modulesWorkingCopy.remove(selection[i]);
		}
		
		assert(oldsize - this.modulesWorkingCopy.size() == selection.length);
	    this.modulesTableViewer.refresh( );
	}

	/**
	 * The width is the larger of 61 horizontal dialog units in pixels and the button's natural
	 * width. For example, a natural width of 40 px against 92 px for 61 DLUs gives 92 px, while a
	 * long label measuring 120 px keeps 120 px.
	 */
	protected Button createPushButton(Composite parent, String label) 
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		button.setText(label);
		
		GridData gd = new GridData();
		int widthHint = convertHorizontalDLUsToPixels(61);
		Point minButtonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		gd.widthHint = Math.max(widthHint, minButtonSize.x);
		gd.horizontalAlignment = GridData.FILL;
		
		button.setLayoutData(gd);
		
		return button;
	}
	
	/**
	 * An absolute path is resolved from the workspace root, so its first segment names a project;
	 * a relative path is resolved inside this page's project. For example, "/Other/src/M.mxml"
	 * points into project Other, while "src/M.mxml" stays in this project.
	 */
	private IFile getProjectOrWorkspaceFile(IPath projectRelativeOrFullPath)
	{
		if(projectRelativeOrFullPath.isAbsolute())
			return this.getProject().getWorkspace().getRoot().getFile(projectRelativeOrFullPath);
		else
			return this.getProject().getFile(projectRelativeOrFullPath);
	}
	
	// Label provider for the modules table
	private class ModulesTableLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * Wraps the standard workbench icons with ModulesLabelDecorator, so module icons follow
		 * the unsaved working copy.
		 */
		private DecoratingLabelProvider workbenchLabelProvider = new DecoratingLabelProvider(new WorkbenchLabelProvider(), new ModulesLabelDecorator());
		
		/**
		 * Only the module source column shows an icon; the other columns return null.
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			if(columnIndex != 0)
				return null;
			
			Module module = (Module)element;
			IFile moduleFile = ModulesPropertyPage.this.getProjectOrWorkspaceFile(module.getModuleSource());
			return this.workbenchLabelProvider.getImage(moduleFile);
		}

		public String getColumnText(Object element, int columnIndex) 
		{
			if(element instanceof Module)
			{
				Module module = (Module)element;
				switch(columnIndex)
				{
				    case 0:
				    	return module.getModuleSource().toOSString();
				    case 1:
				    	return module.getOutputSwf().toOSString();
				    case 2:
				    	// When optimization is on, shows the optimization context as a display
				    	// path; otherwise shows the localized "none" text.
				    	return module.isOptimizeEnabled() ? this.getApplicationDisplayName(module.getOptimizationContext()) : FlexProjectUI.getString("ModulesPropertyPage.none"); //$NON-NLS-1$
				}
			}
			
			assert(false);
			return null;
		}
		
		/**
		 * Resolves the path against this project and asks for a source-relative form; if
		 * makeSourceRelativePath rejects it with IllegalArgumentException, falls back to the
		 * project-relative path as given.
		 */
		private String getApplicationDisplayName(IPath projectRelativePath) 
		{
			try 
			{
				return ModulesPropertyPage.this.getActionScriptProject().makeSourceRelativePath(ModulesPropertyPage.this.getProject().getFile(projectRelativePath)).toOSString();
			} 
			catch (IllegalArgumentException e) 
			{
				return projectRelativePath.toOSString();
			}
		}
	
		/**
		 * The wrapped decorating provider is owned by this provider and must be disposed with it.
		 */
		public void dispose()
		{
			this.workbenchLabelProvider.dispose();
			super.dispose();
		}
	}
	
	/**
	 * Marks a file as a module when its project-relative path equals the source of any entry in
	 * the working copy, so added or removed modules change icons before OK.
	 */
	private class ModulesLabelDecorator extends ActionScriptApplicationBasicDecorator
	{
		protected boolean isModule(IFile file, IActionScriptProject project) 
		{
			for(Module module : ModulesPropertyPage.this.modulesWorkingCopy)
			{
				if(module.getModuleSource().equals(file.getProjectRelativePath()))
				{
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Clicking the current sort column flips its direction, and clicking any other column sorts by
	 * that column ascending. For example, starting from column 0 ASC, clicking column 0 gives
	 * DESC, and clicking column 2 then gives column 2 ASC.
	 */
	private class ColumnSelectionListener extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent e) 
		{
			TableColumn column = (TableColumn)e.widget;
			int columnIndex = ModulesPropertyPage.this.modulesTableViewer.getTable().indexOf(column);
			if(columnIndex == ModulesPropertyPage.this.modulesTableSorter.getSortColumn())
			{
				Direction direction = (ModulesPropertyPage.this.modulesTableSorter.getSortDirection() == Direction.ASC) ? Direction.DESC : Direction.ASC;
				ModulesPropertyPage.this.modulesTableSorter.setSortDirection(direction);
			}
			else
			{
				ModulesPropertyPage.this.modulesTableSorter.setSortColumn(columnIndex);
				ModulesPropertyPage.this.modulesTableSorter.setSortDirection(Direction.ASC);
			}

			// The sorter change takes effect only when the viewer re-sorts on refresh.
			ModulesPropertyPage.this.modulesTableViewer.refresh();
		}
	}
	
	// Callback for when OK button pressed.
	// Save the edited modules to the project settings.
	protected boolean applyProjectSettings( )
	{
		// Arrays.equals compares elements in order with equals, so the project description is
		// rewritten only when the module list differs in content or order.
		IMutableActionScriptProjectSettings settings = this.getActionScriptProject( ).getProjectSettingsClone();
		boolean changed = false;
		
		// modules
		Module[] originalModules = settings.getModules();
		Module[] editedModules = this.modulesWorkingCopy.toArray(new Module[this.modulesWorkingCopy.size()]);
		
		if(!Arrays.equals(originalModules, editedModules))
		{
			settings.setModules(editedModules);
			changed = true;
		}
		
		if( changed )
		{
			this.setProjectDescription( this.getActionScriptProject( ), settings );
		}
		
		// The table layout is saved on every OK, even when no modules changed.
		this.saveDialogSettings();
		return true;
	}
	
	/**
	 * IDialogSettings.getInt throws NumberFormatException when a key is missing or unparsable.
	 * This happens on first use, and because the reads share one try, every field after the
	 * failing key keeps its default. The sort direction is read only when its key exists.
	 */
	private void loadDialogSettings()
	{
		IDialogSettings settings = this.getDialogSettings();
		
		try
		{
			this.initialModuleColumnWidth = settings.getInt(COLUMN_SETTING_MODULE);
			this.initialOutputSWFColumnWidth = settings.getInt(COLUMN_SETTING_OUTPUTSWF);
			this.initialOptimizeColumnWidth = settings.getInt(COLUMN_SETTING_OPTIMIZE);
			this.initialSortColumnIndex = settings.getInt(SORT_COLUMN_SETTING);
			if(settings.get(SORT_ASC_SETTING) != null)
				this.initialSortDirection = settings.getBoolean(SORT_ASC_SETTING) ? Direction.ASC : Direction.DESC;
		}
		catch(NumberFormatException ex)
		{
		}
	}
	
	/**
	 * Column indices 0 to 2 follow the creation order in createTableGroup.
	 */
	private void saveDialogSettings()
	{
		IDialogSettings settings = this.getDialogSettings();
		settings.put(COLUMN_SETTING_MODULE, this.modulesTableViewer.getTable().getColumn(0).getWidth());
		settings.put(COLUMN_SETTING_OUTPUTSWF, this.modulesTableViewer.getTable().getColumn(1).getWidth());
		settings.put(COLUMN_SETTING_OPTIMIZE, this.modulesTableViewer.getTable().getColumn(2).getWidth());
		settings.put(SORT_COLUMN_SETTING, this.modulesTableSorter.getSortColumn());
		settings.put(SORT_ASC_SETTING, this.modulesTableSorter.getSortDirection() == Direction.ASC);
	}
	
	/**
	 * Fetches this page's section of the plugin dialog settings and creates it on first use, so
	 * callers always get a non-null section.
	 */
	private IDialogSettings getDialogSettings()
	{
		IDialogSettings settings = FlexBuilderProjectUI.getDefault().getDialogSettings().getSection("com.adobe.flexbuilder.help.ModulesPropertyPage");
		if(settings == null)
		{
			settings = FlexBuilderProjectUI.getDefault().getDialogSettings().addNewSection("com.adobe.flexbuilder.help.ModulesPropertyPage");
		}
		
		return settings;
	}
}

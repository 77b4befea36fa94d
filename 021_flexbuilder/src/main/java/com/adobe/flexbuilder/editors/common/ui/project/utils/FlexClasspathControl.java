/*
 * Builds an SWT panel for editing an ordered list of class-path entries (a build path or a library
 * path), shown in a JFace tree beside buttons that add, edit, remove and reorder them. The
 * top-level nodes live in the classPath list, which is also the tree's input, and on a library
 * path each node lazily builds child nodes for its source attachment, link options and nested
 * libraries. Clicks and double-clicks go through one shared listener into editSelection,
 * appendEntry, removeSelection or moveSelection. A true result calls fireEvent, which resets the
 * buttons and notifies Observers, one of which refreshes the tree. createListButtonControl must
 * run before setClassPath, which installs the list into the tree it creates.
 */
package com.adobe.flexbuilder.editors.common.ui.project.utils;


import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.UIJob;

/**
 * A control which displays and lets user edit a property such as build path or library path
 * It uses FlexClasspathDialog to decide what to add/edit and it provides controls for
 * adding/editing/removing etc. The underlying list is always ordered
 */
public class FlexClasspathControl extends Observable
{
	/**
	 * Dialog-font metrics read once in createListButtonControl, then used to turn characters and
	 * dialog units into pixels for the tree size, the button widths and the layout spacing.
	 */
	private FontMetrics fFontMetrics;
	private Button fAddButton;
	private Button fRemoveButton;
	private Button fUpButton;
	private Button fDownButton;
	private Button fEditButton;
	private Button fAddSwcButton;
	private Button fAddProjectButton;
	private TreeViewer fClasspathTree;
	private Shell fShell;
	
	/**
	 * Top-level nodes, each with a null parent, in display order. The same list object is the
	 * tree's input, so edits to it show up on the next refresh. It stays null until setClassPath
	 * or the first add.
	 */
	private ArrayList classPath;
	
	private boolean bIsLibPath;
	private boolean bIsFlexProject;
	/**
	 * True for a Flex project whose settings report isToolCompile() as false. In that case
	 * createButton disables every button as it is made.
	 */
	private boolean bReadOnly;
	/**
	 * File filters passed to every FlexClasspathDialog this control opens: SWC files first, then
	 * all files.
	 */
	private final String[] filterExtensions = {"*.swc", "*.*"};;
	private IActionScriptProject project;
	/**
	 * Passed to getChildLibraries when a non-SWC node first builds its children. Nodes cache their
	 * children, so a later setSourceAttachmentPath does not change nodes that were already
	 * expanded.
	 */
	private IClassPathEntry[] srcPath;
	
	public FlexClasspathControl(IActionScriptProject project, boolean isLibPath, boolean isFlexProject)
	{
		this.project = project;
		bIsLibPath = isLibPath;
		bIsFlexProject = isFlexProject;
		// The cast to IFlexProject is reached only when isFlexProject is true, because &&
		// short-circuits.
		bReadOnly = (bIsFlexProject && !((IFlexProject)project).getFlexProjectSettings().isToolCompile());
	}
	
	public void setProject(IActionScriptProject project)
	{
		// Changes only the project handed to dialogs; bReadOnly keeps the value the constructor
		// computed.
		this.project = project;
	}
	
	/**
	 * Create the class/library path control 
	 * @param parent
	 * @return
	 */
	public Control createListButtonControl( Composite parent )
	{	
		// A temporary GC reads the dialog font's metrics and is disposed right away to release its
		// native handle; the FontMetrics object stays usable afterwards.
		GC gc = new GC( parent );
		gc.setFont( JFaceResources.getDialogFont() );
		fFontMetrics = gc.getFontMetrics();
		gc.dispose();

		// Kept as the parent shell for every dialog opened from a button or a double-click.
		fShell = parent.getShell();			

		Composite classpathGroup = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		classpathGroup.setLayout(layout);
		
		GridData gridData = new GridData( GridData.FILL_BOTH );
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		classpathGroup.setLayoutData( gridData );
		classpathGroup.setFont( parent.getFont() );
		
		Label label = new Label( classpathGroup, SWT.LEFT );
		if (bIsLibPath)
		{
			label.setText( FlexProjectUI.getString( "BuildPathsPropertyPage.libraryPathTabDesc" ) ); //$NON-NLS-1$
		}
		else
		{
			label.setText( FlexProjectUI.getString( "BuildPathsPropertyPage.classPathTabDesc" ) ); //$NON-NLS-1$
		}
		gridData = new GridData( GridData.FILL, GridData.FILL, true, false );
		gridData.horizontalSpan = 2;
		label.setLayoutData( gridData );
				
		// SWT.SINGLE limits the selection to one node, which the edit, remove and move code relies
		// on when it reads only getFirstElement.
		fClasspathTree = new TreeViewer(classpathGroup, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 1;
		// The size hint is 50 characters wide by 6 rows tall, measured in the dialog font, so the
		// tree scales with the font.
		gridData.widthHint = Dialog.convertWidthInCharsToPixels(fFontMetrics, 50);
		gridData.heightHint = Dialog.convertHeightInCharsToPixels(fFontMetrics, 6);
		fClasspathTree.getControl().setLayoutData(gridData);
		fClasspathTree.setContentProvider(treeContentProvider); 
		fClasspathTree.setLabelProvider(labelProvider); 
		fClasspathTree.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateButtonUI();
			}
		});
		// A double-click takes the same path as the Edit button; observers are told only when the
		// dialog was confirmed.
		fClasspathTree.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				IStructuredSelection selection = 
					(IStructuredSelection)fClasspathTree.getSelection();
			    
				boolean changed = editSelection(selection);
				if (changed)
					fireEvent();
			}
		});

		// The buttons stack in one column. initGridLayout with margins=false zeroes the margins
		// and spaces the buttons 4 dialog units apart.
		Composite buttonsArea = new EnablingComposite(classpathGroup, SWT.NONE);
	    gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.grabExcessHorizontalSpace = false;
	    gridData.verticalAlignment = GridData.FILL;
	    gridData.grabExcessVerticalSpace = true;
	    gridData.horizontalSpan = 1;
	    buttonsArea.setLayout(initGridLayout(new GridLayout(1, false), false));
		buttonsArea.setLayoutData(gridData);

		String label1;
		// Creation order sets the top-to-bottom order. A library path gets Add Project, a folder
		// add and Add SWC; a build path gets only the single Add button, so the other two button
		// fields stay null.
		if (bIsLibPath)
		{
			fAddProjectButton = new Button(buttonsArea, SWT.PUSH);
			label1 = FlexProjectUI.getString( "FlexClasspathControl.libpath.addproject.desc" ); //$NON-NLS-1$
			createButton(fAddProjectButton, label1); 
		}
	    
		if (bIsLibPath)
		{	    		
		    label1 = FlexProjectUI.getString( "FlexClasspathControl.addswcfolder.desc" ); //$NON-NLS-1$
		}
		else
		{
		    label1 = FlexProjectUI.getString( "FlexClasspathControl.add.desc" ); //$NON-NLS-1$		    			
		}
		fAddButton = new Button(buttonsArea, SWT.PUSH);
		createButton(fAddButton, label1); 
		
		if (bIsLibPath)
		{
			fAddSwcButton = new Button(buttonsArea, SWT.PUSH);
			label1 = FlexProjectUI.getString( "FlexClasspathControl.libpath.addswc.desc" ); //$NON-NLS-1$
			createButton(fAddSwcButton, label1);
		}

		fEditButton = new Button(buttonsArea, SWT.PUSH);
	    label1 = FlexProjectUI.getString( "FlexClasspathControl.edit.desc" ); //$NON-NLS-1$
		createButton(fEditButton, label1);
	    	
		fRemoveButton = new Button(buttonsArea, SWT.PUSH);
	    label1 = FlexProjectUI.getString( "FlexClasspathControl.remove.desc" ); //$NON-NLS-1$
		createButton(fRemoveButton, label1);
		
		// The separator is invisible but still takes its layout slot, leaving a gap between Remove
		// and the Up/Down pair.
		label = new Label(buttonsArea, SWT.HORIZONTAL | SWT.SEPARATOR);
        label.setFont( parent.getFont() );
        label.setVisible(false);
        gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
        label.setLayoutData(gridData);
		
	    fUpButton = new Button(buttonsArea, SWT.PUSH);	    		
	    label1 = FlexProjectUI.getString( "FlexClasspathControl.up.desc" ); //$NON-NLS-1$
		createButton(fUpButton, label1);

		fDownButton = new Button(buttonsArea, SWT.PUSH);
	    label1 = FlexProjectUI.getString( "FlexClasspathControl.down.desc" ); //$NON-NLS-1$
		createButton(fDownButton, label1);
		
		// refresh the tree whenever the path changes
		addObserver(new Observer()
		{
			public void update(Observable o, Object arg)
			{
				fClasspathTree.refresh();
			}				
		});		
		
		return classpathGroup;
	}
	
	/**
	 * Utility method to create a button
	 * @param button button for which this method is called
	 * @param label label to display on button
	 */
	private void createButton(Button button, String label)
	{
		// Every button shares one listener and gets a width of at least 61 horizontal dialog
		// units. In read-only mode each button starts disabled, though updateButtonUI can later
		// enable Edit for a selected source-attachment node.
		button.setText(label);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.widthHint = getButtonWidthHint(button);
		button.setLayoutData(gridData);
		button.addSelectionListener(getButtonSelectionAdapter());
		
		if(bReadOnly)
			button.setEnabled(false);
	}
	
	/**
	 * One listener instance serves all buttons. It is created lazily and tells the buttons apart
	 * by comparing the event's widget.
	 */
	private SelectionListener fCurrButtonListener;
	/**
	 * Event handler for button click events
	 * @return
	 */
	private SelectionListener getButtonSelectionAdapter()
	{
		// Creating the listener under the instance lock yields a single shared instance no matter
		// how many buttons ask for it.
		synchronized(this)
		{
			if (fCurrButtonListener == null)
			{	
				fCurrButtonListener = new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						boolean changed = false;
						// fAddSwcButton and fAddProjectButton are null on a build path, so
						// comparisons against them never match there.
						if (e.widget == fUpButton)
						{
							changed = moveSelection(true);
						}
						else if (e.widget == fDownButton)
						{
							changed = moveSelection(false);
						}
						else if (e.widget == fRemoveButton)
						{
							changed = removeSelection();
						}
						else if (e.widget == fAddButton || e.widget == fAddSwcButton || e.widget == fAddProjectButton)
						{
							IFlexClasspathDialog dialog = null;
							
							// Add Project opens a library-project chooser that receives the owning
							// project and the projects already on the list. The other add buttons
							// open FlexClasspathDialog with no starting entry; its fourth argument
							// is true for Add SWC and false for the plain Add button.
							if (e.widget == fAddProjectButton)
							{
								dialog = new FlexLibraryProjectSelectionDialog( fShell, 
										(project != null) ? project.getProject() : null,
										getProjectsOnLibpath(),
										null);
							}
							else
							{							
								dialog = new FlexClasspathDialog(fShell, 
										(project != null) ? (IActionScriptProject)project : null,
										null,
										(e.widget != fAddButton),
										filterExtensions);
							}
							
							if (dialog.open() == Window.OK)
							{
								// The chosen entry becomes a new top-level node (null parent)
								// appended at the end of the list.
								final ClassPathEntryElementNode node = 
									new ClassPathEntryElementNode(dialog.getEntry(), null);
								changed = appendEntry(node);
								// Expansion runs later in a system UIJob on the UI thread. By then
								// fireEvent, called below in this handler, has refreshed the tree,
								// so the new node has an item that can be expanded.
								UIJob job = new UIJob(FlexProjectUI.getString("FlexClasspathControl.expandTree")) {
									
									@Override
									public IStatus runInUIThread(IProgressMonitor monitor)
									{
										fClasspathTree.setExpandedState(node, true);
										return Status.OK_STATUS;
									}
								};
								job.setSystem(true);
								job.schedule();
							}
						}
						else if (e.widget == fEditButton)
						{
						    IStructuredSelection selection = 
								(IStructuredSelection)fClasspathTree.getSelection();
						    changed = editSelection(selection);
						}
						
						if (changed)
						{
							fireEvent();
						}
					}
				};
			}
		}
		return fCurrButtonListener;
	}
	
	/**
	 * Asks the content provider for the top-level elements and collects the workbench project
	 * behind each entry that names a library project. Entries without a project are skipped, so
	 * the array can be empty.
	 */
	private IProject[] getProjectsOnLibpath()
	{
		Object[] elements = treeContentProvider.getElements(fClasspathTree.getInput());
		ArrayList projects = new ArrayList( elements.length );
		for (int i = 0; i < elements.length; i++)
		{	
			if (elements[i] instanceof ClassPathEntryElementNode)
			{	
				final ClassPathEntryElementNode node = 
					(ClassPathEntryElementNode)elements[i];
				final IClassPathEntry entry = node.getEntry();
				final IFlexLibraryProject flexLibraryProject = entry.getProject();
				if (flexLibraryProject != null)
				{
					projects.add( flexLibraryProject.getProject() );
				}
			}
		}
		return (IProject[]) projects.toArray( new IProject[projects.size()] );
	}
	
	/**
	 * Utility method that returns button width
	 * @param button
	 * @return
	 */
	private int getButtonWidthHint(Button button)
	{
		// The dialog font is set before measuring so the computed size matches the font the button
		// will show. The width is the larger of 61 dialog units and the button's preferred width,
		// so long labels are not cut off.
		button.setFont(JFaceResources.getDialogFont());
		int widthHint = Dialog.convertHorizontalDLUsToPixels(
				fFontMetrics, 61);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}
	
	/**
	 * setChanged is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set; notifyObservers then clears the flag again.
	 */
	private void fireEvent()
	{
		updateButtonUI();
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Edit selected entry
	 * @param selection
	 */
	private boolean editSelection(IStructuredSelection selection)
	{
		// Picks a dialog from the type of the first selected node and returns true only when the
		// user presses OK; the caller then fires the change event.
		boolean changed = false;
	    if (selection.getFirstElement() instanceof ClassPathEntryElementNode)
	    {				    	 										
	    	final ClassPathEntryElementNode node = 
	    		(ClassPathEntryElementNode)selection.getFirstElement();
	    	final IFlexLibraryProject libraryProject = node.getEntry().getProject();
	    	
	    	IFlexClasspathDialog dialog = null;
			
			// A library-project entry reopens the project chooser with that project passed as the
			// current choice. Any other entry goes to FlexClasspathDialog, which uses SWC mode
			// only on a library path when the entry's kind is 3.
			if (libraryProject != null)
			{
				dialog = new FlexLibraryProjectSelectionDialog( fShell, 
						(project != null) ? project.getProject() : null,
						getProjectsOnLibpath(),
						libraryProject.getProject() );
			}
			else
			{				
				boolean editSwcPath = false;						
				if (bIsLibPath)
				{
					// kind 3 is a library (SWC) entry
					editSwcPath = (node.getEntry().getKind() == 3);
				}						
						
				dialog = new FlexClasspathDialog(fShell, 
	    			(project != null) ? (IActionScriptProject)project : null, 
	    					node.getEntry(),
	    					editSwcPath,
	    					filterExtensions);
			}
	    	
	    	if (dialog.open() == Window.OK)
	    	{
	    		// The node is pointed at the entry the dialog returns. Children the node has
	    		// already cached are not rebuilt here.
	    		node.setEntry(dialog.getEntry());
	    		changed = true;		    		
	    	}
	    }
	    else if (selection.getFirstElement() instanceof SourcePathElementNode)
	    {				    	
	    	SourcePathElementNode node = 
	    		(SourcePathElementNode)selection.getFirstElement();
	    	// A temporary entry built from the current path, or from an empty string when the path
	    	// is null, seeds the dialog. On OK the chosen value goes to the node, for display, and
	    	// to the parent entry's source value, which getSourcePath reads.
	    	IClassPathEntry dummy = ClassPathEntryFactory.newEntry(
	    			1, node.getPath() == null ? "" : node.getPath()); //$NON-NLS-1$
	    	FlexClasspathDialog dialog = new FlexClasspathDialog(fShell, 
				(project != null) ? (IActionScriptProject)project : null,
				dummy,
				false,
				filterExtensions);
	    	if (dialog.open() == Window.OK)
	    	{
	    		node.setPath(dialog.getEntry().getValue());
    			// Source-attachment nodes are created only inside
    			// ClassPathEntryElementNode.getChildren, with that node as their parent, so this
    			// cast holds.
    			ClassPathEntryElementNode parent = (ClassPathEntryElementNode)node.getParent();
    			assert(parent != null);
    			if (parent != null)
    			{
    				parent.getEntry().setSourceValue(dialog.getEntry().getValue());
    			}
	    		changed = true;		    		
	    	}
	    }
	    else if (selection.getFirstElement() instanceof LinkOptionsElementNode)
	    {	
	    	LinkOptionsElementNode node = (LinkOptionsElementNode)selection.getFirstElement();
	    	// The dialog receives the entry itself, and nothing is copied back here, so pressing
	    	// OK alone counts as a change. The refresh then relabels the node from the entry's
	    	// fields.
	    	LibraryItemLinkOptionsDialog dialog = new LibraryItemLinkOptionsDialog( fShell,
	    			bIsFlexProject,
	    			node.getEntry() );
	    	if (dialog.open() == Window.OK)
			{
	    		changed = true;
			}
	    }
	    return changed;
	}
	
	/** 
	 * Update UI of buttons
	 */
	private void updateButtonUI()
	{
		// Sets Up, Down, Edit and Remove from the first selected node; the add buttons are never
		// touched here. For a top-level entry at index i of n, Up is on when i > 0 and Down when i
		// < n-1. With 3 entries, index 0 gives Up off and Down on, and index 2 gives Up on and
		// Down off.
		IStructuredSelection selection = 
			(IStructuredSelection)fClasspathTree.getSelection();		
		if (selection.size() > 0)
		{
			int itemCount = classPath.size();

			Object firstElement = selection.getFirstElement();
            if (firstElement instanceof ClassPathEntryElementNode && !bReadOnly)
            {    					    			    				
                int index = classPath.indexOf(firstElement);
                if (index > 0)
                    fUpButton.setEnabled(true);
                else
                    fUpButton.setEnabled(false);
                if (index < itemCount - 1)
                    fDownButton.setEnabled(true);
                else
                    fDownButton.setEnabled(false);           
                fEditButton.setEnabled(true);
                fRemoveButton.setEnabled(true);
            }
            else if (firstElement instanceof SourcePathElementNode)
            {	            	
            	SourcePathElementNode sourcePathNode = 
            		(SourcePathElementNode) firstElement;
            	fUpButton.setEnabled(false);
                fDownButton.setEnabled(false);
                // The cast runs only when bReadOnly is true, which the constructor sets only for
                // Flex projects.
                fEditButton.setEnabled(!bReadOnly || !((IFlexProject)project).getFlexProjectSettings().isToolCompile());
                String path = sourcePathNode.getPath();
                // An empty or missing attachment disables Remove because there is nothing to
                // clear. In read-only mode a non-empty path leaves Remove in its previous state.
                if (path == null || path.length() == 0)
                	fRemoveButton.setEnabled(false);
                else
                	if (!bReadOnly)
                		fRemoveButton.setEnabled(true);
            }
            else if (firstElement instanceof LinkOptionsElementNode
            		&& !bReadOnly)
            {	            	
            	fUpButton.setEnabled(false);
                fDownButton.setEnabled(false);
                fEditButton.setEnabled(true);
                fRemoveButton.setEnabled(false);
            }
            else if (bReadOnly)
            {
            	// Read-only mode with an entry or link-option node selected ends here, so all four
            	// buttons turn off.
            	fUpButton.setEnabled(false);
                fDownButton.setEnabled(false);
                fRemoveButton.setEnabled(false);
            	fEditButton.setEnabled(false);
            }
		}
		else
		{
			// With nothing selected, all four buttons are disabled.
			fUpButton.setEnabled(false);
		    fDownButton.setEnabled(false);
		    fRemoveButton.setEnabled(false);
		    fEditButton.setEnabled(false);
		}
	}
	
	/**
	 * Utility method used for creating a grid layout
	 * @param layout layout to intialize
	 * @param margins margins or not
	 * @return
	 */
	private GridLayout initGridLayout(GridLayout layout, boolean margins) 
	{
		// Before createListButtonControl has read the font metrics, the layout comes back
		// unchanged. Otherwise spacing is 4 dialog units, and margins are 7 units or zero.
		if (fFontMetrics == null)
			return layout;
		layout.horizontalSpacing = Dialog.convertHorizontalDLUsToPixels(fFontMetrics, 4);
		layout.verticalSpacing = Dialog.convertVerticalDLUsToPixels(fFontMetrics,4);
		if (margins) 
		{
			layout.marginWidth = Dialog.convertHorizontalDLUsToPixels(fFontMetrics,7);
			layout.marginHeight = Dialog.convertVerticalDLUsToPixels(fFontMetrics,7);
		}
		else 
		{
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
		return layout;
	}
	
	
	//// Utility Methods Start
	
	/**
	 * Append entry to list
	 * @param newEntry entry to added
	 * @return
	 */
	private boolean appendEntry(ClassPathEntryElementNode newEntry)
	{
		// The first add creates the list and installs it as the tree input, because the content
		// provider only learns of a list through inputChanged. Later adds go to the end of that
		// same list and appear after the observer's refresh.
		if (classPath == null)
		{
			classPath = new ArrayList();
			classPath.add(newEntry);		
			fClasspathTree.setInput(classPath);
		}
		else
			classPath.add(newEntry);
		return true;
	}
	
	/**
	 * Remove selected entry
	 * @return
	 */
	private boolean removeSelection()
	{
		// A top-level entry node is removed from the list, while a nested entry node is left in
		// place. A source-attachment node is not removed: its path and the parent entry's source
		// value are set to the empty string, so its label shows the empty-attachment text. The
		// method returns true for every selection.
		IStructuredSelection selection = (IStructuredSelection)fClasspathTree.getSelection();
		if (!selection.isEmpty())
		{
			if (selection.getFirstElement() instanceof ClassPathEntryElementNode)
			{
				ClassPathEntryElementNode node = (ClassPathEntryElementNode)selection.getFirstElement();
				if (node.getParent() == null)
					classPath.remove(node);
				else
				{
					assert(false);
				}
			}
			else if (selection.getFirstElement() instanceof SourcePathElementNode)
			{
				SourcePathElementNode node = (SourcePathElementNode)selection.getFirstElement();
				node.setPath(""); //$NON-NLS-1$
				ClassPathEntryElementNode parent = (ClassPathEntryElementNode)node.getParent();
				parent.getEntry().setSourceValue(""); //$NON-NLS-1$
			}
		}	
		return true;
	}
	
	/**
	 * Move selected entity up/down
	 * @param up should move up or down
	 * @return
	 */
	private boolean moveSelection(boolean up)
	{
		// Only top-level nodes found in classPath move. Index -1 (nothing selected, or a nested
		// node) and moves past either end return false, so no event fires.
		IStructuredSelection selection = (IStructuredSelection)fClasspathTree.getSelection();		
		int index = classPath.indexOf(selection.getFirstElement());
		int classPathSize = classPath.size();
		if (index == -1 || (index == 0 && up) || (index == classPathSize - 1 && !up))
		{
			return false;
		}
	
		// Example with [A,B,C]. Moving B up removes index 1 to give [A,C], then inserts at 0 to
		// give [B,A,C]. Moving B down inserts at 2 to give [A,C,B].
		ClassPathEntryElementNode entry = (ClassPathEntryElementNode) classPath.remove(index);
		if (up)
		{
			index--;
			classPath.add(index, entry);
		}
		else
		{
			index++;
			if (index == classPathSize)
				classPath.add(entry);
			else
				classPath.add(index, entry);
		}
	
		// The moved node stays selected so another click moves it again; fireEvent in the caller
		// then shows the new order.
		fClasspathTree.setSelection(new StructuredSelection(entry));			
		return true;
	}
	
	/**
	 * Get path entries
	 * @return Entries
	 */
	public IClassPathEntry[] getClassPath()
	{
		// Returns the entry of each top-level node in list order, including entries replaced by
		// edits. Nested library nodes are not included.
		ArrayList pathEntries = new ArrayList(classPath.size());
		for (int i = 0; i < classPath.size(); i++)
		{	
			IClassPathEntry entry = ((ClassPathEntryElementNode)classPath.get(i)).getEntry();
			pathEntries.add(entry);
		}

		return (IClassPathEntry[]) pathEntries.toArray(new IClassPathEntry[0]);		
	}
	
	public IClassPathEntry[] getSourcePath()
	{
		// A build path always yields an empty array. On a library path, a top-level SWC entry
		// (kind 3) counts if its source value is non-empty. Any other top-level entry has its
		// child nodes built if needed, and its SWC children with a non-empty source value are
		// added. Example: a folder entry with two SWC children, only one of which has a source
		// attachment, adds one entry.
		ArrayList pathEntries = new ArrayList();

		// not supported for build path
		if( bIsLibPath == false )
			return (IClassPathEntry[]) pathEntries.toArray(new IClassPathEntry[0]);		
		
		for (int i = 0; i < classPath.size(); i++)
		{	
			final ClassPathEntryElementNode node = 
				(ClassPathEntryElementNode)classPath.get(i);
			final IClassPathEntry entry = node.getEntry();
			
			if( entry.getKind() != 3 )
			{
				final ArrayList children = node.getChildren();
				for( int j = 0; j < children.size(); j++ )
				{
					if( children.get(j) instanceof ClassPathEntryElementNode )
					{
						final ClassPathEntryElementNode childNode = (ClassPathEntryElementNode)children.get(j );
						final IClassPathEntry childEntry = childNode.getEntry();
						if( childEntry.getKind() == 3 ) // SWC Node
						{
							if( childEntry.getSourceValue() != null && childEntry.getSourceValue().length() > 0 ) // Only if src paths exists...
								pathEntries.add(childEntry);
						}
					}
				}
			}
			else // is SWC
			{
				if( entry.getSourceValue() != null && entry.getSourceValue().length() > 0 ) // Only if src paths exists...
				{
					pathEntries.add(entry);
				}
			}
		}
		return (IClassPathEntry[]) pathEntries.toArray(new IClassPathEntry[0]);	
	}
	
	/**
	 * Set classpath. Used for re-initializing the control
	 * @param classPath paths
	 */
	public void setClassPath(IClassPathEntry[] classPath)
	{
		// The list is replaced before the null check, so a null array leaves an empty list that is
		// not installed as tree input, and no event fires.
		this.classPath = new ArrayList();
		if (classPath == null) return;
		
		for(int i = 0; i < classPath.length; i++)
		{
			IClassPathEntry entry = classPath[i];
			ClassPathEntryElementNode node = new ClassPathEntryElementNode(entry, null);
			this.classPath.add(node);
		}
		
		// After the new input is set, the first entry is selected and a change event is fired, so
		// the buttons and all observers reflect the new path.
		fClasspathTree.setInput(this.classPath);
		if (classPath.length > 0)
		{
			fClasspathTree.setSelection(
					new StructuredSelection(
						this.classPath.get(0)));			
		}
		updateButtonUI();
		
		fireEvent();
	}				
	
	public void setSourceAttachmentPath(IClassPathEntry[] srcPath)
	{
		// Only stored here; it is read later, when an entry node builds its children.
		this.srcPath = srcPath;
	}
	
	/**
	 * Base class for tree elements
	 */
    private class ElementNode
    {
    	/**
    	 * parent is null for top-level nodes; children is a cache that subclasses fill.
    	 */
    	protected ElementNode parent;
    	protected ArrayList children;
    	protected ElementNode(ElementNode parent)
    	{
    		this.parent = parent;		
    	}
    	public ElementNode getParent()
    	{
    		return parent;
    	}
    	public ArrayList getChildren()
    	{
    		return children;
    	}
    }
    
    /**
     * Tree element for a class path entry
     */
    private class ClassPathEntryElementNode extends ElementNode
    {
    	private IClassPathEntry entry;
    	public ClassPathEntryElementNode(IClassPathEntry entry, ElementNode parent)
    	{
    		super(parent);
    		this.entry = entry;
    	}
    	public IClassPathEntry getEntry()
    	{
    		return entry;
    	}
    	public void setEntry(IClassPathEntry newEntry)
    	{
    		entry = newEntry;
    	}
    	/**
    	 * Builds the children once and caches them. A non-SWC entry gets a link-type node followed
    	 * by one node per library returned by getChildLibraries(srcPath). An SWC entry gets a
    	 * source-attachment node, plus link-type, RSL-URL and auto-extract nodes when it is
    	 * top-level. So a top-level SWC has four children and a nested SWC has one.
    	 */
    	public ArrayList getChildren()
    	{
    		// nested nodes are only shown for library path
    		if (!bIsLibPath)
	    		return null;
    		
    		if (children == null)
    		{
    			children = new ArrayList();
    			if (entry.getKind() != 3)
				{
    				children.add(new LinkOptionsElementNode(
    						LinkOptionsElementNode.KIND_LINK_TYPE, 
    						entry,
    						this));
	    			IClassPathEntry[] childLibs = entry.getChildLibraries(srcPath);							    			
	    			for (int i = 0; i < childLibs.length; i++)
	    			{
	    				children.add(new ClassPathEntryElementNode(childLibs[i], this));
	    			}
				}
				else
				{							
					children.add(new SourcePathElementNode(entry.getSourceValue(), this));
					if (getParent() == null)
	    			{
						children.add(new LinkOptionsElementNode(
								LinkOptionsElementNode.KIND_LINK_TYPE, 
								entry, 
								this));
						children.add(new LinkOptionsElementNode(
								LinkOptionsElementNode.KIND_RSL_URL, 
								entry, 
								this));
						children.add(new LinkOptionsElementNode(
								LinkOptionsElementNode.KIND_AUTO_EXTRACT, 
								entry, 
								this));								
	    			}
				}	        			
    		}
    		
    		return children;
    	}
    }
    
    /**
     * Child tree element for SourcePath
     */
    private class SourcePathElementNode extends ElementNode
    {
    	private String path;
    	public SourcePathElementNode(String srcPath, ElementNode parent)
    	{
    		super(parent);
    		path = srcPath;
    	}
    	public String getPath()
    	{
    		return path;
    	}
    	public void setPath(String srcPath)
    	{
    		path = srcPath;
    	}
    	public ArrayList getChildren()
    	{
    		return null;
    	}
    }
    
    /**
     * Child tree element for link options
     */
    private class LinkOptionsElementNode extends ElementNode
    {
		/**
		 * The kind chooses which property of the shared entry the label provider shows for this
		 * node.
		 */
		public static final int KIND_LINK_TYPE = 0;
		public static final int KIND_RSL_URL = 1;
		public static final int KIND_AUTO_EXTRACT = 2;
		
		private IClassPathEntry entry;
		private int kind;
		public LinkOptionsElementNode(int kind, IClassPathEntry entry, ElementNode parent)
		{
			super(parent);
			this.entry = entry;
			this.kind = kind;
		}
		public IClassPathEntry getEntry()
		{
			return entry;
		}
		public ArrayList getChildren()
		{
			return null;
		}
		public int getKind()
		{
			return kind;
		}
    }

    /**
     * classPathNodes is the viewer input captured in inputChanged. getElements ignores its
     * argument and returns the list's current contents, so adds and moves appear on refresh
     * without setting the input again.
     */
    private ITreeContentProvider treeContentProvider = new ITreeContentProvider() 
    {
        private ArrayList classPathNodes;

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			classPathNodes = (ArrayList)newInput;
		}
		
		public void dispose() {}

		public Object[] getElements(Object inputElement) 
		{ 
			return classPathNodes.toArray();
		}

		public boolean hasChildren(Object element) 
		{
			if (!bIsLibPath) return false;
	        
			// Entry nodes report children without building them, so each one on a library path
			// shows an expander even before its children are computed.
			return (element instanceof ClassPathEntryElementNode);			
		}
		
		public Object getParent(Object element)
		{
			if (element instanceof ElementNode) 
				return ((ElementNode) element).getParent();
			return null;
		}

		public Object[] getChildren(Object parentElement)
		{
	        if (!bIsLibPath) return new Object[0];
	        
			if (parentElement instanceof ClassPathEntryElementNode)
	        {
				// On a library path ClassPathEntryElementNode.getChildren never returns null, so
				// toArray is safe to call here.
				return ((ClassPathEntryElementNode)parentElement).getChildren().toArray();
	        }
			return new Object[0];
		}
    };
    
    private ILabelProvider labelProvider = new LabelProvider()
	{		
    	private WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();
    	
    	@Override
    	public String getText(Object element)
    	{
    		// A nested entry shows only the last segment of its path. A top-level library-project
    		// entry shows the workbench project's name. Any other top-level entry shows its full
    		// path in OS form.
    		if (element instanceof ClassPathEntryElementNode)
			{	
    			final ClassPathEntryElementNode node = (ClassPathEntryElementNode) element;
    			final IClassPathEntry entry = node.getEntry();
                if (node.getParent() != null)
                {                	
                	return new Path(entry.getValue()).lastSegment();
                }
                else if (entry.getProject() != null)
                {
                	return workbenchLabelProvider.getText(entry.getProject().getProject());                	
                }
                else
                {
    				return new Path(entry.getValue()).toOSString();
                }
			}
    		else if (element instanceof SourcePathElementNode)
    		{	    			
    			final SourcePathElementNode node = (SourcePathElementNode)element;	    			
    			// Shows a label prefix followed by the attachment path, or the empty-attachment
    			// text when the path is null or empty.
    			final String pathStr = node.getPath() != null && node.getPath().length() != 0 ? node.getPath() : 
    				FlexProjectUI.getString( "FlexClasspathControl.emptySourceAttachment.desc"); //$NON-NLS-1$	    			
    	    	return new StringBuffer( String.valueOf( FlexProjectUI.getString( "FlexClasspathControl.sourceAttachmentLabel.desc" ) ) ) //$NON-NLS-1$
    	    		.append(new Path( pathStr ).toOSString()).toString();
    		}
    		else if (element instanceof LinkOptionsElementNode)
    		{
    			final LinkOptionsElementNode node = (LinkOptionsElementNode)element;	    			
    			final IClassPathEntry entry = node.getEntry();
    			if (node.getKind() == LinkOptionsElementNode.KIND_LINK_TYPE)
    			{                    			
    				final String linkString;
    				
    				switch (entry.getLinkType())
    				{
	    				case 2: // external
	    					linkString = FlexProjectUI.getString( "LibraryItemLinkOptionsDialog.linkTypeExternal.desc" ); //$NON-NLS-1$
	    					break;
	    					
	    				case 3: // RSL
	    					linkString = FlexProjectUI.getString( "LibraryItemLinkOptionsDialog.linkTypeRsl.desc" );								//$NON-NLS-1$
							break;
	    					
	    				default:
	    					linkString = FlexProjectUI.getString( "LibraryItemLinkOptionsDialog.linkTypeInternal.desc" );  
	    					break;
    					
    				}
    						    				
        	    	return new StringBuffer( String.valueOf( FlexProjectUI.getString( "FlexClasspathControl.linkTypeLabel.desc" ) ) ) //$NON-NLS-1$
        	    		.append(linkString).toString();
    			}
    			else if (node.getKind() == LinkOptionsElementNode.KIND_RSL_URL)
    			{                    			
    				final String url;
    				// A null RSL URL shows the not-applicable text, while an empty one shows the
    				// empty-attachment text.
    				if (entry.getRslUrl() == null)
    					url = FlexProjectUI.getString( "FlexClasspathControl.notApplicable.desc" ); //$NON-NLS-1$
    				else if (entry.getRslUrl().length() == 0)
    					url = FlexProjectUI.getString( "FlexClasspathControl.emptySourceAttachment.desc"); //$NON-NLS-1$
    				else
    					url = entry.getRslUrl();
    				return new StringBuffer( String.valueOf( FlexProjectUI.getString( "FlexClasspathControl.rslUrlLabel.desc" ) ) ) //$NON-NLS-1$
    	    		.append(url).toString();
    			}    			
    			else if (node.getKind() == LinkOptionsElementNode.KIND_AUTO_EXTRACT)
    			{                    		
    				final boolean extract = entry.getAutoExtractSwf();
    				String value;
    				// The auto-extract value is shown only for the RSL link type; every other link
    				// type shows the not-applicable text.
    				if (entry.getLinkType() != 3)
    					value = FlexProjectUI.getString( "FlexClasspathControl.notApplicable.desc" ); //$NON-NLS-1$
    				else if (extract)
    					value = FlexProjectUI.getString( "FlexClasspathControl.true.desc" ); //$NON-NLS-1$
    				else
    					value = FlexProjectUI.getString( "FlexClasspathControl.false.desc" ); //$NON-NLS-1$
    				return new StringBuffer( String.valueOf( FlexProjectUI.getString( "FlexClasspathControl.autoExtractLabel.desc" ) ) ) //$NON-NLS-1$
    	    		.append(value).toString();
    			}
    		}    		    
    		// Elements of any other type get an empty label.
    		return ""; //$NON-NLS-1$    	    	   												
    	}
    	@Override
    	public Image getImage(Object element)
    	{
    		if (element instanceof ClassPathEntryElementNode)
			{	
    			final ClassPathEntryElementNode node = 
    				(ClassPathEntryElementNode)element;
    			final IClassPathEntry entry = node.getEntry();
    			final IFlexLibraryProject libraryProject = entry.getProject();
    			
    			// A top-level library-project entry uses the workbench project icon. Other entries
    			// use the SWC icon for kind 3 and the shared folder icon otherwise.
    			if (node.getParent() == null && libraryProject != null)
    			{
    				return workbenchLabelProvider.getImage(libraryProject.getProject());
    			}
    			else if (entry.getKind() == 3)
				{	    								
					return FlexImageDatabase.get("/icons/project/obj/swc_obj.gif"); //$NON-NLS-1$
				}
				else
				{
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
				}
			}
    		else if (element instanceof SourcePathElementNode ||
    				element instanceof LinkOptionsElementNode)
    		{		    			
    			// Source-attachment and link-option nodes share one icon; any other element gets
    			// no image.
    			return FlexImageDatabase.get("/icons/project/obj/swc_source_obj.gif");	    				    	    			
    		}
    		
			return null;
    	}
	};
}

package com.adobe.flexbuilder.mxml.editor.design.internal.errors.view;

import com.adobe.flexbuilder.flexunitrunresults.ui.views.ControlCreationAssistant;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeProblemChangeDetails;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorDetailChangeHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeProblemsViewContributor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.Messages;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.ProjectErrorDetails;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the view that will show the problems from the design mode
 * 
 */
public class DesignModeProblemsView extends ViewPart implements IDesignModeErrorDetailChangeHandler
{
    private SashForm sashForm;
    private TreeViewer problemsViewTreeViewer;
    private Composite problemComposite;
    private TableViewer problemDetailsTableViewer;

    /**
     * Lines shown in the details table; null when nothing is selected. The content provider and
     * the Copy action read this field directly, so it must be assigned before the table input
     * changes.
     */
    private String[] selectedItemDetailsInTable = null;
    /**
     * Contributors along the first selected tree path, root first. Kept so a selection can be
     * found again after a refresh swaps the tree's objects.
     */
    private ArrayList<IDesignModeProblemsViewContributor> selectedItemPath = null; // keeps the selected item's path
    
	private Clipboard fClipboard;

  
    /**
     * Creates the problems tree and the details table.
     * 
     * @param parent
     * @see org.eclipse.ui.part.ViewPart
     */
    @Override
    public void createPartControl(Composite parent)
    {
    	// Created first because the Copy action in the details table's context menu writes to it.
    	fClipboard = new Clipboard(parent.getDisplay());
        Color white = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE);
        Composite top1 = ControlCreationAssistant.createComposite(parent, SWT.NONE, SWT.NONE, null);
        GridData gridDataTop = new GridData();
        gridDataTop.grabExcessHorizontalSpace = true;
        gridDataTop.horizontalAlignment = GridData.FILL;
        GridLayout topLayOut = new GridLayout();
        topLayOut.verticalSpacing = 1;
        topLayOut.horizontalSpacing = 0;
        topLayOut.marginBottom = 0;
        topLayOut.marginTop = 0;
        topLayOut.marginHeight = 0;
        topLayOut.marginWidth = 0;
        top1.setLayout(topLayOut);
        top1.setLayoutData(gridDataTop);
        top1.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        // The sash form holds the tree first and the details composite second, so that order of
        // creation decides which pane is which.
        sashForm = ControlCreationAssistant.createSashForm(ControlCreationAssistant.createComposite(top1, SWT.NONE, SWT.NONE, null), SWT.NONE, null, 258);

        problemsViewTreeViewer = ControlCreationAssistant.createTreeViweer(sashForm,
            new ProblemsTreeSelectionListener(), white, Messages.getString("DesignMode.ProblemsView.Title"), 1049347);

        problemsViewTreeViewer.getTree().setLinesVisible(false);
        // our tree does not need header
        problemsViewTreeViewer.getTree().setHeaderVisible(false);

        problemsViewTreeViewer.setContentProvider(new ProblemsTreeContentProvider());
        problemsViewTreeViewer.setLabelProvider(new ProblemsTreeLabelProvider());
		// Auto-expand to three levels on input, but collapseAll after setInput below leaves the
		// tree collapsed at start.
		problemsViewTreeViewer.setAutoExpandLevel(3);
        
        problemComposite = new Composite(sashForm, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 1;
        problemComposite.setLayout(layout);
        problemComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        Composite toolbarContainer = new Composite(problemComposite, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 4;
        layout.marginWidth = 4;
        layout.horizontalSpacing = 4;
        layout.verticalSpacing = 1;
        toolbarContainer.setLayout(layout);
        toolbarContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        Label detailImage = new Label(toolbarContainer, SWT.NONE);
        detailImage.setImage(DebugUITools.getImage("IMG_OBJS_STACKFRAME"));
        
        // Create and add in the layout the label denoting the content being shown.
		Label detailLabel = new Label(toolbarContainer, SWT.NONE);		
		String problemDetails = Messages.getString("DesignMode.ProblemsView.Details");
		detailLabel.setText(problemDetails);
        
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        
        detailLabel.setLayoutData(gd);

        problemDetailsTableViewer = ControlCreationAssistant.createTableViweer(problemComposite, null, white, null, SWT.FULL_SELECTION);
        problemDetailsTableViewer.getTable().setHeaderVisible(false);
        problemDetailsTableViewer.getTable().setLinesVisible(false);

        // Must be set before any selection arrives; setTableData does nothing while the table has
        // no content provider.
        problemDetailsTableViewer.setContentProvider(problemDetailsContentProvider);
        problemDetailsTableViewer.setLabelProvider(problemDetailsLabelProvider);

        IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
        if (null != designModeErrorHandler)
        {
            // With no error handler the tree gets no input and stays empty; the register and
            // unregister calls skip it as well.
            problemsViewTreeViewer.setInput(designModeErrorHandler);
        }
        
        problemsViewTreeViewer.collapseAll();
        
        // Registered only after both viewers exist, since change callbacks refresh the tree and
        // the table.
        registerForDesignModeChangeNotifications();
        
        initContextMenu();
        
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
    @Override
	public void setFocus() {
		problemsViewTreeViewer.refresh();
    }

    /**
     * The problem details viewer's selection listener to populate the details table with the selected item contents
     */
    class ProblemsTreeSelectionListener implements SelectionListener
    {
        public void widgetDefaultSelected(SelectionEvent e)
        {
            // Do nothing. this handles double-click and not single-click
        }

        public void widgetSelected(SelectionEvent e)
        {
            // Clear the old values in the table view first for no selection or IDesignModeProblemsViewContributor object
            setTableData(null, null);
            
            TreeItem selectedItem = null;
            // making sure we receive the proper selection object
            if(e.item instanceof TreeItem)
            {
            	selectedItem = (TreeItem)e.item;
            }
            handleTreeSelection(selectedItem);
        }
    }

	/**
	 * @param passedTreeItem
	 */
	private void handleTreeSelection(TreeItem passedTreeItem) {
		TreeItem item = null;
		// On Mac OS X, or when no item is passed, the selection is retrieved through
		// problemsViewTreeViewer.getTree().getSelection(); otherwise the passed event item is used.
		if ((passedTreeItem != null) && !Platform.getOS().equals(Platform.OS_MACOSX))
		{
			item = passedTreeItem;
		}
		else
		{
			TreeItem[] selection = problemsViewTreeViewer.getTree().getSelection();
			if (selection.length > 0)
			{
				item = selection[0];
			}
		}
		// Nothing selected: the table stays as the caller left it.
		if(item ==null)
		{
			return;
		}
        Object data = item.getData();
        setTableData(data, problemsViewTreeViewer.getSelection());		
	}

	/**
	 * @param data
	 * @param selection
	 */
	private void setTableData(Object data, ISelection selection) {
		// Only update the table once its content provider has been set
		if(problemDetailsTableViewer.getContentProvider()!=null)
		{
	        if (null != data && data instanceof IDesignModeProblemsViewContributor)
	        {
	        	selectedItemPath  = getSelectionPath(selection);
	        	
	            // The detailed message list is copied into an array, so later changes to the
	            // contributor's list do not show until the next selection.
	            selectedItemDetailsInTable = ((IDesignModeProblemsViewContributor)data).getDetailedMessage().toArray(new String []{});
	            problemDetailsTableViewer.setInput(selectedItemDetailsInTable);
	        } else
	        {
	        	selectedItemPath  = null;
	        	selectedItemDetailsInTable = null;
	            // A new input object forces a refresh; with the field null the provider then
	            // returns one empty row.
	            problemDetailsTableViewer.setInput(new Object());
	        }
		}
	}

    private IStructuredContentProvider problemDetailsContentProvider = new IStructuredContentProvider()
    {
        public Object[] getElements(Object inputElement)
        {
            if (null != selectedItemDetailsInTable)
            {
                return selectedItemDetailsInTable;
                
            } else
            {
                // A single empty string keeps one blank row in the table instead of none.
                return new String[] {""};
            }
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    };
    
    private ITableLabelProvider problemDetailsLabelProvider = new ITableLabelProvider()
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        public String getColumnText(Object element, int columnIndex)
        {
            if (element instanceof String)
            {
                return (String)element;
                
            } else
            {
                return "";
            }
        }

        public void addListener(ILabelProviderListener listener)
        {
        }

        public void dispose()
        {
        }

        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        public void removeListener(ILabelProviderListener listener)
        {
        }
    };

    /**
     * "problematicEditor" refers to the editor that triggered the change. This may be null.
     */
    public void designModeErrorDetailsChanged(final String projectName, final MXMLDesignEditor problematicEditor,
        final ArrayList<DesignModeProblemChangeDetails> changes)
    {
    		// This should be in the UI thread
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
            {
            public void run()
                {
	            	// if this is the eclipse's first project, this may not be available
					IWorkbenchWindow activeWindow = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
					IViewPart problemView = (null == activeWindow) ? null : activeWindow.getActivePage().findView("com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView"); //$NON-NLS-1$
					
					// If there is no active window or this view is not open on the active page, the change is ignored.
					if(problemView != null)
					{
			            /** If the current active editor is whose errors are changed, change the tree selection */
			            if(null != problematicEditor && problematicEditor.isthisCurrentActiveEditor())
			            {
			                openProjectFor(projectName, problematicEditor);
			            }
			            
			            try
			            {
			                // Read before the disposal check, so a disposed tree throws here and
			                // the exception is only logged.
			                ISelection prevSelection = problemsViewTreeViewer.getSelection();
			                
			                // The view might have been closed
			                if( null != problemsViewTreeViewer && null != problemsViewTreeViewer.getTree() && !problemsViewTreeViewer.getTree().isDisposed())
			                {
			                    prevSelection = problemsViewTreeViewer.getSelection();
			                    problemsViewTreeViewer.refresh();
			                }
			                // The selection taken before the refresh is used to find the matching
			                // node in the refreshed model and select it again.
			                updatedSelectedItemDetails(prevSelection, projectName, changes);
			            } catch (Exception e)
			            {
			                // Any failure while updating is logged and dropped so the UI runnable
			                // never throws.
			                GlobalLog.log("DesignModeProblemsView:designModeErrorDetailsChanged" + e.getMessage()); //$NON-NLS-1$
			            }
				  }  // problem view is not null             
                }
            });
    }

    /**
     * updates the details of the selected item
     * 
     * @param prevSelection
     * @param projectName
     * @param changes
     */
    private void updatedSelectedItemDetails(ISelection prevSelection, String projectName, ArrayList<DesignModeProblemChangeDetails> changes)
    {
        IDesignModeProblemsViewContributor lastSelectionObj = findTheLastSelectionObject(prevSelection);
        /** If there is an object remember to set the selection, so that updated details are shown */
        if(null != lastSelectionObj)
        {
			problemsViewTreeViewer.setSelection(new StructuredSelection(
	    			new IDesignModeProblemsViewContributor[] { lastSelectionObj }), true);
			
	    	// Null makes handleTreeSelection read the selection just set, not a stale event item.
	    	handleTreeSelection(null);
        } else // if there's no longer associated object, clear the shown details
        {
            // Table already empty: nothing to clear.
            if (null == selectedItemDetailsInTable || 0 == selectedItemDetailsInTable.length)
            {
                return;
            }
            setTableData(null, null);
        }
    }

    /**
     * @param prevSelection
     * @return the current object for the previously selected path, or null
     */
    private IDesignModeProblemsViewContributor findTheLastSelectionObject(ISelection prevSelection)
    {
        IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
        IDesignModeProblemsViewContributor latestIdentifiedObject = null;
        if (null != designModeErrorHandler)
        {
            // check the selected element locations from the tree
            ArrayList<IDesignModeProblemsViewContributor> elements = getSelectionPath(prevSelection);
            if (null == elements || 0 == elements.size())
            {
                elements = selectedItemPath; // locate the selectedItemPath
            }
            if (null != elements)
            {
                latestIdentifiedObject = designModeErrorHandler.getCurrentObjectForPath(elements);
            }
            
        }
        return latestIdentifiedObject;
    }

    /**
     * gets the selection tree path
     * 
     * @param selection
     * @return
     */
    private ArrayList<IDesignModeProblemsViewContributor> getSelectionPath(ISelection selection)
    {
        ArrayList<IDesignModeProblemsViewContributor> elements = null;
        if (selection instanceof TreeSelection)
        {
            TreeSelection treeSelection = (TreeSelection)selection;
            TreePath[] paths = treeSelection.getPaths();
            if (null != paths && 0 != paths.length)
            {
                elements = new ArrayList<IDesignModeProblemsViewContributor>();
                // get the first choice
                TreePath path = paths[0];
                if (null != path)
                {
                    int segmentCount = path.getSegmentCount();
                    if (0 < segmentCount)
                    {
                        for (int i = 0; i < segmentCount; i++)
                        {
                            Object segment = path.getSegment(i);
                            if (segment instanceof IDesignModeProblemsViewContributor)
                            {
                                elements.add((IDesignModeProblemsViewContributor)segment);
                            }
                        }
                    }
                    
                }
            }
            
        }
        return elements;
    }

    /**
     * registers 
     */
    private void registerForDesignModeChangeNotifications()
    {
    	IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
        if (null != designModeErrorHandler)
        {
            designModeErrorHandler.registerForChangeNotification(this);
        }        
    }
    
    /**
     * unregisters.
     */
    private void unregisterDesignModeChangeNotifications()
    {
    	IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
        if (null != designModeErrorHandler)
        {
            designModeErrorHandler.unregisterChangeNotification(this);
        }        
    }
	
	/**
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		unregisterDesignModeChangeNotifications();
		super.dispose();
	}

    /**
     * brings the view with the context of the given editor's project.
     * 
     * @param mxmlDesignEditor
     */
	public void openProjectFor(MXMLDesignEditor mxmlDesignEditor) {
		IDesignModeErrorHandler designModeErrohandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(null != designModeErrohandler) {
			String projectName = designModeErrohandler.getProjectName(mxmlDesignEditor);
			openProjectFor(projectName, mxmlDesignEditor);
		}
	}
    
    /**
     * checks whether the tree path of the selected item in the view belongs to the project of the given editor.
     * 
     * @param mxmlDesignEditor
     * @return : true if the selection path contains the mxmlDesignEditor's Project, false otherwise
     */
    private boolean isSelectedItemRepresentCurrentEditorProject(MXMLDesignEditor mxmlDesignEditor)
    {
        ISelection currentSelection = problemsViewTreeViewer.getSelection();
        if (null == currentSelection  || currentSelection.isEmpty())
        {
            return false;
        }
        String editorProjectName = null;
        if(null != mxmlDesignEditor && mxmlDesignEditor.getProject() != null)
        {
            editorProjectName = mxmlDesignEditor.getProject().getProject().getName();
        }
        if(null != editorProjectName)
        {
            String selectionProjectName = getSelectionProjectName(currentSelection);
			if(null != selectionProjectName && selectionProjectName.equals(editorProjectName))
            {
				 // if previous selection is the current project's selection, we dont need to collapse the views again and again
                return true;
            }
        }
        return false;
    }

    /**
     * extracts the projectName from the selection
     * 
     * @param prevSelection
     * @return
     */
    private String getSelectionProjectName(ISelection prevSelection)
    {
        if( null == prevSelection || prevSelection.isEmpty() || !(prevSelection instanceof TreeSelection))
        {
            return null;
        }
        TreeSelection treeSelection = (TreeSelection)prevSelection;
        TreePath[] paths = treeSelection.getPaths();
        if (null == paths  || 0 == paths.length)
        {
            return null;
        }
        TreePath path = paths[0];
        if(null != path)
        {
            Object firstSegment = path.getFirstSegment();
            if( null != firstSegment && firstSegment instanceof ProjectErrorDetails)
            {
                return ((ProjectErrorDetails)firstSegment).getProjectName();
            }
        }
        return null;
    }
    
    /**
     * brings the view with the context of the given project and expands its problems.
     * 
     * @param projectName
     * @param mxmlDesignEditor
     */
    public void openProjectFor(String projectName,MXMLDesignEditor mxmlDesignEditor)
    {
        // Check if we are trying to show the tree for the same project. If so no need to collapse the tree and unselect the details
        boolean alreadyOpened = isSelectedItemRepresentCurrentEditorProject(mxmlDesignEditor);
        if (!alreadyOpened)
        {
        	clearCurrentDetails();
        }
        
        IDesignModeErrorHandler designModeErrohandler = DesignModeErrorHandler.getDesignModeErrorHandler();
        if(null != designModeErrohandler)
        {
        	ProjectErrorDetails projectError = designModeErrohandler.getProjectErrorDetails(projectName);
			if (null != projectError)
			{
				// To expand to the level of the triggered components, tree level has been set to 4
				problemsViewTreeViewer.expandToLevel(projectError, 4);
			}
        }
    }
    
    /**
     * clears the details table and collapses the tree; failures are only logged.
     */
	private void clearCurrentDetails()
	{
		try
		{
			// clear the previous details
			setTableData(null, null);
			problemsViewTreeViewer.collapseAll();
		}
		catch(Exception e1)
		{
			// Errors are swallowed so clearing never stops openProjectFor from expanding the
			// project.
			GlobalLog.log("We dont expect this. Problem while clearinign the contents of the desing mode problems view - clearCurrentDetails");
		}	
	}
	
	/**
	 * Activates a context menu in the details table. Only the Copy option is available.
	 */
	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt each time it opens, so the Copy entry appears only while details are
		// shown.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				handleMenuAboutToShow(manager);
			}
		});	
		Menu menu = menuMgr.createContextMenu(problemDetailsTableViewer.getTable());
		problemDetailsTableViewer.getTable().setMenu(menu);
	}

	/**
	 * @param manager
	 */
	private void handleMenuAboutToShow(IMenuManager manager) {
		if (selectedItemDetailsInTable == null || selectedItemDetailsInTable.length <=0) {
			return; // No details available yet, so no items
		}
		manager.add(new Action(Messages.getString("DesignModeProblemView.CopyDetailedMessage")) {
			@Override
			public void run() {
				StringBuffer buf = new StringBuffer();
				// Lines are joined with no separator between them.
				for (String data: selectedItemDetailsInTable) {					
					buf.append(data);
				}
				fClipboard.setContents(new String[]{buf.toString()}, new Transfer[]{TextTransfer.getInstance()});
			}				
		});
		
	}
}

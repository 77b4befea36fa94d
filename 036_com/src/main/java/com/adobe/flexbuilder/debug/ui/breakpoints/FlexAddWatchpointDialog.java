package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpoint;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.ui.FlexDebugModelPresentation;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.progress.UIJob;

/**
 * This dialog lets a user add multiple watchpoints (if desired) to a set of 
 * variables currently in a frame.  It shows a message area (used to show warnings / status)
 * and a virtual tree of variables which is populated lazily: each node only gets its
 * children when it is expanded, and the children are filtered in a background UI job.
 */
public class FlexAddWatchpointDialog extends SelectionStatusDialog
{
	/**
	 * Initial tree width in ems
	 */
	private int m_treeWidth = 60;

	/**
	 * Initial tree height in em's
	 */
	private int m_treeHeight = 18;

	/**
	 * The label provider to use for the tree items. This is same as the
	 * presentation used by the variables view.
	 */
	private FlexDebugModelPresentation m_flexDebugModelPresentation = new FlexDebugModelPresentation();

	/**
	 * The tree of variables
	 */
	private Tree m_treeWidget;
	
	/**
	 * Debug context user chose to start creating watchpoints from
	 */
	private final FlexStackFrame m_debugContext;
	
	/**
	 * Fails fast on a null frame because the tree is populated from this frame when the dialog
	 * area is created.
	 */
	public FlexAddWatchpointDialog(IWorkbenchWindow window, FlexStackFrame debugContext)
    {
        super(window.getShell());
        
        if (debugContext == null)
        {
            throw new NullPointerException();
        }
        
        m_debugContext = debugContext;
        
        setTitle(Messages.getString("FlexAddWatchpointDialog.addWatchpointDialogTitle")); //$NON-NLS-1$

        setMessage(Messages.getString("FlexAddWatchpointDialog.selectTheVariableToWatch")); //$NON-NLS-1$
        
        // The status line shows why the selection is invalid and drives whether OK is enabled.
        setStatusLineAboveButtons(true);
    }

    /**
     * Determines if a variable must be shown in this context.  Watchpoint compatible variables
     * are always shown; other variables are shown only if they have children, except for
     * XML values.
     * @param variable
     * @return True to show the variable False otherwise
     */
    private static boolean show(IVariable variable)
    {
        // Values with children stay visible so compatible members deeper in the tree can be
        // reached; XML values are hidden even when they have children.
        if (isWatchpointCompatible(variable))
        {
            return true;
        }
        
        try
        {
            IValue value = variable.getValue();
            if (value.hasVariables())
            {
                if (value instanceof IFlexValue)
                {
                    IFlexValue flexValue = (IFlexValue)value;
                    return !flexValue.isXml();
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        catch (DebugException e)
        {
            // A variable whose value cannot be read is hidden rather than failing the whole tree.
            GlobalLog.log("Filtering variables in Add Watchpoint dialog", e); //$NON-NLS-1$
            return false;
        }
    }
    
    private static int getFilteredCount(IVariable[] vars)
    {
        int showCount = 0;
        for (IVariable var : vars)
        {
            if (show(var))
            {
                showCount++;
            }
        }

        return showCount;
    }
	
	/**
	 * Finds the 'index' of the filtered child.  The index is intended as the position within the filtered
	 * children and not all of the children.
	 * @param vars
	 * @param index Position among the shown children
	 * @return The variable this child corresponds to or null if there is no such shown child
	 */
	private static IVariable filteredChild(IVariable[] vars, int index)
	{
        // Index counts only shown variables: with shown flags [no, yes, no, yes], index 1 returns
        // vars[3]. Must use the same show rule as getFilteredCount so tree counts and lookups
        // agree.
        for (int i = 0; i < vars.length; ++i)
        {
            if (show(vars[i]))
            {
                if (index == 0)
                {
                    return vars[i];
                }
                else
                {
                    index--;
                }
            }
        }
	    return null;
	}

    /**
     * Children are fetched again on every call; errors and unexpected parent types give an empty
     * array so the tree shows no children.
     */
    private static IVariable[] getUnfilteredChildren(Object parent)
    {
        IVariable[] children;
        try
        {
            if (parent instanceof FlexStackFrame)
            {
                children = ((FlexStackFrame)parent).getVariables();
            }
            else if (parent instanceof IVariable)
            {
                children = ((IVariable)parent).getValue().getVariables();
            }
            else
            {
                assert false;
                children = new IVariable[0];
            }
        }
        catch (DebugException e)
        {
            GlobalLog.log("Populating list of variables", e); //$NON-NLS-1$
            children = new IVariable[0];
        }
        return children;
    }
    
    private static boolean isWatchpointCompatible(IVariable variable)
    {
        return FlexWatchpoint.getWatchpointCompatibilityStatus(variable,
                                                               FlexWatchpoint.MessageLength.Terse).isOK();
    }
	
    /**
     * Cycles the nodes and filters the results after relieving the UI thread.  The context for this is that
     * any number of children could be coming from the debugger.  Because we only have the unfiltered
     * count we can't ensure the node actually has the filtered count until we've processed the child array.
     */
    private static class FilterChildrenJob extends UIJob
    {
        private final IVariable[] m_unfilteredVariables;
        private int m_unfilteredVariablesPosition;
        
        /**
         * At most 50 variables are tested per run, keeping each UI-thread slice short; a 120-child
         * node takes three runs.
         */
        private static final int MAX_EACH_CYCLE = 50;
        
        private final TreeItem m_item;
        private int m_filteredCount;

        /**
         * @param item
         * @param unfilteredVariables
         */
        public FilterChildrenJob(TreeItem item, IVariable[] unfilteredVariables)
        {
            super("Filter children"); //$NON-NLS-1$
            setSystem(true);
            setPriority(UIJob.INTERACTIVE);
            m_item = item;
            m_unfilteredVariables = unfilteredVariables;
            m_unfilteredVariablesPosition = 0;
            m_filteredCount = 0;
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor)
        {
            // The user may have collapsed or closed the dialog between runs; a disposed item must
            // not be touched.
            if (m_item.isDisposed())
            {
                return Status.OK_STATUS;
            }
            
            for (int done = 0; done < MAX_EACH_CYCLE && m_unfilteredVariablesPosition < m_unfilteredVariables.length; ++done)
            {
                if (show(m_unfilteredVariables[m_unfilteredVariablesPosition]))
                {
                    m_filteredCount++;
                }
                m_unfilteredVariablesPosition++;
            }
            
            // The count only grows once a shown child is found, so the single placeholder child
            // stays until then and the node keeps its expand arrow.
            if (m_filteredCount > 0)
            {
                int oldCount = m_item.getItemCount();
                if (oldCount != m_filteredCount)
                {
                    m_item.setItemCount(m_filteredCount);
                }
            }
            
            if (m_unfilteredVariablesPosition < m_unfilteredVariables.length)
            {
                // Rescheduling rather than looping yields the UI thread between batches.
                schedule();
            }
            else
            {
                // Only after every child is checked is a node with no shown children emptied,
                // removing its placeholder.
                if (m_filteredCount == 0)
                {
                    m_item.setItemCount(0);
                }
            }

            return Status.OK_STATUS;
        }
    }
    
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Create composite which covers dialog and spans all columns
		Composite composite = (Composite)super.createDialogArea(parent);

        // Creates area to show message when user has selected an invalid variable  
        createMessageArea(composite);

        // Create tree of variables
        m_treeWidget = new Tree(composite, SWT.VIRTUAL | SWT.BORDER | SWT.MULTI);
        
        //initial populate
        m_treeWidget.setItemCount(getFilteredCount(getUnfilteredChildren(m_debugContext)));
        
        // Virtual tree callback: an item is resolved lazily by its position among its parent's
        // filtered children.
        m_treeWidget.addListener(SWT.SetData, new Listener()
        {
            public void handleEvent(Event event)
            {
                TreeItem item = (TreeItem) event.item;
                // Data marks an item as already resolved so repeated SetData events do not rebuild
                // it.
                if (item.getData() != null)
                {
                    // already populated
                    return;
                }
                TreeItem parentItem = item.getParentItem();
                IVariable variable = null;        
                if (parentItem == null)
                {
                    variable = filteredChild(getUnfilteredChildren(m_debugContext), m_treeWidget.indexOf(item));
                }
                else
                {
                    variable = filteredChild(getUnfilteredChildren(parentItem.getData()), parentItem.indexOf(item));
                }
                if (variable != null)
                {
                    item.setData(variable);
                
                    try
                    {
                        item.setText(m_flexDebugModelPresentation.getText(variable));
                        item.setImage(m_flexDebugModelPresentation.getImage(variable));
                        
                        // Put in immediate nodes that to be filtered later off the UI
                        item.setItemCount(variable.getValue().hasVariables() ? 1 : 0);
                        
                        if (!isWatchpointCompatible(variable))
                        {
                            // Make non-compatible items gray
                            item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
                        }
                        // Recomputed here because resolving an item may fill in data for an
                        // already selected item.
                        computeResult();
                        FlexAddWatchpointDialog.this.update();
                    }
                    catch (DebugException e)
                    {
                        GlobalLog.log("Add Watchpoint dialog", e); //$NON-NLS-1$
                    }
                }
            }
        });

        m_treeWidget.addListener(SWT.Expand, new Listener()
        {
            public void handleEvent(Event event)
            {
                TreeItem item = (TreeItem) event.item;
                IVariable variable = (IVariable) item.getData();
                // Expansion only schedules filtering; children are materialized by the SetData
                // listener.
                new FilterChildrenJob(item, getUnfilteredChildren(variable)).schedule();
            }
        });
        
        final Listener selectionListener = new Listener()
        {
            public void handleEvent(Event event)
            {
                // Update the results (enable / disable status) 
                computeResult();
                FlexAddWatchpointDialog.this.update();
            }
        };
        
        m_treeWidget.addListener(SWT.Selection, selectionListener);        
        
        m_treeWidget.addListener(SWT.DefaultSelection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Handle double click selections here.
                selectionListener.handleEvent(event);

                // If we succeeded in selecting a watch point to add, then
                // double-clicking means that we add the selection.
                if (getOkButton().isEnabled())
                {
                    okPressed();
                }
            }
        });

        // Set tree layout data (60 width and 18 height)
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = convertWidthInCharsToPixels(m_treeWidth);
        data.heightHint = convertHeightInCharsToPixels(m_treeHeight);
        m_treeWidget.setLayoutData(data);

        // Match the dialog font to the widget font
        m_treeWidget.setFont(parent.getFont());
        
        return composite;
	}
	
    protected void update()
    {
        // Status ends as the first failing variable's status, or the last OK status when all pass.
        IStatus status = null;
        Object[] result = getResult();
        if (result.length != 0)
        {
            // update the status line if all results are valid
            for (int i = 0; i < result.length; ++i)
            {
                status = FlexWatchpoint.getWatchpointCompatibilityStatus((IVariable)result[i], FlexWatchpoint.MessageLength.Terse);
                if (!status.isOK())
                {
                    break;
                }
            }
        }
        else
        {
            // if no selection was made, then we should disable the "Ok" button by updating the status line. 
            status = new Status(IStatus.ERROR, FlexDebugUIPlugin.getUniqueIdentifier(), ""); //$NON-NLS-1$
        }

        updateStatus(status);
    }
    
    protected void computeResult()
    {
        TreeItem[] selection = m_treeWidget.getSelection();
        List<IVariable> selectedVars = new ArrayList<IVariable>(selection.length); 
        for (TreeItem item : selection)
        {
            // Items not yet resolved by SetData contribute null entries.
            selectedVars.add((IVariable) item.getData());
        }
        setResult(selectedVars);
    }

    /**
     * Retrieves the selected variables from this dialog.
     * 
     * @return Selected variables in this dialog
     */
    public IVariable[] getSelectedVariables()
    {
        Object[] result = getResult();
        
        IVariable[] retval = new IVariable[result.length];
        for (int i = 0; i < result.length; ++i)
        {
            retval[i] = (IVariable)result[i];
        }
        
        return retval;
    }
}

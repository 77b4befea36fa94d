/*
 * Provides the outline page for an MXML editor, showing either a tree of the MXML model or a class
 * tree of the ActionScript code editor's document. The integer fMode picks the content provider,
 * label provider, tree input, updater and reported editor. refreshContent applies the current mode
 * to the tree viewer: it connects the matching updater and disconnects the other, swaps the
 * providers and input, then restores expansion, sorting and selection. Page changes from the
 * code/design editor force MXML mode on the design page and restore the remembered mode on leaving
 * it. When MXML mode is left, its expanded elements are saved per input so a later return can
 * reopen them.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionFactory;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptOutlineUpdater;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.DocumentOrderSorter;
import com.adobe.flexbuilder.editors.actionscript.ui.outliner.IncludedClassElement;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.IMultiPageListener;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFilterAction;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractSortAction;
import com.adobe.flexbuilder.editors.common.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexbuilder.editors.common.ui.outliner.DesignItemLabelProvider;
import com.adobe.flexbuilder.editors.common.ui.outliner.DesignItemOutlineUpdater;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexbuilder.editors.common.ui.outliner.OutlineTreeViewer;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;

public class MXMLOutliner extends AbstractFlexOutliner implements IMultiPageListener, IDoubleClickListener
{
    /// constants that describe output modes
    
    private static final int CLASS_MODE     = 0;
    /**
     * MXML_MODE is the starting value for both the current and the remembered mode.
     */
    private static final int MXML_MODE      = 1;

    private int fMode           = MXML_MODE;
    /**
     * Holds the mode that was active before the design page forced MXML mode, so pageChanged can
     * return to it when another page is shown.
     */
    private int fRememberedMode = MXML_MODE;

    private ShowClassViewAction     fShowClassAction;
    private ShowMXMLViewAction      fShowMXMLAction;
    private AbstractFilterAction    fStaticAction;
    private AbstractFilterAction    fPublicAction;
    /**
     * Created on the first class-mode request and then reused, so its import and package display
     * settings are set only once.
     */
    private ActionScriptContentProvider     fProvider;
    private IFlexOutlineUpdater             fASUpdater;
    /**
     * Set only when the editor is an MXMLEditor; otherwise it stays null and is still passed as-is
     * to connect and disconnect.
     */
    private AbstractFlexEditor              fCodeEditor;
    private AbstractSortAction              fAlphaAction;
    
    private DesignItemOutlineUpdater fUpdater;
    /**
     * Maps a tree input to the Object[] of elements that were expanded when MXML mode was left;
     * refreshContent reads it back to restore the tree's shape for that same input.
     */
    private Map   fExpandedItems    = new HashMap();
    
    
    
    /**
     * Switches the outliner to the class view of the code editor.
     */
    private class ShowClassViewAction extends Action 
    {
        public ShowClassViewAction()
        {
            super ( "", AS_CHECK_BOX ); //$NON-NLS-1$
        }

        public void run()
        {
            // switchMode runs first so the expanded MXML elements are saved while the viewer still
            // holds the MXML input.
            switchMode ( CLASS_MODE );
            fASUpdater.connect ( fCodeEditor );

            // have to do this before the refresh so that the autoexpand
            // has the new content provider to work with
            refreshContent();
        }

        public void runWithEvent ( Event event ) 
        {
            // Acts only when the action ends up checked, so a click that clears the box does not
            // switch views.
            if(isChecked())
                run();
        }
    }

    /**
     * Switches the outliner to the MXML view of the document.
     */
    private class ShowMXMLViewAction extends Action
    {
        public ShowMXMLViewAction()
        {
            super ( "", AS_CHECK_BOX ); //$NON-NLS-1$
        }

        public void run() 
        {
            switchMode ( MXML_MODE );
            // Only the ActionScript updater is released here; refreshContent connects the design
            // item updater for MXML mode.
            fASUpdater.disconnect ( fCodeEditor );
            // have to do this before the refresh so that the autoexpand 
            // has the new content provider to work with
            refreshContent();
        }

        public void runWithEvent ( Event event )
        {
            if(isChecked())
                run();
        }
    }

    public MXMLOutliner ( IFlexEditor editor )
    {
        super( editor );
        // Page-change callbacks arrive only for a CodeAndDesignEditor; for other editors the mode
        // changes only through the view actions.
        if( editor instanceof CodeAndDesignEditor )
        {
            ((CodeAndDesignEditor)editor).addMultiPageListener(this);
        }

        // grab the sort and filter actions.
        fStaticAction   = ActionFactory.getExcludeStaticsAction(this);
        // The sort and filter actions receive this outliner; they are enabled only in class mode,
        // both in createControl and in refreshContent.
        fPublicAction   = ActionFactory.getExcludeNonPublicAction(this);
        fAlphaAction    = ActionFactory.getAlphaSorterAction(this);
        if( editor instanceof MXMLEditor ) {
            fCodeEditor = ((MXMLEditor)editor).getCodeEditor();
        }
        // Both updaters exist from construction on; refreshContent keeps just the one matching
        // fMode connected.
        fASUpdater   = new ActionScriptOutlineUpdater(this);
        fUpdater = new DesignItemOutlineUpdater ( this );
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner#getContentProvider()
     */
    public ITreeContentProvider getContentProvider()
    {
        // The provider follows fMode, so callers must change the mode before asking, as
        // refreshContent does.
        if ( fMode == CLASS_MODE )
        {
        	if(fProvider == null)
        	{
            	fProvider = new ActionScriptContentProvider ();
                fProvider.setDisplayImports(false);
                fProvider.setDisplayPackage(false);
        	}
            return fProvider;
        }
        // must be MXML_MODE
        else
        {
            // A new MXML provider is made on every call, unlike the cached class provider.
            return new MXMLContentProvider();
        }
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner#getLabelProvider()
     */
    public ILabelProvider getLabelProvider()
    {
        if ( fMode == CLASS_MODE )
        {
            // Label providers are also chosen by mode and made fresh on each call.
            return new DefaultFlexLabelProvider();
        }
        // must be MXML_MODE
        else
        {
            return new DesignItemLabelProvider();
        }
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner#getInput()
     */
    public Object getInput()
    {
    	//lets stall out the outliners until we're activated.
    	if(ASNBridge.getDefault().isFlexBuilderExpired())
    	{
    		// When ASNBridge reports the product expired, a fresh Object is returned, so neither
    		// the document nor the model reaches the viewer.
    		return new Object();
    	}
        if ( fMode == CLASS_MODE )
        {
            // Class mode uses the editor's active document; refreshSelection relies on this being
            // an IDocument.
            return fEditor.getCurrentActiveDocument();
        }
        // must be MXML_MODE
        else
        {
            // Any exception while reaching the model makes the MXML input null.
            try
            {
            	if(!(fEditor instanceof MXMLEditor))
            	{
            		// Editors that are not MXMLEditor have no model to show.
            		return null;
            	}
            	else if(((MXMLEditor)fEditor).isCodeEditorActive())
            	{
                    // While the code page is active the non-stateful model is shown; on the design
                    // page the model from getModel is used.
                    return ((MXMLEditor)getIFlexEditor()).getNonStatefulModel();
            	}
            	else
            	{
            		IMXMLModel retVal = ((MXMLEditor)getIFlexEditor()).getModel();
            		return retVal;
            	}
                
            }
            catch ( Exception e )
            {
                // we're not an MXML editor after all
                // just return null
                return null;
            }
        }
    }

    /**
     * refreshes the outliner selection to match the editor selection
     */
    private void refreshSelection()
    {
        // The input's type decides how selection is synced: a model pushes its own selection,
        // while a document has the ActionScript updater pick the item at the editor's insertion
        // offset.
        Object retVal = getInput();
        if (retVal instanceof IMXMLModel)
        {
            setSelection( ((IMXMLModel)retVal).getSelectionProvider().getSelection() );
        }
        else if( retVal instanceof IDocument )
        {
        	((ActionScriptOutlineUpdater)fASUpdater).selectItemForOffset(fEditor.getInsertionPointOffset());
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Switch the outliner to another mode, which will result in a 
     * completely different shape for the tree.
     * 
     * @param newMode the new mode in which the tree should be displayed
     */
    private void switchMode ( int newMode )
    {
        // Exceptions are swallowed so fMode is still updated even when the viewer or its control
        // cannot be reached.
        try
        {
            // clean up
            if ( fMode == MXML_MODE && !getTreeViewer().getControl().isDisposed() )
            {
                // Saves the expanded elements keyed by the current input whenever the old mode is
                // MXML, including an MXML-to-MXML switch from the design page.
                fExpandedItems.put ( getTreeViewer().getInput(), getTreeViewer().getExpandedElements() );
            }
        }
        catch ( Exception e )
        {
        }
        
        // change state of outliner
        fMode = newMode;
    }
    
    /**
     * @see com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl ( Composite parent ) 
    {
        // The superclass builds the tree viewer, which the listener and actions below need.
        super.createControl ( parent );
        //We are creating the
        //Outliner, at the first instance. we want the default to be the mxml updater.
        fASUpdater.disconnect(fCodeEditor);
        // The outliner starts in MXML mode, so the design item updater is connected and the
        // ActionScript one released.
        fUpdater.connect(fEditor);
        
        getTreeViewer().addDoubleClickListener(this);
        
        createShowClassAction();
        createShowMXMLAction();
        
        // Sort and filter actions only apply to the class tree.
        fAlphaAction.setEnabled ( fMode == CLASS_MODE );
        fStaticAction.setEnabled ( fMode == CLASS_MODE );
        fPublicAction.setEnabled ( fMode == CLASS_MODE );

        final IActionBars actionBars = getSite().getActionBars();
        // The MXML action comes before the class action in both menu and toolbar, each followed by
        // a separator and then the sort and filter actions added by addClassActions.
        actionBars.getMenuManager().add(fShowMXMLAction);
        actionBars.getMenuManager().add(fShowClassAction);
        actionBars.getMenuManager().add(new Separator());
        actionBars.getToolBarManager().add(fShowMXMLAction);
        actionBars.getToolBarManager().add(fShowClassAction);
        actionBars.getToolBarManager().add(new Separator());

        addClassActions();

        // Syncs the outline selection with the editor once the controls exist.
        refreshSelection();
    }

    
    private void createShowMXMLAction()
    {
        fShowMXMLAction = new ShowMXMLViewAction();
        // The checked state mirrors the mode at creation time; refreshContent updates it later.
        fShowMXMLAction.setChecked ( fMode == MXML_MODE ); 
        fShowMXMLAction.setEnabled(true);
        fShowMXMLAction.setToolTipText (Messages.getString ( "MXMLOutliner.MXMLViewText" )); //$NON-NLS-1$
        fShowMXMLAction.setText (Messages.getString ( "MXMLOutliner.MXMLViewText" )); //$NON-NLS-1$
        // The icon is looked up by key in FlexImageDatabase.
        fShowMXMLAction.setImageDescriptor ( FlexImageDatabase.getDescriptor ( "mxmlTag" ) ); //$NON-NLS-1$
    }
    
    private void createShowClassAction()
    {
        fShowClassAction = new ShowClassViewAction();
        fShowClassAction.setChecked ( fMode == CLASS_MODE );
        //we're in design view. this can't be chosen.
        fShowClassAction.setEnabled(fEditor instanceof MXMLEditor ? ((MXMLEditor)fEditor).isCodeEditorActive() : false);
        fShowClassAction.setToolTipText (Messages.getString ( "MXMLOutliner.ClassViewText" )); //$NON-NLS-1$
        fShowClassAction.setText (Messages.getString ( "MXMLOutliner.ClassViewText" )); //$NON-NLS-1$
        fShowClassAction.setImageDescriptor ( FlexImageDatabase.getDescriptor ( "class" ) ); //$NON-NLS-1$

    }
    /**
     * Add actions to menu and toolbar for the Outliner in class mode
     */
    private void addClassActions () 
    {
        IMenuManager manager    = getSite().getActionBars().getMenuManager();
        IToolBarManager tbManager = getSite().getActionBars().getToolBarManager();

        manager.add ( fAlphaAction );
        manager.add ( fStaticAction );
        manager.add ( fPublicAction );
        tbManager.add(fAlphaAction);
        tbManager.add(fStaticAction);
        tbManager.add(fPublicAction);
         
        // Updating the action bars makes the newly added items appear.
        getSite().getActionBars().updateActionBars();
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.editor.IMultiPageListener#pageAboutToChange(CodeAndDesignEditor, int)
     */
    public void pageAboutToChange ( CodeAndDesignEditor inEditor, int inNewPage )
    {
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.editor.IMultiPageListener#pageChanged(CodeAndDesignEditor, int)
     */
    public void pageChanged ( CodeAndDesignEditor editor, int inNewPage )
    {
        // On the design page both view buttons are disabled and MXML mode is forced; on any other
        // page the remembered mode returns and both buttons are enabled. Actions are created on
        // demand because this can fire before createControl.
        if( inNewPage == CodeAndDesignEditor.page_Design )
        {
            if(fShowClassAction == null)
                createShowClassAction();
            fShowClassAction.setEnabled(false);
            if(fShowMXMLAction == null)
                createShowMXMLAction();
            fShowMXMLAction.setEnabled(false);        
            fASUpdater.disconnect(fCodeEditor);
            // The mode is remembered before switchMode overwrites it. Example: in class mode,
            // moving to design stores CLASS_MODE and shows MXML; moving back calls
            // switchMode(CLASS_MODE).
            fRememberedMode = fMode;
            switchMode(MXML_MODE);
        }
        else
        {
            switchMode(fRememberedMode);
            if(fShowClassAction == null)
                createShowClassAction();
            fShowClassAction.setEnabled(true);
            if(fShowMXMLAction == null)
                createShowMXMLAction();
            fShowMXMLAction.setEnabled(true);
            // The ActionScript updater is connected even if the restored mode is MXML;
            // refreshContent disconnects it again in that case.
            fASUpdater.connect(fCodeEditor);

        }
        // Applies the new mode to the tree after the button and updater changes.
        refreshContent();
        
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.editor.IMultiPageListener#editorAboutToDispose(CodeAndDesignEditor)
     */
    public void editorAboutToDispose ( CodeAndDesignEditor inEditor )
    {
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.editor.IMultiPageListener#designViewReady(CodeAndDesignEditor)
     */
    public void designViewReady ( CodeAndDesignEditor inEditor )
    {
    }
    
    /**
     * Rebuilds the tree for the current mode and updates the actions and updaters to match.
     */
    void refreshContent ()
    {
        TreeViewer treeViewer = getTreeViewer();
        try
        {
            // Nothing to rebuild before the control exists or after it is disposed; the finally
            // block checks the same conditions before touching the tree.
            if ( treeViewer == null || treeViewer.getTree().isDisposed() )
            {
                return;
            }
            // Redraw and deferred refresh stay off during the swap, and the finally block turns
            // both back on even if a step throws.
            treeViewer.getTree().setRedraw( false );

            ((OutlineTreeViewer)treeViewer).setDeferRefresh ( true );
            
            // connect the updater that matches the current mode
            if ( fMode == MXML_MODE ) {
                // MXML mode unchecks the class action, disables sort and filters, and swaps the
                // ActionScript updater for the design item updater.
                if(fShowClassAction == null)
                    createShowClassAction();
                fShowClassAction.setChecked(false);
                fAlphaAction.setEnabled(false);
                fPublicAction.setEnabled(false);
                fStaticAction.setEnabled(false);
                fASUpdater.disconnect(fCodeEditor);
                fUpdater.connect(fEditor); 
            }
            else 
            {
                // Class mode checks the class action, re-enables the MXML action and the sort and
                // filter actions, and swaps updaters the other way.
                assert fMode == CLASS_MODE;
                if(fShowClassAction == null)
                    createShowClassAction();
                fShowClassAction.setChecked(true);
                if(fShowMXMLAction == null)
                    createShowMXMLAction();
                fShowMXMLAction.setChecked(false);
                fShowMXMLAction.setEnabled(true);
                fAlphaAction.setEnabled(true);
                fPublicAction.setEnabled(true);
                fStaticAction.setEnabled(true);
                fUpdater.disconnect(fEditor);
                fASUpdater.connect(fCodeEditor);                
            }
            
            // Providers are replaced before the input so the viewer builds the new tree with the
            // current mode's providers.
            treeViewer.setContentProvider( getContentProvider() );
            treeViewer.setLabelProvider( getLabelProvider() );                
            // fChangeInProgress is raised only while setInput runs.
            fChangeInProgress = true;
            treeViewer.setInput( getInput() );
            fChangeInProgress = false;

            // Setting a new input drops the sorter and filters, so the ones still active are added
            // again.
            if ( fMode == CLASS_MODE )
            {   
                // Setting a new input resets this automatically
                // we'll therefore remove and add it again

                // re-add sorters and filters
                if ( fAlphaAction.isSorting() )
                {
                    // The alphabetic sorter is removed before being added again.
                    fAlphaAction.removeSorter();
                    fAlphaAction.addSorter();
                }
                
                if ( fPublicAction.isFiltering() )
                {
                    fPublicAction.addFilter();
                }
                
                if ( fStaticAction.isFiltering() )
                {
                    fStaticAction.addFilter();
                }
            }
        }
        finally
        {
            // Runs even after an exception; the disposed check matters because the early return
            // also passes through here.
            if( treeViewer != null && !treeViewer.getTree().isDisposed() )
            {
                ((OutlineTreeViewer)treeViewer).setDeferRefresh ( false );
                if ( fMode == MXML_MODE )
                {
                    // Reopens the elements saved by switchMode for this exact input; an input seen
                    // for the first time is auto-expanded two levels instead.
                    Object el = fExpandedItems.get ( getTreeViewer().getInput() );
                    if ( el != null )
                    {
                        getTreeViewer().setExpandedElements ( (Object[])el );                        
                    }
                    else
                    {
                        treeViewer.setAutoExpandLevel(2);
                    }
                }
                else
                {
                    // re-order
                    if ( !fAlphaAction.isSorting() )
                    {
                        // Without alphabetic sorting the class tree is shown in document order.
                        treeViewer.setSorter( new DocumentOrderSorter() );
                    }
                    
                    // The class tree is always shown fully expanded.
                    treeViewer.expandAll();
                }
                
                // Very important to turn drawing back on.
                treeViewer.getTree().setRedraw(true);
                // Selection is synced last, after drawing is back on and the tree has its final
                // shape.
                refreshSelection();
            }
        }
    }
    
    
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner#dispose()
     */
    public void dispose ()
    {
        // The double-click listener is removed before the superclass disposes the viewer;
        // afterwards both updaters are released.
        getTreeViewer().removeDoubleClickListener ( this );
        super.dispose();
        fUpdater.disconnect(fEditor);
        fASUpdater.disconnect(fCodeEditor);
        fUpdater = null;
    }
    
    /**
     * Returns the appropriate editor for this outliner. The editor will vary based on the current mode, and so
     * ought to be investigated clients (rather than returning the contructing editor.
     * 
     * @return an IFlexEditor either the associated editor, or the associated MXML multi editor's
     * code editor
     */
    public IFlexEditor getIFlexEditor()
    {
        // In class mode this is the code editor, which is null when the editor was not an
        // MXMLEditor.
        if( fMode == CLASS_MODE )
            return fCodeEditor;
        return fEditor;
    }
    
    
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) 
	{
        // Assumes the viewer reports a StructuredSelection; only the first selected element is
        // used.
        Object element = ((StructuredSelection)event.getSelection()).getFirstElement();
        if( element instanceof IMXMLItem )
        {
            final IFile sourceFile = ((IMXMLItem)element).getSourceFile();
            if(sourceFile != null)
            {
                // The item's own source file is opened by its OS path, passing 1 and 1 as
                // position.
                String path = sourceFile.getLocation().toOSString();
                EditorUtility.openEditorForFilePath ( path, 1, 1 );
            }
            
        }
        else if(element instanceof IncludedClassElement)
        {
        	IncludedClassElement elm = (IncludedClassElement)element;
        	// The length passed is end minus start; for example start 40 and end 55 give 15.
        	ASDefinition def = new ASDefinition(elm.path, elm.start, elm.end - elm.start, elm.text, ASDefinition.DefinitionClassification.OTHER); 
        	LookupManager.openDefinitionInEditor(def);
        }
        
	}
	
	public IFlexOutlineUpdater getUpdater()
	{
	    // The updater follows the mode in the same way as getIFlexEditor.
	    if( fMode == CLASS_MODE )
	        return fASUpdater;
	    return fUpdater;
	}
}

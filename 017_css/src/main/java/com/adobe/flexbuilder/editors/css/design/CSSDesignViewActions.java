/*
 * Collects the CSS design view's actions (new and delete style, zoom, magnification levels,
 * select/pan/zoom cursor modes, content-area toggle, refresh) and attaches them to whichever
 * CSSDesignEditor is current. setDesignEditor moves three hookups from the old editor to the new
 * one: the key listener on the design part's player widget, this object as an editor listener, and
 * the selection and model listener on the editor's design model. It then syncs the mode check
 * marks and the enabled states. createMenu and addContextualMenuItems put the same action
 * instances into the Design menu and a context menu, so both menus share one enabled and checked
 * state. Key presses on the widget scroll in pan mode and switch cursor modes.
 */
package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editorcore.editor.ICursorModeChangeListener;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.Messages;
import com.adobe.flexbuilder.editors.css.ui.actions.DeleteStyleAction;
import com.adobe.flexbuilder.editors.css.ui.actions.NewStyleAction;
import com.adobe.flexbuilder.editors.css.ui.sample.ISampleListener;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchActionConstants;

public class CSSDesignViewActions implements ICursorModeChangeListener, ISampleListener
{
    /**
     * Null until setDesignEditor runs. The actions' run methods call straight into it, so they
     * need an editor to have been set.
     */
    private CSSDesignEditor myEditor = null;
    /**
     * The widget that currently holds the key listener. changeEditor compares against it by
     * identity so the listener is never added twice or removed from the wrong widget.
     */
    private Control myFlashWidget = null;
    /**
     * The model whose listener list and selection provider currently hold myModelListener, kept so
     * the next editor switch can unregister from it.
     */
    private IDesignModel myCSSModel = null;
    private IAction myNewStyleAction;
    private IAction myDeleteStyleAction;
    private IAction myZoomInAction; 
    private IAction myZoomOutAction;
    private IAction myMagnifyActions;
    private IAction mySetPanModeAction;
    private IAction mySetSelectModeAction;
    private IAction mySetZoomModeAction;
    private IAction myRefreshAction;
	private IAction myDefaultMagnifyAction;
    private IAction myToggleContentArea;
    /**
     * Level for the one magnify action given to the key binding service; its definition id becomes
     * "com.adobe.flexbuilder.editors.css.design.Magnify100".
     */
    private final static String DEFAULT_MAGNIFICATION = "100"; //$NON-NLS-1$
    private KeyPressTasks myNudgeItemsTask = null;
    private CSSModelListener myModelListener;

    /**
     * Every action is built once here and reused across editors and menus; the editor itself
     * arrives later through setDesignEditor.
     */
    public CSSDesignViewActions()
    {
        myZoomOutAction = new ZoomOutAction();
       	myZoomInAction = new ZoomInAction();
        myNewStyleAction = new NewStyleAction();
        myDeleteStyleAction = new DeleteStyleAction();
        myMagnifyActions = new MagnifyActions();
        mySetPanModeAction = new SetPanModeAction();
        mySetSelectModeAction = new SetSelectModeAction();
        mySetZoomModeAction = new SetZoomModeAction();
        myDefaultMagnifyAction = new MagnifyAction( DEFAULT_MAGNIFICATION );
        myToggleContentArea = new ToggleContentAreaAction();
        myRefreshAction = new RefreshAction();
        
        myNudgeItemsTask = new KeyPressTasks();
        myModelListener = new CSSModelListener();
    }

    /**
     * Passing null as the new editor and the new model detaches the key listener and the model
     * listener from whatever they were last attached to.
     */
    public void dispose()
    {
        if (myNudgeItemsTask != null)
            myNudgeItemsTask.changeEditor( myEditor, null );
            
        myModelListener.changeMXMLModel( myCSSModel, null );
        
		if( myEditor!= null)
			myEditor.removeListener( this );
    }

    /**
     * The definition id is what lets registerActions bind a key command to this action.
     */
    private class ZoomInAction extends Action
    {   
        public ZoomInAction()
        {
            super( Messages.getString( "ModifyActions.ZoomIn" ) );
            setActionDefinitionId( "com.adobe.flexbuilder.editors.css.design.ZoomIn" ); //$NON-NLS-1$
        }
        
        public void run()
        {
            myEditor.zoomIn( true );
        }
    }

    private class ZoomOutAction extends Action
    {   
        public ZoomOutAction()
        {
            super( Messages.getString( "ModifyActions.ZoomOut" ) );
            setActionDefinitionId( "com.adobe.flexbuilder.editors.css.design.ZoomOut" ); //$NON-NLS-1$
        }
        
        public void run()
        {
            // zoomIn(false) is the zoom-out direction.
            myEditor.zoomIn( false );
        }
    }
    
    
    private class ToggleContentAreaAction extends Action
    {
        public ToggleContentAreaAction()
        {
            super( Messages.getString( "CSSDesignViewActions.ShowContentArea" ) );
        	// Starts unchecked; the Design menu's listener reloads the real state from the editor
        	// each time the menu opens.
        	setChecked(false);
        }
        
        public void run()
        {
        	myEditor.toggleContentArea();
        }
    }
    
    /**
     * Only labels the first entry of the magnification submenu. It has no run override, and
     * fillMagnificationMenu's removeAll clears it before the submenu is shown.
     */
    private class MagnifyActions extends Action
    {
        public MagnifyActions()
        {
            super( Messages.getString( "ModifyActions.Magnification" ) ); //$NON-NLS-1$
        }
    }

    private class MagnifyAction extends Action
    {
        /**
         * The level becomes both the text and the id suffix; for example, "100" gives the text
         * "100" and the id ending "Magnify100".
         */
        public MagnifyAction( final String level )
        {
            super();
            setActionDefinitionId( new StringBuffer( "com.adobe.flexbuilder.editors.css.design.Magnify" ) //$NON-NLS-1$
            	  .append( level )
            	  .toString() );
            setText( level );
        }
    
        public void run()
        {
            // fillMagnificationMenu sets the text to a form like "150%", so the percent sign is
            // stripped and "150" reaches setMagnification.
            final String percent = getText().replaceAll( "%", "" ); //$NON-NLS-1$ //$NON-NLS-2$
            myEditor.setMagnification( percent );
        }
    }
    
    private class SetPanModeAction extends Action
    {   
        public SetPanModeAction()
        {
            super( Messages.getString( "ModifyActions.PanMode" ) ); //$NON-NLS-1$
            setActionDefinitionId( "com.adobe.flexbuilder.editors.css.design.PanMode" ); //$NON-NLS-1$
			setChecked(true);
        }
        
        public void run()
        {
            myEditor.setMode( 1 ); // pan mode
        }
    }
    
    private class SetSelectModeAction extends Action
    {   
        public SetSelectModeAction()
        {
            super( Messages.getString( "ModifyActions.SelectMode" ) ); //$NON-NLS-1$
            setActionDefinitionId( "com.adobe.flexbuilder.editors.css.design.SelectMode" ); //$NON-NLS-1$
			setChecked(true);
		}
        
        public void run()
        {
            myEditor.setMode( 0 ); // selection mode
        }
    }
    
    private class SetZoomModeAction extends Action
    {   
        public SetZoomModeAction()
        {
            super( Messages.getString( "ModifyActions.ZoomMode" ) ); //$NON-NLS-1$
            setActionDefinitionId( "com.adobe.flexbuilder.editors.css.design.ZoomMode" ); //$NON-NLS-1$
			setChecked(true);
		}
        
        public void run()
        {
            myEditor.setMode( 2 ); // zoom mode
        }
    }
    
    private class RefreshAction extends Action
    {
        public RefreshAction()
        {
            super( Messages.getString( "ModifyActions.Refresh" ) ); //$NON-NLS-1$
        }
        
        public void run()
        {
            myEditor.refreshSkins();
        }
    }
    
    /**
     * Owns the single key listener and moves it between editors' widgets. myOldMode holds the
     * cursor mode that was active before the space key switched to pan.
     */
    private class KeyPressTasks
    {
        public int myOldMode = 0;
        
        private class DVKeyListener extends KeyAdapter
        {
            public void keyPressed(KeyEvent event) 
            {
                // Arrow keys are handled first; only keys that are not arrows reach the mode
                // shortcuts.
                if (!handleArrowKeys(event))
                {
                    handleModeChangeKeys(event);
                }
            }
            
        	public void keyReleased(KeyEvent event)
            {
        		// Releasing space restores myOldMode. If space was pressed while already in pan
        		// mode, myOldMode was not updated, so whatever value it held before is restored (0
        		// initially).
        		if(event.character == ' ' && myEditor != null)
        		{
        			myEditor.setMode(myOldMode);
        		}
            }
        	
        	private void handleModeChangeKeys(KeyEvent event) {
        		// Matches on the typed character, so case matters: 'H' does not switch to pan.
        		switch (event.character)
                {
                case 'h':
                	if (mySetPanModeAction != null)
                		mySetPanModeAction.run();
                    break;
                case 'v':
                	if (mySetSelectModeAction != null)
                		mySetSelectModeAction.run();
                    break;
                case 'z':
                	if (mySetZoomModeAction != null)
                		mySetZoomModeAction.run();
                    break;
                case ' ':
                	if (mySetPanModeAction != null)
                	{
                		int oldMode = myEditor != null ? myEditor.getMode() : 0;	
                		// Records and switches only when not already in pan mode. Auto-repeat
                		// while space is held fires more presses, and those would otherwise
                		// overwrite myOldMode with 1.
                		if (oldMode != 1)
                		{
                			myOldMode = oldMode;
                			mySetPanModeAction.run();
                		}
                	}
                default:   
                    break;
                }
			}
        	
        	/**
        	 * Returns true if the event was an arrow key and has been consumed.
        	 */
			private boolean handleArrowKeys(KeyEvent event) {
            	if (myEditor != null && myEditor.getMode() == 1)
                {
                }

    	        // One unit per arrow, with Shift scaling by ten. For example, Shift+Left gives dx
    	        // = -10 and dy = 0.
    	        int dx = 0, dy = 0;
    	        switch (event.keyCode) {
    	        	case SWT.ARROW_UP:
    	        		dy = -1;
    	        		break;
    	        	case SWT.ARROW_DOWN:
    	        		dy = 1;
    	        		break;
    	        	case SWT.ARROW_LEFT:
    	        		dx = -1;
    	        		break;
    	        	case SWT.ARROW_RIGHT:
    	        		dx = 1;
    	        		break;
    	        }
    	        	
    	        if (dx != 0 || dy != 0)
    	        {
    	        	if ((event.stateMask & SWT.SHIFT) != 0)
    	        	{
    	        		dx *= 10;
    	        		dy *= 10;
    	        	}
    		    	
    		    	// Scrolling happens only in pan mode, but an arrow key is consumed in every
    		    	// mode. Setting doit to false stops the widget's default handling, and
    		    	// returning true keeps the key away from the mode shortcuts.
    		    	if (myEditor.getMode() == 1)
    		    	    scroll( dx, dy);
    	
    		    	event.doit = false;
    		    	return true;
    	        }
            	
            	return false;
			}
            
            private void scroll(int dx, int dy)
    		{
    			myEditor.scroll( dx, dy );
    		}
        }
        
        /**
         * A single instance, so removeKeyListener gets the same object that addKeyListener was
         * given.
         */
        private DVKeyListener myKeyListener = new DVKeyListener();
        
        /**
         * Detaches from the old editor's widget only if that widget is the tracked one, and
         * attaches to the new editor's widget only if it differs from the tracked one. reset
         * relies on this by passing (null, myEditor), which reattaches only when the editor's
         * widget object has changed.
         */
        public void changeEditor( final CSSDesignEditor oldEditor, final CSSDesignEditor newEditor )
        {
            if (oldEditor != null)
            {
                final CSSDesignPart designPart = oldEditor.getCSSDesignPart();
                if (designPart != null)
                {
                    final Control flashPlayerWidget = designPart.getFlashPlayerWidget();
                    if (flashPlayerWidget == myFlashWidget)
                    {
                        myFlashWidget = null;
    
                        // Calling methods on a disposed SWT widget throws SWTException, so a
                        // widget torn down with its part is just forgotten.
                        if (flashPlayerWidget != null && !flashPlayerWidget.isDisposed())
                            flashPlayerWidget.removeKeyListener( myKeyListener );
                    }
                }
            }
            
            if (newEditor != null)
            {
                final CSSDesignPart designPart = newEditor.getCSSDesignPart();
                if (designPart != null)
                {
                    final Control flashPlayerWidget = designPart.getFlashPlayerWidget();
                    if (flashPlayerWidget != myFlashWidget)
                    {
                        flashPlayerWidget.addKeyListener( myKeyListener ); 
                        myFlashWidget = flashPlayerWidget;
                    }
                }
            }
        }
    }
    
    /**
     * Registered both as a model listener and as a selection listener; only selection changes do
     * anything.
     */
    private class CSSModelListener implements ISelectionChangedListener, IDesignModelListener
    {
        public void selectionChanged( final SelectionChangedEvent event)
        {
            final ISelection selection = event.getSelection();
            // A selection of any other type is passed on as null.
            changeSelection( selection instanceof DesignModelSelection ? (DesignModelSelection)selection : null );
        }

        /**
         * Either argument may be null: null as old only attaches, null as new only detaches.
         */
        public void changeMXMLModel(IDesignModel oldModel, IDesignModel newModel)
        {
            if (oldModel != null)
            {
                oldModel.getSelectionProvider().removeSelectionChangedListener( this );
                oldModel.removeModelListener( this );
            }

            if (newModel != null)
            {
                newModel.addModelListener( this );
                newModel.getSelectionProvider().addSelectionChangedListener( this );
            }
        }

		public void modelAboutToBeChanged(DesignModelEvent event) {
			// not used
			
		}

		public void modelChanged(DesignModelEvent event) {
			// not used
			
		}
    }
    

    private void changeSelection( final DesignModelSelection selection )
    {
        myDeleteStyleAction.setEnabled( myDeleteStyleAction.isEnabled() );
    }
    
    /**
     * Order matters. The key listener is moved while myEditor still names the old editor, and the
     * old editor drops this object before the field is overwritten.
     */
    public void setDesignEditor( final CSSDesignEditor designEditor)
    {
        myNudgeItemsTask.changeEditor( myEditor, designEditor );
        
        if( myEditor != null )
        {
            myEditor.removeCSSActions(this);
            myEditor.removeListener( this );
        }
        
        myEditor = designEditor;
        
        if( myEditor != null )
        {
            // Syncs the mode check marks with the new editor's current mode before listening for
            // later changes.
            cursorModeChanged(myEditor.getMode());
            myEditor.addListener( this );
        }
        
        IDesignModel cssModel = null;
        if( myEditor != null )
        {
	        // If setCSSActions or getDesignModel throws, the error is logged and cssModel stays
	        // null. The model listener is then only removed from the old model and attached to
	        // nothing.
	        try
	        {
	            myEditor.setCSSActions(this );
	            cssModel = myEditor.getDesignModel();
	        }
	        catch( Exception e)
	        {
	            CSSEditorPlugin.log("Could not get CSS model for editor", e ); //$NON-NLS-1$
	        }
        }
        
        myModelListener.changeMXMLModel( myCSSModel, cssModel );
        myCSSModel = cssModel;
        
        myDeleteStyleAction.setEnabled( myDeleteStyleAction.isEnabled() );
        
        // The css argument is "" because sampleChanged ignores it. Enabled states come from the
        // target rule and mxml alone, and stay unchanged when there is no editor.
        if( myEditor != null )
            sampleChanged(myEditor.getSampleTargetRule(), myEditor.getSampleComponent(), "");
    }
    
    public void reset()
    {
    	myNudgeItemsTask.changeEditor(null, myEditor);
    }
    
    /**
     * Inserts a Design menu after the Edit menu. Its listener refreshes the content-area check and
     * the delete action's enabled state on every opening, since nothing else sets them in this
     * class.
     */
    public void createMenu(final IMenuManager mgr)
    {
    	
        MenuManager m = new MenuManager( Messages.getString( "CSSActions.DesignMenu" ) );   //$NON-NLS-1$
        mgr.insertAfter( IWorkbenchActionConstants.M_EDIT, m );
        
        m.add(myNewStyleAction);
        m.add(myDeleteStyleAction);
        m.add(new Separator());
        m.add(myZoomInAction);
        m.add(myZoomOutAction);
        addMagnificationMenu(m);
        m.add(new Separator());
        m.add(mySetSelectModeAction);
        m.add(mySetPanModeAction);
        m.add(mySetZoomModeAction);
        m.add(new Separator());
        m.add(myToggleContentArea);
        m.add(myRefreshAction);
        // The standard additions group lets other contributions append items after Refresh.
        m.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        m.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
		        if (myEditor != null)
		        	myToggleContentArea.setChecked( myEditor.getContentAreaShown() );
		        // Delete is enabled only when the editor has a sample target rule; with no editor
		        // it is disabled.
		        if (myEditor != null && myEditor.getSampleTargetRule() != null)
		        	myDeleteStyleAction.setEnabled( true );
		        else
		        	myDeleteStyleAction.setEnabled( false );
			}
        	
        }
        );
    }


    /**
     * Builds a new submenu on each call, so the Design menu and each context menu get their own
     * submenu, all filled by fillMagnificationMenu on opening.
     */
    private void addMagnificationMenu(final IMenuManager ctxMgr)
    {
        final IMenuManager magMgr = new MenuManager( Messages.getString( "ModifyActions.Magnification" ), "magnification" ); //$NON-NLS-1$ //$NON-NLS-2$
        magMgr.add( myMagnifyActions );
        magMgr.addMenuListener( 
        	new IMenuListener() {
        	    public void menuAboutToShow( IMenuManager mgr )
        	    {
        	        CSSDesignViewActions.this.fillMagnificationMenu( mgr );
        	    }
        	});
        ctxMgr.add( magMgr );
    }
    
    /**
     * Rebuilds the submenu from scratch on each opening with fresh MagnifyAction objects, and
     * needs a current editor. The current level is checked by string compare: if current is 150,
     * the choice "150" is checked, so choices must be plain digits.
     */
    protected void fillMagnificationMenu( final IMenuManager mgr )
    {
        final ArrayList choices = myEditor.getMagnifications();
        final int current = myEditor.getMagnificationPercent();
		mgr.removeAll();
		for ( int i = 0; i < choices.size(); i++ )
		{
            final String name = (String) choices.get( i );
            final MagnifyAction ma = new MagnifyAction( name );
            if ( name.equals( Integer.toString( current ) ) )
            {
                ma.setChecked( true );
            }
            final String percent = name + "%";
            ma.setText( percent );
            ma.setToolTipText( percent );
            mgr.add( ma );
            
            // Levels are selectable only when a sample component string is present; an empty one
            // greys out every entry.
            if(myEditor.getSampleComponent().length()>0)
            	ma.setEnabled(true);
            else
            	ma.setEnabled(false);
        }
	}
    
    /**
     * Appends the same shared action instances used by the Design menu, so their enabled and
     * checked states carry over.
     */
    public void addContextualMenuItems(IMenuManager mgr)
    {
    	mgr.add(new Separator());
    	mgr.add(myZoomInAction);
    	mgr.add(myZoomOutAction);
    	addMagnificationMenu(mgr);
        mgr.add(new Separator());
        mgr.add(myNewStyleAction);
        mgr.add(myDeleteStyleAction);
    }
    
    /**
     * Only these six actions have key bindings; new style, delete style, refresh and the
     * content-area toggle are menu-only.
     */
    public void registerActions(IKeyBindingService service) 
    {
        service.registerAction(myZoomInAction);
        service.registerAction(myZoomOutAction);
        service.registerAction(myDefaultMagnifyAction);
        service.registerAction(mySetPanModeAction);
        service.registerAction(mySetSelectModeAction);
        service.registerAction(mySetZoomModeAction);
    }

	public void cursorModeChanged(int mode) {
		// 0 = selection, 1 = pan, 2 = zoom
		mySetSelectModeAction.setChecked(mode == 0);
		mySetPanModeAction.setChecked(mode == 1);
		mySetZoomModeAction.setChecked(mode == 2);
	}

	/**
	 * css is ignored. Actions are enabled only for a non-null, valid target rule with non-empty
	 * mxml.
	 */
	public void sampleChanged(IStyleRule target_style, String mxml,
			String css) {
		// enable or disable certain actions depending on whether there is a selected style
		if (target_style != null	&& target_style.isValid() 
				&& ((mxml != null) && (mxml.length()>0)))
		{
		    enableActions(true);
		}
		else
		{
		    enableActions(false);
		}
	}

    /**
     * New style and delete style are not touched here; delete is governed by the Design menu
     * listener.
     */
    private void enableActions(boolean enabled) {
		myZoomInAction.setEnabled(enabled);
		myZoomOutAction.setEnabled(enabled);
		mySetPanModeAction.setEnabled(enabled);
		mySetSelectModeAction.setEnabled(enabled);
		mySetZoomModeAction.setEnabled(enabled);
		myRefreshAction.setEnabled(enabled);
		myDefaultMagnifyAction.setEnabled(enabled);
		myToggleContentArea.setEnabled(enabled);
	}
}

package com.adobe.flexbuilder.editors.mxml.views;

import com.adobe.flexbuilder.editors.mxml.IMXMLEditorListener;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.views.components.Messages;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

/**
 * This class handles switching of the view between real control, or
 * a label displayed when a view should be disabled.
 * 
 * (This is so that the user is notified when an MXML editor is active
 * but not the design view.)
 */
public abstract class AbstractDesignOnlyView extends ViewPart {

	private StackLayout mvViewStack;
	private Label myStateLabel;
	private Composite myParentComposite;
	
	private Viewer myChildViewer;
	
	private MXMLEditorActivationListener myEditorActivationListener;
	private EditorListener myEditorListener;
	
	protected static final int STATE_DESIGN_VIEW = 0;
	protected static final int STATE_CODE_VIEW = 1;
	protected static final int STATE_NON_MXML_EDITOR = 2;
	
	@Override
	public void createPartControl(Composite parent) {
		// If this plugin is in an expired state, do nothing.
		if (ASNBridge.getDefault().isFlexBuilderExpired())
			return;
		
		myParentComposite = parent;
		
		/* Stack layout, to switch between the viewer and the state label. */
		mvViewStack = new StackLayout();
		parent.setLayout( mvViewStack );
		
		/* For the cases where the panel isn't available
		 * a simple label explains why.
		 */
		myStateLabel = new Label( parent, SWT.WRAP | SWT.LEFT ); 
		
		myChildViewer = createViewer( parent );
		// Created before myEditorListener, so an activation arriving in between is dropped by the
		// null check; the EditorListener constructor covers the editor already active at that
		// point.
		myEditorActivationListener = new MXMLEditorActivationListener( getSite().getPage() ) {
			public void notifyEditorActivated(MXMLEditor editor) {
				if( myEditorListener != null )
					myEditorListener.attachToEditor( editor );
			}
		};

		// The constructor attaches to the currently active editor, if it is an MXMLEditor, and
		// sets the initial state; otherwise the view shows the state label only after the next
		// activation.
		myEditorListener = new EditorListener();
	}
	
	/**
	 * Create the view which wants to be disabled when in
	 * Code View.
	 */
	protected abstract Viewer createViewer( Composite parent );
	
	/**
	 * Safe to call when createPartControl returned early for an expired plugin, because both
	 * listeners are then still null.
	 */
	public void dispose() {
		if( myEditorActivationListener != null ) {
			myEditorActivationListener.dispose();
			myEditorActivationListener = null;
		}
		
		if( myEditorListener != null ) {
			myEditorListener.dispose();		
			myEditorListener = null;
		}
	}
	
	/**
	 * In the design view state the panel displays the real control,
	 * in the other states it displays some disabled text.
	 */
	protected void setState( int state ) {
		// Listeners can fire after the part's widgets are gone; switching the stack on a disposed
		// parent would throw.
		if( myParentComposite.isDisposed() )
			return; 
		
		switch( state ) {
			case STATE_DESIGN_VIEW:
				// STATE_DESIGN_VIEW shows the viewer's control; any other value not listed here
				// trips the assert and leaves the current control shown.
				showView( myChildViewer.getControl() );
				break;
			case STATE_CODE_VIEW:
				myStateLabel.setText(Messages.getString( "ComponentsView.PanelDisabledInCodeView" ));
				showView( myStateLabel );
				break;
			case STATE_NON_MXML_EDITOR:
				myStateLabel.setText(Messages.getString(
						"ComponentsView.PanelDisabledInNonMXMLEditor" ));
				showView( myStateLabel );
				break;
			default:
				assert( false );
		}
	}
	
	/**
	 * Switch the view stack so that the relevant control is
	 * being displayed. 
	 */
	private void showView( Control control ) {
		mvViewStack.topControl = control;
		// StackLayout only applies a new topControl on the next layout pass, so layout() must
		// follow the assignment.
		myParentComposite.layout();
	}
	
	/**
	 * Relays changes from the MXMLEditor through to the view, 
	 * so that the appropriate control is displayed.
	 */
	private class EditorListener implements IMXMLEditorListener
	{
		private MXMLEditor myEditor;
		
		EditorListener() {
			IEditorPart part = getSite().getPage().getActiveEditor();
			if( part instanceof MXMLEditor )
				attachToEditor( (MXMLEditor) part );
		}
		
		public void dispose() {
			attachToEditor( null );
		}
		
		public void attachToEditor( MXMLEditor editor ) {
			// Detach from the previous editor first so one editor never holds this listener twice
			// and a closed editor stops calling it.
			if( myEditor != null )
				myEditor.removeListener( this );
			myEditor = editor;
			if( myEditor == null )
				setState( STATE_NON_MXML_EDITOR );
			else {
				myEditor.addListener( this );
				// Sync the state immediately instead of waiting for the next page change on the
				// newly attached editor.
				pageChanged( editor );
			}
		}
		
		public void pageChanged(MXMLEditor editor) {
			setState( editor.isDesignEditorActive() 
					 ? STATE_DESIGN_VIEW : STATE_CODE_VIEW );
		}
	}
}

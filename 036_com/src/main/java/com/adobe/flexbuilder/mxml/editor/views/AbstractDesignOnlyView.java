package com.adobe.flexbuilder.mxml.editor.views;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.IMultiPageListener;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.views.components.Messages;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

/**
 * Base for views that show their main control only while the active MXML editor is on its design
 * page, and a state label otherwise.
 */
public abstract class AbstractDesignOnlyView extends ViewPart
{
	/**
	 * Constants used to indicate the current state of the view
	 */
	protected static final int STATE_DESIGN_VIEW = 0;
	protected static final int STATE_CODE_VIEW = 1;
	protected static final int STATE_NON_MXML_EDITOR = 2;
	
	/**
	 * Stack layout used to flip between the main viewer (STATE_DESIGN_VIEW) and 
	 * the state label
	 */
	protected StackLayout mvViewStack;
	
	/**
	 * Parent composite
	 */
	protected Composite myParentComposite;
	
	/**
	 * Label used to notify the user of the current state of the view when the child viewer
	 * is disabled
	 */
	protected Label myStateLabel;
	
	/**
	 * Reference to the main viewer, shown in design view state
	 */
	protected Control myChildViewer;
	
	/**
	 * Reference to the current state, either STATE_DESIGN_VIEW, STATE_CODE_VIEW, or STATE_NON_MXML_EDITOR
	 */
	protected int myCurrentState;
	
	/**
	 * Activation listener
	 */
	protected MXMLEditorActivationListener myEditorActivationListener;
	
	/**
	 * Non-static listener for the respective editor.
	 */
	protected EditorListener myEditorListener;
	
	/**
	 * The viewer each panel wraps 
	 */
	protected abstract Control createMainControl(Composite inParent);
	
	@Override
	public void createPartControl(final Composite parent)
    {
		// When the product action indicator is above 1 no controls or listeners are created, so
		// every field stays null; dispose() checks each one, but setState() and showView() do not.
		if(ASNBridge.getDefault().getProductActionIndicator() > 1)
			return;
		
		myParentComposite = parent;
		
        mvViewStack = new StackLayout();
        parent.setLayout(mvViewStack);
        
        myStateLabel = new Label(parent, SWT.LEFT | SWT.WRAP); 
        
        myChildViewer = createMainControl(parent);
        
        // The activation listener may fire before createEditorListener() has run, so it checks for
        // a null myEditorListener.
        myEditorActivationListener = new MXMLEditorActivationListener(getSite().getPage())
        {

			@Override
			public void notifyEditorActivated(MXMLEditor editor) 
			{
				if (myEditorListener != null)
					myEditorListener.attachToEditor(editor);
			}
        	
        };
        
        // Must run after myStateLabel and myChildViewer exist: the EditorListener constructor
        // attaches to the active editor at once, which calls setState() and shows one of them.
        createEditorListener();
    }
	
	/**
	 * Create the EditorListener -- this should be called from createPartControl()
	 */
	protected void createEditorListener()
	{
		if (myEditorListener == null)
			myEditorListener = new EditorListener();
	}
	
	/**
	 * Delete all references to editor and activation listeners and dispose the controls.
	 */
	@Override
	public void dispose()
	{
		if (myEditorActivationListener != null)
		{
			myEditorActivationListener.dispose();
			myEditorActivationListener = null;
		}
		
		if (myEditorListener != null)
		{
			myEditorListener.dispose();
			myEditorListener = null;
		}
		
		if(myStateLabel != null && !myStateLabel.isDisposed())
		{
			myStateLabel.dispose();
		}
		
		if(myParentComposite != null && !myParentComposite.isDisposed())
		{
			myParentComposite.dispose();
		}
		
		super.dispose();
	}
	
	/**
	 * Set the current state of the panel
	 * @param state
	 */
	protected void setState(final int state)
	{
		// Late page-change callbacks can arrive after dispose(); once the parent is gone there is
		// nothing to lay out.
		if(myParentComposite.isDisposed())
		{
			return;
		}
		
		// The state is stored before syncExec, so the runnable reads the field, not the argument;
		// a second setState() on another thread before it runs would win.
		myCurrentState = state;
		// syncExec runs the runnable on the UI thread and blocks until it finishes, so callers on
		// other threads see the layout done on return.
		Display.getDefault().syncExec(
				new Runnable()
				{

					public void run() 
					{
						switch (myCurrentState)
						{
							case STATE_DESIGN_VIEW:
							{
								assert(myChildViewer != null);
								showView(myChildViewer);
								break;
							}
							case STATE_CODE_VIEW:
							{							
								myStateLabel.setText(Messages.getString("ComponentsView.PanelDisabledInCodeView"));						
								showView(myStateLabel);
								break;
							}
							case STATE_NON_MXML_EDITOR:
							{							
								myStateLabel.setText(Messages.getString("ComponentsView.PanelDisabledInNonMXMLEditor"));						
								showView(myStateLabel);
								break;
							}
							default:
							{
								// Only the three STATE_ constants are valid; any other value
								// leaves the current top control unchanged.
								assert(false);
								break;
							}						
						}
					}				
				}				
		);
	}
	
	/**
	 * Sets the designated control as the current top of the StackLayout and calls the parent composite's
	 * layout() method so that the change is visually reflected. 
	 * @param inView the designated control to show
	 */
	protected void showView(Control inView)
	{
		mvViewStack.topControl = inView;
		// Changing topControl alone does not redraw; layout() is needed to show the new top
		// control.
		myParentComposite.layout();
	}
	
	/**
	 * Listener class that listens on the attached editor and updates the UI when the page changes.
	 */
	protected class EditorListener implements IMultiPageListener
	{
		protected MXMLEditor myEditor;
		
		/**
		 * Initialize the listener on instance creation. 
		 */
		public EditorListener()
		{
			IEditorPart part = getSite().getPage().getActiveEditor();
			
			// A non-MXML or absent active editor is passed as null, which puts the view in
			// STATE_NON_MXML_EDITOR.
			attachToEditor((part instanceof MXMLEditor) ? (MXMLEditor) part : null);
		}
		
		/**
		 * Called when the instance is about to destroyed. This method deletes reference to the editor. 
		 */
		public void dispose()
		{
			attachToEditor(null);
		}
		
		/**
		 * Attach this listener to the input editor's page change notifications.
		 * @param editor an instance of MXMLEditor
		 */
		public void attachToEditor(MXMLEditor editor)
		{
			// Detach from the previously attached editor.
			if (myEditor != null)
				myEditor.removeMultiPageListener(this);
			
			// Attaching the same editor twice is harmless: the listener is removed first and then
			// added again.
			myEditor = editor;
			
			if (myEditor == null)
				AbstractDesignOnlyView.this.setState(STATE_NON_MXML_EDITOR);
			else
			{
				// Attach the new editor.
				myEditor.addMultiPageListener(this);
				
				// Trigger a page change to sync the UI.
				pageChanged(editor, editor.getActivePage());
			}
		}

		public void designViewReady(CodeAndDesignEditor inEditor) 
		{
			// Nothing to do.
		}

		public void editorAboutToDispose(CodeAndDesignEditor inEditor) 
		{
			// Nothing to do.
		}

		public void pageAboutToChange(CodeAndDesignEditor inEditor,
				int inNewPage) 
		{
			// Nothing to do. 
		}

		public void pageChanged(CodeAndDesignEditor inEditor, int inNewPage) 
		{
			// Every page other than the design page counts as code view.
			AbstractDesignOnlyView.this.setState(inNewPage == CodeAndDesignEditor.page_Design ? STATE_DESIGN_VIEW : STATE_CODE_VIEW);
		}
		
		/**
		 * Returns the currently attached MXMLEditor
		 */
		public MXMLEditor getCurrentEditor()
		{
			return myEditor;
		}
	}
}

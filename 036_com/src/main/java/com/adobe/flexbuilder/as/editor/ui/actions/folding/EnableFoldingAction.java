package com.adobe.flexbuilder.as.editor.ui.actions.folding;

import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

/**
 * This action just checks on the state of the folding mode preference
 * and reflects it in its checked state. It simply toggles the 
 * thing in the preferences store.
 */
public class EnableFoldingAction extends Action implements IPropertyChangeListener
{
	
	/**
	 * Every constructor reads the "foldingMode" preference at once, so the checked state matches
	 * the store before the action is first shown.
	 */
	public EnableFoldingAction()
	{
		updateStatus();
	}

	/**
	 * Constructor for Action.
	 * @param text
	 * @param image
	 */
	public EnableFoldingAction(String text, ImageDescriptor image)
	{
		super(text, image);
		updateStatus();
	}

	/**
	 * Constructor for Action.
	 * @param text
	 * @param as
	 */
	public EnableFoldingAction(String text, int as)
	{
		super(text, as);
		updateStatus();
	}

	/**
	 * Constructor for Action.
	 * @param text
	 */
	public EnableFoldingAction(String text)
	{
		super(text);
		updateStatus();
	}
	
	/**
	 * updates the check state of the action
	 */
	private void updateStatus()
	{
    	setChecked(EditorCore.getDefault().getPreferenceStore().getBoolean("foldingMode")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		// Flips the stored boolean; listeners on the preference store, this action included once
		// installed, are told of the new value.
		EditorCore.getDefault().getPreferenceStore().setValue("foldingMode",  !EditorCore.getDefault().getPreferenceStore().getBoolean("foldingMode")); //$NON-NLS-1$ //$NON-NLS-2$
		// Refreshes the check mark directly so it is right even when install() was never called
		// and no change event reaches this action.
		updateStatus();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(Event event)
	{
		// Routes menu and toolbar invocations through run() so both paths toggle the preference
		// the same way.
		run();
	}

	/**
	 * installs the handler.
	 */
	public void install() 
	{
		// Registers for preference changes so the check mark follows edits made elsewhere; each
		// install() must be matched by uninstall() or the store keeps a reference to this action.
		EditorCore.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		// The action stays enabled whatever "foldingMode" holds; changes to it update the checked
		// state only.
		setEnabled(true);
		setText(Messages.getString("EnableFoldingAction.EnableFolding")); //$NON-NLS-1$
	}
	
	/**
	 * uninstalls the handler
	 */
	public void uninstall()
	{
		EditorCore.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only the "foldingMode" key affects this action; all other preference changes are
		// ignored.
		if (event.getProperty().equals("foldingMode")) //$NON-NLS-1$
		{
			updateStatus();
		}
	}

}

package com.adobe.flexbuilder.editors.actionscript.ui.actions.folding;

import com.adobe.flexbuilder.editors.common.CommonPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

/**
 * This action is used to turn folding on and off on an editor.
 */
public class EnableFoldingAction extends Action implements IPropertyChangeListener
{
	public EnableFoldingAction()
	{
		super();
		// update the checkbox to reflect our true current
		// state
		updateStatus();
	}
	
	public EnableFoldingAction(String text, ImageDescriptor image)
	{
		super(text, image);
		// update the checkbox to reflect our true current
		// state
		updateStatus();
	}
	
	public EnableFoldingAction(String text, int style)
	{
		super(text, style);
		// update the checkbox to reflect our true current
		// state
		updateStatus();
	}
	
	public EnableFoldingAction(String text)
	{
		super(text);
		// update the checkbox to reflect our true current
		// state
		updateStatus();
	}
	
	/**
	 * Updates the status of the check to match the current state of the
	 * preference to enable/disable folding.
	 */
	private void updateStatus()
	{
        // grab the boolean from the preference store that corresponds to the
        // current state of the folding mode. Then determine if the check should
        // be active or not
        boolean isCurrentlyEnabled = CommonPlugin.getDefault().getPreferenceStore().getBoolean("foldingMode"); //$NON-NLS-1$
        setChecked (isCurrentlyEnabled);
	}
	
	/**
	 * Overwrite the running of the action so that we can use the folding action to actually
	 * turn folding on and off.
	 */
	public void run()
	{
        //flip value
        CommonPlugin.getDefault().getPreferenceStore().setValue
        	("foldingMode", //$NON-NLS-1$
        		!CommonPlugin.getDefault().getPreferenceStore().getBoolean("foldingMode")); //$NON-NLS-1$
        // Re-read the store so the check mark matches the value just written, even when the
        // listener is not installed.
        updateStatus();
	}
	
	public void runWithEvent(Event event)
	{
		// Routes menu and toolbar invocations through run() so the event itself is ignored and the
		// preference is always flipped.
		run();
	}
	
	/**
	 * Tells the action to start listening to state changes in the main preference store.
	 */
	public void install()
	{
		CommonPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		// The action stays enabled whatever the folding preference holds; changes to that
		// preference only update the check mark through propertyChange, not the enabled state.
		setEnabled(true);

        setText(Messages.getString("EnableFoldingAction.EnableFolding")); //$NON-NLS-1$
	}
	
	/**
	 * Tells the action to stop listening to state changes in the main preference store.
	 */
	public void uninstall()
	{
		// Must pair with install(); otherwise the store keeps a reference to this action after its
		// editor goes away.
		CommonPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}

	/**
	 * This changes the state of the preference store. We'll listen and update
	 * this actions state to match any state, no matter who changes the state.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// The store reports every preference change, so only the folding key is acted on; any
		// other property leaves the check mark alone.
		if (event.getProperty().equals("foldingMode")) //$NON-NLS-1$
		{
			updateStatus();
		}
	}
	

}

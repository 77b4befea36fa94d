package com.adobe.flexide.editorcore.ui.outliner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * 
 * Extends the basic Action from eclipse to implement a shared saving of checked state in a dialog settings object.
 * 
 * Abstract base class for all filter and sort actions.
 * This class captures the checked state and also provides a mechanism for 
 * notifying the other instances of the same action class of state changes.
 * This is achieved by keeping a static <b>Class, HashSet</b> map with the HashSet
 * containing each instance of the class.
 */
public abstract class AbstractStatefulAction extends Action
{
	/**
	 * The currently instantiated actions, by action class
	 */
	protected static HashMap<Class, HashSet<AbstractStatefulAction>> classListeners = new HashMap<Class, HashSet<AbstractStatefulAction>>();
	/**
	 * Both stay null until setCheckedStateSetting, and until then state is not persisted.
	 */
	protected IDialogSettings settingsStore;
	protected String checkedSettingKey;

	protected AbstractStatefulAction(String text, int style) {
		super(text, style);
		// Every instance is registered under its exact runtime class, so only actions of the same
		// subclass share state.
		addListener(this);
	}
	
	/**
	 * Sets the source of the checked state for this action. This may be called anytime after construction, and will always
	 * reflect the new value immediately.
	 * @param store The dialog settings to store the state in. Also where the default state setting is retrieved.
	 * @param keyName The key that uniquely identifies the action's value in the settings.
	 * @param defaultState The default state of this action if it has not yet been checked.
	 */
	public void setCheckedStateSetting(IDialogSettings store, String keyName, boolean defaultState) {
		// A stored value wins over defaultState only when the key exists.
		boolean isChecked = defaultState;
		if (store.get(keyName) != null) {
			isChecked = store.getBoolean(keyName);
		}
		// Runs before the store is assigned, so this first setChecked does not write back. It
		// still notifies siblings, which then run.
		setChecked(isChecked);
		settingsStore = store;
		checkedSettingKey = keyName;
	}
	
	/**
	 * Set the checked state of this action. This method will propagate to all actions of this classes widgets,
	 * and then run!
	 * @param state
	 */
	@Override
	public void setChecked(boolean state) {
		setChecked(state, true);
	}

	public void setChecked(boolean state, boolean runListeners) {
		if (settingsStore != null && checkedSettingKey != null) {
			// The state is written before listeners are notified.
			settingsStore.put(checkedSettingKey, state);
		}
		super.setChecked(state);
		if (runListeners) {
			notifyCheckedListeners(state);
		}
	}

	/**
	 * The parameter is ignored; this is always the instance registered.
	 */
	protected synchronized void addListener(AbstractStatefulAction fa) {
		if (classListeners.get(this.getClass()) == null) {
			classListeners.put(this.getClass(), new HashSet<AbstractStatefulAction>());
		}
		classListeners.get(this.getClass()).add(this);
	}

	/**
	 * Run through the static array of listeners and notify each one of the state change.
	 * Also runs the notified.
	 * @param state
	 */
	protected void notifyCheckedListeners(boolean state) {
		HashSet<AbstractStatefulAction> listeners = classListeners.get(this.getClass());
		if (listeners != null)
		{
			Iterator<AbstractStatefulAction> it = listeners.iterator();
			while (it.hasNext()) {
				AbstractStatefulAction a = it.next();
				// Siblings are updated with super.setChecked, so they neither write settings nor
				// notify again, which avoids recursion.
				if (a != this) {
					a.notifyChecked(state);
				}
			}
		}
	}
	
	protected void notifyChecked(boolean state) {
		super.setChecked(state);
		// Each sibling also runs its action, so checking one action adds or removes its filter or
		// sorter in every outline.
		this.run();
	}

	public void dispose()
	{
		HashSet<AbstractStatefulAction> listeners = classListeners.get(this.getClass());
		// Without this the static map holds the action forever.
		listeners.remove(this);
	}
}

package com.adobe.flexide.editorcore.ui.controls;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose enablement reaches its children: disabling it disables every control
 * inside, and enabling it again gives each control back the state it had before.
 */
public class EnablingComposite extends Composite
{
	/** state the children had when the composite was disabled */
	private Map<Control, Boolean> fSavedStates;

	public EnablingComposite(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (enabled == getEnabled())
			return;
		super.setEnabled(enabled);
		if (!enabled)
		{
			fSavedStates = new HashMap<Control, Boolean>();
			disable(this);
		}
		else
		{
			enable(this);
			fSavedStates = null;
		}
	}

	private void disable(Composite composite)
	{
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			Control child = children[i];
			if (child instanceof EnablingComposite)
			{
				fSavedStates.put(child, Boolean.valueOf(child.getEnabled()));
				child.setEnabled(false);
				continue;
			}
			fSavedStates.put(child, Boolean.valueOf(child.getEnabled()));
			child.setEnabled(false);
			if (child instanceof Composite)
				disable((Composite)child);
		}
	}

	private void enable(Composite composite)
	{
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			Control child = children[i];
			if (child instanceof EnablingComposite)
			{
				Boolean nestedSaved = fSavedStates != null ? fSavedStates.get(child) : null;
				child.setEnabled(nestedSaved == null || nestedSaved.booleanValue());
				continue;
			}
			Boolean saved = fSavedStates != null ? fSavedStates.get(child) : null;
			child.setEnabled(saved == null || saved.booleanValue());
			if (child instanceof Composite)
				enable((Composite)child);
		}
	}
}

/*
 * Builds a label and a read-only combo that lists form generators by their display-name attribute.
 * The configuration elements are kept in an array in the same order, so a combo index maps
 * straight back to its element. The first entry is selected at construction, and the callback is
 * told about it then and again on each selection change.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * UI section that lets the user choose a form generator.
 */
public class FormGeneratorChoiceUI
{
	private IConfigurationElement[] formGenerators;
	private Combo fFormGeneratorsCombo = null;	
	private IFormGenertorSelectionEvent callBack;
	
	public FormGeneratorChoiceUI(Composite parent, Collection<IConfigurationElement> values, IFormGenertorSelectionEvent callBack)
	{
		// With a null parent or no values nothing is built and the combo stays null, so
		// getSelectedConfigElement returns null and the callback never fires.
		if (parent == null || values == null || values.size() <= 0)
		{
			return;
		}

		this.callBack = callBack;
		// The array order matches the order items are added to the combo below, which is what lets
		// index i in the combo pick formGenerators[i].
		formGenerators = values.toArray(new IConfigurationElement[0]);

		GridData formGeneratorSelectionArea = new GridData(SWT.FILL, SWT.NONE, true, false);
		Label formForLabel = new Label(parent, SWT.NONE);
		formForLabel.setText(Messages.getString("FormSourceOptionsPage.FormType")); //$NON-NLS-1$
		fFormGeneratorsCombo = new Combo(parent, SWT.READ_ONLY);
		
		for (IConfigurationElement configElement : formGenerators)
		{
			fFormGeneratorsCombo.add(configElement.getAttribute(FormGeneratorExtensionManager.UI_NAME));
		}

		fFormGeneratorsCombo.setLayoutData(formGeneratorSelectionArea);
		fFormGeneratorsCombo.setData("name", "formGenerators"); //$NON-NLS-1$ //$NON-NLS-2$
		fFormGeneratorsCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateCallback();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				updateCallback();
			}
		});
		fFormGeneratorsCombo.select(0);
		
		// Reports the initial selection, since select(0) by itself does not raise an SWT selection
		// event.
		updateCallback();
	}
	
	private void updateCallback()
	{
		if (callBack != null)
		{
			callBack.onSelect(getSelectedConfigElement());
		}
	}
	
	public IConfigurationElement getSelectedConfigElement()
	{		
		if( fFormGeneratorsCombo == null )
		{
			return null;
		}
		
		int selectedIndex = fFormGeneratorsCombo.getSelectionIndex();
		
		// getSelectionIndex yields -1 when nothing is selected, and the bounds check turns that
		// into null.
		if( selectedIndex < formGenerators.length && selectedIndex >= 0 )
		{
			return formGenerators[selectedIndex];
		}
		
		return null;
	}
	
	public static interface IFormGenertorSelectionEvent
	{
		void onSelect(IConfigurationElement selection);
	}
}

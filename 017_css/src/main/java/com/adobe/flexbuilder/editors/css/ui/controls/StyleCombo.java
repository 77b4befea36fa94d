/*
 * Wraps an SWT Combo that lists the names of the CSS model's top-level items and keeps it in step
 * with the model and a StyleSample. Choosing an entry selects the matching rule through the
 * model's selection provider. A model change rebuilds the list and reselects the rule for the
 * current selection, and a sample change selects that rule's name. dispose detaches both listeners
 * and clears the fields, after which the refresh and select helpers return early.
 */
package com.adobe.flexbuilder.editors.css.ui.controls;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.editors.css.ui.sample.ISampleListener;
import com.adobe.flexbuilder.editors.css.ui.sample.StyleSample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class StyleCombo
{
	private Combo				m_combo;
	private IDesignModelListener 	m_modelListener;
	private ICSSModel 				m_model;
	private ISampleListener		m_sampleListener;
	private StyleSample			m_sample;
	
	public StyleCombo(ICSSModel model, StyleSample sample, Composite parent, int style)
	{
		m_model = model;
		m_sample = sample;
		m_combo = new Combo(parent, style);
		m_combo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				doSelection();
			}
		});
		m_combo.setVisibleItemCount(10);
		
		m_modelListener = new IDesignModelListener() {		
			public void modelAboutToBeChanged(DesignModelEvent event) {
			}

			// The list is rebuilt first because removeAll drops the combo's selection; the current
			// style is then selected again.
			public void modelChanged(DesignModelEvent event) {
				refreshStyleList();
				selectCurrentStyle();				
			}};
		
		m_model.addModelListener(m_modelListener);
		
		m_sampleListener = new ISampleListener()
		{
			public void sampleChanged(IStyleRule rule, String property,
					String value)
			{
				selectRule(rule);				
			}			
		};
		
		m_sample.addListener(m_sampleListener);
		
		refreshStyleList();
	}
	
	/**
	 * Each listener is removed only while its owner field is still set, so a second call only
	 * clears the combo field; the Combo widget itself is not disposed here.
	 */
	public void dispose()
	{
		if (m_sample != null)
		{
			m_sample.removeListener(m_sampleListener);
			m_sampleListener = null;
			m_sample = null;
		}
		if (m_model != null)
		{
			m_model.removeModelListener(m_modelListener);
			m_modelListener = null;
			m_model = null;
		}
		m_combo = null;
	}
	
	/**
	 * Selects the entry matching the rule's name; index -1 clears the selection when the rule is
	 * null or its name is not in the list.
	 */
	private void selectRule(IStyleRule rule)
	{
		if (m_combo == null)
			return;
		
		int newIndex = -1;
		
		if (rule != null)
		{
			newIndex = m_combo.indexOf(rule.getName().getName());
		}
		
		m_combo.select(newIndex);
		
	}
	
	/**
	 * Rebuilds the items from the names of root children that are ICSSItems, sorted in String
	 * order, so duplicate names appear twice and any earlier selection is lost.
	 */
	private void refreshStyleList()
	{
		if (m_combo == null)
			return;
		
		m_combo.removeAll();
		
		ICSSRoot root = m_model.getRoot();
		
		ArrayList<String> namesList = new ArrayList<String>();
		Iterator<?> iterator = root.getChildren().iterator();
		while (iterator.hasNext())
		{
			Object item = iterator.next();
			if (item instanceof ICSSItem)
			{
				String name = ((ICSSItem)item).getName().getName();
				namesList.add(name);
			}
		}
		
		// add a blank placeholder item when there are no rules
		if (root.getChildren().size() == 0)
		{
			namesList.add("                   "); //$NON-NLS-1$
		}
		
		Collections.sort(namesList);
		m_combo.setItems(namesList.toArray(new String [namesList.size()]));

	}
	
	private void doSelection()
	{
		int index = m_combo.getSelectionIndex();
		if (index == -1)
			return;

		String name = m_combo.getItem(index);
		
		// When findRule returns null, the model selection is left unchanged.
		IStyleRule rule = m_model.getRoot().findRule(name);
		if (rule != null)
		{
			m_model.getSelectionProvider().setSelection( new DesignModelSelection(rule));		
		}
		
	}

	public void setLayoutData(GridData data)
	{
		m_combo.setLayoutData(data);		
	}

	/**
	 * Uses the last selected item, falling back to the first element, and lets
	 * StyleSample.determineTargetRule map it to a rule; a selection that is not a
	 * DesignModelSelection leaves the combo as it is.
	 */
	private void selectCurrentStyle() 
	{
		ISelection selection = m_model.getSelectionProvider().getSelection();
		
		DesignModelSelection modelSelection = null;
		if (selection instanceof DesignModelSelection)
		{
			modelSelection = (DesignModelSelection) selection;
		}
		
		IStyleRule rule = null;
		if (modelSelection != null)
		{
			IDesignItem item = modelSelection.getLastSelectedItem();
			if (item == null)
				item = (IDesignItem) modelSelection.getFirstElement();
			rule = StyleSample.determineTargetRule(item);
			selectRule(rule);
		}
	}
}

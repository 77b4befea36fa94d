package com.adobe.flexbuilder.css.editor.ui.controls;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.css.editor.ui.sample.ISampleListener;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.SelectorFullName;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Drop-down of the stylesheet's top-level style names, kept in step both ways: picking a name
 * selects that rule in the model, and model or sample changes move the combo's selection.
 */
public class StyleCombo
{
	// Widgets
	private Combo m_combo;
	// Listeners
	private IDesignModelListener m_modelListener;
	// Models
	private ICSSModel m_model;
	private StyleSample m_sample;
	private ISampleListener m_sampleListener;

	public StyleCombo(ICSSModel model, StyleSample sample, Composite parent, int style)
	{
		m_model = model;
		m_sample = sample;
		m_combo = new Combo(parent, style);

		// If the platform is mac osx and the swt framework is not carbon, then the text length
		// of the combo box needs to match the approximate length of its longest text item.
		// This code does not effect the SWT carbon libraries
		// on mac osx.  Using mac carbon, the combo box will automatically fit to the text length
		// based on its longest entry like usual.
		if (Platform.getOS().equals(Platform.OS_MACOSX) && !Platform.getWS().equals(Platform.WS_CARBON) 
			&& m_model != null && m_model.getRoot().getChildren().size() == 0)
		{
			GridData styleComboData = new GridData();
			styleComboData.widthHint = 100;
			m_combo.setLayoutData(styleComboData);
		}
		
		// Add selection listener
		m_combo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				doSelection();
			}
		});

		// show at most 10 items in the drop-down list
		m_combo.setVisibleItemCount(10);

		m_modelListener = new IDesignModelListener()
		{
			@Override
			public void modelAboutToBeChanged(DesignModelEvent event)
			{
			}

			@Override
			public void modelChanged(DesignModelEvent event)
			{
				refreshStyleList();
				selectCurrentStyle();
			}
		};
		// The model must be non-null here even though the platform check above tests for null;
		// dispose() detaches this listener.
		m_model.addModelListener(m_modelListener);

		m_sampleListener = new ISampleListener()
		{
			@Override
			public void sampleChanged(IStyleRule inRule, String inComponentName, String inStyleName)
			{
				selectRule(inRule);
			}
		};
		m_sample.addListener(m_sampleListener);

		// Fills the list only; nothing is selected until a model change or a sample change
		// arrives.
		refreshStyleList();
	}

	/**
	 * Detaches both listeners and clears the fields so later callbacks fall through the m_combo
	 * null checks. The Combo widget is not disposed here; it belongs to the parent composite.
	 */
	public void dispose()
	{
		// Remove listeners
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

	private void selectRule(IStyleRule inRule)
	{
		if (m_combo != null)
		{
			int index = -1;
			if (inRule != null)
			{
				// indexOf returns -1 when the rule name is not listed, so the select(-1) below
				// leaves nothing selected rather than keeping a stale entry.
				index = m_combo.indexOf(inRule.getName().getName());
			}

			// Select rule
			m_combo.select(index);
		}
	}
	
	/**
	 * Rebuilds the combo's list of available style names
	 */
	private void refreshStyleList()
	{
		if (m_combo == null)
		{
			return;
		}
		
		// Clears the list so each model change rebuilds it from scratch instead of appending
		// duplicates.
		m_combo.removeAll();

		ICSSRoot root = m_model.getRoot();
		ArrayList<String> items = new ArrayList<String>();

		for (IDesignItem child : root.getChildren())
		{
			if (child instanceof ICSSItem)
			{
				XMLName itemName = ((ICSSItem) child).getName();
				items.add(itemName.getName());
			}
		}

		// An empty stylesheet still gets a single blank entry so the combo keeps a usable width.
		// With no styles the list holds only this one item.
		if (root.getChildren().size() == 0)
		{
			// Mac carbon knows how to resize itself to fit this text
			items.add("                   "); //$NON-NLS-1$
		}

		// Sort the style list
		Collections.sort(items);
		
		// setItems replaces any selection, so callers reselect afterwards, as modelChanged does.
		m_combo.setItems(items.toArray(new String[items.size()]));
	}

	/**
	 * Handle-selection in combo
	 */
	private void doSelection()
	{
		// getSelectionIndex is -1 when nothing is selected, for example after selectRule(null).
		int index = m_combo.getSelectionIndex();
		if (index != -1)
		{
			// find IStyleRule in stylesheet model
			String styleName = m_combo.getItem(index);
			ICSSRoot root = m_model.getRoot();
			// The blank placeholder entry or a name with no matching rule yields null and leaves
			// the model selection unchanged.
			IStyleRule styleRule = root.findRule(new SelectorFullName(styleName));
			if (styleRule != null)
			{
				// update selection in the stylesheet model
				m_model.getSelectionProvider().setSelection(new DesignModelSelection(styleRule));
			}
		}
	}

	public void setLayoutData(GridData styleItemData)
	{
		m_combo.setLayoutData(styleItemData);
	}

	/**
	 * Select the style name associated with the current design model selection
	 */
	private void selectCurrentStyle()
	{
		ISelection currentSelection = m_model.getSelectionProvider().getSelection();
		DesignModelSelection designSelection = null;
		if (currentSelection instanceof DesignModelSelection)
		{
			designSelection = (DesignModelSelection) currentSelection;
		}

		if (designSelection != null)
		{
			// The last selected item is preferred; the first element is used only when there is no
			// last one.
			IDesignItem selectedItem = designSelection.getLastSelectedItem();
			if (selectedItem == null)
			{
				selectedItem = designSelection.getFirstElement();
			}

			IStyleRule selectedRule = StyleSample.determineTargetRule(selectedItem);
			selectRule(selectedRule);
		}
	}
}

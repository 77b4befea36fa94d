package com.adobe.flexbuilder.editorcore.ui;

import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.editor.IArtBoardMagnificationChangeListener;
import com.adobe.flexbuilder.editorcore.editor.IMagnificationChangeListener;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Magnification Combo.  Lists a list of zooms and a couple of extra values.
 */

public class MagnificationCombo
{
	/**
	 * The combo items are, in order: optional physical size, each magnification as "N%", then
	 * optional fit to window; refreshSelection relies on this order.
	 */
	private Combo m_combo;
	private DesignEditorPart m_designEditor;
	private IMagnificationChangeListener m_magnificationChangeListener;
	/**
	 * Both this artboard listener and the plain magnification listener are removed in dispose.
	 */
	private IArtBoardMagnificationChangeListener m_artboard_magnificationChangeListener;
	
	/**
	 * Create the combo given the parent composite and the SWT style.
	 */
	public MagnificationCombo(DesignEditorPart designEditor, Composite parent, int style, boolean addFitToWindow, boolean addPhysical)
	{
		m_designEditor = designEditor;
		
		m_combo = new Combo(parent, style);

		m_combo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				doSelection();
			}
		});
		
		// update the selection as the magnification changes.
		m_magnificationChangeListener = new IMagnificationChangeListener()
		{
			public void magnificationChanged()
			{
				refreshSelection();				
			}
		};
		
		// The listener is registered before the list is filled, so refreshSelection may already
		// run while the combo is being built.
		m_designEditor.addListener(m_magnificationChangeListener);
		
		// update the selection as the magnification changes on the artboard
		m_artboard_magnificationChangeListener = new IArtBoardMagnificationChangeListener()
		{
			@Override
			public void magnificationChanged(double zoomFactor) 
			{
				afterZoomChangeInArtboard(zoomFactor);
			}
		};
		
		m_designEditor.addListener(m_artboard_magnificationChangeListener);
		
		// populate the combo
		refreshMagnificationList(addFitToWindow, addPhysical);
	}

	/**
	 * Releases the combo and removes the magnification listeners from the editor.
	 */
	public void dispose()
	{
		m_combo = null;
		m_designEditor.removeListener(m_magnificationChangeListener);
		m_designEditor.removeListener(m_artboard_magnificationChangeListener);
		m_designEditor = null;
	}
	
	/**
	 * Turns the selected item into an editor zoom command; nothing happens after dispose because
	 * the editor reference is cleared.
	 */
	protected void doSelection()
	{
		if (m_designEditor != null)
		{
			int index = m_combo.getSelectionIndex();

			// An index of -1 means no item is selected, e.g. text typed into an editable combo, so
			// only focus is returned.
			if(index!=-1)
			{
				String zoomStr = m_combo.getItem(index);
				
				// Matches on the localized label, so the same message keys must be used as in
				// refreshMagnificationList.
				if(zoomStr.equals(Messages.getString("MagnificationCombo.Fit")))
				{
					m_designEditor.zoomFitWindow();					
				}
				else if(zoomStr.equals(Messages.getString("MagnificationCombo.PhysicalSize")))
				{
					m_designEditor.zoomToPhysicalSize();
				}
				else
				{
					// only pick the number from the string e.g. 100% --> 100
					zoomStr = zoomStr.replaceAll("%", "");
				
					// The percent sign is stripped before the value is passed, e.g. "150%" becomes
					// "150".
					m_designEditor.setUIMagnification(zoomStr);
				}
			}			
						
			//give focus back to the editor
			m_designEditor.setFocusToEditor();
		}
	}

	private void refreshMagnificationList(boolean inAddFitToWindow, boolean inAddPhysical)
	{
		m_combo.removeAll();
		
		if(inAddPhysical)
		{
			m_combo.add(Messages.getString("MagnificationCombo.PhysicalSize"));
		}
		ArrayList<String> magnificationPercents = m_designEditor.getMagnifications();

		for (int i = 0; i < magnificationPercents.size(); i++)
		{
			m_combo.add(magnificationPercents.get(i) + "%");
		}
		if(inAddFitToWindow)
		{
			m_combo.add(Messages.getString("MagnificationCombo.Fit"));
		}
		// Every item is shown at once so the drop-down never scrolls.
		m_combo.setVisibleItemCount(m_combo.getItemCount());
		refreshSelection();
	}

	
/**
	 * Selects the item in the combo matching the editor's current magnification.
	 */
	private void refreshSelection()
	{
		String currentMag = m_designEditor.getUIMagnification();
		
		// Selecting the last item for "fit" is correct only when fit to window was added;
		// otherwise the largest zoom gets selected.
		if (currentMag.equals("fit"))
		{
			m_combo.select(m_combo.getItemCount()-1);
		}
		else if (currentMag.equals("physical"))
		{
			// Selecting item 0 for "physical" is correct only when physical size was added.
			m_combo.select(0);
		}
		else
		{
			// 100 --> 100%			
			int index = m_combo.indexOf(currentMag + "%");							
			// A magnification not in the list, e.g. from a free zoom, leaves the old selection in
			// place.
			if(index > -1)
			{
				m_combo.select(index);
			}
		}
	}
	
	/**
	 * A callback when the zoom changes on the artboard.
	 */
	private void afterZoomChangeInArtboard(double zoomFactor)
	{
		refreshSelection();
	}	
	
	public Combo getCombo()
	{
		return m_combo;
	}
} // end class

package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.mxml.code.MXMLActionContributer;
import com.adobe.flexbuilder.editors.mxml.design.DesignViewActionContributor;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Keeps two sets of sub action bars over one root set, one for the source page and one for the
 * design page, and routes the active page's global action handlers to the root bars.
 */
public class MXMLEditorContributor extends MultiPageEditorActionBarContributor
{

	/**
	 * The source contributer
	 */
	private MXMLActionContributer fTextContributor = new MXMLActionContributer();

	private DesignViewActionContributor fDvContributer = new DesignViewActionContributor();

	private MXMLEditor fEditor;

	private IEditorPart fCurrentEditor = null;

	private SubActionBars fTextActionBars;

	private SubActionBars fDVActionBars;

	public void init(IActionBars bars)
	{
		super.init(bars);

		// Each contributor gets its own sub bars, so switching pages can activate one set and
		// deactivate the other without either contributor touching the root bars directly.
		fTextActionBars = new SubActionBars(bars);
		fDVActionBars = new SubActionBars(bars);

		fTextContributor.init(fTextActionBars);
		fDvContributer.init(fDVActionBars);
	}

	public void setEditor(MXMLEditor editor)
	{
		fEditor = editor;
	}

	@Override
	public void setActiveEditor(IEditorPart part)
	{
		// Other part types are ignored, so the current page and its action bars stay as they were.
		if (part instanceof MXMLEditor)
		{
			setActivePage(((MXMLEditor) part).getActiveEditor());
		}
	}

	public MXMLEditor getEditor()
	{
		return fEditor;
	}

	/**
	 * Gives access to an action associated with the active editor.
	 * 
	 * @param editor
	 *            the active editor, or <code>null<code> if none 
	 * @param actionID
	 * @return the action identified by the given action id or <code>null</code>
	 */
	protected IAction getAction(ITextEditor editor, String actionID)
	{
		return (editor == null ? null : editor.getAction(actionID));
	}
	
	
	/**
	 * Gives access to an action associated with the active editor - specifically for DV to connect to workspace actions.
	 * 
	 * @param editor
	 *            the active editor, or <code>null<code> if none 
	 * @param actionID
	 * @return the action identified by the given action id or <code>null</code>
	 */
	protected IAction getAction(MXMLDesignEditor editor, String actionID)
	{
		return (editor == null ? null : editor.getAction(actionID));
	}

	
	/**
	 * Sets the active part which would influence the actions it can use
	 * (Code View/Design View)
	 */
	@Override
	public void setActivePage(IEditorPart part)
	{
		// Activating the same page twice returns early, which avoids clearing and rebuilding the
		// global handlers for no change.
		if (fCurrentEditor == part)
		{
			return;
		}

		fCurrentEditor = part;
		IActionBars actionBars = getActionBars();
		if (actionBars != null)
		{

			// Any text editor page counts as source; every other page, including null, selects the
			// design bars.
			ITextEditor editor = (part instanceof ITextEditor) ? (ITextEditor) part
					: null;

			// Both contributors are told about the page, whichever bars end up active.
			fTextContributor.setActiveEditor(part);
			fDvContributer.setActiveEditor(part);
			
			setSourceActionBarsActive(editor != null);
		}
	}

	/**
	 * Activates either the source or the design action bars and forwards
	 * their global action handlers to the root action bars.
	 * 
	 * @param active
	 *            <code>true</code> to activate the source action bars
	 */
	private void setSourceActionBarsActive(boolean active)
	{
		IActionBars rootBars = getActionBars();

		// Handlers left from the previous page are cleared first, so an action id the new page
		// does not handle is not still bound to the old page's action.
		rootBars.clearGlobalActionHandlers();
		rootBars.updateActionBars();

		SubActionBars bars = null;

		if (active)
		{
			fTextActionBars.activate();
			fDVActionBars.deactivate();

			bars = fTextActionBars;
		}
		else
		{
			fTextActionBars.deactivate();
			fDVActionBars.activate();

			bars = fDVActionBars;
		}

		// Only the handlers of the bars just activated are copied to the root bars, one per action
		// id.
		Map handlers = bars.getGlobalActionHandlers();
		if (handlers != null)
		{
			Set keys = handlers.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				String id = (String) iter.next();
				rootBars.setGlobalActionHandler(id, (IAction) handlers
						.get(id));
			}
		}

		// A second update is needed so the copied handlers take effect; the first one only flushed
		// the cleared state.
		rootBars.updateActionBars();
	}

	public IEditorActionBarContributor getSourceContributor()
	{
		return fTextContributor;
	}

	public void dispose()
	{
		// Each contributor is disposed before the sub bars it was initialised with.
		fTextContributor.dispose();
		fTextActionBars.dispose();
		fDvContributer.dispose();
		fDVActionBars.dispose();

		fEditor = null;
		super.dispose();
	}

}

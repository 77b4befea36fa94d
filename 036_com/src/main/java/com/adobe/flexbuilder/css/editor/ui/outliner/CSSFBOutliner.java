package com.adobe.flexbuilder.css.editor.ui.outliner;

import com.adobe.flexbuilder.css.editor.Messages;
import com.adobe.flexbuilder.css.editor.ui.actions.DeleteStyleAction;
import com.adobe.flexbuilder.css.editor.ui.actions.NewStyleAction;
import com.adobe.flexide.css.core.ui.outliner.CSSOutliner;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

/**
 * Extends the CSSOutliner to include actions for creating and
 * deleting styles, which are defined in the CSSFBOutliner action bar menu.
 */
public class CSSFBOutliner extends CSSOutliner
{
	/**
	 * The new style action.
	 */
	private NewStyleAction fNewStyleAction;

	/**
	 * The delete style action.
	 */
	private DeleteStyleAction fDeleteStyleAction;

	/**
	 * Listener that listens to selection changes in the outliner, and updates
	 * the enablement of the fDeleteStyleAction accordingly. The action is
	 * disabled if no style (or a line of CSS) is selected.
	 */
	private DeleteStyleSelectionListener fDeleteStyleSelectionListener;

	/**
	 * Listens to selection changes in the outliner, and updates the enablement
	 * of the fDeleteStyleAction accordingly. The action is disabled if no style
	 * (or a line of CSS) is selected.
	 */
	private class DeleteStyleSelectionListener implements ISelectionChangedListener
	{
		@Override
		public void selectionChanged(SelectionChangedEvent event)
		{
			// Re-evaluates the delete action's enablement on every outliner selection change.
			fDeleteStyleAction.updateEnablement();
		}
	}

	/**
	 * Creates the outliner for the given editor. The style actions are created
	 * in createControl.
	 * 
	 * @param editor
	 *            The Flex editor that contains this outliner.
	 */
	public CSSFBOutliner(IFlexEditor editor)
	{
		super(editor);
	}

	@Override
	public void dispose()
	{
		// Detaches the listener before the superclass tears down the outliner.
		removeSelectionChangedListener(fDeleteStyleSelectionListener);
		super.dispose();
	}

	@Override
	public void createControl(Composite parent)
	{
		// The actions must exist before they are added to the menu, and the delete listener is
		// registered before super.createControl builds the viewer.
		createNewStyleAction();
		createDeleteStyleAction();

		IActionBars actionBars = getSite().getActionBars();
		actionBars.getMenuManager().add(fNewStyleAction);
		actionBars.getMenuManager().add(fDeleteStyleAction);

		super.createControl(parent);
	}

	/**
	 * Creates the fNewStyleAction and fills out its localized title and tooltip
	 * string.
	 */
	private void createNewStyleAction()
	{
		fNewStyleAction = new NewStyleAction();
		// Creating a style does not depend on the selection, so this action stays enabled.
		fNewStyleAction.setEnabled(true);
		fNewStyleAction.setToolTipText(Messages.getString("CSSFBOutiner.createNewStyleActionTooltip"));//$NON-NLS-1$
		fNewStyleAction.setText(Messages.getString("CSSFBOutiner.newStyleActionText"));//$NON-NLS-1$
	}

	/**
	 * Creates the delete style action. The action's enablement is kept up to
	 * date by the DeleteStyleSelectionListener.
	 * 
	 * @see CSSFBOutliner.DeleteStyleSelectionListener
	 */
	private void createDeleteStyleAction()
	{
		fDeleteStyleAction = new DeleteStyleAction();
		// Sets the initial enablement from the current selection, because the listener only reacts
		// to later changes.
		fDeleteStyleAction.updateEnablement();
		fDeleteStyleAction.setToolTipText(Messages.getString("CSSFBOutiner.deleteStyleActionTooltip"));//$NON-NLS-1$
		fDeleteStyleAction.setText(Messages.getString("CSSFBOutiner.deleteStyleActionText"));//$NON-NLS-1$
		fDeleteStyleSelectionListener = new DeleteStyleSelectionListener();
		addSelectionChangedListener(fDeleteStyleSelectionListener);
	}
}

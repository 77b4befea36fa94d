package com.adobe.flexbuilder.editorcore.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.internal.views.navigator.ResourceNavigatorMessages;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Action that shows the selected element(s) in the Flex Navigator view and
 * in the resource navigator, where those views implement
 * <code>ISetSelectionTarget</code>.
 */

public class ShowInFlexNavigatorAction extends SelectionProviderAction
{

	/**
	 * The page in which the navigator views are looked up. Checked non-null at construction.
	 */
	private IWorkbenchPage page;

	/**
	 * Creates a new <code>ShowInFlexNavigatorAction</code> for the specified page.
	 * 
	 * @param page
	 *            the page of the view
	 * @param provider
	 *            the selection provider giving the current selection
	 */
	protected ShowInFlexNavigatorAction(IWorkbenchPage page,
			ISelectionProvider provider)
	{
		super(provider, ResourceNavigatorMessages.ShowInNavigator_text);

		Assert.isNotNull(page);
		this.page = page;

		setDescription(ResourceNavigatorMessages.ShowInNavigator_toolTip);

	}

	/**
	 * Performs this action.
	 */
	@Override
	public void run()
	{
		IStructuredSelection sel = getStructuredSelection();
		if (sel == null)
			return;

		IViewPart flexPart = page
				.findView("com.adobe.flexbuilder.navigator");
		IViewPart normalPart = page
				.findView("org.eclipse.ui.views.ResourceNavigator");

		if (flexPart instanceof ISetSelectionTarget)
		{
			((ISetSelectionTarget) flexPart).selectReveal(sel);

		}
		if (normalPart instanceof ISetSelectionTarget)
			((ISetSelectionTarget) normalPart).selectReveal(sel);

	}
}

/*
 * Attaches ActionScript field assist to a text control by wrapping a JFace ContentProposalAdapter.
 * The adapter reads and writes the control through a TextContentAdapter and gets proposals from
 * ASFieldAssistContentProvider. The remaining methods forward straight to the adapter, so callers
 * can change listeners, activation and the provider after construction.
 */
package com.adobe.flexide.as.core.fieldassist;

import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.IASContentProvider;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Control;

public class ASTextFieldAssistant
{
	private ContentProposalAdapter fAdapter;

	public ASTextFieldAssistant(Control control, IProjectSpecification spec,
		IASContentProvider provider)
	{
		// No activation keystroke and no activation characters are given, so popups depend on the
		// adapter's auto-activation behaviour.
		fAdapter =
			new ContentProposalAdapter(control, new TextContentAdapter(),
				new ASFieldAssistContentProvider(spec, provider), null, null);
		fAdapter.setLabelProvider(new ASFieldAssistLabelProvider());
		// Keys typed while the popup is open still reach the control.
		fAdapter.setPropagateKeys(true);
		// Popups open immediately, with no wait after typing.
		fAdapter.setAutoActivationDelay(0);
		// Accepting a proposal replaces the whole field text instead of inserting at the caret.
		fAdapter
			.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	public void addContentProposalListener(IContentProposalListener listener)
	{
		fAdapter.addContentProposalListener(listener);
	}

	public void addContentProposalListener(IContentProposalListener2 listener)
	{
		fAdapter.addContentProposalListener(listener);
	}

	public void removeContentProposalListener(IContentProposalListener listener)
	{
		fAdapter.removeContentProposalListener(listener);
	}

	public void removeContentProposalListener(IContentProposalListener2 listener)
	{
		fAdapter.removeContentProposalListener(listener);
	}

	public void setAutoActivationCharacters(char[] autoActivationCharacters)
	{
		fAdapter.setAutoActivationCharacters(autoActivationCharacters);
	}

	public void setAutoActivationDelay(int delay)
	{
		fAdapter.setAutoActivationDelay(delay);
	}

	public void setContentProposalProvider(IContentProposalProvider proposalProvider)
	{
		fAdapter.setContentProposalProvider(proposalProvider);
	}

	/**
	 * A fresh provider is built each time, so the old specification and content provider are no
	 * longer consulted.
	 */
	public void setContentProposalProvider(IProjectSpecification spec,
		IASContentProvider provider)
	{
		fAdapter.setContentProposalProvider(new ASFieldAssistContentProvider(spec, provider));
	}

	public void setEnabled(boolean enabled)
	{
		fAdapter.setEnabled(enabled);
	}

	public void setLabelProvider(ILabelProvider labelProvider)
	{
		fAdapter.setLabelProvider(labelProvider);
	}

	public void setPropagateKeys(boolean propagateKeys)
	{
		fAdapter.setPropagateKeys(propagateKeys);
	}

	public void setProposalAcceptanceStyle(int acceptance)
	{
		fAdapter.setProposalAcceptanceStyle(acceptance);
	}
}

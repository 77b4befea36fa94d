package com.adobe.flexide.editorcore.contentassist;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.ui.keys.IBindingService;

/**
 * <p>
 * Extends the user content assist capabilities by providing auto requery
 * functionality and proposal cycling.
 * </p>
 * 
 * <p>
 * The assistant distinguishes several ways of activation:
 * </p>
 * <ol>
 * <li>The user explicitly activates the assistant using the default binding.</li>
 * <li>The user enters a character available as a trigger character for this
 * document partition.</li>
 * <li>After a proposal is inserted and its last character is an auto
 * activation character, an explicit requery is performed and the proposal
 * pop-up re-opens if there are proposals.</li>
 * <li>After a compound change to the document source ends and the last
 * inserted character is an implicit requery character, an implicit requery is
 * performed and the proposal pop-up re-opens if there are proposals.</li>
 * </ol>
 * <p>
 * These cases are handled by the {@link FlexContentAssistDelegate} delegate
 * class, which receives key events through {@link FlexAutoAssistListener} and
 * the completion listener callbacks. Hiding the pop-up window can be
 * suppressed using {@link #setIgnoreHiding(boolean)}.
 * </p>
 * <p>
 * Cycling is supported for processors implementing
 * {@link ICyclingCompletionProcessor}.
 * </p>
 */
public class FlexContentAssistant extends ContentAssistant {

	private FlexContentAssistDelegate fDelegate;
	private boolean fIgnoreHide = false;

	/**
	 * Auto assist listener that forwards key events to the delegate.
	 */
	protected class FlexAutoAssistListener extends AutoAssistListener {

		protected FlexAutoAssistListener() {
			super();
		}

		/**
		 * Keystrokes are forwarded to the delegate before the default
		 * handling.
		 * 
		 *  @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {
			// The delegate must see the key first so it can record the trigger character in the
			// proposal state, or in its own field when no state exists, before the default
			// handling may reopen or filter the pop-up.
			fDelegate.keyPressed(e);
			super.keyPressed(e);
		}

		/**
		 * User input is forwarded to the delegate before the default handling.
		 * 
		 *  @see org.eclipse.swt.custom.VerifyKeyListener#verifyKey(org.eclipse.swt.events.VerifyEvent)
		 */
		public void verifyKey(VerifyEvent event) {
			// The delegate counts keys only while the pop-up is active, so this call has to run
			// before the default handling can close the pop-up.
			fDelegate.verifyKey(event);
			super.verifyKey(event);
		}

	}

	public FlexContentAssistant() {
		super();
		// The delegate is created before install, so connect and the completion listener are added
		// only when install receives a FlexSourceViewer; other viewers get plain ContentAssistant
		// behavior.
		fDelegate = new FlexContentAssistDelegate(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ContentAssistant#install(org.
	 * eclipse.jface.text.ITextViewer)
	 */
	public void install(ITextViewer textViewer) {
		super.install(textViewer);
		if (textViewer instanceof FlexSourceViewer) {
			fDelegate.connect(textViewer);
			addCompletionListener(fDelegate);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ContentAssistant#uninstall()
	 */
	public void uninstall() {
		super.uninstall();
		// The listener is removed and the delegate disconnected after the superclass uninstall, so
		// no session callback reaches a delegate that has already lost its viewer.
		removeCompletionListener(fDelegate);
		fDelegate.disconnect();
	}

	/**
	 * Sets or cancels hiding of the pop-up window. If true, the instance will
	 * not support any events that would cause the pop-up window to close.
	 * 
	 * @param ignore
	 *            If true, the instance will no longer responds to auto-close
	 *            events raised by the editor.
	 */
	public void setIgnoreHiding(boolean ignore) {
		fIgnoreHide = ignore;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ContentAssistant#hide()
	 */
	protected void hide() {
		// While hiding is ignored, every close request is dropped, including the one a finished
		// session would raise; callers must reset the flag to false or the pop-up stays open.
		if (!fIgnoreHide) {
			super.hide();
		}
	}

	/**
	 * Access to {@link ContentAssistant#isProposalPopupActive()}.
	 * 
	 * @return true if the pop-up window is active.
	 */
	public boolean isProposalPopupActive() {
		return super.isProposalPopupActive();
	}

	/**
	 * Generates the cycle status message using the current command binding
	 * string an the message definition.
	 * 
	 * @see Messages
	 * @param cycleTitle
	 *            Next cycle title.
	 * @param currentTitle
	 *            Current cycle title.
	 * @return A formatted message.
	 */
	public String getCycleStatusMessage(String cycleTitle, String currentTitle) {
		Object bindingService = EditorCore
				.getDefault().getWorkbench()
				.getService(IBindingService.class);
		String bindingString = null;
		if (bindingService instanceof IBindingService) {
			// The status message shows whatever key is bound to the standard content assist
			// command, so the hint stays correct if the user rebinds it.
			TriggerSequence binding = ((IBindingService) bindingService)
					.getBestActiveBindingFor("org.eclipse.ui.edit.text.contentAssist.proposals");
			// With no active binding, bindingString stays null and is passed to the formatter as
			// is.
			if (binding != null) {
				bindingString = binding.format();
			}
		}
		return Messages.format("FlexContentAssistant.Status", currentTitle, bindingString, cycleTitle);
	}

	/**
	 * Generates the cycle empty message using the current cycle name and the
	 * message definition.
	 * 
	 * @see Messages
	 * @param cycleTitle
	 *            Current cycle title.
	 * @return A formatted message.
	 */
	public String getEmptyStatusMessage(String cycleTitle) {
		return Messages.format("FlexContentAssistant.Empty", cycleTitle);
	}

	/**
	 * Updates messages to reflect the latest proposal cycle.
	 * 
	 * @param current
	 *            Current cycle.
	 * @param next
	 *            Next cycle.
	 */
	public void updateMessages(ProposalCycle current, ProposalCycle next) {
		// When the iterator returns the same cycle twice there is nothing to advance to, so only
		// the current title is shown instead of the "press key for next cycle" message.
		if (current == next) {
			setStatusMessage(current.getTitle());
		} else {
			setStatusMessage(getCycleStatusMessage(next.getTitle(),
					current.getTitle()));
		}
		// The empty-list message always names the current cycle, so an empty pop-up tells the user
		// which cycle produced no proposals.
		setEmptyMessage(getEmptyStatusMessage(current.getTitle()));
	}

	/**
	 * Creates new instance of FlexAutoAssistListener.
	 * 
	 * @see #FlexAutoAssistListener()
	 * @see org.eclipse.jface.text.contentassist.ContentAssistant#createAutoAssistListener()
	 */
	protected AutoAssistListener createAutoAssistListener() {
		// Overriding the factory makes the superclass install the Flex listener, which is how key
		// events reach the delegate at all.
		return new FlexAutoAssistListener();
	}

	/**
	 * Forwards a request to add a post processing listener to the internal
	 * delegate.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addPostProcessListener(
			IFlexContentAssistantPostProcessListener listener) {
		fDelegate.addPostProcessListener(listener);
	}

	/**
	 * Forwards a request to remove a post processing listener to the internal
	 * delegate.
	 * 
	 * @param listener
	 *            The listener to remove (if registered).
	 */
	public void removePostProcessListener(
			IFlexContentAssistantPostProcessListener listener) {
		fDelegate.removePostProcessListener(listener);
	}

}

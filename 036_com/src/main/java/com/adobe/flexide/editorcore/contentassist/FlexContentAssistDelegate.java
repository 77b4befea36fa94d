package com.adobe.flexide.editorcore.contentassist;

import com.adobe.flexide.editorcore.contentassist.FlexProposalState.FlexProposalStatus;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.editor.IFlexRewriteTargetListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionListenerExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;

/**
 * <p>
 * A delegate used by the {@link FlexContentAssistant} class to manage
 * auto-requery functionality and proposal cycling.
 * </p>
 */
public class FlexContentAssistDelegate extends KeyAdapter implements IFlexRewriteTargetListener, ICompletionListener,
		ICompletionListenerExtension, VerifyKeyListener, IProposalCycleListener {

	private ITextViewer fViewer;
	private IContentAssistProcessor fProcessor;

	private FlexContentAssistant fAssistant;
	private IFlexCompletionProposal fInsertedProposal;
	private int fInsertionOffset;
	private String fInsertedText;
	private int fChangeListenerReentranceCount = 0;
	private IFlexCompletionProposal fActiveProposal;
	private String fTypedString = null;
	private ArrayList<IFlexContentAssistantPostProcessListener> fPostProcessListeners = new ArrayList<IFlexContentAssistantPostProcessListener>(
			5);
	private FlexProposalState fState;
	private int fOffsetTracker = 0;
	private int fInvocationOffset;
	private boolean fSessionActive = false;
	private IProposalCycleProvider fCycleProvider;
	private char fChar = 0;

	/**
	 * Creates a new delegate that adds requery/cycling functionality to the
	 * content assist support.
	 */
	public FlexContentAssistDelegate(FlexContentAssistant assistant) {
		fAssistant = assistant;
	}

	/**
	 * Connects to the viewer. This enables the delegate to use the viewer for
	 * content assist related functionality like insertion offset.
	 * 
	 * @param viewer
	 *            The viewer to connect to.
	 */
	public void connect(ITextViewer viewer) {
		if (viewer instanceof FlexSourceViewer) {
			fViewer = viewer;
			((FlexSourceViewer) fViewer).addIFlexRewriteTargetListener(this);
		}
	}

	/**
	 * Disconnects from the viewer.
	 */
	public void disconnect() {
		if (fViewer instanceof FlexSourceViewer) {
			((FlexSourceViewer) fViewer).removeIFlexRewriteTargetListener(this);
			fViewer = null;
		}
	}

	/**
	 * Sets the current processor. This is used to track the last computed
	 * completion list.
	 * 
	 * @param processor
	 *            The processor to use. May be null to indicate that there are
	 *            no current proposals.
	 */
	public void setCurrentProcessor(IContentAssistProcessor processor) {
		fProcessor = processor;
	}

	/**
	 * Gets the document being edited.
	 * 
	 * @return The document being edited. May be null.
	 */
	public IDocument getDocument() {
		if (fViewer != null) {
			return fViewer.getDocument();
		}
		return null;
	}

	/**
	 * Sets the active proposal.
	 * 
	 * @param currentProposal
	 *            The active IFlexCompletionProposal instance. May be null.
	 */
	public void setCurrentProposal(IFlexCompletionProposal currentProposal) {
		fActiveProposal = currentProposal;
		fInsertedProposal = null;
	}

	/**
	 * Adds a post processing listener.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addPostProcessListener(IFlexContentAssistantPostProcessListener listener) {
		fPostProcessListeners.add(listener);
	}

	/**
	 * Removes a post processing listener. Has no effect if listener was not
	 * registered.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removePostProcessListener(IFlexContentAssistantPostProcessListener listener) {
		fPostProcessListeners.remove(listener);
	}

	/**
	 * Called when a session ends, either when the popup window closes or the
	 * user selects a proposal and it is inserted into the document. Runs post
	 * processing and marks the session as inactive.
	 */
	public void assistSessionEnded(ContentAssistEvent event) {
		postProcess();
		fSessionActive = false;
	}

	/**
	 * Called when the popup window opens. Sets up the proposal state and the
	 * cycling support for the session.
	 * 
	 * @param event
	 * @see {@link #assistSessionRestarted(ContentAssistEvent)}
	 */
	public void assistSessionStarted(ContentAssistEvent event) {
		reset();
		fSessionActive = true;
		fProcessor = event.processor;
		fInvocationOffset = fViewer.getSelectedRange().x;
		if (fState == null) {
			if (event.processor instanceof ICyclingCompletionProcessor) {
				fAssistant.setRepeatedInvocationMode(true);
				fAssistant.setStatusLineVisible(true);
				fCycleProvider = ((ICyclingCompletionProcessor) event.processor)
						.getCycleProvider();
				fAssistant.setShowEmptyList(true);
				if (fCycleProvider.getCycles().size() == 0) {
					disableCycling();
				}
			} else {
				disableCycling();
			}
			FlexProposalStatus status = FlexProposalStatus.TRIGGER_CHAR;
			if (!event.isAutoActivated) {
				status = FlexProposalStatus.EXPLICIT;
			}
			fState = new FlexProposalState(status,
					fAssistant.isProposalPopupActive(), fChar);
			if (fCycleProvider != null) {
				fState.setProposalIterator(fCycleProvider.getIterator());
				fState.addListener(this);
			}
		} else {
			if (event.processor instanceof ICyclingCompletionProcessor) {
				fCycleProvider = ((ICyclingCompletionProcessor) event.processor)
						.getCycleProvider();
				if (fCycleProvider.getCycles().size() == 0) {
					disableCycling();
				} else {
					fState.setProposalIterator(fCycleProvider.getIterator());
				}
			} else {
				disableCycling();
			}
		}
		fState.setIsWindowOpen(fAssistant.isProposalPopupActive());
		if (event.processor instanceof IFlexContentAssistProcessorExtension) {
			((IFlexContentAssistProcessorExtension) event.processor)
					.setProposalState(fState);
		}
	}

	/**
	 * Turns off all cycling functionality.
	 */
	private void disableCycling() {
		fAssistant.setStatusLineVisible(false);
		fAssistant.setShowEmptyList(false);
		fCycleProvider = null;
		fAssistant.setRepeatedInvocationMode(false);
	}

	/**
	 * Called when the user changes the selection. Disconnects from the
	 * previously selected proposal and connects to the newly selected one if it
	 * is an {@link IFlexCompletionProposal}.
	 * 
	 * @param proposal
	 *            The newly selected proposal.
	 * @param smartToggle
	 *            true if smart insert mode should be enabled.
	 */
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
		if (fActiveProposal != null) {
			fActiveProposal.disconnect(this);
			fActiveProposal = null;
		}
		if (proposal instanceof IFlexCompletionProposal) {
			fActiveProposal = (IFlexCompletionProposal) proposal;
			fActiveProposal.connect(this);
		}
	}

	/**
	 * Called when the window is restarted due to an auto requery opportunity.
	 * Calls {@link #assistSessionStarted(ContentAssistEvent)} and keeps the
	 * previously active cycle selected.
	 */
	public void assistSessionRestarted(ContentAssistEvent event) {
		if (event.processor instanceof IFlexContentAssistProcessorExtension) {
			// get current cycle
			if (fState != null) {
				ProposalCycle activeCycle = fState.getActiveCycle();
				assistSessionStarted(event);
				if (activeCycle != null) {
					ProposalCycleIterator iterator = fState.getCycleIterator();
					if (iterator != null) {
						iterator.advanceToCycle(activeCycle);
						fState.setProposalIterator(iterator);
					}
				}
			}
		}
	}

	/**
	 * Gets the current context information.
	 */
	public IContextInformation getContextInformation() {
		if (fProcessor != null && !canRequery()) {
			IContextInformation[] information = fProcessor.computeContextInformation(fViewer, fViewer.getSelectedRange().x);
			if (information != null && information.length > 0) {
				return information[0];
			}
		}
		return null;
	}

	/**
	 * Called when the key listener detects user input.
	 * 
	 * @param start
	 *            The start offset.
	 * @param end
	 *            The end offset.
	 */
	public void trackInput(int start, int end) {
		if (fActiveProposal != null) {
			IDocument document = getDocument();
			String replacementString = fActiveProposal.getName();
			if (replacementString != null && replacementString.length() > 0 && document != null) {
				try {
					String typed = document.get(start, end - start);
					if (typed.length() != replacementString.length()) {
						int adjust = replacementString.length() - typed.length();
						typed = document.get(start - adjust, end - (start - adjust));
					}
					fTypedString = typed;
				} catch (BadLocationException ble) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * Called internally after a proposal is inserted. The information provided
	 * here is used to determine if the proposal window needs to be
	 * automatically re-opened.
	 * 
	 * @param proposal
	 *            The proposal that was inserted.
	 * @param insertedText
	 *            The text that was inserted.
	 * @param offset
	 *            The insertion offset.
	 */
	public void proposalInserted(IFlexCompletionProposal proposal, String insertedText, int offset) {
		fInsertionOffset = offset;
		fInsertedText = insertedText;
		fInsertedProposal = proposal;
		fActiveProposal = null;
	}

	/**
	 * Requeries if necessary by comparing the last change to the document, the
	 * last inserted proposal, and the current context.
	 */
	public void requery() {
		if (fInsertedProposal != null && fInsertedText != null && fInsertedText.length() > 0) {
			char c = fInsertedText.charAt(fInsertedText.length() - 1);
			if (isAutoActivationChar(fViewer, fInsertionOffset, c)) {
				reset();
				showRequeryProposals(FlexProposalStatus.EXPLICIT_REQUERY, c);
			} else if (isImplicitRequeryChar(fViewer, fInsertionOffset, c)) {
				reset();
				showRequeryProposals(FlexProposalStatus.IMPLICIT_REQUERY, c);
			}
		}
	}

	/**
	 * Checks the trigger sequence against a list of chars to see if it contains
	 * any markers that would cause an implicit requery.
	 * 
	 * @param viewer
	 *            The current viewer.
	 * @param offset
	 *            The operation's offset.
	 * @param c
	 *            The character to test.
	 */
	private boolean isImplicitRequeryChar(ITextViewer viewer, int offset, char c) {
		try {
			String contentType = viewer.getDocument().getContentType(offset);
			IContentAssistProcessor processor = fAssistant.getContentAssistProcessor(contentType);
			if (processor instanceof IFlexContentAssistProcessorExtension) {
				char[] requeryChars = ((IFlexContentAssistProcessorExtension) processor).getImplicitCompletionProposalRequeryChars();
				for (int i = 0; i < requeryChars.length; i++) {
					if (requeryChars[i] == c) {
						return true;
					}
				}
				return false;
			}
		} catch (BadLocationException ble) {
			// Do nothing
		}
		return false;
	}

	/**
	 * Checks the trigger sequence against a list of chars to see if it contains
	 * any markers that would cause an explicit requery.
	 * 
	 * @param viewer
	 *            The current viewer.
	 * @param offset
	 *            The operation's offset.
	 * @param c
	 *            The character to test.
	 */
	private boolean isAutoActivationChar(ITextViewer viewer, int offset, char c) {
		try {
			String contentType = viewer.getDocument().getContentType(offset);
			IContentAssistProcessor processor = fAssistant.getContentAssistProcessor(contentType);
			if (processor instanceof IFlexContentAssistProcessorExtension) {
				char[] defaultChars = ((IFlexContentAssistProcessorExtension) processor).getDefaultAutoActivationChars();
				for (int i = 0; i < defaultChars.length; i++) {
					if (defaultChars[i] == c) {
						return true;
					}
				}
				return false;
			}
		} catch (BadLocationException ble) {
			// Do nothing
		}
		return false;
	}

	/**
	 * Checks the trigger sequence against a list of chars to see if it contains
	 * any markers that would cause an context information activation.
	 * 
	 * @param viewer
	 *            The current viewer.
	 * @param offset
	 *            The operation's offset.
	 * @param c
	 *            The character to test.
	 */
	private boolean isContextInformationActiationChar(ITextViewer viewer, int offset, char c) {
		try {
			String contentType = viewer.getDocument().getContentType(offset);
			IContentAssistProcessor processor = fAssistant.getContentAssistProcessor(contentType);
			if (processor != null) {
				char[] chars = processor.getContextInformationAutoActivationCharacters();
				if (chars != null) {
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] == c) {
							return true;
						}
					}
					return false;
				}
			}
		} catch (BadLocationException ble) {
			// Do nothing
		}
		return false;
	}

	/**
	 * Checks the trigger sequence to see if there are, in fact, any proposals
	 * available and returns a flag indicating its result.
	 * 
	 * @return true if there are proposals available.
	 */
	private boolean willHaveProposals(FlexProposalState state) {
		int offset = fViewer.getSelectedRange().x;
		try {
			IContentAssistProcessor processor = fAssistant.getContentAssistProcessor(getDocument().getContentType(offset));
			if (!(processor instanceof AbstractCachingCompletionProcessor)) {
				return false;
			}
			((AbstractCachingCompletionProcessor) processor).setProposalState(state);
			if (!((AbstractCachingCompletionProcessor) processor).hasCompletionProposals(fViewer, offset)) {
				return false;
			}
		} catch (BadLocationException ble) {
			// Do nothing
			return false;

		}
		return true;
	}

	/**
	 * Show requery proposals to the user.
	 * 
	 * @param state
	 *            The state which describes this new opportunity for completion.
	 * @param c
	 *            is the character which precipitated the requery.
	 */
	private void showRequeryProposals(FlexProposalStatus state, char c) {
		// refresh the proposal cycle
		fOffsetTracker = 0;
		fState = new FlexProposalState(state, false, c);
		if (fCycleProvider != null) {
			fState.setProposalIterator(fCycleProvider.getIterator());
			fState.addListener(this);
		}
		if (willHaveProposals(fState)) {
			// if there will be proposals, trigger the window
			fAssistant.showPossibleCompletions();
		} else {
			if (state == FlexProposalStatus.IMPLICIT_REQUERY) {
				fState = null;
			}
		}
	}

	/**
	 * Resets certain fields in the instance. The contents of these fields are
	 * only trustworthy immediately after an proposal has been inserted. Clients
	 * can call this to start the instance in a sane state.
	 */
	public void reset() {
		fInsertedText = null;
		fInsertedProposal = null;
		fTypedString = null;
	}

	/**
	 * Called to post process the current proposal, either by using registered
	 * listeners or by triggering an explicit requery if enabled.
	 */
	public void postProcess() {
		try {
			if (fSessionActive == false) {
				// Only act if the instance was marked active during the call
				// to assistSessionStarted().
				return;
			}
			boolean postProcessed = false;
			if (fActiveProposal != null && fViewer.getDocument() instanceof IFlexDocument && fTypedString != null &&
					fActiveProposal.getDisplayString().compareTo(fTypedString) == 0) {
				// first try completion specific post processing
				Iterator<IFlexContentAssistantPostProcessListener> it = fPostProcessListeners.iterator();
				while (it.hasNext()) {
					IFlexContentAssistantPostProcessListener next = it.next();
					if (next.hasPostProcessAction(fViewer, fActiveProposal) == true) {
						next.postProcess(fViewer, fActiveProposal);
						postProcessed = true;
					}
				}
			}
			if (fActiveProposal != null && postProcessed == false && fTypedString != null &&
					fActiveProposal.getDisplayString().compareTo(fTypedString) == 0) {
				// no post processing, now try to look for an explicit requery
				try {
					char c = fViewer.getDocument().getChar(fViewer.getSelectedRange().x - 1);
					if (isAutoActivationChar(fViewer, fViewer.getSelectedRange().x, c)) {
						reset();
						showRequeryProposals(FlexProposalStatus.EXPLICIT_REQUERY, c);
						postProcessed = true;
					} else if (isImplicitRequeryChar(fViewer, fViewer.getSelectedRange().x, c)) {
						reset();
						showRequeryProposals(FlexProposalStatus.IMPLICIT_REQUERY, c);
						postProcessed = true;
					} else {
						reset();
					}
				} catch (BadLocationException ble) {
					// Do nothing
				}
			} else {
				// do we have a requery character in the typed string?
				try {
					if (postProcessed == false && fTypedString != null &&
							fTypedString.length() > 0) {
						String targetString = fTypedString.substring(fTypedString.length() - 1);
						if (isAutoActivationChar(fViewer, fViewer.getSelectedRange().x,
								targetString.charAt(0))) {
							// test the character behind the cursor, if
							// that is a requery char handle it
							char c = fViewer.getDocument().getChar(fViewer.getSelectedRange().x - 1);
							if (isImplicitRequeryChar(fViewer, fViewer.getSelectedRange().x, c)) {
								reset();
								showRequeryProposals(FlexProposalStatus.IMPLICIT_REQUERY, c);
								postProcessed = true;
							}
						}
					}
				} catch (BadLocationException ble) {
					// Do nothing
				}
			}
			if (postProcessed == false) {
				// check for context information
				try {
					char c = fViewer.getDocument().getChar(fViewer.getSelectedRange().x - 1);
					if (isContextInformationActiationChar(fViewer, fViewer.getSelectedRange().x, c)) {
						fAssistant.showContextInformation();
					}
				} catch (BadLocationException ble) {
					// Do nothing
				}
			}
		} finally {
			fState = null;
		}
	}

	/**
	 * Determines if the current information supports a requery flag.
	 * 
	 * @return true if requery is possible and will succeed.
	 */
	public boolean canRequery() {
		if (fInsertedProposal != null && fInsertedText != null &&
				fInsertedText.length() > 0) {
			char c = fInsertedText.charAt(fInsertedText.length() - 1);
			if (isAutoActivationChar(fViewer, fInsertionOffset, c)) {
				FlexProposalState state = new FlexProposalState(
						FlexProposalStatus.EXPLICIT_REQUERY,
						false, c);
				if (fCycleProvider != null) {
					state.setProposalIterator(fCycleProvider.getIterator());
					state.addListener(this);
				}
				return willHaveProposals(state);
			} else if (isImplicitRequeryChar(fViewer, fInsertionOffset, c)) {
				FlexProposalState state = new FlexProposalState(
						FlexProposalStatus.IMPLICIT_REQUERY,
						false, c);
				if (fCycleProvider != null) {
					state.setProposalIterator(fCycleProvider.getIterator());
					state.addListener(this);
				}
				return willHaveProposals(state);
			}
		}
		return false;
	}

	/**
	 * Called after a change in the document source, indicates that the change
	 * is over and it doesn't wish to fire any more changes. This method checks
	 * for a requery and will cause the re-opening of the auto assist pop-up in
	 * certain situations.
	 * 
	 * @see com.adobe.flexide.editorcore.editor.IFlexRewriteTargetListener#compoundChangeEnded()
	 */
	public void compoundChangeEnded() {
		fChangeListenerReentranceCount--;
		if (fChangeListenerReentranceCount == 0) {
			// end of a complex operation, find out if we need to re-query
			requery();
		}
	}

	/**
	 * Called after a change in the document source, indicates that the change
	 * has started
	 * 
	 * @see com.adobe.flexide.editorcore.editor.IFlexRewriteTargetListener#compoundChangeStarted()
	 */
	public void compoundChangeStarted() {
		fChangeListenerReentranceCount++;
	}

	/**
	 * Called internally for user input; counts keys typed while the proposal
	 * popup window is active.
	 */
	public void verifyKey(VerifyEvent event) {
		if (fAssistant.isProposalPopupActive()) {
			fOffsetTracker++;
		}
	}

	/**
	 * Called after a key press. This enables the tracking of the last character
	 * typed. This character is later evaluated for requery against the last
	 * proposal chosen.
	 * 
	 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		if (fState != null) {
			switch (e.keyCode) {
				case SWT.ARROW_LEFT:
					fState.setTriggerChar('\u0008');
					break;
				default:
					fState.setTriggerChar(e.character);
			}
		} else {
			fChar = e.character;
		}
		if (fAssistant.isProposalPopupActive()) {
			trackInput(fInvocationOffset,
					((StyledText) e.widget).getCaretOffset());
		}
		super.keyPressed(e);
	}

	/**
	 * Updates messages for the cycle.
	 * 
	 * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleListener#cycled(com.adobe.flexide.editorcore.contentassist.ProposalCycle,
	 *      com.adobe.flexide.editorcore.contentassist.ProposalCycle)
	 */
	public void cycled(ProposalCycle current, ProposalCycle next) {
		fAssistant.updateMessages(current, next);
	}

	/**
	 * Disables cycling.
	 * 
	 * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleListener#disallowed()
	 */
	public void disallowed() {
		disableCycling();
	}
}

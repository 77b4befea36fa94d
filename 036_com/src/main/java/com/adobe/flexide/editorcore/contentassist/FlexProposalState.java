package com.adobe.flexide.editorcore.contentassist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Tracks the state of the current proposal. This class tracks the reason the
 * proposal is being shown, by auto-activation, explicit activation, etc. It can
 * also indicate if the pop-up window is visible and manages proposal cycling.
 * </p>
 */
public class FlexProposalState {

	/**
	 * Reason for showing proposals.
	 */
	public static enum FlexProposalStatus {
		/**
		 * Activation was a requery performed after an explicitly generated
		 * proposal.
		 */
		EXPLICIT_REQUERY,
		/**
		 * Activation occurred when the user pressed the content assist
		 * activation key.
		 */
		EXPLICIT,
		/**
		 * Activation occurred after user interaction and cause a character
		 * change in the viewer.
		 */
		TRIGGER_CHAR,
		/**
		 * When a state object has this value, the status is unknown.
		 */
		UNKNOWN,
		/**
		 * Activation was a requery performed after an implicitly generated
		 * proposal.
		 */
		IMPLICIT_REQUERY,
	};

	private char fChar;
	private boolean fWindowOpen;
	private FlexProposalStatus fStatus;
	private ProposalCycleIterator fIterator;
	private ProposalCycle fNext;
	private ProposalCycle fCurrent;
	private List<IProposalCycleListener> fListeners = new ArrayList<IProposalCycleListener>(
			2);

	/**
	 * The undefined state of the content assistant.
	 */
	public static final FlexProposalState UNKNOWN_STATE = new FlexProposalState();

	/**
	 * Creates a non-default state instance.
	 * 
	 * @param status
	 *            State of the content assistant.
	 * @param windowOpen
	 *            true if the content assit pop-up window is open.
	 * @param c
	 *            Character whose actions are responsible for the state change.
	 */
	public FlexProposalState(FlexProposalStatus status, boolean windowOpen,
			char c) {
		fStatus = status;
		fWindowOpen = windowOpen;
		fChar = c;
	}

	/**
	 * Creates a new state instance set to the default states.
	 */
	private FlexProposalState() {
		fStatus = FlexProposalStatus.UNKNOWN;
		fWindowOpen = false;
		fChar = 0;
	}

	/**
	 * Adds a listener to the proposal cycle listener queue. This listener is
	 * notified when proposals are cycled or cycling is disallowed.
	 * 
	 * @param listener
	 *            The proposal cycle listener to add to the listener queue.
	 */
	public void addListener(IProposalCycleListener listener) {
		fListeners.add(listener);
	}

	/**
	 * Removes a listener from the proposal listener queue.
	 * 
	 * @param listener
	 *            The proposal cycle listener to remove.
	 */
	public void removeListener(IProposalCycleListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Returns if the proposal window is open in response to this request for
	 * content assist.
	 * 
	 * @return True if the proposal list window is visible.
	 */
	public boolean isWindowOpen() {
		return fWindowOpen;
	}

	/**
	 * Sets the internal window active flag.
	 * 
	 * @param open
	 *            If true, the proposal pop-up is visible.
	 */
	void setIsWindowOpen(boolean open) {
		fWindowOpen = open;
	}

	/**
	 * Returns the reason for this proposal state instance.
	 * 
	 * @return Status of the requery operation.
	 */
	public FlexProposalStatus getStatus() {
		return fStatus;
	}

	/**
	 * Returns the trigger character associated with this proposal. May be 0 if
	 * no character was recorded.
	 */
	public char getTriggerChar() {
		return fChar;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fChar;
		result = prime * result + ((fStatus == null) ? 0 : fStatus.hashCode());
		result = prime * result + (fWindowOpen ? 1231 : 1237);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final FlexProposalState other = (FlexProposalState) obj;
		if (fChar != other.fChar)
			return false;
		if (fStatus == null) {
			if (other.fStatus != null)
				return false;
		} else if (!fStatus.equals(other.fStatus))
			return false;
		if (fWindowOpen != other.fWindowOpen)
			return false;
		return true;
	}

	/**
	 * If true, the explicit requery flag is set.
	 */
	public boolean isExplicitRequery() {
		return fStatus.equals(FlexProposalStatus.EXPLICIT_REQUERY);
	}

	/**
	 * If true, the explicit flag is set.
	 */
	public boolean isExplicit() {
		return fStatus.equals(FlexProposalStatus.EXPLICIT);
	}

	/**
	 * If true, the trigger char flag is set.
	 */
	public boolean isTriggerChar() {
		return fStatus.equals(FlexProposalStatus.TRIGGER_CHAR);
	}

	/**
	 * If true, the trigger char flag is set and the test character matches one
	 * in the list.
	 */
	public boolean triggerCharMatches(char[] matchList) {
		if (FlexProposalStatus.TRIGGER_CHAR.equals(fStatus) &&
				matchList != null) {
			for (int i = 0; i < matchList.length; i++) {
				if (matchList[i] == fChar) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If true, the implicit requery flag is set.
	 */
	public boolean isImplicitRequery() {
		return fStatus.equals(FlexProposalStatus.IMPLICIT_REQUERY);
	}

	/**
	 * Sets the trigger character for this proposal.
	 * 
	 * @param character
	 *            Character whose actions are responsible for the state change.
	 */
	public void setTriggerChar(char character) {
		fChar = character;
	}

	/**
	 * Called when cycling is disabled. This method broadcasts to all listeners
	 * that the ability to cycle proposals has been turned off.
	 */
	public void disallowCycling() {
		Iterator<IProposalCycleListener> it = fListeners.iterator();
		while (it.hasNext()) {
			it.next().disallowed();
		}
	}

	/**
	 * Gets the active cycle iterator.
	 * 
	 * @return The current cycle iterator. May be null.
	 */
	public ProposalCycleIterator getCycleIterator() {
		return fIterator;
	}

	/**
	 * Cycles to the next proposal cycle in the sequence and notifies the
	 * {@link IProposalCycleListener} listeners.
	 * 
	 * @param validator
	 *            Validator handed to the cycle iterator.
	 * @return The now current cycle, or null if there is no iterator.
	 */
	public ProposalCycle getCycle(IProposalCycleValidator validator) {
		if (fChar == '\u0008' && fCurrent != null) {
			// if backspace pressed then don't cycle and keep
			// current cycle active.
			// we rely on the processor to validate the
			// current cycle.
			return fCurrent;
		}
		if (fIterator != null) {
			fIterator.setCycleValidator(validator);
			// get the next proposal cycle
			if (fIterator != null) {
				if (fNext == null && fCurrent == null) {
					fCurrent = fIterator.getNext();
					fNext = fIterator.getNext();
				} else {
					fCurrent = fNext;
					fNext = fIterator.getNext();
				}
				Iterator<IProposalCycleListener> it = fListeners.iterator();
				while (it.hasNext()) {
					IProposalCycleListener listener = it.next();
					listener.cycled(fCurrent, fNext);
				}
			}
			return fCurrent;
		}
		return null;
	}

	/**
	 * Gets the current proposal cycle.
	 * 
	 * @return The currently active cycle. Will be null if cycling has not been
	 *         invoked.
	 */
	public ProposalCycle getActiveCycle() {
		return fCurrent;
	}

	public void setProposalIterator(ProposalCycleIterator it) {
		fIterator = it;
		fCurrent = null;
		fNext = null;
	}

}

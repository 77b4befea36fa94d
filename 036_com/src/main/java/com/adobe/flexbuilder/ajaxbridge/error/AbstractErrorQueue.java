package com.adobe.flexbuilder.ajaxbridge.error;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An abstract class for maintaining a list of errors. Errors are referenced via IDs and are
 * pushed onto/removed from a stack-like structure that assigns an order to errors. Subclasses
 * define how errors get displayed to the user and how they get removed.
 * 
 */
public abstract class AbstractErrorQueue {

	// ABSTRACT FUNCTIONS //
	
	/**
	 * Remove errors from the display. Clear everything.
	 */
	public abstract void clear();
	
	/**
	 * Adds an error to the display.
	 * 
	 * @param err
	 */
	public abstract void show(Error err);
	
	// PUBLIC FUNCTIONS //
	
	/**
	 * Set the given error, or bring it to the top if it is already queued.
	 * @param err
	 * @return false if the error was already at the top, true otherwise.
	 */
	public boolean setError(Error err) {
		// Error IDs are the map keys, so at most one error per ID is queued.
		boolean ret = true;
		if (queue.get(err.getID()) != null) {
			ret = bringUpError(queue.get(err.getID()));
		}
		else {
			// A new error gets the order number one above the current highest, which makes it the
			// top error.
			int newOrderNumber = getNewSlot();
			err.setOrderNumber(newOrderNumber);
			queue.put(err.getID(), err);
		}
		// The display is refreshed after every change so the top error is the one shown.
		update();
		return ret;
	}
	
	/**
	 * Unset an error given its ID.
	 * @param err
	 */
	public void unsetError(Error err) {
		if (queue.containsKey(err.getID())) {
			queue.remove(err.getID());
			update();
		}
	}
	
	// PRIVATE FUNCTIONS /
	
	/**
	 * Bring an error up to the top of the display queue. This method returns false
	 * if the error is at the top.
	 * @param errorToMoveUp
	 */
	private boolean bringUpError(Error errorToMoveUp) {
		if (!queue.isEmpty()) {
			Error currentTopError = getTopError();
			// Equality compares ID and message. An error already on top keeps its number, and
			// false is returned.
			if (!errorToMoveUp.equals(currentTopError)) {
				// The entry stays in the map under its ID; only its order number is raised above
				// all others. Numbers therefore only grow and can leave gaps.
				errorToMoveUp.setOrderNumber(getNewSlot());
				update();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns an error given its order number, or null if it can't be found.
	 * @param orderNumber
	 * @return
	 */
	private Error getErrorByOrderNumber(int orderNumber) {
		Iterator<String> it = queue.keySet().iterator();
		while (it.hasNext()) {
			String ID = it.next();
			Error searchErr = queue.get(ID);
			if (searchErr.getOrderNumber() == orderNumber) {
				return searchErr;
			}
		}
		return null;

	}
	
	/**
	 * Return a unique integer value to be used to reference an error.
	 * @return
	 */
	private int getNewSlot() {
		// used for finding the next available spot in the queue
		if (queue.isEmpty()) return 0;
		
		// With no queued errors this is 0. Otherwise it is the highest order number plus one: for
		// numbers {0, 3, 1} it returns 4.
		int[] orderNumbers = new int[queue.size()];
		int c = 0;
		
		Iterator<Error> it = queue.values().iterator();
		
		while(it.hasNext()) {
			Error err = it.next();
			orderNumbers[c] = err.getOrderNumber();
			c++;
		}
		
		Arrays.sort(orderNumbers);
		
		return orderNumbers[orderNumbers.length-1] + 1;
	}
	
	/**
	 * Return the highest error in the stack.
	 * @return
	 */
	private Error getTopError() {
		// The top error holds the highest order number. On an empty queue this looks up 0 and
		// finds nothing, so null is returned.
		int currentTopNumber = Math.max(getNewSlot()-1, 0);
		return getErrorByOrderNumber(currentTopNumber);
	}
	
	/**
	 * Update the display to reflect the error stack.
	 */
	private void update() {
		Error topError = getTopError();
		if (topError != null) {
			show(topError);
		}
		else {
			// When no error remains, the display is cleared.
			clear();
		}
	}
	
	// PRIVATE CLASS VARIABLES //

	private Map<String, Error> queue = new HashMap<String, Error>();
}

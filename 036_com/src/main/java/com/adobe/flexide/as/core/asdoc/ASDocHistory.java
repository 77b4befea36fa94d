/*
 * Records visited IHTMLInput entries as a doubly linked list with a cursor at the current entry,
 * and tells registered listeners after each change. addEntry appends after the cursor and moves to
 * the new entry, discarding whatever lay ahead. back and forward move the cursor one step and
 * report the traversal. The navigation toolbar actions query canNavigateBack and
 * canNavigateForward from their listener callbacks to set their enabled state.
 */
package com.adobe.flexide.as.core.asdoc;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Keeps track of ASDoc history and notifies listeners of changes in history. 
 */
public class ASDocHistory {

    /**
     * A set, so adding the same listener twice registers it only once, and the order in which
     * listeners are called is unspecified.
     */
    private HashSet<IASDocHistoryListener> fListeners = new HashSet<IASDocHistoryListener>(5);
    private HistoryList fHistoryList = new HistoryList();

    public boolean canNavigateBack() {
        return fHistoryList.hasPrevious();
    }

    public boolean canNavigateForward() {
        return fHistoryList.hasNext();
    }

    /**
     * Listeners are notified in the finally block, so they hear about every call, including one
     * that returns null because there was nothing to go back to.
     */
    public IHTMLInput back() {
        try {
            return fHistoryList.previous();
        } finally {
            Iterator<IASDocHistoryListener> iter = fListeners.iterator();
            while (iter.hasNext()) {
                IASDocHistoryListener listener = iter.next();
                listener.historyTraversed(this);
            }
        }
    }

    /**
     * Same notification rule as back, moving toward newer entries.
     */
    public IHTMLInput forward() {
        try {
            return fHistoryList.next();
        } finally {
            Iterator<IASDocHistoryListener> iter = fListeners.iterator();
            while (iter.hasNext()) {
                IASDocHistoryListener listener = iter.next();
                listener.historyTraversed(this);
            }
        }
    }
    
    public IHTMLInput getCurrentInput() {
        return fHistoryList.current();
    }

    /**
     * Replaces the list with an empty one. Registered listeners remain and are not notified.
     */
    public void clear() {
        fHistoryList = new HistoryList();
    }

    /**
     * Each listener receives the added input together with this history, so it can re-query the
     * navigation state.
     */
    public void addEntry(IHTMLInput input) {
        fHistoryList.add(input);
        Iterator<IASDocHistoryListener> iter = fListeners.iterator();
        while (iter.hasNext()) {
            IASDocHistoryListener listener = iter.next();
            listener.historyChanged(input, this);
        }
    }
    
    public void addIASDocHistoryListener(IASDocHistoryListener listener) {
        fListeners.add(listener);
    }
    
    public void removeIASDocHistoryListener(IASDocHistoryListener listener) {
        fListeners.remove(listener);
    }
    
    /**
     * Cursor over a chain of HistoryItem nodes. Only fCurrentItem is held, so entries reachable
     * from neither side of it are dropped.
     */
    private class HistoryList {

        private ASDocHistory.HistoryItem fCurrentItem = null;

        public HistoryList() {

        }

        public boolean hasNext() {
            if (fCurrentItem != null && fCurrentItem.getNext() != null) {
                return true;
            }

            return false;
        }

        public boolean hasPrevious() {
            if (fCurrentItem != null && fCurrentItem.getPrevious() != null) {
                return true;
            }

            return false;
        }

        /**
         * Example: with entries A, B, C and the cursor moved back to B, adding D links B to D,
         * clears C's back link and makes D current, so C can no longer be reached by moving
         * forward.
         */
        public void add(IHTMLInput input) {
            ASDocHistory.HistoryItem item = new ASDocHistory.HistoryItem(input);
            if (fCurrentItem == null) {
                fCurrentItem = item;
            } else {
                // Do this just in case the user has
                // gone back and then done something else
                if (fCurrentItem.getNext() != null) {
                    fCurrentItem.getNext().setPrevious(null);
                }

                fCurrentItem.setNext(item);
                item.setPrevious(fCurrentItem);
                fCurrentItem = item;
            }
        }

        public IHTMLInput current() {
            if (fCurrentItem != null) {
                return fCurrentItem.getValue();
            }

            return null;
        }

        /**
         * Moves the cursor to the previous node and returns its input, or returns null if there is
         * none.
         */
        public IHTMLInput previous() {
            if (fCurrentItem != null) {
                ASDocHistory.HistoryItem item = fCurrentItem.getPrevious();
                fCurrentItem = item;
                if (item != null) {
                    return item.getValue();
                }
            }

            return null;
        }

        public IHTMLInput next() {
            if (fCurrentItem != null) {
                ASDocHistory.HistoryItem item = fCurrentItem.getNext();
                fCurrentItem = item;
                if (item != null) {
                    return item.getValue();
                }
            }

            return null;
        }
    }

    /**
     * One entry, linked to its neighbours in both directions.
     */
    private class HistoryItem {

        private IHTMLInput fValue;
        private HistoryItem fNext;
        private HistoryItem fPrevious;

        public HistoryItem(IHTMLInput value) {
            fValue = value;
        }

        public void setNext(ASDocHistory.HistoryItem item) {
            fNext = item;
        }

        public void setPrevious(ASDocHistory.HistoryItem item) {
            fPrevious = item;
        }

        public ASDocHistory.HistoryItem getNext() {
            return fNext;
        }

        public ASDocHistory.HistoryItem getPrevious() {
            return fPrevious;
        }

        public IHTMLInput getValue() {
            return fValue;
        }

        public void setValue(IHTMLInput input) {
            fValue = input;
        }
    }
}

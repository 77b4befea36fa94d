package com.adobe.flexide.editorcore.editor;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SmartTypingBuffer looks for certain characters within a group of characters
 * and moves the caret to a particular offset, if the particular character is
 * found inside the group.
 *
 * Example, you can add a ")" as a SmartTypingChar in which case if the user
 * keys in "()" then Smart-Typing buffer would intercept the (non-existent) ")"
 * key stroke and move the cursor one position forward.
 */
public class SmartTypingBuffer implements ITextListener, Listener, VerifyKeyListener, MouseListener {
	
	/**
	 * Set by install; uninstall and verifyKey assume install has already run.
	 */
	private ISourceViewer	fSourceViewer;
	
	private boolean			fBufferMode = false;
	
	private ISmartTypingSession fSession;
	
	public void install(ISourceViewer viewer) {
		// uninstalling happens from outside.
		fSourceViewer = viewer;
		fSourceViewer.addTextListener(this);
		fSourceViewer.getTextWidget().addListener(SWT.KeyUp, this);
		// listen for the verify key as well.
		fSourceViewer.getTextWidget().addVerifyKeyListener(this);
		fSourceViewer.getTextWidget().addMouseListener(this);
	}
	
	/**
	 * Starts a smart typing session for the given session info.
	 */
	public void startSmartTypingSession(ISmartTypingSession info) {
		// While buffer mode is on, the next matching keystroke is swallowed instead of inserted.
		fBufferMode = true;
		fSession = info;
	}
	
	/**
	 * Ends the current smart typing session.
	 */
	public void resetBufferMode() {
		resetBuffer();
	}
	
	/* ITextListener */
	public void textChanged(TextEvent event) {
		if (event.getDocumentEvent() != null) {
			event.getLength();
		}
	}
	
	/* Listener */
	public void handleEvent(Event event) {
		// Tab, enter, delete and line feed end the session, since the caret no longer sits just
		// before the expected character.
		switch (event.character) {
		case SWT.TAB:
		case SWT.CR:
		case SWT.DEL:
		case SWT.LF:
			resetBuffer();
			return;
		}
		
		switch (event.keyCode) {
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
			resetBuffer();
			return;
		}
	}

	/* VerifyKeyListener */
	public void verifyKey(VerifyEvent event) {
		// Events already vetoed by another listener, or arriving outside a session, are left
		// untouched.
		if (!event.doit || !fBufferMode) {
			return;
		}
		if (event.character == (char) 0) {// Ignore key events without a character.
			return;
		}
		
		// A match cancels the key and, if the session asks, steps the caret past the character
		// already in the document, e.g. typing ")" in "(|)" leaves "()|".
		if (evaluate(event.character)) {
			event.doit = false;
			if (fSession.shouldMoveCursor()) {
				Point selectedRange = fSourceViewer.getSelectedRange();
				fSourceViewer.setSelectedRange(selectedRange.x + 1, 0);
			}
			// Each session handles at most one swallowed keystroke.
			resetBuffer();
			return;
		}
		// An escape character ends the session but is still inserted normally.
		for (int i = 0; i < fSession.getEscapeChars().length; i++) {
			if (event.character == fSession.getEscapeChars()[i]) {
				resetBuffer();
				return;
			}
		}
	}
	
	/* MouseListener */
	public void mouseDoubleClick(MouseEvent e) {
	}

	/* MouseListener */
	public void mouseDown(MouseEvent e) {
	}

	/* MouseListener */
	public void mouseUp(MouseEvent e) {
		// A mouse click may move the caret, so the session is dropped.
		resetBuffer();
	}

	/* Generic */
	private void resetBuffer() {
		fBufferMode = false;
		fSession = null;
	}
	
	public void uninstall() {
		fSourceViewer.removeTextListener(this);
		fSourceViewer.getTextWidget().removeListener(SWT.KeyUp, this);
		fSourceViewer.getTextWidget().removeVerifyKeyListener(this);
		fSourceViewer.getTextWidget().removeMouseListener(this);
	}

	/**
	 * Matching sessions decide for themselves; otherwise only the session's single character
	 * counts. Requires fSession to be non-null.
	 */
	private boolean evaluate(char c) {
		if(fSession instanceof IMatchingSmartTypingSession) {
			return ((IMatchingSmartTypingSession)fSession).isMatch(c);
		}
		if (c == fSession.getChar()) {
			return true;
		}
		return false;
	}
}

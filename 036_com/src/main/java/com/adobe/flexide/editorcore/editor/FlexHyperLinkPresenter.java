/*
 * Wraps the default JFace hyperlink presenter so that assertion failures raised while it reacts to
 * a pending document change go to the global log instead of escaping. The constructors only
 * forward the preference store or link color to the superclass.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class FlexHyperLinkPresenter extends DefaultHyperlinkPresenter {

	public FlexHyperLinkPresenter(IPreferenceStore store) {
		super(store);
	}

	public FlexHyperLinkPresenter(Color color) {
		super(color);
	}

	public FlexHyperLinkPresenter(RGB color) {
		super(color);
	}

	/**
	 * Overriding the implementation of DefaultHyperlinkPresenter's method so
	 * that AssertionFailedExceptions are logged instead of propagated.
	 */
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		try {
			super.documentAboutToBeChanged(event);
		} catch (AssertionFailedException afe) {
			// The exception is logged and dropped, so the code notifying document listeners sees a
			// normal return from this listener.
			GlobalLog.log(afe.getLocalizedMessage(), afe);

		}
	}

}

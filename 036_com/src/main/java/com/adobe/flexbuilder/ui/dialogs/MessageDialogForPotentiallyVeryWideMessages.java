/*
 * Extends the JFace message dialog so that its message label is never narrower than its longest
 * whitespace-separated word, and so that the label offers a Copy menu. createMessageArea lets the
 * superclass build the label first. fixWidth and addCopyMenu both work on the inherited
 * messageLabel and message fields, so they must run after that. Clicking the label opens a popup
 * whose single item puts the message text on the system clipboard as plain text.
 */
package com.adobe.flexbuilder.ui.dialogs;

import com.adobe.flexbuilder.ui.UIPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class MessageDialogForPotentiallyVeryWideMessages extends MessageDialog {
	
	public MessageDialogForPotentiallyVeryWideMessages(Shell parentShell, 
		    String dialogTitle, Image dialogTitleImage, String dialogMessage, 
		    int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}
	
	/**
	 * The superclass call creates messageLabel, and both helpers use it, so they must come after
	 * it.
	 */
	protected Control createMessageArea(Composite composite) {
		Control c = super.createMessageArea(composite);
		
		fixWidth();
		
		addCopyMenu();
		
		return c;
	}
	
	protected void fixWidth() {
		// The created label has a gridData with a fixed widthHint.
		// Make sure that width is never narrower than needed
		// to show the longest word.

		Object data = messageLabel.getLayoutData();
		if (data instanceof GridData) {
			GridData gridData= (GridData) data;
			// A hint of -1 (SWT.DEFAULT) means the label has no fixed width, so there is nothing
			// to widen.
			if (gridData.widthHint != -1) {

				// Find the longest word, and the width of that word when rendered with 
				// the layout of this message label. Bump up the layout width if necessary.
				String[] words= message.split("[ \\t\\r\\n]+"); //$NON-NLS-1$
				int widthOfLongestWord= 0;
				for (int i= 0; i < words.length; i++) {
					// Each word is measured by setting it as the label text for a moment, so the
					// label's own font is used. The full message is put back right after the loop.
					messageLabel.setText(words[i]);
					Point wordSize= messageLabel.computeSize(SWT.DEFAULT,SWT.DEFAULT);
					widthOfLongestWord= Math.max(widthOfLongestWord, wordSize.x);
				}
				messageLabel.setText(message);
				// This can only widen the label. With a hint of 300 and a longest word of 420, the
				// hint becomes 420; a longest word of 200 leaves it at 300.
				gridData.widthHint = Math.max(gridData.widthHint, widthOfLongestWord);
			}
		}
	}
	
	protected void addCopyMenu() {
		final Menu menu = new Menu(messageLabel);
		MenuItem copy = new MenuItem(menu, SWT.PUSH);
		copy.setText(com.adobe.flexbuilder.ui.Messages.getString("MessageDialogForPotentiallyVeryWideMessages.copy")); //$NON-NLS-1$
		copy.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				copyMessageToClipboard();
			}
		});
		// The hand cursor shows that the label is clickable. mouseDown fires for any mouse button,
		// and each press opens the menu.
		messageLabel.setCursor(new Cursor(getShell().getDisplay(), SWT.CURSOR_HAND));
		messageLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point buttonLocation = new Point(e.x, e.y);
				// Event coordinates are relative to the label, but Menu.setLocation expects
				// display coordinates, hence the conversion.
				buttonLocation = messageLabel.toDisplay(buttonLocation.x, buttonLocation.y);
				menu.setLocation(buttonLocation.x, buttonLocation.y);
				menu.setVisible(true);
			}
		});
	}

	protected void copyMessageToClipboard() {
		// A new Clipboard is made for each copy. It is disposed in finally, so it is released even
		// when setContents throws. An SWTError is only logged, and the dialog stays open.
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		try {
			clipboard.setContents( new String[]{ message }, 
                                   new Transfer[]{ TextTransfer.getInstance() } );
		} catch (SWTError e) {
            UIPlugin.log("Error copying dialog text to clipboard", e);
		} finally {
            clipboard.dispose();
        }
	}
}

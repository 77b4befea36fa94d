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

/**
 * Message dialog that widens itself to fit the longest word of its message
 * and offers a context menu to copy the message.
 */
public class MessageDialogForPotentiallyVeryWideMessages extends MessageDialog
{

	public MessageDialogForPotentiallyVeryWideMessages(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
	{
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}
	
	protected Control createMessageArea(Composite composite)
	{
		Control c = super.createMessageArea(composite);
		
		fixWidth();
		addCopyMenu();
		
		return c;
	}
	
	/**
	 * If the GridData indicates that a width hint is set, compute the width for
	 * the longest word and use that as the width hint instead. If all whitespace is only
	 * a single space, that will handle messages that wrap. For messages that have long URLs,
	 * this will keep labels lined up (unlike with the width hint removed entirely) and still
	 * handle long words that will get cut off. 
	 */
	protected void fixWidth()
	{
		Object data = messageLabel.getLayoutData();
		if (data instanceof GridData)
		{
			GridData gridData = (GridData)data;
			// -1 is SWT.DEFAULT, meaning no width hint, in which case the layout is left alone.
			if (gridData.widthHint != -1)
			{
		        int widthOfLongestWord = 0;
		        // Splits on runs of whitespace so every word is measured alone; a message with no
		        // breaks is a single word.
		        String[] words = message.split("[ \\t\\r\\n]+");

		        for (int i = 0; i < words.length; i++)
		        {
		        	// Measures by temporarily setting the label text to each word, so the full
		        	// message must be restored afterwards.
		        	messageLabel.setText(words[i]);
		            Point wordSize = messageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		            widthOfLongestWord = Math.max(widthOfLongestWord, wordSize.x);
		        }
		        messageLabel.setText(message);
		        // Only ever widens the hint; for example, a hint of 300 with a 420-pixel word
		        // gives 420.
		        gridData.widthHint = Math.max(gridData.widthHint, widthOfLongestWord);
			}
		}
	}
	
	/**
	 * It's tricky to make these dialogs selectable so that you can copy/paste
	 * from them, so instead we provide a context menu (using this handler here
	 * so as not to require considering every call site) with a option to copy
	 * text to the clipboard.
	 */
	protected void addCopyMenu()
	{
		// The menu is owned by the label and is disposed along with it.
		Menu menu = new Menu(messageLabel);
	    MenuItem copy = new MenuItem(menu, SWT.PUSH);
	    copy.setText(com.adobe.flexbuilder.ui.Messages.getString("MessageDialogForPotentiallyVeryWideMessages.copy")); //$NON-NLS-1$
	    copy.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
	    	{
	    		copyMessageToClipboard();
	    	}
	    });
	    	    
	    // The cursor is created here and never disposed in this class.
	    messageLabel.setCursor(new Cursor(getShell().getDisplay(), SWT.CURSOR_HAND));
	    messageLabel.addMouseListener(new MouseAdapter()
	    {
	        public void mouseDown(MouseEvent e)
	        {
	            Point buttonLocation = new Point(e.x, e.y);
	            // The menu location is in display coordinates, so the click point must be
	            // converted from label coordinates.
	            buttonLocation = messageLabel.toDisplay(buttonLocation.x, buttonLocation.y);
	            
                menu.setLocation(buttonLocation.x, buttonLocation.y);
                menu.setVisible(true);
	        }
	    });
	}
	
	protected void copyMessageToClipboard()
	{
		// The clipboard holds native resources, so it is disposed in finally whether or not the
		// copy succeeds.
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
	    try
	    {
	    	clipboard.setContents(new String[] { message },
	        		new Transfer[] { TextTransfer.getInstance() });
	    }
	    catch (SWTError e)
	    {
	    	UIPlugin.log("Error copying dialog text to clipboard", e);
	    }
	    finally
	    {
	    	clipboard.dispose();
	    }
	}

}

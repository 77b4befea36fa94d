/*
 * Builds a label and a single-line text field for an application ID, placed on a parent supplied
 * by the caller. Each text change calls the optional listener's textChanged and caches the text in
 * persistenceAppID, and each key press calls keyPressed. createControl must run first: initValue
 * and setVisible use the widgets without null checks.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Application Identifier UI Control Set
 */
public class ApplicationIDControl {

	private Label appIDLabel;
	private Text appIDText;
	
	private String persistenceAppID;
	private IControlChangeListener listener;
	public void setListener(IControlChangeListener listener) {
		this.listener = listener;
	}
	public void createControl(Composite parent) {
		appIDLabel = new Label(parent, SWT.NONE);
		appIDLabel.setText(Messages.getString("ApplicationIDControl.appID"));

		this.appIDText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		appIDText.setLayoutData(gd);
		appIDText.addModifyListener(new ModifyListener()
		{
			
			public void modifyText(ModifyEvent e) {
				if (listener != null)
				{
					// The listener runs before persistenceAppID is updated, so it should read the
					// current value through getValue.
					listener.textChanged();
				}
				persistenceAppID = appIDText.getText();
			}
		});		
		appIDText.addKeyListener(new KeyListener() {
			
			public void keyReleased(KeyEvent e) {
				// always ignoring keyReleased Event
			}
			
			public void keyPressed(KeyEvent e) {
				if (listener != null)
				{
					listener.keyPressed();
				}
			}
		});

	}
	/**
	 * 
	 * @param mainAppName  Generate Application ID based on main application file name
	 */
	public void initValue(String mainAppName) {
		
		// setText fires the modify listener, so the listener is notified and the cached ID is
		// refreshed here too.
		appIDText.setText(AppXMLCreator.generateAppID(mainAppName));
		
	}

	public String getValue() {
		// Returns null before createControl has run or once the text widget has been disposed.
		if (appIDText != null && !appIDText.isDisposed())
		{
			return this.appIDText.getText();
		}
		else
		{
			return null;
		}
	}

	public void setVisible(boolean visibility) {
		appIDLabel.setVisible(visibility);
		appIDText.setVisible(visibility);
	}
	/**
	 * @return true if the app id text exists and is visible
	 */
	public boolean isVisible() {
		if (appIDText != null)
		{
			return appIDText.isVisible();
		}
		else
		{
			return false;
		}
	}

}

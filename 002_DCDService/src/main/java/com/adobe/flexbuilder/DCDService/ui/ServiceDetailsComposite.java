/*
 * Builds a titled group with up to three rows, for a service name, a service package and an entity
 * package, each with an editable or read-only text field. One shared key adapter records whether
 * the user has left each editable field non-empty, and one shared modify listener forwards text to
 * optional per-field listeners. A "(default)" label sits beside each package field and shows while
 * the field is blank. initPackages derives a service package from a name until the user has typed
 * a package of their own. create must run before any setter, getter or focus call touches the
 * widgets.
 */
package com.adobe.flexbuilder.DCDService.ui;

import com.adobe.flexbuilder.DCDService.Messages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite for entering the service name, the service package and the entity
 * package.
 * 
 */
public class ServiceDetailsComposite {
	/**
	 * Each label and text pair stays null when create() skips its row, and the getters then return
	 * null.
	 */
	private Label fServiceNameLabel;
	private Text fServiceNameText;

	private Label fPackageNameLabel;
	private Text fPackageNameText;

	private Label fEntityPackageNameLabel;
	private Text fEntityPackageNameText;

	/**
	 * -1 means no horizontalSpan is applied to the group's grid data.
	 */
	private int fHorizontalSpan = -1;
	/**
	 * Each flag is true while the user's last key release left its field non-empty. Text set
	 * through the setters never changes these flags.
	 */
	private boolean fServiceChanged = false;
	private boolean fPackageChanged = false;
	private boolean fEntityPackageChanged = false;

	/**
	 * These listeners are optional and are read when each event fires, so they may be set before
	 * or after create().
	 */
	private IModifyListener fServiceListener;
	private IModifyListener fPackageListener;
	private IModifyListener fEntityPackageListener;

	// default package names
	private static final String SERVICES = "services."; //$NON-NLS-1$
	/**
	 * Initial text of an editable entity package field.
	 */
	private static final String VALUE_OBJECTS = "valueObjects"; //$NON-NLS-1$
	
	private Label fDefaultLabelService;
	private Label fDefaultLabelEntity;
	/**
	 * Shown beside a package field whenever its text is blank.
	 */
	private static final String fDefaultLabel = "(default)";	
	public ServiceDetailsComposite(int horizontalSpan) {
		this.fHorizontalSpan = horizontalSpan;
	}
	
	/**
	 * Listener for text updates
	 */
	public void setServiceListener(IModifyListener listener) {
		fServiceListener = listener;
	}
	
	/**
	 * Listener for text updates
	 */
	public void setPackageListener(IModifyListener listener) {
		fPackageListener = listener;
	}
	
	/**
	 * Listener for text updates
	 */
	public void setEntityPackageListener(IModifyListener listener) {
		fEntityPackageListener = listener;
	}
	
	/**
	 * Valid only after create() has built the service row; otherwise the field is null.
	 */
	public void setServiceNameTextFocus() {
		fServiceNameText.setFocus();
		fServiceNameText.selectAll();
	}
	
	/**
	 * Default creation. Creates editable service and package name fields
	 */
	public void create(Composite container, boolean addService, boolean addPackage, boolean addEntityPackages) {
		// Creates every requested row as editable.
		create( container, addService, addPackage, addEntityPackages, false, false, false);
	}
	
	/**
	 * Uses layout grid data as uses 3 columns.
	 */
	public void create(Composite container, boolean addService, boolean addPackage, boolean addEntityPackage, boolean isReadOnlyService, boolean isReadOnlyPackage, boolean isReadOnlyEntityPackage) {
		// One adapter and one listener serve all three fields and tell them apart by event.widget.
		CustomKeyAdapter customKeyAdapter = new CustomKeyAdapter();
		TextModifyListener textModifyListener = new TextModifyListener();
		// Group container which contains all the
		// package controls (labels and text fields)
		Group packageContainer = new Group(container, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		if (fHorizontalSpan != -1) {
			gd.horizontalSpan = fHorizontalSpan;
		}
		
		packageContainer.setLayoutData(gd);		
		// The columns are label, text and a trailing cell; the service row fills its third cell
		// with an empty label, and the package rows use the "(default)" label.
		GridLayout layout = new GridLayout(3, false); /* create 3 columns */		
		packageContainer.setLayout(layout);
		packageContainer.setText(Messages.getString("ServiceDetails.GroupTitle")); //$NON-NLS-1$
		
		if (addService) {
			fServiceNameLabel = new Label(packageContainer, SWT.NONE);
			fServiceNameLabel.setText(Messages.getString("ServiceDetails.ServiceName")); //$NON-NLS-1$
			
			if (isReadOnlyService) {
				fServiceNameText = new Text(packageContainer, SWT.READ_ONLY|SWT.SINGLE);
				// Read-only fields get no listeners, so neither the changed flags nor the modify
				// listeners ever fire for them.
				fServiceNameText.setBackground(packageContainer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}
			else {
				fServiceNameText = new Text(packageContainer, SWT.SINGLE | SWT.BORDER);	
				fServiceNameText.addModifyListener(textModifyListener);
				fServiceNameText.addKeyListener(customKeyAdapter);
			}
			new Label(packageContainer, SWT.NONE);
			fServiceNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));											
		}
		
		if (addPackage) {
			fPackageNameLabel = new Label(packageContainer, SWT.NONE);
			fPackageNameLabel.setText(Messages.getString("ServiceDetails.ServicePackage")); //$NON-NLS-1$
			if (isReadOnlyPackage) {
				fPackageNameText = new Text(packageContainer, SWT.READ_ONLY|SWT.SINGLE);
				fPackageNameText.setBackground(packageContainer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}
			else {
				fPackageNameText = new Text(packageContainer, SWT.SINGLE | SWT.BORDER);
				fPackageNameText.addModifyListener(textModifyListener);
				fPackageNameText.addKeyListener(customKeyAdapter);
			}	
			fDefaultLabelService = new Label(packageContainer, SWT.NONE);
			fDefaultLabelService.setText(fDefaultLabel);
			fPackageNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));											
		}
		
		if (addEntityPackage) {
			fEntityPackageNameLabel = new Label(packageContainer, SWT.NONE);
			fEntityPackageNameLabel.setText(Messages.getString("ServiceDetails.EntityPackage")); //$NON-NLS-1$
			
			if (isReadOnlyEntityPackage) {
				fEntityPackageNameText = new Text(packageContainer, SWT.READ_ONLY|SWT.SINGLE);
				fEntityPackageNameText.setBackground(packageContainer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}
			else {
				fEntityPackageNameText = new Text(packageContainer, SWT.SINGLE | SWT.BORDER);
				// The text is set before the modify listener is attached, so this initial value
				// notifies no listener and leaves fEntityPackageChanged false.
				fEntityPackageNameText.setText(VALUE_OBJECTS);
				fEntityPackageNameText.addModifyListener(textModifyListener);
				fEntityPackageNameText.addKeyListener(customKeyAdapter);
			}
			
			fDefaultLabelEntity = new Label(packageContainer, SWT.NONE);
			fDefaultLabelEntity.setText(fDefaultLabel);
			// Hidden for the editable field, whose text is "valueObjects". For a read-only field
			// the text starts empty, so the label is shown.
			fDefaultLabelEntity.setVisible(StringUtils.isBlank(fEntityPackageNameText.getText()));
			fEntityPackageNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));				
		}
	}

	class CustomKeyAdapter extends KeyAdapter {
		public void keyReleased(KeyEvent event) {
			if (event.widget == fServiceNameText) {
				Text text = (Text) event.widget;
				// Clearing the field resets the flag; for example, emptying the package field lets
				// initPackages overwrite it again.
				if (text.getText().length() == 0)
					fServiceChanged = false;
				else
					fServiceChanged = true;
			}

			if (event.widget == fPackageNameText) {
				Text text = (Text) event.widget;
				if (text.getText().length() == 0)
					fPackageChanged = false;
				else
					fPackageChanged = true;
			}

			if (event.widget == fEntityPackageNameText) {
				Text text = (Text) event.widget;
				if (text.getText().length() == 0)
					fEntityPackageChanged = false;
				else
					fEntityPackageChanged = true;
			}
		}
	}
	
	public interface IModifyListener {
		public void modify( String text );
	}

	class TextModifyListener implements ModifyListener {

		public void modifyText(ModifyEvent event ) {
			
			if (event.widget == fServiceNameText && fServiceListener != null) {
				fServiceListener.modify( ((Text)event.widget).getText() );
			}
			
			// The "(default)" label's visibility is refreshed only inside this branch, so during
			// typing it follows the text only when a package listener is set.
			if (event.widget == fPackageNameText && fPackageListener != null) {
				String packageText = ((Text)event.widget).getText();
				fDefaultLabelService.setVisible(StringUtils.isBlank(packageText));
				fPackageListener.modify( packageText );
			}
			
			if (event.widget == fEntityPackageNameText && fEntityPackageListener != null) {
				String entityPackageText = ((Text)event.widget).getText();
				fDefaultLabelEntity.setVisible(StringUtils.isBlank(entityPackageText));
				fEntityPackageListener.modify( entityPackageText );
			}
		}
	}
	
	public boolean getIsServiceChanged() {
		return fServiceChanged;
	}

	public boolean getIsPackageChanged() {
		return fPackageChanged;
	}

	public boolean getIsEntityPackageChanged() {
		return fEntityPackageChanged;
	}

	/**
	 * Set the service text
	 */
	public void setServiceText( String value) {
		// A null value is ignored. On an editable field, setText fires the modify listener, which
		// forwards the value to fServiceListener.
		if (fServiceNameText != null && value != null) {
			fServiceNameText.setText( value );
		}
	}
	
	/**
	 * @return the service text
	 */
	public String getServiceText() {
		if (fServiceNameText != null) {
			return fServiceNameText.getText();
		} else {
			return null;
		}
	}

	/**
	 * Set the package text
	 */
	public void setPackageText( String value) {
		if (fPackageNameText != null && value != null) {
			fPackageNameText.setText( value );
			// The label is updated here directly, because a read-only field has no modify listener
			// to do it.
			fDefaultLabelService.setVisible(StringUtils.isBlank(value));
		}
	}

	/**
	 * @return the package text
	 */
	public String getPackageText() {
		if (fPackageNameText != null) {
			return fPackageNameText.getText();
		} else {
			return null;
		}
	}
	
	/**
	 * Set the entity package text
	 */
	public void setEntityPackageText( String value) {
		if (fEntityPackageNameText != null && value != null) {
			fEntityPackageNameText.setText( value );
			fDefaultLabelEntity.setVisible(StringUtils.isBlank(value));
		}
	}
	
	/**
	 * @return the entity package text
	 */
	public String getEntityPackageText() {
		if (fEntityPackageNameText != null) {
			return fEntityPackageNameText.getText();
		} else {
			return null;
		}
	}
	
	/**
	 * Example: name "My Service" becomes "services.myservice", since only spaces are removed and
	 * other characters are kept. The name must not be null. Nothing happens once the user has
	 * typed a non-empty package.
	 */
	public void initPackages( String name ) {
		if( !getIsPackageChanged() ) {
			String packageName = SERVICES+name.replaceAll( " ", "" ).toLowerCase();
			setPackageText(packageName);
		}
	}

}

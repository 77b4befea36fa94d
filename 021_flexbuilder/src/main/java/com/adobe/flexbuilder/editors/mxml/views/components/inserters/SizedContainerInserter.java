/*
 * Inserts a container component and can first ask the user for its width and height in a modal
 * dialog. The insertion and any size properties happen inside one model edit batch, and the new
 * child is selected afterwards. The dialog fills its fields from plugin preferences saved the last
 * time this component type was inserted. If nothing is saved, it uses size defaults for a few box
 * types. Clicking OK saves the entered values back to preferences. DefaultingText wraps an SWT
 * Text that shows gray placeholder text while it is flagged empty and reports "" in that state.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Inserts a container component, optionally prompting the user for its
 * width and height first.
 * 
 * The newly inserted container is selected.
 */
public class SizedContainerInserter implements IComponentInserter
{
    /**
     * When showDialog is true and the user cancels, nothing is inserted. When no dialog is shown,
     * the component is inserted with no width or height property.
     */
    public void insertComponent(ComponentInsertParams params, boolean showDialog)
    {
		if (showDialog)
		{
	        SizedContainerInserterDialog dialog = new SizedContainerInserterDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), params.getComponent());
	    	if (dialog.open() == Dialog.OK)
	    		insertComponent(params, dialog.getWidth(), dialog.getHeight());
		}
		else
		{
    		insertComponent(params, null, null);
		}
	}
        
    private void insertComponent(ComponentInsertParams params, String width, String height)
    {
        IMXMLModel model = params.getModel();
        IComponentInstance child = null;
        // The batch groups the insert and both property sets into one edit. endEditBatch sits in
        // finally so the batch is closed even when an exception escapes.
        model.beginEditBatch();
        try
        {
            // A null result skips the size properties and the selection below.
            child = ComponentInsertionManager.getInstance().doBaseTagInsert(params);
            if (child != null)
            {
                // Blank values leave the attribute unset.
                if (width != null && !width.equals(""))
                    child.setProperty("width", width);
                    
                if (height != null && !height.equals(""))
                    child.setProperty("height", height);
            }
        }
        catch (ModelEditException e)
        {
        	// Read-only failures are dropped silently, while others are logged and printed. If
        	// setProperty throws after the insert, child is already non-null, so the partly sized
        	// component is still selected.
        	if (!e.isReadOnly())
        	{
				MXMLPlugin.log("SizedContainerInserter.insertComponent ", e);
	            e.printStackTrace();
        	}
        }
        finally
        {
            model.endEditBatch();
        }
        
        // Selection runs after the edit batch has been closed.
        if (child != null)
        {
            // Select the newly inserted component
			model.getSelectionProvider().setSelection(new MXMLSelection(child));
		}
    }
    
    /**
     * Modal dialog that collects two size strings. The caller reads them through getWidth and
     * getHeight after open returns OK; both stay null until OK is pressed.
     */
    private class SizedContainerInserterDialog extends Dialog
    {
    	/**
    	 * The keys are built per component name. For "HBox" this gives the flag key
    	 * "SizedContainerInserter.HBox" and the value keys "SizedContainerInserter.HBox.width" and
    	 * "SizedContainerInserter.HBox.height".
    	 */
    	private static final String PREF_PREFIX = "SizedContainerInserter";
		private static final String PREF_SUFFIX_WIDTH = "width";
		private static final String PREF_SUFFIX_HEIGHT = "height";
		
		private String width;
    	private String height;
        private ComponentDescriptor component;

		private DefaultingText widthText;
		private DefaultingText heightText;
		
		/**
		 * These keys are set in createDialogArea and read again in okPressed, so the dialog area
		 * must be created before OK can be pressed.
		 */
		private String valuesStoredPref;
		private String widthPref;
		private String heightPref;
        
        public SizedContainerInserterDialog(Shell parent, ComponentDescriptor component)
        {
            super(parent);
            this.component = component;
        }
        
        protected Control createDialogArea(Composite parent)
        {
            Composite container = (Composite) super.createDialogArea(parent);
            
            // Two columns hold a right-aligned label on the left and a text field on the right
            // that fills the remaining width.
            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.numColumns = 2;
            container.setLayout(gridLayout);

        	// width label
        	Label widthLabel = new Label(container, SWT.NONE);
            GridData rowLabelLayout = new GridData(GridData.HORIZONTAL_ALIGN_END);
            widthLabel.setLayoutData(rowLabelLayout);
			widthLabel.setText(Messages.getString("SizedContainerInserter.WidthLabel"));
			
			// width text
			String defaultString = Messages.getString("SizedContainerInserter.FitToContent");
			widthText = new DefaultingText(container, SWT.BORDER, defaultString);
            GridData rowTextLayout = new GridData(GridData.FILL_HORIZONTAL);
            widthText.getControl().setLayoutData(rowTextLayout);
			
			// height label
            Label heightLabel = new Label(container, SWT.NONE);
			heightLabel.setText(Messages.getString("SizedContainerInserter.HeightLabel"));
			
			// height text
			heightText = new DefaultingText(container, SWT.BORDER, defaultString);
            GridData colTextLayout = new GridData(GridData.FILL_HORIZONTAL);
            heightText.getControl().setLayoutData(colTextLayout);
			

            // The built-in size defaults below apply only when the component's namespace equals
            // this fixed MXML namespace string.
            boolean isMXComponent = component.getNamespaceURI().equals("http://www.adobe.com/2006/mxml");
			String componentName = component.getName();

            // use last values filled in for this component type or set smart defaults
            valuesStoredPref = PREF_PREFIX + "." + componentName;
			widthPref = valuesStoredPref + "." + PREF_SUFFIX_WIDTH;
			heightPref = valuesStoredPref + "." + PREF_SUFFIX_HEIGHT;

			Preferences pluginPrefs = MXMLPlugin.getDefault().getPluginPreferences(); 
			// Only the flag key is checked. If the flag exists but a stored size is an empty
			// string, setText shows the placeholder again.
			if (pluginPrefs.contains(valuesStoredPref))
			{
				widthText.setText(pluginPrefs.getString(widthPref));
				heightText.setText(pluginPrefs.getString(heightPref));
			}
			else
			{
				if (isMXComponent)
				{
					// The horizontal boxes get a width of 100% and the vertical boxes a height of
					// 100%. Any other name leaves both fields showing the placeholder.
					if (componentName.equals("HBox") || componentName.equals("HDividedBox"))
					{
						widthText.setText("100%");
					}
					else if (componentName.equals("VBox") || componentName.equals("VDividedBox"))
					{
						heightText.setText("100%");
					}
				}
			}

            // The width field takes focus first, and its focus listener selects all of its text.
            widthText.getControl().setFocus();
			    
            return container;
        }
        
        protected void createButtonsForButtonBar(Composite parent)
        {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
        
        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(MessageFormat.format(Messages.getString("SizedContainerInserter.Title"),
                                                 new Object[]{component.getName()}));
        }
        
        public String getWidth()
        {
        	return width;
        }
        
        public String getHeight()
        {
        	return height;
        }
        
        /**
         * The values are read before super.okPressed closes the dialog and its widgets go away. A
         * field still showing the placeholder yields "", which the inserter treats as unset.
         */
        protected void okPressed()
        {
        	width = widthText.getText();
				height = heightText.getText();
				
				// store these values in preferences for next time
				Preferences pluginPrefs = MXMLPlugin.getDefault().getPluginPreferences(); 
				// Setting the flag makes the next dialog for the same component name load these
				// values instead of the defaults.
				pluginPrefs.setValue(valuesStoredPref, true);
				pluginPrefs.setValue(widthPref, width);
				pluginPrefs.setValue(heightPref, height);
				
        	// This restores each field's colour and releases the gray Color objects that the
        	// DefaultingText fields own.
        	dispose();
            super.okPressed();
        }
        
        private void dispose()
        {
            widthText.dispose();
            heightText.dispose();
        }
    }
    
    /**
     * Text field that stands in a gray default string for an empty value. isValueEmpty, not the
     * shown text, decides whether the value is empty.
     */
    private class DefaultingText
    {
        private Text textControl;
        private boolean isValueEmpty = true;
        private Color grayColor;
		private Color origColor;
		private String defaultString;

    	public DefaultingText(Composite parent, int style, final String defaultString)
    	{
    		this.defaultString = defaultString;
    		
        	textControl = new Text(parent, style);
        	
        	textControl.addKeyListener(new KeyListener() {
        		// On the first key press while the placeholder is shown, the text is cleared so
        		// the typed character does not get added to the default string.
        		public void keyPressed(KeyEvent e) {
        			if (isValueEmpty)
        			{
        				// Clear the text control before applying any keys
            			textControl.setText("");
            			
            			// Change the style back to normal text
            			textControl.setForeground(origColor);
            			isValueEmpty = false;
        			}
        		}

				public void keyReleased(KeyEvent e) {
				}
        	});

        	textControl.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					// select all text when clicked or tabbed into
					textControl.selectAll();
				}

				// Leaving the field blank, or typing exactly the default string, switches the
				// field back to the empty placeholder state.
				public void focusLost(FocusEvent e) {
					// if nothing was entered when tabbing off, show default grey text again
					if (textControl.getText().equals("") || textControl.getText().equals(defaultString))
					{
						showEmptyValue(true);
					}
					else
					{
						showEmptyValue(false);
					}
				}
        	});
        	
        	// Remember original color of text control
        	origColor = textControl.getForeground();
            // The gray colour is created and owned here and is freed in dispose.
            grayColor = new Color(textControl.getShell().getDisplay(), 153, 153, 153);

    		// State is empty
			setText("");
    	}
    	
    	public void dispose()
    	{
    		// Reset foreground color to default before disposing
    		textControl.setForeground(origColor);
    		textControl.dispose();
			grayColor.dispose();
    	}
    	
		public Text getControl()
		{
			return textControl;
		}
		
		/**
		 * Returns "" while the placeholder is shown, so the default string never comes back as a
		 * value.
		 */
		public String getText()
		{
			if (isValueEmpty)
				return "";
			else
				return textControl.getText();
		}
		
		public void setText(String value)
		{
			if (value.equals(""))
			{
				showEmptyValue(true);
			}
			else
			{
				// The colour is restored before the text is set. showEmptyValue(false) itself
				// leaves the text untouched.
				showEmptyValue(false);
				textControl.setText(value);
			}
		}
		
		/**
		 * Passing true sets the gray colour and the default string. Passing false only restores
		 * the colour and leaves the text to the caller.
		 */
		private void showEmptyValue(boolean show)
		{
			isValueEmpty = show;
			
			if (show)
			{
				textControl.setForeground(grayColor);
				textControl.setText(defaultString);
			}
			else
			{
				textControl.setForeground(origColor);
			}
		}
    }
}

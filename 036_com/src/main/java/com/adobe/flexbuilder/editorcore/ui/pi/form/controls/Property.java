package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.IValueCommitParticipant;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.ValueCommitParticipantManager;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModelListener;

import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Superclass of all MXML Property classes.
 * 
 */
@SuppressWarnings("restriction")
public abstract class Property implements IProperty, IPropertiesModelListener {
	/**
	 * Wraps a single AttributeItem so it can be handed to the model as an IAttributeHolder when a
	 * display attribute is written.
	 */
	protected static class AttrHolder implements IAttributeHolder
	{

		private AttributeItem fItem;
		public AttrHolder(AttributeItem item)
		{
			fItem = item;
		}
		public AttributeItem getAttribute()
		{
			return fItem;
		}
	}
	/**
	 * Colors used for styling the property. Set in {@link #initColors()};
	 * disposed only if they were created rather than taken from the Display.
	 */
	protected Color black = null, gray = null;

	/**
	 * Unique ID for this property. For example, it could be a left property of
	 * a style.
	 */
	protected String fId = ""; //$NON-NLS-1$ 

	/**
	 * Name of this property that will be shown in the Properties View.
	 */
	protected String fName = ""; //$NON-NLS-1$

	/**
	 * Pointer to the model that contains this component's data and attributes.
	 */
	protected IPropertiesModel fModel;

	/**
	 * Indicates whether the Control has been created or not.
	 */
	protected boolean fControlCreated = false;

	/**
	 * Hash set with all the valid options for this property. These are the
	 * values that the user is allowed to enter.
	 */
	protected HashSet<String> fValidOptions = new HashSet<String>(10);

	/**
	 * Current listener state of this property. Allows the property to connect
	 * and disconnect.
	 */
	protected boolean fListening = false;

	/**
	 * Indicates whether the property is disconnected from the model.
	 * Initialized to true as the property starts in disconnected state.
	 */
	protected boolean fIsDisconnected = true;

	/**
	 * Width of the Property text box.
	 */
	public static final int TEXT_WIDTH = 160;

	/**
	 * If set, property is bound to a specific MXML tag. Changes to that tag
	 * trigger {@link #handleBindingChange()}.
	 */
	protected String fBinding = null;

	/**
	 * If bound, default is used if there is no binding
	 */
	protected String fDefaultBindingValue = null;

	/**
	 * True when black and gray came from the Display; dispose() releases those colors only when
	 * this is false, because system colors must not be disposed.
	 */
	protected boolean defaultColorUsed = true;

	// cached for performance
	private static Font defaultValueFont = null;
	private static Color defaultValueColor = null;
	private static Font normalValueFont = null;
	private static Color normalValueColor = null;

	/**
	 * Obtains the necessary colors for styling disabled controls. If created in
	 * the UI thread, they will come from the Display, but otherwise they will
	 * be created.
	 */
	protected void initColors() {
		// Display.getCurrent() is null off the UI thread, so the system colors cannot be fetched
		// there and fresh colors are allocated instead.
		Display display = Display.getCurrent();
		if (display != null){
			black = display.getSystemColor(SWT.COLOR_BLACK);
			gray = display.getSystemColor(SWT.COLOR_GRAY);
			defaultColorUsed = true;
		}
		else{
			// These colors are owned by this property and are released in dispose() because
			// defaultColorUsed is set to false.
			this.black = new Color(null, 0, 0, 0);
			gray = new Color(null, 127, 127, 127);
			defaultColorUsed = false;
		}
	}
	/**
	 * Sets the ID of this property.
	 * 
	 * @param inId
	 *            New ID.
	 */
	public void setId(final String inId)
	{
		fId = inId;
	}

	/**
	 * Retrieves the ID of this property.
	 * 
	 * @return Property ID.
	 */
	public String getId()
	{
		return fId;
	}

	/**
	 * Retrieves the name of this property.
	 * 
	 * @return Property name.
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * Sets the name of this property.
	 * 
	 * @param inName
	 *            New name.
	 */
	public void setName(final String inName)
	{
		fName = inName;
	}

	/**
	 * Adds a valid option for this property.
	 * 
	 * @param inOption
	 *            New option.
	 */
	public void addValidOption(final String inOption)
	{
		fValidOptions.add(inOption);
	}

	/**
	 * Formats a label to be presented as a tooltip for this property. Replaces
	 * every colon (':') with a space and trims the result. For example,
	 * "Text:" would become simply "Text".
	 * 
	 * @param inTooltip
	 *            The tooltip to format
	 * @return The formatted tooltip string
	 */
	public static String formatTooltip(final String inTooltip) {
		// A null tooltip throws NullPointerException on the replace call. Example: " Font Size:"
		// becomes "Font Size".
		String formattedLabel = inTooltip;
		formattedLabel = formattedLabel.replace(':', ' ');
		formattedLabel = formattedLabel.trim();
		return formattedLabel;
	}

	/**
	 * Retrieves the AttributeItem from the model by property name.
	 * 
	 * @param inPropID
	 *            The name of the property, for example "top".
	 * @return The AttributeItem corresponding to inPropID.
	 */
	protected AttributeItem getAttributeItem(final String inPropID)
	{
		// May return null when the model has no attribute with this name; callers such as
		// updateAttribute check for that.
		return fModel.getAttributeByName(inPropID);
	}

	/**
	 * Creates the control to be displayed in the Properties View. See the
	 * <code>IProperty</code> interface for comments on how this method is
	 * called.
	 * 
	 * @see IProperty
	 * @param inParent
	 *            Parent composite for the new control.
	 */
	protected abstract void createControl(Composite inParent);

	/**
	 * Resets the <code>IAttributeDataItem</code> object.
	 * 
	 * @param inAttrItem
	 *            Corresponding attribute item.
	 */
	protected abstract void initialize(final AttributeItem inAttrItem);

	/**
	 * Sets the value indicated by this property
	 * @param inValue New value.
	 */
	public abstract void setValue(final String inValue);

	/**
	 * Determines whether the specified input string is valid as a value for
	 * this property.
	 * 
	 * @param inText
	 *            String to validate.
	 * @return true if inText is a valid input or false otherwise.
	 */
	public abstract boolean isInputValid(final String inText);

	/**
	 * Retrieves the error message displayed to the user when an invalid input
	 * is entered.
	 * 
	 * @return The error message.
	 */
	public abstract String getValidationErrorMessage();

	/**
	 * Resets the value of this property.
	 */
	protected abstract void reset();

	/**
	 * Enables or disables the associated controls.
	 * 
	 * @param inValue
	 *            true to enable or false otherwise.
	 */
	public abstract void setEnabled(final boolean inValue);

	/**
	 * Returns true if this property must fill the width of its cell when
	 * displayed in the Properties View. This method should be used with property
	 * labels that take the full width of the cell. For example, the label
	 * "<Font>" does not refer to a text box - you never enter information
	 * directly into it. This method is not intended to be used to force text
	 * boxes and other fields to fill up the entire width of the cell - that is
	 * always the case.
	 * 
	 * @return true if this property must fill up the width of the cell when
	 *         shown in the Properties View or false otherwise.
	 * @see #getFullWidthColumns()
	 */
	public boolean isFullWidth()
	{
		return false;
	}

	/**
	 * << UNSUPPORTED >> Returns the number of columns that the control should
	 * occupy.
	 * 
	 * @return The number of columns to occupy.
	 * @see #isFullWidth()
	 * @throws UnsupportedOperationException always.
	 */
	public int getFullWidthColumns()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrieves this control's ideal size
	 * 
	 * @param inWidthHint
	 *            Width hint in pixels.
	 * @param inHeightHint
	 *            Height hint in pixels
	 * @return The ideal size.
	 */
	public abstract Point computeSize(final int inWidthHint,
			final int inHeightHint);

	/**
	 * Creates the label for this property.
	 * 
	 * @param inParent
	 *            Parent composite.
	 * @param inText
	 *            Label text.
	 * @return Created label.
	 */
	protected Label createPropertyLabel(final Composite inParent,
			final String inText) {
		return FormControlBuilder.createLabel(inParent, inText, 1);
	}

	/**
	 * Connects this property to the <code>IPropertiesModel</code> from model.
	 * This is where the underlying data for a property is retrieved from the
	 * model.
	 */
	public void connect(Composite inParent, IPropertiesModel inModel)
	{
		// The model is stored before anything else because getAttributeItem and the listener
		// registration below both read fModel.
		fModel = inModel;
		// either control is disposed or connect was called before disconnect
		assert (fIsDisconnected || fControlCreated);
		fIsDisconnected = false;
		
		// Creates the control
		if (!fControlCreated && inParent != null)
		{
			createControl(inParent);
			fControlCreated = true;
		}
		AttributeItem item = getAttributeItem(getId());
		initialize(item);
		// The guard keeps the listener from being registered twice when connect runs repeatedly.
		if (!fListening)
		{
			fModel.addModelListener(this);
			fListening = true;
		}
		// override this value
		if (fBinding != null)
			handleBindingChange();
	}
	
	public void connect(IPropertiesModel inModel)
	{
		connect(null, inModel);
	}

	/**
	 * Updates the value of a particular attribute based on the new value.
	 * 
	 * @param inNewValue
	 *            New value.
	 */
	protected void updateAttribute(final String inNewValue)
	{
		String value = inNewValue;
		// Null is treated as an empty string, so clearing a field writes "" rather than being
		// skipped.
		if (value == null)
			value = ""; //$NON-NLS-1$
		String oldValue = null;
		AttributeItem attrItem = this.getAttributeItem(getId());
		if (attrItem == null)
			return;
		oldValue = attrItem.getStringValue();
		// The stored value is trimmed before comparing but the new value is not, so " 5" against
		// stored "5" is still written.
		if (oldValue != null && oldValue.trim().equals(value))
			return;
		// Input that fails validation is still accepted when it is one of the registered valid
		// options.
		if (!isInputValid(value))
		{
			if (!fValidOptions.contains(value))
			{
				showErrorDialog();

				return;
			}
		}

		ValueCommitParticipantManager mgr = ValueCommitParticipantManager
				.getManager();
		IValueCommitParticipant participant = mgr.getParticiant(this.getId());
		try
		{
			// The edit batch is always closed in finally, even when the participant or
			// setDisplayAttribute throws.
			fModel.getDesignModel().beginEditBatch();
			if (participant != null)
			{
				IFile file = fModel.getEditor().getCurrentActiveDocument()
						.getIFile();
				String tag = attrItem.getTagName();
				// A registered participant can veto the change; when it returns false the
				// attribute is left unchanged.
				boolean ok = participant.participate(file, tag, oldValue, value);
				if (ok)
					fModel.setDisplayAttribute(new AttrHolder(attrItem), value);
			}
			else
				fModel.setDisplayAttribute(new AttrHolder(attrItem), value);
		}
		finally
		{
			fModel.getDesignModel().endEditBatch();

		}

		// Subclasses return false from shouldReturnFocusWhenUpdating to keep focus in their own
		// control after a commit.
		if(shouldReturnFocusWhenUpdating()) {
			PropertiesView.returnFocusToPropertyView();
		}
	}

	/**
	 * Handles the failing of input validation by showing an error dialog.
	 */
	protected void showErrorDialog()
	{
		final Display d = PlatformUI.getWorkbench().getDisplay();
		if (d == null || d.isDisposed())
			return;

		// The dialog is opened asynchronously on the UI thread, so updateAttribute returns before
		// the user dismisses it.
		d.asyncExec(new Runnable()
		{
			public void run()
			{
				String errorMsg = getValidationErrorMessage();
				if (errorMsg == null)
					errorMsg = CommonMessages.getString("Property.InvalidProperty"); //$NON-NLS-1$

				MessageDialog dialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(),
						CommonMessages.getString("Property.PropertyErrorTitle"), null, //$NON-NLS-1$
						errorMsg,
						MessageDialog.ERROR,
						new String[]
						{ CommonMessages.getString("Property.OK") },
						0);
				dialog.open();
				// After the dialog closes, reset() puts the control back to the model's value
				// instead of the rejected input.
				reset();
			}
		});
	}

	public void dispose()
	{
		// Disconnecting first removes the model listener before the colors this property owns are
		// disposed.
		disconnect();
		if(!defaultColorUsed) {
			if(black != null) black.dispose();
			if(gray != null) gray.dispose();
		}
		// Clearing this makes a later connect with a parent create a new control.
		fControlCreated = false;
	}

	/**
	 * Disconnects this property from the data model.
	 */
	public void disconnect()
	{
		// fModel is kept, so reconnecting with connect(null, model) still has a model to use.
		fIsDisconnected = true;
		
		if (fModel != null)
			fModel.removeModelListener(this);
		fListening = false;
	}

	public boolean isDisconnected()
	{
		return fIsDisconnected;
	}

	/**
	 * Sets binding to the given tag. If property is null, binding is removed.
	 * 
	 * @param inProperty
	 *            Binding tag.
	 */
	public void setBinding(String inProperty)
	{
		fBinding = inProperty;
		handleBindingChange();
	}
	
	    /**
	     * The default is stored before setBinding so handleBindingChange already sees it.
	     */
	    public void setBinding(String inProperty, String inBindingDefaultValue)
    {
		fDefaultBindingValue = inBindingDefaultValue;
		setBinding(inProperty);
    } 
	

	/**
	 * Override this if additional GUI effect needed
	 */
	protected void handleBindingChange()
	{
	}
	
	public void attributeChanged(IAttributeHolder inAttribute)
	{
		// Changes to this property's own attribute update the displayed value; changes to the
		// bound tag only refresh the binding display.
		if (inAttribute.getAttribute().equals(getAttributeItem(fId)))
			// me
			setValue(inAttribute.getAttribute().getStringValue());
		else if (fBinding != null
				&& inAttribute.getAttribute().getTagName().equals(fBinding))
		{
			handleBindingChange();
		}
	}

	protected String getDefaultValue()
	{
		return fModel.getDefaultValue(getAttributeItem(fId));
	}

	public void displayComponentAboutToChange()
	{

	}

	public void displayComponentChanged()
	{

	}

	public void displayStateChanged(int inOldState, int inNewState)
	{

	}

	protected void doFocusGained()
	{
		PropertiesView.useFormActions();
	}

	protected void doFocusLost()
	{
		PropertiesView.useFormActions();
	}
	
	protected boolean shouldReturnFocusWhenUpdating() {
		return true;
	}
	

    // for efficiency, only one italic and normal font is allocated
    public static Font getDefaultValueFont(Control field)
    {
        if (defaultValueFont == null)
        {
        	// The normal font and color are captured from the first field queried, so
        	// getNormalValueFont and getNormalValueColor return the field's own values until then.
        	Property.normalValueFont = field.getFont();
        	FontData[] currentFontData = Property.normalValueFont.getFontData();
            FontData regularFontData = currentFontData[0];
        	// A single italic font is allocated for all properties and never disposed. Only the
        	// first FontData entry is used.
        	defaultValueFont = new Font(
        			Display.getCurrent()
        			, // default display here is fine to in render thread
        			regularFontData.getName(),
        			regularFontData.getHeight(),
        			regularFontData.getStyle() | SWT.ITALIC);
        }
        
        return Property.defaultValueFont;
    }
    
    public static Font getNormalValueFont(Control field)
    {
    	if(normalValueFont == null)
    		return field.getFont();
    	
    	return Property.normalValueFont;
    }

    // Default is gray
    public static Color getDefaultValueColor(Control field)
    {
        if (Property.defaultValueColor == null)
        {
        	Property.normalValueColor = field.getForeground();
        	// A single gray (128,128,128) color is shared by all properties and never disposed.
        	defaultValueColor = new Color(Display.getCurrent(), 128, 128, 128);
        }
        
        return Property.defaultValueColor;
    }
    
    public static Color getNormalValueColor(Control field)
    {
    	if(normalValueColor == null)
    		return field.getForeground();
    	
    	return Property.normalValueColor;
    }
}

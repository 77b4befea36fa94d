/*
 * Builds the font part of the global style editor: a font-family combo, a font-size scale, a
 * colour swatch, bold/italic/underline/strikeout toggles, and vertical and horizontal alignment
 * radio bars, all collected in propertyList. connect(Composite, model) creates and wires the
 * controls, while connect(model) later rebinds every collected property to another model. The
 * combo and the scale read their starting value from the model's global style aggregation rather
 * than from an AttributeItem. They write changes through an AppearanceViewOperation, run directly
 * or, when it will be external, wrapped in TriggeredOperations and added to the operation history
 * under the source viewer's undo context. createFontsList supplies the combo's entries:
 * font-directive aliases, built-in fonts, dividers and a browse entry that embeds a font file
 * chosen in a file dialog.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.css.editor.ui.pi.form.controls.FontSection;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ButtonBarProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.StaticListProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.views.appearance.undo.AppearanceViewOperation;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.StyleContent;
import com.adobe.flexbuilder.mxmlmodel.styles.IStylePropertyAggregation;
import com.adobe.flexbuilder.mxmlmodel.styles.IStyleRuleAggregation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;
import com.adobe.flexide.editorcore.ui.controls.ToggleButton;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.TriggeredOperations;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Global styles version
 */
public class GlobalFontSection extends FontSection
{
	/**
	 * Font-family combo bound to the global styles. It repopulates its items from fData, shows the
	 * stored style value, and commits a choice or an embedded font file as an undoable style
	 * operation.
	 */
	protected class GlobalFontComboProperty extends FontComboProperty
    {
        /**
         * Wraps default selection (Enter in the combo) with fSuppressSelection set. Any initialize
         * call that runs while the superclass handler is active keeps the combo's items and text
         * instead of rebuilding and reselecting them.
         */
        private class GlobalFontEventListener extends InlineComboProperty.EventListener
        {
            public GlobalFontEventListener(Combo combo)
            {
                super(combo);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                fSuppressSelection = true;
                super.widgetDefaultSelected(e);
                fSuppressSelection = false;
            }
        }

        /**
         * Reentrancy guard for updateAttribute: a call made while an update is already in progress
         * does nothing.
         */
        private boolean isEditing = false;
        /**
         * True only during GlobalFontEventListener.widgetDefaultSelected; read by initialize to
         * skip repopulating and reselecting.
         */
        private boolean fSuppressSelection;

        public GlobalFontComboProperty(String toolTip, Image image, String[] data)
        {
            super(toolTip, image, data);
            // fOldValue starts empty, so a failed first edit restores an empty combo text.
            fOldValue = "";
        }

        protected void createControl(Composite parent)
        {
            super.createControl(parent);
        }

        @Override
		protected InlineComboProperty.EventListener createComboProxy(Combo combo)
        {
            return new GlobalFontEventListener(combo);
        }

        /**
         * Rebinds to a new model with a null composite. Both font caches are set to null before
         * createFontsList calls initializeFonts for the new model's project, and the rebuilt list
         * becomes the combo data.
         */
        public void connect(IPropertiesModel model)
        {
            super.connect(null, model);

            fModel = model;
            builtinFonts = null;
            systemFonts = null;
            fFontList = createFontsList(model);
            setData(fFontList);
        }

        /**
         * Both focus gain and loss switch the view to document actions, whereas
         * GlobalScaleProperty switches to form actions.
         */
        protected void doFocusGained()
        {
            AppearanceView.useDocumentActions();
        }

        protected void doFocusLost()
        {
            AppearanceView.useDocumentActions();
        }

        /**
         * The item argument is not used. The value comes from the global styles under fId, and a
         * missing aggregation or a missing value both become "". Unless suppressed, the items are
         * rebuilt from fData first so the selection can match a current entry.
         */
        protected void initialize(AttributeItem item)
        {
            if (!fSuppressSelection)
            {
                removeAll();
                for (int i = 0; i < fData.length; i++)
                    add(fData[i]);
            }

            IStylePropertyAggregation agg = ((ApplicationPropertiesModel)fModel).getGlobalStyles();
            Object value = null;
            if (agg != null)
            {
                value = agg.getPropertyValue(fId);
            }
            if (value == null)
            {
                value = "";
            }

            if (!fSuppressSelection && value instanceof String)
            {
                if (value instanceof String)
                {
                	// On Cocoa the value goes through superSetValueInternal, which selects only an
                	// exact match among the items instead of calling the inherited setValue.
                	if (isCocoa)
                	{
                		setValueSkippingCocoaRestriction((String)value);
                	}
                	else
                	{
                		setValue((String)value);
                	}
                }
            }
        }
        
        // refresh the font drop down and select the alias.
        private void refreshCombo(String inValue)
        {
        	this.removeAll();

        	fFontList = createFontsList(fModel);
        	setData(fFontList);

        	for (int i = 0; i < fData.length; i++)
        		add(fData[i]);
        	
        	if (isCocoa)
        	{
        		setValueSkippingCocoaRestriction(inValue);
        	}
        	else
        	{
            	setValue(inValue);        		
        	}
        	
        }
        
        // browse for a font file; return its path.
        private String browseForFile()
        {
        	FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
        	dialog.setFilterExtensions(FONT_FILES);
        	return dialog.open();
        }

        /**
         * Commits a combo choice as a global style change. Example: the user picks BROWSE_ITEM and
         * chooses "/fonts/a.ttf". value becomes that path and isEmbedding is true; the operation
         * runs, and on success the combo is rebuilt and shows appOp.getFontFamilyAlias() in place
         * of the path.
         */
        protected void updateAttribute(String value)
        {
            AppearanceViewOperation appOp = null;
            TriggeredOperations ops = null;
            IStatus success = Status.OK_STATUS;

            if (!isEditing)
            {
                isEditing = true;
                
                // whether the chosen font is embedded from a font file
                boolean isEmbedding = false;
                
                // if embedding, value is full (system) file path
                
                if (value != null && !value.equals(""))
                {
                    // Divider entries only separate groups and are never stored; the combo text
                    // goes back to the previous value.
                    if (isDividerItem(value))
                    {
                        comboProxy.setValue(fOldValue);
                    }
                    else
                    {
                    	ApplicationPropertiesModel model = (ApplicationPropertiesModel) fModel;
                    	
                    	// embedding a font file?
                        if (!fCombo.isDisposed() && fCombo.getText().equals(BROWSE_ITEM))
                        {
                        	// get file path from an open dialog
                        	value = browseForFile();
                        	isEmbedding = true;
                        }
                        
                        // A cancelled dialog gives null, so this branch is skipped and the else
                        // branch restores fOldValue as the combo text.
                        if (value != null && !value.equals(BROWSE_ITEM))
                        {
                            String currentValue = null;
                            // The attribute item's current string is compared with the new value,
                            // so choosing the value already stored creates no operation.
                            AttributeItem attributeByName = getAttributeItem(getId());
                            if (attributeByName != null)
                            {
                                currentValue = attributeByName.getStringValue();
                            }

                            if (currentValue == null || !currentValue.equals(value))
                            {
                                try
                                {
                                    // create the style change operation and hint that we're embedding so it knows
                                    appOp = new AppearanceViewOperation(model, fId, fOldValue, value);
                                    // Marks the operation as embedding, so it receives a file path
                                    // as its new value.
                                    appOp.setIsEmbedOperation(isEmbedding);
                                    
                                    // Operations that stay internal run directly. External ones
                                    // are wrapped in TriggeredOperations tied to the shared
                                    // history, so they can be added to that history after they
                                    // succeed.
                                    if (!appOp.willBeExternal(fId))
                                    {
                                        success = appOp.execute(null, null);
                                    } 
                                    else 
                                    {
                                        ops = new TriggeredOperations(appOp, OperationHistoryFactory.getOperationHistory());
                                        // When the wrapper cannot execute, the history's currently
                                        // open EXECUTE operation is closed, flagged as not OK and
                                        // not added, before the execute attempt.
                                        if (!ops.canExecute())
                                        {
                                            OperationHistoryFactory.getOperationHistory().closeOperation(false, false, IOperationHistory.EXECUTE);
                                        }
                                        success = ops.execute(null, null);
                                    }
                                }
                                catch (ExecutionException e)
                                {
                                    // Both exception kinds set CANCEL_STATUS, so the finally block
                                    // takes its failure branch and restores the old text.
                                    success = Status.CANCEL_STATUS;
                                    GlobalLog.log(e.getMessage(), e);
                                }
                                catch (Exception e)
                                {
                                    success = Status.CANCEL_STATUS;
                                    GlobalLog.log(e.getMessage(), e);
                                }
                                finally
                                {
                                    // Success branch, taken only when the status is OK and an
                                    // operation was created.
                                    if (success.equals(Status.OK_STATUS) && appOp != null)
                                    {
                                        // if we're external, add the context and then add to history.
                                        if (appOp.isExternalOperation() && ops != null)
                                        {
                                            // Ties the wrapped operation to the source viewer's
                                            // undo manager before adding it to the history, so it
                                            // is grouped with that editor's undo stack.
                                            ops.addContext(new ObjectUndoContext(((MXMLCodeEditor.MXMLSourceViewer)fModel.getEditor().getISourceViewer()).getUndoManager()));
                                            OperationHistoryFactory.getOperationHistory().add(ops);
                                        }

                                        // embedding a font file? then refresh the drop down and select the new font.

                                        if (isEmbedding)
                                        {
                                        	// The embed operation produces an alias for the new
                                        	// font. The rebuilt combo selects that alias, and
                                        	// focus returns to the combo.
                                        	refreshCombo(appOp.getFontFamilyAlias());
                                        	fCombo.forceFocus();
                                        }                                        
                                    }
                                    else
                                    {
                                    	// Failure: put back the text shown before this edit and
                                    	// close any open EXECUTE operation without adding it.
                                    	fCombo.setText(fOldValue);
                                        OperationHistoryFactory.getOperationHistory().closeOperation(false, false, IOperationHistory.EXECUTE);                                    	
                                    }
                                    
                                    // Runs on success and on failure alike, leaving document
                                    // actions active.
                                    AppearanceView.useDocumentActions();
                                }
                            }
                        }
                        else
                            fCombo.setText(fOldValue);
                    }
                } else {
                    value = getDefaultValue();
                }
                isEditing = false;
            }
        }
        
        /**
         * Records the text shown before the change as fOldValue, so a later failed edit in
         * updateAttribute can restore it.
         */
        public void setValue(String value)
        {
            if (hasCombo())
                fOldValue = fCombo.getText();

            super.setValue(value);
        }
        
        /**
         * Same bookkeeping as setValue, but the selection goes through superSetValueInternal.
         */
        public void setValueSkippingCocoaRestriction(String value)
        {
        	if (hasCombo())
        		fOldValue = fCombo.getText();
        	
        	superSetValueInternal(value);
        }
        
        /**
         * Selects the first item that equals the value exactly, and only then pushes the value to
         * comboProxy. Example: items {"Arial", "Verdana"} with "Verdana" select index 1; "Foo"
         * leaves the combo unchanged. Null is treated as "".
         */
        public void superSetValueInternal(String value)
        {
        	if (hasCombo())
        	{
        		if (value == null)
        			value = "";

        		boolean valueFound = false;
        		String [] items = getItems();
        		for (int i = 0; i < items.length; i++)
        		{
        			if (items[i].equals(value))
        			{
        				select(i);
        				valueFound = true;
        				break;
        			}
        		}

        		if (valueFound)
        			comboProxy.setValue(value);
        	}
        }

        /**
         * Default for an empty value comes from GlobalPropertyUtility for this style id.
         */
        protected String getDefaultValue()
        {
            return GlobalPropertyUtility.getDefaultStyleValue(fModel, fId);
        }
    }

    /**
     * Font-size scale bound to the global styles: it reads the stored value, validates and commits
     * edits as style operations, and keeps fOldValue for reset.
     */
    protected class GlobalScaleProperty extends ScaleProperty
    {
        public GlobalScaleProperty(String id, String name, int min, int max, int increment)
        {
            super(id, name, min, max, increment);
        }

        public GlobalScaleProperty(String id, String toolTip, Image image, int min, int max, int increment)
        {
            super(id, toolTip, image, min, max, increment);
        }

        /**
         * Reads fId from the global styles ("" when there is no aggregation or no value) and
         * records it in fOldValue before showing it, so reset has something to return to.
         */
        public void initialize(AttributeItem item)
        {
            IStylePropertyAggregation agg = ((ApplicationPropertiesModel)fModel).getGlobalStyles();
            Object value = null;
            if (agg != null)
            {
                value = agg.getPropertyValue(fId);
            }
            if (value == null)
            {
                value = "";
            }

            if (value instanceof String)
            {
                fOldValue = (String)value;
                setValue((String)value);
            }
        }

        /**
         * Puts fOldValue back in the text field and then clears it, so a second reset without a
         * new value writes "".
         */
        protected void reset()
        {
            if (fOldValue != null)
                textProxy.setValue(fOldValue);
            fOldValue = "";
        }

        /**
         * An empty entry becomes the default value, and an unset stored value is treated as that
         * same default. Example: entry "" with default "12" and nothing stored gives value "12"
         * and currentValue "12", so nothing happens. Entry "14" with nothing stored leaves
         * currentValue null, so a change is made from "".
         */
        protected void updateAttribute(String value)
        {
            String defaultValue = null;
            if (value == null || value.equals(""))
            {
                defaultValue = getDefaultValue();
                value = defaultValue;
            }

            Object currentValue = ((ApplicationPropertiesModel)fModel).getGlobalStyles().getPropertyValue(fId);

            if (currentValue == null)
                currentValue = defaultValue;

            AppearanceViewOperation appOp = null;
            TriggeredOperations ops = null;
            IStatus success = Status.OK_STATUS;

            if (!value.equals(currentValue))
            {
                // Skips work when the held item already has this string.
                if (fItem == null || !fItem.getStringValue().equals(value))
                {
                    AttributeItem attributeByName = getAttributeItem(getId());
                    fItem = attributeByName;
                    fItem.setValue(value);

                    // An invalid value shows an error dialog and creates no operation.
                    if (!fItem.hasValidValue())
                    {
                        showErrorDialog();
                    }
                    else
                    {
                        // The scale position and text are snapshotted before the operation, so the
                        // failure branch can restore exactly what was shown.
                        int localScale = fScale.getSelection();
                        String localString = fText.getText();

                        try
                        {
                            ApplicationPropertiesModel model = (ApplicationPropertiesModel) fModel;
                            // The operation's old value is the stored style, or "" when nothing
                            // was stored.
                            appOp = new AppearanceViewOperation(model, fId, currentValue == null ? "" : currentValue.toString(), value);

                            // Same internal-versus-external split as the font combo, without
                            // closing an open operation first.
                            if (!appOp.willBeExternal(fId))
                            {
                                success = appOp.execute(null, null);
                            } 
                            else 
                            {
                                ops = new TriggeredOperations(appOp, OperationHistoryFactory.getOperationHistory());
                                success = ops.execute(null, null);
                            }
                        }
                        catch (ExecutionException e)
                        {
                            success = Status.CANCEL_STATUS;
                            GlobalLog.log(e.getMessage(), e);
                        }
                        finally
                        {
                            if (success.equals(Status.OK_STATUS) && appOp != null)
                            {
                                // if we're external, add the context and then add to history.
                                if (appOp.isExternalOperation() && ops != null)
                                {
                                    ops.addContext(new ObjectUndoContext(((MXMLCodeEditor.MXMLSourceViewer)fModel.getEditor().getISourceViewer()).getUndoManager()));
                                    OperationHistoryFactory.getOperationHistory().add(ops);
                                }
                            }
                            else
                            {
                                // Failure or no operation: restore the snapshot so the control
                                // matches the unchanged style.
                                fScale.setSelection(localScale);
                                if (localString != null)
                                    fText.setText(localString);
                            }

                            AppearanceView.useDocumentActions();
                        }
                        // fOldValue holds the applied value, or after a failure the value before
                        // this change, with an empty string when it was unset. reset uses it.
                        fOldValue = success.equals(Status.OK_STATUS) ? value : (currentValue == null ? "" : currentValue.toString());
                    }
                }
            }
        }

        /**
         * The literal string "null" is treated like a missing default, and both give "".
         */
        protected String getDefaultValue()
        {
            String defaultValue = GlobalPropertyUtility.getDefaultStyleValue(fModel, fId);
            return defaultValue != null && !defaultValue.equals("null") ? defaultValue : "";
        }

        /**
         * The scale uses form actions on focus gain and loss, unlike the font combo.
         */
        protected void doFocusGained()
        {
            AppearanceView.useFormActions();
        }

        protected void doFocusLost()
        {
            AppearanceView.useFormActions();
        }

    }

    public GlobalFontSection()
    {
        super(true);
    }

    /**
     * The font-family combo, also kept in propertyList.
     */
    private StaticListProperty fFontFamily;
    /**
     * The most recent list from createFontsList, also given to the combo as its data.
     */
    private String[] fFontList;

    /**
     * Builds the combo entries in order: font-directive aliases, a divider only if at least one
     * alias was added, every built-in font, a divider, then BROWSE_ITEM. Example: aliases "A", "A"
     * and "" give ["A", divider, built-ins..., divider, BROWSE_ITEM]. With no aliases the list
     * starts directly with the built-ins.
     */
    protected String[] createFontsList(IPropertiesModel model)
    {
        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(
                model.getDesignModel().getTextProvider().getProject());
        initializeFonts(isMobileProject(project));
        // The lower-case lookup map is rebuilt on every call from the built-in fonts, plus the
        // system fonts when they were loaded.
        lcaseFontsMap = new HashMap<String, String>();
        addToLcaseMap(builtinFonts);
        if (systemFonts != null)
            addToLcaseMap(systemFonts);

        ArrayList<String> fonts = new ArrayList<String>();

        // fonts declared through font directives are listed first
        IStyleRuleAggregation embeddedFonts = ((ApplicationPropertiesModel) model).getFontDirectives();
        // An empty property map is passed, and the returned rules are then checked one by one for
        // a fontFamily property.
        HashMap<String, String> properties = new HashMap<String, String>();
        Set<IStyleRule> embedRules = embeddedFonts.getRulesWithProperties(properties);
        boolean added = false;
        for (IStyleRule rule : embedRules)
        {
        	IStyleProperty property = rule.getProperty("fontFamily");

        	if (property != null)
        	{
        		String fontAlias = property.getStringValue();

        		// Skips repeated, null and empty aliases, so each alias appears once.
        		if (!fonts.contains(fontAlias) && fontAlias != null && !fontAlias.equals(""))
        		{
        			fonts.add(fontAlias);
        			added = true;
        		}
        	}
        }

        if (added)
        {
            fonts.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
        }

        for (Iterator<String> it = builtinFonts.iterator(); it.hasNext();)
        {
            fonts.add(it.next());
        }

        fonts.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$

        // add the [Browse] option
        fonts.add(BROWSE_ITEM);
        
        return fonts.toArray(new String[fonts.size()]);
    }

    /**
     * Reconnects every property collected by connect(Composite, model) to the new model; the font
     * combo's override passes a null composite.
     */
    public void connect(IPropertiesModel model)
    {
        for (Object element : propertyList)
        {
            IProperty property = (IProperty)element;
            property.connect(model);
        }
    }
    
    /** 
     * True when running on Mac OS X with a windowing system other than Carbon.
     */
    private static final boolean isCocoa = Platform.OS_MACOSX.equals(Platform.getOS()) && !Platform.WS_CARBON.equals(Platform.getWS());
    
    // special string denoting click for browse.
    public static final String BROWSE_ITEM = Messages.getString("appearance.style.font.browse");
    /**
     * A single dialog filter whose pattern lists both extensions separated by a semicolon, so one
     * filter matches either kind of file.
     */
    public static final String[] FONT_FILES = new String[]{"*.otf; *.ttf"};

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.css.editor.ui.pi.form.controls.FontSection#connect(org.eclipse.swt.widgets.Composite, com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel)
     */
    public void connect(Composite container, IPropertiesModel model)
    {
        // Only application (MXML) models are supported.
        assert (model instanceof ApplicationPropertiesModel);

        // Stored before createFontsList and the properties run, because the nested properties cast
        // fModel to ApplicationPropertiesModel.
        fModel = model;
        
        String baseClassName = model.getCommonBaseClass();
        // Decides below whether the strikeout (lineThrough) toggle stays enabled.
        final boolean showGumboStyles = MXMLQueries.isSparkComponent(baseClassName, fModel.getCodeModelProject());

        Composite parent = new Composite(container, SWT.NONE);
        parent.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, true, false));
        // Three-column grid with no outer margins except 5 pixels at the bottom; the controls
        // below fill it in creation order.
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 0;
        layout.marginBottom = 5;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        parent.setLayout(layout);
        fParent = parent;

        // Combobox of font families
        fFontList = createFontsList(model);
        // The combo is created with the freshly built list and made editable, so a family name can
        // be typed as well as picked.
        fFontFamily = new GlobalFontComboProperty(CommonMessages.getString("StyleContent.FontFamily"), null, fFontList); //$NON-NLS-1$
        fFontFamily.setIsEditable(true);
        fFontFamily.setShouldDisplayLabel(false);
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true,
                false);
        fFontFamily.setLayoutDataOnCombo(gd);
        fFontFamily.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, true, false));
        fFontFamily.connect(parent, model);
        fFontFamily.setEnabled(true);
        propertyList.add(fFontFamily);

        // Scale property for font size.
        ScaleProperty fontSize = new GlobalScaleProperty("fontSize", CommonMessages.getString("StyleContent.FontSize"), 6, 36, 1); //$NON-NLS-1$
        fontSize.setShouldDisplayLabel(false);

        // On Mac OS X the size text field gets a wider minimum (32 rather than 25).
        if ((Platform.getOS()).equals(Platform.OS_MACOSX))
        {
            // The text size is the minimum size that the field becomes if the
            // total size of the section is less than that width.
			fontSize.setTextSize(32);
        }
        else
        {
			fontSize.setTextSize(25);
        }

        fontSize.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, false, false, 1, 1));

        // Default value
        fontSize.setDefaultValue(model.getDefaultValue(model.getAttributeByName("fontSize")));

        // Connect this to the model and parent composite.
        fontSize.connect(parent, model);
		fontSize.setData("name", "fontStyleSize");
        fontSize.setEnabled(true);

        // Add the font size to propery list
        propertyList.add(fontSize);

        // createMainColorControl connects the colour property and adds it to propertyList itself,
        // so it is not added again here.
        ColorProperty fontColor = createMainColorControl(parent, model, propertyList);
        fontColor.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, true, false));
        fontColor.setData("name", "color");
        
        fontStyles = new GlobalButtonBarProperty(parent, 8, 1);
        // Each toggle names a style property, its unselected value, its selected value, three
        // images and a tooltip; bold writes fontWeight "bold", or "normal" when cleared.
        ToggleButton boldButton = fontStyles.addToggleButton(
									"fontWeight",
									"normal",
									"bold",
									FlexImageDatabase.get("C_Bold_md.png"),
									FlexImageDatabase.get("C_Bold_md_down.png"),
									FlexImageDatabase.get("C_Bold_md_D.png"),
									CommonMessages.getString("StyleContent.bold")); //$NON-NLS-1$
        
		boldButton.setData("name", "fontStyleButtonBold");
        
        ToggleButton italicButton = fontStyles.addToggleButton(
									 "fontStyle",
									 "normal",
									 "italic",
									 FlexImageDatabase.get("C_Italics_md.png"),
									 FlexImageDatabase.get("C_Italics_md_down.png"),
									 FlexImageDatabase.get("C_Italics_md_D.png"),
									 CommonMessages.getString("StyleContent.italic")); //$NON-NLS-1$
		
		italicButton.setData("name", "fontStyleButtonItalic");
        
        ToggleButton underlineButton = fontStyles.addToggleButton(
									   "textDecoration",
									   "none",
									   "underline",
									   FlexImageDatabase.get("C_Underline_md.png"),
									   FlexImageDatabase.get("C_Underline_md_down.png"),
									   FlexImageDatabase.get("C_Underline_md_D.png"),
									   CommonMessages.getString("StyleContent.underline")); //$NON-NLS-1$
		
		underlineButton.setData("name", "fontStyleButtonUnderline");

		// Strikeout uses "false" and "true" for lineThrough, unlike the other toggles, which use
		// "normal" or "none".
		ToggleButton strikeoutButton = fontStyles.addToggleButton(
										"lineThrough",
										"false",
										"true",
										FlexImageDatabase.get("C_Strikeout_md.png"),
										FlexImageDatabase.get("C_Strikeout_md_down.png"),
										FlexImageDatabase.get("C_Strikeout_md_D.png"),
										CommonMessages.getString("StyleContent.strikeout")); //$NON-NLS-1$
		
		strikeoutButton.setData("name", "fontStyleButtonStrikeout");

        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData.horizontalIndent = 2;
        fontStyles.setLayoutData(layoutData);
        fontStyles.setEnabled(true);
        if (!showGumboStyles)
        {
	        // When the base class is not reported as a Spark component, the lineThrough button is
	        // disabled, though it stays in the bar.
	        fontStyles.getButtonBar().setButtonEnabled("lineThrough", false);  
        }

        // Connect the button bar property
        fontStyles.connect(model);

        // Add the bar item to the property list
        propertyList.add(fontStyles);

        // After a direct click on a style toggle, embedToggled runs only when the embed checkbox
        // exists and is selected.
        fontStyles.addDirectClickListener(new IClickListener()
        {
        	public void clicked(AbstractButton button)
			{
				// only do this if it's shown
				if (chkEmbed == null)
					return;

				if (!chkEmbed.getSelection())
					return;

				embedToggled();
			}

			public void doubleClicked(AbstractButton button) {}
        });
        
        // Add the vertical alignment property prior to horizontal alignment
        ButtonBarProperty valignment = new GlobalButtonBarProperty(parent, 24, 1);
        
		// Radio buttons in one bar share the "verticalAlign" property, and each button stores its
		// own value: top, middle, bottom or justify.
		ToggleButton topButton = valignment
									.addRadioButton("verticalAlign",
													"top",
													FlexImageDatabase.get("valign-top.png"),
													FlexImageDatabase.get("valign-top-down.png"),
													FlexImageDatabase.get("valign-top-d.png"),
													CommonMessages.getString("StyleContent.verticalTop")); //$NON-NLS-1$

		topButton.setData("name", "verticalAlignButtonTop");

		ToggleButton middleButton = valignment
									.addRadioButton("verticalAlign",
													"middle",
													FlexImageDatabase.get("valign-center.png"),
													FlexImageDatabase.get("valign-center-down.png"),
													FlexImageDatabase.get("valign-center-d.png"),
													CommonMessages.getString("StyleContent.verticalMiddle")); //$NON-NLS-1$

		middleButton.setData("name", "verticalAlignButtonMiddle");

		ToggleButton bottomButton = valignment
									.addRadioButton("verticalAlign",
													"bottom",
													FlexImageDatabase.get("valign-bottom.png"),
													FlexImageDatabase.get("valign-bottom-down.png"),
													FlexImageDatabase.get("valign-bottom-d.png"),
													CommonMessages.getString("StyleContent.verticalBottom")); //$NON-NLS-1$

		bottomButton.setData("name", "verticalAlignButtonBottom");

		ToggleButton justifyButton = valignment
									.addRadioButton("verticalAlign",
													"justify",
													FlexImageDatabase.get("valign-justify.png"),
													FlexImageDatabase.get("valign-justify-down.png"),
													FlexImageDatabase.get("valign-justify-d.png"),
													CommonMessages.getString("StyleContent.verticalJustify")); //$NON-NLS-1$

		justifyButton.setData("name", "verticalAlignButtonJustify");

        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        valignment.setLayoutData(gd);

        // Connect the button bar property
        valignment.connect(container, model);
        // Vertical alignment is connected with the outer container rather than parent, but it is
        // laid out in parent.
        valignment.setEnabled(true);

        // Add the bar item to the property list
        propertyList.add(valignment);

        // Add the alignment property 
        ButtonBarProperty alignment = new GlobalButtonBarProperty(parent, 24, 1);
		// Horizontal alignment radio buttons write "textAlign" as left, center or right.
		ToggleButton leftButton = alignment.addRadioButton(
										"textAlign",
										"left",
										FlexImageDatabase.get("align-left.png"),
										FlexImageDatabase.get("align-left-down.png"),
										FlexImageDatabase.get("align-left-d.png"),
										CommonMessages.getString("StyleContent.AlignLeft")); //$NON-NLS-1$
		
		leftButton.setData("name", "alignButtonLeft");
        
		ToggleButton centerButton = alignment.addRadioButton(
										"textAlign",
										"center",
										FlexImageDatabase.get("align-center.png"),
										FlexImageDatabase.get("align-center-down.png"),
										FlexImageDatabase.get("align-center-d.png"),
										CommonMessages.getString("StyleContent.AlignCenter")); //$NON-NLS-1$
		
		centerButton.setData("name", "alignButtonCenter");

		ToggleButton rightButton = alignment.addRadioButton(
								   "textAlign",
								   "right",
								   FlexImageDatabase.get("align-right.png"),
								   FlexImageDatabase.get("align-right-down.png"),
								   FlexImageDatabase.get("align-right-d.png"),
								   CommonMessages.getString("StyleContent.AlignRight")); //$NON-NLS-1$
	
		rightButton.setData("name", "alignButtonRight");

        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        alignment.setLayoutData(gd);
    	// Connect the button bar property
        alignment.connect(container, model);
        alignment.setEnabled(true);

        // Add the bar item to the property list
        propertyList.add(alignment);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.css.editor.ui.pi.form.controls.FontSection#createMainColorControl(org.eclipse.swt.widgets.Composite, com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel, java.util.List)
     */
    protected ColorProperty createMainColorControl(Composite parent, IPropertiesModel model, List<IProperty> propertyList)
    {
        // The colour property is the global variant bound to the "color" style. It is connected,
        // sized with the shared swatch width, enabled and registered in propertyList before being
        // returned.
        ColorProperty fontColor = new GlobalColorProperty("color", CommonMessages.getString("StyleContent.FontColor"), (Image)null);
        fontColor.connect(parent, model);
        fontColor.setSwatchWidth(StyleContent.DEFAULT_SWATCH_WIDTH);
        fontColor.setEnabled(true);
        propertyList.add(fontColor);
        return fontColor;
    }
}

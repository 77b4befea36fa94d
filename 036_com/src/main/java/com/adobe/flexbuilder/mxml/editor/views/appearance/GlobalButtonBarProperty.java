/*
 * Toggle and radio buttons in a button bar are driven by the application's global styles instead
 * of the attribute item passed to initialize. Each change is written back through an
 * AppearanceViewOperation. It runs directly, or, when it will be external, wrapped in
 * TriggeredOperations, which is then added to the operation history with an undo context for the
 * source viewer's undo manager. If the update fails, the bar is set back. addRadioButton creates
 * one shared GlobalRadioProperty for the whole group, while addToggleButton registers a separate
 * GlobalToggleProperty for each button name. Gaining or losing focus switches AppearanceView to
 * form actions, and every update ends by switching it to document actions.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ButtonBarProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.views.appearance.undo.AppearanceViewOperation;
import com.adobe.flexbuilder.mxmlmodel.styles.IStylePropertyAggregation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.controls.ToggleButton;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.TriggeredOperations;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class GlobalButtonBarProperty extends ButtonBarProperty
{
    /**
     * Each toggle button gets one of these, which maps the button's pressed state to its own style
     * value: downValue when pressed.
     */
    protected class GlobalToggleProperty extends ToggleProperty
    {
        /**
         * Holds the id given to the constructor; it is both the button key in fBar and the style
         * name read from and written to the global styles.
         */
        private String fId;

        public GlobalToggleProperty(String id, String upValue, String downValue)
        {
            super(id, upValue, downValue);
            this.fId = id;
        }

        @Override
        public void disconnect()
        {
            // The button is deselected before the superclass disconnects, so a disconnected
            // property leaves no button pressed.
            fBar.setButtonSelected(fId, false);
            super.disconnect();
        }

        // here is where we override to take it from app
        @Override
        public void initialize(AttributeItem attr)
        {
            // If there are no global styles, or the value is not a String, the button keeps
            // whatever state it had.
            IStylePropertyAggregation globalStyles = ((ApplicationPropertiesModel) fModel).getGlobalStyles();
            Object valueObject = null;
            if (globalStyles != null)
            {
                valueObject = globalStyles.getPropertyValue(fId);
            }
            if (valueObject instanceof String)
            {
                updateFromString((String) valueObject);
            }
        }

        @Override
        protected void updateFromString(String value)
        {
            // A data-binding expression has no pressed state, so it is shown as the tooltip and
            // the button is left unpressed.
            if (!AttributeItem.valueIsADataBinding(value))
            {
                if (value == null || value.length() == 0)
                {
                    // An unset style falls back to its default; if that default equals downValue,
                    // the button shows as pressed.
                    value = getDefaultValue();
                }
                // The button is pressed only on an exact match with downValue; any other string,
                // upValue included, leaves it unpressed.
                fBar.setButtonSelected(fId, value.equals(downValue));
            }
            else
            {
                fBar.setButtonToolTip(fId, value);
                fBar.setButtonSelected(fId, false);
            }
        }

        @Override
        protected void updateAttribute(String value)
        {
            // a null value is treated as "" (nothing specified)
            if (value == null)
            {
                value = "";
            }

            // The current value is the attribute item's string; with no item it stays null, and
            // null always counts as a change below.
            String attributeValue = null;
            AttributeItem attr = getAttributeItem(this.getId());
            if (attr != null)
            {
                attributeValue = attr.getStringValue();
            }

            AppearanceViewOperation operation = null;
            TriggeredOperations undo = null;
            IStatus status = Status.OK_STATUS; // start out happy

            // only execute operation if the new value is different
            if (attributeValue == null || !attributeValue.equals(value))
            {

                // The selection is read before the operation runs so that the failure branch can
                // set the button from it.
                boolean tempWasSelected = fBar.getButtonSelected(fId);
                try
                {
                    // setup and execute the operation,
                    // through a triggered operation if it will be external.
                    ApplicationPropertiesModel contribution = (ApplicationPropertiesModel) fModel;
                    // The old value passed in is the attribute item's string, which may be null,
                    // and the new value is the one normalized above.
                    operation = new AppearanceViewOperation(contribution, fId, attributeValue, value);
                    undo = null;
                    // Operations that stay internal run directly; external ones are wrapped so
                    // that, after they succeed, they can be added to the history.
                    if (!operation.willBeExternal(this.fId))
                    {
                        status = operation.execute(null, null);
                    }
                    else
                    {
                        undo = new TriggeredOperations(operation, OperationHistoryFactory.getOperationHistory());
                        status = undo.execute(null, null);
                    }
                }
                catch (ExecutionException e)
                {
                    // The exception is logged and turned into CANCEL_STATUS, so the finally block
                    // takes the failure branch.
                    status = Status.CANCEL_STATUS;
                    GlobalLog.log(e.getMessage(), e);
                }
                finally
                {

                    // if undo exists make sure it gets into the undohistory
                    if (!status.equals(Status.OK_STATUS) || (operation == null))
                    {
                        // The failure branch runs on any status other than OK; layout and redraw
                        // refresh the bar after its button changes.
                        fBar.setButtonSelected(fId, !tempWasSelected);
                        fBar.layout();
                        fBar.redraw();
                    }
                    else if (operation.isExternalOperation() && (undo != null))
                    {
                        // Only a successful external operation reaches the history, tagged with
                        // the source viewer's undo manager as its context.
                        undo.addContext(new ObjectUndoContext(((MXMLCodeEditor.MXMLSourceViewer) fModel.getEditor().getISourceViewer())
                                .getUndoManager()));
                        OperationHistoryFactory.getOperationHistory().add(undo);
                    }
                    // This runs on success and on failure alike.
                    AppearanceView.useDocumentActions();
                }
            }
        }

        @Override
        protected String getDefaultValue()
        {
            // The default is looked up through GlobalPropertyUtility for this model and style id,
            // not a fixed constant.
            return GlobalPropertyUtility.getDefaultStyleValue(fModel, fId);
        }

        @Override
        protected void doFocusGained()
        {
            AppearanceView.useFormActions();
        }

        @Override
        protected void doFocusLost()
        {
            AppearanceView.useFormActions();
        }

    }

    /**
     * One instance serves the whole radio group; the style value is the key of the selected
     * button.
     */
    protected class GlobalRadioProperty extends RadioProperty
    {
        public GlobalRadioProperty(String name)
        {
            super(name);
        }

        @Override
        public void reset()
        {
            // Resets the whole bar; updateAttribute relies on this to roll back a failed change.
            fBar.reset();
        }

        // here is where we override to take it from app
        @Override
        public void initialize(AttributeItem attr)
        {
            // Unlike the toggle, a missing or non-string value here clears every radio button.
            IStylePropertyAggregation globalStyles = ((ApplicationPropertiesModel) fModel).getGlobalStyles();
            Object valueObject = null;
            if (globalStyles != null)
            {
                valueObject = globalStyles.getPropertyValue(fId);
            }
            if (valueObject instanceof String)
            {
                updateFromString((String) valueObject);
            }
            else
            {
                // Without a string value no choice applies, so every radio button is deselected.
                for (String id : fBar.getButtons())
                {
                    fBar.setButtonSelected(id, false);
                }
            }
        }

        @Override
        protected void updateAttribute(String value)
        {
            // a null value is treated as "" (nothing specified)
            if (value == null)
            {
                value = "";
            }

            String attributeValue = null;
            AttributeItem attr = getAttributeItem(this.getId());
            if (attr != null)
            {
                attributeValue = attr.getStringValue();
            }

            AppearanceViewOperation operation = null;
            TriggeredOperations undo = null;
            IStatus status = Status.OK_STATUS; // start out happy

            // only execute operation if the new value is different
            if (attributeValue == null || !attributeValue.equals(value))
            {
                try
                {
                    // setup and execute the operation,
                    // through a triggered operation if it will be external.
                    ApplicationPropertiesModel contribution = (ApplicationPropertiesModel) fModel;
                    // Built the same way as in the toggle property: the attribute item's string is
                    // the old value and the normalized value is the new one.
                    operation = new AppearanceViewOperation(contribution, fId, attributeValue, value);
                    undo = null;
                    if (!operation.willBeExternal(this.fId))
                    {
                        status = operation.execute(null, null);
                    }
                    else
                    {
                        undo = new TriggeredOperations(operation, OperationHistoryFactory.getOperationHistory());
                        status = undo.execute(null, null);
                    }
                }
                catch (ExecutionException e)
                {
                    status = Status.CANCEL_STATUS;
                    GlobalLog.log(e.getMessage(), e);
                }
                finally
                {

                    // if undo exists make sure it gets into the undohistory
                    if (!status.equals(Status.OK_STATUS) || (operation == null))
                    {
                        // After a failure, the whole bar is reset rather than one button being
                        // restored.
                        reset();
                    }
                    else if (operation.isExternalOperation() && (undo != null))
                    {
                        undo.addContext(new ObjectUndoContext(((MXMLCodeEditor.MXMLSourceViewer) fModel.getEditor().getISourceViewer())
                                .getUndoManager()));
                        OperationHistoryFactory.getOperationHistory().add(undo);
                    }
                    AppearanceView.useDocumentActions();
                }
            }
        }

        @Override
        protected String getDefaultValue()
        {
            return GlobalPropertyUtility.getDefaultStyleValue(fModel, fId);
        }

        @Override
        protected void doFocusGained()
        {
            AppearanceView.useFormActions();
        }

        @Override
        protected void doFocusLost()
        {
            AppearanceView.useFormActions();
        }
    }

    public GlobalButtonBarProperty(Composite parent, int columns, int span)
    {
        super(parent, columns, span);
    }

    @Override
    public ToggleButton addRadioButton(String propertyName, String radioValue, Image image, Image image2,
            Image disabledImage, String tooltip)
    {
        // The radio value becomes the button key, so the selected button identifies the style
        // value.
        ToggleButton button = fBar.addToggleButton(radioValue, image, image2, disabledImage, Property.formatTooltip(tooltip));
        if (fProperty == null)
        {
            // Radio and toggle buttons cannot mix in one bar: no toggle properties may exist when
            // the first radio button arrives.
            assert fProperties.size() == 0;
            // Only the first radio button creates the property; later ones join the same group
            // under that property name.
            fProperty = new GlobalRadioProperty(propertyName);
        }
        return button;
    }

    @Override
    public ToggleButton addToggleButton(String name, String value1, String value2, Image image, Image image2,
            Image disabledImage, String tooltip)
    {
        ToggleButton button = fBar.addToggleButton(name, image, image2, disabledImage, Property.formatTooltip(tooltip));
        // A toggle may not be added once a radio group exists.
        assert fProperty == null;
        // Each toggle is registered under its own name with its own up and down values.
        fProperties.put(name, new GlobalToggleProperty(name, value1, value2));
        return button;
    }
}

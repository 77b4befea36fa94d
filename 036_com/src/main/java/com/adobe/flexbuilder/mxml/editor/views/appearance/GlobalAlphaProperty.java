package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.AlphaProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.views.appearance.undo.AppearanceViewOperation;
import com.adobe.flexbuilder.mxmlmodel.styles.IStylePropertyAggregation;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.TriggeredOperations;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Alpha slider bound to the application's global styles instead of a selected component's
 * attribute; an empty value stands for "nothing specified" and "1.0" is the default.
 */
public class GlobalAlphaProperty extends AlphaProperty
{
    public GlobalAlphaProperty(String attributeName, String label)
    {
        super(attributeName, label, null);
    }

    @Override
    public void initialize(AttributeItem attr)
    {
        // Mod from super class.
        // Slider doesn't like (null, "", and the default of 1.0 all at once...
        // "" means - nothing specified
        // 1.0 means - has default value
        // otherwise, has a numeric value.
        // null means nothing.
        IStylePropertyAggregation globalStyles = ((ApplicationPropertiesModel) fModel).getGlobalStyles();
        // Missing global styles or a missing property both end up as "", so the slider shows the
        // unspecified state rather than receiving null.
        Object valueObject = null;
        if (globalStyles != null)
        {
            valueObject = globalStyles.getPropertyValue(fId);
        }
        if (valueObject == null)
        {
            valueObject = "";
        }
        // Non-string style values are ignored, leaving the slider and the remembered old value
        // untouched.
        if (valueObject instanceof String)
        {
            fOldValue = (String) valueObject;
            setValue((String) valueObject);
        }

    }

    /**
     * Applies the new value to the global styles through an undoable operation and restores the slider if it fails.
     */
    @Override
    protected void updateAttribute(String stringValue)
    {
        // Mod from super class.
        // Slider doesn't like (null, "", and the default of 1.0 all at once...
        // "" means - nothing specified
        // 1.0 means - has default value
        // otherwise, has a numeric value.
        // null means nothing.
        String wasValue = null;
        // An empty or null request becomes the default "1.0"; wasValue keeps it so a missing
        // stored value compares equal below and no operation runs.
        if (stringValue == null || stringValue.equals(""))
        {
            wasValue = getDefaultValue();
            stringValue = wasValue;
        }

        IStylePropertyAggregation globalStyles = ((ApplicationPropertiesModel) fModel).getGlobalStyles();
        // Unlike initialize, this assumes global styles exist and would throw if getGlobalStyles
        // returned null.
        Object valueObject = globalStyles.getPropertyValue(fId);
        if (valueObject == null)
        {
            valueObject = wasValue;
        }

        AppearanceViewOperation operation = null;
        TriggeredOperations undo = null;
        IStatus status = Status.OK_STATUS; // start out happy

        // only execute operation if the new value is different and not internal
        if (!stringValue.equals(valueObject) && (fItem == null || !fItem.getStringValue().equals(stringValue)))
        {
            // The attribute item is refetched and given the new value before validation, so an
            // invalid entry is still held by fItem when the error dialog shows.
            fItem = getAttributeItem(this.getId());
            fItem.setValue(stringValue);

            if (!fItem.hasValidValue())
            {
                showErrorDialog();
            }
            else
            {
                // Slider position and text are captured so they can be restored if the operation
                // fails.
                int oldSelection = fScale.getSelection();
                String oldText = fText.getText();
                try
                {
                    // setup and execute the operation,
                    // through a triggered operation if it will be external.
                    ApplicationPropertiesModel contribution = (ApplicationPropertiesModel) fModel;
                    operation = new AppearanceViewOperation(contribution, fId, (valueObject == null ? "" : valueObject.toString()),
                            stringValue);
                    undo = null;
                    // Operations that stay inside the view run directly; ones that touch the
                    // document go through a TriggeredOperations so they can be undone from the
                    // source editor.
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
                    // A thrown execution error is treated like a cancelled one, so the finally
                    // block rolls the controls back.
                    status = Status.CANCEL_STATUS;
                    GlobalLog.log(e.getMessage(), e);
                }
                finally
                {

                    // if undo exists make sure it gets into the undohistory
                    if (!status.equals(Status.OK_STATUS) || (operation == null))
                    {
                        fScale.setSelection(oldSelection);
                        if (oldText != null)
                        {
                            fText.setText(oldText);
                        }
                    }
                    else if (operation.isExternalOperation() && (undo != null))
                    {
                        // Binding the undo to the source viewer's undo manager lets Undo in the
                        // text editor reverse this style change.
                        undo.addContext(new ObjectUndoContext(((MXMLCodeEditor.MXMLSourceViewer) fModel.getEditor().getISourceViewer())
                                .getUndoManager()));
                        OperationHistoryFactory.getOperationHistory().add(undo);
                    }
                    // Runs on every path so keyboard actions go back to the document once the edit
                    // is finished.
                    AppearanceView.useDocumentActions();

                }

                // The newly applied value, or after a failure the stored one, is remembered so
                // reset() can return to it.
                fOldValue = status.equals(Status.OK_STATUS) ? stringValue : (valueObject == null ? "" : valueObject.toString());
            }
        }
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

    /**
     * Puts the last remembered value back into the text and clears the remembered value.
     */
    @Override
    protected void reset()
    {
        // After reset, fOldValue is "" rather than null, so a second reset sets the text to "".
        if (fOldValue != null)
        {
            textProxy.setValue(fOldValue);
        }
        fOldValue = "";
    }

    @Override
    protected String getDefaultValue()
    {
        return "1.0";
    }
}

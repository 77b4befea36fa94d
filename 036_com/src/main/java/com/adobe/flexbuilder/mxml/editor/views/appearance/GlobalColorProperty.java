/*
 * A color chooser is bound to a global style. initialize fills the chooser from the global styles,
 * treating a missing value as empty. updateAttribute, when the value differs from the attribute
 * item, runs an AppearanceViewOperation, either directly or, for external edits, wrapped in
 * TriggeredOperations and added to the history with the source viewer's undo context. On failure
 * the chooser is set back to the previous global value.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxml.editor.views.appearance.undo.AppearanceViewOperation;
import com.adobe.flexbuilder.mxmlmodel.styles.IStylePropertyAggregation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.commands.operations.TriggeredOperations;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class GlobalColorProperty extends ColorProperty
{

    public GlobalColorProperty(String name, String label, String allow)
    {
        super(name, label, allow);
    }

    public GlobalColorProperty(String attributeName, String label, Image preferredImage)
    {
        super(attributeName, label, preferredImage);
    }

    @Override
    protected void initialize(AttributeItem attr)
    {
        IStylePropertyAggregation globalStyles = ((ApplicationPropertiesModel) fModel).getGlobalStyles();
        Object valueObject = null;
        if (globalStyles != null)
        {
            valueObject = globalStyles.getPropertyValue(fId);
        }
        // Null becomes "" so that the chooser is cleared rather than keeping an earlier color; any
        // non-string value is skipped.
        if (valueObject == null)
        {
            valueObject = "";
        }

        if (valueObject instanceof String)
        {
            setValue((String) valueObject);
        }

    }

    @Override
    protected void updateAttribute(String value)
    {
        String attributeValue = null;
        AttributeItem attr = getAttributeItem(this.getId());
        if (attr != null)
        {
            attributeValue = attr.getStringValue();
        }

        AppearanceViewOperation operation = null;
        TriggeredOperations undo = null;
        IStatus status = Status.OK_STATUS; // start out happy
        // Changes are detected against the attribute item, not the global style; with equal
        // strings such as "#FF0000" and "#FF0000", nothing runs.
        if (attributeValue == null || !attributeValue.equals(value))
        {

            ApplicationPropertiesModel contribution = (ApplicationPropertiesModel) fModel;
            // The global style's current value serves as both the operation's old value and the
            // value to roll back to.
            Object valueObject = contribution.getGlobalStyles().getPropertyValue(fId);
            String previousValue = null;
            if (valueObject != null)
            {
                previousValue = valueObject.toString();
            }

            try
            {
                // setup and execute the operation,
                // through a triggered operation if it will be external.
                operation = new AppearanceViewOperation(contribution, fId, previousValue, value);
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

                // if undo exists make sure it gets into the undo history
                if (!status.equals(Status.OK_STATUS) || (operation == null))
                {
                    // Rollback writes the previous global value back to the chooser; that value is
                    // null when the style was unset.
                    fChooser.setStringValue(previousValue);
                }
                else if (operation.isExternalOperation() && (undo != null))
                {
                    // The viewer is cast to FlexSourceViewer to reach its undo manager for the
                    // history context.
                    undo.addContext(new ObjectUndoContext(
                            ((FlexSourceViewer) fModel.getEditor().getISourceViewer())
                                    .getUndoManager()));
                    OperationHistoryFactory.getOperationHistory().add(undo);
                }
                // Document actions are restored after every attempted update, whether it succeeded
                // or not.
                AppearanceView.useDocumentActions();
            }
        }
    }

    // have to override, gets default value out of styles.
    @Override
    protected String getDefaultValue()
    {
        // The default comes from the global style defaults for this id, not from the superclass.
        return GlobalPropertyUtility.getDefaultStyleValue(fModel, fId);
    }
}

/*
 * Sets a warning when the property's tag value is null, empty or only whitespace, picking the
 * Spark or non-Spark message from the owning node; a non-blank value leads to setWarning(null).
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

class DataBindingValidator extends Validator
{

    public void validate(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, DataGridColumnConfigTreeNode dataColumnConfigTreeNode)
    {
        String value = dgColumnProperty.getTagValue();
        String message = null;
        if (value == null || (value != null && value.trim().equals("")))
        {
            if (dataColumnConfigTreeNode.isSpark() == false)            
                message = ViewMessages.getString("DgColumnProperty.DataBinding.warningErrorMessage");
            else
                message = ViewMessages.getString("DgColumnProperty.DataBinding.warningErrorMessageSpark");
        }
        setWarning(message);
    }

}

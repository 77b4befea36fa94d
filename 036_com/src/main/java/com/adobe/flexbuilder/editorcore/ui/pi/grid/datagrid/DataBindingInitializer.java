/*
 * Gives data-binding properties no default value and limits their combo or text control to 500
 * characters; any other control kind is left unchanged.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

class DataBindingInitializer implements Initializer
{

    public String getDefaultValue()
    {     
        return null;
    }

    public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty,
        StandardSection.DgControl dgControl)
    {
        if (dgControl instanceof StandardSection.DgCombo)
            ((StandardSection.DgCombo)dgControl).setTextLimit(500);
        else if (dgControl instanceof StandardSection.DgText)
            ((StandardSection.DgText)dgControl).setTextLimit(500);
        
    }

}

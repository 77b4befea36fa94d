/*
 * Sets up the editor control for one column property and supplies a default value, which may be
 * null, as DummyPropertyInitializer returns.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

interface Initializer
{
    public abstract void initialise(
            com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.DataGridColumnConfigTreeNode.DGColumnProperty dgcolumnproperty,
            com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.StandardSection.DgControl dgcontrol);
    
    public abstract String getDefaultValue();
}

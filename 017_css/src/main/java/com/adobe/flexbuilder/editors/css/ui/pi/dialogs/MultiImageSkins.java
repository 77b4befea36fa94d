package com.adobe.flexbuilder.editors.css.ui.pi.dialogs;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Dialog for choosing one image file per state of a property.
 */
public class MultiImageSkins extends MultiSkinsDialog
{
  //
  // Constructors
  //
  
  public MultiImageSkins(Shell parentShell, IPropertiesModel model)
  {
    super(parentShell, model);
  }
  
  //
  // Overrides
  //
  
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText(SkinMessages.getString("SkinDialog.ChooseImageMulti")); //$NON-NLS-1$
  }
  
  //
  // Public API
  //
  
  public String[] open(Control location, String propertyName)
  {
    this.property = propertyName;
    // The property must be set first, because initTableData reads its states. The table data must
    // exist before create() builds the table.
    initTableData();
    create();
    updateOkButton();
    
    // Move to caret location
    if (location != null)
    {
      Point caret = location.toDisplay(0, 0);
      Point size = getShell().getSize();
      caret.x -= size.x/2;
      caret.y -= size.y/2;
      getShell().setLocation(caret);
    }
    
    if (open() == IDialogConstants.OK_ID)
    {
      // One entry per state, in state order. Unset states stay "" rather than being resolved.
      String[] files = new String[listData.length];
      for (int i = 0; i < listData.length; i++)
        files[i] = getAbsoluteFileName(listData[i].file);
      return files;
    }
    else
      return null;
  }
  
  //
  // Implementation
  //
  
  // section 1
  
  private static class ListElement {
    public String stateName;
    public String file = "";     //$NON-NLS-1$
  }
  private ListElement[] listData;
  
  private void initTableData()
  {
    // Get a list of properties if they are in fact states
    String[] states = getStateProperties(property);
    String[] stateNames = getStateNames(property);
    // This dialog requires a state-based property. A null here would fail on states.length.
    assert(states != null);
    listData = new ListElement[states.length];
    
    for (int i = 0; i < states.length; i++)
    {
      listData[i] = new ListElement();
      listData[i].stateName = stateNames[i];
      
      // For each state, check if it has a defined filename (type 1: file)
      String stateValue = model.getAttributeByName(states[i]).getStringValue();
      if (stateValue != null)
      {
        EmbedDirective directive = EmbedDirective.parse(stateValue);
        // Only plain file directives (type 1) are shown. Any other value leaves the state as "".
        if (directive != null && directive.getType() == 1)
          listData[i].file = directive.getFileName();
      }
    }
  }
  
  // overrides SkinsDialog
  protected Object[] getTableData()
  {
    return listData;
  }
  
  // section 2
  
  /**
   * creates the elements in the upper half
   * of the "Choose Skin for States in..." GUI
   * @param parent the widget that will contain these new elements within it
   * @return the new elements
   */
  public Control createDialogArea(final Composite parent)
  {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayoutData(new GridData(GridData.FILL_BOTH));
    container.setLayout(new GridLayout(1,true));
    
    createTable(container, SkinMessages.getString("SkinDialog.colImage")); //$NON-NLS-1$
    
    return container;
  }
  
  // section 3
  
  /** createLabelProvider
   * Creates a label provider for displaying the text in the table
   * @return the newly-created label provider
   */
  // overrides Skins dialog
  protected ITableLabelProvider createLabelProvider()
  {
    return new LabelProviderBase() {
      public String getColumnText(Object element, int columnIndex)
      {
        ListElement data = (ListElement) element;
        if (columnIndex == 0)
          return data.stateName;
        else
          if (data.file.trim().length() == 0)
            return SkinMessages.getString("SkinDialog.NotSet"); //$NON-NLS-1$
          else
            return data.file;
      }
    };
  }
  
  /** createCellEditor
   * Creates a cell editor for the table
   */
  // overrides Skins Dialog
  protected CellEditor createCellEditor(Table table)
  {
    return new ImageFileCellEditor(table,
      new GridTraverseListener(table, listData));
  }
  
  /** createCellModifier
   * Creates the cell modifier for the table's asset column
   */
  // overrides SkinsDialog
  protected ICellModifier createCellModifier()
  {
    return new CellModifierBase() {
      public Object getValue(Object element, String property)
      {
        ListElement data = (ListElement) element;

        assert(property.equals("asset")); //$NON-NLS-1$
        // Blank (whitespace-only) file names are shown to the editor as "".
        return data.file.trim().length() == 0 ? "" : data.file; //$NON-NLS-1$
      }
  
      protected void doModify(Object element, Object value)
      {
        ListElement data = (ListElement) element;
        data.file = (String) value;
        updateOkButton();
      }
    };
  }
  
  private void updateOkButton()
  {
    // OK is enabled once at least one state has a non-blank file.
    for (int i = 0; i < listData.length; i++)
    {
      if (listData[i].file.trim().length() > 0)
      {
        getButton(IDialogConstants.OK_ID).setEnabled(true);
        return;
      }
    }
    getButton(IDialogConstants.OK_ID).setEnabled(false);
  }
  
  private String getAbsoluteFileName(String stored)
  {
    // An empty name means the state is unset. It is passed through as "" and not resolved into a
    // path.
    if (stored.length() == 0)
      return stored;
    else
      return PathUtility.embedToAbsolutePath(stored, 
        EditorUtility.getActiveActionScriptOrFlexProject(),
        EditorUtility.getActiveFilePath());
  }
}

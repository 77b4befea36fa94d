/*
 * Edits the size of a constraint row or column through a read-only combo that picks percentage,
 * exact or auto, together with an inner text property for the number. setValue works out the mode
 * from the attribute string: an empty string means auto, a trailing "%" means percentage, and
 * anything else is exact. The text field is visible only outside auto mode. Picking a mode in the
 * combo calls widgetSelected, which tells the MXML design editor to switch the sizing mode. Typing
 * a number goes through MyTextProperty.updateAttribute, which first lets the editor reallocate
 * neighbouring sizes and then writes the attribute. createControl must run before setValue,
 * setEnabled or dispose, because it creates both type and text.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.FormMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class RowColSizeProperty
  extends Property
  implements SelectionListener
{
  private Combo type;
  private MyTextProperty text;
  private static final String PERCENT = "%"; //$NON-NLS-1$
  /**
   * The order of these entries must match the TYPE_ indices below, since combo selection indices
   * are compared directly with those constants.
   */
  private static final String[] TYPE_NAMES = new String[] { FormMessages.getString("Constraint.Percent"),
      FormMessages.getString("Constraint.Exact"),
      FormMessages.getString("Constraint.Auto"), //$NON-NLS-1$
     
  };
  private static final int TYPE_PERCENT = 0;
  private static final int TYPE_EXACT = 1;
  private static final int TYPE_AUTO = 2;

  /**
   * An inner class, so it reads the outer combo's selection to decide how a typed value is stored.
   */
  private class MyTextProperty extends TextProperty
  {
    public MyTextProperty(String id)
    {
      super(id,""); //$NON-NLS-1$
    }

    @Override
    protected void updateAttribute(String value)
    {
      //If we are changing %'s, add/remove % from the value & send that to the super().
      int selIndex = type.getSelectionIndex();
      MXMLDesignEditor mxmlEditor = null;

      // Get the current editor
      CodeAndDesignEditor editor = fModel.getEditor();
      DesignEditorPart part = editor.getDesignEditorPart();

      if (part instanceof MXMLDesignEditor)
      {
        mxmlEditor = (MXMLDesignEditor) part;

        AttributeItem id = getAttributeItem("id"); //$NON-NLS-1$

        String classType = fModel.getDisplayClassName();
        // Keeps only the part after the first colon, so "mx:ConstraintColumn" becomes
        // "ConstraintColumn". A name with no colon is kept whole, because indexOf gives -1 and the
        // substring starts at 0.
        classType = classType.substring(classType.indexOf(":") + 1); //$NON-NLS-1$

        String oldVal;
        String newVal;
        // newVal is the number without its percent sign: "50%" gives "50", and "50" stays "50".
        if (value.indexOf(PERCENT) != -1)
        {
          newVal = value.substring(0, value.indexOf(PERCENT));
        }
        else
        {
          newVal = value;
        }

        switch (selIndex)
        {
          case TYPE_PERCENT:
            // An empty string is left as it is, so no bare "%" is written. "50" is stored as
            // "50%".
            if (value.length() > 0 && !value.endsWith(PERCENT))
            {
              value += PERCENT;
            }

            // Columns are checked against their width attribute and everything else against
            // height. The old size is also stripped of "%" before it goes to the reallocation
            // call.
            if (classType.equals("ConstraintColumn")) { //$NON-NLS-1$
              if (getAttributeItem("width") != null) { //$NON-NLS-1$

                oldVal = getAttributeItem("width").getStringValue(); //$NON-NLS-1$
                if (oldVal.indexOf(PERCENT) != -1)
                  oldVal = oldVal.substring(0, oldVal.indexOf(PERCENT));
                if (id != null) {

                  mxmlEditor.handleReallocOfColumnWhenChangingToPercentage(
                    id.getStringValue(), oldVal, newVal, true);
                }
              }
            }
            else {
              if (getAttributeItem("height") != null) { //$NON-NLS-1$

                oldVal = getAttributeItem("height").getStringValue(); //$NON-NLS-1$
                if (oldVal.indexOf(PERCENT) != -1)
                  oldVal = oldVal.substring(0, oldVal.indexOf(PERCENT));
                if (id != null) {

                  mxmlEditor.handleReallocOfRowWhenChangingToPercentage(
                    id.getStringValue(), oldVal, newVal, true);
                }
              }
            }
            
            super.updateAttribute(value);
            break;
          case TYPE_EXACT:
            // In exact mode, neither the new value nor the old one is stripped of a percent sign
            // before the editor call.
            newVal = value;
            if (classType.equals("ConstraintColumn")) { //$NON-NLS-1$
              
              if (getAttributeItem("width") != null) { //$NON-NLS-1$
  
                oldVal = getAttributeItem("width").getStringValue(); //$NON-NLS-1$
                if (id != null) {
  
                  mxmlEditor.handleReallocOfColumnWhenChangingToFixed(
                    id.getStringValue(), oldVal, newVal, false);
                }
              }
            }
            else {
              if (getAttributeItem("height") != null) { //$NON-NLS-1$
  
                oldVal = getAttributeItem("height").getStringValue(); //$NON-NLS-1$
                if (id != null) {
  
                  mxmlEditor.handleReallocOfRowWhenChangingToFixed(
                    id.getStringValue(), oldVal, newVal, false);
                }
              }
            }
            
            super.updateAttribute(value);
            break;
          // Any other selection, including auto, reaches this branch and writes nothing.
          default:
            assert (false);
            break;
        }
      }
    }

    public void setFocus()
    {
      fText.setFocus();

    }

    public void setVisible(boolean applicable)
    {
      fText.setVisible(applicable);
    }
  }
  public RowColSizeProperty(String id, String label)
  {
    setId(id);
    setName(label);
  }

  protected void createControl(Composite parent)
  {
    FormControlBuilder.createLabel(parent, getName(), 1);

    Composite controls = new Composite(parent, SWT.NONE);
    // Two inner columns: the mode combo, then the text field filling the rest of the width.
    controls.setLayout(FormControlBuilder.createInternalGridLayout(2));
    controls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    type = new Combo(controls, SWT.READ_ONLY);
    type.setItems(TYPE_NAMES);
    type.addSelectionListener(this);

    // The inner property shares this property's id, so it edits the same attribute.
    text = new MyTextProperty(fId);
    text.connect(controls, fModel);
    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  @Override
  public void dispose()
  {
    text.dispose();
    super.dispose();
  }

  @Override
  public void disconnect()
  {
    // Disconnect the text
    text.disconnect();
    super.disconnect();
  }

  @Override
  public void connect(Composite parent, IPropertiesModel model)
  {
    // Connect the text
    if (parent == null && text != null)
      text.connect(model);

    super.connect(parent, model);
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // Only the two child controls are toggled; the parent class's setEnabled is not called.
    type.setEnabled(enabled);
    text.setEnabled(enabled);
  }

  public void widgetSelected(SelectionEvent e)
  {
    int selected = type.getSelectionIndex();

    String oldValue = getAttributeItem(fId).getStringValue();
    if (oldValue == null)
      oldValue = ""; //$NON-NLS-1$

    // The editor is told about the new mode before the text field is shown or hidden. Switching to
    // percentage or exact then focuses the field so a number can be typed at once.
    alterValues(selected);

    if (selected == TYPE_AUTO)
    {
      text.setVisible(false);
    }
    else
    {
      text.setVisible(true);
      text.setFocus();
    }
  }

  public void widgetDefaultSelected(SelectionEvent e)
  {
    // Pressing Enter on the combo is handled the same as a selection.
    widgetSelected(e);
  }

  private void alterValues(int selected)
  {
    // Get the current editor
    CodeAndDesignEditor editor = fModel.getEditor();
    DesignEditorPart part = editor.getDesignEditorPart();

    if (part instanceof MXMLDesignEditor) // figure out what we have to
                                          // do inside and set the
                                          // attributes
    {
      MXMLDesignEditor mxmlEditor = (MXMLDesignEditor) part;

      // Get the id of this row/column
      AttributeItem idItem = getAttributeItem("id"); //$NON-NLS-1$
      String id = idItem.getStringValue();

      String type = fModel.getDisplayClassName();
      
      int colon = type.indexOf(':');
      type = type.substring(colon + 1);

      // Sizing modes passed to the editor: 0 = percentage, 1 = fixed, 2 = auto
      if (selected == TYPE_AUTO)
      {
        // Any class name other than ConstraintRow or ConstraintColumn gets no editor call.
        if (type.equals("ConstraintRow")) //$NON-NLS-1$
          mxmlEditor.handleRowSizingChange(2, id);
        else if (type.equals("ConstraintColumn")) //$NON-NLS-1$
          mxmlEditor.handleColumnSizingChange(2, id);
      }
      else if (selected == TYPE_PERCENT)
      {

        if (type.equals("ConstraintRow")) //$NON-NLS-1$
          mxmlEditor.handleRowSizingChange(0, id);
        else if (type.equals("ConstraintColumn")) //$NON-NLS-1$
          mxmlEditor.handleColumnSizingChange(0, id);
      }
      else
      {
        if (type.equals("ConstraintRow")) //$NON-NLS-1$
          mxmlEditor.handleRowSizingChange(1, id);
        else if (type.equals("ConstraintColumn")) //$NON-NLS-1$
          mxmlEditor.handleColumnSizingChange(1, id);
      }
    }
  }

  /**
   * Intentionally empty; no state is cleared here.
   */
  protected void reset()
  {
  }

  protected void initialize(AttributeItem item)
  {
    // Only the mode and the field's visibility are updated from the value; the text itself is not
    // set here.
    this.setValue(item.getStringValue());
  }

  public void setValue(String value)
  {
    // Get the type
    if (value == null || value.length() == 0)
    {
      // Null or empty means auto, which hides the text field. "30%" selects percentage and "120"
      // selects exact.
      type.select(TYPE_AUTO);
    }
    else if (value.endsWith(PERCENT))
    {
      type.select(TYPE_PERCENT);

    }
    else
    {
      type.select(TYPE_EXACT);
    }

    // Show/hide the text field as appropriate
    text.setVisible(type.getSelectionIndex() != TYPE_AUTO);
  }

  /**
   * Accepts any input, so the only checks are those done in the inner text property and by the
   * editor.
   */
  public boolean isInputValid(String input)
  {
    // Nothing special for us to validate
    return true;
  }

  public String getValidationErrorMessage()
  {
    // A no-op for us
    return null;
  }
  
  public Point computeSize(int wHint, int hHint)
  {
    // Throws on every call, so layout code must not ask this property for a size.
    throw new UnsupportedOperationException();
  }
  
  public IProperty newIPropertyFromObject()
  {
    // Returns a copy with the same id and name, but with no controls and no model.
    return new RowColSizeProperty(getId(), getName());
  }
}

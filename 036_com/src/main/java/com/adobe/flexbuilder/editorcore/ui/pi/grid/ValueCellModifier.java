/*
 * Supplies cell editing for the value column of a properties grid, choosing per row which of five
 * editors the viewer uses. All five editors are built once in the constructor, with this object as
 * their traverse and event listener. They share one two-slot array that getCellEditors hands to
 * the viewer. canModify rewrites slot 1 for the row about to be edited, so it must run before that
 * editor is fetched. Edits come back through modify, which unwraps the row, skips unchanged
 * values, and routes the commit through a participant when one is registered for the attribute's
 * name.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.IValueCommitParticipant;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.ValueCommitParticipantManager;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EnumAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

public class ValueCellModifier implements ICellModifier, TraverseListener, 
		Listener
{

/**
 * Model that supplies the design model, the editor's active document and setDisplayAttribute for
 * commits.
 */
private IPropertiesModel myModel;
private CellEditor[] myCellEditors;
private StringCellEditor myTextEditor;
private ColorStyleCellEditor myColorEditor;
private EnumCellEditor myEnumEditor;
private FileCellEditor myFileEditor;
private EventCellEditor myEventEditor;


public ValueCellModifier(IPropertiesModel inModel, Composite inCellView,
	int inCellHeight)
{
	myModel = inModel;
	myTextEditor = new StringCellEditor(inCellView, this, this);
	myColorEditor = new ColorStyleCellEditor(inCellView, this, this, 
		inCellHeight);
	myEnumEditor = new EnumCellEditor(inCellView, this, this);
	myFileEditor = new FileCellEditor(inCellView, this, this);
	myEventEditor = new EventCellEditor(inCellView, this, this);

	// Slot 0 stays null, so the first column never gets an editor; slot 1 starts as the text
	// editor and canModify swaps it.
	myCellEditors = new CellEditor[2];
	myCellEditors[0] = null;
	myCellEditors[1] = myTextEditor;
}

public boolean canModify(Object element, String property)
{
	// Only the "value" property of attribute rows whose attribute is editable as a string can be
	// edited; in every other case the method returns false without touching the editors.
	boolean modifiable =
		property.equals("value") &&
		(element instanceof AttributeGridElement) &&
		((AttributeGridElement)element).getAttribute().editableAsAString();
	if (modifiable)
	{
		// Event-category attributes take the event editor whatever their value format, and return
		// before the format switch.
		if (((AttributeGridElement)element).getAttribute().getCategory().
			equals(IViewConstants.cat_Events))
		{
			myCellEditors[1] = myEventEditor;
			return modifiable;
		}

		/*
		 * Since the type of cell editor depends on the column being edited,
		 * we need to revise the editor on the fly
		 */

		switch(((AttributeGridElement)element).getValueFormat())
		{
			case 6:
				myCellEditors[1] = myEnumEditor;
				/*
				 * Convert the enumerations into combo box items
				 */
				myEnumEditor.setEnumerations(((EnumAttribute) ((
					AttributeGridElement)element).getAttribute())
					.getEnumerations());
				// The enum editor is shared, so its labels and actual values are reloaded for each
				// row; this cast assumes format 6 rows hold an EnumAttribute.
				myEnumEditor.setActualValues(((EnumAttribute) ((
					AttributeGridElement)element).getAttribute())
					.getActualValues());
				break;

			case 7:
				myCellEditors[1] = myColorEditor;
				break;

			case 8:
				myCellEditors[1] = myFileEditor;
				myFileEditor.setPropertiesModel(myModel);
				myFileEditor.setCreateEmbedded(false);
				break;

			// Format 17 uses the same file editor as format 8, differing only in setting
			// createEmbedded to true; both set the model again because the editor is shared.
			case 17:
				myCellEditors[1] = myFileEditor;
				myFileEditor.setPropertiesModel(myModel);
				myFileEditor.setCreateEmbedded(true);
				break;

			// Any other format falls back to the plain string editor.
			default:
				myCellEditors[1] = myTextEditor;
		}
		PropertiesView.useEditorActions();
	}
	return modifiable;
}

public Object getValue(Object element, String property)
{
	Object value = null;
	if (property.equals("value") &&
		(element instanceof AttributeGridElement))
	{
		AttributeGridElement attrElement = (AttributeGridElement)element;
		value = attrElement.getValueString();
	}
	return value;
}

public void modify(Object element, String property, Object value)
{
	// A null value from the editor ends the edit without any change.
	if (value == null)
	{
		return;
	}

	if (property.equals("value"))
	{
		// The viewer may pass the table or tree Item instead of the row, so the Item's data is
		// used as the attribute element.
		if (element instanceof Item)
		{
			element = ((Item)element).getData();
		}

		AttributeGridElement attrElement = (AttributeGridElement)element;
		String stringValue = value.toString();
		
		// Committing the same string as the current one is skipped, so there is no model update
		// and no participant call.
		if (!stringValue.equals(attrElement.getValueString()))
		{
			IValueCommitParticipant particiant = 
				ValueCommitParticipantManager.getManager().getParticiant(
					attrElement.getName());
			if (particiant != null)
			{
				// The participant runs inside one edit batch on the design model and gets the
				// active file, the attribute name, and the old and new values; the new value is
				// shown only if it returns true.
				myModel.getDesignModel().beginEditBatch();
				boolean status = particiant.participate(
					myModel.getEditor().getCurrentActiveDocument().
						getIFile(),
					attrElement.getName(),
					attrElement.getValueString(), stringValue); 
				myModel.getDesignModel().endEditBatch();
					
				if (status)
				{
					myModel.setDisplayAttribute(attrElement, stringValue);
				}
			}
			else
			{
				// Without a participant, the new string is applied directly.
				myModel.setDisplayAttribute(attrElement, stringValue);
			}
		}
	}
}

public CellEditor[] getCellEditors()
{
	return myCellEditors;
}

/////////////////////////////////////////////////////
// TraverseListener methods
//////////////////////////////

public void keyTraversed(TraverseEvent e)
{
}

///////////////////////////////////////////////
// Listener methods
////////////////////////////

public void handleEvent(Event event)
{
	// Switches the properties view to its form actions; canModify switches to editor actions when
	// an edit starts.
	PropertiesView.useFormActions();
}

}

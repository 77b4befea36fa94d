/*
 * Acts as the table cell modifier for the import list, letting a row's "method" column be picked
 * from a drop-down of that item's choice labels. One enumeration cell editor is built on the
 * viewer's table and used for both columns. canModify fills that editor with the current row's
 * labels before editing starts, getValue supplies the label shown, and modify writes the picked
 * label back to the item, refreshes the viewer and notifies Observable listeners. The class also
 * registers itself as a traverse listener on the table, but its listener methods are empty.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.EnumCellEditor;

import java.util.Observable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

public class ImportMethodCellModifier extends Observable 
	implements ICellModifier, TraverseListener, Listener
{
    /**
     * Single editor shared by both columns; its list of labels is rewritten in canModify for
     * whichever row is about to be edited.
     */
    private EnumCellEditor fEnumCellEditor;
    private TableViewer    fTableViewer;

    public ImportMethodCellModifier(TableViewer viewer)
    {
        fEnumCellEditor = new EnumCellEditor(
            viewer.getTable(), this, this);
        fTableViewer = viewer;
        init();
    }

    private void init()
    {
        fTableViewer.getTable().addTraverseListener(this);
    }

    public CellEditor[] getCellEditors()
    {
        // The same editor sits in both column slots, so the project column stays read-only only
        // because canModify refuses any property other than method.
        return new CellEditor[] { fEnumCellEditor, fEnumCellEditor };
    }

    public boolean canModify(Object element, String property)
    {
        // Editing is allowed only for the method column and only when the item offers more than
        // one choice; a row with a single choice stays fixed.
        if (element instanceof ImportFXPProjectItem 
            && property.equals("method")
            && ((ImportFXPProjectItem)element).getChoices().length > 1)
        {
            ImportFXPProjectItem.ImportFXPProjectChoice[] choices
                = ((ImportFXPProjectItem)element).getChoices();
            // Labels are copied in the order of getChoices(), so the editor's list matches the
            // item's choices index for index.
            String enumChoices[] = new String[choices.length];
            for (int i = 0; i < enumChoices.length; i++)
            {
                enumChoices[i] = choices[i].getLabel();
            }
            fEnumCellEditor.setEnumerations(enumChoices);
            fEnumCellEditor.setActualValues(null);
            fEnumCellEditor.setVisibleItemCount(10);
            return true;
        }
        return false;
    }

    public Object getValue(Object element, String property)
    {
        // Returns null for any other element type or property, for example a column name other
        // than project or method.
        Object value = null;
        if (element instanceof ImportFXPProjectItem)
        {
            ImportFXPProjectItem item = (ImportFXPProjectItem)element;
            if (property.equals("project"))
            {
                value = item.projectName;
            }
            else if (property.equals("method"))
            {
                value = item.getCurrentChoice().getLabel();
            }
        }
        return value;
    }

    public void modify(Object element, String property, Object value)
    {
    	// A null value returns before anything else, so observers are not notified in that case.
    	if (value == null)
    		return;
    	
        // The viewer may pass the table Item rather than the model object, so its data is
        // unwrapped before the type check.
        if (element instanceof Item)
        {
            element = ((Item)element).getData();
        }
        
        if (element instanceof ImportFXPProjectItem)
        {
            ImportFXPProjectItem item = (ImportFXPProjectItem)element;
            String stringValue = value.toString();
            if (property.equals("method"))
            {
            	// The item is updated and the viewer refreshed only when the picked label differs
            	// from the current one.
            	if (!stringValue.equals(item.getCurrentChoice().getLabel()))
            	{
	                item.setCurrentChoice(stringValue);
	                fTableViewer.refresh();
	            }
            }
        }
        // Observers are notified even when nothing changed, so the changed flag is set on every
        // call before Observable sends its updates.
        setChanged();
        notifyObservers();
    }

    public void handleEvent(Event event)
    {
    }

    public void keyTraversed(TraverseEvent e)
    {
    }
}

package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.EnumAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.EditorActions;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

// Detects the column being editted and chooses a particular kind of cell editor
// specific to the type of object being editted.

public class ValueCellModifier implements ICellModifier, TraverseListener {

    private IPropertiesModel myModel;				// current focus's properties

	private CellEditor[] myCellEditors; 			// matching array of value editors, one per column
	private StringCellEditor myTextEditor;			// simple 1-line text entry cell editor
	private ColorStyleCellEditor myColorEditor;		// color style chooser
	private EnumCellEditor myEnumEditor;			// enumeration cell editor
	private FileCellEditor myFileEditor;			// a file chooser control cell editor
	private EditorActions myEditorActions;			// used to switch edit/document context
    
    /** Constructor. */
    public ValueCellModifier(IPropertiesModel inModel, Composite inCellView, int inCellHeight, EditorActions inEditorActions)
    {  
		myModel = inModel;
		myEditorActions = inEditorActions;
        myTextEditor  = new StringCellEditor(inCellView, this);
        myColorEditor = new ColorStyleCellEditor(inCellView, this, inCellHeight);
        myEnumEditor  = new EnumCellEditor(inCellView, this);
		myFileEditor  = new FileCellEditor(inCellView, this);
         
        myCellEditors = new CellEditor[2];
        myCellEditors[0] = null;
        myCellEditors[1] = myTextEditor;  
    }

    /**
     * Returns whether the property can be modified
     * 
     * @param element the element
     * @param property the property
     * @return boolean
     */
    public boolean canModify(Object element, String property)
    {
		// Only the "value" column of attribute rows whose attribute is editable as a string can be
		// edited.
		boolean modifiable = property.equals("value") &&  //$NON-NLS-1$
							 element instanceof AttributeGridElement &&
							 ((AttributeGridElement)element).getAttribute().editableAsAString();
		if (modifiable) {
			// Each format selects the editor placed in slot 1; any other format uses the text
			// editor.
			switch(((AttributeGridElement)element).getValueFormat()) {
			case 6: // enumeration
				myCellEditors[1] = myEnumEditor;
				// Format 6 is assumed to come from an EnumAttribute; another attribute type here
				// would throw ClassCastException.
				myEnumEditor.setEnumerations(((EnumAttribute)((AttributeGridElement)element).getAttribute()).getEnumerations());
				myEnumEditor.setActualValues(((EnumAttribute)((AttributeGridElement)element).getAttribute()).getActualValues());
				break;
			case 7: // color
				myCellEditors[1] = myColorEditor;
				break;
			case 8: // file
				myCellEditors[1] = myFileEditor;
				myFileEditor.setPropertiesModel(myModel);
				// Formats 8 and 16 share the file editor and differ only in the embedded flag,
				// which must be set on every use since the editor is reused.
				myFileEditor.setCreateEmbedded(false);
				break;
			case 16: // embedded file
				myCellEditors[1] = myFileEditor;
				myFileEditor.setPropertiesModel(myModel);
				myFileEditor.setCreateEmbedded(true);
				break;
			default:
				myCellEditors[1] = myTextEditor;
			}
			
			// switch to the editor action context while a cell is being editted
			if (myEditorActions != null)
				myEditorActions.useEditorActions();
		}
		return(modifiable);
    }

    /**
     * Returns the value for the property
     * 
     * @param element the element
     * @param property the property
     * @return Object
     */
    public Object getValue(Object element, String property)
    {
		Object value = null;
		
		if (property.equals("value") && element instanceof AttributeGridElement) { //$NON-NLS-1$
			AttributeGridElement attrElement = (AttributeGridElement)element;
			value = attrElement.getValueString();
		}
		return(value);
    }

    /**
     * Modifies the element
     * 
     * @param element the element
     * @param property the property
     * @param value the value
     */
    public void modify(Object element, String property, Object value)
    {
		// A null value means the edit was cancelled or unchanged.
		if (value == null)
			return; // unmodified

		if (property.equals("value")) { //$NON-NLS-1$
			// when an Item is passed, the attribute element is its data
			if (element instanceof Item)
				element = ((Item)element).getData();
			AttributeGridElement attrElement = (AttributeGridElement)element;
			String stringValue = value.toString();
			// do not attempt to modify a value unless it is changed
			if (!stringValue.equals(attrElement.getValueString())) {
				StringBuffer newValue = new StringBuffer();
				int result = myModel.setDisplayAttribute(attrElement, stringValue, newValue);
				// Result 2 means the model cleared the attribute instead of setting it; newValue
				// holds text for the dialog.
				if (result == 2) // the attribute was cleared
					PropertiesManager.showAttributeClearedDialog(attrElement.getAttribute().getTagName(), newValue);
			}
		}
    }

    // Used to determine which value editor control (if any) to use in the value column
    public CellEditor[] getCellEditors() {
    	return(myCellEditors);
    }
    
	public void keyTraversed(TraverseEvent e) {
		return;
	}
};

package com.adobe.flexbuilder.dcrad.ui.preferences;

import java.util.Set;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

/* Extends ComboFieldEditor to incorporate external changes to the field editor's value. */ 
/**
 * Feild editor used to capture the choice of the Service call code generator from the preferences page.
 * 
 */
public class UIAuthoringChoiceEditor extends ComboFieldEditor {

    /**
     * Single listener slot; a second setChangeListener call replaces the first.
     */
    private IPropertyChangeListener choiceChangeListener;
    private Set<String> fCategories;
    
	public UIAuthoringChoiceEditor(String name, String labelText, String [][] entryNamesAndValues, Composite parent, Set<String> categories ){
		super(name, labelText, entryNamesAndValues, parent);
		fCategories = categories;
	}

    public void setChangeListener( IPropertyChangeListener listener ){
		choiceChangeListener = listener;
    }
    
    /**
     * Notifies the page listener before the usual field editor listeners, using the same property
     * and values.
     */
    protected void fireValueChanged( String property, Object oldValue, Object newValue ){
    	if ( choiceChangeListener != null)
    		choiceChangeListener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
    	super.fireValueChanged(property, oldValue, newValue);
    }
    
	/**
	 * A stored value missing from the known categories, for example a category that was removed,
	 * loads the default instead.
	 */
	protected void doLoad() {
		
		String value = this.getPreferenceStore().getString(getPreferenceName());
		if(fCategories.contains(value)) {
			super.doLoad();			
		} else {
			super.doLoadDefault();
		}
		
	}
}

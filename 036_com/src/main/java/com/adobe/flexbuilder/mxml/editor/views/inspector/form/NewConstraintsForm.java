/*
 * Builds an editor for a component's layout constraints. Each of six constraint attributes with a
 * non-empty value gets one row: a label, a read-only anchor combo and a distance text field. The
 * anchor combo lists the parent entry plus the ids from the common parent's "constraintRows" or
 * "constraintColumns" arrays. connect builds the rows through updateAllUI and then listens to the
 * model. attributeChanged either refreshes one row in place or rebuilds the whole form. Edits in
 * either widget of a row go through updateProperty, which joins anchor and distance back into one
 * attribute string and writes it to the model.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModelListener;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

// Uses a TextProperty only for its text field and getValue/setValue functionality.
public class NewConstraintsForm implements IProperty, IPropertiesModelListener {
	
	 /**
	  * Widgets of one constraint row. The row is kept in propertyMap so that later updates can
	  * find it by attribute name.
	  */
	 private static class FormRow {
	      public Label label;
	      public Combo anchor;
	      public DistTextProperty dist;
	 }
	 
    private IPropertiesModel model;
    private Composite container;
    /**
     * Holds only the attributes that had a non-empty value at the last rebuild, so an empty map
     * means no rows were built.
     */
    private HashMap<String,FormRow> propertyMap; // map from property name ("top", "left", etc.) to FormRow
    
    public NewConstraintsForm() {        
    }
    
    /**
     * The model, container and map must all exist before updateAllUI runs. The listener is added
     * last, so no change events arrive before the first rows are built.
     */
    public void connect(Composite parent, IPropertiesModel model) {
        this.model = model;
        container = new Composite(parent,0);
        // Three columns, one each for a row's label, anchor combo and distance field.
        GridLayout grid = FormControlBuilder.createInternalGridLayout(3);
        container.setLayout(grid);      
        propertyMap = new HashMap<String,FormRow>();
        
        updateAllUI();
        
        model.addModelListener(this);
    }
    
    /**
     * Works only after connect, because the container is created there.
     */
    public void setLayoutData(Object ld) {
    	container.setLayoutData(ld);
    }

    public void disconnect() {
        model.removeModelListener(this);
    }

    /**
     * Removes the model listener before disposing the widgets, so no change event can rebuild rows
     * on a disposed container.
     */
    public void dispose() {
        disconnect();
        if (container!=null) {
            container.dispose();
        }
    }
    
    /** 
     * Rebuilds the UI of the form. 
     */
    private void updateAllUI() {        
    	// Disposes the previous rows and any earlier empty message, so a rebuild does not stack
    	// new rows under old ones.
    	Control[] controls = container.getChildren();
    	for (int i=0;i<controls.length;i++) {
    		controls[i].dispose();
    	}
        propertyMap.clear();
               
        // Get rows and columns for item in common parent.        
        DesignModelSelection selection = model.getDesignModel().getSelectionProvider().getSelection();
        // Null when the selected items do not all share one parent, or when nothing is selected;
        // then no rows are built and the empty message is shown.
        IDesignItem mxmlContainer = getCommonParent(selection);
        if (mxmlContainer != null) {        
            List<? extends IDesignItem > children = mxmlContainer.getChildren();
            // For an instance backed by its own component definition, the constraint arrays are
            // looked up among the children of the definition's root, not among the instance's
            // children.
            if (mxmlContainer instanceof IComponentInstance && ((IComponentInstance)mxmlContainer).getComponentDefinition()!=null) {
                IMXMLModel compModel = ((IComponentInstance)mxmlContainer).getComponentDefinition();
                IMXMLItem root = compModel.getRoot();
                children = root.getChildren();                                
            }
            IDesignItem rowsProperty = findItem(children, "constraintRows");            
            IDesignItem colsProperty = findItem(children, "constraintColumns");            
            // A missing constraint property yields only the parent entry. A property that does not
            // hold an array yields an empty list, leaving the combo with no items.
            String[] rows = getChildIds(rowsProperty);
            String[] cols = getChildIds(colsProperty);
        
          
            // Horizontal attributes anchor to column ids and vertical ones to row ids; the order
            // of these calls sets the order of the rows in the grid.
            processAttribute("left",cols,"LayoutContent.Left");
            processAttribute("right",cols,"LayoutContent.Right");
            processAttribute("top",rows,"LayoutContent.Top");
            processAttribute("bottom",rows,"LayoutContent.Bottom");
            processAttribute("horizontalCenter",cols,"LayoutContent.HCenter");
            processAttribute("verticalCenter",rows,"LayoutContent.VCenter");
        }
        // Reached with an empty map either when there is no common parent or when none of the six
        // attributes is set.
        if (propertyMap.size()==0) {
            Label emptyMessage = new Label(container,0);
            emptyMessage.setText(FormMessages.getString("LayoutContent.NoConstraint")); //$NON-NLS-1$
        }

        PropertiesView.reflowFormLayout();
    }
    
    /**
     * Skips any attribute that is absent or empty. Otherwise it adds the label, combo and text
     * field in that order, which matches the three-column grid.
     */
    private void processAttribute(final String attrName, String[] items, String labelKey) {
		AttributeItem attr = model.getAttributeByName(attrName);
		String value = attr!=null ? attr.getStringValue() : null;
		if (value==null || value.length()<=0) {
			return;
		}	
        FormRow ui = new FormRow();
        // The row is registered before its widgets exist, under the same name that updateProperty
        // and attributeChanged look it up by.
        propertyMap.put(attrName,ui);
        
        
        ui.label = new Label(container,0);
        ui.label.setText(FormMessages.getString(labelKey));   
        GridData gd = new GridData(SWT.END,SWT.CENTER,false,false);
        ui.label.setLayoutData(gd);
        
        ui.anchor = new Combo(container, SWT.READ_ONLY);
        ui.anchor.setItems(items);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ui.anchor.setLayoutData(gd);        
        ui.anchor.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				updateProperty(attrName);
			}
        });
               
        ui.dist = new DistTextProperty( attrName );
        // DistTextProperty.connect only creates the text control and never uses the model
        // argument.
        ui.dist.connect( container , null );
        ui.dist.setTextSize(40);   
               
        updateUI(ui,value);
    }
    
    /**
     * Splits the value at its first colon. For example, "col1:20" selects "col1" with distance
     * "20", while "20" selects the parent entry with distance "20". An anchor that is not in the
     * combo leaves the current selection unchanged.
     */
    private void updateUI(FormRow ui, String value) {
        int colon = value.indexOf(':');
        String anchorValue, distValue;
        if (colon>=0) {
            anchorValue = value.substring(0,colon);
            distValue = value.substring(colon+1);
        } else {
            anchorValue = FormMessages.getString("LayoutContent.Parent");
            distValue = value;
        }   
        int anchorI = ui.anchor.indexOf(anchorValue);
        if (anchorI>=0) {
            ui.anchor.select(anchorI);
        }
        ui.dist.setValue(distValue);
    }
    
    /**
     * Index 0 is the parent entry and -1 means nothing is selected; both write the distance alone.
     * For example, choosing "col1" with distance "20" writes "col1:20". The attribute is fetched
     * fresh from the model and wrapped in a Holder for setDisplayAttribute.
     */
    private void updateProperty(String attrName) {
        FormRow ui = propertyMap.get(attrName);
        String value;
        if (ui.anchor.getSelectionIndex()<=0) {
            value = ui.dist.getValue();
        } else {
            value = new StringBuilder(ui.anchor.getText()).append(":").append(ui.dist.getValue()).toString();
        }
        model.setDisplayAttribute(new Holder(model.getAttributeByName(attrName)), value);
    }
    
    /**
     * Wrapper class for IAttributeHolder. 
     */
    private static class Holder implements IAttributeHolder {
        private AttributeItem item;
        
        /**
         * Holds the attribute so that it can be passed where an IAttributeHolder is required.
         */
        public Holder(AttributeItem item) {
            this.item = item;
        }
        public AttributeItem getAttribute() {
            return item;
        }
    }

    /**
     * Ignores every attribute that is not a constraint. An emptied value forces a rebuild so its
     * row disappears. A value with an existing row only refreshes that row. A newly set value has
     * no row yet, so it also forces a rebuild.
     */
    public void attributeChanged(IAttributeHolder inAttribute) {
    	String name = inAttribute.getAttribute().getTagName();
    	if (ConstraintsModel.isConstraintAttribute(name)) {
    		String value = inAttribute.getAttribute().getStringValue();
    		FormRow ui = propertyMap.get(name);
    		if (value==null || value.length()==0) {
    			updateAllUI();
    		}
    		else  if (ui!=null) {
                updateUI(ui,inAttribute.getAttribute().getStringValue());
            } else {     
            	//No row exists, so create them.
                updateAllUI();
            }                                 
    	}
        
    }

    /**
     * A text field whose commit is routed back to the enclosing form, so the distance is always
     * written together with the row's anchor.
     */
    private class DistTextProperty extends TextProperty {

        public DistTextProperty( final String attrName ) {
            super( attrName , "" ); //$NON-NLS-1$
        }

        public void connect( Composite parent , IPropertiesModel model ) {
            createControl( parent );
        }
        
        protected String getDefaultValue() {
            return ""; //$NON-NLS-1$
        }
        
        /**
         * The committed text in attrValue is ignored. updateProperty rereads both widgets of the
         * row keyed by fId and writes the combined value.
         */
        protected void updateAttribute(final String attrValue) {
            NewConstraintsForm.this.updateProperty(fId);
            if( shouldReturnFocusWhenUpdating() ) { PropertiesView.returnFocusToPropertyView(); }
        }
        
        /**
         * Reads and writes the text widget directly, without going through the model.
         */
        public void setValue( final String value ) {
            textProxy.setValue( value );
        }
        
        public String getValue() {
            return textProxy.getValue();
        }
    }
   
    
    /**
     * These listener callbacks need no action from this form.
     */
    public void displayStateChanged(int inOldState, int inNewState) {        
    }

    public void displayComponentAboutToChange() {        
    }

    public void displayComponentChanged() {        
    }

    /**
     * These IProperty members throw. The form is used only through connect(Composite,
     * IPropertiesModel), dispose and setLayoutData.
     */
    public void connect(IPropertiesModel model) {
        throw new UnsupportedOperationException();
    }

    public boolean isDisconnected() {
        throw new UnsupportedOperationException();
    }

    public boolean isFullWidth() {
        throw new UnsupportedOperationException();
    }

    public int getFullWidthColumns() {
        throw new UnsupportedOperationException();
    }

    public IProperty newIPropertyFromObject() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Linear search that returns the first sibling whose tag name matches, or null when none does.
     */
    private static IDesignItem findItem(List<? extends IDesignItem > siblings, String tagName) {
	    Iterator<? extends IDesignItem > it = siblings.iterator();
	    while (it.hasNext()) {
	        IDesignItem item = (IDesignItem)it.next();
	        if (item.getName().getName().equals(tagName)) {
	            return item;
	        }
	    }
	    return null;
	}
    
	/**
	 * Returns the "id"s of the children of the array held by the given
	 * property item, preceded by the parent entry.
	 * @param propItem the property item, may be null
	 * @return only the parent entry when propItem is null, an empty array when it holds no array
	 */
	private static String[] getChildIds(IDesignItem propItem) {
        String parent=FormMessages.getString("LayoutContent.Parent");
	    if (propItem!=null) {
	        IDesignItem childrenArray = propItem.getFirstNonPropertyChild();
	        if ( !(childrenArray instanceof IArray)) {
	            return new String[0];
	        }
	        List<? extends IDesignItem> children = childrenArray.getChildren();
		    // Slot 0 is reserved for the parent entry. For example, an array with children "c1"
		    // and "c2" gives {parent, "c1", "c2"}.
		    String[] ids = new String[children.size()+1];
		    ids[0]=parent;
		    int i=1;
		    Iterator<? extends IDesignItem > it = children.iterator();
		    while (it.hasNext()) {
		        IMXMLItem item = (IMXMLItem)it.next();
		        ids[i] = item.getID();
		        i++;
		    }
		    return ids;
		}
		return new String[]{parent};
	}
	
	/**
	 * Returns the parent this is the child of all given objects in the form.
	 * Returns null if none is found.
	 * @param des the current selection
	 */
	private static IDesignItem getCommonParent( DesignModelSelection des ) {
	    // The first item's parent becomes the candidate. Any later item with a different parent,
	    // compared by identity, ends the search with null.
	    IDesignItem parent =null;
	    Object[] selectedItems = des.toArray();
	    for (int i=0; i< selectedItems.length; i++) {
	        IDesignItem item =(IDesignItem)selectedItems[i];
	        if (parent==null) {
	            parent = item.getParentItem();
	        } else {
	           if (parent!=item.getParentItem()) {
	               return null;
	           }
	        }
	    }
	    return parent;
	}

}

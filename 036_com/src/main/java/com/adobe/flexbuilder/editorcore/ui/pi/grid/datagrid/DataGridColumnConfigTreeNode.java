/*
 * Holds the editable attributes of one data grid column item as a map of DGColumnProperty objects
 * sorted by attribute name, and keeps the headerText, dataField and id values used to label the
 * column. The constructor builds one property per supplied tag attribute. For each one it reads
 * the current value from the column item, fills in a default header and data field for numbered
 * Spark columns, and looks up the matching grid attribute as the property's parent value. Edits go
 * through DGColumnProperty.valueUpdated, which converts, validates and notifies listeners, and
 * writes name-related values back into this node so getName stays current.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class DataGridColumnConfigTreeNode
{		
	/*
	 * The mapping between Column properties and the DataGrid properties
	 * Used to check the parent value when Column property = "DEFAULT"
	 */
	private static HashMap<String, String> dataGridToColumnPropertyMap = 
		new HashMap<String, String>();
		
	static{
		
		// Only sortable and resizable have different names on the grid; initialiseParentValue
		// looks up any other column attribute under its own name on the grid.
		dataGridToColumnPropertyMap.put(IDataGridColumnAttributeConstant.SORTABLE ,
									"sortableColumns");
		dataGridToColumnPropertyMap.put(IDataGridColumnAttributeConstant.RESSIZABLE ,
									"resizableColumns");
				
	}
	
	/**
   * Internal interface to store attribute names
   */
	interface Constants 
	{
		/** Names of tags */
		public static final String COLUMNS = "columns"; //$NON-NLS-1$
		public static final String SOURCE = "source"; //$NON-NLS-1$
	}

	public boolean isSpark()
	{
		return isSpark;
	}
	
	public boolean isInlineItemRenderer()
	{
		return isInlineItemRenderer;
	}
	
	public void setIsInlineItemRenderer(boolean isInlineItemRenderer)
	{
		this.isInlineItemRenderer = isInlineItemRenderer;
	}
	
	/**
	 * Leaves isSpark false and columnCounter at -1, so createProperties never fills in Spark
	 * default names here. The map must exist before createProperties fills it, and setNameFields
	 * runs last, so a headerText child on the item replaces any header stored while building the
	 * properties.
	 */
	public DataGridColumnConfigTreeNode(IComponentInstance datagridItem, IMXMLItem item,ITagAttribute []columnAttributes , boolean isADG, IValidationListener listener) 
    {
        dataGridItem = datagridItem;
        this.item = item;
        this.isADG = isADG;
		columnProperties = new TreeMap<String, DGColumnProperty>();
        createProperties(columnAttributes, listener);
        setNameFields();
    }
	
	public DataGridColumnConfigTreeNode(IComponentInstance datagridItem, IMXMLItem item,ITagAttribute []columnAttributes , boolean isADG, IValidationListener listener, boolean isSpark, int columnCounter) 
    {
        dataGridItem = datagridItem;
        this.item = item;
        this.isADG = isADG;
        this.isSpark = isSpark;
        this.columnCounter = columnCounter;
		columnProperties = new TreeMap<String, DGColumnProperty>();
		
		if(isSpark && item != null && columnCounter == -1)
		{
			IComponentInstance columnInstance = (IComponentInstance) dataGridItem.getPropertyValue(Constants.COLUMNS);
	        IMXMLProperty property = columnInstance.getChildProperty(Constants.SOURCE);
	        
	        columnCounter = ((IMXMLItem)property.getChildren().get(0)).getChildren().size() + 1;
		}
        createProperties(columnAttributes,listener);
        setNameFields();    
    }
	
	public IMXMLItem getItem() {
		return item;
	}

	/**
	 * Only swaps the reference; the existing properties and name fields still hold values read
	 * from the previous item until setNameFields or a rebuild reads them again.
	 */
	public void setItem(IMXMLItem item) {
		this.item = item;
	}

	/**
	 * If two attributes share a name, the later one replaces the earlier in columnProperties.
	 */
	private void createProperties(ITagAttribute [] columnAttributes , IValidationListener listener){
		
		for (int i = 0 ; i < columnAttributes.length ; i ++) 
        {
        	//store the name and value in the property
            String attributeName	=	columnAttributes[i].getName();
            String attributeValue	=	"";
            String [] defaultValues	=	columnAttributes[i].getDefaultValues();
            // Stays -1 for attributes that are not style attributes, since only style attributes
            // carry a format.
            int valueFormat = -1; 
            
            if ( columnAttributes[i] instanceof ITagStyleAttribute )
            {
                IStyleDefinition styleAttribute = ((ITagStyleAttribute)columnAttributes[i]).getStyleTag();
    			String styleType = styleAttribute.getTypeAsDisplayString();
    			String styleFormat = styleAttribute.getFormat();
    		
    			// An Array type, or an empty format, makes the type the format; otherwise the
    			// declared format wins. For example, type "Array" with any format gives "Array".
    			String attrFormat = (styleType.equals(ITypeConstants.Array) || styleFormat.equals("")) ?
    								styleType : 
    								styleFormat; // if format not specified, default to its type
            	valueFormat = AttributeFactory.determineFormat(attrFormat);
            }
            
            // from the item, find the tag specific value
            Object valueObject = null;
              
            // When there is no item, or it lacks this attribute, the value stays "" and
            // valueObject stays null, which lets the Spark default branch below apply.
            if(item != null && item.getChildProperty(attributeName) != null)
            	{
            		attributeValue = item.getChildProperty(attributeName).getStringValue();
            		valueObject=item.getChildProperty(attributeName).getValue();
					
            	}
            
           	//show name for sparkDatagrid when the value is not available
            if(isSpark && attributeValue.equals("") && columnCounter != -1)
            {
            	if(attributeName.equals(IDataGridColumnAttributeConstant.NAME))
            	{
            		attributeValue = ViewMessages.getString("DataGridColumnConfigTreeNode.DefaultColumnHeaderText") + " " + columnCounter;
            		this.headerTextValue = attributeValue;
            	}
            	else if(attributeName.equals(IDataGridColumnAttributeConstant.DATAFIELD))
            	{
            		attributeValue = ViewMessages.getString("DataGridColumnConfigTreeNode.DefaultColumnDataField") + columnCounter;
            	}
            }
            
            // Built as an inner instance of this node, so it shares isADG, and the validator it
            // fetches by name is what the listener is registered on.
            DGColumnProperty dgColumnProperty=new DGColumnProperty(attributeName, attributeValue, valueObject, defaultValues, valueFormat, dataGridItem,this);    
            initialiseParentValue(dgColumnProperty);
			dgColumnProperty.getValidator().registerValidationListener(listener);		
			columnProperties.put(attributeName,dgColumnProperty);
        }   
	}

	/**
	 * Copies the grid's value into the property. A missing grid property, or one with a null or
	 * empty string, becomes DEFAULT_ATTRIBUTE_VALUE. For example, column "sortable" reads the
	 * grid's "sortableColumns"; if that is "false", the parent value is "false".
	 */
	public void initialiseParentValue(DGColumnProperty dgColumnProperty) {
		String dataGridPropName = dataGridToColumnPropertyMap.get(dgColumnProperty
											.getTagName());
		if (dataGridPropName==null || dataGridPropName.equals("")) {
			dataGridPropName = dgColumnProperty.getTagName();
		}
		IMXMLProperty mxProperty=dataGridItem.getProperty(dataGridPropName);
		if (mxProperty==null)
			dgColumnProperty.setParentValue(
					IDataGridColumnAttributeConstant.DEFAULT_ATTRIBUTE_VALUE);
		else
		{
			String value = mxProperty.getStringValue();
			if (value==null || value.equals(""))
			{
				dgColumnProperty.setParentValue(
						IDataGridColumnAttributeConstant.DEFAULT_ATTRIBUTE_VALUE);
			}
			else
				dgColumnProperty.setParentValue(mxProperty.getStringValue());		
		}

	}

	/**
     * storage for the column properties, keyed by attribute name
     * 
     * store the values for each of the properties of the column specifed by the item
     */
	private TreeMap<String, DGColumnProperty> columnProperties;
	
	//Column's Attributes
	private String headerTextValue="";
	
	/**
	 * Starts empty, as do the header and id fields, so that getName moves on to the next
	 * candidate.
	 */
	private String dataFieldValue="";
	
	private String idValue="";
    
    /**
     * IMXMLItem object specifing the definition of DatagGridColumn
     */
    private IMXMLItem item;
    
    /**
     * DatagridItem Taginstance specifing the definition of DataGrid
     */
    private IComponentInstance dataGridItem;

    private boolean isSpark;
    
    private boolean isInlineItemRenderer;
    
	/**
	 * -1 means no counter and turns off the Spark default header and data field in
	 * createProperties.
	 */
	private int columnCounter = -1;

	
    /**
     * Editing state for one column attribute: its model value, its parent value from the grid, its
     * validator, its change listeners and a dirty flag.
     */
    public class DGColumnProperty
    {
    	
    	/** Whether this object represents an advanced data grid */
    	public boolean isAdvancedDataGrid()
    	{
    		return isADG;
    	}
    	
    	/**
    	 * @return Returns the valueObject.
    	 */
    	public Object getValueObject() {
    		return valueObject;
    	}
    	/**
    	 * @return Returns the componentInstance.
    	 */
    	public IComponentInstance getComponentInstance() {
    		return componentInstance;
    	}
    	/**
    	 * @return Returns the validator.
    	 */
    	public Validator getValidator() {
    		return validator;
    	}
		public String getOldValue() {
			return oldValue;
		}
		public void setOldValue(String oldValue) {
			this.oldValue = oldValue;
		}
		public DataGridColumnConfigTreeNode getParent() {
			return parent;
		}
		
		public String getParentValue() {
			return parentValue;
		}

		public void setParentValue(String parentValue) {
			this.parentValue = parentValue;
		}

		public DGColumnProperty(String tagName, String tagValue, Object valueObject, String[] defaultValues, int valueFormat,
				IComponentInstance componentInstance, DataGridColumnConfigTreeNode parent) 
        {

			this.componentInstance = componentInstance;
            this.tagName = tagName;
            this.tagValue = tagValue;
            this.valueObject = valueObject;
            this.parent  = parent;
   			this.valueFormat = valueFormat;
   			
            // A null array, or one with a single entry, is not kept, so getDefaultValues returns
            // null in those cases.
            if (defaultValues != null && defaultValues.length > 1) {
            	this.defaultValues = defaultValues;
            }
            	
            //Fetch the validator based on the Property name
            this.validator = ValidationsFactory.getValidator(tagName);
        }
        public String getTagName() 
        {
            return tagName;
        }
		
        public void setTagName(String tagName) 
        {
            this.tagName = tagName;
        }

        public String getTagValue() 
        {
            return tagValue;
        }
		
		/**
		 * A null value is never treated as unchanged, so it always reaches valueUpdated. Passing
		 * null as updatedBy means every listener is notified.
		 */
		public void setTagValue( String value )
		{
			// don't fire if it's the same
			if ( value != null && value.equals(tagValue))
				return;
			
			valueUpdated(value, null);
		}
        
   
        public boolean isDirty(){
            return isDirty;
        }
        
        public String [] getDefaultValues()
        {
            return defaultValues;
        }
        public int getValueFormat()
        {
            return valueFormat;
        }
        private void notifyChange(String value, Object updatedBy)
        {
            // notify every listener except the one that made the change
            for (IChangeListener changeListener : listeners)
            {
            	// Compared by identity, so only the exact object that made the edit is skipped.
            	if ( changeListener == updatedBy )
            		continue;
            	changeListener.valueUpdated( value );
            }
        }
        
		public void validate()
		{
			if ( this.validator != null )
			{
				// Passes the owning node so a validator can inspect sibling properties, as
				// EditableValidator does with itemRenderer.
				validator.validate(this, DataGridColumnConfigTreeNode.this);
			}
		}
        
        public void addListener(IChangeListener changeListener)
        {
        	// Uses equals, so adding a listener twice still delivers each change to it only once.
        	if ( !listeners.contains(changeListener) )
        	{
        		listeners.add(changeListener);
        	}
        }
        
        public void removeListener(IChangeListener changeListener)
        {
        	listeners.remove(changeListener);
        }
        
       
		/**
		 * Converts first, so the name fields, the validator and the listeners all see the model
		 * form of the value. Validation runs before notification so listeners observe the updated
		 * validation state. The dirty flag is set even when a direct caller passes an unchanged
		 * value.
		 */
		public void valueUpdated( String value, Object updatedBy )
		{
			// convert the new value back to it's model format
			tagValue = (String) ConverterFactory.getConverter(tagName).convertFromUItoModel(tagName, value);
			
			//set the column's attributes as and when they are updated
			parent.setNameIfNameProperty(tagName,tagValue);
			
			// validate before notifying the listeners
			validate();
			// Sends the converted tagValue, not the raw UI value, to the listeners.
			notifyChange(tagValue, updatedBy);
			
			isDirty = true;
		}
        
		private String tagName;
        
		private String tagValue;
        
        
        private String [] defaultValues;
        
        private int valueFormat;
        
        private DataGridColumnConfigTreeNode parent;
        
        private ArrayList<IChangeListener> listeners = new ArrayList<IChangeListener>();
        
        private Validator validator;
        
        private boolean isDirty = false;
        private IComponentInstance componentInstance;
        private Object valueObject;
        private String oldValue = null;
        private String parentValue;
        
    }
    private boolean isADG=false;
    
    /**
     * @return Returns the name.
     */
    public String getName() 
    {
    	//the heading column should be shown according to the thumb rule
    	if(!headerTextValue.equals(""))
    	{
    		return this.headerTextValue;
    	}
    	 // The label follows this precedence: headerText, then dataField, then id, then a type
    	 // name. For example, an empty header with dataField "price" gives "price".
    	 if(!dataFieldValue.equals(""))
    	{
    		return this.dataFieldValue;
    	}
    	 else if(!idValue.equals(""))
    	{
    		return idValue;
    	}
    	 else
    	 {
    	    // isADG is checked before isSpark, so a node flagged as both is labelled
    	    // AdvancedDataGridColumn.
    	    if(isADG)
    		    return "AdvancedDataGridColumn";
    	    else if(isSpark)
    	    	return "GridColumn";
    	    else
    	        return "DataGridColumn";
    	 }
    }
    
    /** To set the name attributes as column's attributes are Updated*/
    public void setNameFields()
    {
    	//get the name of the column by reading the value of headerText , dataField and id properties in this order
		if(item != null)
		{
			// Each field is overwritten only when the item has that child or an id; missing ones
			// keep their earlier value, including a Spark default header.
			if(item.getChildProperty(DataGridColumnConfigDialog.DG_COLUMN_HEADERTEXT) != null)
				this.headerTextValue=item.getChildProperty(DataGridColumnConfigDialog.DG_COLUMN_HEADERTEXT).getStringValue();
			
			if(item.getChildProperty(DataGridColumnConfigDialog.DG_COLUMN_DATAFIELD) != null)
				this.dataFieldValue=item.getChildProperty(DataGridColumnConfigDialog.DG_COLUMN_DATAFIELD).getStringValue();
			
			if(item.getID() != null)
				this.idValue=item.getID();
		}	
	}
    /**
     * Keeps getName in step with edits; tag names other than header text, data field and id are
     * ignored.
     */
    public void setNameIfNameProperty(String tagName , String tagValue)
    {
    	if(tagName.equals(DataGridColumnConfigDialog.DG_COLUMN_HEADERTEXT))
    		headerTextValue = tagValue;
    	else if (tagName.equals(DataGridColumnConfigDialog.DG_COLUMN_DATAFIELD))
    		dataFieldValue = tagValue;
		else if (tagName.equals(DataGridColumnConfigDialog.DG_COLUMN_ID))
			idValue = tagValue;
    }
	/**
	 * Receives the value after conversion to model form.
	 */
	public interface IChangeListener {
		void valueUpdated(String value);
	}

	public DGColumnProperty[] getColumnProperties(){
		// Comes from the TreeMap, so the array is ordered by attribute name.
		return this.columnProperties.values().toArray(new DGColumnProperty[0]);
	}

	public DGColumnProperty getProperty(String propertyName) 
	{
		// Returns null for any name that was not among the attributes given to the constructor.
		return columnProperties.get(propertyName);
	}

	
}

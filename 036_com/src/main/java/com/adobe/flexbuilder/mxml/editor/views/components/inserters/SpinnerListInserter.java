/*
 * Inserts a SpinnerList with an inline four-item data provider, wrapping it in a new
 * SpinnerListContainer unless the insert point already lies inside one. insertComponent finds the
 * nearest enclosing content holder, then either does a plain base-tag insert or calls
 * insertSpinnerListWithinSpinnerListContainer. That method builds and sizes the container and
 * returns the SpinnerList created as its first child. In both cases the list then gets its data
 * provider, 100% height and the selection, all within one edit batch.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.util.List;

//The following class inserts a SpinnerList within a SpinnerListContainer.  If already inserting a SpinnerList within a SpinnerListContainer,
//the only thing added to the model is the SpinnerList; otherwise a new container is added around it.
public class SpinnerListInserter implements IComponentInserter
{
	private static final String SPINNER_LIST_CONTAINER_WIDTH_DEFAULT = "200"; //$NON-NLS-1$
	private static final String SPINNER_LIST_CONTAINER_HEIGHT_DEFAULT = "200"; //$NON-NLS-1$
	private static final String SPINNER_LIST_HEIGHT_DEFAULT = "50"; //$NON-NLS-1$
	private static final String DATA_PROVIDER = "dataProvider"; //$NON-NLS-1$
	private static final String SECOND_ITEM_INDEX = "1"; //$NON-NLS-1$
	private static final String HUNDRED_PERCENT = "100%"; //$NON-NLS-1$
	
	public void insertComponent( IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, boolean showDialog ) throws ComponentInsertionException
	{
		IMXMLModel model = params.getModel();
		IComponentInstance tag = null;
		IDesignItem containerItem = null;

		model.beginEditBatch();
		try
		{
			
			// Check if we are inserting component within a container.
			try
			{
				// Walks up from the parent of the insert position to the first IContentHolder. A
				// ModelEditException during the walk is printed, and the code continues with
				// whatever containerItem was reached.
				containerItem = params.getSelection().getPosition().parent();

				while ( !( containerItem instanceof IContentHolder ) )
				{
					containerItem = containerItem.getParentItem();
				}
			}
			catch( ModelEditException ex )
			{
				ex.printStackTrace();
			}
			
			// The check compares the name string of the holder's XMLName with
			// SpinnerListContainer.
			if ( containerItem != null && containerItem.getName().getName().equals("SpinnerListContainer") )
			{
				tag = componentInsertionManager.doBaseTagInsert( params );
			}
			else
			{
				tag = insertSpinnerListWithinSpinnerListContainer( params );				
			}
			
			insertInlineDataProvider( tag );
			
			// A 100% height makes the list fill its container vertically.
			tag.setProperty( "height", HUNDRED_PERCENT ); //$NON-NLS-1$
			
			model.getSelectionProvider().setSelection( new DesignModelSelection( tag ) );
	
		}
		catch ( ModelEditException ex )
		{
			if ( !ex.isReadOnly() )
			{
				MXMLPlugin.log( "SpinnerListInserter.insertComponent ", ex ); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
	}

	//This method will insert an inline data provider and set the default SpinnerList label field to be "data" and the selected index to be second item.
	private void insertInlineDataProvider( IComponentInstance spinnerListTag ) throws ModelEditException
	{
		// labelField "data" points the list at the data property written on each object below.
		// selectedIndex 1 preselects the second of the four items.
		spinnerListTag.setProperty( "labelField", "data" ); //$NON-NLS-1$ //$NON-NLS-2$
		spinnerListTag.setProperty( "selectedIndex", SECOND_ITEM_INDEX ); //$NON-NLS-1$
		
		final int NUMBER_OF_CHILDREN = 4;
		XMLName ArrayListXMLName = spinnerListTag.getModel().getNamespaceHelper().getTagForClass( "mx.collections.ArrayList" ); //$NON-NLS-1$
		XMLName objectXMLName = spinnerListTag.getModel().getNamespaceHelper().getTagForClass( ITypeConstants.Object );
		// Creates the dataProvider as an ArrayList tag, then adds four Object tags under its
		// source property.
		IComponentInstance dataProviderArrayList = ( IComponentInstance ) spinnerListTag.newPropertyValue( DATA_PROVIDER, ArrayListXMLName, 2 );

		for( int i = 0; i < NUMBER_OF_CHILDREN; i++ )
		{
			dataProviderArrayList.newPropertyValue( "source", objectXMLName, 2 ); //$NON-NLS-1$
		}
		// The new objects are read back as the children of the first child of the source property.
		List<? extends IMXMLItem> objectList = ( ( IMXMLItem ) dataProviderArrayList.getChildProperty( "source" ).getChildren().get( 0 ) ).getChildren(); //$NON-NLS-1$

		// Add unique data string to object components.
		int i = 1;
		String dataString = Messages.getString("SpinnerListInserter.DataProviderDataString"); //$NON-NLS-1$
		// Only component instances get a value and advance the counter, so the data values are the
		// message string followed by 1, 2, 3 and 4, with no gaps.
		for( IMXMLItem object: objectList )
		{
			if ( object instanceof IComponentInstance )
			{			
				IComponentInstance objectComponentInstance = ( IComponentInstance ) object;
				objectComponentInstance.setProperty( "data", dataString + i ); //$NON-NLS-1$
				i++;
			}
		}
	}
	
	/**
	 * Creates a SpinnerListContainer at the insert point, or as the parent's viewport when the
	 * parent is a Scroller. It then positions and sizes the container and copies the component's
	 * default attributes onto it. Finally it creates a SpinnerList as its first child and returns
	 * that list, not the container, or returns null if no container was created.
	 */
	private IComponentInstance insertSpinnerListWithinSpinnerListContainer( IComponentInsertParams params ) throws ModelEditException
	{
		IMXMLModel model = params.getModel();
		IComponentDescriptor component = params.getComponent();
		int parts = 2;
		DesignModelSelection insertSel = params.getSelection();
		IDesignModel.IModelPosition position = insertSel.getPosition();
		IMXMLItem parent = ( IMXMLItem ) insertSel.getParent();

		IComponentInstance tag = null;
		String spinnerListContainerName = "spark.components.SpinnerListContainer"; //$NON-NLS-1$

		if ( parent != null && parent.isInstanceOf( "spark.components.Scroller" ) ) //$NON-NLS-1$
		{
			IComponentInstance parentInstance = ( IComponentInstance ) parent;
			XMLName xName = model.getNamespaceHelper().getTagForClass( spinnerListContainerName );
			tag = ( IComponentInstance ) parentInstance.newPropertyValue( "viewport", xName, parts ); //$NON-NLS-1$
		}
		else
		{

			tag = ( IComponentInstance ) position.newInstance( spinnerListContainerName, parts );
		}

		if ( tag != null )
		{
			String styleName = params.getStyleName();

			if ( styleName != null )
			{
				tag.setProperty( "styleName", styleName ); //$NON-NLS-1$
			}

			tag.setProperty( "x", new Float( params.getX() ) ); //$NON-NLS-1$
			// y is the drop y minus half the default container height plus half the default list
			// height. For a drop at 300 that gives 300 - 100 + 25 = 225.
			tag.setProperty( "y", new Float( ( params.getY() - Integer.valueOf( SPINNER_LIST_CONTAINER_HEIGHT_DEFAULT ) / 2 ) +  ( Integer.valueOf( SPINNER_LIST_HEIGHT_DEFAULT ) / 2 ) ) ); //$NON-NLS-1$
			tag.setProperty( "width", SPINNER_LIST_CONTAINER_WIDTH_DEFAULT ); //$NON-NLS-1$
			tag.setProperty( "height", SPINNER_LIST_CONTAINER_HEIGHT_DEFAULT ); //$NON-NLS-1$

			IDefaultAttribute[] defaultAttributes = component .getDefaultAttributes();

			for ( int i = 0; i < defaultAttributes.length; i++ )
			{
				IDefaultAttribute attr = defaultAttributes[i];
				String value = attr.getValue();

				// For auto-numbered attributes the model generates the value from the attribute's
				// name and default value, instead of using the default as-is.
				if ( attr.getAutoNumber() )
				{
					// Generate a unique value for the attribute
					value = model.generateAutoNumberedValue( attr.getName(), attr .getValue() );
				}

				// Set the attribute
				tag.setProperty( attr.getName(), value );
			}

			// tag is reassigned to the new SpinnerList, so the caller's data provider, height and
			// selection apply to the list.
			IDesignModel.IModelPosition childPosition = tag.getPosition( parts );
			tag = ( IComponentInstance ) childPosition.newInstance( "spark.components.SpinnerList", IDesignModel.IModelPosition.positionFirstChild ); //$NON-NLS-1$
		}
		
		return tag;
	}
}

/*
 * Builds the size and position section of the properties view. A StackLayout composite shows one
 * page, fTemp, which is rebuilt on every createContent call. A single non-visual item in an open
 * project gets an empty page. Visual components, or any item when no project is found, get a grid
 * of width and height fields. That grid adds minWidth and minHeight for Application roots, and x,
 * y and a constraints editor when the model has constraints. The properties created are stored in
 * fViews, so the next createContent or dispose can dispose them. getHeight reports the height the
 * current page needs.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Divider;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.ConstraintsProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PositionContent implements ISectionContent
{
   /**
    * Passed to setTextSize for every text field this section creates.
    */
   public static final int TEXT_WIDTH = 40;

   private Composite fComposite;
   /**
    * Shows one page at a time with no margins. Its topControl is set to the page built by the
    * latest createContent call.
    */
   private StackLayout fLayout;
   
   /**
    * Pairs a page composite with the properties created on it, so both can be disposed together.
    */
   private class ControlHolder
   {
      Composite fComposite;
      ArrayList<IProperty> fProps = new ArrayList<IProperty>();

      public ControlHolder( Composite composite , ArrayList<IProperty> props )
      {
         fComposite = composite;
         fProps = props;
      }
   }

   /**
    * The shown code only ever stores the NO_CONSTRAINTS key here, so each build replaces the
    * previous holder.
    */
   private HashMap<String,ControlHolder> fViews = new HashMap<String, ControlHolder>();
   /**
    * Current page. It is disposed and replaced on every createContent call and may be null when no
    * page applies.
    */
   private Composite fTemp;

   private IMXMLPropertiesModel fModel;

   private static final String NO_CONSTRAINTS = "nc"; //$NON-NLS-1$

   public PositionContent()
   {
      fLayout = new StackLayout();
      fLayout.marginHeight = 0;
      fLayout.marginWidth = 0;
   }

   /**
    * Steps run in order: dispose the old properties, resolve the class name, check for a project,
    * dispose the old page, then build the new page and make it the top control.
    */
   public Composite createContent( Composite inParent , final IPropertiesModel inModel )
   {
      fModel = (IMXMLPropertiesModel)inModel;
      // The outer composite is created once and reused across calls; only its page changes.
      if( fComposite == null )
      {
         fComposite = new Composite( inParent , SWT.NONE );

         fComposite.setLayout( fLayout );
      }
      
      // Disposes the properties but not the holder's composite. That composite is the previous
      // fTemp, which is disposed further down.
      for( Iterator<String> iterator = fViews.keySet().iterator() ; iterator.hasNext() ; )
      {
         final ControlHolder holder = fViews.get( iterator.next() );
         final ArrayList<IProperty> props = holder.fProps;
         for( Iterator<IProperty> it = props.iterator() ; it.hasNext() ; )
         {
            final IProperty prop = it.next();
            prop.dispose();
         }

         props.clear();
      }

         // When the selection has no common base class, the class name is derived from the display
         // class name instead.
         String baseClassName = inModel.getCommonBaseClass();

         if( baseClassName == null )
         {
            // These assertions only run when assertions are enabled at runtime.
            assert inModel.getDisplayItemCount() == 0;
            baseClassName = TagUtilities.getClassNameForTag( inModel.getDisplayClassName() );
            assert baseClassName == null;
         }

         boolean projectExists;
         
         // Both project lookups run while holding the code model lock. The Eclipse project is
         // consulted only when no active code model project is found.
         synchronized( CMFactory.getLockObject() )
         {
            // look up the active code model project, falling back to the active Eclipse project
            projectExists = EditorUtility.getActiveCodeModelProject( MXMLPlugin.getDefault()
                  .getWorkbench()
                  .getActiveWorkbenchWindow()
                  .getActivePage(), false ) != null;
            
            if(projectExists == false)
            {
               projectExists =
                  EditorUtility.getProjectForEclipseProject( EditorUtility.getActiveProject(), false ) != null;
            }
         }

         // The old page is disposed before a new one is created under the same parent.
         if( fTemp != null )
         {
            fTemp.dispose();
            fTemp = null;
         }

         // a single non-visual item in a project gets an empty page
         if( inModel.getDisplayItemCount() <= 1
               && !MXMLQueries.isVisualComponent( baseClassName, inModel.getCodeModelProject() ) && projectExists )
         {
            // A blank page: getHeight then returns 0 because the page has no children.
            fTemp = new Composite( fComposite , SWT.NONE );
            ((StackLayout)fComposite.getLayout()).topControl = fTemp;
            fComposite.layout();
            return fComposite;
         }

         // Several non-visual items in an existing project match neither branch. fTemp then stays
         // null, so the stack shows nothing and getHeight returns 0.
         if( MXMLQueries.isVisualComponent( baseClassName, inModel.getCodeModelProject() ) || !projectExists )
         {
            ArrayList<IProperty> props = new ArrayList<IProperty>();
            fTemp = new Composite( fComposite , SWT.NULL );
            
            GridLayout tlayout = new GridLayout(2,false);
            tlayout.marginWidth = 0;
            fTemp.setLayout( tlayout );
            
            AttributeItem attrWidthItem = inModel.getAttributeByName( "minWidth" ); //$NON-NLS-1$             
            AttributeItem attrMinHeight = inModel.getAttributeByName( "minHeight" );             
            TextProperty minWidth = null, minHeight = null;
 	            
            // This row spans both page columns, and all the size and position fields go into it.
            Composite sizeRow = getRow( fTemp , 2 , 2 );
 	            
            // Minimum size fields appear only when both attributes exist and the base class is one
            // of the two Application classes.
            if(attrMinHeight != null && attrWidthItem != null  
               && ( "spark.components.Application".equals(baseClassName) //$NON-NLS-1$
               || "mx.core.Application".equals(baseClassName) ) ) //$NON-NLS-1$
            {
 			   minWidth = new TextProperty( "minWidth", FormMessages.getString( "PositionContent.minWidth" ) ); //$NON-NLS-1$ //$NON-NLS-2$
 			   minWidth.connect( sizeRow, inModel );
 			   minWidth.setTextSize( TEXT_WIDTH );
 			   props.add(minWidth);
 			   							
 			   minHeight = new TextProperty( "minHeight", FormMessages.getString( "PositionContent.minHeight" ) );               //$NON-NLS-1$ //$NON-NLS-2$
 			   minHeight.connect( sizeRow, inModel );
 			   minHeight.setTextSize( TEXT_WIDTH );
 			   props.add(minHeight);
            }
 	            
 	         TextProperty width = new TextProperty( "width", FormMessages.getString( "PositionContent.Width" ) ); //$NON-NLS-1$ //$NON-NLS-2$
 	         width.connect( sizeRow, inModel );
 	         width.setTextSize( TEXT_WIDTH );
 	         width.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ));
 	         props.add(width);
 	         // isWidthHeightModifiable returns true for every class, so these fields are always
 	         // enabled.
 	         width.setEnabled(isWidthHeightModifiable(baseClassName));

 	         TextProperty height = new TextProperty( "height", FormMessages.getString( "PositionContent.Height" ) ); //$NON-NLS-1$ //$NON-NLS-2$
 	         height.connect( sizeRow, inModel );
 	         height.setTextSize( TEXT_WIDTH );
 	         height.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ));
 	         props.add(height);
 	         height.setEnabled(isWidthHeightModifiable(baseClassName));
 	         
            // Position fields and the constraints section appear only when the model has a
            // constraints model.
            if(fModel.getConstraintsModel()!=null) {

     	      TextProperty x = new TextProperty( "x", FormMessages.getString( "PositionContent.X" ) ); //$NON-NLS-1$ //$NON-NLS-2$
               x.connect( sizeRow, inModel );
               x.setTextSize( TEXT_WIDTH );
               x.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ));
               props.add(x);

     	      TextProperty y = new TextProperty( "y", FormMessages.getString( "PositionContent.Y" ) ); //$NON-NLS-1$ //$NON-NLS-2$
               y.connect( sizeRow, inModel );
               y.setTextSize( TEXT_WIDTH );
               y.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false ));
               props.add(y);
               
               // The selected item is cast to a component instance to find its content parent.
               IDesignItem selectedItem = fModel.getMySelectedItem();
               if (selectedItem != null) {
                   //Constraints section
    	         IComponentInstance parentComponent = ModelUtils
    		     .getContentParent( ( IComponentInstance )selectedItem );
    	         // Horizontal and vertical groups get no constraints section.
    	         if( !( parentComponent.isInstanceOf( "spark.components.HGroup" ) ||  //$NON-NLS-1$
                       parentComponent.isInstanceOf( "spark.components.VGroup" ) ) ) {
                     
    	        	 
       	           Divider dividerConstraints = new Divider( fTemp , FormMessages.getString("PositionContent.ConstraintsHeader")); //$NON-NLS-1$ 
       	           dividerConstraints.setLayoutData( new GridData( SWT.FILL , SWT.CENTER , true , false, 2, 1 ) );
      	           Composite row3 = getRow( fTemp, 1, 2);
                   ConstraintsProperty cont = new ConstraintsProperty( inModel, "", 1 );
                   cont.connect( row3, inModel );
                   props.add( cont );
  				   GridData data = new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 );
  				   // An indent of 13 matches the left margin that getRow gives its rows.
  				   data.horizontalIndent = 13;
  				   cont.setLayoutData(data);
  				   
  		           // The divider, row and editor are enabled or disabled together, based on the
  		           // base class.
  		           dividerConstraints.setEnabled(isConstraintsSettable(baseClassName));
  		           row3.setEnabled(isConstraintsSettable(baseClassName));
  		           cont.setEnabled(isConstraintsSettable(baseClassName));
    	         }
               }
            }
            
            // Recorded so that the next createContent or dispose call can dispose these
            // properties.
            ControlHolder holder = new ControlHolder( fTemp , props );
            fViews.put( NO_CONSTRAINTS , holder );
         } 

         ((StackLayout)fComposite.getLayout()).topControl = fTemp;

      fComposite.layout();
      return fComposite;
   }
   
   /**
    * Returns 0 when there is no live page or the page is empty. Otherwise it returns the page's
    * preferred height plus 5.
    */
   public int getHeight() 
   {
      if( fTemp != null && !fTemp.isDisposed() )
      {
         if( fTemp.getChildren().length == 0 ) { return 0; }
         return fTemp.computeSize( SWT.DEFAULT , SWT.DEFAULT ).y + 5; // extra space for margins
      }
      else
      {
         return 0;
      }
   }
   
   /**
    * Creates a row composite with the given number of columns, spanning span columns of its
    * parent. It has a left margin of 13, no vertical margin and 15 pixels between columns.
    */
   private Composite getRow( Composite composite , int columns , int span )
   {
      // Composite making a row with the given number of columns
      Composite row2 = new Composite( composite , SWT.NULL );
      GridLayout l = new GridLayout( columns , false );
      l.marginLeft = 13;
      l.marginHeight = 0;
      l.horizontalSpacing = 15;
      row2.setLayout( l );
      GridData row2Data = new GridData( SWT.FILL, SWT.TOP, true, false, span, 1 );
      row2.setLayoutData( row2Data );
      return row2;
   }

   /**
    * Hidden for three display classes: ViewNavigatorApplication, View and
    * TabbedViewNavigatorApplication.
    */
   public boolean isVisible( final IPropertiesModel inModel )
   {
     final String displayClassName = inModel.getDisplayClassName();
     if("spark.components.ViewNavigatorApplication".equals( displayClassName ) //$NON-NLS-1$
        || "spark.components.View".equals( displayClassName ))
         return false;
     if( ("spark.components.TabbedViewNavigatorApplication".equals( displayClassName ))) //$NON-NLS-1$
             return   false;
     return true;
   }

   /**
    * Disposes the properties first, then their composites, then the outer composite and the
    * current page.
    */
   public void dispose()
   {
      if( fViews != null )
      {
         for( Iterator<String> iterator = fViews.keySet().iterator() ; iterator.hasNext() ; )
         {
            final ControlHolder holder = fViews.get( iterator.next() );
            for( Iterator<IProperty> it = holder.fProps.iterator() ; it.hasNext() ; )
            {
               final IProperty prop = it.next();
               prop.dispose();
            }
            
            holder.fComposite.dispose();
         }
         
         fViews.clear();
      }
      
      if( fComposite != null )
      {
         fComposite.dispose();
      }
      
      if( fTemp != null )
      {
         fTemp.dispose();
      }
   }
   
   // every component is currently treated as resizable
   private boolean isWidthHeightModifiable(String componentName) {
	   // Ignores its argument.
	   return true;
   }
   
   private boolean isConstraintsSettable(String componentName) {
	   // Only the DateSpinner class name returns false.
	   if(componentName.equals("spark.components.DateSpinner")) //$NON-NLS-1$ // set constraints for all but DateSpinner
		   return false;
	   else
	        return true;
   }
}

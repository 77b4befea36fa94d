package com.adobe.flexbuilder.editors.css.ui.sample;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.ui.dialogs.PreviewStyleForComponentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A StyleSample tracks the style rule, component and style name that are
 * currently targeted by the selection in the design model, and notifies its
 * listeners when they change.
 * <p>
 * It listens to selection changes in the model, determines the style rule
 * containing the selected item, and splits the rule's selector into a
 * component name and a style name.  Short component names are resolved to
 * their full class names through the project's class name index.
 * <p>
 * For styles that are not tied to a component, a preview component is
 * remembered per style name; when the CSS design editor is active and no
 * preview component is known yet, the user is asked to pick one.
 */
public class StyleSample implements ISelectionChangedListener
{
   IDesignModel myModel ;
   IProject     myProject;

   // this is the style rule that is currently targeted
   IStyleRule   myTargetRule ;
   // the string to use to identify the target rule
   String myTargetRuleName = IMXMLConstants.emptyString ;

   // this is the full class name of the component targeted by the
   // style rule, if any
   String mySampleCompFullName = IMXMLConstants.emptyString ;
   // this is the sample style name of the style for the component selected
   // above, if any, i.e. styles that aren't for a specific component, have
   // this set to ''
   String mySampleStyleName = IMXMLConstants.emptyString ;

   // this is the list of listeners to changes
   ArrayList myListeners = new ArrayList() ;
   
   // default name for preview component
   String myPreviewComponentName = IMXMLConstants.emptyString ;
   
   /**
    * Remembers, per style name, the preview component last chosen, so the user is not asked again
    * for the same style.
    */
   Map myStyleToPreviewComponentMap;

   private static final String SELECT_COMPONENT_PREVIEW = "selectComponentPreview";

   /**
    * Constructor.
    */
   public StyleSample( IDesignModel model, IProject project )
   {
     myModel = model ;
     myProject = project;
     
     // Created before the listener is registered, because a selection event may arrive as soon as
     // registration completes.
     myStyleToPreviewComponentMap = new HashMap();

     ISelectionProvider provider = myModel.getSelectionProvider();
     if ( provider != null )
     {
       provider.addSelectionChangedListener( this );
     }
   }

   /**
    * Disposes this instance, so it will stop listening to selection events
    * in the model.
	*/
   public void dispose()
   {
      // remove our listener
      if ( myModel != null )
      {
         ISelectionProvider provider = myModel.getSelectionProvider();
         if ( provider != null )
         {
            provider.removeSelectionChangedListener( this );
         }
         
         // Clearing the model makes later syncToModelSelection calls return at once.
         myModel = null ;
      }
      
      // release our listeners
      myListeners = null ;
   }

   /**
    * Adds the specified listener.  It will be notified when one of the
    * target rule or the style information changes.
	*/
   public void addListener( ISampleListener listener )
   {
      if ( myListeners != null )
      {
         myListeners.add( listener ) ;
      }
   }

   /**
    * Removes the specified listener.
	*/
   public void removeListener( ISampleListener listener )
   {
      if ( myListeners != null )
      {
         myListeners.remove( listener ) ;
      }
   }

   /**
    * Returns the selected rule.
	*/
   public IStyleRule getTargetRule()
   {
      return myTargetRule ;
   }

   /**
    * Returns the name that identifies the target rule
    * for this sample.
	*/
   public String getTargetRuleName()
   {
      return myTargetRuleName ;
   }

   /**
    * Returns the currently selected component full name for
    * the style in the style panel, if any, or '' for styles
    * that aren't on a particular component.
	*/
   public String getSampleComponentFullName()
   {
      return mySampleCompFullName ;
   }
   
   public String getPreviewComponentName(){
	   return myPreviewComponentName ;
   }

   /**
    * Returns the style name for the style in the style
    * panel.
	*/
   public String getSampleStyleName()
   {
      return mySampleStyleName ;
   }
   
	/**
	 * Updates the style sample from the current model selection.
	 */
	public void syncToModelSelection() {

		if (myModel == null)
			return;
		
		// Assumes the model still has a selection provider, unlike the constructor, which
		// tolerates a null one.
		ISelection sel = myModel.getSelectionProvider().getSelection();
		if (sel instanceof DesignModelSelection) {

			this.setSampleFromSelection((DesignModelSelection) sel);
		}

	}

   /**
    * ISelectionChangedListener implementation.
	*/
   public void selectionChanged( SelectionChangedEvent event )
   {
      ISelection sel = event.getSelection();
      if ( sel instanceof DesignModelSelection )
      {
		Display display = PlatformUI.getWorkbench().getDisplay();
    	  final DesignModelSelection dms = (DesignModelSelection)sel;

		// Without a display the sample is updated synchronously on the calling thread.
		if ( display == null){
          setSampleFromSelection( dms );
		}else{
			// update the sample on the UI thread
			display.asyncExec(new Runnable(){
				// The selection is captured now but applied later, so the item may be disposed by
				// the time this runs.
				public void run(){ setSampleFromSelection( dms ); }
			});
		}
      }
   }

   /**
    * Retrieves the target rule information from the model
    * selection and updates the description using it.
	*/
   private void setSampleFromSelection( DesignModelSelection sel )
   {
      // get the info from the selected items
	  IDesignItem item = sel.getLastSelectedItem() ;
	  // Falls back to the first element when the last selected item is missing or disposed.
	  if (item == null || item.isDisposed())
	     item = (IDesignItem) sel.getFirstElement() ;

      IStyleRule targetRule = determineTargetRule( item ) ;
      String targetSelector = determineTargetSelector( targetRule ) ;

      // if target rule is disposed, treat this case
      // as if no target rule should be used.
      if( targetRule != null && targetRule.isDisposed() )
      {
         targetRule = null;
         targetSelector = null;
      }

      // now call common methods to set the info
      setSampleSelector( targetRule, targetSelector ) ;
   }
   
   /**
    * Sets the sample style and component using the specified
    * style rule and compound selector.  This method splits
    * the selector into the portions for the component/style.
    *
    * @param rule the target rule, or null, if the current
    * info has no associated rule.
    * @param selector the compound selector string, i.e.
    * can be 'style', 'component.style', or
    * 'component compoundSelector.style'.
    */
   public void setSampleSelector( IStyleRule rule, String selector )
   {
	   // now get the selected info for the component/style
	   String compToTarget = IMXMLConstants.emptyString ;
	   String styleToTarget = IMXMLConstants.emptyString ;
	   
	   boolean selectorExists = false;
	   // A rule or a non-empty selector counts as an existing selector, which later forces
	   // "-unknown-" when nothing could be decoded.
	   if(rule != null || (selector != null && !selector.equals(IMXMLConstants.emptyString))){
		   selectorExists = true;
	   }
	   
	   if( rule != null )
	   {
		   // split the selector to determine
		   // which style & component to target
		   compToTarget = determineComponentNameFromSelector( selector ) ;
		   styleToTarget = determineStyleNameFromSelector( selector ) ;
		   // A "global" selector becomes the style "-global-" with no component, so it goes
		   // through the preview-component path below.
		   if( compToTarget.equals( "global" ) )
		   {
		      compToTarget = IMXMLConstants.emptyString ;
		      styleToTarget = "-global-" ;
		   }
		   
		   IFlexEditor editor = EditorUtility.getActiveEditor();
		   
		   // An empty component means the selector names only a style, so a preview component has
		   // to be picked for it.
		   if(compToTarget.length() == 0){
			   // check if compToTarget has been specified as a preview component
			   // if not then spawn dialog to get preview component
			   if(!EditorUtility.getUnitTestsRunning()){
				   compToTarget = getPreviewCompForStyleName(styleToTarget);	   
				   try{
					   if( editor instanceof CSSEditor && 
							   ((CSSEditor)editor).getModel() == rule.getParentItem().getDesignModel() &&
							   ((CSSEditor)editor).isDesignEditorActive())
					   {
							// if have not already set compToTarget, spawn dialog to let user do this
							if( compToTarget.length() == 0 )
							{
								// Publishes the style before the modal dialog opens, so listeners
								// see the new rule while the user chooses.
								setSampleComponent(rule, compToTarget, styleToTarget);
								
						         PreviewStyleForComponentDialog dlg = 
						        	 new PreviewStyleForComponentDialog(
				                        CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), 
				                        editor
				                     );
						         
						         if(dlg.open() == Dialog.OK){
						        	 compToTarget = dlg.getComponentName();
						         }else {
						        	 // A cancelled dialog stores this marker as the component, so
						        	 // the user is not asked again for this style.
						        	 compToTarget = SELECT_COMPONENT_PREVIEW;
						         }
							}
							
							// set the preview as button to be compToTarget.styleToTarget
							setPreviewAsButton(compToTarget, styleToTarget, editor);
				   }else{
					   // set the default preview as button
					   String defaultComponent = compToTarget.length() != 0 ? compToTarget : SELECT_COMPONENT_PREVIEW;
					   setPreviewAsButton(defaultComponent, styleToTarget, editor);
				   }
			   } catch (Exception e)
			   {
			      // Any failure while comparing models or opening the dialog is logged and the
			      // sample is still updated below.
			      CSSEditorPlugin.log("CSSModel: Exception thrown while trying to get model", e);
			   }
			   }
		   }else if (editor != null){
			   // set the default preview as button
			   if(compToTarget.length() != 0){
				   setPreviewAsButton(IMXMLConstants.emptyString, styleToTarget, editor);
			   }
		   }
		   
		   // if the compToTarget is a short component name and not a @ url, then determine full name
		   if( compToTarget.length() != 0 && compToTarget.indexOf( "@" ) != 0 )
		   {
			   compToTarget = determineComponentFullName( compToTarget ) ;
		   }
	   }
	   
	   // For very complex selectors we may not be able to decode the selector
	   // so we assign an unknown component
	   if(selectorExists && (compToTarget.equals(IMXMLConstants.emptyString) && styleToTarget.equals(IMXMLConstants.emptyString))){
		   // For example "A B > C" without a '.' yields a component with no class match and no
		   // style, which is reported as "-unknown-".
		   styleToTarget = "-unknown-";
	   }

	   // now update the sample
	   setSampleComponent( rule, compToTarget, styleToTarget ) ;
   }
   
   /**
    * Get Preview Component From Style Name
    * 
    * @param styleToTarget
    * @return the preview component, or '' if none is stored
    */
   private String getPreviewCompForStyleName(String styleToTarget) {
	   // A style with no stored preview gives "", which is what triggers the dialog.
	   String previewComponent = (String)myStyleToPreviewComponentMap.get(styleToTarget);
	   if (previewComponent == null) {
		   previewComponent = IMXMLConstants.emptyString;
	   }
	   return previewComponent;
   }

   /**
    * Set Preview As Button
    * 
    * @param component
    * @param style
    * @param editor
    */
	public void setPreviewAsButton(String component, String style, IFlexEditor editor) {

		// Set On Editor
		if(editor instanceof CSSEditor){
			((CSSEditor)editor).setPreviewAsButton(component);
		}

		// Set on Style Sample
		myPreviewComponentName = component;

		// Save in Map
		myStyleToPreviewComponentMap.put(style, component);
	}

   /**
    * Sets the style and component info that should be used
	* for the sample document, and notifies the listeners
	* if anything changed.
	*/
   public void setSampleComponent( IStyleRule targetRule, String sampleComp, String sampleStyle )
   {
      // just in case, check for style names with '.' in them
      // that are not component specific (these should not include the '.')
      if( sampleStyle.startsWith( "." ) )
         sampleStyle = sampleStyle.substring( 1 ) ;

      // now update the sample private members
      if( myTargetRule != targetRule
         || !mySampleCompFullName.equals( sampleComp )
         || !mySampleStyleName.equals( sampleStyle ) )
      {
         // save the new values
		 myTargetRule = targetRule ;
         mySampleCompFullName = sampleComp ;
         mySampleStyleName = sampleStyle ;

         // notify any listeners
         if( myListeners != null )
         {
            for( int i = 0; i < myListeners.size(); i++ )
            {
               // notify the listener of the change
               ((ISampleListener)myListeners.get( i )).
                  sampleChanged( myTargetRule, mySampleCompFullName, mySampleStyleName ) ;
            }
         }
      }
   }

   /**
    * Determines the target style rule, given a single selected item, by
    * walking up its parents until a style rule is found.  Returns null
    * if the item is not inside a style rule.
	*/
   public static IStyleRule determineTargetRule( IDesignItem item )
   {
      IStyleRule rule;
      
      // Walks from the item up through its parents; the item itself counts if it is a rule.
      for( rule = null; item != null; item = item.getParentItem() )
      {
         if( item instanceof IStyleRule )
         {
            rule = (IStyleRule)item ;
            break ;
         }
      }

      return rule ;
   }

   /**
    * Determines a component's full class name, i.e. the Class that identifies the
    * component, including its package, given the component's short name.  The search
    * uses the project's class name index.
    * <p>
    * If one is found, then the full class name is returned.  Otherwise, the
    * empty string is returned.
    *
    * @param shortName the short name for the component to search for.
    * @return the full class name for the specified short name.
    */
   public String determineComponentFullName( String shortName )
   {
      String fullName = IMXMLConstants.emptyString ;

      // Index access is done under the code model's shared lock.
      synchronized (CMFactory.getLockObject())
      {
	      IClassNameIndex classNameIndex = (IClassNameIndex)myProject.getIndex("className");
	      IClass matchedClass[] = classNameIndex.getByShortName(shortName);
	
	      //If there are multiple classes, prefer one in an "mx." package,
	      //otherwise the first match is used
	      for( int i = matchedClass.length-1; i >= 0; i-- )
	      {
	      	fullName = matchedClass[i].getQualifiedName();
	    	 if(fullName.startsWith("mx.")) 
	        	break;
	      }
      }

      return fullName ;
   }

   /**
    * Determines the selector from this rule, if any.  If this rule has
    * multiple selectors, only the first one is used.  If it has none,
    * then the empty string is returned.
	*/
   private static String determineTargetSelector( IStyleRule rule )
   {
      String selector = IMXMLConstants.emptyString ;
      
      if( rule != null )
      {
         // Only the first selector of a multi-selector rule is used.
         String[] selectors = rule.getSelectors() ;
         if( selectors.length > 0 )
         {
            selector = selectors[0] ;
         }
      }

      return selector ;
   }

   /**
    * Returns the component name, according to the selector for the rule.
    * This is the part of the selector before the first '.', or the whole
    * selector if it contains no '.'.
    * <p>
    * For example:
    * 'MyComponent Canvas' returns 'MyComponent Canvas'
    * 'Button.MyStyle' returns 'Button'
    * '.MyStyle' returns '' (since it is applied to a style,
    * not a component).
	*/
   public static String determineComponentNameFromSelector( String selector )
   {
      // now check the selector for the component name
      int index = selector.indexOf( '.' ) ;
      String shortCompName = selector ;

      if( index != -1 )
      {
         shortCompName = selector.substring( 0, index ) ;
      }

      return shortCompName ;
   }

   /**
    * Returns just the style name, according to the selector for the rule.
    * This is the part of the selector after the first '.'.
    * For example:
    * 'MyComponent Canvas' returns ''
    * '.MyStyle' returns 'MyStyle'
	*/
   public static String determineStyleNameFromSelector( String selector )
   {
      // now check the selector for the style name
      int index = selector.indexOf( '.' ) ;
      String shortName = IMXMLConstants.emptyString ;

     if( index != -1 )
      {
         shortName = selector.substring( index+1 ) ;
      }

      return shortName ;
   }

	/**
	 * Returns the preview component associated with the style sample
	 */
	public String getPreviewComponentForStyle() {
		// Returns null when no preview component was stored for the current style.
		return (String) myStyleToPreviewComponentMap.get(mySampleStyleName);
	}

}

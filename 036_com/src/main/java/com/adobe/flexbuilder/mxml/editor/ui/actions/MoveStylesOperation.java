package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.IMultiPageListener;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.StyleState;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Moves a set of local style properties from the selected components into a CSS rule, either an
 * existing one or a new rule created in the given CSS model.
 */
class MoveStylesOperation
{
	
	// selected CSS style to place the local property into (from CSS view of Flex Prop View) 
	private IStyleRule fDest;

	// user input style name to place local property into (from Flex Prop View)
	// will be non-NULL if User input the Name and Location in the Flex Prop View
	// fDest will be NULL if fNewStyleRuleSelector is non-NULL
	private ISelectorFullName fNewStyleRuleSelector;

	// NULL if fDest is non-NULL
	// This should be not-NULL if fNewStyleRuleSelector is non-NULL
    // and is the CSS file to insert fNewStyleName into
	private ICSSModel fNewCSSModel;

    // application model that the selected component is inside 
	// (or the selected model if it was an MXML File selected)
    private IMXMLModel fSelectedApp;
    
    // model of the MXML that contains the selected components
    // usually the same as fSelectedApp, but may be different if a non-application component was selected
    private IMXMLModel fSelectedFile;
    
    // styles to move
	private ArrayList<IProperty> fLocalStyleProps;
	// components to move these styles from
	private ArrayList<IComponentInstance> fSelectedComps; 

	// temporary reference back to generating action so we can complete or clear out any information that needed to be passed back
	private MoveStylesAction fAction;
    
	
    /**
     * Construct a new operation
     * @param style State containing details about what to move
     * @param appModel App model that owns the data being moved.
     * @param dest Dest item to move styles to
     * @param styleName Dest name to move item to
     * @param model Model if we're creating a new file.  
     */
	MoveStylesOperation(StyleState style, IMXMLModel appModel, 
						IStyleRule dest, ISelectorFullName styleName, ICSSModel model)
	{
        fDest = dest;
		
		// local style properties to move
		fLocalStyleProps = style.getLocalStyles();
   		
		// selected components (if more than one is selected, all get a styleName applied)
		fSelectedComps = style.getSelectedComponents();
		fSelectedFile = style.getSelectedModel();
		fSelectedApp = appModel;
		
        fNewStyleRuleSelector = styleName;
        fNewCSSModel = model;
	}
	
	//-------------------------------------------------------------------------
	//
	// Methods
	//
	//-------------------------------------------------------------------------
	
	/**
	 * Performs the move operation
	 * @param action Action 
	 * @throws ModelEditException
	 */
	void execute(MoveStylesAction action) throws ModelEditException
	{
		assert(action != null);
		fAction = action;
		doMoveStyle();
	}

	/**
	 * performs the actual operation of moving styles.
	 * If design view is ready (or not needed), this is performed inline, otherwise
	 * it is done once design view is ready later on.
	 * 
	 * @throws ModelEditException
	 */
    private void doMoveStyle() throws ModelEditException
    {
    	// Exactly one destination form must be usable: an existing rule, or a selector plus the
    	// CSS model to create it in.
    	assert( (fDest != null) || (fNewStyleRuleSelector != null && fNewCSSModel != null) );
                
		// if the user is working from Code view, then setup a listener
        // so that when design view is ready we can perform the move and
        // complete under design mode.
        CodeAndDesignEditor dce = (CodeAndDesignEditor) EditorUtility.getActiveEditor();
        // Only a CSS editor whose design view exists but is not ready defers the move; the
        // listener runs it once design view reports ready.
        if (dce instanceof CSSEditor && dce.isDesignModeAvailable() && ! dce.isDesignViewReady())
        {
            dce.addMultiPageListener(new DVListener());
            dce.activateDesignEditor();
        }
        else
        {
			performMove();
			
            if (fDest != null)
                fDest.getDesignModel().getSelectionProvider().setSelection(new StructuredSelection(fDest));

            if (dce instanceof CSSEditor)
                dce.activateDesignEditor();
            else
                dce.activateCodeEditor();
        }
    }

    /**
     * Actually add logically move/add the different style declarations to the target style rule,
     * and then updates the components to remove those declarations
     * 
     * @throws ModelEditException
     */
    private void performMove() throws ModelEditException
    {
        // wrap this in a batches to avoid multiple reparsing
        // we may need to do this for app, and not just fSelectedFile
        if ( fDest != null )
        	fDest.getDesignModel().beginEditBatch();
        // Both batches are always ended in the finally block below, so edits are reparsed once
        // rather than per property.
        fSelectedFile.beginEditBatch();

        // may not get styleName if user's creating a new style inline
        ISelectorFullName styleSel = null;
        if (fDest == null)
        {
            styleSel = fNewStyleRuleSelector;
        }
        else
        {
            // Only the first selector of an existing rule is used to derive the styleName.
            styleSel = fDest.getSelectors()[0].getFullName();
        }
        
        // convert away the package name to just get the named portion (e.g., <styleName>.<styleName>)
        String destStyleName = null;
        String styleSelString = styleSel.toString();
        // Strips an optional "ns::" prefix before finding the dot, e.g. "s|Button::x.foo" becomes
        // "foo" and "Button.foo" also becomes "foo"; with no dot destStyleName stays null and no
        // styleName is written.
        int packageDelimiter = styleSelString.indexOf("::"); 
        int pastPackageDelimiter = (packageDelimiter == -1) ? 0 : packageDelimiter + "::".length(); 
        int lastDot = styleSelString.indexOf(".", pastPackageDelimiter);  
        if (lastDot != -1)
            destStyleName = styleSelString.substring( lastDot+1 ); 

        try
        {
	    	// create a new dest + corresponding link if needed	        
	    	if (fDest == null)
	    	{
	            assert(fNewCSSModel != null);
	            assert(fNewStyleRuleSelector != null);
	            
	    		fNewCSSModel.beginEditBatch();
	    		// The new rule becomes fDest, so the finally block ends its model's batch, which
	    		// was begun just above.
	    		fDest = fNewCSSModel.getRoot().newRule(fNewStyleRuleSelector, -3);
	    	}
	    	assert(fDest != null);
	    	// The loops below assume at least one property to move.
	    	assert(!fLocalStyleProps.isEmpty());
	    	
	    	// add each local styles to the dest
	    	Iterator<IProperty> i = fLocalStyleProps.iterator();
	    	while (i.hasNext())
	    	{
	    		IProperty prop = i.next();
	    		String propValue = prop.getStringValue();
	    		
	    		// skip MultiDPIBitmapSource values and properties without a value; they are not moved
	    		// to the dest style
	    		if(null == propValue || propValue.equalsIgnoreCase("s:MultiDPIBitmapSource"))
	    		{
	    			continue;
	    		}
	    		
	    		if (propValue.startsWith("["))
	    		{
	    			// get rid of the brackets produced by Design Model
	    			// [ <prop value> ]
	    			int closeBracket = propValue.lastIndexOf("]");
	    			if (closeBracket != -1)
	    			{
	    				// "[value]" becomes "value"; text after the last bracket is dropped, and
	    				// without a closing bracket the value is kept unchanged.
	    				propValue = propValue.substring(1, closeBracket);
	    			}
	    		}
	    		else 
	    		{
	    			// if the local property value is NOT already enclosed in brackets here (e.g., Class or Function), then we need
	    			// to setup the corresponding ClassReference() function or PropertyReference() function 
	                if (fSelectedComps.size() > 0)
	                {
		                // Property type lookup on the code model is done under the shared code
		                // model lock; only the first selected component is used to decide the type
		                // for all.
		                synchronized (CMFactory.getLockObject())
		                {
			    			IComponentInstance firstComponent = fSelectedComps.get(0);
			    			ITagAttribute propertyInfo = firstComponent.getPropertyInfo(prop.getName().getName());
			                if (propertyInfo instanceof ITagStyleAttribute)
			                {
			                	ITagStyleAttribute styleProp = (ITagStyleAttribute) propertyInfo;
			                	IStyleDefinition styleTag = styleProp.getStyleTag();
			                	if (styleTag != null)
			                	{
			                		String typeName = styleTag.getTypeAsDisplayString();
			                		if (IASLanguageConstants.Class.equals(typeName))
										propValue = new StringBuilder("ClassReference(\"").append(propValue).append("\")").toString();
			                		else if (IASLanguageConstants.Function.equals(typeName))
										propValue = new StringBuilder("PropertyReference(\"").append(propValue).append("\")").toString();
			                	}
			                }
		                }
	                }		    			
	    		}
                
                fDest.setProperty(prop.getName().getName(), propValue);
	    	}
	    	
	    	// remove the local styles and add a styleName (if one wasn't applied)
	    	Iterator<IComponentInstance> ci = fSelectedComps.iterator();
	    	while (ci.hasNext())
	    	{
	    		IComponentInstance comp = ci.next();
	    		
	    		// destroy all local property values
	    		Iterator<IProperty> j = fLocalStyleProps.iterator();
	    		while (j.hasNext())
	    		{
	    			String name = j.next().getName().getName();
	    			// Each moved property is assumed to exist on every selected component; a
	    			// component lacking one makes getProperty return whatever the model gives for
	    			// a missing name.
	    			comp.getProperty(name).remove();
	    		}
	    		
	            // if needed, replace the styleName with the fDest style (e.g., no styleName yet
	            // applied, or different styleName value)
	    	 	IProperty styleProp = comp.getProperty("styleName");
	    	 	// styleName is written only when a name was derived and the component has none or
	    	 	// a different one, so an equal value is not rewritten.
	    	 	if ( (destStyleName != null) &&
	    	 		 (styleProp == null || !destStyleName.equals(styleProp.getStringValue()))
	    	 	)
	    	 	{
	    	 		comp.setProperty("styleName", destStyleName);
	    	 	}
	    	}
	        
	    	// link the CSS file from the application if needed
	    	addStyleLinkIfNeeded(fDest);
        }
        finally
        {
            // if we created a new model, then make sure that it's always end edit batches
        	if ( fDest != null )
        		fDest.getDesignModel().endEditBatch();
            // The rule model's batch is ended before the MXML file's batch, the reverse of the
            // order they were begun.
            fSelectedFile.endEditBatch();
        }
 
        // notify the action that the move is complete
        fAction.moveComplete();
    }
    
    /**
     * Adds a source file to the app that sourced the appropriate style
     * @param style Style we might be sourcing from.
     * @throws ModelEditException
     */ 	
	private void addStyleLinkIfNeeded(IStyleRule style) throws ModelEditException
	{
    	// top level link isn't always fSelectedFile (e.g., what if the user selected a file)
		IMXMLModel toLinkWith = (fSelectedApp == null) ? fSelectedFile : fSelectedApp; 
		// The link goes into the application when known, otherwise into the selected file itself.
		IFile appFile = toLinkWith.getTextProvider().getFile();
    	if (!style.getDesignModel().getTextProvider().getFile().equals(appFile))
        {
        	// must be a rule in a real CSS file, otherwise ignore
        	if (style.getDesignModel() instanceof ICSSModel)
          	{
        		IFile cssFile = style.getDesignModel().getTextProvider().getFile();
            	assert(cssFile != null);
            	
            	// if the CSS file is already sourced, then do nothing
            	boolean addRequired = true;
            	List<? extends IDesignItem> items = toLinkWith.getRoot().getChildren();
            	Iterator<? extends IDesignItem> i = items.iterator();
            	while (i.hasNext())
            	{
            		IMXMLItem next = (IMXMLItem) i.next();
            		// Any existing Style tag whose source resolves to the same CSS file means the
            		// link is already present.
            		if (next instanceof IStyle)
            		{
            			IFile file = next.getTag().getSourceFile();
            			if (file != null && file.equals(cssFile))
            			{
            				addRequired = false;
            				break;
            			}
            		}
            	}
            	
            	// add the reference with a relative path from the MXML file to the CSS file
            	if (addRequired)
            	{	        	   		
            		ITag styleTag = toLinkWith.newRootLanguageTag(new com.adobe.flexbuilder.codemodel.common.XMLName(toLinkWith.getNamespaceHelper().getCoreLanguage().resolveStyle()), 1);
            		
            		// compute relative path
            		IPath cssPath = cssFile.getFullPath();
            		IPath mxmlPath = appFile.getFullPath();
            		int commonSegs = cssPath.matchingFirstSegments(mxmlPath);
            		String mxmlToCSS = "";
            		// Subtracts one for the MXML file name itself, e.g. /p/src/a/App.mxml and
            		// /p/src/s.css share 2 segments, giving 4-2-1 = 1 "../" and a path of
            		// "../s.css".
            		int mxmlDirs = mxmlPath.segmentCount() - commonSegs - 1;
            		for(int j=0; j<mxmlDirs; j++)
            			mxmlToCSS += "../";
            		mxmlToCSS += cssPath.removeFirstSegments(commonSegs).toString();
            			
            		// and add the link
		    		styleTag.setAttribute("source", mxmlToCSS);
            	}            		
          	}
        }  		
	}
    
    //-------------------------------------------------------------------------
	//
	// Private Impl
	//
	//-------------------------------------------------------------------------

	/**
	 * Dummy listener used for calling back once design view is ready
	 */
    private class DVListener implements IMultiPageListener
    {
        public void pageAboutToChange(CodeAndDesignEditor delegate, int index)
        {
        }

        /**
         * Runs the deferred move; the listener removes itself in every case so the move happens
         * only once.
         */
        public void designViewReady(CodeAndDesignEditor delegate)
        {
            try
            {
                performMove();
                
                if (fDest != null)
                	fDest.getDesignModel().getSelectionProvider().setSelection(new StructuredSelection(fDest));

            }
            catch (ModelEditException e)
            {
            	// Failures here cannot propagate to the caller of execute, so they are reported
            	// through the action.
            	fAction.doMoveStylesFailDialog(e);
            }
            finally
            {
            	delegate.removeMultiPageListener(this);
            }
        }

        public void editorAboutToDispose(CodeAndDesignEditor delegate)
        {
        }

        public void pageChanged(CodeAndDesignEditor delegate, int index)
        {
        }
    };

}

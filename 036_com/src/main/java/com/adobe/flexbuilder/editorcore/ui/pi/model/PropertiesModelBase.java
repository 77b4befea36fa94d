package com.adobe.flexbuilder.editorcore.ui.pi.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.IMultiPageListener;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.SWCIconManager;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

/**
 * Tracks the active CodeAndDesignEditor through EditorListener and follows its design model
 * through a ModelListenerBase subclass. Selection, state and attribute changes are forwarded to
 * listeners. Subclasses must set myModelListener before the model first changes, because
 * activeEditorChanged calls it without a null check.
 */
public abstract class PropertiesModelBase implements IPropertiesModel
{
    /** The current editor I'm attached to */
    protected CodeAndDesignEditor myEditor;
    
    /** The design model I'm listening on */
    protected IDesignModel myModel;
    
    /** array of listeners */
    protected ArrayList<IPropertiesModelListener> myListeners = new ArrayList<IPropertiesModelListener>(2);
    
    /** The listener to multipage editor changes */
    protected final EditorListener myEditorListener;
    
    /** The listener to changes on the Design Model  */
    protected ModelListenerBase myModelListener;

    /** What are we currently showing */
    protected int myDisplayState = 48;
    
    /**
     * Null when nothing is selected. The display getters then return an empty name, an empty array
     * or null.
     */
    protected PISelection mySelection;
    
    public PropertiesModelBase()
    {
        myEditorListener = new EditorListener();
    }
    
    /**
     * Called from editorAboutToDispose after the editor and model references have been cleared.
     */
    protected abstract void disposeEditor();
    
    public void dispose()
    {
        // Detaching from the editor also sets myEditor to null.
        myEditorListener.dispose();
        
    }
    
    /**
     * Wraps one attribute for attributeChanged callbacks. A new holder is made for each
     * notification, and it may hold null.
     */
    protected static class AttributeHolder implements IAttributeHolder
    {
        private AttributeItem myAttribute;

		public AttributeHolder(AttributeItem inAttribute)
        {
            myAttribute = inAttribute;
        }

        public AttributeItem getAttribute()
        {
            return myAttribute;
        }
        
    }
    
    public void setEclipseEditor(IEditorPart inEditor)
    {
        // Identity check, so passing the current editor again does nothing and listeners are not
        // re-registered.
        if(this.myEditor != inEditor)
            activeEditorChanged(inEditor);          
    }
		
	
    /**
     * Extract the model listening functionality into a separate inner class
     */
    protected abstract class ModelListenerBase implements IDesignModelListener
    {
    	public ModelListenerBase()
    	{
    		
    	}
    	
        public void dispose()
        {
            stopListening(PropertiesModelBase.this.myModel);     
        }
        
        
        public void changeModel(IDesignModel inOldModel, IDesignModel inNewModel)
        {
                // Remove before adding, so this listener is never registered on both models at
                // once. Either argument may be null.
                stopListening(inOldModel);
                startListening(inNewModel);
        }
        

        public void startListening(IDesignModel inModel)
        {
            if(inModel != null)
            {
                inModel.addModelListener(this);
            }
        }
        
        public void stopListening(IDesignModel inModel)
        {
            if(inModel != null)
            {
                inModel.removeModelListener(this);
            }
        }
        
        
        public void modelAboutToBeChanged(DesignModelEvent event)  {}
    }
     

    /**
     * Provide functionality to track the active editor and change the active design editor
     */
    protected class EditorListener implements  IMultiPageListener
    {
        public void dispose()
        {
            changeEditor(null);
        }
        
        /**
         * @param inNewEditor is the editor which is now active
         */
        public void changeEditor(CodeAndDesignEditor inNewEditor)
        {
            // The editor already attached must not be passed again. activeEditorChanged and
            // setEclipseEditor check this before calling.
            assert myEditor == null || myEditor != inNewEditor;
            
            /** Reset this as the current editor listener */
            if(myEditor != null)
                myEditor.removeMultiPageListener(this);
            // Only after the old registration is removed and the new one added is myEditor
            // updated, so it always names the editor holding this listener.
            if(inNewEditor != null)
                inNewEditor.addMultiPageListener(this);
            myEditor = inNewEditor;
        }
        
        
	    
        public void pageAboutToChange( final CodeAndDesignEditor inEditor, int inNewPage)
        {
        }
        
        public void pageChanged(final CodeAndDesignEditor inEditor, int inNewPage )
        {
        	// Any page switch re-evaluates whether the design view is active, which decides
        	// whether a design model is tracked.
        	activeEditorChanged(inEditor);
        }
        
        public void editorAboutToDispose(CodeAndDesignEditor inEditor)
        {
            if(myEditor == inEditor)
            {
                // Order matters here. First detach from the editor. Then move the model listener
                // off the old model while myModel still names it. Only then clear myModel.
                dispose();                
                if(myModelListener != null)
                    myModelListener.changeModel(myModel, null);                
                myModel = null;
                disposeEditor();
            }
        }           
        
        public void designViewReady( final CodeAndDesignEditor inEditor )
        {
        	activeEditorChanged(inEditor);
        }
    }
    
    
    
    
    /**
     * The active editor has changed, update the UI
     */
    protected void activeEditorChanged(IEditorPart inActiveEditor)
    {
        IDesignModel newModel = null;
        // The part must be a non-null CodeAndDesignEditor, since it is cast and dereferenced
        // without a check.
        CodeAndDesignEditor inEditor = (CodeAndDesignEditor)inActiveEditor;
        if(myEditor != inActiveEditor)
            myEditorListener.changeEditor(inEditor);
            
        /** Need to pick up the model */
        if(inEditor.isDesignEditorActive() && inEditor.isDesignViewReady())
        {
            try
            {
                // A model is taken only when the design page is active and ready. Otherwise
                // newModel stays null and the selection is cleared below.
                newModel = inEditor.getCodeEditorPart().getDesignModel();
                
                /* a non null model should always be returned */
                assert newModel != null;
            }
            catch(Exception inException)
            {
                FlexBuilderEditorCore.log("Unable to get designmodel for active design editor", inException); //$NON-NLS-1$
            }            
        }
        /** Only need to switch model listeners if they are different */
        if(newModel != myModel)
        {
            // Reference comparison, so the model listener moves only when the model object itself
            // changes.
            myModelListener.changeModel(myModel, newModel);    
            myModel = newModel;
        }            
        
        if(myModel == null)
        {
            // The selection is emptied before the state change is announced, so listeners reacting
            // to it already see no selection.
            clearSelection();
            setDisplayState(5);
        }
        else
        {
			updateSelection();
        }
    } 
    
    abstract protected void updateSelection();

    abstract protected void clearSelection();
    
    
    protected void notifySelectionAboutToChange()
    {
        // Iterates the live list, so a listener that adds or removes listeners during this
        // callback causes a ConcurrentModificationException.
        Iterator<IPropertiesModelListener> iter = myListeners.iterator();
        while(iter.hasNext())
        {    
            iter.next().displayComponentAboutToChange();
        }    	
    }
    
    protected void notifySelectionChanged()
    {
        // Iterates a copy, so listeners may add or remove listeners while handling the change.
        Iterator<IPropertiesModelListener> iter = ((ArrayList<IPropertiesModelListener>)myListeners.clone()).iterator();
        while(iter.hasNext())
        {
            iter.next().displayComponentChanged();
        }
    }
    
    public IDesignModel getDesignModel()
    {
        return myModel;
    }
    
    
    public void addModelListener(IPropertiesModelListener inListener)
    {
        myListeners.add(inListener);
    }
    
    public void removeModelListener(IPropertiesModelListener inListener)
    {
        myListeners.remove(inListener);
    }

    public int getDisplayState()
    {
        return myDisplayState;
    }

    /**
     * Set the display state.  If it has changed, notify the 
     * listeners that its changed
     * @param inState
     */
    protected void setDisplayState(int inState)
    {
        // An unchanged state is not announced.
        if(inState == myDisplayState)
            return;
        int oldState = myDisplayState;
        myDisplayState = inState;
        Iterator<IPropertiesModelListener> iter = ((ArrayList<IPropertiesModelListener>)myListeners.clone()).iterator();
        while(iter.hasNext())
        {
            iter.next().displayStateChanged(oldState, myDisplayState);
        }
    }

    public IActionScriptProject getProject()
    {
        IActionScriptProject retVal = null;
        IDesignModel model = getDesignModel();
        
        /** Get a handle to the AS3 Project */
        if(model != null)
        {
            ITextProvider provider = model.getTextProvider();
            if(provider != null)
                retVal = ActionScriptCore.getProject(provider.getFile());
        }
        return retVal;
    }
    
    public IProject getCodeModelProject()
    {
        IActionScriptProject asProject = getProject();
        if (asProject == null)
            return null;
        
        IProject retVal;
        // Access to the code model manager is made under the CMFactory lock.
        synchronized (CMFactory.getLockObject()) {
            retVal = CMFactory.getManager().getProjectFor(asProject.getProject());
        }
        return retVal;
    }
    
    
    /**
     * Figure out what project we're working on for the specified editor.
     * @param inEditor is a generic editor that *hopefully* holds an AS3 document
     * @return is the project for the AS3 document being edited, or null
     */
    static public IActionScriptProject getProject(IEditorPart inEditor)
    {
        IActionScriptProject retVal = null;
        
        // Any other editor type, or a failure to reach the design model, yields null.
        if (inEditor instanceof CodeAndDesignEditor)
        {
            CodeAndDesignEditor cadEditor = (CodeAndDesignEditor) inEditor;
            IDesignModel designModel = null;
            
            try
            {
                designModel = cadEditor.getCodeEditorPart().getDesignModel();
            }
            catch (Exception e)
            {
                FlexBuilderEditorCore.log("Error fetching design model for editor", e); //$NON-NLS-1$
            }

            if (designModel != null)
            {
                ITextProvider textProv = designModel.getTextProvider();
                if (textProv != null)
                    retVal = ActionScriptCore.getProject(textProv.getFile());
            }
        }
        
        return retVal;
    }
    
    protected void changeAttributeValue(AttributeItem inAttribute, String inNewValue)
    {
    	/* only go through with the change if the attribute exists */
    	if (inAttribute != null)
    	{
    		// A null attribute returns without notifying listeners.
    		inAttribute.setValue(inNewValue);
    		
    	}
    	else
    		return;
    	
    	notifyAttributeChanged(inAttribute);
    }
    
    
    /** 
     * More than on attribute changed
     * @param inAttrNames is a list of attribute changes 
     */
    protected void attributesChanged(ArrayList<String> inAttrNames)
    {
    	for (int i=0; i < inAttrNames.size(); i++)
    	{
    		// A name not in the current selection produces a null attribute, which is still sent
    		// to listeners inside a holder.
    		AttributeItem attrItem = getAttributeByName(inAttrNames.get(i));
    		notifyAttributeChanged(attrItem);     		
    	}    	
    }
    
    
    /** 
     * Only a single attribute changed
     */
    protected void notifyAttributeChanged(AttributeItem inAttribute)
    {
        AttributeHolder attrHolder = new AttributeHolder(inAttribute);
        Iterator<IPropertiesModelListener> iter = myListeners.iterator();
        while(iter.hasNext())
        {    
            iter.next().attributeChanged(attrHolder);
        }
    }
    
    
    public String getDisplayClassName()
    {
    	return mySelection == null ? "" : mySelection.getClassName(); //$NON-NLS-1$
    }
    
    
    public AttributeItem[] getDisplayAttributeList()
    {
    	if (mySelection != null)
    	{
    		HashMap<String, AttributeItem> attributeList = mySelection.getAttributeList();
    		if (attributeList != null)
    		{
		    	Collection<AttributeItem> values = attributeList.values();
		        // Returns a fresh array on each call, in the HashMap's iteration order rather than
		        // insertion order.
		        AttributeItem[] items = new AttributeItem[values.size()];
		        return values.toArray(items);
    		}
    	}

    	// none found, return empty array
    	return new AttributeItem[0];
    }
    
    
    /**
     * Gets the first MXML tag for the common base class of the selection.
     * @return the tag, or null if none is found
     */
    protected XMLName getSelectionTag()
    {
    	synchronized (CMFactory.getLockObject()) {
	    	// Both indexes are read under the CMFactory lock. Only the first tag found for the
	    	// class is used.
	    	IProject proj = CMFactory.getManager().getProjectFor(getProject().getProject());
	    	if (proj != null)
	    	{
	    		IClassNameIndex classIndex = ((IClassNameIndex)proj.getIndex("className")); //$NON-NLS-1$
	    		IClassDefinition theClass = classIndex.getByQualifiedName(getCommonBaseClass());
	    		if (theClass != null)
	    		{ 
	    			 ITagInformationIndex tagInfo = ((ITagInformationIndex)proj.getIndex("tagInfo")); //$NON-NLS-1$
	    			 XMLName[] tags = tagInfo.getTagsForClass(theClass);
	    			 if (tags.length > 0)
	    			 {
	    				 return tags[0];
	    			 }
	    		}
	    	}
	    	else
	    		FlexBuilderEditorCore.log("No codemodel project for PI", null); //$NON-NLS-1$
	    		
	    	return null;
    	}
    }


    /**
     * A function that gets the icon for the selection class.  The default behaviour
     * gets the icon for the tag of the selection, and only for a single selected item.
     * @return the icon
     */
    public Image getSelectionIcon()
    {
        // No icon for an empty or multiple selection.
        if(getDisplayItemCount() != 1)
        {
        	return null;
        }
        
        // getSelectionTag takes the same lock again. Java monitors are reentrant, so the nested
        // call does not block.
        synchronized (CMFactory.getLockObject())
        {
        	IProject proj = CMFactory.getManager().getProjectFor(getProject().getProject());
        	XMLName xmlName = getSelectionTag();
        	if (xmlName != null)
        	{
        		return SWCIconManager.getManager().getIcon(proj, new com.adobe.flexbuilder.codemodel.common.XMLName(xmlName.getXMLNamespace(), xmlName.getName()));
        	}
        }

        return null;
    }
    
    
    public AttributeItem getAttributeByName(String name)
    {
    	return (mySelection == null) ? null : mySelection.findAttribute(name);
    }

    /** 
     * Given the absolute path, return the embed path
     * @param inPath is the absolute path to the file (it may already exist)
     * @return a String, either the absolute path you passed in or the embed path
     */
    protected String getEmbedPath(String inPath)
    {
        // Resolved against this model's project and the path from
        // EditorUtility.getActiveFilePath().
        return PathUtility.getEmbedPath( inPath, getProject(), EditorUtility.getActiveFilePath() );
    }

     /**
      * By default nothing is generated and SET_ATTR_RESULT_OK is returned. Subclasses that
      * generate handlers override this.
      */
     public int generateEventHandler(IAttributeHolder inAttribute, String inClickURL)
    {
    	/*  Default implementation does nothing */
    	return IPropertiesModel.SET_ATTR_RESULT_OK;
    }
        
    
    public void createItemRenderer()
    {
    }
    
    public void editItemRenderer()
    {

    }

}

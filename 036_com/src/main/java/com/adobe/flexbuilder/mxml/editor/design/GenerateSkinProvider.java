package com.adobe.flexbuilder.mxml.editor.design;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Controller;
import com.adobe.flexbuilder.mxml.editor.views.states.SDKUtils;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Decides whether the Generate Skin and Edit Skin commands apply to one selected item; the skin
 * class name and file path are worked out once, in the constructor, and cached.
 */
public class GenerateSkinProvider
{

	// constructor
	public GenerateSkinProvider(IMXMLModel model, IMXMLDesignViewController controller)
	{
		myModel = model;
		myController = controller;
		// Takes the first selected element, so a multi-selection still yields one item here;
		// isGenerateSkinEnabled rejects that case separately.
		myItem = getSelectedItem();
		
        // calculate skin file path so it will be available in isGenerateSkinEnabled() and isEditSkinEnabled()
		mySkinFilePath = calculateSkinFilePath();

        // From here on getSkinClassProperty returns the cached name instead of asking
        // MXMLSkinUtils again.
        isInitialized = true;
	}

	// Constructor for the case where we know the item ahead of time.
	public GenerateSkinProvider(IMXMLModel model, IMXMLDesignViewController controller, IMXMLItem selectedItem)
	{
		myModel = model;
		myController = controller;
		// The item may be null; calculateSkinFilePath then leaves the path and class name null.
		myItem = selectedItem;
		mySkinFilePath = calculateSkinFilePath();
        isInitialized = true;
	}
	
	// Access method
	public IMXMLDesignViewController getMyController()
	{
		return myController;
	}

	// Access method
	public IMXMLModel getMyModel()
	{
		return myModel;
	}

	// Access method
	public IMXMLItem getMyItem()
	{
		return myItem;
	}
	
	// get the selected item
	public IMXMLItem getSelectedItem()
	{
        return (IMXMLItem)myModel.getSelectionProvider().getSelection().getFirstElement();
	}
	
	// determine Generate Skin option should appear in context menu
	public boolean isGenerateSkinEnabled()
	{
		// If the client has more than one item selected, then disable the command
		if (myModel.getSelectionProvider().getSelection().size() != 1)
			return false;
		
	    // Projects at the 2006 MXML language level get no skin generation at all.
	    if(SDKUtils.getVersion().isEquivalent(MXMLVersion.MXML_2006))
	    {
	    	// If this item is a member of a 3.x project, then disable the command
		    return false;
	    }
	    
	    // Only available with the DV4 design view controller
		if (!(myController instanceof MXMLDesignView4Controller))
			return false;
		
		// Not in 3.x, if the item selected is the correct type and either (1) it has an MXML skin, or
		// (2) there are available skins that can be enabled, then display the command
		if (itemHasValidType())
		{
			// An existing skin counts only if its source is an .mxml file; other skin sources fall
			// through to the classpath check.
			if (itemHasValidSkinType())
				return true;
			else if (this.hasSkinsOnClasspath())
				return true;
		}
		
		return false;
	}
	
	// determine Edit Skin option should appear in context menu
	public boolean isEditSkinEnabled()
	{
        // After construction only the cached name is consulted, so a skin applied later is not
        // seen until a new provider is built.
        if (isInitialized)
        {
            if (mySkinClassName != null)
    		{
                return true;
    		}
        }
		// get skinClass property if possible
		else
		{
            if (getSkinClassProperty() != null)
    		{
                return true;
    		}
		}
		
        return false;
	}
	
	// Is the item the selected the correct type so that the container command will be enabled
	// Used for both intrinsics and custom items
	boolean itemHasValidType()
	{
		boolean result = false;
		
		// A null item fails the instanceof test, so this returns false rather than throwing.
		if (myItem instanceof IComponentInstance) 
		{
			IComponentInstance compItem = (IComponentInstance) myItem;
			if (compItem.isInstanceOf("spark.components.supportClasses.SkinnableComponent"))
				result = true;
		}
		
		return result;
	}
	
	boolean itemHasValidSkinType()
	{
		boolean result = false;
		
		if ((mySkinFilePath != null) && ("mxml".equalsIgnoreCase(mySkinFilePath.getFileExtension())))
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * @return skinFilePath
	 */
	IPath getSkinFilePath()
	{
		return mySkinFilePath;
	}
	
	// See if this item has any compatible skins on the classpath
	boolean hasSkinsOnClasspath()
	{
		List<IClassDefinition> skinClasses;
		
		// Any non-null list counts, even an empty one. This throws if the item is null.
		skinClasses = MXMLSkinUtils.getSkinClassesList(myItem.getOffset());
		if (skinClasses != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getSkinClassProperty()
	{
        // While calculateSkinFilePath runs inside the constructor the flag is still false, so the
        // skin is looked up for real; afterwards the cached result is returned.
        if (isInitialized)
        {
            return mySkinClassName;
        }

		return MXMLSkinUtils.getAppliedSkin(myItem, myController);
	}

	public String getHostComponent()
	{
		if (myItem != null)
		{
			return MXMLSkinUtils.getHostComponent(myItem);
		}
		
		return null;
	}
	
	private IPath calculateSkinFilePath()
	{
		// Without an item or controller there is no skin, so mySkinClassName stays null too.
		if (myItem == null || myController == null)
		{
			return null;
		}

		// Only available with the DV4 design view controller
		if (!(myController instanceof MXMLDesignView4Controller))
			return null;

		IPath skinFilePath = null;
		IProject project = EditorUtility.getActiveProject();
		if (project != null)
		{
			// Sets the cached class name as a side effect, and only when a project is active; with
			// no active project Edit Skin stays disabled.
			mySkinClassName = getSkinClassProperty();
			if (mySkinClassName != null)
			{
				skinFilePath = ModelUtils.getSkinSourceFilePath(project, mySkinClassName);
			}
		}
		
		return skinFilePath;
	}

	IMXMLDesignViewController myController;
	IMXMLModel myModel;
	IMXMLItem myItem;
    	IPath mySkinFilePath;
    	String mySkinClassName;

    // True after constructor is run
    boolean isInitialized = false;
}

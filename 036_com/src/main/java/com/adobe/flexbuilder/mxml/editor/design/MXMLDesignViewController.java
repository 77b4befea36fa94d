package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.MXMLUtils;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Common implementation for an IMXMLDesignViewController that
 * works with the Flash player MXML support code.
 */

@SuppressWarnings("nls")
public abstract class MXMLDesignViewController implements IMXMLDesignViewController, ISelectionChangedListener
{
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    protected IMXMLModel m_mxmlDoc;
    protected MXMLDesignPart m_player;
    protected MXMLDesignEditor m_designEditor;
    protected IAssetManager m_embedInstanceManager;

	protected static final String icon_DVError = "Error"; //$NON-NLS-1$
	protected static final String icon_DVMessage = "Message"; //$NON-NLS-1$
	protected int m_errorOffset; // document offset of error, no error=-1
	protected IMXMLItem m_errorComponent; // the component where the error occurred
	
	protected float m_dvComboWidth;
	protected float m_dvComboHeight;

	private boolean m_suppressContextMenu = false;

    /** 
	 * Map tag -> IMXMLModel (represents an instantiated tag) 
	 */
    protected Map<IMXMLItem, IMXMLModel> m_customTagToModelMap;

    /**
	 * Map IMXMLModel -> tag (represents an instantiated tag)
	 */
    protected Map<IMXMLModel, IMXMLItem> m_customModelToTagMap;
	    
    /**
     * Constructor.
     * 
     * @param doc       The currently active MXML model (from an MXML editor)
     * @param player    The current MXMLDesignPart; that's the component
     *                  that hosts the Flash Player.
     * @param editor    The currently active MXMLDesignEditor.     
     */
    protected MXMLDesignViewController(IMXMLModel doc, MXMLDesignPart player,
                                       MXMLDesignEditor editor, IAssetManager embedMgr)
    {
    	m_mxmlDoc = doc;
    	m_player = player;
    	m_designEditor = editor;
    	m_embedInstanceManager = embedMgr;
        // -1 means no size has been chosen in the design view combo; calculateRootSize compares
        // against this exact value.
        m_dvComboWidth = -1;
        m_dvComboHeight = -1;
    }
    
    public abstract IMXMLItem getItem(String id);

    /**
     * Get the embed manager created for this instance.
     */
    public IAssetManager getEmbedInstanceManager()
    {
        return m_embedInstanceManager;
    }

	/**
	 * Get the external player of the hosted design part.
	 */
	public ExternalPlayer getExternalPlayer()
	{
		return m_player.getExternalPlayer();
	}

	/**
	 * translate screen coordinates into SWT control coordinates
	 */
	public Point toControl(int screenX, int screenY)
	{
		return m_player.getSWTFlashPlayerWidget().toControl(screenX, screenY);
	}

    public void selectAll()
    {
        m_mxmlDoc.selectAll();
    }
	
	/**
	 * Clear the selection
	 */
	protected void clearSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		selProvider.setSelection(new DesignModelSelection());
	}	

    /*
	* return the first characters of a value string before the last character;
	* this is used for percentage values, where toString() has a '%' char at the end
	*/
	private static String getNumberPart(String percentString)
	{
		int valLength = percentString.length();
		// The caller must pass at least one character. checkSizeProperty only calls this after
		// isPercent, so the string is never empty here; "75%" becomes "75".
		return percentString.substring(0, valLength - 1);
	}

    /**
     * Tell whether the given item is represented in the design view.
     */
	protected boolean knownToDesignView(IMXMLItem item)
	{
        if (item == null)
            return false;
        
        String name = item.getName().getName();
        
		if (item instanceof IComponentInstance)
		{
			if (((IComponentInstance)item).isVisual())
				return true;
			else if (name.equals("DataGridColumn")) //$NON-NLS-1$
                return true;
			else if (name.equals("AdvancedDataGridColumn")) //$NON-NLS-1$
                return true;
            else if (name.equals("AdvancedDataGridColumnGroup")) //$NON-NLS-1$
                return true;
			else if (name.equals("ConstraintColumn")) //$NON-NLS-1$
                return true;
			else if (name.equals("ConstraintRow")) //$NON-NLS-1$
                return true;
		}
        
		if ((item instanceof IUnknownTag) || ModelUtils.isComponentBlock(item))
		{
            return true;
		}
		else if (item instanceof IStyle)
		{
			return true;
		}
		else if (item instanceof IData)
		{
            return true;
		}
        else if (item instanceof IDataElement)
		{
            return true;
		}
		/* 
         * don't construct a complete list of properties here,
         * only the child-tag properties the design view handles.
		 */
		else if (item instanceof IProperty && !item.isAttribute())
		{
            if (name.equals("dataProvider")) //$NON-NLS-1$
                return true;
            else if (name.equals("columns")) //$NON-NLS-1$
                return true;
            else if (name.equals("groupedColumns")) //$NON-NLS-1$
                return true;
            else if (name.equals("itemRenderer")) //$NON-NLS-1$
                return true;
            
            // check for absolute position constraint* values
            IMXMLItem parent = item.getParent();
            if (parent instanceof IComponentInstance
                && m_designEditor.usesAbsolutePositioning((IComponentInstance)parent, null))
            {
                if (name.equals("constraintColumns")) //$NON-NLS-1$
                    return true;
                if (name.equals("constraintRows")) //$NON-NLS-1$
                    return true;
            }
            
            // the content property is only known when the parent is a ContainerMovieClip
            if (name.equals("content") && parent.isInstanceOf("mx.flash.ContainerMovieClip")) //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            
		}     
        
       return isInData(item);
	}

    /*
     * Don't update properties inside a DataGridColumn, the disconnected
     * item is synchronized differently (as part of synchronizing the
     * parent DataGrid/Tree). 
     */
    protected static boolean isInData(IMXMLItem item)
    {
        
        if (item.getName().getName().equals("DataGridColumn")) //$NON-NLS-1$
            return false;
        if (item.getName().getName().equals("AdvancedDataGridColumn")) //$NON-NLS-1$
            return false;
        if (item.getName().getName().equals("AdvancedDataGridColumnGroup")) //$NON-NLS-1$
            return false;
            
        IMXMLItem next = item.getParent();
        
        while (next != null)
        {
            String name = next.getName().getName();
            if (name.equals("Component") //$NON-NLS-1$
                 || name.equals("DataGridColumn") //$NON-NLS-1$
                 || name.equals("AdvancedDataGridColumn") //$NON-NLS-1$
                 || name.equals("AdvancedDataGridColumnGroup")) //$NON-NLS-1$
                return false;
            else if  (next instanceof IData)
                return true;
            next = next.getParent();
        }
        return false;
    }
    
	/**
	 * call from calculateRootSize to determine how to set root size
	 */
	private static float checkSizeProperty(String inPropValue, float inViewSize, float inCurrentValue)
	{
		float theSize = inCurrentValue;
		
		try {
			// A percentage is applied to the available view size: "50%" with a view of 800 gives
			// 400. A plain number is used as pixels.
			if (MXMLUtils.isPercent(inPropValue))
			{
				String part = getNumberPart(inPropValue); /* property w/o % char */
				float percentage = Float.parseFloat(part) / 100;
				theSize = inViewSize * percentage;
			}
			else
				theSize = Float.parseFloat(inPropValue);
			}
		catch (NumberFormatException e) { }
		
		return theSize;
	}

	/**
	 * call from calculateRootSize to determine how to set root size
	 */
	private static float checkFloatProperty(String inPropValue, float inCurrentValue)
	{
		float theValue = inCurrentValue;
		
		try {
			theValue = Float.parseFloat(inPropValue);
			}
		catch (NumberFormatException e) { }
		
		return theValue;
	}

    // width/height set in dvcombo can be either a pixel value or
    // a percentage. Need to figure out the actual value.
    private static float determineLength(String inLengthStr, float inBaseLength, boolean inOnlyUsePercent)
    {
        if (inLengthStr == null)
            return inBaseLength;
        
        // A null or empty length string falls back to the combo size unchanged.
        int charCount = inLengthStr.length();
        if (charCount == 0)
            return inBaseLength;
        
        String lenStr = inLengthStr;
        boolean isPercent = inLengthStr.endsWith("%"); //$NON-NLS-1$
        
        if (isPercent)
        {
            lenStr = inLengthStr.substring(0, charCount - 1);           
        }
        else if (inOnlyUsePercent) // component does not want numeric value in dvcombo
        {
            return inBaseLength;
        }
        // Now parse and calculate the length
        float length = inBaseLength;
        try
        {
            float parsedValue = Float.parseFloat(lenStr);
            if (isPercent)
            {
                // A percentage is taken of the combo size: "25%" with a base of 600 gives 150.
                length = (parsedValue * inBaseLength) / 100;
            }
            else
                length = parsedValue;
        }
        catch (NumberFormatException e) { }
        return length;
    }

	/**
	 * called from setRootViewSize, to set root size.
	 * Depending on which properties are set on root node, the actual root size can
	 * differ form the size that is set in the player: if percent is used, the root size for
	 * width/height is set to the size of the player.
	 */
	protected FloatPoint calculateRootSize(IMXMLItem rootItem)
	{
		IComponentInstance rootComp = (IComponentInstance)rootItem;
        
        String rootName = rootComp.getName().getName();
        boolean rootIsApp = rootName.equals("Application")
                            || rootComp.isInstanceOf("mx.core.Application"); //$NON-NLS-1$ //$NON-NLS-2$
        
        FloatPoint rootSize = determineRootItemSize();
		
		/**
		 * If the root component does not have a width and/or height property,
		 * the scrollbars are visible, so we need to compensate for this
		 */
		if (rootComp.getPropertyValue("width") == null) //$NON-NLS-1$
			rootSize.x += m_player.getScrollbarSize(true).x;

		if (rootComp.getPropertyValue("height") == null) //$NON-NLS-1$
			rootSize.y += m_player.getScrollbarSize(false).y;
		
        String widthProp = rootComp.getFilteredPropertyStringValue("width"); //$NON-NLS-1$
		// A size chosen in the combo takes priority over the size derived from the player.
		if (m_dvComboWidth != -1)
		{
		    rootSize.x = determineLength(widthProp, m_dvComboWidth, !rootIsApp);
		}
		else if (!rootIsApp && (widthProp == null || widthProp.length() == 0))
		{
            // A non-Application root with no width gets -1, which stands for an unset size when
            // passed to adjustZoom and the commander.
            rootSize.x = -1;
        }
        
        String heightProp = rootComp.getFilteredPropertyStringValue("height"); //$NON-NLS-1$
		if (m_dvComboHeight != -1)
		{
		    rootSize.y = determineLength(heightProp, m_dvComboHeight, !rootIsApp);
		}
		else if (!rootIsApp && (heightProp == null || heightProp.length() == 0))
		{
            rootSize.y = -1;
        }
        
		// Zoom is adjusted from the final size, which can be -1 when a dimension is unset.
		m_designEditor.adjustZoom(rootSize.x, rootSize.y);
		return rootSize;
	}

	/**
	 * figure out how to set the correct size for the design view flash player
	 */
	private FloatPoint determineRootItemSize()
	{
		FloatPoint rootSize = new FloatPoint(-1, -1);
		IMXMLItem rootItem = m_mxmlDoc.getRoot();
		if (rootItem == null)
			return rootSize;
		
		FloatPoint playerSize = m_player.getAvailableViewSize();
		// rootSize and playerSize are the same object, so writing rootSize.x also changes
		// playerSize.x. A percentage width is still computed from the old player width, because
		// that value is passed in before the result is stored.
		rootSize = playerSize;
		
		// initial values
		float minWidth = 0;
		// This is Integer.MAX_VALUE held as a float, so maxWidth never limits anything unless a
		// maxWidth property sets it.
		float maxWidth = 2147483647;
		float minHeight = 0;
		float maxHeight = 2147483647;
		boolean useWidth = false;
		boolean useHeight = false;
		
		Iterator<? extends IMXMLItem> iter = rootItem.getChildren().iterator();
		while (iter.hasNext())
		{
			IMXMLItem child = iter.next();
			if (child instanceof IMXMLProperty)
			{
				IMXMLProperty property = (IMXMLProperty)child;
				String propName = property.getName().getName();
				String propValue = property.getFilteredStringValue();
				if (propName.equals("width")) //$NON-NLS-1$
				{
					rootSize.x = checkSizeProperty(propValue, playerSize.x, rootSize.x);
					useWidth = true;
				}
				else if (propName.equals("minWidth")) //$NON-NLS-1$
				{
					minWidth = checkFloatProperty(propValue, minWidth);
				}
				else if (propName.equals("maxWidth")) //$NON-NLS-1$
				{
					maxWidth = checkFloatProperty(propValue, maxWidth);
				}
				else if (propName.equals("height")) //$NON-NLS-1$
				{
					useHeight = true;
					rootSize.y = checkSizeProperty(propValue, playerSize.y, rootSize.y);
				}
				else if (propName.equals("minHeight")) //$NON-NLS-1$
				{
					minHeight = checkFloatProperty(propValue, minHeight);
				}
				else if (propName.equals("maxHeight")) //$NON-NLS-1$
				{
					maxHeight = checkFloatProperty(propValue, maxHeight);
				}				
			}
		}
		
		// check width properties
		if (rootSize.x > 0 && rootSize.x < minWidth && !useWidth)
			rootSize.x = minWidth;
		else if (rootSize.x > maxWidth)
			rootSize.x = maxWidth;

		// check height properties
		if (rootSize.y > 0 && rootSize.y < minHeight && !useHeight)
			rootSize.y = minHeight;
		else if (rootSize.y > maxHeight)
			rootSize.y = maxHeight;

		return rootSize;
	}

    
    // Attempts to get the highest-level format from any Inspectable meta tag.
    // Uses ITypeConstants for array contents except in cases where string is required for flashPlayer.
    public static String getAttributeFormat(ITagAttribute inAttribute)
    {
        String attrType = EMPTY_STRING;
        String attrFormat = EMPTY_STRING;
        String elementType = EMPTY_STRING;
        
        if (inAttribute instanceof ITagInspectableAttribute)
        {
            IDefinition inspectable = ((ITagInspectableAttribute)inAttribute).getInspectable();
            
            if (inspectable != null)
            {
                IMetaTag[] metaTags = inspectable.getAllMetaTags();
                
                if (metaTags != null)
                {
                    IMetaTag inspectableTag = ((ITagInspectableAttribute)inAttribute).getMetaTag();
                    
                    if (inspectableTag != null)
                    {
                        attrFormat = Objects.toString(inspectableTag.getAttributeValue("format"), EMPTY_STRING); //$NON-NLS-1$
                        
                        // An empty or bare Array format is refined from the arrayType. An
                        // arrayType starting with Object gives "Array:String"; "Number" gives
                        // "Array:Number"; an empty arrayType leaves the format as it was.
                        if (attrFormat.equals(EMPTY_STRING) ||
                            attrFormat.equals(ITypeConstants.Array))
                        {
                            // Attempt to get the underlying array type
                            elementType = Objects.toString(inspectableTag.getAttributeValue("arrayType"), EMPTY_STRING); //$NON-NLS-1$
                            
                            if (elementType.startsWith(ITypeConstants.Object))
                                attrFormat = ITypeConstants.Array + ":" + ITypeConstants.String; //$NON-NLS-1$
                            else if (!elementType.equals(EMPTY_STRING))
                                attrFormat = ITypeConstants.Array + ":" + elementType; //$NON-NLS-1$
                        }
                    }
                }
                
               // When there is still no format, the short name of the declared type is used.
               if (attrFormat == null || attrFormat.length() == 0) 
                {
                    String shortVariableType = inspectable.getTypeAsDisplayString();
                    // remove package name
                    int dotIndex = shortVariableType.lastIndexOf('.');
                    if (dotIndex != -1)
                    {
                        // For example, "mx.core.UIComponent" becomes "UIComponent".
                        shortVariableType = shortVariableType.substring(dotIndex + 1);    
                    }
                    
                    attrFormat = shortVariableType;
                }
            }
        }
        else if (inAttribute instanceof ITagStyleAttribute)
        {
            IStyleDefinition styleTag = ((ITagStyleAttribute)inAttribute).getStyleTag();
            
            attrType = styleTag.getTypeAsDisplayString();
            attrFormat = Objects.toString(styleTag.getFormat(), EMPTY_STRING);
            
            // An array style gets an "Array:" prefix on its format, or on its element type when
            // there is no format.
            if (attrType.equals(ITypeConstants.Array))
            {
                if (attrFormat.equals(EMPTY_STRING))
                    attrFormat = Objects.toString(styleTag.getArrayType(), EMPTY_STRING);
                
                if (!attrFormat.equals(EMPTY_STRING))
                    attrFormat = ITypeConstants.Array + ":" + attrFormat; //$NON-NLS-1$
            }
            
            if (attrFormat.equals(EMPTY_STRING))
                attrFormat = attrType;
        }
        
        // Every path ends in a non-empty format. Nothing found gives String, and a plain Array
        // becomes "Array:String", as the player requires.
        if (attrFormat.equals(EMPTY_STRING))
            attrFormat = ITypeConstants.String;
        else if (attrFormat.equals(ITypeConstants.Array))
            attrFormat = ITypeConstants.Array + ":" + ITypeConstants.String; //$NON-NLS-1$
        
        return attrFormat;
    }
    
	/**
	 * set player size, can be any size and should fit in the view
	 * 
	 * W/H is set on rootcomponent if possible,
	 * if the rootcomponent has a relative W/H, the W/H is set on the player
	 */
	protected void setRootViewSize()
	{
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
		if (!(rootItem instanceof IComponentInstance))
		{
			return;
		}
		
		// calculateRootSize casts its argument to IComponentInstance, so it may only be reached
		// after the instanceof check above.
		FloatPoint rootSize = calculateRootSize(rootItem);
        
		m_player.getMXMLDesignViewCommander().setRootViewSize(rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight);
        
    }        

	/**
	 * Store the size chosen in the design view combo and resize the root view.
	 */
	public void setDVComboSize(float width, float height)
	{
		m_dvComboWidth = width;
		m_dvComboHeight = height;
        setRootViewSize();
	}

    /**
     * Create a read-only model for the project's main application file,
     * returning null if there is none or it is not an .mxml file.
     */
    public IMXMLModel getModelForMainApp()
    {
        if (m_designEditor == null)
            return null;
        IEditorInput editorInput = m_designEditor.getEditorInput();
        if (!(editorInput instanceof FileEditorInput))
            return null;
        IFile editorFile = ((FileEditorInput)editorInput).getFile();
        if (editorFile == null)
            return null;
        
        // check the project we are editing
        IFlexProject flexProject = FlexProjectManager.getFlexProject(editorFile);
        if (flexProject == null)
            return null;
        
        // get the main application file
        IFile mainAppFile = flexProject.getMainApplication();
        // Only an existing .mxml main application gets a model. getFileExtension can return null
        // for a file with no extension.
        if (mainAppFile == null || !mainAppFile.exists())
            return null;
        String mainFileExt = mainAppFile.getFileExtension();
        if (!mainFileExt.equals("mxml")) //$NON-NLS-1$
            return null;
        
        // create a read-only model for the main application
        try
        {
            return DesignModelManager.getReadOnlyMXMLModel(mainAppFile);
        }
        catch (Exception ex)
        {
            // Any failure while building the model is logged, and null is returned as if there
            // were no main application.
            MXMLPlugin.log("Error getting model for main application", ex); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Make necessary adjustments to the Flash Player size and
     * root view size in response to an editor bounds change.
     */
    public void adjustPlayerSize()
    {
        tellPlayerHostBoundsChanged();
        adjustRootViewSize();
    }
    
    /**
     * Make necessary adjustments to the Flash Player size
     * in response to an editor bounds change.
     */
    private void tellPlayerHostBoundsChanged()
    {
        // Resizing is skipped unless the design editor is the active page of the MXML editor.
        if (m_designEditor == null || !m_designEditor.getMXMLEditor().isDesignEditorActive())
            return;
        
        m_player.hostViewBoundsChanged();
    }
    
	/**
	 * Called when one of the editors changes. Will not do anything
	 * if the active editor is not mxml design view.
	 */
	protected void adjustRootViewSize()
	{
		if (m_designEditor == null || !m_designEditor.getMXMLEditor().isDesignEditorActive())
			return;
		
        setRootViewSize();
	}
	
	// set this to true when modal dialogs are open to prevent popup menu errors
	public void setContextMenuSuppressed(boolean suppressContextMenu)
	{
		m_suppressContextMenu = suppressContextMenu;
	}
	
	public boolean isContextMenuSuppressed()
	{
		return m_suppressContextMenu;
	}
    
    /**
     * Puts up a warning if the target location or selection offsets
     * (indicated by locations) would trigger data binding, and
     * asks the user if they want to continue.
     * Returns true if it is ok to proceed.
     */
    public boolean okToChangePosition(DesignModelSelection inSelection, FloatPoint [] inLocations)
    {
        if (inLocations == null)
            return true;
        
        boolean okToChange = true;
        
        // Each selected component is checked against its own location.
        int locationIndex = 0;
        Iterator<IDesignItem> iter = inSelection.iterator();
        while (iter.hasNext())
        {
            Object item = iter.next();
            if (!(item instanceof IComponentInstance))
                continue;

            ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)item, m_designEditor);
            // The first component whose move would change a data binding stops the loop and
            // triggers the warning.
            okToChange = !cModel.moveWouldChangeDataBinding(inLocations[locationIndex].x, inLocations[locationIndex].y);
            locationIndex++;
            if (!okToChange)
                break;
        }
        
        if (!okToChange)
        {
            Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
            DataBindingWarning dialog = new DataBindingWarning(shell);
            // Only OK lets the change go ahead; Cancel or closing the
            // dialog refuses it.
            okToChange = (dialog.open() == Window.OK);
        }
        
        return okToChange;
    }
    
    /**
     * Puts up a warning if <code>inNewSize</code><p>
     * <code>inDeltaSize</code><p>
     * <code>inNewLocation</code><p>
     * <code>inDeltaLocation</code><p>
     *
     * would trigger data binding, and
     * asks the user if they want to continue.
     * Returns true if it is ok to proceed.
     */
    private boolean okToChangeSize(IComponentInstance inComponent,
                                   FloatPoint inNewSize, FloatPoint inDeltaSize,           // size change
                                   FloatPoint inNewLocation, FloatPoint inDeltaLocation)   // location change
    {
        boolean okToChange = true;
        
        ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);
        okToChange = !cModel.resizeWouldChangeDataBinding(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation);
        
        if (!okToChange)
        {
            Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
            DataBindingWarning dialog = new DataBindingWarning(shell);
            okToChange = (dialog.open() == Window.OK);
        }
        
        return okToChange;
    }
    
    /**
     * Apply a size and location change to a component.
     * 
     * Called with <code>true</code> for One or both of <code>inSetUnchangedWidth</code>
     * or <code>inSetUnchangedHeight</code> indicates that a size change due to repositioning
     * instead of a mouse drag operation is being done.
     */
    public void changeComponentBounds(IComponentInstance inComponent, 
                                      FloatPoint inNewSize, FloatPoint inDeltaSize,           // size change
                                      FloatPoint inNewLocation, FloatPoint inDeltaLocation,   // location change
                                      boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {
        // If the user declines the warning, nothing is edited and no edit batch is opened.
        if (!okToChangeSize(inComponent, inNewSize, inDeltaSize, inNewLocation, inDeltaLocation))
            return;

        // All property changes from one bounds change go into a single edit batch. endEditBatch
        // runs in finally, so the batch is closed even when applyBoundsChange throws.
        m_mxmlDoc.beginEditBatch();
        try
        {
            ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);
            cModel.applyBoundsChange(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation,
                                     inSetUnchangedWidth, inSetUnchangedHeight);
        }
        catch (ModelEditException inEx)
        {
            // Failures caused by a read-only document are silent; any other edit failure is logged
            // and not rethrown.
            if (!inEx.isReadOnly())
                MXMLPlugin.log("Failed to change component size", inEx); //$NON-NLS-1$
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
	
	/**
	 * A modal OK/Cancel dialog. Its only content is the data binding warning text.
	 */
	class DataBindingWarning extends Dialog
	{
		public DataBindingWarning(Shell parent)
		{
			super(parent);
		}
		
	   protected void createButtonsForButtonBar(Composite parent)
	    {
	        // Both buttons are created as default buttons.
	        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	    }
		
		@Override
		protected Control createDialogArea(Composite parent) 
		{
	        Composite container = (Composite) super.createDialogArea(parent);
	        
	        GridLayout mainLayout = new GridLayout();
	        mainLayout.marginHeight = 10;
	        mainLayout.marginWidth = 10;
	        mainLayout.numColumns = 1;
	        container.setLayout(mainLayout);

	        Label blankLabel = new Label(container, SWT.NULL);
	        blankLabel.setText(
	            Messages.getString("MXMLDesignViewController.ConstraintBindingDialog.message"));//$NON-NLS-1$
	        return container;
	    }
	}

	/**
	 * Notify the user that the advanced constraints syntax is not supported.
	 */
	public void showAdvConstraintsWarning()
	{
        String message = Messages.getString("MXMLDesignViewController.NoSupportForAdvancedConstraintsSyntax");               //$NON-NLS-1$
        addProblem(message);
            
        
	}

    // Does nothing
	public void removeAdvConstraintsWarning()
	{
        
	}
    
    protected void addProblem(String problem)
    {
         ((MXMLEditor)m_designEditor.getParentEditor()).addProblem(problem);
    }
	
    
    // Reporting of any error from within the Flash Player during setup or updating.
    public void reportDesignViewError(ArrayList<String> inArgs)
	{
        // first check to see if we should unload the player
        
        if (inArgs.get(0).equals("layoutError")) //$NON-NLS-1$
        {
            boolean resp = m_designEditor.unloadPlayerWithError();
            if (resp)
            {
                return;
                
            }
        }
        
	    // inArgs must hold at least four entries: the error key, two message arguments, and the
	    // ActionScript exception text.
	    String message = Messages.getString("MXMLDesignViewController.dvError." + inArgs.get(0));//$NON-NLS-1$
        // Entries 1 and 2 fill placeholders {0} and {1} of the localized message looked up from
        // entry 0.
        message = MessageFormat.format(message, inArgs.get(1), inArgs.get(2));
        addProblem(message);
        System.out.println(message);
        
        ASException exception = ASException.create(inArgs.get(3));
        if (exception != null)
        {
            if (exception.hasStackTrace())
            {
                System.out.println(inArgs.get(3) + "\n"); //$NON-NLS-1$
            }
        }
	}

    /**
     * Find the parent to use as the insertion point from within the selection
     */
    private DesignModelSelection getInsertionPointItem(DesignModelSelection inSelection)
    {
        IMXMLItem selectedItem = (IMXMLItem)inSelection.getFirstElement();
        // With insertion-point-after, the parent of the first selected item becomes the item
        // instead of the item itself.
        if (inSelection.getInsertionPointAfter())
            selectedItem = selectedItem.getParent();
        return new DesignModelSelection(selectedItem);
    }
    
    /**
     * Extra info is needed for copy and cut, to get information that is in a 
     * property and not a tag, or create valid missing information, such as
     * the size of children of absolute positioning containers.
     */
    private String[] preprocessCutCopy(DesignModelSelection inSelection)
    {
        // This produces one entry per IComponentInstance in the selection, in selection order, and
        // none for other items.
        ArrayList<String> xtraInfoAr = new ArrayList<String>();
        String xtraInfo = EMPTY_STRING;
                    
        Iterator<IDesignItem> iter = inSelection.iterator();
        iter = inSelection.iterator();
        while (iter.hasNext())
        {
            Object next = iter.next();
            if (next instanceof IComponentInstance)
            {
                IComponentInstance component = (IComponentInstance) next;
                IMXMLItem parent = component.getParent();
                if (parent instanceof IComponentInstance
                    && m_designEditor.usesAbsolutePositioning((IComponentInstance)parent, component))
                {
                    // copy the actual width so you can't create an elastic object through copy/paste
                    // only do this if both children of the same type a defined (like left/right) 
                    if (component.getProperty("left") != null && component.getProperty("right") != null) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        xtraInfo = m_player.getMXMLDesignViewCommander().getItemProperty(component, "width");    //$NON-NLS-1$
                    }
                    // The comma separates the width part from the height part of the entry.
                    xtraInfo += ","; //$NON-NLS-1$
                    if (component.getProperty("top") != null && component.getProperty("bottom") != null) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        xtraInfo += m_player.getMXMLDesignViewCommander().getItemProperty(component, "height");  //$NON-NLS-1$
                    }
                }
                // Components outside absolute layouts still add an empty entry, so the entries
                // keep the same order as the components.
                xtraInfoAr.add(xtraInfo);
                xtraInfo = EMPTY_STRING;
            }
        }
        
        // create the final array
        String [] xtraInfoStrAr = new String[xtraInfoAr.size()];
        for (int cnt=0; cnt < xtraInfoAr.size(); cnt++)
        {
            xtraInfoStrAr[cnt] = xtraInfoAr.get(cnt);
        }
        
        return xtraInfoStrAr;
    }
    
    /**
     * Copy the current selection into the clipboard
     */
    public void copySelection()
    {
        ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
        ISelection selection = selProvider.getSelection();
        if (!(selection instanceof DesignModelSelection))
            return;
            
        DesignModelSelection copySelection = (DesignModelSelection) selection;
        // An insertion point is replaced by the item it belongs to, and the visible selection is
        // updated to match.
        if (copySelection.isInsertionPoint())
        {
            copySelection = getInsertionPointItem(copySelection);
            selProvider.setSelection(copySelection);
        }
        
        String[] xtraInfoAr = preprocessCutCopy(copySelection);
        m_mxmlDoc.copy(xtraInfoAr);
    }
    
    /**
     * Called from cutSelection and deleteSelection.
     * If an item's parent must be deleted along with it (see getParentToDelete),
     * the parent replaces the item in the selection.
     * Return inSelection if nothing was replaced.
     */
    private DesignModelSelection adjustSelectionToDelete(DesignModelSelection inSelection)
    {
        boolean selectionChanged = false;
        // Items are replaced in place, so a replaced item keeps its position in the selection.
        List<IDesignItem> itemsToDelete = inSelection.toList();
        for (int i = 0; i < itemsToDelete.size(); i++)
        {
            IDesignItem item = itemsToDelete.get(i);
            if (item instanceof IComponentInstance)
            {
                IMXMLItem parentToDelete = getParentToDelete((IComponentInstance)item);
                if (parentToDelete != null)
                {
                    itemsToDelete.set(i, parentToDelete);
                    selectionChanged = true;
                }
            }
        }
        if (!selectionChanged)
            return inSelection;
        // make a selection of correct items
        return new DesignModelSelection(itemsToDelete);
    }
 
 
    private IMXMLItem getParentToDelete(IComponentInstance inItem)
    {
        IMXMLItem parent = inItem.getParent();
        
        // There is a single child in a navigator
        if (parent instanceof IComponentInstance
            && (parent.getNonPropertyChildren() != null) && (parent.getNonPropertyChildren().size() == 1)
            && m_player.getMXMLDesignViewCommander().isNavigator(getDesignId(parent)))
            return parent;
        
        // The item is contained in the viewport property of a Scroller;
        // delete the Scroller as well
        if (parent instanceof IMXMLProperty
            && ((IMXMLProperty)parent).getPropertyName().equals("viewport"))    //$NON-NLS-1$
        {
            parent = ((IMXMLProperty)parent).getComponent();
            if (parent.isInstanceOf("spark.components.Scroller")) //$NON-NLS-1$
                return parent;
        }
        
        return null;
    }
    
    
    /**
     * Delete the current selection, cut to clipboard first.
     */
    public void cutSelection()
    {       
        ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
        ISelection selection = selProvider.getSelection();
        if (!(selection instanceof DesignModelSelection))
            return;
            
        DesignModelSelection cutSelection = (DesignModelSelection) selection;
        if (cutSelection.isInsertionPoint())
            cutSelection = getInsertionPointItem(cutSelection);
            
        cutSelection = adjustSelectionToDelete(cutSelection);
        
        if (cutSelection.isEmpty() || cutSelection.getFirstElement() == m_mxmlDoc.getRoot()) // can't cut root
            return;
        
        // The adjusted selection is shown before the confirmation, so the user sees what will be
        // cut.
        selProvider.setSelection(cutSelection);
        
        // If the selection includes derived items, warn the user
        // they will be reverted to the base state first.
        if (m_mxmlDoc instanceof IStatefulMXMLModel && ((IStatefulMXMLModel)m_mxmlDoc).removalWillDeleteAddedChildren(cutSelection))
        {
            Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
            if (!MessageDialog.openQuestion(shell,
                                            Messages.getString("MXMLDesignViewController.CutDerivedChildrenTitle"),
                                            Messages.getString("MXMLDesignViewController.CutDerivedChildren")))
            {
                return;
            }
        }

        // The copy and the delete share one edit batch. doDeleteItems opens a nested batch inside
        // it.
        m_mxmlDoc.beginEditBatch();
        try
        {
            String[] xtraInfoAr = preprocessCutCopy(cutSelection);
            m_mxmlDoc.copy(xtraInfoAr);
            doDeleteItems(cutSelection);
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * Delete the current selection, but do not use clipboard.
     */
    public void deleteSelection()
    {
        ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
        ISelection selection = selProvider.getSelection();
        if (!(selection instanceof DesignModelSelection))
            return;
            
        DesignModelSelection deleteSelection = (DesignModelSelection) selection;
        if (deleteSelection.isInsertionPoint())
            deleteSelection = getInsertionPointItem(deleteSelection);
        deleteSelection = adjustSelectionToDelete(deleteSelection);
        // Only the first element is compared with the root.
        if (deleteSelection.isEmpty() || deleteSelection.getFirstElement() == m_mxmlDoc.getRoot()) // can't delete root
            return;
            
        // If the selection includes derived items, warn the user
        // they will be reverted to the base state first.
        if (m_mxmlDoc instanceof IStatefulMXMLModel && ((IStatefulMXMLModel)m_mxmlDoc).removalWillDeleteAddedChildren(deleteSelection))
        {
            Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
            if (!MessageDialog.openQuestion(shell,
                                            Messages.getString("MXMLDesignViewController.DeleteDerivedChildrenTitle"),
                                            Messages.getString("MXMLDesignViewController.DeleteDerivedChildren")))
            {
                return;
            }
        }

        doDeleteItems(deleteSelection);
    }
    
    // the method that actually deletes the selected components
    protected void doDeleteItems(DesignModelSelection inSelection)
    {
        List<IDesignItem> itemsToDelete = inSelection.toList();
        m_mxmlDoc.beginEditBatch();
        try
        {
            for (int i = 0; i < itemsToDelete.size(); i++)
            {
                IMXMLItem item = (IMXMLItem)itemsToDelete.get(i);
                try
                {
                    // Items are removed in selection order.
                    item.remove();
                }
                catch (ModelEditException ex)
                {
                    if (!ex.isReadOnly())
                        MXMLPlugin.log("Error removing MXML item", ex); //$NON-NLS-1$
                    // The first failed removal stops the loop. Later items stay, and the selection
                    // is not cleared, but finally still closes the batch.
                    return;
                }
            }
            // The selection is cleared because it still refers to items that were removed.
            clearSelection();
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    public void pasteClipboard() throws ModelEditException
    {
        DesignModelSelection pastedItems = null;
        m_mxmlDoc.beginEditBatch();
        try
        {
            // If paste throws, finally closes the batch and the exception propagates, so the
            // selection is never set.
            pastedItems = m_mxmlDoc.paste();
            Iterator<IDesignItem> iter = pastedItems.iterator();
            while (iter.hasNext())
            {
                Object next = iter.next();
                if (next instanceof IComponentInstance)
                {
                    IComponentInstance item = (IComponentInstance) next;
                    // Only components whose content parent is a component are adjusted for their
                    // new parent.
                    IMXMLItem parent = ModelUtils.getContentParent(item);
                    if (parent instanceof IComponentInstance)
                    {
                        postProcessPaste((IComponentInstance)parent, item);
                    }
                }
            }
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
        // The pasted items are selected only after the edit batch has ended.
        m_mxmlDoc.getSelectionProvider().setSelection(pastedItems);
    }
    
    // Adjust the item for the new parent. This means updating some properties
    // to be appropriate to the type of parent.
    private void postProcessPaste(IComponentInstance parent, IComponentInstance item) throws ModelEditException
    {
        if (!m_designEditor.usesAbsolutePositioning(parent, item))
        {
            // A parent without absolute positioning ignores constraints and coordinates, so they
            // are dropped. Width and height are fixed first for elastic items.
            removeConstraintProperties(item, true);
            removeProperty(item, "x"); //$NON-NLS-1$
            removeProperty(item, "y"); //$NON-NLS-1$
        }
        // get rid of things that can't be children of a SplitViewNavigator
        if (parent.isInstanceOf("spark.components.SplitViewNavigator") //$NON-NLS-1$
            && !item.isInstanceOf("spark.components.supportClasses.ViewNavigatorBase")) //$NON-NLS-1$
            item.remove();
    }
    
    /**
     * Removes the constraint properties, optionally fixing width and height first.
     * Note must do this in edit batch specified by caller.
     */ 
    protected void removeConstraintProperties(IComponentInstance inComponent,
                                              boolean inSetWidthHeight) throws ModelEditException
    {
        if (inSetWidthHeight) // for drop, copy, cut
        {
            try
            {   
                // fix up the width/height since it can be unspecified in an elastic container        
                if ((inComponent.getProperty("left") != null) && (inComponent.getProperty("right") != null)) //$NON-NLS-1$ //$NON-NLS-2$
                    inComponent.setProperty("width", //$NON-NLS-1$
                                             m_player.getMXMLDesignViewCommander().getItemProperty(inComponent, "width")); //$NON-NLS-1$
                if ((inComponent.getProperty("top") != null) && (inComponent.getProperty("bottom") != null)) //$NON-NLS-1$ //$NON-NLS-2$
                    inComponent.setProperty("height", //$NON-NLS-1$
                                             m_player.getMXMLDesignViewCommander().getItemProperty(inComponent, "height")); //$NON-NLS-1$
            }
            catch (ModelEditException inEx)
            {
                // Model edit failures propagate to the caller. Any other error is logged, and the
                // constraints are still removed.
                throw inEx;
            }
            catch (Exception ex)
            {
                MXMLPlugin.log("Error removing constraint properties: ", ex); //$NON-NLS-1$
            }
        }
		removeProperty(inComponent, "left");//$NON-NLS-1$
		removeProperty(inComponent, "right");//$NON-NLS-1$
		removeProperty(inComponent, "horizontalCenter");//$NON-NLS-1$
		removeProperty(inComponent, "top");//$NON-NLS-1$
		removeProperty(inComponent, "bottom");//$NON-NLS-1$
		removeProperty(inComponent, "verticalCenter");//$NON-NLS-1$
    }
    
    /**
     * Note must do this in edit batch specified by caller.
     */
    protected static void removeProperty(IComponentInstance inComponent,
                                 String inProperty) throws ModelEditException
    {
        // A missing property is not an error; nothing happens.
        IProperty property = inComponent.getProperty(inProperty);
        if (property != null)
            property.remove();
    }
    
    protected IClassNameIndex getClassNameIndex()
    {
        // get current project
        IProject curProject = CMFactory.getManager().getProjectFor(m_mxmlDoc.getTextProvider().getFile().getProject());
        return (IClassNameIndex)curProject.getIndex("className"); //$NON-NLS-1$
    }

    /**
     * The compiler's project behind the current project, which answers the type questions
     * (isInstanceOf, ancestry) on the class definitions the indexes hand out.
     */
    protected ICompilerProject getCompilerProject()
    {
        return CMFactory.getManager().getProjectFor(m_mxmlDoc.getTextProvider().getFile().getProject()).getCompilerProject();
    }
    
    /**
     * Move everything in inSelection to new parent inParentComponent,
     * and at position inPosition.
     */
    protected void moveSelection(DesignModelSelection inSelection, IComponentInstance inParentComponent,
    								IMXMLItem inPartParent, IDesignModel.IModelPosition inPosition, FloatPoint [] inLocations)
        throws ModelEditException
    {
        // Declining the data binding warning leaves the selection where it was.
        if (!okToChangePosition(inSelection, inLocations))
            return;

        m_mxmlDoc.beginEditBatch();
        try
        {
            // Fix properties of the moved components to be appropriate to
            // the new parent.
            Iterator<IDesignItem> iter = inSelection.iterator();
            // Properties are adjusted before the move, while each item's old parent can still be
            // compared with the target.
            while (iter.hasNext())
            {
                Object next = iter.next();
                if (next instanceof IComponentInstance)
                    adjustAbsolutePositioningAttributes(inParentComponent, inPartParent, (IComponentInstance)next);
            }
            
            // Items already under an absolute-layout target are dropped from the move. They are
            // still repositioned below from inSelection.
            m_mxmlDoc.moveSelection(trimSelection(inSelection, inParentComponent, inPartParent), inPartParent, inPosition);
            
            // adjust position if needed
            if (inLocations != null)
            {
                // Locations are used in order, one per absolutely positioned component in
                // inSelection; other items do not use up an index.
                int locationIndex = 0;
                iter = inSelection.iterator();
                while (iter.hasNext())
                {
                    Object next = iter.next();
                    if (!(next instanceof IComponentInstance)
                        || !m_designEditor.usesAbsolutePositioning(inParentComponent, (IComponentInstance)next))
                        continue;
                    
                    ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)next, m_designEditor);
                    cModel.applyPositionChange(inLocations[locationIndex].x, inLocations[locationIndex].y);
                    ++locationIndex;
                }
            }
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * Fix any properties of a moved component to be appropriate to
     * the new parent.  Note that we are inside an edit batch coming
     * from the calling method.
     */
    protected void adjustAbsolutePositioningAttributes(IComponentInstance inNewParent,
    													IMXMLItem inPartParent, IComponentInstance inItem)
														throws ModelEditException
    {
        boolean changingParents = false;
        if (inPartParent != null)
        {
        	// The parent is compared with inPartParent when it is given, and with inNewParent
        	// otherwise.
        	if (ModelUtils.getContentOrPropertyParent(inItem) != inPartParent)
        		changingParents = true;
        }
        else
        {
        	if (ModelUtils.getContentOrPropertyParent(inItem) != inNewParent)
        		changingParents = true;
        }
        // A component that changes parent loses its constraints, after its current measured size
        // is fixed.
        if (changingParents)
        {
            // newly moved to another parent
            // no constraints
            removeConstraintProperties(inItem, true);
        }
        // x and y are removed whenever the target does not use absolute positioning, even when the
        // parent is unchanged.
        if (!usesAbsolutePositioning(inNewParent, inPartParent, inItem))
        {
            removeProperty(inItem,"x"); //$NON-NLS-1$
            removeProperty(inItem,"y"); //$NON-NLS-1$
        }
    }

	/*
	 * When moving into an absolute positioning parent, drop the items from the
	 * selection that are already children of that parent.
	 */
	private DesignModelSelection trimSelection(DesignModelSelection selection, IComponentInstance inParentComponent,
                                               IMXMLItem inPartParent)
	{
        // An insertion-point selection is never trimmed.
        if (selection.isInsertionPoint())
            return selection;
            
        // if moving into an object that does not do * constraints
        if (!usesAbsolutePositioning(inParentComponent, inPartParent, null))
            return selection;
	    	    
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
	    for (IDesignItem designItem : (Iterable<IDesignItem>) (Iterable<?>) selection)
	    {
	        IMXMLItem item = (IMXMLItem)designItem;
	        IMXMLItem properParent = ModelUtils.getContentOrPropertyParent(item);
	        // Without a part parent, items whose parent is already inParentComponent are dropped;
	        // with one, items already in inPartParent are dropped.
	        if (inPartParent == null)
	        {
	            if (properParent != inParentComponent)
					result.add(item);	            
	            continue;		
	        }
			if (properParent == inPartParent)
				continue;
			result.add(item);
	    }
		
		return new DesignModelSelection(result);
	}
    
	/**
	 * Tell whether the specified child of inParent is using absolute positioning.
	 */
	public boolean usesAbsolutePositioning(IComponentInstance inParent,
								   	 IMXMLItem inPartParent, IComponentInstance inChild)
	{
		if (inParent == null)
			return false;
		if (inPartParent == null)
			return m_designEditor.usesAbsolutePositioning(inParent, inChild);
		// With a part parent, the layout is decided by the skin part's content group under
		// inParent, not by inParent itself.
		return partGroupUsesBasicLayout(inPartParent.getName().getName(), inParent);
	}
    
    /**
     * Tell whether the specified skin part placeholder uses basic layout.
     */
    public boolean partGroupUsesBasicLayout(String inContentName, IComponentInstance inHostItem)
    {
    	String groupName = ItemUtils.getTemplateContentGroup(inHostItem, inContentName);
    	// A part with no template content group counts as not using basic layout.
    	if (groupName == null)
    		return false;
    	return m_player.getMXMLDesignViewCommander().partGroupUsesBasicLayout(groupName, inHostItem);
    }

	/**
	 * Select a single item. To avoid getting our own selection event back,
	 * the selection listener is disconnected while the selection is set.
	 */
	protected void selectOneItem(IMXMLItem inItem)
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		// The listener is detached around setSelection, so this controller does not receive its
		// own selection event. It is re-added afterwards.
		selProvider.removeSelectionChangedListener(this);
		selProvider.setSelection(new DesignModelSelection(inItem));
		selProvider.addSelectionChangedListener(this);
	}
	
    /**
     * Return an error message with line number prefix.
     */
    protected String constructLastErrorMessage(IMXMLModel inModel, String inItemName,
                                               String inMessageBase)
    {
        String errorMsg = null;
        // error is relative to the given model's document
        String nodeError = XMLUtil.escapeForFlashPlayer(inModel.getLastErrorMessage());
        // null is returned when the model reports no error message.
        if (nodeError != null)
        {
            int errLine = getLastErrorLine(inModel);
            // Without a resolvable line, the message is returned without the line prefix and the
            // inMessageBase format is not used.
            if (errLine > 0)
            {
                // These fill placeholders {0} line, {1} item name, and {2} error text of the
                // inMessageBase message.
                String [] args = new String [] {String.valueOf(errLine), 
                                                inItemName, 
                                                nodeError};
                errorMsg = MessageFormat.format(Messages.getString(inMessageBase), (Object[]) args);
            }
            else
            {    
                errorMsg = nodeError;
            }
        }
        return errorMsg;
    }
    
    protected int getLastErrorLine(IMXMLModel inModel)
    {
        int errLine = 0;
        // This also stores the offset in m_errorOffset as a side effect for later use.
        m_errorOffset = inModel.getLastErrorPosition();

        if (m_errorOffset >= 0)
        {
            try
            {
                errLine = inModel.getTextProvider().getDocumentLocation(m_errorOffset).getLineNumber();
            }
            catch (ITextProvider.UnresolvedOffsetException e)
            {
                // An offset that cannot be resolved is recorded as no error, and the line stays 0.
                m_errorOffset = -1; // no error
            }
        }
        return errLine;
    }
    
    /**
     * Get the line number for the given MXML markup item.
     */
    protected int getErrorLineForItem(IMXMLItem inItem)
    {
        if (inItem == null)
            return 0;
            
        int line = 0;
        
        IMXMLItem baseItem = inItem;
        if (m_mxmlDoc instanceof IStatefulMXMLModel)
            baseItem = ((IStatefulMXMLModel)m_mxmlDoc).getBaseItem(inItem);

        // m_errorOffset is overwritten even when the line cannot be resolved, in which case 0 is
        // returned.
        m_errorOffset = baseItem.getOffset();
        if (m_errorOffset >= 0)
        {
            try
            {
                line = m_mxmlDoc.getTextProvider().getDocumentLocation(m_errorOffset).getLineNumber();
            }
            catch (ITextProvider.UnresolvedOffsetException e)
            {
            }
        }
        
        return line;
    }

}

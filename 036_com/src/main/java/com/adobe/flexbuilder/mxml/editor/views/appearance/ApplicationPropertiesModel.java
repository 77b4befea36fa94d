/*
 * Supplies the Appearance view with application-wide style values by wrapping a root MXML item and
 * a style aggregation for the "global" CSS selector. The constructor builds that aggregation from
 * the given application. An inner listener follows the current MXML editor, and on page changes or
 * design-view readiness activeEditorChanged picks a design model and rebuilds the aggregation. The
 * model is either the editor's own application, a module's optimization application, or the
 * project's main application. getAttributeByName reads values only for names in the
 * supported-property map, and setDisplayAttribute writes through applyChange inside an edit batch.
 * Font-face rules are aggregated lazily, and dispose unhooks the listener and disposes both
 * aggregations.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.IMultiPageListener;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModelListener;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.attributes.MXMLAttributeFactory;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.styles.CSSPropertyModificationStrategy;
import com.adobe.flexbuilder.mxmlmodel.styles.CSSRuleModificationStrategy;
import com.adobe.flexbuilder.mxmlmodel.styles.IStylePropertyAggregation;
import com.adobe.flexbuilder.mxmlmodel.styles.IStyleRuleAggregation;
import com.adobe.flexbuilder.mxmlmodel.styles.StyleAggregationFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.css.core.filetemplates.CSSFileTemplatesParameterTable;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

/**
 * This model represents the Application of a document that is open in CodeAndDesign.
 *  It will respond to changes in the selected editor in the workbench
 * 
 */
public class ApplicationPropertiesModel implements IPropertiesModel
{

    /**
     * Editor whose page events are being received; set through changeEditor, cleared by
     * setEclipseEditor for non-MXML editors and by dispose.
     */
    private MXMLEditor fEditor;            
    /**
     * Root item whose model feeds the aggregations; activeEditorChanged replaces it only when it
     * finds a design model, so a failed lookup keeps the previous application.
     */
    private IMXMLItem fApplication;
    private StyleAggregationFactory fAggregationFactory;
    private MXMLAttributeFactory fAttributeFactory;
    /**
     * Null means no usable design model; getAttributeByName, setDisplayAttribute and getProject
     * then return null or 1.
     */
    private IStylePropertyAggregation fGlobalStyles;
	/**
	 * Only assigned in getFontDirectives and never rebuilt by activeEditorChanged, so callers that
	 * need the current application pass forceRefresh.
	 */
	private IStyleRuleAggregation fFontDirectives;
	
    private ApplicationEditorListener fEditorListener;
	
	// Supported global style names mapped to their attribute type codes
	private static final Map<String, Integer> fSupportedProperties = new HashMap<String, Integer>();		
	/**
	 * Only these names are answered by getAttributeByName; each integer is passed unchanged as the
	 * attribute type to MXMLAttributeFactory.createAttribute.
	 */
	static
	{
		fSupportedProperties.put("chromeColor", 7);
		fSupportedProperties.put("contentBackgroundColor", 7);
		fSupportedProperties.put("contentBackgroundAlpha", 2);
		fSupportedProperties.put("focusColor", 7);
		fSupportedProperties.put("symbolColor", 7);
		fSupportedProperties.put("selectionColor", 7);
		fSupportedProperties.put("rollOverColor", 7);
		fSupportedProperties.put("color", 7);
		fSupportedProperties.put("fontSize", 2);		
		fSupportedProperties.put("fontFamily", 9);

		fSupportedProperties.put("fontWeight", 0);
		fSupportedProperties.put("textDecoration", 0);
		fSupportedProperties.put("fontStyle", 0);
		fSupportedProperties.put("lineThrough", 3);
		fSupportedProperties.put("verticalAlign", 0);
        fSupportedProperties.put("textAlign", 0);		
	}		
	
	/**
	 * A listener to code+design editor events. 
	 */
	private class ApplicationEditorListener implements IMultiPageListener
	{		
		/**
		 * Goes through changeEditor(null) so the listener is removed from the tracked editor and
		 * fEditor is cleared in one place.
		 */
		public void dispose()
		{
			changeEditor(null);
		}
		
		public void changeEditor(CodeAndDesignEditor inNewEditor)
		{
			// Callers must skip the call when the editor is already tracked, as
			// activeEditorChanged does by comparing fEditor first.
			assert inNewEditor == null || (fEditor != inNewEditor && inNewEditor instanceof MXMLEditor);
			
			// Removing before adding keeps this listener registered with at most one editor at a
			// time.
			if (fEditor != null)
				fEditor.removeMultiPageListener(this);
			if (inNewEditor != null)
				inNewEditor.addMultiPageListener(this);
			
			fEditor = (MXMLEditor) inNewEditor;
		}
		
		@Override
		public void pageAboutToChange(CodeAndDesignEditor inEditor, int inNewPage)
		{
		}
		
		@Override
		public void pageChanged(CodeAndDesignEditor inEditor, int inNewPage)
		{
			// Page switches and design-view readiness both route here; activeEditorChanged does
			// real work only when the design page is active and ready.
			activeEditorChanged(inEditor);
		}
	
		@Override
		public void designViewReady(CodeAndDesignEditor inEditor)
		{		
			activeEditorChanged(inEditor);
		}
		
		@Override
		public void editorAboutToDispose(CodeAndDesignEditor inEditor)
		{
			// Notices from editors other than the tracked one are ignored.
			if (fEditor == inEditor)
				dispose();
		}		
		
	}

	/**
	 * Finds the module whose source equals the editor file's project-relative path, with the last
	 * match winning. If that module has optimization enabled and its optimization-context file
	 * exists, that file's shared model is used. Otherwise it falls back to the main application,
	 * and the result can still be null.
	 */
	private static IMXMLModel getApplicationMXMLModelForModule(IFlexProject project, IMXMLEditor editor)
	{
		IMXMLModel model = null;
		
		Module module = null;
		Module[] modules = project.getProjectSettings().getModules();
		for (Module currentModule : modules)
		{
			IPath path = currentModule.getModuleSource();
			IPath editorFilePath = editor.getCurrentActiveDocument().getIFile().getProjectRelativePath();
			if (path.equals(editorFilePath))
			{
				module = currentModule;
			}
		}
		
		if (module != null && module.isOptimizeEnabled())
		{
			IFile maybeOptimizedApp = project.getProject().getFile(module.getOptimizationContext());
			if (maybeOptimizedApp != null && maybeOptimizedApp.exists())
			{				
				model = DesignModelManager.getSharedMXMLModel(maybeOptimizedApp);
			}
		}		

		// See if that failed. If it did just use the default
		if (model == null)
		{
			model = getDefaultApplicationMXMLModel(project);
		}		
		
		return model;
	}
	
	/**
	 * Returns null when the project has no main application or its file does not exist.
	 */
	private static IMXMLModel getDefaultApplicationMXMLModel(IFlexProject flexProject)
	{
		IMXMLModel model = null;
		
		IFile mainApp = flexProject.getMainApplication();
		if (mainApp != null && mainApp.exists())
		{				
			model = DesignModelManager.getSharedMXMLModel(mainApp);
		}
		
		return model;
	}
	
	/**
	 * Chooses the design model by the editor root's class. A compatible application uses the
	 * editor's own model, "mx.modules.Module" or "spark.modules.Module" goes through the module
	 * lookup, and anything else uses the project's main application. Any exception is logged and
	 * leaves designModel null.
	 */
	private void activeEditorChanged(CodeAndDesignEditor editor)
	{
		IDesignModel designModel = null;		
		
		IFlexProject flexProject = FlexProjectManager.getFlexProject(
				editor.getCurrentActiveDocument().getIFile()
		);
		
		// Switches listening to this editor first, so its later page events arrive even when no
		// model is found.
		if (fEditor != editor)
			fEditorListener.changeEditor(editor);
					
		// On the source page, or before the design view is ready, designModel stays null and the
		// step at the end clears fGlobalStyles, disabling the style attributes.
		if (editor.isDesignEditorActive() && editor.isDesignViewReady())
		{				
			try {
				IMXMLModel editorModel = editor.getCurrentActiveDocument().getAdapter(IMXMLModel.class);
				
				// Unwraps a stateful model so the root class and styles come from the base model.
				if (editorModel instanceof IStatefulMXMLModel)
					editorModel = ((IStatefulMXMLModel) editorModel).getBaseModel();
				
				// A root that is not an IComponentInstance throws ClassCastException here, and the
				// catch below logs it.
				String asClass = ((IComponentInstance) editorModel.getRoot()).getAsClass();
								
				if (AppearanceView.isAppearanceViewCompatibleApplication(asClass))
				{
					designModel = editorModel;
				}
				else if ("mx.modules.Module".equals(asClass) || "spark.modules.Module".equals(asClass))
				{
					designModel = getApplicationMXMLModelForModule(flexProject, (IMXMLEditor) editor);
				}
				else
				{
					designModel = getDefaultApplicationMXMLModel(flexProject);
				}
				
				if (designModel != null)
				{
					// fFontDirectives is left as built for the earlier application.
					fApplication = (IMXMLItem) designModel.getRootItem();
					fGlobalStyles = createNewAggregation(fApplication.getModel());

				}
			} catch (Exception inException)
			{
				GlobalLog.log("Unable to get designmodel for active design editor", inException);
			}
		}
		
		// Reached both when no model applied and after a caught exception.
		if (designModel == null)
		{
			fGlobalStyles = null;
		}
	}

	/**
	 * Requires a non-null application and builds the global aggregation at once from its design
	 * model, cast to IMXMLModel; fEditor stays null until setEclipseEditor or a listener event
	 * sets it.
	 */
	public ApplicationPropertiesModel(IMXMLItem application)
	{
		assert application != null;
		
		fEditorListener = new ApplicationEditorListener();
		fApplication = application;
		fAggregationFactory = new StyleAggregationFactory();
		fAttributeFactory = new MXMLAttributeFactory();		
		fGlobalStyles = createNewAggregation((IMXMLModel) fApplication.getDesignModel());
	}
		
	/**
	 * Fetched fresh on every call, so each aggregation creation reads the project's new-CSS-file
	 * template again and hands it to its modification strategy.
	 */
	private String getCSSTemplate()
	{
		return FlexProjectManager.getFileTemplateContent(
				"com.adobe.flexide.css.core.filetemplates.new_css_file",
				FlexProjectManager.getFlexProject(fApplication.getDesignModel().getContext().getProject()),
				new CSSFileTemplatesParameterTable());
	}
	
    
    public IStylePropertyAggregation getGlobalStyles()
    {
        return getGlobalStyles(false);
    }

    
    /**
     * Rebuilds on request or when the cache is null; after activeEditorChanged clears it, the
     * rebuild uses whatever fApplication was last set.
     */
    public IStylePropertyAggregation getGlobalStyles(boolean forceRefresh)
    {           
        IMXMLModel mxmlModel = fApplication.getModel();
        
        if (forceRefresh || fGlobalStyles == null)
        {    
            fGlobalStyles = createNewAggregation(mxmlModel);
        }
        
        return fGlobalStyles;
    }

    public IStyleRuleAggregation getFontDirectives()
    {
	    return getFontDirectives( false );
    }
    
    public IStyleRuleAggregation getFontDirectives(boolean forceRefresh)
    {	    
	     if (forceRefresh || fFontDirectives == null)
	     {
	    	IMXMLModel mxmlModel = fApplication.getModel();
	        // The selector carries only the "@font-face" name, so the aggregation covers font-face
	        // rules of the application model.
	        fFontDirectives = fAggregationFactory.getStyleRuleAggregation(mxmlModel, new StyleSelector(null, "@font-face", null, null).getFullName(),
	        		new CSSRuleModificationStrategy(getCSSTemplate()));
	     }

	    return fFontDirectives;
    }

    
    /**
     * Same pattern as the font-face aggregation, but for the "global" selector with a
     * property-level modification strategy.
     */
    private IStylePropertyAggregation createNewAggregation(IMXMLModel mxmlModel)
    {
        return fAggregationFactory.getStylePropertyAggregation( mxmlModel, 
                                                                new StyleSelector(null, "global", null, null).getFullName(), 
                                                                new CSSPropertyModificationStrategy(getCSSTemplate()));
    }       
	
	@Override
	public IDesignModel getDesignModel()
	{
		return fApplication.getDesignModel();
	}
	
	@Override
	public String getCommonBaseClass()
	{
		return "spark.components.Application";
	}

	@Override
	public void dispose()
	{
		if (fEditorListener != null)
			fEditorListener.dispose();
		if (fGlobalStyles != null)
			fGlobalStyles.dispose();
		if (fFontDirectives != null)
			fFontDirectives.dispose();

		fApplication = null;
		fEditor = null;
	}

	/**
	 * Returns 1, the same code setDisplayAttribute uses for failure, without creating anything.
	 */
	@Override
	public int generateEventHandler(IAttributeHolder inAttribute, String inFunctionName)
	{
		return 1;
	}

	@Override
	public void createItemRenderer()
	{
	}

	@Override
	public void editItemRenderer()
	{
	}

	@Override
	public AttributeItem getAttributeByName(String name)
	{
		// For example "fontSize" yields an attribute of type 2 holding the global value, while an
		// unlisted name such as "paddingLeft" yields null. A missing value becomes "", which
		// setDisplayAttribute treats as removal.
		if (fGlobalStyles != null && fSupportedProperties.get(name) != null)
		{
			AttributeItem item = fAttributeFactory.createAttribute(
				name, 
				IViewConstants.cat_Styles, 
				fSupportedProperties.get(name), 
				null, 
				null, 
				false, 
				null
			);
						
			Object value = fGlobalStyles.getPropertyValue(name);			
			item.setValue( value == null ? "" :  value.toString() );
			
			return item;
		}
		
		return null;
	}

	@Override
	public String[] getClassNames()
	{
		// Relies on fApplication also being an IComponentInstance.
		return new String[] { ((IComponentInstance) fApplication).getNameForUI() };
	}

	@Override
	/**
	 * This function is not very descriptive. It returns the default value
	 * from a CSS style.
	 */
	public String getDefaultValue(AttributeItem inAttribute)
	{
		// A null attribute yields "" rather than a lookup.
		return inAttribute != null ? GlobalPropertyUtility.getDefaultStyleValue(this, inAttribute.getTagName()) : "";
	}

	@Override
	public AttributeItem[] getDisplayAttributeList()
	{
		return new AttributeItem[0];
	}

	@Override
	public String getDisplayClassName()
	{
		return fApplication.getName().getName();
	}

	@Override
	public int getDisplayItemCount()
	{
		return 1;
	}

	@Override
	public CodeAndDesignEditor getEditor()
	{
		return fEditor;
	}

	@Override
	public IDesignItem getMySelectedItem()
	{		
		return fApplication;
	}

	@Override
	public IActionScriptProject getProject()
	{
		// Returns null whenever fGlobalStyles is null, even with an application set, so
		// getCodeModelProject and getEmbedPath also see no project then.
		if (fGlobalStyles != null)
		{
			if (fApplication != null && fApplication.getSourceFile() != null)
				return FlexProjectManager.getActionScriptOrFlexProject(fApplication.getSourceFile().getProject());
		}
		
		return null;
	}

	@Override
	public IProject getCodeModelProject()
	{
		IActionScriptProject asProject = getProject();
		
		if (asProject == null)
		{
			return null;
		}
		else
		{
			// The code-model manager is queried while holding CMFactory's shared lock.
			synchronized (CMFactory.getLockObject())
			{
				return CMFactory.getManager().getProjectFor(asProject.getProject());		
			}
		}			
	}
	
	@Override
	public void setEclipseEditor(IEditorPart editor)
	{
		// For other editor types only fEditor is cleared; changeEditor is not called for them.
		if (editor instanceof MXMLEditor)
		{
			fEditorListener.changeEditor((MXMLEditor) editor);
		}
		else
		{
			fEditor = null;
		} 
	}

	/**
	 * Returns 0 on success and 1 on failure. Read-only edit exceptions fail silently, while others
	 * are logged.
	 */
	@Override
	public int setDisplayAttribute(IAttributeHolder inAttribute, String inValue)
	{
		// Check for bad args
		if (fGlobalStyles == null || fApplication == null || fApplication.getDesignModel() == null)
			return 1;
		
		AttributeItem theAttribute = inAttribute.getAttribute();
		if (theAttribute == null)
			return 1;
							
		IDesignModel myModel = fApplication.getDesignModel();
		myModel.beginEditBatch();
		int result = 0;
		try 
		{
			applyChange(theAttribute, inValue);
		}
		catch (ModelEditException inException)
		{
			result = 1;
			if (!inException.isReadOnly())
			{
				GlobalLog.log(inException.getReason(), inException);
			}
		} 
		finally
		{
			// Runs in finally so the batch is closed even when applyChange throws, including
			// unchecked exceptions such as a null inValue.
			myModel.endEditBatch();			
		}
		
		return result;
	}

	private void applyChange(AttributeItem theAttribute, String inValue)
			throws ModelEditException
	{
		// Example: "" for "color" removes the global color property, while "12" for "fontSize"
		// sets it.
		if (inValue.length() == 0)
		{
			fGlobalStyles.removeProperty(theAttribute.getTagName());
		}
		else
		{
			fGlobalStyles.setPropertyValue(theAttribute.getTagName(), inValue);
		}
	}

	@Override
	public int getDisplayState()
	{
		return 0;
	}

	@Override
	public Image getSelectionIcon()
	{
		return null;
	}

	@Override
	public void addModelListener(IPropertiesModelListener inListener)
	{
	}

	@Override
	public void removeModelListener(IPropertiesModelListener inListener)
	{
	}

	@Override
	public void refreshUI()
	{
	}

	/**
	 * Private helper to wrap results from {@link PathUtility#getEmbedPath
	 * (String, IActionScriptProject, IPath)}.
	 */
	private String getEmbedPath(String absFile) {
		// getProject may return null here when no global styles are loaded.
		return PathUtility.getEmbedPath(absFile, getProject(),
				EditorUtility.getActiveFilePath());
	}

	/**
	 * Given a file, return valid Embed statement for inclusion in a
	 * variable declaration. Source: [file path]
	 * 
	 * @param path
	 *            a file on your disk
	 */
	public String wrapInEmbed(String path) {
		// Example: a path resolving to "img/logo.png" gives "@Embed(source='img/logo.png')".
		return "@Embed(source='" + getEmbedPath(path) + "')";
	}

	/**
	 * Given a file or SWC, return valid Embed statement for inclusion in a
	 * variable declaration. Source: [file path], Symbol: [symbol name or image
	 * class name]. For an SWC a ClassReference to the symbol is returned.
	 * 
	 * @param path
	 *            either an SWC or a file on your disk
	 * @param symbol
	 *            ActionScript symbol name
	 */
	public String wrapInEmbed(String path, String symbol) {
		// The suffix check is case-sensitive; for "lib.swc" with symbol "Icon" the result is
		// "@ClassReference('Icon')" and the path is not used.
		if (path.endsWith(".swc")) {
			return "@ClassReference('" + symbol + "')";
		} else {
			return "@Embed(source='" + getEmbedPath(path) + "', symbol='"
					+ symbol + "')";
		}
	}

}

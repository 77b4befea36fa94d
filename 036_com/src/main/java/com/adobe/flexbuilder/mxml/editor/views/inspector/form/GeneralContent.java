/*
 * Builds the general section of a property inspector for the current selection: an outer composite
 * with a stack layout whose top page is a grid form of property controls. Each createContent call
 * first disposes every cached page through cleanupCache. It then either reconnects the controls of
 * a page stored under the key from getCompositesKey, or builds a new page with whichever of the
 * id, includeIn, currentState, project-specific, Flash and control-bar controls apply and stores
 * it with its controls in an LRU map. getHeight measures the page on top, and dispose releases the
 * cache and the outer composite.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.codemodel.internal.design.ProjectTypeHandler;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineIncludeInProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineTextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.ComponentFlashProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.ControlBarContentProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.DynamicPropertyManager;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.IdProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.InlineSparkFormItemSkinProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.ItemRendererProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.SWFLoaderFlashProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.views.states.SDKUtils;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Section content object that owns one outer composite for its whole life and swaps pages inside
 * it.
 */
@SuppressWarnings("serial")
public class GeneralContent implements ISectionContent
{
	/**
	 * Pairs a page composite with the property controls created on it, so both can be disposed
	 * together when the page leaves the cache.
	 */
	private class ControlHolder {
		ArrayList<IProperty> fControls = new ArrayList<IProperty>();
		Composite fComposite;
		
		ControlHolder(Composite composite, ArrayList<IProperty> controls) {
			fComposite = composite;
			fControls = controls;
		}
	}
	
	/**
	 * Map from composite key to page. The default LinkedHashMap constructor keeps insertion order,
	 * so the entry evicted is the one put first, not the one used least recently.
	 */
	private class LRUCache extends LinkedHashMap<String, ControlHolder>
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Maximum number of pages kept; the GeneralContent constructor sets it to 20.
		 */
		private int fLRUCacheSize = 15;
		private final int CEILING = 50;
	 
		/**
		 * Accepts only sizes from 1 to 49; any other value, such as 0 or 50, leaves the current
		 * limit unchanged.
		 */
		public void setCacheSize(int size)
		{
			if (0 < size && size < CEILING)
			{
				fLRUCacheSize = size;
			}
		}
	 
	    /**
	     * LinkedHashMap calls this after each put. When the size exceeds the limit, for example
	     * the 21st page with a limit of 20, the eldest page's controls and composite are disposed
	     * here, and returning true tells the map to drop that entry.
	     */
	    @Override          
	    protected boolean removeEldestEntry(Map.Entry<String, ControlHolder> eldest)     
	    {         
	    	boolean result = super.size() > fLRUCacheSize;
	    	if (result) {
		    	ControlHolder controlHolder = eldest.getValue();
		    	Iterator<IProperty> itc = controlHolder.fControls.iterator();
		    	while(itc.hasNext()) {
		    		IProperty property = itc.next();
	        		property.dispose();
		    	}
		        // Skips a composite that is null or already disposed.
		        if (controlHolder.fComposite  != null && !controlHolder.fComposite.isDisposed()) 
		      	    controlHolder.fComposite .dispose();
		       
		        
		        return result;
	    	}
	        return result;         
	    } 
	}
	
	/**
	 * Cached pages, keyed by the string from getCompositesKey.
	 */
	private LRUCache fComposites = new LRUCache();
	/**
	 * Outer composite handed back to callers; created on the first createContent call and reused
	 * afterwards.
	 */
	private Composite fComposite;
	/**
	 * Shared page for an empty selection; it is kept outside the cache.
	 */
	private Composite fEmptyComposite;
	/**
	 * Shows one page at a time through its topControl.
	 */
	private StackLayout fLayout = new StackLayout();

	
	/**
	 * Zero margins let the pages fill the outer composite; the cache limit is set to 20 pages.
	 */
	public GeneralContent()
	{
		fLayout.marginHeight = 0;
		fLayout.marginWidth = 0;
		fComposites.setCacheSize(20);
	}
	
	/**
	 * Returns the same outer composite on every call, with the page for the given model placed on
	 * top.
	 */
	public Composite createContent( Composite inParent, IPropertiesModel inModel )
	{
		if (fComposite == null) {
			fComposite = new Composite( inParent, SWT.NONE );
			fComposite.setLayout( fLayout );
		}
		
		// Disposes and removes every cached page before the lookup, including a page shown by an
		// earlier call.
		cleanupCache();
		
		Composite composite = null;
		// The key is computed here for the lookup; the build branch computes it again before
		// storing the page.
		String compositesKey = getCompositesKey(inModel);
		// Read once and applied to item renderer and form item skin controls in both branches.
		boolean allowedForProject = RendererUtility.allowedForProject();
		int flashType = 0;

		// A stored page is used only when something is selected and a page exists under this key;
		// its controls are expected to be disconnected and are reconnected to the new model one by
		// one.
		if(inModel.getDisplayItemCount() > 0 && fComposites.containsKey(compositesKey))
		{
			ControlHolder holder = fComposites.get(compositesKey);
			Iterator<IProperty> it = holder.fControls.iterator();
			while(it.hasNext()) {
				Object object = it.next();
				if (object instanceof IProperty) {
					assert ((IProperty)object).isDisconnected();
					// The id control is reconnected only for a single non-root selection;
					// otherwise it stays disconnected and hidden, and the page is laid out again
					// after the visibility change.
					if (object instanceof IdProperty) {
						if (isIdAllowed(inModel)) {
							((IProperty)object).connect(inModel);
							((IdProperty)object).setVisible(true);
						}
						else {
							((IdProperty)object).setVisible(false);
						}
						
						holder.fComposite.layout(true);
					}
					else if (object instanceof InlineIncludeInProperty) {
						// State names are read from the document root's states array; a root that
						// is neither a content holder nor a container leaves the control
						// unconnected and its visibility unchanged.
						if (isIncludeStatesAllowed(inModel)) {	
							IMXMLPropertiesModel mxmlPropModel = (IMXMLPropertiesModel)inModel;
							try {
								IStatefulMXMLModel sMxmlModel = (IStatefulMXMLModel)mxmlPropModel.getMXMLEditor().getModel();
								IBaseMXMLItem root = sMxmlModel.getBaseModel().getRoot();
								if ( (root instanceof IContentHolder) || (root instanceof IContainerInstance)) {
									IArray states;
									if (root instanceof IContentHolder)
										states = ((IContentHolder)root).getArrayAccessor("states");
									else
										states = ((IContainerInstance)root).getArrayAccessor("states");
									String[] statenames = new String[states.size()];
									for (int i = 0; i < states.size(); i++) { 
										// Collects names in array order, so states A and B give
										// {"A", "B"}.
										statenames[i] = states.get(i).getChildProperty("name").getValue().toString();
									}
									((InlineIncludeInProperty)object).connect(inModel, statenames);
									((InlineIncludeInProperty)object).setVisible(true);
								}
							}
							catch (Exception e) {
								// Any failure while reading the model is logged and leaves the
								// include control unconnected.
								GlobalLog.log(e.getMessage(),e);
							}
						}
						else {
							((InlineIncludeInProperty)object).setVisible(false);
						}
					}
					else if (object instanceof ItemRendererProperty){
						// The item renderer control is connected only where RendererUtility allows
						// it for the project, and hidden otherwise.
						if(allowedForProject) {				
							((ItemRendererProperty) object).connect(inModel);
						}
						((ItemRendererProperty) object).setVisible(allowedForProject);
					}
					else if (object instanceof InlineSparkFormItemSkinProperty){
						// The skin control is connected only when allowed; its visibility is not
						// changed here.
						if(allowedForProject) {						
							((InlineSparkFormItemSkinProperty) object).connect(inModel);
						}
						
					}
					else {
						((IProperty) object).connect(inModel);
					}
				}
			}
			composite = holder.fComposite;
		}
		else {
			// Every control created on this page goes in this list so the cache can dispose it
			// later.
			ArrayList<IProperty> controls = new ArrayList<IProperty>();
			// With nothing selected a single shared empty page is used; it has no layout or
			// children and is never cached, so getHeight reports 0 for it.
			composite = (inModel.getDisplayItemCount() > 0 || fEmptyComposite == null) ? new Composite( fComposite, SWT.NONE ) : fEmptyComposite;
			
			// Only a non-empty selection gets a form; otherwise the page becomes the shared empty
			// page.
			if( inModel.getDisplayItemCount() > 0 )
			{
				// setup the form layout
				GridLayout gridLayout = FormControlBuilder.createGridLayout(2);
				gridLayout.marginWidth = 13;			
				composite.setLayout( gridLayout );	
				
					// The id control is always created and added; isIdAllowed only sets its
					// visibility, so it is hidden for the root or a multiple selection.
					IdProperty idProp = new IdProperty();
					idProp.connect(composite, inModel);
					idProp.setLayoutDataOnText(new GridData(SWT.FILL, SWT.CENTER, true, false));
					idProp.setVisible(isIdAllowed(inModel));
				
				controls.add(idProp);			
				
				// includeIn is offered only when SDKUtils reports an SDK other than Flex 3.
				if(!SDKUtils.isFlex3SDK())
				{
					InlineIncludeInProperty includeProperty = new InlineIncludeInProperty("includeIn", FormMessages.getString("CommonContent.IncludeIn"));
					// When the document root has no states, the control is connected without state
					// names.
					if(hasStates(composite, inModel))
						includeProperty.connect(composite, inModel, getStates(composite, inModel));
					else
						includeProperty.connect(composite, inModel);
					GridData cgData = new GridData(SWT.FILL, SWT.CENTER, true, false);
					includeProperty.setIncludeInGridData(cgData);
					includeProperty.setVisible(isIncludeStatesAllowed(inModel));
					
					controls.add(includeProperty);
				}

				// A currentState combo is added only when the selected item's component definition
				// has a component root with at least one state.
				IDesignItem item = inModel.getMySelectedItem();
				if (item instanceof IStatefulComponentInstance)
				{
					IStatefulMXMLModel model = (IStatefulMXMLModel)((IStatefulComponentInstance)item).getComponentDefinition();
					if (model != null)
					{
						if(model.getBaseModel().getRoot() instanceof IBaseComponentInstance) {
							List<IState> states = ((IBaseComponentInstance)model.getBaseModel().getRoot()).getStates();
							if(states.size() > 0) {
								GridData gData = new GridData(SWT.FILL, SWT.CENTER, true, false);
								InlineComboProperty currentStateCombo = new InlineComboProperty( "currentState", FormMessages.getString("CommonContent.State"));
								currentStateCombo.connect( composite, inModel );
								currentStateCombo.setLayoutDataOnCombo(gData);
								controls.add(currentStateCombo);
							}
						}
					}
				}
				
				// Further controls come from the dynamic property registry for the project and the
				// selected display class; each is added to the page's control list whether or not
				// it was connected.
				IProperty[] properties = DynamicPropertyManager.Instance().getPropertiesForProject(inModel.getProject()).getPropertiesForComponent(inModel.getDisplayClassName());
				if( properties.length > 0 )
				{
					for(int i = 0; i < properties.length; i++)
					{						
						// Text controls get their layout data after connecting, while combo
						// controls get it before.
						if (properties[i] instanceof InlineTextProperty) {
							properties[i].connect( composite, inModel );
							((InlineTextProperty)properties[i]).setLayoutDataOnText(new GridData(SWT.FILL, SWT.CENTER, true, false));
						}
						else if (properties[i] instanceof ItemRendererProperty){
							if(allowedForProject) {
								properties[i].connect( composite, inModel );
							}
							 ((ItemRendererProperty) properties[i]).setVisible(allowedForProject);
						}
						else if(properties[i] instanceof InlineComboProperty)
						{
							GridData gData = null;
							gData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
							// On Mac OS X with an Eclipse earlier than 3.3 the combo is shifted 2
							// pixels left.
							if (Platform.getOS().equals("macosx") && !EclipseVersion.isEclipse33orLater()) {
								gData.horizontalIndent = -2;
							} 
							((InlineComboProperty)properties[i]).setLayoutDataOnCombo(gData);
							properties[i].connect( composite, inModel );
						}
						else
							properties[i].connect( composite, inModel );
						controls.add(properties[i]);
					}
				}
				
				
				// A result of -1 from FlashLaunchAndEdit skips the Flash control entirely.
				if (-1 != (flashType = FlashLaunchAndEdit.getInstance().getFlashTypeForComponentInstance((IComponentInstance) inModel.getMySelectedItem())))
				{
					String id = "";
					IProperty flashItem = null;
					// 4: SWFLoader content; 1 and 2: Flash components
					if (flashType == 4)
					{
						id = "source";
						flashItem = new SWFLoaderFlashProperty(id, FormMessages.getString("CommonContent.Flash"));
					}
					else if (flashType == 1 || flashType == 2)
					{
						id = "name";
						flashItem = new ComponentFlashProperty(id, FormMessages.getString("CommonContent.Flash"));
					}
					// Any Flash type other than those above leaves flashItem null and adds
					// nothing.
					if (flashItem != null)
					{
						flashItem.connect( composite, inModel );
						controls.add(flashItem);
					}
				}
				
				// Spark panels and Spark applications other than windowed and view-navigator ones
				// get a control-bar row: a separate label plus a property that hides its own
				// label.
				if (hasControlBar(inModel))
				{
					Label controlBarLabel = new Label( composite, SWT.FILL ); 
					controlBarLabel.setText( FormMessages.getString("CommonContent.ControlBarContent") );
					ControlBarContentProperty controlBarProp = new ControlBarContentProperty( "controlBarContent", FormMessages.getString("CommonContent.ControlBarContent"));
					controlBarProp.setShouldDisplayLabel(false);
					controlBarProp.connect( composite, inModel );
					GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
					gd.horizontalIndent = 3;
					controlBarProp.setLayoutData(gd);
					
					IComponentInstance designItem = (IComponentInstance) inModel.getMySelectedItem();
					
					// Shows "true" when the item already has a controlBarContent property and null
					// otherwise.
					controlBarProp.setValue( designItem.getProperty( "controlBarContent" ) == null ? null : Boolean.TRUE.toString() );
					controls.add(controlBarProp);
				}
				
				// Caching the finished page may push the map past its limit, in which case
				// removeEldestEntry disposes the oldest page.
				ControlHolder holder = new ControlHolder(composite, controls);
				fComposites.put(getCompositesKey(inModel), holder);
			}
			else
				fEmptyComposite = composite;
		}
		
		((StackLayout)fComposite.getLayout()).topControl = composite;		
		// Lays out the outer composite so the newly chosen top page is shown.
		fComposite.layout();
				
		return fComposite;
	}
	
	
	/**
	 * Disposes each cached page's controls and composite while iterating, then empties the map in
	 * one clear call afterwards; removeEldestEntry plays no part here.
	 */
	private void cleanupCache() {
		if (fComposites != null) {
			Iterator<String> it = fComposites.keySet().iterator();
			while(it.hasNext()) {
				ControlHolder controlHolder = fComposites.get(it.next());
				if (controlHolder == null)
					continue;
	        	Iterator<IProperty> itc = controlHolder.fControls.iterator();
	        	while(itc.hasNext()) {
	        		IProperty property = itc.next();
	        		property.dispose();
	        	}
	        	if (controlHolder.fComposite  != null && !controlHolder.fComposite.isDisposed()) 
	        		controlHolder.fComposite .dispose();
			}
			fComposites.clear();
		}
	}
	
	/**
	 * Appends the SDK name and project type string to the display class name. A missing design
	 * model, project, settings or SDK drops the SDK part, and a null type string adds nothing, so
	 * a Button selected in projects with different SDKs gets different keys.
	 */
	private String getCompositesKey(IPropertiesModel inModel)
	{
		// include the display class name, sdk, and project type in the key.
		IDesignModel designModel = inModel.getDesignModel();
		IProject project = (designModel != null) ? designModel.getContext().getProject() : null;
		IActionScriptProject asProject = (project != null) ? FlexProjectManager.getActionScriptOrFlexProject(project) : null;
		IActionScriptProjectSettings settings = (asProject != null) ? asProject.getProjectSettings() : null;
		String displayClassName = inModel.getDisplayClassName();
		ProjectTypeHandler myTypeHandler = new ProjectTypeHandler(asProject);
		String projectTypeString = myTypeHandler.getMyProjectTypeString();
		displayClassName += (settings != null && settings.getFlexSDK() != null) ? settings.getFlexSDK().getName() : "";
		displayClassName += (projectTypeString == null) ? "" : projectTypeString; 
		return displayClassName;
	}
	
	/**
	 * ID property is not permitted for the root item
	 */
	private static boolean isIdAllowed(IPropertiesModel model) 
	{
		// A null model or selection gives false; otherwise only exactly one displayed item that
		// has a parent passes, so a root or a multiple selection is refused.
		if (model == null || model.getMySelectedItem() == null) {
			return false;
		}
		
		if (model.getDisplayItemCount() == 1 && model.getMySelectedItem().getParentItem() != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * Same rule as isIdAllowed: includeIn is offered only for a single selected item that has a
	 * parent.
	 */
	private static boolean isIncludeStatesAllowed(IPropertiesModel model) 
	{
		if (model == null || model.getMySelectedItem() == null) {
			return false;
		}

		if (model.getDisplayItemCount() == 1 && model.getMySelectedItem().getParentItem() != null) {
			return true;
		}

		return false;
	}
	
	/**
	 * Decided by isInstanceOf on the selected component: a Spark Panel qualifies, as does a Spark
	 * Application that is neither a WindowedApplication nor a ViewNavigatorApplicationBase.
	 */
	private boolean hasControlBar(IPropertiesModel inModel)
	{
		// A selection that is not a component instance, including null, returns false before the
		// cast.
		if(!(inModel.getMySelectedItem() instanceof IComponentInstance))
		{
			return false;
		}
		
		IComponentInstance inComp = (IComponentInstance)(inModel.getMySelectedItem());
		
		if(inComp != null
			&& (inComp.isInstanceOf("spark.components.Panel") 
				|| (inComp.isInstanceOf("spark.components.Application") 
					&& !inComp.isInstanceOf("spark.components.WindowedApplication")
					&& !inComp.isInstanceOf("spark.components.supportClasses.ViewNavigatorApplicationBase"))
			   ))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the document root is a component instance whose states array is non-empty.
	 */
	private static boolean hasStates(Composite composite, IPropertiesModel inModel)
	{
		IMXMLItem root = getRoot(composite, inModel);
		if(root != null && root instanceof IComponentInstance)
		{
	    	if (((IComponentInstance)root).getArrayAccessor("states").size() > 0)
	    		return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * Returns the root of the base model behind the editor's stateful model. Returns null when the
	 * properties model is not an MXML one, when the editor model is not stateful, or when reading
	 * throws, after printing the stack trace.
	 */
	private static IMXMLItem getRoot(Composite composite, IPropertiesModel inModel)
	{
		if (inModel instanceof IMXMLPropertiesModel)
		{
			IMXMLPropertiesModel mxmlPropModel = (IMXMLPropertiesModel)inModel;
			try
			{
				IMXMLModel mxmlModel = mxmlPropModel.getMXMLEditor().getModel();
				if (mxmlModel instanceof IStatefulMXMLModel)
				{
					IStatefulMXMLModel sMxmlModel = (IStatefulMXMLModel)mxmlPropModel.getMXMLEditor().getStatefulMXMLModel();
				
					return sMxmlModel.getBaseModel().getRoot();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the root's state names in order, or null when there are none; hasStates is checked
	 * first, so an empty array is never returned.
	 */
	private static String[] getStates(Composite composite, IPropertiesModel inModel)
	{
		IMXMLItem root = getRoot(composite, inModel);
		if (hasStates(composite, inModel) && root instanceof IComponentInstance) {
			IArray states = ((IComponentInstance)root).getArrayAccessor("states");
			String[] statenames = new String[states.size()];
			for (int i = 0; i < states.size(); i++) { 
				statenames[i] = states.get(i).getChildProperty("name").getValue().toString();
			}
			
			return statenames;
		}
		
		return null;
	}

	
	/**
	 * Returns the top page's preferred size at default hints, plus 5. A page preferring 120 pixels
	 * reports 125. The result is 0 before createContent has run, or when the top page has no
	 * children, as with the empty page.
	 */
	public int getHeight()
	{
		if (fComposite == null){
			return 0;
		}
		Composite topControl = (Composite)((StackLayout)fComposite.getLayout()).topControl;
		if(topControl == null || topControl.getChildren().length == 0){
			return 0;
		}
		return 5 + topControl.computeSize(-1, -1).y;
	}

	
	/**
	 * The section is shown for every model.
	 */
	public boolean isVisible( IPropertiesModel inModel )
	{
		return true;
	}

	/**
	 * Disposes the cached pages and their controls before the outer composite that parents them.
	 */
	public void dispose()
	{
		cleanupCache();
		if(fComposite != null){
			fComposite.dispose();
		}
	}
}

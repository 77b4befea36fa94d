package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder.EmbededAssetsSWFBuilder;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.css.ui.sample.StyleSample;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

public class CSSDesignEditor extends DesignEditorPart {
	private Version myFlexVersion;
	private Composite myParentComposite;
	private CodeAndDesignEditor myParentEditor;
	private ICSSModel myCSSModel;
	private CSSModelListener myModelListener;
	private StyleSample myStyleSample;
	private CSSDesignPart myCSSDesignPart;
	private CSSDesignCallbacks myDesignCallbacks;
	private boolean myDesignSWFInitialized = false;
	private boolean myDesignViewReady = false;
	private MainAppModelListener myMainAppListener;
	private String mySampleComponent;
	private boolean rebuildInProgress = false;
	private boolean m_renderSkinsOnOpen;
	private boolean m_inEditScaleGridMode = false;
	private boolean m_lastScaleGridMode = false;
	private CSSDesignViewActions m_cssActions;
	private Menu m_contextMenu;
	
	private Cursor m_sizeAllCursor;
	private Cursor m_arrowCursor;
	private Cursor m_sizeNWSECursor;
	private Cursor m_sizeWECursor;
	private Cursor m_sizeNESWCursor;
	private Cursor m_sizeNSCursor;
	private Cursor m_noCursor;
	private Cursor m_handCursor;
	private Cursor m_crossCursor;
	private Cursor m_handGrabCursor;
	private Cursor m_magPlusCursor;
	private Cursor m_magMinusCursor;
	public boolean m_centerSelection = false;
	/** The center point to center desing view. */
	protected Point m_centerPoint = new Point(0, 0);
	

	/**
	 * Indicates whether CSS boxes are being displayed.
	 */
	private boolean myShowContentArea = false;
	private RGB myPreviewBackgroundColor = null;	
	private boolean m_scaleGridChanged;

	public CSSDesignEditor(ICSSModel cssModel, Version version, StyleSample sample, CodeAndDesignEditor parentEditor) {
		// Every instance is registered in the static list used by checkOpenEditors and
		// countDesignParts. dispose removes it again.
		s_designEditorList.add(this);

		myCSSModel = cssModel;
		myStyleSample = sample;
		myParentEditor = parentEditor;
		myFlexVersion = version;

		myModelListener = new CSSModelListener(myCSSModel, myStyleSample, this);
	}

	public void createPartControl(Composite parent) {
		// This only records the parent. The design part is built lazily by createParts on focus or
		// activation.
		parent.setLayout(new FillLayout());
		myParentComposite = parent;
	}

	private void createParts() {
		if (myCSSDesignPart == null) {
			checkOpenEditors();
			// Marking the assets as changed makes renderSkinsOnOpen start an embed build before
			// the part is created.
			if(getEmbedInstanceManager().hasAssets()) {
				getEmbedInstanceManager().setAssetsChanged();					
			}

			initDesignPart();
		}
	}
	
	protected void contextMenuAboutToShow(IMenuManager manager) {
		if(m_cssActions != null)
			m_cssActions.addContextualMenuItems(manager);
	}

	/**
	 * Forces a re-load of the design view.
	 */
	static boolean s_refreshing = false;// avoids concurrent css refreshes
	public void refreshDesignPart(){
		// s_refreshing is static, so only one refresh runs across all CSS design editors. The
		// check and the set happen under the code-model lock, and the finally block clears the
		// flag even if the rebuild throws.
		synchronized (CMFactory.getLockObject()) {
 			if(s_refreshing)
				return;
 			else
 				s_refreshing = true;
 		}
 		try {
			// The old parts must be disposed before the model refresh and the asset build.
			// initDesignPart then creates a new player on the rebuilt assets.
			disposeParts();
			myCSSModel.refresh();
			// Always build the embedded assets on refresh
			new EmbededAssetsSWFBuilder(getEmbedInstanceManager()).build(myParentEditor);
			initDesignPart();
 		}finally {
 			s_refreshing = false;
 		}
	}
	
	/**
	 * Replays the stored zoom, scale-grid mode, content-area state, background color and mode onto
	 * a newly created part.
	 */
	public void resetSettings() {
		setMagnification(Integer.toString(m_magnificationPercent));
		updateScaleGridMode(m_lastScaleGridMode);
		if(myShowContentArea)
		    showContentArea(myShowContentArea);		
		if(myPreviewBackgroundColor != null) {
			setPreviewBackgroundColor(myPreviewBackgroundColor);
		}
		
		setMode(m_mode);
	}

	public void setEditScaleGrid(boolean inEditMode) {
		m_inEditScaleGridMode = inEditMode;

		// On entering the mode, the change flag is cleared. On leaving, skins are rebuilt only if
		// updateScaleGrid changed the property.
		if (m_inEditScaleGridMode) {
			// Reset the has changed boolean since we're entering scaleGrid mode.
			m_scaleGridChanged = false;
		}
		else {
			// Note: We do not refresh the designView unless the scale grid changed
	  		if(m_scaleGridChanged) {
	  			// refresh skins
				getDesignPart().getFlashPlayerWidget().getDisplay().asyncExec(new Runnable() {
					public void run() {
						refreshSkins();
					}
				});
	  		}
		}
	}
	
	public void updateScaleGridMode(boolean inEditMode)
	{
		m_inEditScaleGridMode = inEditMode;
		
		// Call into design part to enter and exit scale grid edit mode
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				myCSSDesignPart.setEditScaleGrid(m_inEditScaleGridMode);
				}
		});
	}
	
	public boolean getEditScaleGrid() {
		return m_inEditScaleGridMode;
	}

	private void initDesignPart()   {
		myDesignSWFInitialized = false;
		myDesignViewReady = false;

		IDesignModel mainAppModel = EditorUtility.getModelForMainApp(this);

		if(mainAppModel != null && myMainAppListener == null) {
			myMainAppListener = new MainAppModelListener(mainAppModel, this);
		}
		
		// The embedding is going on in the background. There may be another change to the file that may try to start yet another build.
		// Just cancel out and show the progress animation
		if(renderSkinsOnOpen())
			return;
		
		
		myCSSDesignPart = new CSSDesignPart(myParentComposite, myCSSModel, this);
		myParentComposite.layout(true);
		
		MenuManager menuMgr = new MenuManager();
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				contextMenuAboutToShow(mgr);
			}
		};
		menuMgr.setRemoveAllWhenShown(true); 
		menuMgr.addMenuListener(listener);
		m_contextMenu = menuMgr.createContextMenu(myCSSDesignPart.getFlashPlayerWidget());
		myCSSDesignPart.getFlashPlayerWidget().setMenu(m_contextMenu);
			
		myDesignCallbacks = new CSSDesignCallbacks(myCSSDesignPart, this);
		myCSSDesignPart.loadStyleViewSwf(myFlexVersion);
		addPlayerResizeListener();
	}

	private void addPlayerResizeListener() {
		Canvas widget = myCSSDesignPart.getFlashPlayerWidget();

		if (widget == null) {
			return;
		}

		widget.addControlListener(new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent event) {
				myCSSDesignPart.hostViewScrolled();
			}
		});
	}

	@Override
	public void dispose() {
		s_designEditorList.remove(this);
		disposeParts();

		if (myModelListener != null) {
			myModelListener.dispose();
			myModelListener = null;
		}

		super.dispose();
	}

	public void disposeParts() {
		if(m_contextMenu != null)
		{
			m_contextMenu.dispose();
			m_contextMenu = null;
		}
		if (myDesignCallbacks != null) {
			myDesignCallbacks.dispose();
			myDesignCallbacks = null;
		}

		if (myMainAppListener != null) {
			myMainAppListener.dispose();
			myMainAppListener = null;
		}

		if (myCSSDesignPart != null) {
			myCSSDesignPart.dispose();
			myCSSDesignPart = null;
		}

		myDesignSWFInitialized = false;
		myDesignViewReady = false;

		// Update the last scale grid mode set when the designPart was disposed - This is used to reset 
		// this setting on re-loading.
		m_lastScaleGridMode = m_inEditScaleGridMode;
	}

	private static ArrayList s_designEditorList = new ArrayList();

	private static void checkOpenEditors() {
		int size = s_designEditorList.size();
		for (int i = 0; i < size; i++) {
			CSSDesignEditor e = (CSSDesignEditor) s_designEditorList.get(i);
			// Disposes the players of every editor whose composite is hidden, so that only visible
			// editors keep a live design part.
			if(e.myCSSDesignPart != null && e.myParentComposite.isVisible() == false) {
				e.disposeParts();
			}
		}
	}

	private static int countDesignParts() {
		int count = 0;
		int size = s_designEditorList.size();
		for (int i = 0; i < size; i++) {
			CSSDesignEditor e = (CSSDesignEditor) s_designEditorList.get(i);
			if(e.myCSSDesignPart != null) {
				count++;
			}
		}
		return count;
	}

	public void designPartInitialized() {
		// The SWF is flagged initialized before the sample is pushed, because setSampleComponent
		// needs a live part. The view is marked ready only after that, then the parent is
		// notified.
		myDesignSWFInitialized = true;
		setSampleComponent(myStyleSample.getTargetRule(), myStyleSample.getSampleComponentFullName(), myStyleSample.getSampleStyleName());
		myDesignViewReady = true;
		myParentEditor.notifyDesignViewReady();		
		addWidgetListeners();
	}

	public IStyleRule getSampleTargetRule(){
		IStyleRule sampleTarget = null;
		if (myStyleSample != null){
			sampleTarget = myStyleSample.getTargetRule();
		}
		return sampleTarget;
	}

	public void changeMode() {
		if (myCSSDesignPart != null)
			myCSSDesignPart.changeMode(mySampleComponent, myStyleSample.getSampleStyleName());
	}

	public boolean isDesignSWFInitialized() {
		return myDesignSWFInitialized;
	}

	public boolean isDesignViewReady() {
		return myDesignViewReady;
	}

	public IEditorInput getEditorInput() {
		return myParentEditor.getEditorInput();
	}

	public IEditorPart getParentEditor() {
		return myParentEditor;
	}

	public IDesignModel getDesignModel() {
		return myCSSModel;
	}
	
	public CSSDesignPart getCSSDesignPart() {
		return myCSSDesignPart;
	}

	public String getCSSValue(String selector, String propertyName){
		// Returns an empty string while no design part exists.
		return (myCSSDesignPart != null) ? myCSSDesignPart.getCSSValue(selector, propertyName) : IMXMLConstants.emptyString;
	}

	public String getSampleStyle(String propertyName){
		return (myCSSDesignPart != null) ? myCSSDesignPart.getSampleStyle(propertyName) : IMXMLConstants.emptyString;
	}

	public String getItemStyle(String componentId, String selector, String propertyName){
		return (myCSSDesignPart != null) ? myCSSDesignPart.getItemStyle(componentId, selector, propertyName) : IMXMLConstants.emptyString;
	}

	@Override
	public void setFocus() {
		super.setFocus();
		createParts();
	   if(myCSSDesignPart != null) {
		   myCSSDesignPart.setFocus();
	   }
	}

	public void setFocusToEditor() {

	}

	public void parentPageChanged(IEditorPart activeEditor) {
		if(activeEditor == this) {
			// The part is created lazily on the first activation. After that only the frame rate
			// changes: 24 fps while active, 1 fps otherwise.
			if(myCSSDesignPart == null) {
				createParts();
			}else{
				// boost design view frame rate with editor visibility
				myCSSDesignPart.setFrameRate(24.0);
			}
		}else if(myCSSDesignPart != null){
			// drop design view frame rate when hidden
			myCSSDesignPart.setFrameRate(1.0);
		}
	}

	public void editorHidden() {
		// Called by the parent to indicate it has become hidden. Dispose our parts if we are also not on top.
		if(myCSSDesignPart != null) {
			// The part is kept, at 0.1 fps, only when the code page is not active and this is the
			// only live design part. In every other case the part is disposed.
			if(!myParentEditor.isCodeEditorActive() && countDesignParts() <= 1){
				myCSSDesignPart.setFrameRate(0.1);
			}
			else {
				disposeParts();
			}
		}
	}


	public void editorVisible() {
		if(myCSSDesignPart != null) {
			// dynamically adjust the frame rate based on editor state
			myCSSDesignPart.setFrameRate(myParentEditor.isDesignEditorActive() ? 24.0 : 1.0);
		} else if(myParentEditor.isDesignEditorActive()) {
			createParts();
		}
	}

	public void setSampleComponent(IStyleRule targetRule, String sampleComponentFullName, String sampleStyleName) {
		if(myCSSDesignPart != null) {
			mySampleComponent = sampleComponentFullName;
			myCSSDesignPart.setSampleComponent(targetRule, mySampleComponent, sampleStyleName);
			// The preview switches to a button only when a style name is given. An empty name
			// leaves the preview unchanged.
			if(!sampleStyleName.equals(IMXMLConstants.emptyString)){
				setPreviewAsButton(myStyleSample.getPreviewComponentName());
			}
		}
	}
	
	public void setPreviewAsButton(final String componentName){
		if (myCSSDesignPart != null && myCSSDesignPart.getFlashPlayerWidget() != null){
			Display display = myCSSDesignPart.getFlashPlayerWidget().getDisplay();
			display.asyncExec(new Runnable() {
				public void run() {
					// Checked again inside the runnable because the part may be disposed before it
					// runs.
					if(myCSSDesignPart != null) {
						myCSSDesignPart.setPreviewAsButton(componentName);
					}
				}
			});
		}
	}
	
	public String getSampleComponent() {
		return mySampleComponent;
	}

	public void setPreviewBackgroundColor(final RGB rgb) {
		if (myCSSDesignPart != null && myCSSDesignPart.getFlashPlayerWidget() != null){
			Display display = myCSSDesignPart.getFlashPlayerWidget().getDisplay();
			// The color is stored only while a part exists, so resetSettings replays only colors
			// that were applied.
			myPreviewBackgroundColor = rgb;
			display.asyncExec(new Runnable() {
				public void run() {
					if (myCSSDesignPart != null) {
						myCSSDesignPart.setPreviewBackgroundColor(rgb);
					}
				}
			});
		}
	}
	
	public void styleAdded(IDesignItem item) {
		if(myCSSDesignPart != null) {
			myCSSDesignPart.invalidateLocalStyles();
		}
	}

	public void styleDeleted(IDesignItem item) {
		if(myCSSDesignPart != null) {
			myCSSDesignPart.invalidateLocalStyles();
		}
	}

	public void styleModified(IDesignItem item, int style) {
		if(myCSSDesignPart != null) {
			// 1: the value of a style property changed
			if (item instanceof IStyleProperty && style == 1) {
				myCSSDesignPart.updateStyleProperty((IStyleProperty) item);
				ArrayList result = new ArrayList();
				myCSSDesignPart.getScaleGridForProperty(result, (IStyleProperty) item);
				myCSSDesignPart.setScaleGridData(result);
			} else {
				myCSSDesignPart.invalidateLocalStyles();
				if (item instanceof IStyleRule) {
					ArrayList handles = (ArrayList) myCSSDesignPart.getScaleGridData((IStyleRule) item);
					myCSSDesignPart.setScaleGridData(handles);
				}
			}
		}
	}

	public void modelBecameInvalid() {
		// Clear the style sample of properties do this by setting the sample
		// component to ""
		myStyleSample.setSampleComponent(null, IMXMLConstants.emptyString, IMXMLConstants.emptyString);
	}
	
	public void modelBecameValid() {
		myStyleSample.syncToModelSelection();
	}
	
	public void invalidateMainAppStyles(){
		if(myCSSDesignPart != null) {
			myCSSDesignPart.invalidateMainAppStyles();
		}   	    	
	}   	    	
	
	public void mainAppIncludedStyleChanged(IFile changedFile) {
	    IFile parentEditorFile = EditorUtility.getFileForEditor(this);
	    // Changes to this editor's own file are skipped here. Only other files included by the
	    // main app trigger invalidation and commit.
	    if(myCSSDesignPart != null && !changedFile.equals(parentEditorFile)) {
			myCSSDesignPart.invalidateMainAppStyles();
			myCSSDesignPart.commitStyleChanges();
		}   	    	
	}   	    	
	
	public void commitStyleChanges() {
		if(myCSSDesignPart != null) {			  
			myCSSDesignPart.commitStyleChanges();
		}
	}
	

	private boolean renderSkinsOnOpen()
	{
		// Handles the case when the user opens another source or design editor in the middle of a embedding build
		// A build will already be in progress and it is not safe to compile again and embed again at the same time
		if(rebuildInProgress)
		{
			return true;
		}
		
		m_renderSkinsOnOpen = CommonPlugin.getDefault().getPluginPreferences().getBoolean("renderSkinsOnOpen");
		if(m_renderSkinsOnOpen && getEmbedInstanceManager().getAssetsChanged())
		{
			// Design view could be created from a invalid thread (initDesignPart)
			// so execute everything on the UI thread and not block execution
			Display display = PlatformUI.getWorkbench().getDisplay();
			if(display == null)
				return false;
			// The flag is set before scheduling, so any initDesignPart call in the meantime
			// returns early. The finally block clears it before initDesignPart is called again,
			// otherwise that call would bail out too.
			rebuildInProgress = true;
			display.asyncExec
			(
				new Runnable()
				{
					public void run() 
					{
						try
						{
							if(!new EmbededAssetsSWFBuilder(getEmbedInstanceManager()).build(myParentEditor))
							{
								// Show the Problems view if the build fails 
								try
								{
									// The Problems view is shown only when the build reports
									// failure. Any error while opening it is ignored.
									CommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.views.ProblemView");
								}catch(Exception e){}
							}
						}
						finally
						{
							rebuildInProgress = false;
							initDesignPart();
						}
					}
				}
			);
			return true;
		}
		return false;
	}

	/**
	 * The values to update for style formatting
	 * 			Param Formatted as <key>=<value>#<key>=<value>
	 * 			Example
	 * 				Value passed in will look something like this: left=68#right=55#top=85
	 * 		Key names used to update Lines
	 *      	x1, x2, y1, y2
	 *      Key names used to update Rectangles
	 *      	left, right, top, bottom
*/
	public void updateScaleGrid(String value, String propertyName){
		boolean dirtyState = false;
		// Start edit batching for the model
		this.myCSSModel.beginEditBatch();
		
		try {
			// Split the values by #, then split each one by  =
			String[] splitArray = value.split("#");
			String[] keyValArr;
			String key;
			String val;

			// The property we need to update
			IStyleProperty myTargetProp = myStyleSample.getTargetRule().getProperty(propertyName);
			String originalProp = myTargetProp.getRawValue();
			
			String newValue = originalProp;
			
			List funParams = myTargetProp.getFunctionParameters();
			
			// Each entry must have the form key=value. Entries are applied in order against the
			// running newValue, so a later key can see an earlier edit.
			for(int i = 0; i < splitArray.length; i++){
				// Split up key/val pairs for this value
				keyValArr = splitArray[i].split("=");
				key = keyValArr[0];
				val = keyValArr[1];
				
				// Check if the function param is set
		 		boolean isParamSet = false;
				for(Iterator j = funParams.iterator(); j.hasNext();) {
					String s = (String) j.next();
					if(s.equals(key)){
						isParamSet = true;
						break;
					}
				}
				
				// Update params/property if necessary. If the param is not set, set the property. If the param was
				// edited by the user, change the property to have the new value
				if(isParamSet){
					// The key is spliced into a regex, and only its first quoted value is
					// replaced. For example, with key left and val 68, left="10" becomes
					// left="68".
					newValue = newValue.replaceFirst(key + "=\"[^\"]+\"", key + "=\"" + val + "\"");
				}else{
					// Set the property
					int close = newValue.indexOf(")");
					String appendEdit = key + "=\"" + val + "\"";
					
					appendEdit = !newValue.substring(0, close).trim().endsWith("(") ? "," + appendEdit : appendEdit;
					newValue = newValue.substring(0, close) + appendEdit + ")";
				
				}
			}
			
			// The change notifications and the dirty flag fire only when the text actually
			// differs, so an unchanged drag causes no model events and no later skin refresh.
			if(!newValue.equals(originalProp)) {
				dirtyState = true;
				// 3: the properties of the rule changed
				((CSSModel)this.myCSSModel).changing(myStyleSample.getTargetRule(), 3);
				myStyleSample.getTargetRule().setProperty(propertyName, newValue);
				// Read by setEditScaleGrid(false) to decide whether the skins need a rebuild.
				m_scaleGridChanged = true;
			}			
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
		finally
		{
			// changed() is sent only if changing() was sent, so the pair always matches.
			if(dirtyState)
			{
				((CSSModel)this.myCSSModel).changed(this.myStyleSample.getTargetRule(), 3);
			}
			
			// The batch is always closed and the model released, even after a ModelEditException.
			myCSSModel.endEditBatch();
			myCSSModel.release();
		}
		

	}


	public void updateStyle(String property, String newVal) {
		try {
			this.myStyleSample.getTargetRule().setProperty(property, newVal);
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
	}
	
	public void updateStyles(String[] properties, String[] newVals) {
		try {
			this.myStyleSample.getTargetRule().setProperties(properties, newVals);
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
	}
	
	public DesignViewPart getDesignPart() {
		return myCSSDesignPart;
	}
	
	
	public void setCSSActions(CSSDesignViewActions cssActions)
	{
		m_cssActions = cssActions;
		myStyleSample.addListener(cssActions);
	}
	
	public void removeCSSActions(CSSDesignViewActions cssActions)
	{
		m_cssActions = null;
		myStyleSample.removeListener(cssActions);
	}
	
	
	
	/**
	 * Center the design view to the point (x,y) on design view under the global coordinates.
	 * 
	 * @return void
	 */
	protected void centerXY(final int inX, final int inY) {
		if (getDesignPart() != null) {
			getDesignPart().getFlashPlayerWidget().getDisplay().asyncExec(new Runnable() {
				public void run() {
					FloatPoint source = getGlobalPoint(inX, inY);
					if (getDesignPart() != null && source != null) {
						getDesignPart().centerXY((int)source.x, (int)source.y);
					}
				}
			});
		}
	}
	
	/**
	 * Get global point
	 * @param posX : x
	 * @param posY : y
	 * @return FloatPoint
	 */
	private FloatPoint getGlobalPoint(int posX, int posY) {
		// Returns (0,0) when no design part exists.
		FloatPoint point = new FloatPoint(0.0f, 0.0f);

		if (myCSSDesignPart != null) {
			String str = myCSSDesignPart.getGlobalPoint(posX, posY);
			point = FloatPoint.fromString(str);
		}

		return point;
	}
	
	public boolean refreshSkins(){
		refreshDesignPart();
		return true;
	}
	
	public void refreshDesignView(){
		if (myCSSDesignPart != null){	 
			// The view is never refreshed while the scale grid is being edited.
			if (m_inEditScaleGridMode) {
				return;
			}
			
			Display display = getDesignPart().getFlashPlayerWidget().getDisplay();
				// It is possible that this method may be called when the design view is not visible when the destination view is the Inspector.
				// We don't want the design view to refresh itself when it has been hidden, so its parts are disposed instead.
				if (myParentComposite.isVisible()){
					display.asyncExec(new Runnable() {
						public void run() {
							refreshSkins();
						}
					});
				}
				else {
					display.asyncExec(new Runnable() {
						public void run() {
							disposeParts();
						}
					});
				}
		}
	}

	public void changeSampleComponent(String sampleStyleName){
		IFlexEditor activeEditor = EditorUtility.getActiveEditor();
		
		if(activeEditor instanceof CodeAndDesignEditor && ((CodeAndDesignEditor)activeEditor).isDesignEditorActive()){
			myStyleSample.setPreviewAsButton(sampleStyleName, myStyleSample.getSampleStyleName(), activeEditor);
		}	
		
		// The selector is the sample style name prefixed with ".", so myStyle becomes .myStyle.
		myStyleSample.setSampleSelector(myStyleSample.getTargetRule(), "." + myStyleSample.getSampleStyleName());
	}
	
	// ===============================================================
	// Design Editor Controlling functions ----------------------------
	// ===============================================================
	
	// zoom to a new Percent
	protected void zoom(int percent, int currentMagnificationIndex, int inX, int inY)
	{
		if (myCSSDesignPart != null) {

			myCSSDesignPart.zoomIn(percent);

			m_currentMagnificationIndex = currentMagnificationIndex;
			m_magnificationPercent = percent;

			// Centering happens only away from 100% and only when a point is given. A value of -1
			// in either coordinate means no point.
			if (percent != 100) {

				if (inX != -1 && inY != -1) {
					m_centerPoint = new Point(inX, inY);
					
					centerXY(inX, inY);
				}

			}
			
			magnificationChanged();
		}
	}
	
	/**
	 *  Check whether we ever reached the magnification limit, we need to store the later used limit for future possible zoom in.
	 */
	public void adjustZoom(float width, float height) {
		float max = Math.max(width, height);
		if (max > 0.0f) {
			// Caps zoom so the larger content side stays within 4000 units. For example, max 2000
			// gives round(4000/2000*100) = 200%, and max 8000 gives 50%. It only applies when the
			// cap is below the current magnification.
			int percent = Math.round((4000f/max)*100f) ;
			// Uses the preset list entry while one is selected and no limit has been hit yet.
			// Otherwise it uses the last stored percent, so a limited zoom is compared against the
			// limited value.
			int magnification = m_currentMagnificationIndex < m_magnificationList.length && !m_magnificationLimited ? m_magnificationList[m_currentMagnificationIndex] : m_magnificationPercent;
			if (percent < magnification) {
				myCSSDesignPart.zoomIn(percent);
				// Once this is set, later checks compare against m_magnificationPercent instead of
				// the preset list.
				m_magnificationLimited = true;
				m_magnificationPercent = percent;
				magnificationChanged();
			}
		}
	}
	
	public void zoomFitWindow() {
		
	}


	/**
	 * Set the zoom to the specified percent.
	 * 
	 * @param percent
	 *            The new zoom percent.
	 * @return void
	 */
	protected void zoomToPercent(final int percent, final int currentMagnificationIndex, final int inX, final int inY) {
		myCSSDesignPart.getFlashPlayerWidget().getDisplay().asyncExec(new Runnable() {
			public void run() {
				zoom(percent, currentMagnificationIndex, inX, inY);
			}
		});
	}
	
	public void setMode(final int mode) {
		m_mode = mode;
		myCSSDesignPart.getFlashPlayerWidget().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getDesignPart().setMode(String.valueOf(mode));
			}
		});
		
		// Make sure cursor for new editor mode displays properly
		cursorModeChange(mode);
	}
	

	public void updateCursor(String cursorName) {
		Cursor newCursor = null;

		Display display = myCSSDesignPart.getFlashPlayerWidget().getDisplay();

		/* Cursor names (resource IDs) as defined by swf
		 * always contain "IDC_" at their beginning
		 */
		if (cursorName.equals("IDC_SIZEALL")) {

			if (m_sizeAllCursor == null) {
				m_sizeAllCursor = NativeControl.createCursor(display, SWT.CURSOR_SIZEALL);
			}
			newCursor = m_sizeAllCursor;
		}
		
		if (cursorName.equals("IDC_ARROW")) {
			if (m_arrowCursor == null) {
				m_arrowCursor = new Cursor(display, SWT.CURSOR_ARROW);
			}
			newCursor = m_arrowCursor;
		}
		
		if (cursorName.equals("IDC_SIZENWSE")) {
			
			if (m_sizeNWSECursor == null) {
				m_sizeNWSECursor = NativeControl.createCursor(display, SWT.CURSOR_SIZENWSE);
			}
			newCursor = m_sizeNWSECursor;
		}
		
		if (cursorName.equals("IDC_SIZEWE")) {
			
			if (m_sizeWECursor == null) {
				m_sizeWECursor = NativeControl.createCursor(display, SWT.CURSOR_SIZEWE);
			}
			newCursor = m_sizeWECursor;
		}

		if (cursorName.equals("IDC_SIZENESW")) {
			
			if (m_sizeNESWCursor == null) {
				m_sizeNESWCursor = NativeControl.createCursor(display, SWT.CURSOR_SIZENESW);
			}
			newCursor = m_sizeNESWCursor;
		}
		
		if (cursorName.equals("IDC_SIZENS")) {
			
			if (m_sizeNSCursor == null) {
				m_sizeNSCursor = NativeControl.createCursor(display, SWT.CURSOR_SIZENS);
			}
			newCursor = m_sizeNSCursor;
		}

		if (cursorName.equals("IDC_NO")) {
			
			if (m_noCursor == null) {
				m_noCursor = new Cursor(display, SWT.CURSOR_NO);
			}
			newCursor = m_noCursor;
		}

		if (cursorName.equals("IDC_HAND")) {
			if (m_handCursor == null) {
				// The hand cursors use a hotspot of 7,7. The zoom cursors use 5,5.
				m_handCursor = EditorUtility.loadCursor(display, "icons/cursors/HandOpen_src.png", "icons/cursors/HandOpen_mask.png", 7, 7);
			}
			newCursor = m_handCursor;
		}
		if (cursorName.equals("IDC_HAND_GRAB")) {
			if (m_handGrabCursor == null) {
				m_handGrabCursor = EditorUtility.loadCursor(display, "icons/cursors/HandGrab_src.png", "icons/cursors/HandGrab_mask.png", 7, 7);
			}
			newCursor = m_handGrabCursor;
		}
		if (cursorName.equals("IDC_ZOOM")) {
			if (m_magPlusCursor == null) {
				m_magPlusCursor = EditorUtility.loadCursor(display, "icons/cursors/ZoomIn_src.png", "icons/cursors/ZoomIn_mask.png", 5, 5);
			}
			newCursor = m_magPlusCursor;
		}
		if (cursorName.equals("IDC_ZOOMOUT")) {
			if (m_magMinusCursor == null) {
				m_magMinusCursor = EditorUtility.loadCursor(display, "icons/cursors/ZoomOut_src.png", "icons/cursors/ZoomOut_mask.png", 5, 5);
			}
			newCursor = m_magMinusCursor;
		}
		if (cursorName.equals("IDC_CROSS")) {
			if (m_crossCursor == null) {
				m_crossCursor = new Cursor(display, SWT.CURSOR_CROSS);
			}
			newCursor = m_crossCursor;
		}

		if (newCursor != null) {
			myCSSDesignPart.getFlashPlayerWidget().setCursor(newCursor);
		}
	}
       
    // Flip the state of the content box view.
    public void toggleContentArea(){
        
        if(myShowContentArea){
            myShowContentArea = false;
        }else{
            myShowContentArea = true;
        }
        showContentArea(myShowContentArea); 
    }
    
    public void showContentArea(final boolean bShowContentArea){
        myCSSDesignPart.getFlashPlayerWidget().getDisplay().asyncExec(new Runnable() {
            public void run() {
                myCSSDesignPart.showContentArea(bShowContentArea);
            }
        });
    }
    
    public boolean getContentAreaShown() {
    	return myShowContentArea;
    }
	
	/**
	 * Adjust the host window size. 
	 * 
	 * @param newWidth	new width
	 * @param newHeight	new height
	 */
	public void adjustHostWindow(int newWidth, int newHeight) {
		myCSSDesignPart.adjustPlayerSize(newWidth, newHeight);
	}
	
	private void addWidgetListeners() {
		myCSSDesignPart.getFlashPlayerWidget().addKeyListener(new KeyAdapter() {
			// mode 2: zoom in/out
			@Override
			public void keyPressed(KeyEvent e) {
				// In mode 2, holding ALT shows the zoom-out cursor and releasing it restores the
				// zoom-in cursor.
				if (e.keyCode == SWT.ALT) {
					if (m_mode == 2) {
						updateCursor("IDC_ZOOMOUT");
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ALT) {
					if (m_mode == 2) {
						updateCursor("IDC_ZOOM");
					}
				}
			}
		});
	}
}

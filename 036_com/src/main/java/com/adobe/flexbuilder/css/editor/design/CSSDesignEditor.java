/*
 * Hosts a Flash-player design preview for a CSS model as the design page of a code-and-design
 * editor. The preview part is built lazily when the page gains focus or becomes visible:
 * createParts, then initDesignPart. It is disposed again when hidden or off screen. A static list
 * of every instance lets one editor dispose the parts of hidden editors before building its own,
 * which limits how many players stay alive. The part reports readiness through
 * designPartInitialized; after that the style sample, key listener and theme style declarations
 * are applied. Model callbacks forward style changes to the part, and scale-grid edits coming back
 * from the preview are written into the target rule by updateScaleGrid. Most UI calls are posted
 * with asyncExec and check myCSSDesignPart again, because the part may be disposed before they
 * run.
 */
package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designview.DesignAssets;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.DesignCursors;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbeddedAssetsSWFBuilder;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * Owns at most one CSSDesignPart at a time. The part is created and disposed repeatedly over the
 * editor's life, while the model listener lives until dispose.
 */
public class CSSDesignEditor extends DesignEditorPart
{

	private CodeAndDesignEditor myParentEditor;
	private ICSSModel myCSSModel;
	private Version myFlexVersion;
	/**
	 * Set true in designPartInitialized before the sample is applied. Both readiness flags are
	 * reset by initDesignPart and by disposeParts.
	 */
	private boolean myDesignSWFInitialized = false;
	/**
	 * Turns true only after the sample has been applied and before the parent editor is notified.
	 */
	private boolean myDesignViewReady = false;

	/** Style Preview Data **/
	private String mySampleComponent;
	private CSSModelListener myModelListener;
	private CSSDesignCallbacks myDesignCallbacks;
	/**
	 * Created in initDesignPart only when a main-application model exists and no listener is held
	 * yet. It is released by disposeParts, so each rebuilt part gets a fresh one.
	 */
	private MainAppModelListener myMainAppListener;
	private Composite myParentComposite;
	private CSSDesignPart myCSSDesignPart;
	/**
	 * True while an embedded-assets rebuild queued by renderSkinsOnOpen is pending. While it is
	 * set, initDesignPart builds no part.
	 */
	private boolean rebuildInProgress = false;


	private boolean m_renderSkinsOnOpen;
	private boolean m_inEditScaleGridMode = false;
	/**
	 * Scale-grid mode saved by disposeParts, so resetSettings can restore it onto a rebuilt part.
	 */
	private boolean m_lastScaleGridMode = false;
	private StyleSample myStyleSample;
	private CSSDesignViewActions m_cssActions;
	private Menu m_contextMenu;
	public boolean m_centerSelection = false;
	/**
	 * Last point passed to centerXY by doZoom.
	 */
	protected Point m_centerPoint = new Point(0,0);
	private boolean myShowContentArea = false;
	
	/**
	 * Remembered only when a part existed at the time it was set; resetSettings applies it again.
	 */
	private  RGB myPreviewBackgroundColor = null;

	/**
	 * Each constructed editor is added here and removed in dispose. The static helpers walk it to
	 * find parts of other editors.
	 */
	private static ArrayList<CSSDesignEditor> s_designEditorList = new ArrayList<CSSDesignEditor>();

	/**
	 * Builds no UI. The editor registers in the static list at once, but its part appears only
	 * later through createParts.
	 */
	public CSSDesignEditor(ICSSModel parentModel, Version inFlexVersion, StyleSample currentSample, CodeAndDesignEditor inParent)
	{
		s_designEditorList.add(this);

		myCSSModel = parentModel;
		myStyleSample = currentSample;
		myParentEditor = inParent;
		myFlexVersion = inFlexVersion;
		myModelListener = new CSSModelListener(myCSSModel, myStyleSample, this);

	}

    public IAssetManager makeAssetManager(IDesignModel inModel)
    {
        return DesignAssets.makeAssetManager(inModel);
    }

	/**
	 * Only keeps the composite and gives it a FillLayout, so the CSSDesignPart created later fills
	 * the whole page.
	 */
	public void createPartControl(Composite parent)
	{
		parent.setLayout(new FillLayout());
		myParentComposite = parent;
	}

	/**
	 * Runs only when no part exists. Hidden editors lose their parts first; this editor is skipped
	 * there because its own part is still null.
	 */
	private void createParts()
	{
		if (myCSSDesignPart == null)
		{
			checkOpenEditors();
			initDesignPart();
		}
	}

	protected void contextMenuAboutToShow(IMenuManager inMenu)
	{
		if (m_cssActions != null)
		{
			m_cssActions.addContextualMenuItems(inMenu);
		}
	}
	/**
	 * Shared by all editors, so only one refresh runs at a time across instances. It is tested and
	 * set under the CMFactory lock and cleared in the finally block.
	 */
	static boolean s_refreshing = false;
	
	/**
	 * Steps run in order: the part is disposed before the embed manager is reset and rebuilt, then
	 * the model is refreshed and the assets SWF is built. A new part is created only if the build
	 * succeeds. Otherwise the editor keeps no part until createParts runs again. A call made while
	 * another refresh runs returns at once.
	 */
	public  void refreshDesignPart()
	{
		synchronized (CMFactory.getLockObject())
		{
			if (s_refreshing)
			{
				return;
			}

			s_refreshing = true;
		}

		try
		{
			// dispose the parts before rebuilding the embedded assets
			disposeParts();
			getEmbedInstanceManager().reset();
			getEmbedInstanceManager().rebuild();

			myCSSModel.refresh();
			EmbeddedAssetsSWFBuilder embedBuilder = new EmbeddedAssetsSWFBuilder(this.getEmbedInstanceManager());
			if (embedBuilder.build())
			{
				initDesignPart();
			}
		}
		finally
		{
			s_refreshing = false;
		}
	}

	/**
	 * Pushes saved view state onto a freshly built part: magnification is read and written back,
	 * then scale-grid mode, content area (only when shown), background colour (only when set) and
	 * mode.
	 */
	@Override
	public void resetSettings()
	{
		String magnfication = getUIMagnification();
		setUIMagnification(magnfication);
		this.updateScaleGridMode(m_lastScaleGridMode);
		if (myShowContentArea)
		{
			showContentArea(myShowContentArea);
		}
		if( this.myPreviewBackgroundColor != null )
			this.setPreviewBackgroundColor(myPreviewBackgroundColor);
		setMode(m_mode);
	}
	
	/**
	 * Entering edit mode clears the change flag. Leaving it after updateScaleGrid changed a value
	 * queues refreshSkins, which rebuilds the whole part so the skins pick up the new grid.
	 */
	public void setEditScaleGrid(boolean bEditScaleGrid)
	{
		m_inEditScaleGridMode = bEditScaleGrid;
		if (bEditScaleGrid)
		{
			m_scaleGridChanged = false;
		}
		else if (m_scaleGridChanged)
		{
			Display display = getDesignPart().getPlayerControl().getDisplay();
			display.asyncExec(new Runnable()
			{
				public void run() {
					refreshSkins();
				}
			});
		}
	}
	
	/**
	 * The runnable reads m_inEditScaleGridMode when it runs, so the latest value wins if several
	 * calls are queued.
	 */
	public void updateScaleGridMode(boolean bEditScaleGrid)
	{
		m_inEditScaleGridMode = bEditScaleGrid;
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(new Runnable()
		{
			public void run() {
				if (myCSSDesignPart != null)
				{
					myCSSDesignPart.setEditScaleGrid(m_inEditScaleGridMode);
				}
			}
		});
	}
	
	public boolean getEditScaleGrid()
	{
		return m_inEditScaleGridMode;
	}

	/**
	 * Resets readiness, then registers the main-app listener. If renderSkinsOnOpen returns true,
	 * no part is built now; the queued rebuild calls this method again once it succeeds. Otherwise
	 * it creates the part, its context menu and resize listener, and loads the style SWF. The
	 * readiness flags stay false until designPartInitialized runs.
	 */
	private void initDesignPart()
	{
		myDesignSWFInitialized = false;
		myDesignViewReady = false;
		
		IDesignModel mainApp = EditorUtility.getModelForMainApp(this);
		if (mainApp != null && myMainAppListener == null)
		{
			myMainAppListener = new MainAppModelListener(mainApp, this);
		}
		
		if (renderSkinsOnOpen())
		{
			return;
		}
		
		myCSSDesignPart = new CSSDesignPart(myParentComposite, myCSSModel, this);
		myParentComposite.layout(true);

		//create the context menu
		MenuManager menuMgr = new MenuManager();
		
		IMenuListener menuListener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				contextMenuAboutToShow(mgr);
			}
		};		
		// The menu is emptied each time it opens and refilled through contextMenuAboutToShow, so
		// its items follow the current m_cssActions.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(menuListener);

		myCSSDesignPart.loadStyleViewSwf(myFlexVersion);

		m_contextMenu = menuMgr.createContextMenu(myCSSDesignPart.getPlayerControl());
		myCSSDesignPart.getPlayerControl().setMenu(m_contextMenu);
		myDesignCallbacks = new CSSDesignCallbacks(myCSSDesignPart, this);
		
		addPlayerResizeListener();
	}

	/**
	 * Only moves of the player control are handled; each one tells the part that the host view
	 * scrolled.
	 */
	private void addPlayerResizeListener()
	{
		Control fpWidget = myCSSDesignPart.getPlayerControl();
		if (fpWidget == null)
		{
			return;
		}
		
		fpWidget.addControlListener(new ControlAdapter(){
			public void controlMoved(ControlEvent e)
			{
				myCSSDesignPart.hostViewScrolled();
			}
		});
	}

	/**
	 * Leaves the static list first so the static helpers no longer reach this editor. The model
	 * listener is released only here, not in disposeParts, so it outlives part rebuilds.
	 */
	@Override
	public void dispose()
	{
		s_designEditorList.remove(this);
		disposeParts();
		if (myModelListener != null)
		{
			myModelListener.dispose();
			myModelListener = null;
		}
		super.dispose();
	}

	/**
	 * Disposes parts only. Editors stay in the list with their model listeners and can build new
	 * parts later.
	 */
	public static void disposeAllDesignEditors()
	{
		int count = s_designEditorList == null ? 0 : s_designEditorList.size();
		for (int i = 0; i < count; i++)
		{
			if (s_designEditorList.get(i) != null)
			{
				s_designEditorList.get(i).disposeParts();
			}
		}
	}

	/**
	 * Can be called repeatedly because each resource is nulled after disposal. Saving the
	 * scale-grid mode last lets resetSettings restore it after a rebuild.
	 */
	public void disposeParts()
	{
		if (m_contextMenu != null)
		{
			m_contextMenu.dispose();
			m_contextMenu = null;
		}
		
		if (myDesignCallbacks != null)
		{
			myDesignCallbacks.dispose();
			myDesignCallbacks = null;
		}

		if (myMainAppListener != null)
		{
			myMainAppListener.dispose();
			myMainAppListener = null;
		}

		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.dispose();
			myCSSDesignPart = null;
		}
		
		myDesignSWFInitialized = false;
		myDesignViewReady = false;

		m_lastScaleGridMode = m_inEditScaleGridMode;
	}

	private static void checkOpenEditors()
	{
		int count = s_designEditorList.size();
		for (int i = 0; i < count; i++)
		{
			CSSDesignEditor editor = s_designEditorList.get(i);
			if (editor.myCSSDesignPart != null && !editor.myParentComposite.isVisible())
			{
				editor.disposeParts();
			}
		}
	}

	/**
	 * Counts editors that currently hold a live part; editorHidden uses the count.
	 */
	private static int countDesignParts()
	{
		int designPartCount = 0;

		int count = s_designEditorList.size();
		for (int i = 0; i < count; i++)
		{
			CSSDesignEditor editor = s_designEditorList.get(i);
			if (editor.myCSSDesignPart != null)
			{
				designPartCount++;
			}
		}

		return designPartCount;
	}

	/**
	 * Order matters. setSampleComponent does nothing without a part, and the parent is told the
	 * view is ready only after the sample is applied. The key listener is then attached to this
	 * new player control, and the theme's style declarations are loaded.
	 */
	@Override
	public void designPartInitialized()
	{
		myDesignSWFInitialized = true;

		// apply the style sample now that the design part is ready
		setSampleComponent(myStyleSample.getTargetRule(), myStyleSample.getSampleComponentFullName(), myStyleSample.getSampleStyleName());

		myDesignViewReady = true; 
		myParentEditor.notifyDesignViewReady();

		addWidgetListeners();
		updateRuntimeStyleDeclarations(getProject());

	}

	public IStyleRule getSampleTargetRule()
	{
		IStyleRule returnVal = null;
		if (myStyleSample != null)
		{
			returnVal = myStyleSample.getTargetRule();
		}

		return returnVal;
	}

	/**
	 * Uses the last sample component stored by setSampleComponent together with the sample's
	 * current style name.
	 */
	public void changeMode()
	{
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.changeMode(mySampleComponent, myStyleSample.getSampleStyleName());
		}
	}

	public boolean isDesignSWFInitialized()
	{
		return myDesignSWFInitialized;
	}

	public boolean isDesignViewReady()
	{
		return myDesignViewReady;
	}

	public IEditorInput getEditorInput()
	{
		return myParentEditor.getEditorInput();
	}

	@Override
	public IEditorPart getParentEditor()
	{
		return myParentEditor;
	}

	public IDesignModel getDesignModel()
	{
		return myCSSModel;
	}

	public CSSDesignPart getCSSDesignPart()
	{
		return myCSSDesignPart;
	}

	/**
	 * Each of these three lookups returns the empty-string constant when no part exists.
	 */
	public String getCSSValue(String inSelector, String inStyleProp)
	{
		return myCSSDesignPart != null ? myCSSDesignPart.getCSSValue(inSelector, inStyleProp) : IMXMLConstants.emptyString;
	}

	public String getSampleStyle(String inStyleProp)
	{
		return myCSSDesignPart != null ? myCSSDesignPart.getSampleStyle(inStyleProp) : IMXMLConstants.emptyString;
	}

	public String getItemStyle(String inComponentName, String inStyleName, String inStyleProp)
	{
		return myCSSDesignPart != null ? myCSSDesignPart.getItemStyle(inComponentName, inStyleName, inStyleProp) : IMXMLConstants.emptyString;
	}

	/**
	 * The first focus of the page is what builds the part.
	 */
	@Override
	public void setFocus()
	{
		super.setFocus();

		createParts();

		// Transfer focus to our FlashPlayer part.
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.setFocus();
		}
	}

	public void setFocusToEditor()
	{

	}

	/**
	 * The active page plays at 24 frames per second and an inactive page drops to 1. An active
	 * page without a part builds one.
	 */
	public void parentPageChanged(IEditorPart inActiveEditor)
	{
		if (inActiveEditor == this)
		{
			if (myCSSDesignPart == null)
			{
				createParts();
			}
			else
			{
				myCSSDesignPart.getDesignViewCommander().setFrameRate(24.0);
			}
		}
		else
		{
			if (myCSSDesignPart != null)
			{
				myCSSDesignPart.getDesignViewCommander().setFrameRate(1.0);
			}
		}
	}

	/**
	 * The part is disposed when the code page is active or more than one part exists; for example,
	 * two CSS editors each holding a part give a count of 2. Otherwise the player is throttled to
	 * 0.1 frames per second so showing it again is quick.
	 */
	public void editorHidden()
	{
		if (myCSSDesignPart != null)
		{
			if (myParentEditor.isCodeEditorActive() || countDesignParts() > 1)
			{
				disposeParts();
			}
			else
			{
				myCSSDesignPart.getDesignViewCommander().setFrameRate(0.1);
			}
		}
	}

	public void editorVisible()
	{
		// Note: design parts of editors whose control is not visible are only
		// disposed by "createParts()", i.e. when a new design part is created.
		if (myCSSDesignPart != null)
		{
			// Frame rate follows whether the design page is active: 24 when it is, 1 when it is
			// not.
			myCSSDesignPart.getDesignViewCommander().setFrameRate(myParentEditor.isDesignEditorActive() ? 24.0 : 1.0);
		}
		else
		{
			if (myParentEditor.isDesignEditorActive())
			{
				createParts();
			}
		}
	}

	/**
	 * Does nothing without a part, so mySampleComponent keeps its old value. Expects a non-null
	 * style name. A non-empty style name also switches the preview to the sample's preview
	 * component, asynchronously.
	 */
	public void setSampleComponent(IStyleRule inRule, String inComponentFullName, String inStyleName)
	{
		if (myCSSDesignPart != null)
		{
			mySampleComponent = inComponentFullName;
			myCSSDesignPart.setSampleComponent(inRule, mySampleComponent, inStyleName);
			if (!inStyleName.equals(IMXMLConstants.emptyString))
			{
				setPreviewAsButton(myStyleSample.getPreviewComponentName());
			}
		}
	}

	/**
	 * The runnable checks the part again because the part may be disposed before it runs.
	 */
	public void setPreviewAsButton(final String componentName)
	{
		if (myCSSDesignPart != null && myCSSDesignPart.getPlayerControl() != null)
		{
			Display display = myCSSDesignPart.getPlayerControl().getDisplay();
			display.asyncExec(new Runnable()
			{

				public void run()
				{
					if (myCSSDesignPart != null)
						myCSSDesignPart.setPreviewAsButton(componentName);
				}
			});
		}
	}

	public String getSampleComponent()
	{
		return mySampleComponent;
	}

	public void setPreviewBackgroundColor(final RGB rgb)
	{
		if (myCSSDesignPart != null && myCSSDesignPart.getPlayerControl() != null)
		{
			Display display = myCSSDesignPart.getPlayerControl().getDisplay();
			myPreviewBackgroundColor = rgb;
			display.asyncExec(new Runnable()
			{

				public void run()
				{
					if (myCSSDesignPart != null)
						myCSSDesignPart.setPreviewBackgroundColor(rgb);
				}
			});
		}
	}

	/**
	 * Added and deleted styles both mark local styles invalid so the preview applies them all
	 * again.
	 */
	public void styleAdded(IDesignItem inItem)
	{
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.invalidateLocalStyles();
		}
	}

	public void styleDeleted(IDesignItem inItem)
	{
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.invalidateLocalStyles();
		}
	}

	/**
	 * A single property event updates only that property and recomputes its scale grid. Any other
	 * case applies everything again; for example, inEventCount 3 on a property only invalidates.
	 * The grid is recomputed from the rule only when the item is a rule.
	 */
	public void styleModified(IDesignItem inItem, int inEventCount)
	{
		if (myCSSDesignPart != null)
		{
			if (inItem instanceof IStyleProperty && inEventCount == 1)
			{
				myCSSDesignPart.updateStyleProperty((IStyleProperty) inItem);
				ArrayList<String> scaleGridArray = new ArrayList<String>();
				myCSSDesignPart.getScaleGridForProperty(scaleGridArray, (IStyleProperty)inItem);
				myCSSDesignPart.setScaleGridData(scaleGridArray);
			}
			else
			{
				//if there is more than one style changed, do a full apply
				myCSSDesignPart.invalidateLocalStyles();
				// update scale grid
				if (inItem instanceof IStyleRule)
				{
					ArrayList<String> scaleGridArray = myCSSDesignPart.getScaleGridData((IStyleRule)inItem);
					myCSSDesignPart.setScaleGridData(scaleGridArray);
				}
			}
		}
	}

	/**
	 * Clears the sample by passing a null rule and empty names; modelBecameValid syncs it back to
	 * the model selection.
	 */
	public void modelBecameInvalid()
	{
		myStyleSample.setSampleComponent(null, IMXMLConstants.emptyString, IMXMLConstants.emptyString);
	}

	public void modelBecameValid()
	{
		myStyleSample.syncToModelSelection();
	}

	public void invalidateMainAppStyles()
	{
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.invalidateMainAppStyles();
		}
	}

	/**
	 * Ignored when the changed file is this editor's own file. Otherwise the main-app styles are
	 * reloaded and committed to the preview.
	 */
	public void mainAppIncludedStyleChanged(IFile inStyleFile)
	{
		IFile thisFile = EditorUtility.getFileForEditor(this);

		if (myCSSDesignPart != null && !inStyleFile.equals(thisFile))
		{
			myCSSDesignPart.invalidateMainAppStyles();
			myCSSDesignPart.commitStyleChanges();
		}
	}

	public void commitStyleChanges()
	{
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.commitStyleChanges();
		}
	}

	/**
	 * Returns true to mean "build no part now". That happens when a rebuild is already pending, or
	 * when the preference is on and the embedded assets changed, in which case a rebuild is
	 * queued. It returns false when there is no display or nothing needs rebuilding. A failed
	 * build opens the Problems view.
	 */
	private boolean renderSkinsOnOpen()
	{
		if (rebuildInProgress)
			return true;

		m_renderSkinsOnOpen = FlexBuilderEditorCore.getDefault().getPluginPreferences().getBoolean("renderSkinsOnOpen");

		if (m_renderSkinsOnOpen && getEmbedInstanceManager().getAssetsChanged())
		{
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display == null)
				return false;

			rebuildInProgress = true;
			display.asyncExec(new Runnable()
			{

				public void run()
				{
					boolean rebuildSucceeded = false;
					try
					{
						EmbeddedAssetsSWFBuilder embedBuilder = new EmbeddedAssetsSWFBuilder(getEmbedInstanceManager());

						rebuildSucceeded = embedBuilder.build();

						if (!rebuildSucceeded)
						{
							try
							{
								CSSEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
										"org.eclipse.ui.views.ProblemView"); //$NON-NLS-N$
							}
							catch (PartInitException ex)
							{
								GlobalLog.log(null, ex);
							}
						}
					}
					finally
					{
						// Cleared before initDesignPart is called; otherwise that call would see
						// the flag and return without a part.
						rebuildInProgress = false;
						if (rebuildSucceeded)
							initDesignPart();
					}
				}
			});
			return true;
		}
		return false;
	}
	
	
	/**
	 * newValues holds pairs in the form name=value joined by '#', for example "left=4#top=6". Each
	 * pair that already appears as a function parameter of the property has its quoted value
	 * replaced. Any other pair is inserted before the first ')', with a leading comma when the
	 * function already has arguments. For example, url("a.png") with "left=4" becomes
	 * url("a.png",left="4").
	 */
	public void updateScaleGrid(String newValues, String propertyName) {
		// Ensures changed() is fired only when changing() was, keeping the two events paired.
		boolean changeNotified = false;
		// The batch is always ended in the finally block, even when the edit throws.
		myCSSModel.beginEditBatch();
		try {
			String[] sgPropertiesList = newValues.split("#");
			IStyleProperty styleProp = myStyleSample.getTargetRule().getProperty(propertyName);
			String originalPropValue = styleProp.getRawValue();
			String propValue = originalPropValue;
			List<String> params = styleProp.getFunctionParameters();
			for (int i=0; i < sgPropertiesList.length; i++)
			{	
				// Each pair must contain '='; a pair without it has no index 1.
				String[] attrValue = sgPropertiesList[i].split("=");
				String sgAttribute = attrValue[0];
				String sgValue = attrValue[1];
	
				// check for SG parameter in the backgroundImage 
				Iterator<String> iter = params.iterator();
				boolean bParamExists = false;
				while( iter.hasNext() ) {
					String param = iter.next();
					if (param.equals(sgAttribute)) {
						bParamExists = true;
						break;
					}
				}
				
				String newGridValue = sgAttribute + "=" + "\"" + sgValue + "\"";
				// Replaces only the first quoted, non-empty value. For example,
				// url("a.png",left="2") with left=4 gives url("a.png",left="4"). The attribute
				// name is used as a regex as it stands.
				if (bParamExists)
				{
					// Parameter exists. Change 
					propValue = propValue.replaceFirst(sgAttribute + "=\"[^\"]+\"", newGridValue); 
				}
				else
				{
					// Parameter doesn't exists. Add new parameter
					int index = propValue.indexOf(")");
					// A comma is added whenever the function already holds an argument before ')'.
					if (!propValue.substring(0, index).trim().endsWith("("))
						newGridValue = ","+newGridValue;
					// For url("a.png"), ')' is at index 11 and the text before it does not end in
					// '(', so the result is url("a.png",left="4"). For url(), the result is
					// url(left="4"). Any text after the first ')' is dropped, and the value must
					// contain a ')'.
					propValue = propValue.substring(0, index) + newGridValue + ")"; 
				}
			}
			// An unchanged value fires no model event. A changed one sets m_scaleGridChanged so
			// that leaving edit mode refreshes the skins.
			if (!propValue.equals(originalPropValue))
			{
				changeNotified = true;
				((CSSModel)myCSSModel).changing(myStyleSample.getTargetRule(), DesignModelEvent.Type.MODIFY);
				myStyleSample.getTargetRule().setProperty(propertyName, propValue);
				m_scaleGridChanged = true;
			}
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
		finally
		{
			if (changeNotified)
				((CSSModel)myCSSModel).changed(myStyleSample.getTargetRule(), DesignModelEvent.Type.MODIFY);
			myCSSModel.endEditBatch();
		}
	}
	
	/**
	 * Writes straight to the sample's target rule with no batch or change events; failures are
	 * printed only.
	 */
	public void updateStyle(String propertyName, String propValue) {
		try {
			myStyleSample.getTargetRule().setProperty(propertyName, propValue);
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
	}

	public void updateStyles(String[] names, String[] values) {
		try {
			myStyleSample.getTargetRule().setProperties(names, values);
		} catch (ModelEditException e) {
			e.printStackTrace();
		}
	}
	
	public DesignViewPart getDesignPart()
	{
		return myCSSDesignPart;
	}

	/**
	 * The actions object also listens to the style sample until removeCSSActions removes it.
	 */
	public void setCSSActions(CSSDesignViewActions cssActions)
	{
		m_cssActions = cssActions;
		myStyleSample.addListener(m_cssActions);
	}
	
	public void removeCSSActions(CSSDesignViewActions cssActions)
	{
		m_cssActions = null;
		myStyleSample.removeListener(cssActions);
	}

	/**
	 * The point is converted to global coordinates inside the runnable, so the conversion uses the
	 * part as it is when the runnable runs.
	 */
	protected void centerXY( final int inX, final int inY ) 
	{
		if( getDesignPart() != null )
		{
			Display display = getDesignPart().getPlayerControl().getDisplay();
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					FloatPoint globalPoint = getGlobalPoint(inX, inY);
					if(getDesignPart() != null && globalPoint != null)
					getDesignPart().centerXY((int)globalPoint.x, (int)globalPoint.y);
				}
			});
		}
	}
	
	/**
	 * Yields (0,0) when there is no part; otherwise it parses the string the part returns.
	 */
	private FloatPoint getGlobalPoint(int inToX, int inToY) {
		FloatPoint retVal = new FloatPoint(0,0);

		if(myCSSDesignPart != null) {
			String pointStr = myCSSDesignPart.getGlobalPoint(inToX, inToY);
			retVal = FloatPoint.fromString(pointStr);
		}

		return retVal;
	}


	/**
	 * Always returns true, even when refreshDesignPart returns early because another refresh is
	 * running.
	 */
	public boolean refreshSkins()
	{
		refreshDesignPart();
		return true;
	}

	/**
	 * Skipped while scale-grid editing so the part is not rebuilt during the edit. A visible page
	 * is rebuilt later; a hidden one only has its parts disposed.
	 */
	public void refreshDesignView()
	{
		if (myCSSDesignPart == null)
		{
			return;
		}
		
		if (m_inEditScaleGridMode)
		{
			return;
		}

		Display display = getDesignPart().getPlayerControl().getDisplay();
		if (myParentComposite.isVisible())
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					refreshSkins();
				}
			});
		}
		else
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					disposeParts();
				}
			});
		}
	}
	
	/**
	 * The preview switches only when the active editor is a code-and-design editor showing its
	 * design page. The selector is always set, for example ".big" for style name "big".
	 */
	public void changeSampleComponent(String componentName)
	{
		IFlexEditor curEditor = EditorUtility.getActiveEditor();
		if (curEditor instanceof CodeAndDesignEditor)
		{
			if (((CodeAndDesignEditor)curEditor).isDesignEditorActive())
			{
				myStyleSample.setPreviewAsButton(componentName, myStyleSample.getSampleStyleName(), curEditor);
			}
		}
		myStyleSample.setSampleSelector(myStyleSample.getTargetRule(), "." + myStyleSample.getSampleStyleName());
	}

	/**
	 * Centering happens only at a zoom other than 100 and when neither coordinate is -1.
	 */
	private void doZoom(int inPercent, int inX, int inY)
	{
		if (myCSSDesignPart != null)
		{
			myCSSDesignPart.getDesignViewCommander().zoomIn(inPercent);
			if (inPercent != 100 && inX != -1 && inY != -1)
			{
				m_centerPoint = new Point(inX, inY);
				this.centerXY(inX, inY);
			}
			
			zoomApplied(inPercent);
			magnificationChanged();
		}
	}
	
	/**
	 * Caps zoom so the largest dimension stays within 4000 pixels. For example, largestDim 800
	 * gives 4000/800*100 = 500, so a current 800% drops to 500%. Zero or negative sizes are
	 * ignored.
	 */
	public void adjustZoom(float newX, float newY)
	{
		float largestDim = Math.max(newX, newY);
		if (largestDim > 0)
		{
			int maxZoom = Math.round((4000.0F / largestDim) * 100);
			if (getMagnificationPercent() > maxZoom)
			{
				zoomToPercent(maxZoom);
			}
		}
	}
	
	protected void zoomToPercent(int inPercent, int inX, int inY)
	{
		doZoom(inPercent, inX, inY);
	}

	/**
	 * m_mode is stored at once because the key listener reads it. The commander receives the mode
	 * later on the UI thread, and the cursor updates right away.
	 */
	public void setMode( final int mode )
	{
		m_mode = mode;
		Display display = myCSSDesignPart.getPlayerControl().getDisplay();
		display.asyncExec(new Runnable() 
			{
			   public void run()
			   {
				   if (getDesignPart() != null)
				   {
					   getDesignPart().getDesignViewCommander().setMode(mode);
				   }
			   }
			});
		
		cursorModeChange( mode );
	}
	
	/** 
	 *  Sets the cursor of the player control.
	 */
	
	public void updateCursor( final String curTypeStr )
	{
		// Passes the cursor name and control to DesignCursors, which sets the cursor.
		Control theControl = myCSSDesignPart.getPlayerControl();
		DesignCursors.setCursor(curTypeStr, theControl);
    }

	public void toggleContentArea()
	{
		
		if (myShowContentArea)
		{
			myShowContentArea = false;
		}
		else
		{
			myShowContentArea = true;;
		}
		
		showContentArea(myShowContentArea);
	}

	public void showContentArea(final boolean bShowContentArea)
	{
		Display display = myCSSDesignPart.getPlayerControl().getDisplay();
		display.asyncExec(new Runnable()
		{

			public void run()
			{
				myCSSDesignPart.showContentArea(bShowContentArea);
			}
		});
	}

	public boolean getContentAreaShown()
	{
		return myShowContentArea;
	}
	
	public void adjustHostWindow(int width, int height)
	{
		myCSSDesignPart.adjustPlayerSize(width, height);
	}
	

	private boolean m_scaleGridChanged;

	/**
	 * In mode 2, holding ALT shows the zoom-out cursor and releasing it restores the zoom cursor.
	 * The listener is added again to each new player control.
	 */
	private void addWidgetListeners()
	{
		myCSSDesignPart.getPlayerControl().addKeyListener(new KeyAdapter()
		{
			// mode 2 is the zoom mode
			public void keyPressed(KeyEvent inEvent)
			{
				if(inEvent.keyCode == SWT.ALT && m_mode == 2)
				{
					updateCursor("IDC_ZOOMOUT");
				}
			}
			
			public void keyReleased(KeyEvent inEvent)
			{
				if(inEvent.keyCode == SWT.ALT && m_mode == 2)
				{
					updateCursor("IDC_ZOOM");
				}
			}

		});
	}

	/**
	 * Returns null when there is no model, no active document or no file.
	 */
	private IActionScriptProject getProject()
	{
		if ( myCSSModel != null)
		{
			IFlexDocument currentActiveDocument = myParentEditor.getCurrentActiveDocument();
			if (currentActiveDocument != null)
			{
				IFile file = currentActiveDocument.getIFile();
				if (file != null)
				{
					return ActionScriptCore.getProject(file);					
				}				
			}
			
		}
		
		return null;
	}

	/**
	 * Uses the first design SWF generated for the project's theme, if it exists on disk. No theme,
	 * no SWF, or a missing file all set the declarations to null.
	 */
	public void updateRuntimeStyleDeclarations( IActionScriptProject actionScriptProject )
	{
		if (myCSSDesignPart != null && actionScriptProject != null) {
			IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();
			IFlexTheme theme = settings.getFlexTheme();
			if (theme != null) {
				List<File> swfFiles = FlexThemeUtility.generateDesignSwfs(actionScriptProject, theme);
				if (!swfFiles.isEmpty() && swfFiles.get(0).exists()) {
					myCSSDesignPart.getCSSDesignViewController().setRuntimeStyleDeclarations(new Path(swfFiles.get(0).getAbsolutePath()));
				} else {
					myCSSDesignPart.getCSSDesignViewController().setRuntimeStyleDeclarations(null);
				}
			} else {
				myCSSDesignPart.getCSSDesignViewController().setRuntimeStyleDeclarations(null);
			}
		}
	}
	
	
	public boolean withinMultiPlatformProject()
	{
		return false;
	}
	
	/**
	 * Joins the project name and the path in platform form. For example, project "app" with
	 * src/main.css gives "app : src/main.css" on Unix. A blank project name leaves only the path.
	 */
	public String getEditorFileRelativePathWithProjectName()
	{
		IFlexDocument currentActiveDocument = myParentEditor.getCurrentActiveDocument();
		if (currentActiveDocument != null)
		{
			IFile file = currentActiveDocument.getIFile();
			if (file != null)
			{
				String projectName = IMXMLConstants.emptyString;
				IProject project = file.getProject();
				if (project != null)
				{
					projectName = project.getName();
				}

				String fileRelativePath = file.getProjectRelativePath().toOSString();

				if (projectName != null && projectName.trim().length() != 0)
				{
					fileRelativePath = projectName + " : " + fileRelativePath; //$NON-NLS-1$
				}
				
				return fileRelativePath;
			}
		}
		
		return IMXMLConstants.emptyString;

	}

	public void showLoadingErrorDetailsInDV()
	{
		
	}

	public void showDesignModeProblemsView()
	{
		
	}

	public String getItemPropertyOnSelectedItem(String propertyName)
	{
		return "";
	}

}

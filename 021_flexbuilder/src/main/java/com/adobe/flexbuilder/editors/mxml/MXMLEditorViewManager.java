package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptEditor;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Class which manages a hidden part listener which monitors when code or design mode in
 * a page has been activated and tries to change the views in the workbench accordingly.
 */
public class MXMLEditorViewManager implements IPageListener
{
	// plugin preference key where the view ids managed by the autoswitcher and their modes are stored.
	private static final String PREF_AUTOVIEW_IDS = "autoViewIDs"; //$NON-NLS-1$

	// plugin preference key prefix where the visible view ids are remembered per mode.
	private static final String PREF_ACTIVE_VIEW_IDS = "activeViewIDs"; //$NON-NLS-1$


	/**
	 * Holds one manager per workbench window, keyed by the window; createManager and removeManager
	 * keep at most one entry per window.
	 */
	private static Hashtable listeners = new Hashtable();

	/**
	 * Mode values: -1 means no mode has been applied yet, so the first reconfiguration always
	 * differs from the last mode.
	 */
	private static final int AUTOVIEWS_UNSET = -1;
	// autoviews mode: no editor
	private static final int AUTOVIEWS_NONE = 0;
	// autoviews mode: design editor
	private static final int AUTOVIEWS_DESIGN = 1;
	// autoviews mode: code editor
	private static final int AUTOVIEWS_CODE = 2;

	/**
	 * Create an editor view manager on the provided window.
	 */
	public static void createManager(IWorkbenchWindow window)
	{
		if (!listeners.containsKey(window))
		{
			MXMLEditorViewManager manager = new MXMLEditorViewManager(window);
			listeners.put(window, manager);
		}
	}

	/**
	 * Remove the editor view manager from the provided window.
	 */
	public static void removeManager(IWorkbenchWindow window)
	{
		if (listeners.containsKey(window))
		{
			MXMLEditorViewManager manager = (MXMLEditorViewManager) listeners.remove(window);
			manager.dispose();
		}
	}

	private EditorListener myEditorListener = new EditorListener();
	private int myLastMode = AUTOVIEWS_UNSET;


	/**
	 * Used via factory method.
	 */
	private MXMLEditorViewManager(IWorkbenchWindow window)
	{
		// The listener is registered on the current page right away, because a page that is
		// already active produces no pageActivated event.
		window.addPageListener(this);
		
		IWorkbenchPage page = window.getActivePage();
		if (page != null)
		{
			myEditorListener.register(page);
		}
	}

	/**
	 * Dispose of listener.
	 */
	public void dispose()
	{
		myEditorListener.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPageListener#pageActivated(org.eclipse.ui.IWorkbenchPage)
	 */
	public void pageActivated(IWorkbenchPage page)
	{
		myEditorListener.register(page);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPageListener#pageClosed(org.eclipse.ui.IWorkbenchPage)
	 */
	public void pageClosed(IWorkbenchPage page)
	{
		myEditorListener.unregister(page);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPageListener#pageOpened(org.eclipse.ui.IWorkbenchPage)
	 */
	public void pageOpened(IWorkbenchPage page)
	{
		myEditorListener.register(page);
	}

	/**
	 * Obtain the list of managed autoviews.
	 */
	private Hashtable getAutoviewIDs()
	{
		Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();

		Hashtable autoviewIDs;

		// The stored format is "viewId=mode" pairs joined by commas, e.g. "a=code,b=design". A
		// pair without exactly one "=" is dropped.
		if (prefs.contains(PREF_AUTOVIEW_IDS))
		{
			autoviewIDs = new Hashtable();

			String autoViewIDs = prefs.getString(PREF_AUTOVIEW_IDS);
			String[] ids = autoViewIDs.split(","); //$NON-NLS-1$

			for (int i = 0; i < ids.length; i++)
			{
				String[] idInfo = ids[i].split("="); //$NON-NLS-1$

				if (idInfo.length == 2)
				{
					autoviewIDs.put(idInfo[0], idInfo[1]);
				}
			}

			return autoviewIDs;
		}

		// On first use the extension defaults are written back, so later edits in
		// perspectiveChanged build on a stored list.
		autoviewIDs = getDefaultAutoviewIDs();
		saveAutoviewIDs(autoviewIDs);

		return autoviewIDs;
	}

	private void saveAutoviewIDs(Hashtable autoviewIDs)
	{
		StringBuffer prefValue = new StringBuffer();

		// Writes the format read by getAutoviewIDs. Hashtable order is unspecified, so the order
		// of pairs can vary between saves.
		Enumeration keys = autoviewIDs.keys();
		boolean first = true;
		while (keys.hasMoreElements())
		{
			if (first)
			{
				first = false;
			}
			else
			{
				prefValue.append(","); //$NON-NLS-1$
			}

			String key = (String) keys.nextElement();

			prefValue.append(key);
			prefValue.append("="); //$NON-NLS-1$
			prefValue.append((String) autoviewIDs.get(key));
		}

		MXMLPlugin.getDefault().getPluginPreferences().setValue(PREF_AUTOVIEW_IDS, prefValue.toString());
	}

	/**
	 * Obtain the list of managed autoviews from the extension point.
	 */
	private Hashtable getDefaultAutoviewIDs()
	{
		Hashtable autoviewIDs = new Hashtable();

		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint point = registry.getExtensionPoint("com.adobe.flexbuilder.editors.mxml.autoviews"); //$NON-NLS-1$

		if (point != null)
		{
			IExtension[] extensions = point.getExtensions();

			for (int i = 0; i < extensions.length; i++)
			{
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();

				for (int j = 0; j < elements.length; j++)
				{
					if (elements[j].getName().equals("view")) //$NON-NLS-1$
					{
						String id = elements[j].getAttribute("id"); //$NON-NLS-1$
						String mode = elements[j].getAttribute("mode"); //$NON-NLS-1$

						// A view with no mode is logged and left out, so it is never shown or
						// hidden automatically.
						if (mode == null)
						{
							MXMLPlugin.log("Autoview " + id + " doesn't specify a mode, ignoring", null); //$NON-NLS-1$ //$NON-NLS-2$
						}
						else
						{
							autoviewIDs.put(id, mode);
						}
					}
				}
			}

			return autoviewIDs;
		}

		return autoviewIDs;
	}

	/**
	 * Listener on an MXML editor.
	 *
	 */
	private class EditorListener implements IPartListener, IMXMLEditorListener2, IPerspectiveListener
	{
		private static final String AUTOVIEW_MODE_CODE = "code"; //$NON-NLS-1$
		private static final String AUTOVIEW_MODE_DESIGN = "design"; //$NON-NLS-1$
		private static final String AUTOVIEW_MODE_BOTH = "both"; //$NON-NLS-1$
		private static final String AUTOVIEW_MODE_UNMANAGED = "unmanaged"; //$NON-NLS-1$

		private IWorkbenchPage myPage = null;
		private MXMLEditor myEditor = null;
		private boolean reconfiguring = false;
		private String[] availableViewIDs = null;

		protected volatile boolean recursionGuard = false;

		/**
		 * Create a listener that is not yet registered on any page.
		 */
		EditorListener()
		{
		}

		public void register(IWorkbenchPage page)
		{
			// Registering the page already held does nothing. Otherwise the old page is dropped
			// first, so the listener is never attached to two pages.
			if (page != myPage)
			{
				unregister(myPage);
				myPage = page;

				if (myPage != null)
				{
					// Snapshot of open view ids; perspectiveChanged diffs against it to work out
					// which single view was shown or hidden.
					availableViewIDs = getVisibleViewIDs();	
					
					myPage.addPartListener(this);
					myPage.getWorkbenchWindow().addPerspectiveListener(this);

					IEditorPart activeEditor = myPage.getActiveEditor();

					if (activeEditor != null)
					{
						handlePartSwitch(activeEditor);
					}
				}
			}
		}

		private String[] getVisibleViewIDs()
		{
			IViewReference[] viewRefs = myPage.getViewReferences();
			
			String[] viewIDs = new String[viewRefs.length];
			
			for (int i = 0; i < viewRefs.length; i++)
			{							
				viewIDs[i] = viewRefs[i].getId();
			}						
			
			return viewIDs;
		}

		public void dispose()
		{
			unregister(myPage);
		}

		/**
		 * Stop monitoring the page (via the page listener).
		 */
		public void unregister(IWorkbenchPage page)
		{
			// A different page passed in, such as a closed page that is not the one followed, is
			// ignored.
			if (page != null && page == myPage)
			{
				attachToEditor(null);
				myPage.removePartListener(this);
				myPage.getWorkbenchWindow().removePerspectiveListener(this);
				myPage = null;
				availableViewIDs = null;
			}
		}

		/* NOTE: Documentation for IPartListener inherited. */
		public void partActivated(IWorkbenchPart part)
		{
			handlePartSwitch(part);
			// The switch is handled before the activation, so the editor is attached before
			// visible views are saved for its mode.
			handlePartActivated(part);
		}

		// NOTE: Documentation for IPartListener inherited.
		public void partBroughtToTop(IWorkbenchPart part)
		{
			handlePartSwitch(part);
			handlePartActivated(part);
		}

		/* NOTE: Documentation for IPartListener inherited. */
		public void partClosed(IWorkbenchPart part)
		{
			if (part == myEditor)
			{
				attachToEditor(null);
			}
		}

		/* NOTE: Documentation for IPartListener inherited. */
		public void partDeactivated(IWorkbenchPart part)
		{
		}

		/* NOTE: Documentation for IPartListener inherited. */
		public void partOpened(IWorkbenchPart part)
		{
			handlePartSwitch(part);
		}

		/* NOTE: Documentation for IMXMLEditorListener inherited. */
		public void pageAboutToChange(MXMLEditor editor, int newPageIndex)
		{
			// Index 0 is not handled here; any other target index saves the current views under
			// the code mode and reconfigures for the target page at once.
			if (editor == myEditor && newPageIndex != 0)
			{
				saveActiveViewIDs(AUTOVIEWS_CODE);
				reconfigPanels(editor, newPageIndex);
			}
		}

		/* NOTE: Documentation for IMXMLEditorListener inherited. */
		public void pageChanged(MXMLEditor editor)
		{
			// Only reacts when the new page is not the design page; the current views are saved
			// under the design mode before reconfiguring.
			if (editor == myEditor && !editor.isDesignEditorActive())
			{
				saveActiveViewIDs(AUTOVIEWS_DESIGN);
				reconfigurePanelsForEditor(editor);
			}
		}

		private String getActiveViewPref(int which)
		{
			// The mode number is appended to the prefix, e.g. mode 2 gives "activeViewIDs2".
			return PREF_ACTIVE_VIEW_IDS + Integer.toString(which);
		}

		private String[] getActiveViewIDs(int which)
		{
			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			if (prefs.contains(getActiveViewPref(which)))
			{
				// An empty stored value splits to one empty id, which findViewReference will not
				// match, so nothing is shown for it.
				return prefs.getString(getActiveViewPref(which)).split(","); //$NON-NLS-1$
			}
			
			return null;
		}

		private void saveActiveViewIDs(int which)
		{
			StringBuffer prefValue = new StringBuffer();
			boolean first = true;
			// remember which views are currently visible on the page
			IViewReference[] viewRefs = myPage.getViewReferences();
			for (int i = 0; i < viewRefs.length; i++)
			{
				// getView(false) does not create views, so views that were never restored are not
				// counted as visible.
				IViewPart view = viewRefs[i].getView(false);
				if(view != null && myPage.isPartVisible(view) ){
					if (first)
					{
						first = false;
					}
					else
					{
						prefValue.append(","); //$NON-NLS-1$
					}
					prefValue.append(viewRefs[i].getId());
				}
				
			}
			MXMLPlugin.getDefault().getPluginPreferences().setValue(getActiveViewPref(which), prefValue.toString());
		}

		/**
		 * Handle a part switch, only if the part differs from the current editor.
		 */
		private void handlePartSwitch(IWorkbenchPart part)
		{
			handlePartSwitch(part, false);
		}

		/**
		 * Handle a part switch.
		 * 
		 * @param part
		 *            Part being switched to
		 * @param forceHandle
		 *            Whether to re-handle the active part even if it has not changed
		 */
		private void handlePartSwitch(IWorkbenchPart part, boolean forceHandle)
		{
			// Only editors cause a switch. Without forceHandle, reactivating the attached editor
			// does nothing; perspective events pass true to reapply the views anyway.
			if (part instanceof IEditorPart && (forceHandle || part != myEditor))
			{
				if (part instanceof MXMLEditor)
				{
					attachToEditor((MXMLEditor) part);
				}
				else
				{
					attachToEditor(null);
				}

				// A non-MXML editor also reconfigures, so an ActionScript editor gets the code
				// views and other editors get mode 0.
				reconfigurePanelsForEditor((IEditorPart) part);

				if (part instanceof MXMLEditor)
				{
					part.setFocus();
				}
			}
		}

		/**
		 * Handles the activation of a view; saves the list of visible views for the current mode of the active MXML editor.
		 */
		private void handlePartActivated(IWorkbenchPart part)
		{
			// View activations caused by the views shown here are not saved, or they would
			// overwrite the user's remembered set.
			if (!reconfiguring && part instanceof IViewPart)
			{
				if (EditorUtility.getActiveEditor() instanceof MXMLEditor)
				{
					MXMLEditor editor = (MXMLEditor) EditorUtility.getActiveEditor();
					saveActiveViewIDs(editor.isCodeEditorActive() ? AUTOVIEWS_CODE : AUTOVIEWS_DESIGN);
				}

			}
		}

		/**
		 * Attach to a new editor (or attach to null in order to drop listening to the previous editor).
		 */
		private void attachToEditor(MXMLEditor editor)
		{
			// The previous editor's listener is removed first, so at most one editor ever reports
			// to this listener.
			if (myEditor != null)
			{
				myEditor.removeListener(this);
			}

			myEditor = editor;

			if (myEditor != null)
			{
				myEditor.addListener(this);
			}
		}

		/**
		 * Reconfigure the panels based on the editor type and page parameter. This method does not inquire about the current page of the MXML editor, but sets it according to the page parameter.
		 */
		private void reconfigPanels(IEditorPart editor, int newPageIndex)
		{
			// Guards against re-entry, since showing views and activating the editor fire part
			// events back into this listener.
			if (reconfiguring)
			{
				return;
			}

			if (isEditorZoomed(editor))
			{
				// If editor zoomed, don't reconfigure panels
				return;
			}

			reconfiguring = true;

			try
			{
				IWorkbenchPage page = editor.getSite().getPage();

				if (page.getPerspective().getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development") //$NON-NLS-1$
						&& MXMLPlugin.getDefault().getPluginPreferences().getBoolean("autoswitchViews")) //$NON-NLS-1$
				{
					// Mode 0 (no editor) stays for editors that are neither MXML nor ActionScript;
					// page index 1 is taken as the design page.
					int newMode = 0;
					
					if (editor instanceof MXMLEditor)
					{
						newMode = newPageIndex == 1 ? AUTOVIEWS_DESIGN : AUTOVIEWS_CODE;
					}
					else if (editor instanceof ActionScriptEditor)
					{
						newMode = AUTOVIEWS_CODE;
					}

					// Views are only rearranged when the mode really changes, so switching between
					// two code editors leaves the layout alone.
					if (newMode != myLastMode)
					{
						final Hashtable autoviewIDs = getAutoviewIDs();

						showViews(page, autoviewIDs, newMode);
						myLastMode = newMode;
						
						// The editor is reactivated because showView can move activation to the
						// newly shown view.
						page.activate(editor);
					}
				}
			}
			finally
			{
				reconfiguring = false;
			}
		}

		/**
		 * Reconfigure the panels based on the editor and its current page.
		 */
		private void reconfigurePanelsForEditor(final IEditorPart editor)
		{
			if (isEditorZoomed(editor))
			{
				// If editor zoomed, don't reconfigure panels
				return;
			}

			// The work is deferred to the display thread so it runs after the current part event
			// finishes; nothing is scheduled while the workbench is closing.
			if (!recursionGuard && !MXMLPlugin.getDefault().getWorkbench().isClosing())			
			{
				MXMLPlugin.getDefault().getWorkbench().getDisplay().asyncExec(
						new Runnable()
						{
							public void run()
							{
								// The editor may be closed or its site gone by the time this runs,
								// hence the null checks at each step.
								if (editor == null)
								{
									return;
								}

								IWorkbenchPartSite site = editor.getSite();
								if (site == null)
								{
									return;
								}

								IWorkbenchPage page = site.getPage();
								if (page == null)
								{
									return;
								}

								if (!reconfiguring)
								{
									reconfiguring = true;
									// recursionGuard stays set while views are shown, so part
									// events fired meanwhile do not queue another run.
									recursionGuard = true;
									try
									{
										IPerspectiveDescriptor persp = page.getPerspective();

										if (persp == null)
										{
											return;
										}

										if (persp.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development") //$NON-NLS-1$
												&& MXMLPlugin.getDefault().getPluginPreferences().getBoolean("autoswitchViews")) //$NON-NLS-1$
										{
											int newMode = 0;
											if (editor instanceof MXMLEditor)
											{
												newMode = ((MXMLEditor) editor).isDesignEditorActive() ? AUTOVIEWS_DESIGN : AUTOVIEWS_CODE;
											}
											else if (editor instanceof ActionScriptEditor)
											{
												newMode = AUTOVIEWS_CODE;
											}

											if (newMode != myLastMode)
											{
												final Hashtable autoviewIDs = getAutoviewIDs();

												showViews(page, autoviewIDs, newMode);
												myLastMode = newMode;
												
												page.activate(editor);
												
											}
										}
									}
									finally
									{
										reconfiguring = false;
										recursionGuard = false;
									}
								}
							}
						});
			}
		}

		private boolean isEditorZoomed(IEditorPart editor)
		{
			IWorkbenchPage iPage = editor.getEditorSite().getPage();
			// Zoom state is only read from the internal WorkbenchPage; any other page is treated
			// as not zoomed.
			if (!(iPage instanceof WorkbenchPage))
			{
				return false;
			}
			WorkbenchPage page = (WorkbenchPage) iPage;
			return page.isZoomed();
		}

		/**
		 * Show/hide the specified views according to the provided mode.
		 */
		private void showViews(IWorkbenchPage page, Hashtable autoviewIDs, int which)
		{
			for (Enumeration keys = autoviewIDs.keys(); keys.hasMoreElements();)
			{
				String id = (String) keys.nextElement();
				String mode = (String) autoviewIDs.get(id);

				// "unmanaged" views are never shown or hidden here, which is how a user's manual
				// choice is kept.
				if (mode.equals(AUTOVIEW_MODE_UNMANAGED))
				{
					continue;
				}

				boolean show = false;

				if (mode.equals(AUTOVIEW_MODE_BOTH))
				{
					// "both" views are shown in code and design mode, and hidden in mode 0.
					if (which != AUTOVIEWS_NONE)
					{
						show = true;
					}
				}
				else if (mode.equals(AUTOVIEW_MODE_DESIGN))
				{
					if (which == AUTOVIEWS_DESIGN)
					{
						show = true;
					}
				}
				else if (mode.equals(AUTOVIEW_MODE_CODE))
				{
					if (which == AUTOVIEWS_CODE)
					{
						show = true;
					}
				}

				if (show)
				{
					try
					{
						page.showView(id);
					}
					catch (Exception e)
					{
						MXMLPlugin.log("Couldn't show view " + id, e); //$NON-NLS-1$
					}
				}
				else
				{
					// Only hide views that have actually been created
					IViewReference viewRef = page.findViewReference(id);
					if (viewRef != null && viewRef.getView(false) != null)
					{
						try
						{
							page.hideView(viewRef);
						}
						catch (Exception e)
						{
							MXMLPlugin.log("Couldn't hide view " + id, e); //$NON-NLS-1$
						}
					}
				}
			}

			// The views remembered for this mode are shown as well, but only those still
			// referenced on the page, and with VIEW_VISIBLE so they do not take focus.
			if (which == AUTOVIEWS_CODE || which == AUTOVIEWS_DESIGN)
			{
				// Show editor-specific remembered views
				String[] activeViewIDs = getActiveViewIDs(which);

				if (activeViewIDs != null)
				{
					for (int i = 0; i < activeViewIDs.length; i++)
					{
						String id = activeViewIDs[i];
						IViewReference viewRef = page.findViewReference(id);
						if (viewRef != null)
						{
							try
							{
								page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
							}
							catch (PartInitException e)
							{
								MXMLPlugin.log("Couldn't re-show view " + id, e); //$NON-NLS-1$
							}
						}
					}
				}
			}
			
			// The snapshot is refreshed so these view changes are not taken for user changes in
			// perspectiveChanged.
			availableViewIDs = getVisibleViewIDs();	

		}

		/* NOTE: Documentation for IPerspectiveListener inherited. */
		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
		{
			IEditorPart editor = page.getActiveEditor();

			if (editor != null)
			{
				handlePartSwitch(editor, true);
			}
		}

		/* NOTE: Documentation for IPerspectiveListener inherited. */
		public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
		{
			if (reconfiguring)
			{
				return;
			}
			
			if (perspective.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development")) //$NON-NLS-1$
			{
				if (changeId.equals(IWorkbenchPage.CHANGE_RESET_COMPLETE))
				{
					// A perspective reset drops the user's overrides and the stored outline flag,
					// then reapplies the views for the active editor.
					MXMLPlugin.getDefault().getPluginPreferences().setToDefault(PREF_AUTOVIEW_IDS);
					MXMLPlugin.getDefault().getPluginPreferences().setToDefault("outlineActive"); //$NON-NLS-1$
					// re-apply the views for the active editor
					myLastMode = AUTOVIEWS_UNSET;
					IEditorPart editor = page.getActiveEditor();

					if (editor != null) {
						handlePartSwitch(editor, true);
					}
					
					return;
				}

				if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW) || changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE))
				{
					String[] prevAvailableViewIDs = availableViewIDs;
					availableViewIDs = getVisibleViewIDs();	

					if( !reconfiguring && prevAvailableViewIDs != null )
					{		
						// Same numbering as the mode constants: 0 none, 1 design, 2 code.
						int state = 0;
						IEditorPart editor = page.getActiveEditor();
							
						if (editor instanceof MXMLEditor)
						{
							if( ((MXMLEditor)editor).isCodeEditorActive() ) state = 2;
							else state = 1;
						}
						else if (editor instanceof ActionScriptEditor)
						{
							state = 2;
						}
											
						String changedViewID = null;
						
						// Only a change of exactly one view can be attributed. If the count moved
						// by any other amount, no view is identified and no setting changes.
						if( changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW) && availableViewIDs.length == prevAvailableViewIDs.length + 1 )
						{
							changedViewID = findMissingID(prevAvailableViewIDs, availableViewIDs);
						}
						else if( changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE) && availableViewIDs.length == prevAvailableViewIDs.length - 1 )
						{
							changedViewID = findMissingID(availableViewIDs, prevAvailableViewIDs);
						}
						
						if( changedViewID == null )
						{
							// if the changed view can't be determined, leave the autoview settings alone
							if(editor != null) MXMLPlugin.log("MXMLEditorViewManager: Couldn't determine opened/hidden view", null); //$NON-NLS-1$
						}
						else
						{
							final Hashtable autoviewIDs = getAutoviewIDs();
							Hashtable defaultAutoviewIDs = getDefaultAutoviewIDs();
							String defaultMode = (String) defaultAutoviewIDs.get(changedViewID);
							if (defaultMode != null)
							{
								// True when the view's default mode would hide it in the current
								// state, e.g. a "design" view while a code editor is active.
								boolean shouldBeHidden =
									state == 0 ||
									(state == 2 && defaultMode.equals(AUTOVIEW_MODE_DESIGN)) ||
									(state == 1 && defaultMode.equals(AUTOVIEW_MODE_CODE));

								if( changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW) )
								{
									// Showing a view the defaults would hide, or hiding one they
									// would show, marks it unmanaged so later switches respect the
									// choice. Acting in line with the defaults restores the
									// default mode.
									if( shouldBeHidden ) autoviewIDs.put(changedViewID, AUTOVIEW_MODE_UNMANAGED);		
									else autoviewIDs.put(changedViewID, defaultMode);
								}
								else
								{				
									if( !shouldBeHidden ) 
									{
										autoviewIDs.put(changedViewID, AUTOVIEW_MODE_UNMANAGED);
									}
									else
									{
										autoviewIDs.put(changedViewID, defaultMode);
									}
									
								}
								saveAutoviewIDs(autoviewIDs);
							}
						}
					}		
				}
			}
		}

		private String findMissingID(String[] shorterList, String[] fullList)
		{			
			// Returns the one id in fullList that is missing from shorterList. It is null if the
			// lengths don't differ by one, or if duplicate ids hide the difference.
			if( fullList.length != shorterList.length+1 ) return null;
			
			Hashtable shorterListTable = new Hashtable();
			for( int i = 0; i < shorterList.length; i++ )
			{
				shorterListTable.put(shorterList[i], shorterList[i]);
			}
			
			for( int j = 0; j < fullList.length; j++ )
			{
				if( !shorterListTable.containsKey(fullList[j]) ) return fullList[j];
			}
			
			return null;
		}

	}
}

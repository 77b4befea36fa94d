package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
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

/**
 * Listens for switches from Code view to Design view and back (perspective-specific) and updates
 * various panels within the workbench as appropriate.
 */
public class CodeAndDesignViewManager implements IPageListener {

    private static final String AUTOVIEWS_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.autoviews"; //$NON-NLS-1$
    private static final String AUTOVIEWS_ATTR_MODE = "mode"; //$NON-NLS-1$
    private static final String AUTOVIEWS_ATTR_ID = "id"; //$NON-NLS-1$
    private static final String AUTOVIEWS_ATTR_INDEX = "index"; //$NON-NLS-1$
    private static final String AUTOVIEWS_ATTR_ONTOP = "onTop"; //$NON-NLS-1$
    private static final int AUTOVIEWS_UNSET = -1;
    private static final int AUTOVIEWS_NONE = 0;
    private static final int AUTOVIEWS_CODE = 2;
    private static final int AUTOVIEWS_DESIGN_MXML = 3;
    private static final int AUTOVIEWS_DESIGN_CSS = 4;
    private static final String PREF_AUTOVIEW_IDS = "autoViewIDs"; //$NON-NLS-1$
    private static final String PREF_ACTIVE_VIEW_IDS = "activeViewIDs"; //$NON-NLS-1$

    private static final String PREF_ATTR_SEPARATOR = "="; //$NON-NLS-1$

    private class AutoView implements Comparable<AutoView> {

        String mode;
        String id;
        int index;
        boolean onTop;

        AutoView(String id, String mode, int index, boolean onTop) {
            this.id = id;
            this.mode = mode;
            this.index = index;
            this.onTop = onTop;
        }

        /**
         * compareTo never returns 0, so a TreeMap keyed on AutoView keeps entries with equal index
         * as separate keys; ties go after existing keys, so equal-index views keep
         * extension-registry order.
         */
        public int compareTo(AutoView o) {
            if (o.index > index) {
                return -1;
            }
            return 1;
        }

    }

    /**
     * One manager per workbench window; repeated creation requests for the same window are
     * ignored.
     */
    private static Hashtable<IWorkbenchWindow, CodeAndDesignViewManager> listeners = new Hashtable<IWorkbenchWindow, CodeAndDesignViewManager>();

    public static void createManager(IWorkbenchWindow window) {
        // Hashtable makes check and put individually synchronized, but not as a pair.
        if (!listeners.containsKey(window)) {
            CodeAndDesignViewManager manager = new CodeAndDesignViewManager(window);
            listeners.put(window, manager);
        }
    }

    public static void removeManager(IWorkbenchWindow window) {
        if (listeners.containsKey(window)) {
            CodeAndDesignViewManager manager = listeners.remove(window);
            // The manager stays registered as a page listener on the window; dispose only detaches
            // the part and perspective listeners.
            manager.dispose();
        }
    }

    private EditorListener myEditorListener;

    /**
     * Holds one of the AUTOVIEWS_* ids; -1 (AUTOVIEWS_UNSET) differs from every real mode, so the
     * first reconfiguration always applies views.
     */
    private int myLastMode = -1;
    /**
     * Compared by reference with the new version in reconfigurePanelsForEditor; a change forces
     * the views to be reapplied even when the mode is unchanged.
     */
    private MXMLVersion lastMXMLMode = MXMLVersion.MXML_2009;

    private CodeAndDesignViewManager(IWorkbenchWindow window) {
        // The listener must exist before addPageListener, since page callbacks use it at once.
        this.myEditorListener = new EditorListener();
        window.addPageListener(this);
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
            myEditorListener.register(page);
        }
    }

    public void dispose() {
        myEditorListener.dispose();
    }

    /**
     * When this IWorkbenchWindow's currently active IWorkbenchPage changes...
     */
    public void pageActivated(IWorkbenchPage page) {
        this.myEditorListener.register(page);
    }

    /**
     * A page has been closed.
     */
    public void pageClosed(IWorkbenchPage page) {
        this.myEditorListener.unregister(page);
    }

    /**
     * A page has been opened.
     */
    public void pageOpened(IWorkbenchPage page) {
        this.myEditorListener.register(page);
    }

    /**
     * Returns the MXML version of the active editor's document, or the current version if none.
     */
    public static MXMLVersion getVersion() {
        // Default to current, not Flex 3.
        MXMLVersion version = MXMLVersion.CURRENT;

        // Must run where an active editor can be looked up; isFlex3 calls this each time, so the
        // filter in getAutoViews can call it up to three times per entry.
        IFlexEditor fEditor = EditorUtility.getActiveEditor();
        if (fEditor != null) {
            IFlexDocument currentEditor = fEditor.getCurrentActiveDocument();
            if (currentEditor != null && currentEditor instanceof IMXMLDataProvider) {
                version = ((IMXMLDataProvider) currentEditor).getMXMLVersion();
            }
        }

        return version;
    }

    public static boolean isFlex3() {
        return (MXMLVersion.MXML_2006.isEquivalent(getVersion()));
    }

    /**
     * From plug-in preferences, read the autoViewIDs field, typically
     * "id1=mode1=index1=onTop1,id2=mode2=index2=onTop2,..." and return an AutoView array of View
     * IDs and their modes (for whether the views should be shown in code or design mode, or both).
     * If the preference is not set, the defaults from the extension point are used and saved.
     * 
     * @return An array of AutoView objects
     */
    private AutoView[] getAutoViews() {
        AutoView[] results = new AutoView[0];
        Preferences prefs = FlexBuilderEditorCore.getDefault().getPluginPreferences();
        // Views whose mode text contains "3" or "4" are kept only for the matching MXML version,
        // as judged from the active editor at call time.
        if (prefs.contains(PREF_AUTOVIEW_IDS)) {
            List<AutoView> autoViews = new ArrayList<AutoView>();
            String autoViewIDs = prefs.getString(PREF_AUTOVIEW_IDS);
            // An empty preference string yields one empty token, which splits into one field and
            // is skipped, so an empty value gives no views rather than the defaults.
            String[] ids = autoViewIDs.split(","); //$NON-NLS-1$
            for (int i = 0; i < ids.length; i++) {
                // Entries with any field count other than 2 or 4 are silently dropped. A 2-field
                // entry such as "id=code" gets index 0 and onTop false.
                String[] idInfo = ids[i].split(PREF_ATTR_SEPARATOR);
                if (idInfo.length == 2) {
                    // Use the view if the mode contains "4" and we're not in Flex 3,
                    // or contains "3" and we're in Flex 3, or contains neither.
                    if (((idInfo[1].contains("4") && !isFlex3())) //$NON-NLS-1$
                        || ((idInfo[1].contains("3") && isFlex3())) //$NON-NLS-1$
                        || ((!idInfo[1].contains("3") && !idInfo[1].contains("4")))) //$NON-NLS-1$ //$NON-NLS-2$
                        autoViews.add(new AutoView(idInfo[0], idInfo[1], 0, false));
                } else if (idInfo.length == 4) {
                    // Same version filter as above
                    if (((idInfo[1].contains("4") && !isFlex3())) //$NON-NLS-1$
                        || ((idInfo[1].contains("3") && isFlex3())) //$NON-NLS-1$
                        || ((!idInfo[1].contains("3") && !idInfo[1].contains("4")))) //$NON-NLS-1$ //$NON-NLS-2$
                        autoViews.add(new AutoView(idInfo[0], idInfo[1], Integer.parseInt(idInfo[2]), Boolean.parseBoolean(idInfo[3])));
                }
            }
            results = autoViews.toArray(results);
        } else {
            // Defaults are only used when the key is absent; once saved, later extension-point
            // changes are not seen until the preference is reset to default.
            results = getDefaultAutoViews();
            // save defaults away
            saveAutoViews(results);
        }
        return results;
    }

    /**
     * Populate the autoViews preference from the passed contents.
     * 
     * @param autoViews The contents
     */
    private void saveAutoViews(AutoView[] autoViews) {
        // Writes "id=mode=index=onTop" per view, e.g. "a=code=2=true,b=both=0=false", the 4-field
        // form getAutoViews reads back. An id or mode containing "=" or "," would not round-trip.
        StringBuffer prefValue = new StringBuffer();
        boolean first = true;
        for (AutoView autoView : autoViews) {
            if (first) {
                first = false;
            } else {
                prefValue.append(","); //$NON-NLS-1$
            }
            String key = autoView.id;
            prefValue.append(key);
            prefValue.append(PREF_ATTR_SEPARATOR);
            prefValue.append(autoView.mode);
            prefValue.append(PREF_ATTR_SEPARATOR);
            prefValue.append(autoView.index);
            prefValue.append(PREF_ATTR_SEPARATOR);
            prefValue.append(autoView.onTop);
        }
        FlexBuilderEditorCore.getDefault().getPluginPreferences().setValue(PREF_AUTOVIEW_IDS, prefValue.toString());
    }

    /**
     * Obtain a default list of AutoView objects from the autoviews extension point.
     * 
     * @return The default AutoView array
     */
    private AutoView[] getDefaultAutoViews() {
        // Keyed on AutoView only to sort by index; because compareTo never returns 0, duplicate
        // ids and equal indexes are all kept, and get/containsKey on this map would never find a
        // key.
        TreeMap<AutoView, String> autoViews = new TreeMap<AutoView, String>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry
            .getConfigurationElementsFor(AUTOVIEWS_EXTENSION_POINT);
        for (int j = 0; j < elements.length; j++) {
            if (elements[j].getName().equals("view")) { //$NON-NLS-1$
                String id = elements[j].getAttribute(AUTOVIEWS_ATTR_ID);
                String mode = elements[j].getAttribute(AUTOVIEWS_ATTR_MODE);
                String index = elements[j].getAttribute(AUTOVIEWS_ATTR_INDEX);
                String onTop = elements[j].getAttribute(AUTOVIEWS_ATTR_ONTOP);
                // A missing index attribute makes Integer.parseInt throw and aborts the whole
                // default list; a missing onTop parses as false.
                AutoView autoView = new AutoView(id, mode, Integer.parseInt(index), Boolean.parseBoolean(onTop));
                autoViews.put(autoView, id);
            }
        }
        // The result is in ascending index order, which is the order showViews later opens the
        // views in.
        return autoViews.keySet().toArray(new AutoView[0]);
    }

    /**
     * The primary source of editor-to-editor related events, providing callbacks when parts of the
     * workbench are activated and IEditorParts/IViewParts are opened, closed and
     * focused on.
     */
    private class EditorListener implements IPartListener, IMultiPageListener, IPerspectiveListener {

        /* String contants for AutoView mode settings */
        private static final String AUTOVIEW_MODE_CODE = "code"; //$NON-NLS-1$
        private static final String AUTOVIEW_MODE_DESIGN_MXML = "design-mxml"; //$NON-NLS-1$
        private static final String AUTOVIEW_MODE_DESIGN_CSS = "design-css"; //$NON-NLS-1$
        private static final String AUTOVIEW_MODE_BOTH = "both"; //$NON-NLS-1$
        private static final String AUTOVIEW_MODE_UNMANAGED = "unmanaged"; //$NON-NLS-1$

        /** The workbench page we're attached to--this will change if the user moves to another */
        private IWorkbenchPage myPage = null;

        /** The code/design editor attached to by this page listener, if any. */
        private CodeAndDesignEditor myEditor = null;

        /** True while views are being reconfigured */
        private boolean reconfiguring = false;

        /** Visible view IDs as of last perspective change */
        private String[] availableViewIDs = null;

        /* Recursion guard for reconfigurePanelsForEditor */
        protected volatile boolean recursionGuard = false;

        /**
         * @param page The workbench page for us to listen against
         */
        public void register(IWorkbenchPage page) {
            // Re-registering the same page is a no-op, so pageActivated and pageOpened for one
            // page don't add listeners twice.
            if (page != this.myPage) {
                // Remove the current page, if it exists
                this.unregister(this.myPage);

                // If a new page is handed us, install our listener
                this.myPage = page;
                if (null != this.myPage) {
                    // Snapshot taken before listening so the first CHANGE_VIEW_SHOW/HIDE has a
                    // baseline to diff against.
                    availableViewIDs = getVisibleViewIDs();
                    this.myPage.addPartListener(this);
                    this.myPage.getWorkbenchWindow().addPerspectiveListener(this);

                    // If there's an active IEditorPart, treat as a partSwitch event
                    IEditorPart activeEditor = this.myPage.getActiveEditor();
                    if (activeEditor != null) {
                        // Applies the right views for an editor already active at registration
                        // time, which would otherwise get no activation event.
                        this.handlePartSwitch(activeEditor);
                    }
                }
            }
        }

        /**
         * @return an array of String ids for the views open this perspective.  Use this
         * to determine a changed view when in perspectiveChanged(...)
         */
        private String[] getVisibleViewIDs() {
            IViewReference[] viewRefs = this.myPage.getViewReferences();
            String[] viewIDs = new String[viewRefs.length];
            for (int i = 0; i < viewRefs.length; i++) {
                viewIDs[i] = viewRefs[i].getId();
            }
            return viewIDs;
        }

        /**
         * Called when the CodeAndDesignManager is discarded.
         */
        public void dispose() {
            // Ensure we're removed
            this.unregister(this.myPage);
        }

        /**
         * @param page Our current page
         */
        public void unregister(IWorkbenchPage page) {
            // Only the page we are attached to is released; closing some other page leaves our
            // state alone.
            if (page != null && page == this.myPage) {
                // Detach the editor before dropping the page so no multi-page callbacks arrive
                // after myPage is null.
                this.attachToEditor(null);
                this.myPage.removePartListener(this);
                this.myPage.getWorkbenchWindow().removePerspectiveListener(this);
                this.myPage = null;
                availableViewIDs = null;
            }
        }

        /**
         * If the part is an IEditorPart, pass it to handlePartSwitch() as the current active editor.
         * 
         * @see com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor
         */
        public void partActivated(IWorkbenchPart part) {
            // The switch must come first so handlePartActivated saves view ids for the editor now
            // attached.
            this.handlePartSwitch(part);
            this.handlePartActivated(part);
        }

        /**
         * If the part is an IEditorPart, pass it to handlePartSwitch() as the current active editor.
         * 
         * @see com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor
         */
        public void partBroughtToTop(IWorkbenchPart part) {
            this.handlePartSwitch(part);
            this.handlePartActivated(part);
        }

        /**
         * Detaches if the part is the same as the editor we're attached to.
         */
        public void partClosed(IWorkbenchPart part) {
            if (part == this.myEditor) {
                this.attachToEditor(null);
            }
        }

        /**
         * Nothing.
         */
        public void partDeactivated(IWorkbenchPart part) {
        }

        /**
         * For completeness
         */
        public void partOpened(IWorkbenchPart part) {
            this.handlePartSwitch(part);
        }

        /**
         * Handle an upcoming switch away from the Code page.
         * 
         * @param editor The involved editor
         * @param newPageIndex The new editor page
         */
        public void pageAboutToChange(final CodeAndDesignEditor editor, int newPageIndex) {
            // Code-mode views are saved before the page leaves Code, because once the switch
            // happens the visible set is for the new mode. Switches into Code are left to
            // pageChanged.
            if (editor == this.myEditor && newPageIndex != CodeAndDesignEditor.page_Code) {

                // Remember the views visible in Code mode
                this.saveActiveViewIDs(AUTOVIEWS_CODE);

                // Reconfigure panels for the destination view
                this.reconfigPanels(editor, newPageIndex);
            }
        }

        /**
         * Handle a completed page switch.
         * 
         * @param editor The involved editor
         * @param inNewPage The new editor page
         */
        public void pageChanged(final CodeAndDesignEditor editor, int inNewPage) {
            if (editor != this.myEditor) {
                return; // switching from/to some other CodeAndDesignEditor
            }

            // Remember the active views (if any) for a subsequent switch back to this mode
            this.saveActiveViewIDs(this.getAutoviewIDForEditor(editor, CodeAndDesignEditor.page_Design));

            // Reconfigure panels for the destination view
            this.reconfigurePanelsForEditor(editor);
        }

        /**
         * Nothing.
         */
        public void editorAboutToDispose(CodeAndDesignEditor inEditor) {

        }

        /**
         * Nothing.
         */
        public void designViewReady(CodeAndDesignEditor inEditor) {

        }

        /** Return the view display state preference key for the given mode id passed in */
        private String getActiveViewPref(int which) {
            // E.g. mode 3 gives the key "activeViewIDs3"; each mode keeps its own list.
            return PREF_ACTIVE_VIEW_IDS + Integer.toString(which);
        }

        /**
         * Map the passed in constant into the corresponding autoviews mode id, returning 0 if no
         * match can be determined.
         * 
         * @param inEditor The editor called for
         * @param inPage The desired page
         * @return The desired mode id
         */
        private int getAutoviewIDForEditor(CodeAndDesignEditor inEditor, int inPage) {
            if (inPage == CodeAndDesignEditor.page_Active) {
                // page_Active is resolved to Code or Design here so the callers need not know
                // which is showing.
                inPage = inEditor.isCodeEditorActive() ? CodeAndDesignEditor.page_Code
                        : CodeAndDesignEditor.page_Design;
            }

            if (inPage == CodeAndDesignEditor.page_Code) {
                return AUTOVIEWS_CODE;
            } else if (inPage == CodeAndDesignEditor.page_Design) {
                String editorType = inEditor.getEditorType();
                if (editorType.equals("mxml")) { //$NON-NLS-1$
                    return AUTOVIEWS_DESIGN_MXML;
                } else if (editorType.equals("css")) { //$NON-NLS-1$
                    return AUTOVIEWS_DESIGN_CSS;
                }
            }
            // Also returned for a Design page of an unknown editor type, which showViews treats as
            // "hide managed views".
            return AUTOVIEWS_NONE;
        }

        /**
         * Return visible views previously saved away for the given mode, or null if none
         * were saved.
         * 
         * @param which The number for the view of interest
         * @return A list of views visible in the desired view mode.
         */
        private String[] getActiveViewIDs(int which) {
            Preferences prefs = FlexBuilderEditorCore.getDefault().getPluginPreferences();
            if (prefs.contains(this.getActiveViewPref(which))) {
                // An empty saved value yields one empty id, which findViewReference then simply
                // does not find.
                return prefs.getString(this.getActiveViewPref(which)).split(","); //$NON-NLS-1$
            }
            return null;
        }

        /**
         * Save away the currently visible views for the given mode. These will be used to
         * restore the views when switching back to that same mode.
         * 
         * @param which The mode id
         */
        private void saveActiveViewIDs(int which) {
            StringBuffer prefValue = new StringBuffer();
            boolean first = true;
            // Requires myPage to be non-null; callers only reach this while registered.
            IViewReference[] viewRefs = this.myPage.getViewReferences();
            for (int i = 0; i < viewRefs.length; i++) {
                // getView(false) does not restore views, so views never instantiated are not
                // recorded as visible.
                IViewPart view = viewRefs[i].getView(false);
                if (null != view && this.myPage.isPartVisible(view)) {
                    if (first) {
                        first = false;
                    } else {
                        prefValue.append(","); //$NON-NLS-1$
                    }
                    prefValue.append(viewRefs[i].getId());
                }
            }
            FlexBuilderEditorCore.getDefault().getPluginPreferences().setValue(this.getActiveViewPref(which), prefValue.toString());
        }

        /**
         * @param part The involved IWorkbenchPart
         */
        private void handlePartSwitch(IWorkbenchPart part) {
            this.handlePartSwitch(part, false);
        }

        /**
         * Handle situations where the current active editor could change, typically from
         * partActivated(), partBroughtToTop(), partOpened(), or pageActivated(). The typical case
         * is that a Design editor is opened/activated, and we need subsequent editor switches to
         * take place against this editor. If the parameter is an IEditorPart but not a
         * CodeAndDesignEditor, detach from any prior Code/DesignEditor.
         * 
         * @param part The part brought to top.
         * @param forceHandle When true, activate the given editor even if it's the active one.
         */
        private void handlePartSwitch(IWorkbenchPart part, boolean forceHandle) {
            if (part instanceof IEditorPart) {
                // Skipping the already-attached editor avoids re-running reconfiguration on every
                // bring-to-top; forceHandle bypasses this after perspective activation or reset.
                if (forceHandle || part != this.myEditor) { // Be sure we're not already active
                    if (part instanceof CodeAndDesignEditor) {
                        this.attachToEditor((CodeAndDesignEditor) part);
                    } else {
                        // Any other editor detaches us so page events from a background
                        // CodeAndDesignEditor are ignored.
                        this.attachToEditor(null);
                    }

                    // Set up proper views for this editor
                    this.reconfigurePanelsForEditor((IEditorPart) part);
                }
            }
        }

        /**
         * When a part is activated, if it's a view, remember it as the active one for that same
         * editor type
         * 
         * @param part The part just activated
         */
        private void handlePartActivated(IWorkbenchPart part) {
            // Skipped while reconfiguring, since views shown by showViews would otherwise be saved
            // as the user's choice.
            if (!this.reconfiguring && part instanceof IViewPart && EditorUtility.getActiveEditor() instanceof CodeAndDesignEditor) {
                CodeAndDesignEditor editor = (CodeAndDesignEditor) EditorUtility.getActiveEditor();
                this.saveActiveViewIDs(this.getAutoviewIDForEditor(editor, CodeAndDesignEditor.page_Active));
            }
        }

        /**
         * Simple utility for maintaining our attachment/detachment from CodeAndDesignEditors
         * 
         * @param editor
         */
        private void attachToEditor(CodeAndDesignEditor editor) {
            if (this.myEditor != null) {
                // Remove before replacing so an editor never holds two registrations of this
                // listener.
                this.myEditor.removeMultiPageListener(this);
            }
            this.myEditor = editor;
            if (this.myEditor != null) {
                this.myEditor.addMultiPageListener(this);
            }
        }

        /**
         * A variation of reconfigurePanelsForEditor which can be called when
         * switching to a specific page on an editor.  This prevents switching based
         * on the current page's version of the mxml and auto views and switches using 
         * the intended page index instead.
         * 
         * @param editor Editor that is active
         * @param newPageIndex Page index of the intended page to switch to
         */
        private void reconfigPanels(IEditorPart editor, int newPageIndex) {
            // Don't recurse while already reconfiguring
            if (this.reconfiguring) {
                return;
            }
            // If the Editor is zoomed then we should not reconfigure, which will undo the zoom
            if (this.isEditorZoomed(editor)) {
                return;
            }
            // Set before showViews, whose view show/hide events re-enter perspectiveChanged and
            // handlePartActivated; those bail out while this is true.
            this.reconfiguring = true;
            try {
                IWorkbenchPage page = editor.getSite().getPage();
                if ((page.getPerspective().getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development")) //$NON-NLS-1$
                    && FlexBuilderEditorCore.getDefault().getPluginPreferences().getBoolean("autoswitchViews")) { //$NON-NLS-1$
                    int newMode;
                    if (editor instanceof CodeAndDesignEditor) {
                        // Uses the target page index instead of the page still showing, since the
                        // switch has not happened yet.
                        newMode = getAutoviewIDForEditor((CodeAndDesignEditor) editor, newPageIndex);
                    } else if (editor instanceof AbstractFlexEditor) {
                        newMode = AUTOVIEWS_CODE;
                    } else {
                        newMode = AUTOVIEWS_NONE;
                    }
                    AutoView[] autoViews = getAutoViews();
                    showViews(page, autoViews, newMode);
                    // Recorded so the async reconfigurePanelsForEditor that follows pageChanged
                    // sees no mode change and skips a second pass.
                    myLastMode = newMode;
                    // Showing views with VIEW_ACTIVATE takes focus, so focus is handed back to the
                    // editor.
                    page.activate(editor);
                }
            } finally {
                this.reconfiguring = false;
            }
        }

        /**
         * When a CodeAndDesignEditor's state (or any other IEditorPart's) changes, configure the
         * appropriate view(s). The work is done asynchronously on the display thread and skipped
         * if the editor is no longer the active one by then.
         * 
         * @param editor Editor that is active
         */
        private void reconfigurePanelsForEditor(final IEditorPart editor) {
        	// If the Editor is zoomed then we should not reconfigure, which will undo the zoom
            if (this.isEditorZoomed(editor)) {
                return;
            }
            // The guard only covers the async body; calls made while it runs are dropped, not
            // queued.
            if (!this.recursionGuard && !FlexBuilderEditorCore.getDefault().getWorkbench().isClosing()) {

                // Run later on the display thread
                FlexBuilderEditorCore.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {

                    public void run() {
                        if (editor == null) {
                            return;
                        }
                        IWorkbenchPartSite site = editor.getSite();
                        if (site == null) {
                            return;
                        }
                        IWorkbenchPage page = site.getPage();
                        if (page == null) {
                            return;
                        }
                        IEditorPart activeEditor = page.getActiveEditor();
                        // A later activation will schedule its own run, so this stale one does
                        // nothing.
                        if (activeEditor != null && !activeEditor.equals(editor)) {
                            // editor is no longer active -- call must be out-of-date
                            return;
                        }
                        if (!EditorListener.this.reconfiguring) {
                            EditorListener.this.reconfiguring = true;
                            // recursionGuard stops new async runs from being queued while
                            // showViews fires part events.
                            recursionGuard = true;
                            try {
                                IPerspectiveDescriptor persp = page.getPerspective();
                                if (persp == null) {
                                    // The finally block still clears both flags on this early
                                    // return.
                                    return;
                                }
                                if ((persp.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development")) //$NON-NLS-1$
                                    && FlexBuilderEditorCore.getDefault().getPluginPreferences().getBoolean("autoswitchViews")) { //$NON-NLS-1$
                                    MXMLVersion newVersion = getVersion();
                                    int newMode;
                                    if (editor instanceof CodeAndDesignEditor) {
                                        newMode = getAutoviewIDForEditor((CodeAndDesignEditor) editor, CodeAndDesignEditor.page_Active);
                                    } else if (editor instanceof AbstractFlexEditor) {
                                        newMode = AUTOVIEWS_CODE;
                                    } else {
                                        newMode = AUTOVIEWS_NONE;
                                    }
                                    // Skips the work when neither the mode nor the MXML version
                                    // changed, so switching between two editors of the same kind
                                    // leaves the user's layout alone.
                                    if (lastMXMLMode != newVersion || newMode != myLastMode) {
                                        lastMXMLMode = newVersion;
                                        AutoView[] autoViews = getAutoViews();
                                        showViews(page, autoViews, newMode);
                                        myLastMode = newMode;
                                        page.activate(editor);
                                    }
                                }
                            } finally {
                                EditorListener.this.reconfiguring = false;
                                recursionGuard = false;
                            }

                        }
                    }
                });
            }
        }

        /**
         * @param editor The active Editor
         * @return true if the editor is zoomed false otherwise
         */
        private boolean isEditorZoomed(IEditorPart editor) {
            IWorkbenchPage iPage = editor.getEditorSite().getPage();
            // getEditorSite() must be non-null here; only a null page is tolerated.
            return (null == iPage) ? false : iPage.isPageZoomed();
        }

        /**
         * Utility mthod to show expected views and hide unexpected views.
         * 
         * @param page The selected workbench page
         * @param autoViews The list of managed AutoView objects
         * @param which The type of view to configure
         */
        private void showViews(IWorkbenchPage page, AutoView[] autoViews, int which) {
            for (AutoView autoView : autoViews) {
                String id = autoView.id;
                String mode = autoView.mode;
                boolean onTop = autoView.onTop;
                // Unmanaged views are never shown or hidden here, which is how a user's manual
                // choice is kept.
                if (!mode.equals(AUTOVIEW_MODE_UNMANAGED)) { // Ignore views in unmanaged mode
                    boolean show = false;
                    if (mode.equals(AUTOVIEW_MODE_BOTH)) {
                        show = which != AUTOVIEWS_NONE;
                    } else if (mode.equals(AUTOVIEW_MODE_CODE)) {
                        show = which == AUTOVIEWS_CODE;
                    } else {
                        // Substring match, so a mode like "design-mxml design-css" shows in both
                        // design modes; "both" and "code" must match exactly.
                        if (mode.indexOf(AUTOVIEW_MODE_DESIGN_MXML) != -1) {
                            show = which == AUTOVIEWS_DESIGN_MXML;
                        }
                        if (mode.indexOf(AUTOVIEW_MODE_DESIGN_CSS) != -1) {
                            show = show || which == AUTOVIEWS_DESIGN_CSS;
                        }
                    }

                    if (show) {
                        try {
                            // Only missing views are opened, so an existing view keeps its place
                            // and is not re-activated.
                            if (page.findViewReference(id) == null) { // Don't bother if
                                // already visible
                                if (onTop) {
                                    // VIEW_ACTIVATE brings the view to the front; VIEW_CREATE
                                    // opens it without taking focus.
                                    page.showView(id, null, IWorkbenchPage.VIEW_ACTIVATE);
                                } else {
                                    page.showView(id, null, IWorkbenchPage.VIEW_CREATE);
                                }
                            }
                        } catch (Exception e) {
                            FlexBuilderEditorCore.log("Couldn't show view " + id, e); //$NON-NLS-1$
                        }
                    } else { // Don't show this view
                        IViewReference viewRef = page.findViewReference(id);
                        if (null != viewRef) {
                            try {
                                page.hideView(viewRef);
                            } catch (Exception e) {
                                FlexBuilderEditorCore.log("Couldn't hide view " + id, e); //$NON-NLS-1$
                            }
                        }
                    }

                    // hide the states view whenever managed views are updated
                    String stateViewID = "com.adobe.flexbuilder.mxml.editor.views.states.StatesViewer"; //$NON-NLS-1$
                    // Runs once per managed AutoView, not once per call; repeats are harmless
                    // since a hidden view has no reference left.
                    IViewReference states4ViewRef = page.findViewReference(stateViewID);
                    try {
                        if ((null != states4ViewRef) && (states4ViewRef.getView(false) != null)) {
                            page.hideView(states4ViewRef);
                        }
                    } catch (Exception e) {
                        FlexBuilderEditorCore.log("Couldn't hide view " + id, e); //$NON-NLS-1$
                    }
                }
            }

            // Restore any views remembered for this mode
            if (which == AUTOVIEWS_CODE || which == AUTOVIEWS_DESIGN_MXML || which == AUTOVIEWS_DESIGN_CSS) {
                // Re-shown only if still open after the managed pass, so this brings remembered
                // views to front but never reopens ones hidden above.
                String[] activeViewIDs = this.getActiveViewIDs(which);
                if (activeViewIDs != null) {
                    for (int i = 0; i < activeViewIDs.length; i++) {
                        String id = activeViewIDs[i];
                        IViewReference viewRef = page.findViewReference(id);
                        if (null != viewRef) {
                            try {
                                page.showView(id, null, IWorkbenchPage.VIEW_ACTIVATE);
                            } catch (PartInitException e) {
                                FlexBuilderEditorCore.log("Couldn't re-show view " + id, e); //$NON-NLS-1$
                            }
                        }
                    }
                }
            }

            // update list of available views as of this perspective change
            this.availableViewIDs = getVisibleViewIDs();
        }

        /**
         * IPerspectiveListener -- Re-handle the active editor for the activated perspective.
         */
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
            IEditorPart editor = page.getActiveEditor();
            if (editor != null) {
                this.handlePartSwitch(editor, true);
            }
        }

        /**
         * IPerspectiveListener -- Handle various perspective events.
         */
        public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {

            // Events caused by showViews itself must not be read as user choices.
            if (this.reconfiguring) {
                return;
            }

            if (perspective.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development")) { //$NON-NLS-1$
                if (changeId.equals(IWorkbenchPage.CHANGE_RESET_COMPLETE)) {
                    // A perspective reset also drops the user's learned unmanaged modes, so the
                    // next getAutoViews reloads and resaves the extension defaults.
                    FlexBuilderEditorCore.getDefault().getPluginPreferences().setToDefault(PREF_AUTOVIEW_IDS);
                    FlexBuilderEditorCore.getDefault().getPluginPreferences().setToDefault("outlineActive"); //$NON-NLS-1$
                    // Reset Perspective for sync and active editor
                    IEditorPart editor = page.getActiveEditor();
                    if (editor != null) {
                        // Forces the next reconfiguration past the unchanged-mode check.
                        myLastMode = AUTOVIEWS_NONE;
                        this.handlePartSwitch(editor, true);
                    }
                } else { // Going to use view open/hide events to remember manually
                    // determined positions of visible views
                    if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW) || changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE)) {

                        String[] prevAvailableViewIDs = availableViewIDs;
                        // Updated before the checks so the baseline stays current even when no
                        // single changed view can be found.
                        availableViewIDs = getVisibleViewIDs();

                        if (!reconfiguring && prevAvailableViewIDs != null) {
                            int state = AUTOVIEWS_NONE;
                            IEditorPart editor = page.getActiveEditor();
                            if (editor instanceof CodeAndDesignEditor) {
                                state = getAutoviewIDForEditor((CodeAndDesignEditor) editor, CodeAndDesignEditor.page_Active);
                            } else if (editor instanceof AbstractFlexEditor) {
                                state = AUTOVIEWS_CODE;
                            }

                            String changedViewID = null;

                            // Only a change of exactly one view is handled; bulk changes leave
                            // changedViewID null.
                            if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW) && availableViewIDs.length == prevAvailableViewIDs.length + 1) {
                                changedViewID = findMissingID(prevAvailableViewIDs, availableViewIDs);
                            } else if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE) && availableViewIDs.length == prevAvailableViewIDs.length - 1) {
                                changedViewID = findMissingID(availableViewIDs, prevAvailableViewIDs);
                            }

                            if (changedViewID != null) {
                                AutoView[] autoViews = getAutoViews();
                                AutoView[] defaultAutoViews = getDefaultAutoViews();

                                // find out whether this view is one that SYNC would have
                                // opened for state
                                String defaultMode = null;
                                for (AutoView av : defaultAutoViews) {
                                    if (av.id.equals(changedViewID)) {
                                        defaultMode = av.mode;
                                        break;
                                    }
                                }

                                // Views with no extension default are never managed, so their
                                // show/hide is ignored.
                                if (defaultMode != null) {
                                    // then find the AutoView structure for the view we've
                                    // just shown or hidden, so we can perhaps alter its
                                    // behavior for next time
                                    AutoView changedAutoView = null;
                                    for (AutoView av : autoViews) {
                                        if (av.id.equals(changedViewID)) {
                                            changedAutoView = av;
                                            break;
                                        }
                                    }

                                    // Can fail when the saved list lacks this view, e.g. after a
                                    // version filter in getAutoViews dropped it.
                                    assert changedAutoView != null;
                                    // alter behavior of view. Can change to
                                    // "unmanaged", or back to its default behavior.
                                    if (changedAutoView != null) {
                                        boolean shouldBeHidden = viewShouldBeHidden(state, defaultMode);

                                        if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW)) {
                                            // A view shown where the default would hide it becomes
                                            // unmanaged; one shown where the default shows it
                                            // returns to the default. Hiding is the mirror image.
                                            if (shouldBeHidden) {
                                                changedAutoView.mode = AUTOVIEW_MODE_UNMANAGED;
                                            } else {
                                                changedAutoView.mode = defaultMode;
                                            }
                                        } else {
                                            if (!shouldBeHidden) {
                                                changedAutoView.mode = AUTOVIEW_MODE_UNMANAGED;
                                            } else {
                                                changedAutoView.mode = defaultMode;
                                            }
                                        }
                                    }

                                    // Only the version-filtered list is saved, so entries for the
                                    // other MXML version are dropped from the preference.
                                    saveAutoViews(autoViews);
                                }
                            } else {
                                // We couldn't determine the opened/hidden view ID.
                                if (editor != null) {
                                    FlexBuilderEditorCore.log( "CodeAndDesignViewManager: Couldn't determine opened/hidden view", null); //$NON-NLS-1$
                                }
                            }

                        }
                    }
                }
            }
        }

        /**
         * @param inMode Current mode selected.
         * @param defaultMode current autoView mode
         * @return true if the default is for the view to be hidden in the state corresponding to
         *         the selected mode.
         */
        private boolean viewShouldBeHidden(int inMode, String defaultMode) {
            // With no Flex editor active every managed view counts as hidden by default.
            if (inMode == AUTOVIEWS_NONE) {
                return true;
            } else if (defaultMode.equals(AUTOVIEW_MODE_BOTH)) {
                return false;
            } else if (inMode == AUTOVIEWS_CODE && defaultMode.indexOf(AUTOVIEW_MODE_CODE) == -1) {
                return true;
            } else if (inMode == AUTOVIEWS_DESIGN_MXML && defaultMode.indexOf(AUTOVIEW_MODE_DESIGN_MXML) == -1) {
                return true;
            } else if (inMode == AUTOVIEWS_DESIGN_CSS && defaultMode.indexOf(AUTOVIEW_MODE_DESIGN_CSS) == -1) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * From two lists of string ids, return the first string in the larger list that is not in
         * the smaller list. Return null unless the full list is exactly one longer than the
         * shorter list.
         * 
         * @param shorterList
         * @param fullList
         * @return missing id or null
         */
        private String findMissingID(String[] shorterList, String[] fullList) {
            if (fullList.length != shorterList.length + 1) {
                return null;
            }
            // Only set membership matters; a duplicate id in the longer list yields that id only
            // if it is absent from the shorter list.
            Hashtable<String, String> shorterListTable = new Hashtable<String, String>();
            for (int i = 0; i < shorterList.length; i++) {
                shorterListTable.put(shorterList[i], shorterList[i]);
            }
            for (int j = 0; j < fullList.length; j++) {
                if (!shorterListTable.containsKey(fullList[j])) {
                    return fullList[j];
                }
            }
            return null;
        }

    }
}

/*
 * Runs the design page of an MXML editor. It creates the edit and context-menu actions, builds an
 * embedded player part and a design view controller for the parent MXMLEditor's model only when
 * they are needed, and sends drag-and-drop inserts, zoom, sizing and selection requests to that
 * controller and its commander. When skins must be rendered first, an EmbeddedAssetsSWFBuilder
 * compiles assets, and the player is created only after compilation ends; the builder reports that
 * through the ICompilationStatusListener callbacks. Static lists of all editors and of editors
 * waiting to initialize let checkOpenEditors unload a hidden editor's player once a configurable
 * limit is reached, and let a waiting editor start later. Workspace resource changes, project
 * setting changes and design-mode error notices trigger a refresh or disposal of the player. The
 * flags rebuildInProgress, inPlayerDispose and assetCompilationThreadInProgress keep these paths
 * from re-entering each other.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IPriorityDesignModelListener;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.designview.DesignAssets;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.editor.IArtBoardMagnificationChangeListener;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.MXMLUtils;
import com.adobe.flexbuilder.mxml.editor.design.internal.ICompilationStatusInternalListener;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Commander;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Controller;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.DesignModeProblemChangeDetails;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorDetailChangeHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.modes.ComponentModeData;
import com.adobe.flexbuilder.mxml.editor.modes.DataSourceModeDataBase;
import com.adobe.flexbuilder.mxml.editor.modes.IModeChangeListener;
import com.adobe.flexbuilder.mxml.editor.modes.IModeData;
import com.adobe.flexbuilder.mxml.editor.modes.ModeDragTransfer;
import com.adobe.flexbuilder.mxml.editor.modes.ModeManager;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager;
import com.adobe.flexbuilder.mxml.editor.views.states.SDKUtils;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.designitems.utils.DesignCursors;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbeddedAssetsSWFBuilder;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import com.adobe.flexide.editorcore.dvswfbuilder.ICompilationStatusListener;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.embeddedplayer.PlayerNatives;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;
import com.adobe.flexide.playerview.IPlayerListener;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Version;

/**
 * Design page owned by one MXMLEditor. It takes its input from that editor, so setInput throws. It
 * is listed in s_designEditorList from construction until dispose.
 */
@SuppressWarnings("restriction")
public class MXMLDesignEditor extends DesignEditorPart
    implements IActionScriptProjectListener, ICompilationStatusListener, IDesignModeErrorDetailChangeHandler
{
	
    /*
     * HELPER CLASSES
     */
    
    // Model Listener
    private class MXMLModelListener
        implements IPriorityDesignModelListener, ISelectionChangedListener
    {
        /*################### IDesignModelListener ###################*/
        @Override
        public void modelAboutToBeChanged(DesignModelEvent event)
        {
        }

        /**
         * An INVALID item event with subtype 2 makes the editor drop its cached model and schedule
         * a refresh, and the method returns at the first such event without updating actions. Any
         * other change only re-evaluates which edit actions are enabled.
         */
        @Override
        public void modelChanged(DesignModelEvent event)
        {
            // See if the model has been invalidated
            DesignModelEvent.ItemEvent [] itemEvents = event.getItems();
            for (int i = 0; i < itemEvents.length; ++i)
            {
                DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
                if (itemEvent.type == DesignModelEvent.Type.INVALID 
                    && itemEvent.subtype == 2)
                {
                    // forgetModel clears m_MXMLModel; the next getModel call fetches a fresh model
                    // from the parent editor and reattaches the listeners through updateModel.
                    forgetModel();
                    refreshDesignView();
                    return;
                }
            }
            
            updateActionStates();
        }

        /*################### ISelectionChangedListener ###################*/
        @Override
        public void selectionChanged(SelectionChangedEvent event)
        {
            updateActionStates();
        }

	    public int getPriority() {
	    	return 1;
	    }


    }
    
    // Undo Listener
    private class UndoListener implements IDesignModelListener
    {
        /*################### IDesignModelListener ###################*/
        @Override
        public void modelAboutToBeChanged(DesignModelEvent event)
        {
            // Only the first item event of the batch is inspected, so a batch whose first event is
            // not CODE_UNDO does not switch pages.
            DesignModelEvent.ItemEvent [] events = event.getItems();
            
            if (events.length > 0 && events[0].type == DesignModelEvent.Type.CODE_UNDO)
            {
                // Switch to code view
                if (m_parentMXMLEditor != null)
                {
                    m_parentMXMLEditor.activateCodeEditor();
                }
            }
        }

        @Override
        public void modelChanged(DesignModelEvent event)
        {
        }
    }
    
    // Cut Action
    public class CutAction extends Action 
    {
        public CutAction()
        {
            super(Messages.getString("MXMLDesignEditor.Cut")); //$NON-NLS-1$
        }
                
        @Override
        public void runWithEvent(Event e)
        {
            // The triggering event is passed on because its keyCode decides whether in-place text
            // cut on Windows is left to the platform.
            MXMLDesignEditor.this.doCut(e);
        }
    }    

    // Copy action
    private class CopyAction extends Action 
    {
        public CopyAction()
        {
            setText(Messages.getString("ModifyActions.CopyLabel")); //$NON-NLS-1$
        }
                
        @Override
        public void runWithEvent(Event e)
        {
            MXMLDesignEditor.this.doCopy(e);
        }
    }    

    // Label Edit Action
    private class LabelEditAction extends Action
    {
        public LabelEditAction()
        {
            super();
            setText(Messages.getString("ModifyActions.EditLabel")); //$NON-NLS-1$
        }

        @Override
        public void runWithEvent(Event e)
        {
			MXMLDesignEditor.this.doLabelEdit();
		}
    }

    // Fit To Content Action
    private class FitToContentAction extends Action
    {
        public FitToContentAction()
        {
            super();
            setText(Messages.getString("ModifyActions.FitToContent")); //$NON-NLS-1$
        }

        @Override
        public void runWithEvent(Event e)
        {
            MXMLDesignEditor.this.doFitToContent();
        }
    }
    
  //paste action
    public class PasteAction extends Action 
    {
        public PasteAction()
        {
            super(Messages.getString("MXMLDesignEditor.Paste")); //$NON-NLS-1$
        }
        
        @Override
        public void runWithEvent(Event e)
        {
            MXMLDesignEditor.this.doPaste(e);
        }
    }    

    // Delete action
    public class DeleteAction extends Action 
    {
        public DeleteAction()
        {
            super(Messages.getString("MXMLDesignEditor.Delete")); //$NON-NLS-1$
        }
        
        @Override
        public void runWithEvent(Event e)
        {
            // Unlike cut, copy and paste, delete ignores the event, so doDelete never defers
            // in-place text deletion to the platform.
            doDelete();
        }
    }
    
    // Select All Action
    public class SelectAllAction extends Action
    {
        public SelectAllAction()
        {
            super(Messages.getString("MXMLDesignEditor.SelectAll")); //$NON-NLS-1$
            // updateActionStates and enableTextEditingActions leave this action untouched, so it
            // stays enabled.
            setEnabled(true);
        }

        @Override
        public void runWithEvent(Event e)
        {
            doSelectAll(e);
        }
    }

    // Open Component Action
    public class OpenComponentAction extends Action
    {
        public OpenComponentAction()
        {
            super(Messages.getString("MXMLDesignEditor.OpenCustomComponent")); //$NON-NLS-1$
            setEnabled(true);
        }

        @Override
        public void runWithEvent(Event e) {
            // Keyboard and menu invocation both end in run, which opens with a null point and a
            // false flag, unlike doLabelEdit, which passes the context-menu point and true.
            run();
        }
        
        @Override
        public void run()
        {
            m_designViewController.openComponent(null, false);
        }
    }

    // Drag and Drop support
    private class DesignDropListener implements DropTargetListener, IModeChangeListener
    {
        /**
         * Set when a mode drag entered over a valid model, so dragLeave calls handleModeLeave only
         * for drags that dragEnter actually started.
         */
        private boolean dragModeEntered = false;
        
        @Override
        public void dragEnter(DropTargetEvent event)
        {       	
            // Reset for each drag. The toggle key is read before handleModeEntry, which uses
            // m_toggleKeyIsDown to decide whether to expand containers at once.
            dragModeEntered = false;
            checkToggleKey(event);
            // A default operation becomes a copy when the source allows copying; otherwise the
            // drop is refused.
            if (event.detail == DND.DROP_DEFAULT)
            {
                if ((event.operations & DND.DROP_COPY) != 0)
                    event.detail = DND.DROP_COPY;
                else
                    event.detail = DND.DROP_NONE;
            }

            // The first supported type in the source's order wins. A file transfer is recognized
            // but refused with DROP_NONE. A mode transfer is accepted only over a valid model, and
            // handleModeEntry then starts the insert.
            for (int i = 0; i < event.dataTypes.length; ++i)
            {

                if (FileTransfer.getInstance().isSupportedType(event.dataTypes[i]))
                {
                    event.currentDataType = event.dataTypes[i];
                    event.detail = DND.DROP_NONE;
                    break;
                }   
                else if (ModeDragTransfer.getInstance().isSupportedType(event.dataTypes[i]))
                {
                    if (!getModel().isValid())
                        event.detail = DND.DROP_NONE;
                    else
                    {
                        dragModeEntered = true;
                        handleModeEntry(event.x, event.y);
                    }

                    break;
                }
            }
        }
        
        @Override
        public void dragOver(DropTargetEvent event)
         {
            // Select and scroll feedback is set on every move. Each move of a mode drag must be
            // approved by handleModeMove; otherwise the operation becomes none and the no-drop
            // cursor is shown.
            event.feedback = DND.FEEDBACK_SELECT
                | DND.FEEDBACK_SCROLL;
            if (ModeDragTransfer.getInstance().isSupportedType(event.currentDataType))
            {
                if (!getModel().isValid() || !handleModeMove(event.x, event.y)) 
                {
                    event.detail = DND.DROP_NONE;
                    showNoDropIcon();
                    return;
                }
                else
                {
                    // On Mac OS X the toggle key is polled on every move. Containers are toggled
                    // again only when the key state differs from m_containersToggled, so holding
                    // the key does not repeat the expand call.
                    if (NativeControl.isMacOSX())
                    {
                        checkToggleKey(event);
                        if (m_containersToggled != m_toggleKeyIsDown)
                        {
                            toggleExpandContainers(m_toggleKeyIsDown);
                        }
                    }
                    event.detail = DND.DROP_COPY;
                }
            }
            

        }
        
        private void showNoDropIcon()
        {
        	NativeControl.showNoDropCursor();
        }
        
        @Override
        public void dragOperationChanged(DropTargetEvent event)
        {
            // The toggle key is read again before handleModeChange, which sets container expansion
            // to match m_toggleKeyIsDown.
            checkToggleKey(event);
            if (ModeDragTransfer.getInstance().isSupportedType(event.currentDataType))
            {
                if (!getModel().isValid())
                {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                
                MXMLDesignEditor.this.handleModeChange(event.detail);
            }

            // Example: COPY stays COPY, and DEFAULT becomes COPY. MOVE with operations COPY|MOVE
            // fails the test because MOVE is not COPY, becomes NONE, and is then passed to
            // handleModeCancel below.
            if (event.detail != DND.DROP_DEFAULT && 
                    event.detail != (event.operations & DND.DROP_COPY))
                event.detail = DND.DROP_NONE;
            else
                event.detail = DND.DROP_COPY;

            // If file dragged over, do not allow move, just copy.
            if (FileTransfer.getInstance().isSupportedType(event.currentDataType)
                    && event.detail != DND.DROP_COPY)
                event.detail = DND.DROP_NONE;
            
            if (event.detail == DND.DROP_NONE)
            {
                handleModeCancel(event.x, event.y);
            }                    
        }

        @Override
        public void dragLeave(DropTargetEvent event)
        {
            // Mode leave is sent only for drags that were entered; the flag is cleared either way.
            if (dragModeEntered)
                handleModeLeave(event.x, event.y);
            dragModeEntered = false;
       }

        @Override
        public void dropAccept(DropTargetEvent event)
        {
        }
        
        @Override
        public void drop(DropTargetEvent event)
        {
            TextTransfer.getInstance().isSupportedType(event.currentDataType);
            FileTransfer.getInstance().isSupportedType(event.currentDataType);
            
            // Only mode drags insert anything, and only over a valid model.
            if (ModeDragTransfer.getInstance().isSupportedType(event.currentDataType))
            {
                if (getModel().isValid())
                    handleModeDrop(event.x, event.y);
            }
        }

        /*################### IModeChangeListener ###################*/

        @Override
        public void notifyEnterMode(int mode, IModeData modeData)
        {            
        }
        
        @Override
        public void notifyExitMode(int mode, IModeData modeData)
        {
        }

        @Override
        public void notifyCancelMode(int mode)
        {
        }

    }

    // Resource Change Listener
    private class DesignResourceChangeListener implements IResourceChangeListener 
    {
        @Override
		public void resourceChanged(IResourceChangeEvent event) 
        {
            // The listener is registered for POST_CHANGE only, in addComponentListener. The delta
            // is walked on the notifying thread and collects affected projects into a set shared
            // with the visitor; the work that needs the asset manager and the widgets runs later
            // on the UI thread.
            assert event.getType() == IResourceChangeEvent.POST_CHANGE;
            final HashSet<IResource> myAffectedProjects = new HashSet<IResource>();
            final DesignResourceChangeVisitor designChangeVisitor = 
                    new DesignResourceChangeVisitor(myAffectedProjects);
            
            try
            {
                event.getDelta().accept(designChangeVisitor);
            }
            catch (CoreException e)
            {
                GlobalLog.log(e.getMessage(), e);
            }
            
            // On the UI thread, postVisit first adds projects whose edited skins are referenced by
            // embedded assets. Then each affected ActionScript or Flex project is checked against
            // the active editor's project.
            UIJob uiJob = new UIJob("must_run_in_ui_thread") //$NON-NLS-1$
            {
                @Override
                public IStatus  runInUIThread(IProgressMonitor monitor) 
                {    
                    designChangeVisitor.postVisit();
                    for (Iterator<IResource> iter = myAffectedProjects.iterator();
                            iter.hasNext();)
                    {
                        IProject project = (IProject)iter.next();

                        IActionScriptProject fbProject = 
                            FlexProjectManager.getActionScriptOrFlexProject(project);
                        if (fbProject != null)
                            designChanged(fbProject);
                    }

                    return Status.OK_STATUS;
                }
            };
            // A system job at DECORATE priority is kept out of the progress UI and runs after more
            // urgent jobs.
            uiJob.setSystem(true);
            uiJob.setPriority(Job.DECORATE);
            uiJob.schedule();
		}
        /**
         * The changed project is compared with the project of the page's active ActionScript or
         * Flex editor, not with this editor's own project; pointsToSameProject treats two nulls as
         * equal. On a match the refresh is posted with asyncExec, so it runs after the current UI
         * job returns.
         */
        private void designChanged(IActionScriptProject project)
        {
            // If this MXML design editor file's project matches the 
            // parameter project, refresh the design view

            if (pointsToSameProject(project, 
                EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage())))
            {
                Display display = PlatformUI.getWorkbench().getDisplay();
                display.asyncExec(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                    	refreshDesignView();
                    }
                });
            }

        }
    }
    
    private class DesignResourceChangeVisitor implements IResourceDeltaVisitor
    {

        private DesignResourceChangeVisitor(HashSet<IResource> affectedProjects)
        {
            myAffectedProjects = affectedProjects;
            skinClassQualifiedNames = new ArrayList<Pair<String, IProject>>();
        }
                    
        /**
         * Shared with the listener; the UIJob refreshes the projects added here.
         */
        private final HashSet<IResource> myAffectedProjects;

        /**
         * Skin subclasses found in changed MXML files, each paired with its project. postVisit
         * checks them against the embedded asset manager.
         */
        private List<Pair<String,IProject>> skinClassQualifiedNames;

        @Override
        public boolean visit(IResourceDelta delta) 
        {
            // Returning false stops the walk into a resource's children. That happens for
            // non-ActionScript projects and for handled .swc and .fxg files. The workspace root
            // has no project, so it is passed through to reach its children.
            IResource resource = delta.getResource();
            if (resource.getType() != IResource.ROOT)
            {
                // Is this AS project?. 
                IActionScriptProject fbProject = 
                    FlexProjectManager.getActionScriptOrFlexProject(resource.getProject());
                if (fbProject == null)
                    return false;

                // A changed SWC counts only if its location equals the resolved path of a
                // library-file entry in the flattened library path. For example, a changed a.swc
                // that no KIND_LIBRARY_FILE entry resolves to leaves the project unaffected.
                if (resource.getName().endsWith(".swc")) //$NON-NLS-1$
                {
                    IClassPathEntry [] pathEntries = fbProject.getLibraryPathFlattened();
                    IPath fullPath = resource.getLocation();

                    for (IClassPathEntry pathEntry : pathEntries) 
                    {
                        // Only library file entries are matched against the changed SWC
                        // location.
                        if (pathEntry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE)
                        {
                            IPath resolvedPath = pathEntry.getResolvedPath();
                            if (fullPath.equals(resolvedPath))
                            {
                                myAffectedProjects.add(resource.getProject());
                                return false;
                            }
                        }
                    }

                }
                else if (resource.getName().endsWith(".fxg")) //$NON-NLS-1$
                {
                    // An FXG change marks its project unless setIgnoreFXGResoureChanges(true) is
                    // in effect; the walk stops at the file either way.
                    if (!myIgnoreFXGResourceChanges)
                    {
                        myAffectedProjects.add(resource.getProject());
                    }
                    return false;
                }
                else if (resource.getName().endsWith(".mxml") && delta.getFlags() != IResourceDelta.MARKERS) //$NON-NLS-1$
                {
                    // MXML deltas that carry only marker changes are skipped. The code model is
                    // read under the CMFactory lock, and every top-level class of the file that is
                    // a spark Skin subclass is recorded by qualified name. The project is not
                    // marked here; postVisit decides that.
                    synchronized (CMFactory.getLockObject()) 
                    {
                        com.adobe.flexbuilder.codemodel.project.IProject project =
                            CMFactory.getManager().getProjectFor(resource.getProject());
                        if (project != null)
                        {
                            IFileNode file = project.findFileNodeInProject(resource.getLocation());
                            if (file != null)
                            {

                                IDefinition[] allTopLevelDefinitions = file.getTopLevelDefinitions(false, false);
                                for (int j = 0; j < allTopLevelDefinitions.length; j++)
                                {
                                    if (allTopLevelDefinitions[j] instanceof IClassDefinition)
                                    {
                                        IClassDefinition classNode = (IClassDefinition)allTopLevelDefinitions[j];
                                        if (classNode.isInstanceOf("spark.components.supportClasses.Skin", project.getCompilerProject())) //$NON-NLS-1$
                                        {
                                            Pair<String, IProject> pair = new Pair<String, IProject>(classNode.getQualifiedName(), resource.getProject());
                                            skinClassQualifiedNames.add(pair);
                                        }
                                    }
                                }                                         
                            }
                        }
                    }
                }
            }
            return true;
        }
        
        /**
         * Must run after the walk. A recorded skin marks its project as affected only when the
         * embedded asset manager references its class. The assets are then flagged as changed,
         * which sets bit 1 in isAssetCompilationNeededWhileOpeningTheEditor.
         */
        public void postVisit()
        {
            // check if any skin referred by assets files has been edited..
            for (Iterator<Pair<String,IProject>> iterator = skinClassQualifiedNames.iterator(); iterator.hasNext();) {
                Pair<String, IProject> p = iterator.next();
                if (getEmbedInstanceManager().haveClassReference(p.getLeft()))
                {
                    myAffectedProjects.add(p.getRight());
                    getEmbedInstanceManager().setAssetsChanged();
                }
            }
        }
        
    }

    // Player callbacks
    public class DesignViewCallbacks implements IPlayerListener
    {
        /**
         * The zoom factor is the second parameter, a decimal string; for example "1.5" becomes 150
         * percent in updateZoom.
         */
        public void zoomChanged(ArrayList<String> inParams)
        {
            double newZoom = Double.parseDouble(inParams.get(1));
            updateZoom(newZoom);
        }
    }

    /**
     * Result of a drop lookup: the model selection to insert at, and whether x and y, in player
     * coordinates, should be applied as the new component's position.
     */
    private class InsertLocation
    {
        public InsertLocation(DesignModelSelection inPosition, boolean inUseXY,
                              float inX, float inY)
        {
            position = inPosition;
            useXY = inUseXY;
            x = inX;
            y = inY;
        }
        
        public DesignModelSelection position;
        public boolean useXY;
        public float x, y;
    }

    /**
     * Pairs a found style rule with the ModelHolder that keeps listeners on the models it came
     * from. Callers must call dispose when done; that releases the listeners and clears the rule.
     */
    class TransientIStyleRule
    {
        TransientIStyleRule(ModelHolder m, IStyleRule s)
        {
            m_modelHolder = m;
            m_styleRule = s;
        }
        
        void dispose()
        {
            if (m_modelHolder != null)
            {
                m_modelHolder.dispose();
                m_modelHolder = null;
            }
            m_styleRule = null;
        }
        
        ModelHolder getModelHolder()
        {
            return m_modelHolder;
        }
        
        IStyleRule getStyleRule()
        {
            return m_styleRule;
        }
        
        ModelHolder m_modelHolder;
        IStyleRule m_styleRule;
    }

    /**
     * Style tags collected from one or more models, plus a ModelHolder that registers a listener
     * on each model added. transferModelHolder hands the holder to the caller, after which dispose
     * on the list does nothing.
     */
    class StyleArrayList extends ArrayList<IStyle> 
    {
        private static final long serialVersionUID = 1L;

        StyleArrayList()
        {
            m_modelHolder = new ModelHolder();
        }
        public void addModel(IMXMLModel model) 
        {
            m_modelHolder.addModel(model);
        }
        public void dispose()
        {
            if (m_modelHolder != null)
                m_modelHolder.dispose();
        }
        
        ModelHolder transferModelHolder()
        {
            ModelHolder result = m_modelHolder;
            m_modelHolder = null;
            return result;
        }
        private ModelHolder m_modelHolder;
    }

    /**
     * Maps each model to the empty listener registered on it. Each added model gets its own
     * listener, and dispose removes every listener and empties the map.
     */
    class ModelHolder 
    {
        private HashMap<IMXMLModel,IDesignModelListener> modelsAndListeners =  
            new HashMap<IMXMLModel, IDesignModelListener>();

        public void addModel(IMXMLModel model) 
        {
            if (model != null) 
            {
                IDesignModelListener listener = new IDesignModelListener() 
                {
                    public void modelChanged(DesignModelEvent arg0) {}

                    public void modelAboutToBeChanged(DesignModelEvent arg0) {}
                };
                model.addModelListener(listener);
                modelsAndListeners.put(model, listener);
            }        
        }
        
        public void dispose() 
        {
            Set<IMXMLModel> keys = modelsAndListeners.keySet();
            for (Iterator<IMXMLModel> i = keys.iterator(); i.hasNext();) 
            {
                IMXMLModel key = i.next();
                IDesignModelListener listener = modelsAndListeners.get(key);
                key.removeModelListener(listener);
                i.remove();
            }
        }
        
        /* ---------------------------
         * Merge m with current model.
         * Empty th model m as well.
         * --------------------------- */
        public void merge( ModelHolder m )
        {
            // For a model this holder already tracks, m's listener is unregistered from the model
            // instead of kept, so the model ends with only this holder's listener. Any other entry
            // is moved over unchanged.
            Set<IMXMLModel> keys = m.modelsAndListeners.keySet();
            for(Iterator<IMXMLModel> i = keys.iterator();i.hasNext();)
            {
                IMXMLModel key = i.next();
                IDesignModelListener listener = m.modelsAndListeners.get(key);
                if(modelsAndListeners.get(key)!=null)
                {
                    key.removeModelListener(listener);
                } 
                else 
                {
                    this.modelsAndListeners.put(key,listener);
                }
                i.remove();
            }
        }

    }

    // Helper Functions
    private static boolean pointsToSameProject(IActionScriptProject flexProj1, 
    		IActionScriptProject flexProj2)
    {
        // The underlying IProject references are compared by identity. A null ActionScript project
        // maps to null, so two nulls count as the same project.
        IProject proj1 = flexProj1 == null ? null : flexProj1.getProject();
        IProject proj2 = flexProj2 == null ? null : flexProj2.getProject();
        if (proj1 == proj2)
            return true;
        else
            return false;
    }

    /*
     * MEMBER VARIABLES
     */
    
    // General Member Variables
    private MXMLDesignPart m_mxmlDesignPart;
    /**
     * Non-null only while a player is loaded; many methods and checkOpenEditors use it as the test
     * for a loaded player.
     */
    private IMXMLDesignViewController m_designViewController;
    /**
     * Player-local point of the last context menu opened on a single selection; doLabelEdit opens
     * the component there.
     */
    private Point m_contextWhere;
    private MXMLEditor m_parentMXMLEditor;
    /**
     * Model cached from the parent editor. It is null until updateModel succeeds and again after
     * forgetModel.
     */
    private IMXMLModel m_MXMLModel;
    /**
     * Lasting expansion state set by expandContainers. m_containersToggled, by contrast, is a
     * temporary flip while the toggle key is held.
     */
    private boolean m_containersExpanded = false;
    private boolean m_containersToggled = false;
    /**
     * Set in handleModeLeave and read in handleModeDrop to choose the expanded-containers drop
     * lookup.
     */
    private boolean m_expandedDrop = false;
    /**
     * Toggle key state set by checkToggleKey: a native modifier bit on Mac OS X, or a copy
     * operation on Windows.
     */
    private boolean m_toggleKeyIsDown = false;
    private boolean m_designSWFInitialized = false;
    /**
     * Set when setFocus runs before the player widget exists. initDesignView then focuses the
     * stage and keyboard once the part is built.
     */
    private boolean m_setFocusPending = false;
    /**
     * Time in milliseconds when this design page was last left. checkOpenEditors prefers to unload
     * editors that were left long ago.
     */
    private long m_pageOutTime = 0;
    /**
     * SDK version the current player and controller were created for; checkProjectSettings
     * compares the project's SDK with it.
     */
    private Version m_sdkVersion;
    private IFlexTheme m_currentTheme;
    /**
     * Main application model seen last, so checkProjectSettings can detect a change of main
     * application context.
     */
    private IMXMLModel m_mainAppModel;
    /**
     * Composite given to createPartControl. The player part is created inside it later, and its
     * visibility tells whether the editor is hidden.
     */
    private Composite m_parentComposite;
    private boolean myFlex3CompatibilityMode;
    private boolean myUseFTEInMXComponents;
    /**
     * True while in-place text editing is active. Cut, copy, paste, delete and select all then go
     * to the text editor, and key handling is skipped.
     */
    private boolean myInPlaceEditorActive = false;

    /**
     * Every constructed editor until dispose; scanned for unloading, bulk disposal and project
     * lookups.
     */
    private static ArrayList<MXMLDesignEditor> s_designEditorList = new ArrayList<MXMLDesignEditor>();

    /**
     * Set when the view initialized before ModifyActions was attached; setModifyActions then
     * resets the actions once.
     */
    private boolean m_modifyOptionsNeedReset = false;
    /**
     * Builder of the latest asset compilation. createEmbeddedAssetBuilder replaces it and
     * unregisters the previous one first.
     */
    private EmbeddedAssetsSWFBuilder currentBuilder = null;
    /**
     * True between assetCompilationStarted and assetCompilationCompleted or
     * assetCompilationStartFailed. It decides whether renderSkinsOnOpen finishes the rebuild
     * itself.
     */
    private boolean assetCompilationThreadInProgress = false;
    private boolean myIgnoreFXGResourceChanges = false;
    /**
     * Set through inInitialization; refreshDesignPart does nothing while it is true.
     */
    private boolean isInInitialization = false;
    /**
     * True for the duration of disposePlayer, so setFocus and initDesignView do not start a new
     * player during disposal.
     */
    private boolean inPlayerDispose = false;
    /**
     * Follows editorVisible and editorHidden; design-mode error notices open the problems view
     * only while it is true.
     */
    private boolean isVisible = false;
    
    // Listeners
    private MXMLModelListener m_modelListener;
    private UndoListener m_undoListener;
    IResourceChangeListener myResourceListener;
    /**
     * Set while a skin render scheduled by renderSkinsOnOpen is pending, so further calls return
     * true without scheduling another. embeddedAssetCompilationOver or a build exception clears
     * it.
     */
    boolean rebuildInProgress = false;
    
    // Actions
    private CopyAction m_dvCopyAction;
    private LabelEditAction m_dvLabelEditAction;
    private FitToContentAction m_fitToContentAction;
    private PasteAction m_dvPasteAction;
    private CutAction m_dvCutAction;
    private OpenComponentAction m_dvOpenComponentAction;
    private DeleteAction m_dvDeleteAction;
    private SelectAllAction m_dvSelectAllAction;

    // Context menu
    private Menu m_contextMenu;
    
    // Modify Actions
    private ModifyActions m_modifyActions;
    
    /**
     * A centering request recorded for the player, set when a zoom should bring the selection back
     * to the center.
     */
    private boolean m_centerSelection = false;
    /**
     * Point passed to the last zoom made with an explicit position.
     */
    private Point m_centerPoint = new Point(0,0);
    
    /**
     * Cached provider reused by isGenerateSkinEnabled; initSkinProvider rebuilds it when the
     * model, controller or selected item changes.
     */
    GenerateSkinProvider skinprovider = null;
    
    
    /** Queue of mxml editors whose loading is pending due to limitation
     * of player count.
     */
    private static ArrayList<MXMLDesignEditor> s_pendingInitDesignEditorList = new ArrayList<MXMLDesignEditor>();
    private boolean isInPendingList = false;
    /**
     * Cut, Copy and Paste are put in m_ActionMap and also activated as command handlers in the
     * parent site's handler service. Delete and Select All are only put in the map. Label Edit,
     * Fit To Content and Open Component are used from the context menu. The model is fetched
     * before the project listener, the resource listener and the settings snapshot are set up.
     */
    public MXMLDesignEditor(MXMLEditor parent, IMXMLModel model)
    {
        super();
        s_designEditorList.add(this);
        m_parentMXMLEditor = parent; 
        
        IHandlerService handlerService = parent.getSite().getService(IHandlerService.class);
        
        m_dvCutAction = new CutAction();
        m_dvCutAction.setActionDefinitionId(ActionFactory.CUT.getCommandId());
        m_ActionMap.put(ActionFactory.CUT.getId(), m_dvCutAction);
        handlerService.activateHandler(m_dvCutAction.getActionDefinitionId(), new ActionHandler(m_dvCutAction));

        m_dvCopyAction = new CopyAction();
        m_dvCopyAction.setActionDefinitionId(ActionFactory.COPY.getCommandId());
        m_ActionMap.put(ActionFactory.COPY.getId(), m_dvCopyAction);
        handlerService.activateHandler(m_dvCopyAction.getActionDefinitionId(), new ActionHandler(m_dvCopyAction));
        
        m_dvPasteAction = new PasteAction();
        m_dvPasteAction.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
        m_ActionMap.put(ActionFactory.PASTE.getId(), m_dvPasteAction);
        handlerService.activateHandler(m_dvPasteAction.getActionDefinitionId(), new ActionHandler(m_dvPasteAction));
        
        m_dvLabelEditAction = new LabelEditAction();
        m_fitToContentAction = new FitToContentAction();
                
        m_dvDeleteAction = new DeleteAction();
        m_dvDeleteAction.setActionDefinitionId(ActionFactory.DELETE.getCommandId());
        m_ActionMap.put(ActionFactory.DELETE.getId(), m_dvDeleteAction);
        
        m_dvOpenComponentAction = new OpenComponentAction();
        
        
        m_dvSelectAllAction = new SelectAllAction();
        m_dvSelectAllAction.setActionDefinitionId(ActionFactory.SELECT_ALL.getCommandId());
        m_ActionMap.put(ActionFactory.SELECT_ALL.getId(), m_dvSelectAllAction);
        
        // Must run before getMainAppMXMLModel below, which reads m_MXMLModel.
        updateModel();
        
        // Project listener
        // Refresh Design View when the project name changes,when class path changes etc.
        FlexProjectCore.getDefault().addProjectListener(this);
        addComponentListener();
        
        // Snapshot that checkProjectSettings compares against; it keeps its defaults when the
        // project or its settings are absent.
        IActionScriptProject project = getProject();
        if(project != null && project.getProjectSettings() != null)
        {
            m_currentTheme = project.getProjectSettings().getFlexTheme();
            myFlex3CompatibilityMode = project.getProjectSettings().isFlex3CompatibilityMode();
            myUseFTEInMXComponents =  project.getProjectSettings().isUseFTEInMXComponents();
        }
        
        m_mainAppModel = ItemUtils.getMainAppMXMLModel(m_MXMLModel);
        
        registerForDesignModeChangeNotifications();
    }

    /**
     * Attaches the listeners once. A null model from the parent attaches nothing, and getModel
     * tries again on the next call. Exceptions are logged, not thrown.
     */
    private void updateModel()
    {
        // Has model been set?
        if (m_MXMLModel != null)
            return;
        
        try
        {
            m_MXMLModel = m_parentMXMLEditor.getModel();
            if (m_MXMLModel == null)
                return;
            
            m_modelListener = new MXMLModelListener();
            m_MXMLModel.addModelListener(m_modelListener);
            m_MXMLModel.getSelectionProvider().addSelectionChangedListener(m_modelListener);
            // Enablement is computed as soon as the model is known, before any selection event
            // arrives.
            updateActionStates();
            
            m_undoListener = new UndoListener();
            
            // Listen for Source changes so we can switch to code view
            // 1. Get the base IMXMLModel so we don't get notifications from
            //    inside the STATES/ANIMATION tags.
            // 2. Use IDesignModelListener.modelAboutToBeChanged() since source
            //    has not been changed yet.
            if (m_MXMLModel instanceof IStatefulMXMLModel)
            {
                ((IStatefulMXMLModel)m_MXMLModel).getBaseModel().addModelListener(m_undoListener);
            }
            else
            {
                m_MXMLModel.addModelListener(m_undoListener);
            }
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Failed to get MXML Model for current MXML Editor", e); //$NON-NLS-1$            
        }
    }
    
    /**
     * Order matters: detachModelListeners reads the model through getModel, so the field is
     * cleared only afterwards.
     */
    private void forgetModel()
    {
        this.m_parentMXMLEditor.forgetModel();
        
        detachModelListeners();
        m_MXMLModel = null;
    }
    
    public MXMLEditor getMXMLEditor()
    {
        return m_parentMXMLEditor;
    }
    
    public IDesignModel getDesignModel()
    {
        return getModel();
    }
    /**
     * While the field is null, each call retries updateModel, so the first caller after
     * forgetModel reattaches the listeners.
     */
    private IMXMLModel getModel()
    {
        if (m_MXMLModel == null)
            updateModel();
        return m_MXMLModel;
    }

    public DesignViewPart getDesignPart()
    {
        return m_mxmlDesignPart;
    }
    
    public MXMLDesignPart getMXMLDesignPart()
    {
        return m_mxmlDesignPart;
    }
    
    /**
     * These design-part queries return an empty string or null when no player part is loaded,
     * rather than loading one.
     */
    public String getItemProperty(IMXMLItem item, String propName)
    {
        if (m_mxmlDesignPart == null)
            return ""; //$NON-NLS-1$
        return m_mxmlDesignPart.getMXMLDesignViewCommander().getItemProperty(item, propName);
    }

    public String getItemStyle(IComponentInstance item, String propName)
    {
        if (m_mxmlDesignPart == null)
            return ""; //$NON-NLS-1$
        return m_mxmlDesignPart.getMXMLDesignViewCommander().getItemStyle(item, propName);
    }

    public FloatRectangle getItemGlobalBounds(IMXMLItem item)
    {
        if (m_mxmlDesignPart == null)
            return null;
        return m_mxmlDesignPart.getMXMLDesignViewCommander().getItemGlobalBounds(item);
    }

    public FloatRectangle getItemLocalBounds(IComponentInstance item)
    {
        if (m_mxmlDesignPart == null)
            return null;
        return m_mxmlDesignPart.getMXMLDesignViewCommander().getItemLocalBounds(item);
    }
    
    public float[] getItemViewMetrics(IComponentInstance item)
    {
        if (m_mxmlDesignPart == null)
            return null;
        return m_mxmlDesignPart.getMXMLDesignViewCommander().getItemViewMetrics(item);
    }
    
    // Drag and Drop and Mode support
    public void handleModeEntry(int x, int y)
    {
        // Insert parameters come from component or data-source mode data; any other mode data
        // gives null, and then no drag insert starts. A non-zero editor mode is reset to 0 first,
        // and containers expand at once if the toggle key is already down.
        ModeManager modeManager = ModeManager.getInstance();
        
        ComponentInsertParams data = null;
        if (modeManager.getModeData() instanceof ComponentModeData)
            data = ((ComponentModeData)modeManager.getModeData()).getParams();
        else if (modeManager.getModeData() instanceof DataSourceModeDataBase)
            data = ((DataSourceModeDataBase)modeManager.getModeData()).getParams();
        
        if (getMode() != 0)
            setMode(0);
        
        if (data != null)
        {
            m_designViewController.enterDragInsert(data);
            if (m_toggleKeyIsDown)
                toggleExpandContainers(true);
        }
        
    }

    /**
     * Any other mode refuses the move, so dragOver shows the no-drop cursor.
     */
    public boolean handleModeMove(int x, int y)
    {
        boolean moveAllowed = false;

        // MODE_DRAG_COMPONENT is component insert, tracked by the player. MODE_DRAG_SERVICE is data source, and there the
        // mode data decides droppability.
        if(ModeManager.getInstance().getMode() == ModeManager.MODE_DRAG_COMPONENT)
        {
            moveAllowed = m_mxmlDesignPart.getMXMLDesignViewCommander().trackDragInsert(x, y);
        }
        else if(ModeManager.getInstance().getMode() == ModeManager.MODE_DRAG_SERVICE)
        {
            if( (((DataSourceModeDataBase)ModeManager.getInstance().getModeData()).getDroppable() ) )
                moveAllowed = true;
            else
                moveAllowed = false;
        }
        
        return moveAllowed;
    }
    
    /**
     * The event detail is not used; expansion follows the toggle key state that checkToggleKey
     * last recorded.
     */
    public void handleModeChange(int inEventDetail)
    {
        toggleExpandContainers(m_toggleKeyIsDown);
    }
    
    public void handleModeLeave(int x, int y)
    {
        // m_expandedDrop is the exclusive-or of the two flags. For example, expanded true and
        // toggled true gives false, because the toggle collapsed them; expanded false and toggled
        // true gives true. SWT sends dragLeave before drop, so this is set before handleModeDrop
        // reads it. A temporary toggle is undone before the commander leaves drag insert.
        m_expandedDrop = (m_containersExpanded && !m_containersToggled)
	        || (!m_containersExpanded && m_containersToggled);
	
	    if (m_containersToggled)
	        toggleExpandContainers(false);
	    
        m_mxmlDesignPart.getMXMLDesignViewCommander().leaveDragInsert();
    }
    
    public void handleModeCancel(int x, int y)
    {
        
    }
    
    /**
     * There are two cases, keyed by the ModeManager mode and the type of its data. A data-source
     * drop records the component it hits (null for any other item) and the drop point on the mode
     * data, then exits the mode. A component drop finds the insert location, builds new
     * ComponentInsertParams from the existing descriptor and style name bound to this model and
     * location, and exits the mode with them.
     */
    public void handleModeDrop(int x, int y)
    {
        InsertLocation location;
        ModeManager modeManager = ModeManager.getInstance();

        if(modeManager.getMode() == ModeManager.MODE_DRAG_SERVICE &&
           modeManager.getModeData() instanceof DataSourceModeDataBase)
        {
        	// x and y are display coordinates from the drop event; the controller maps them to
        	// player-control coordinates for the hit test.
        	Point point = ((MXMLDesignViewController) m_designViewController)
					.toControl(x, y);
			IMXMLItem item = m_mxmlDesignPart
					.getMXMLDesignViewCommander().findItemHitBy(point.x, point.y);
			
	    	if (m_expandedDrop)
                location = getExpandedDropLocation(x, y);
            else
    	    	location = getDropLocation(x, y);

            if(item instanceof IComponentInstance)
            {
            	((DataSourceModeDataBase)modeManager.getModeData()).setItem(item);
            }
            else
            {
            	((DataSourceModeDataBase)modeManager.getModeData()).setItem(null);
            }

            // If the location lookup failed, the mode data keeps its previous eventx and eventy.
            if (location != null)
            {
            	((DataSourceModeDataBase)modeManager.getModeData()).eventx = location.x;
            	((DataSourceModeDataBase)modeManager.getModeData()).eventy = location.y;
            }

            modeManager.exitMode(modeManager.getMode(), modeManager.getModeData());
            setFocus();

        }
        
        if (modeManager.getMode() == ModeManager.MODE_DRAG_COMPONENT && 
            modeManager.getModeData() instanceof ComponentModeData)
        {
            // The edit batch wraps the lookup and exitMode; endEditBatch runs in finally, so the
            // batch is closed even when an exception is logged.
            try
            {
                getModel().beginEditBatch();
                
                if (m_expandedDrop)
                    location = getExpandedDropLocation(x, y);
                else
                    location = getDropLocation(x, y);
                
                if (location != null)
                {
                    ComponentInsertParams origInsertParams =
                        ((ComponentModeData)modeManager.getModeData()).getParams();
                    
                    // Without insert parameters the mode is not exited here, but focus still
                    // returns to the editor.
                    if (origInsertParams != null)
                    {
                        ComponentInsertParams newInsertParams = 
                            new ComponentInsertParams(origInsertParams.getComponentDescriptor(), 
                            origInsertParams.getStyleName(),
                            getModel(),
                            location.position,
                            location.useXY,
                            location.x,
                            location.y);

	               	modeManager.exitMode(ModeManager.getInstance().getMode(), 
	                	    new ComponentModeData(newInsertParams));
                    }
                    
                    setFocus();
                }
            }
            catch(Exception ex)
            {
                MXMLPlugin.log("MXMLDesignEditor.handleModeDrop failed", ex); //$NON-NLS-1$
            }
            finally
            {
                getModel().endEditBatch();
            }
        }
    }
    
	/**
	 * The insertion point is placed at the drop point and hidden, then the commander receives the
	 * insert; an empty reply gives null. When getInsertPosition reports -2 the reply is parsed as
	 * "x,y" and each value is truncated to an int; for example "120.7,45.2" gives 120 and 45 with
	 * useXY set. Otherwise both stay -1 and the selection at the current insertion point decides
	 * the placement. Errors are logged and give null.
	 */
	private InsertLocation getDropLocation(int x, int y) 
	{
		String retCoords; 
		InsertLocation location = null;
		
		try
		{
		    
            m_mxmlDesignPart.getMXMLDesignViewCommander().setIPAt(x, y);
            m_mxmlDesignPart.getMXMLDesignViewCommander().showIP(false);
		    retCoords = m_mxmlDesignPart.getMXMLDesignViewCommander().receiveDragInsert(x, y);
		    if (retCoords.length() > 0)
		    {
		        int playerX=-1, playerY=-1;
		        boolean useXY = false;
		        
		        if (m_mxmlDesignPart.getMXMLDesignViewCommander().getInsertPosition() == -2)
		        {
		            useXY = true;
		            String [] coords = retCoords.split(","); //$NON-NLS-1$
		            playerX = (int)Float.parseFloat(coords[0]);
		            playerY = (int)Float.parseFloat(coords[1]);

		        }
		        
		        // Find the insertion point from the current IP
		        DesignModelSelection  insertionPoint = m_designViewController.getSelectionFromCurrentIP();
		        location = new InsertLocation(insertionPoint, useXY, playerX, playerY);
		    }
		}
		catch (Exception e)
		{
		    MXMLPlugin.log("Failed to get drop location after drag in expanded containers mode", e); //$NON-NLS-1$
		}
		
		return location;
	}
	
	/**
	 * The commander returns four comma-separated fields. The first field and the integer second
	 * field go to ipToSelection, and the last two are float coordinates; a negative second field
	 * sets useXY. For example "c1,-1,12.5,40" gives useXY true at (12.5, 40), while "c1,2,0,0"
	 * gives useXY false. receiveDragInsert is called even when the string is empty.
	 */
	private InsertLocation getExpandedDropLocation(int x, int y) 
	{
		String insertString; 
		String [] insertParams;
		InsertLocation location = null;
		DesignModelSelection position;
		int insertAfter;
		
		try
		{
		    insertString = m_mxmlDesignPart.getMXMLDesignViewCommander().getInsertLocation(x,y);
		    m_mxmlDesignPart.getMXMLDesignViewCommander().receiveDragInsert(x, y);
		    if (insertString.length() == 0)
		    	return null;
		    
		    insertParams = insertString.split(","); //$NON-NLS-1$
		    insertAfter = Integer.parseInt(insertParams[1]);
		    position = m_designViewController.ipToSelection(insertAfter, insertParams[0]);
		    location = new InsertLocation(position, insertAfter < 0, 
		    	Float.parseFloat(insertParams[2]), Float.parseFloat(insertParams[3]));
		}
		catch (Exception e)
		{
		    MXMLPlugin.log("Failed to get drop location after drag", e); //$NON-NLS-1$
		}
		
		return location;
	}	/**
	 * On windows the Ctrl-C, Ctrl-P, Ctrl-V, etc. actions need to be handled by the
	 * the platform and not the studio.
	 */
	private boolean platformHandlesTextEditCommand(Event inEvent) {
		// A non-zero keyCode means the action came from a keystroke. Menu calls and events built
		// with new Event() have keyCode 0, so they are handled here on every platform.
		if(inEvent.keyCode != 0 && Platform.getOS().equals(Platform.OS_WIN32)){
			return true;
		} else {
			return false;
		}
	}
    
    // Actions
    public void doCut(Event inEvent)
    {
        // In-place text editing comes first: the text cut goes only to an
        // MXMLDesignView4Controller, and only when the platform is not handling the keystroke;
        // other controllers do nothing then. Otherwise a loaded controller cuts the current
        // selection.
        if(myInPlaceEditorActive)
        {
        	if(m_designViewController instanceof MXMLDesignView4Controller &&
        			!platformHandlesTextEditCommand(inEvent)) {
        		((MXMLDesignView4Controller)m_designViewController).doTextCut();
        	}
        }
        else if (m_designViewController != null)
        {
            m_designViewController.cutSelection();
        }
    }
    
    /**
     * Same routing as doCut, for copy.
     */
    public void doCopy(Event inEvent)
    {
        if(myInPlaceEditorActive)
        {
        	if(m_designViewController instanceof MXMLDesignView4Controller &&
        			!platformHandlesTextEditCommand(inEvent)) {
        		((MXMLDesignView4Controller)m_designViewController).doTextCopy();
        	}
        }
        else if (m_designViewController != null)
        {
            m_designViewController.copySelection();
        }
    }

    /**
     * Uses m_contextWhere from the last context menu opened on a single selection, so it is
     * meaningful only when run from that menu.
     */
    public void doLabelEdit()
    {
        if (m_designViewController != null)
        {
            m_designViewController.openComponent(m_contextWhere, true);
        }
    }
    
    public void doFitToContent()
    {
        if (m_designViewController != null)
        {
            m_designViewController.fitToContent();
        }
    }
    
    /**
     * Read-only edit failures are silent; other ModelEditExceptions are logged.
     */
    public void doPaste(Event inEvent)
    {
        if(myInPlaceEditorActive)
        {
        	if(m_designViewController instanceof MXMLDesignView4Controller &&
        			!platformHandlesTextEditCommand(inEvent)) {
        		((MXMLDesignView4Controller)m_designViewController).doTextPaste();
        	}
        }
        else
        {
        	try
        	{
        		if (m_designViewController != null)
        		{
        			m_designViewController.pasteClipboard();
        		}
        	}
        	catch (ModelEditException e)
        	{
        		if (!e.isReadOnly())
        		{
                    MXMLPlugin.log("MXMLDesignEditor.doPaste ModelEditException ", e);
        		    e.printStackTrace();
        		}
        	}
        }
    }
    
    /**
     * There is no platform check here, so in-place delete goes straight to the text editor of an
     * MXMLDesignView4Controller.
     */
    public void doDelete()
    {
        if(myInPlaceEditorActive)
        {
        	if(m_designViewController instanceof MXMLDesignView4Controller)
        		((MXMLDesignView4Controller)m_designViewController).doTextDelete();
        }
        else if (m_designViewController != null)
        {
            m_designViewController.deleteSelection();
        }
    }    
    
    public void doSelectAll(Event inEvent)
    {
        if(myInPlaceEditorActive)
        {
        	if(m_designViewController instanceof MXMLDesignView4Controller &&
        			!platformHandlesTextEditCommand(inEvent)) {
        		((MXMLDesignView4Controller)m_designViewController).doTextSelectAll();
        	}
        }
        else if (m_designViewController != null)
        {
            m_designViewController.selectAll();
        }
    }

    /**
     * Copy needs any selection; Cut and Delete also need the first selected element to be
     * something other than the model root. For example, selecting only the root enables Copy and
     * disables Cut and Delete.
     */
    public void updateActionStates()
    {
        DesignModelSelection currentSelection = 
            getModel().getSelectionProvider().getSelection();
        boolean selectionExists = currentSelection.size() > 0;
        boolean rootSelected = 
            currentSelection.getFirstElement() == getModel().getRoot();
        
        m_dvCopyAction.setEnabled(selectionExists);
        m_dvCutAction.setEnabled(selectionExists && !rootSelected);
        m_dvDeleteAction.setEnabled(selectionExists && !rootSelected);
    }
    
    /**
     * When editing inline text in component we need to enable all menu items 
     * for keyboard operations on Windows. 
     */
    public void enableTextEditingActions()
    {
    	// Overrides the selection-based states of updateActionStates until its next run, which
    	// happens on the next model or selection change.
    	m_dvCopyAction.setEnabled(true);
    	m_dvCutAction.setEnabled(true);
    	m_dvDeleteAction.setEnabled(true);
    }
	
    /**
     * Asset managers for multi-platform projects are told to use the tooling library path.
     */
    public IAssetManager makeAssetManager(IDesignModel model) {
    	IAssetManager assetManager = DesignAssets.makeAssetManager(model);
    	assetManager.setUseToolingLibPath(withinMultiPlatformProject());
    	return assetManager;
    }
    
    /**
     * True only when the first selected element is the root, the root is a container or content
     * holder, and it is not an instance of either Application class or spark View. For example, a
     * selected Application root gives false.
     */
    private boolean isCustomCompRootContainer(DesignModelSelection inSelection)
    {
        IMXMLItem  rootItem;
        
        rootItem = getModel().getRoot();
        
        if(inSelection.getFirstElement() == rootItem)
        {
            if((rootItem instanceof IContainerInstance) || 
               (rootItem instanceof IContentHolder))
            {
                if((rootItem.isInstanceOf("spark.components.Application") ||  //$NON-NLS-1$
                    rootItem.isInstanceOf("mx.core.Application") || //$NON-NLS-1$
                    rootItem.isInstanceOf("spark.components.View")) ) //$NON-NLS-1$
                    { 
                    return false;
                    }
                else
                    return true;
            }
            else
                return false;
        }
        else
            return false;
    }


    protected void setInput(IEditorInput input)
    {
        // Input always comes from the parent MXMLEditor through getEditorInput.
        throw new UnsupportedOperationException("MXMLDesignEditor uses the MXMLEditor's input"); //$NON-NLS-1$
    }
        
    public IEditorInput getEditorInput()
    {
        return m_parentMXMLEditor.getEditorInput();
    }
    
    public IEditorPart getParentEditor()
    {
        return m_parentMXMLEditor;
    }

    
    @Override
	public void createPartControl(Composite parent)
    {
        // Only records the parent; initializePlayer builds the player part later, once the view is
        // needed.
        parent.setLayout(new FillLayout());
        m_parentComposite = parent;
    }
    
    /**
     * Builds the menu in a fixed order. First the edit actions; in-place editing stops there. Then
     * the modify actions, skin actions for a single selection on a Flex 4 or later SDK, label edit
     * and edit style, Fit To Content for a custom component root, the state-property action for
     * MXML 2009 or later, and Open Component when a custom component is selected. The controller
     * can suppress the whole menu.
     */
    protected void populateContextMenu(IMenuManager manager)
    {
        if(m_designViewController.isContextMenuSuppressed()) {
            return;
        } 
        
        manager.add(m_dvCutAction);
        manager.add(m_dvCopyAction);
        manager.add(m_dvPasteAction);
        manager.add(new Separator());
        manager.add(m_dvDeleteAction);
        manager.add(m_dvSelectAllAction);

        if (isInPlaceEditorActive()) {
    		return;
    	}

        if (m_modifyActions != null)
        {
            m_modifyActions.addContextualMenuItems(manager);
        }
        // Generate Skin / Edit Skin needs to be available in Flex 4
        
        DesignModelSelection selection = getModel().getSelectionProvider().getSelection();
        boolean isSingleSelection = selection.size() == 1;
       
       	// Any SDK at or above FLEX_VERSION_4 offers skin actions.
       	boolean canSkin = getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0;         
       	
	    	if (m_modifyActions != null && canSkin && isSingleSelection)
	    	{
	    	    manager.add(new Separator());
	    	    manager.add(m_modifyActions.getGenerateSkinAction());
	    	    manager.add(m_modifyActions.getEditSkinAction());
	    	}
	    	manager.add(new Separator()); 
            manager.add(m_dvLabelEditAction);        
            // m_modifyActions may not be attached yet.
            if (m_modifyActions != null)
                manager.add(m_modifyActions.getEditStyleAction());
        if (isCustomCompRootContainer(selection))
        {
            manager.add(m_fitToContentAction);
        }
        if (isEnhancedStatesSyntaxEnabled() && m_modifyActions != null)
        {
            manager.add(m_modifyActions.getMakeStatePropertiesGlobalAction());
        }
       	String customCompName = m_designViewController.getSelectedCustomComponentName();
       	if (customCompName != null)
       	{
       	    manager.add(new Separator());
       	    manager.add(m_dvOpenComponentAction);
       	}
            
    }    

	/**
	 * Unknown ids return null; the map holds the actions the constructor registered under their
	 * ActionFactory ids.
	 */
	public IAction getAction(String id) 
	{
		if(m_ActionMap.containsKey(id)) 
		{
			return m_ActionMap.get(id);
		}
		
		return null;
	}

    /**
     * Does nothing while a part exists. Otherwise it creates the part for the current SDK and Flex
     * 3 compatibility, then adds the zoom callback, a drop target for file, text and mode
     * transfers, a context menu, and key and focus listeners. A drop target failure is printed and
     * skipped, so the part still works without drag and drop.
     */
    private void initializePlayer() throws Exception
    {
        if (m_mxmlDesignPart != null)
            return;
        
        // Reset so isDesignSWFInitialized reports false until designPartInitialized is called for
        // the new part.
        m_designSWFInitialized = false;
        m_sdkVersion = getFlexSDK().getVersion();
        boolean compatibilityVersion3 = StyleSelector.isFlex3orFlex3Compatible(getProject().getProject());
        m_mxmlDesignPart = new MXMLDesignPart(m_parentComposite, SWT.NONE, m_sdkVersion, compatibilityVersion3);
        m_parentComposite.layout(true);
        m_mxmlDesignPart.getPlayerListenerHost().addPlayerListener(new DesignViewCallbacks());
        
        int operations = DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE;
        try
        {
	        DropTarget target = new DropTarget(m_mxmlDesignPart.getSWTFlashPlayerWidget(), operations);
	        
	        // Specify the transfer types accepted by the DropTarget
	        TextTransfer textTransfer = TextTransfer.getInstance(); 
	        FileTransfer fileTransfer = FileTransfer.getInstance();
	        ModeDragTransfer modeTransfer = ModeDragTransfer.getInstance();
	        Transfer[] types = {fileTransfer, textTransfer, modeTransfer};
	        target.setTransfer(types);
	        
	        DesignDropListener dropListener = new DesignDropListener();
	        target.addDropListener(dropListener);
        }
        catch (Exception e) 
        {                
            System.out.println(e.toString());
        }
        
        // Create Context Menu
        MenuManager manager = new MenuManager();
        // Runs each time the menu opens; on Windows the menu is suppressed during in-place text
        // editing.
        IMenuListener listener = new IMenuListener() {
            public void menuAboutToShow(IMenuManager menuManager) {
            	if (isInPlaceEditorActive() && Platform.getOS().equals(Platform.OS_WIN32)) {
            		return;
            	}
                
                DesignModelSelection selection = 
                    getModel().getSelectionProvider().getSelection();
                
                Display playerDisplay = m_mxmlDesignPart.getSWTFlashPlayerWidget().getDisplay();
                Point globalWhere = playerDisplay.getCursorLocation();
                Point localWhere = playerDisplay.map(null,m_mxmlDesignPart.getSWTFlashPlayerWidget(),globalWhere.x,globalWhere.y);
                
                IMXMLItem contextItem = m_mxmlDesignPart.
                    getMXMLDesignViewCommander().findItemHitBy(localWhere.x, localWhere.y);
                
                List<IMXMLItem> items = selection.getMXMLItems();
                
                // Opening the menu over an unselected item selects that item first, so the menu
                // acts on what is under the cursor; a point inside the current selection keeps it.
                if (contextItem != null && !items.contains(contextItem))
                {
                	if(isInPlaceEditorActive() && m_mxmlDesignPart.getMXMLDesignViewCommander() instanceof MXMLDesignView4Commander){
                		// Remove the in-place text editor popup for the previous selection
                		((MXMLDesignView4Commander)m_mxmlDesignPart.
                				getMXMLDesignViewCommander()).removePopUpTextEditor();
                	}
                    selection = new DesignModelSelection(contextItem);
                    getModel().getSelectionProvider().setSelection(selection);
                }
                
                populateContextMenu(menuManager);
                
                boolean enableEditText = false;
                // Label edit is enabled only for a single selection where the commander reports,
                // as the string "true", that the point can be edited.
                if (selection.size() == 1)
                {
                	m_contextWhere = localWhere;
                    
                    String canEdit = m_mxmlDesignPart.getMXMLDesignViewCommander().getExtensionCanEditField(m_contextWhere.x, m_contextWhere.y);
                    
                    enableEditText = Boolean.valueOf(canEdit).booleanValue();
                }
                m_dvLabelEditAction.setEnabled(enableEditText);
            }
        };
        // The manager clears its items before each show, so populateContextMenu rebuilds the menu
        // from the current state every time.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(listener);

        m_contextMenu = manager.createContextMenu(m_mxmlDesignPart.getSWTFlashPlayerWidget());
        m_mxmlDesignPart.getSWTFlashPlayerWidget().setMenu(m_contextMenu);
        
        addWidgetListeners();
    }
    
    private void addWidgetListeners() 
    {
        // Ignored during in-place editing. Ctrl expands containers temporarily, but only while a
        // drag move or insert is in progress. Esc hides menus, collapses containers and ends any
        // drag. Backspace deletes the selection, and Alt swaps the cursor when m_mode is 2.
        m_mxmlDesignPart.getSWTFlashPlayerWidget().
	        addKeyListener(new KeyAdapter() {
	            public void keyPressed(KeyEvent inEvent)
	            {
	            	if(isInPlaceEditorActive()) {
	            		return;
	            	}
	            	
	                if (inEvent.keyCode == SWT.CONTROL)
	                {
	                    if (toggleExpandAllowed())
	                        toggleExpandContainers(true);
	                } 
	                else if (inEvent.keyCode == SWT.ESC)
	                {
	                    hideMenus();
	                    expandContainers(false);
	                	terminateDrag();
	                }
	                else if (inEvent.keyCode == SWT.BS)
	                {
	                    m_dvDeleteAction.runWithEvent(new Event());
	                }
	                else if (inEvent.keyCode == SWT.ALT && m_mode == 2)
	                {
	                    updateCursor("IDC_ZOOMOUT"); //$NON-NLS-1$
	                }
	            }
	            
                public void keyReleased(KeyEvent inEvent)
                {
                	if(isInPlaceEditorActive()) {
	            		return;
	            	}
                	
                    // Releasing any key ends a temporary container toggle. Otherwise Esc on Mac OS
                    // X hides menus, and Alt restores the cursor when m_mode is 2.
                    if (m_containersToggled)
                        toggleExpandContainers(false);
                    else if (Platform.getOS().equals(Platform.OS_MACOSX) && inEvent.keyCode == SWT.ESC)
                        hideMenus();

                    else if (inEvent.keyCode == SWT.ALT && m_mode == 2)
	                {
	                    updateCursor("IDC_ZOOM"); //$NON-NLS-1$
	                }
                }    
	        });
        
        // Losing focus hides menus, ends drags and tells an MXMLDesignView4Commander, so no drag
        // or menu outlives the focus.
        m_mxmlDesignPart.getSWTFlashPlayerWidget().addFocusListener(new FocusAdapter() {
        	@Override
			public void focusLost(FocusEvent e) {
        		hideMenus();
        		terminateDrag();
        		broadcastFocusLost();
        	}
        });
    }

    /**
     * Entry point for creating the player. Nothing happens when design mode is off or a controller
     * already exists. With inCheckEditors set, another hidden editor may lose its player first so
     * the load limit holds. Failures are logged.
     */
    public void initializeDesignView(boolean inCheckEditors, boolean skinLoadingNeeded)
    {
    	
    	if (!getMXMLEditor().isDesignModeEnabled()) {
    		return;
    	}
    	
        if (m_designViewController != null) // already got it
            return;
        
        if (inCheckEditors)
            checkOpenEditors(false);
        
        try
        {
            initDesignView(skinLoadingNeeded);
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Failed to initialize Design View", e); //$NON-NLS-1$
        }
    }
    
    /**
     * Overload that renders skins first when that is needed.
     */
    public void initializeDesignView(boolean inCheckEditors)
    {
    	initializeDesignView(inCheckEditors, true);
    }
    
    /**
     * Does nothing during disposePlayer. It first leaves the waiting list. When skins are needed,
     * resetOptions may schedule an asset build and return true, and the player is then created
     * only after compilation ends. Otherwise the player and controller are created only if this
     * MXMLEditor is the active editor with its code or design page showing.
     */
    private void initDesignView(boolean skinLoadingNeeded) 
    throws Exception
    {
        if (inPlayerDispose) {
            return;
        }
    	if(isInPendingList)
    	{
    		removeFromPendingInitialization(this);
    	}
    	else
    	{
    		getMXMLEditor().resetDesignModeButtonEnabledImage();
    	}
    	
    	// If the skins are rendered first, the player is initialized
    	// once the asset compilation is over.
        if(skinLoadingNeeded)
        {
        	// Returning here leaves m_designViewController null; embeddedAssetCompilationOver
        	// later calls initializeDesignView(true) to finish.
        	if (resetOptions()) {
        		if (m_modifyActions != null) {
        			m_modifyOptionsNeedReset = false;
        		}
        		return;
        	}
        }
        
        // Check if the current editor is a design view. If not, dont load any player
        CodeAndDesignEditor activeEditor = null;
        IFlexEditor activeFlexEditor = EditorUtility.getActiveEditor();
        if(activeFlexEditor instanceof CodeAndDesignEditor){
        	activeEditor = (CodeAndDesignEditor) activeFlexEditor;
        }

        // An inactive editor gets no player now; a later setFocus or parentPageChanged creates it.
        if(activeEditor!= null && activeEditor == getMXMLEditor() && getMXMLEditor().isCodeOrDesignEditorActive())
        {
	        // If ModifyActions arrive later, setModifyActions resets them; if they are present
	        // now, no deferred reset is needed.
	        if (m_modifyActions == null)
	            m_modifyOptionsNeedReset = true; // Reset at first chance
	        else
	            m_modifyOptionsNeedReset = false;
	        
	        if (getProject() == null)
	            return; // Bail!
	        
	        initializePlayer();
	        m_designViewController = MXMLDesignViewFactory.createController(getModel(),
	            m_sdkVersion, m_mxmlDesignPart, this, getEmbedInstanceManager());
	        
	        // The controller is told that initialization started and what the compilation state
	        // is, before the part is bound to it.
	        if (m_designViewController != null)
	            initializeControllerStatus();
	        
	        m_mxmlDesignPart.setDesignViewController(m_designViewController);
	        if (m_setFocusPending)
	        {
	            m_mxmlDesignPart.getPlayerViewer().focusStage();
	            m_mxmlDesignPart.getPlayerViewer().focusKeyboard();
	            }
	        
	        // Theme design SWFs go to the new controller; getProject was checked for null above.
	        updateRuntimeStyleDeclarations(getProject());
        }
        
    }
    
    public void refreshDesignPart()
    {
    	// Skipped while inInitialization(true) is in effect; otherwise old problems are cleared
    	// and the skins and player are rebuilt.
    	if(isInInitialization)
    	{
    		return;
    	}
    	m_parentMXMLEditor.removeProblems();
    	refreshSkins();
    }
    
    // renders skins based on embedded assets and
    // recreates the player
    public boolean refreshSkins()
    {        
        // Register observers again..
        registerForDesignModeChangeNotifications();

    	// Returns true only when the asset build succeeded, and does nothing without both a part
    	// and a controller. The asset manager is reset and rebuilt, and the selection is frozen
    	// before the player is disposed and the model refreshed, so it can be recreated on the
    	// refreshed model. The build and new initialization run only while this editor's code or
    	// design page is active.
    	boolean retval = false;
    	
        if (m_mxmlDesignPart == null || m_designViewController == null) 
        {
            return retval;
        }
        
        getEmbedInstanceManager().reset();
        
        getEmbedInstanceManager().rebuild();
        
        // Computed after the rebuild, from the manager's current changed-assets state.
        int assetCompilationStatus = isAssetCompilationNeededWhileOpeningTheEditor();

        ModelSnapshot.FreezeDriedSelection fs =
            new ModelSnapshot.FreezeDriedSelection(getModel().getSelectionProvider().getSelection());

        // First dispose the player
        disposePlayer();

        getModel().refresh();
        
        // Create the embedded assets builder
        createEmbeddedAssetBuilder();
        EmbeddedAssetsSWFBuilder builder = currentBuilder; 
        // Registering this editor routes the builder's start and end callbacks to
        // assetCompilationStarted and assetCompilationCompleted.
        builder.registerCompilationNotifier(this);

        if(getMXMLEditor().isCodeOrDesignEditorActive()){
	        if (builder.build( (getMXMLEditor().isDesignEditorActive()), assetCompilationStatus,
                        getMXMLEditor().getTitle()))
	        {
	        	retval = true;
	            handleBuildSuccess(builder);
	        } else 
	        {
	            handleBuildFailure( builder );
	        }
	
	        // false skips checkOpenEditors. The controller was disposed above, so a new one is
	        // created here when the editor is active.
	        initializeDesignView(false);
	        
	        if (getMXMLEditor().isDesignEditorActive())
	        	getModel().getSelectionProvider().setSelection(fs.recreate(getModel()));
        }        
        
        return retval;
    }
    
    /**
     * Tears down the controller, then the part, and resets the expansion state and overlays. While
     * inPlayerDispose is set, setFocus and initDesignView do not build a new player. With nothing
     * loaded, only the flags and statics are reset.
     */
    public void disposePlayer()
    {
        inPlayerDispose = true;
        if(m_designViewController != null) 
        {
            m_designViewController.dispose();
            m_designViewController = null;
        }
        
        if (m_mxmlDesignPart != null)
        {
            m_mxmlDesignPart.dispose();
            m_mxmlDesignPart = null;
        }
        
        m_containersExpanded = false;
        m_parentMXMLEditor.setOverlaysShowing(false);
        
        DesignSurface.resetStatics();
        inPlayerDispose = false;
    }
    
    /*
     * returns true if the reset action has initialized the skin compilation 
     */
    public boolean resetOptions()
    {
    	// Returns whether renderSkinsOnOpen scheduled an asset build; ModifyActions are reset
    	// either way.
    	boolean result = renderSkinsOnOpen();
        
        if(m_modifyActions != null)
        {
            m_modifyActions.reset();
        }
        return result;
    }
    
    private void createEmbeddedAssetBuilder()
    {
    	// The previous builder is detached before it is replaced. The new builder starts with the
    	// in-progress flag cleared, and the controller is told so.
    	if(currentBuilder != null){
    		currentBuilder.unRegisterCompilationNotifier();
    	}
        currentBuilder = new EmbeddedAssetsSWFBuilder(getEmbedInstanceManager());
        // Reset the compilation status known to the controller
        assetCompilationThreadInProgress = false;
        sendCompilationSatausToController();
    }
    
    /**
     * The assert checks that the controller and this part share one asset manager; it runs only
     * with assertions enabled.
     */
    public IAssetManager getEmbedInstanceManager()
    {
        // this two should be in synch
        assert m_designViewController == null || 
            m_designViewController.getEmbedInstanceManager() == super.getEmbedInstanceManager();
        return super.getEmbedInstanceManager();
    }

    private void detachListeners()
    {
    	FlexProjectCore.getDefault().removeProjectListener(this);
        detachModelListeners();
        if (myResourceListener != null)
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(myResourceListener);
            myResourceListener = null;
        }
        unregisterDesignModeChangeNotifications();
    }

    private void detachModelListeners()
    {
        if (getModel() != null)
        {
            if (m_undoListener != null)
            {
                if (getModel() instanceof IStatefulMXMLModel)
                    ((IStatefulMXMLModel)getModel()).getBaseModel().removeModelListener(m_undoListener);
                else
                    getModel().removeModelListener(m_undoListener);
                m_undoListener = null;
            }            
            
            if (m_modelListener != null)
            {
                getModel().getSelectionProvider().removeSelectionChangedListener(m_modelListener);
                getModel().removeModelListener(m_modelListener);        
                m_modelListener = null;
            }
        }
    }
    
    @Override
	public void setFocus() 
    {
        // Focusing also creates the design view if needed, with the load check. If the player
        // widget is still absent or disposed, for example while skins compile, the request is
        // remembered and initDesignView applies it.
        super.setFocus();
        if (!inPlayerDispose) {
        	initializeDesignView(true);
        }
        if (m_mxmlDesignPart != null && m_mxmlDesignPart.getSWTFlashPlayerWidget() != null && 
        		!m_mxmlDesignPart.getSWTFlashPlayerWidget().isDisposed())
        {
            m_mxmlDesignPart.getPlayerViewer().focusStage();
            if (m_designViewController != null)
                DesignViewDebug.ourActiveSurface = m_designViewController.getDesignSurface();
        }
        else
            m_setFocusPending = true;
    }
    
    public void setFocusToEditor()
    {
         setFocus();
    }
    
    public MXMLDesignPart getDesignView8()
    {
        return m_mxmlDesignPart;
    }
    
    public void designPartInitialized()
    {
        m_designSWFInitialized = true;
    }
    
    public boolean isDesignSWFInitialized()
    {
        return m_designSWFInitialized;
    }
    
    public boolean isDesignViewReady()
    {
        return m_designViewController != null ? 
                m_designViewController.isDesignViewReady() : false;
    }
    
    public void designViewReady()
    {
        // Called once the view is ready: the skin actions are enabled or disabled for the new
        // state, and the parent editor is notified.
        updateActions();
        getMXMLEditor().notifyDesignViewReady();
    }
    
    public IMXMLDesignViewController getController()
    {
        return m_designViewController;
    }
 
    private void updateActions()
    {
        if (m_modifyActions != null)
        {
            m_modifyActions.getGenerateSkinAction().setEnabled(isGenerateSkinEnabled());
            m_modifyActions.getEditSkinAction().setEnabled(isSkinEditEnabled());
        }
    }
    
    @Override
	public void dispose()
    {       
    	// Leaves the global list first, so checkOpenEditors and bulk disposal stop seeing this
    	// editor, then detaches the listeners before disposing the player.
    	s_designEditorList.remove(this);
        
    	// remove all listeners first
        detachListeners();
        disposePlayer();
        
        if (fListeners != null)
        {
        	fListeners.clear();
        	fListeners = null;
        }
        if (m_modifyActions != null)
        {
            m_modifyActions = null;
        }
        
        
        DesignViewDebug.ourActiveSurface = null;
        FlexProjectCore.getDefault().removeProjectListener(this);
        super.dispose();
    }
    
    
    public void editorClosing()
    {
    	removeFromPendingInitialization(this);
    }
    
    public void editorHidden()
    {
        isVisible = false;
        // A hidden editor's player is slowed to 0.1 frames per second.
        if (m_mxmlDesignPart != null)
            m_mxmlDesignPart.getDesignViewCommander().setFrameRate(.1);
    }
    
    public void editorVisible()
    {
        isVisible = true;
        if (m_mxmlDesignPart != null)
        {
            // 24 frames per second when this is the parent's active page, otherwise 1.
            m_mxmlDesignPart.getDesignViewCommander().setFrameRate(
                m_parentMXMLEditor.getActiveEditor() == this ? 24.0 : 1.0);
        }
    }
    
    public void updateCursor(String curTypeStr) 
    {
        // Needs a loaded part; the cursor name is passed to DesignCursors unchanged.
        Control theControl =  m_mxmlDesignPart.getSWTFlashPlayerWidget();        
        DesignCursors.setCursor(curTypeStr, theControl);
    }
    
    public void setModifyActions(ModifyActions inModifyActions)
    {
        m_modifyActions = inModifyActions;
        
        // Completes the reset that initDesignView deferred because the actions were not yet
        // attached.
        if (m_modifyActions != null && m_modifyOptionsNeedReset)
        {
            m_modifyOptionsNeedReset = false;
            m_modifyActions.reset();
        }
    }
    
    /**
     * A negative width or height means keep that dimension. For example, bounds 100x150 with width
     * -1 and height 200 give a new size of (100, 200) and a delta of (0, 50), and the two flags
     * tell the controller that only the height changed. An absolutely positioned child passes its
     * current x and y with zero delta so its position holds; otherwise the location is null.
     */
    public void changeComponentSize(IComponentInstance inComponent, 
                                    float inNewWidth, float inNewHeight)
    {
        FloatRectangle bounds = getItemLocalBounds(inComponent);
        FloatPoint newSize = new FloatPoint(inNewWidth < 0 ? bounds.width : inNewWidth, 
                                            inNewHeight < 0 ? bounds.height : inNewHeight);
        FloatPoint deltaSize = new FloatPoint(inNewWidth < 0 ? 0 : inNewWidth - bounds.width, 
                                              inNewHeight < 0 ? 0 : inNewHeight - bounds.height);        
        FloatPoint newLocation = null, deltaLocation = null;
        
        if (inComponent.getParent() instanceof IComponentInstance &&
            usesAbsolutePositioning((IComponentInstance)inComponent.getParent(), inComponent))
        {
            newLocation = new FloatPoint(bounds.x, bounds.y);
            deltaLocation = new FloatPoint(0, 0);
        }
        
        m_designViewController.changeComponentBounds(inComponent, newSize, deltaSize, 
                                                    newLocation, deltaLocation, 
                                                    inNewWidth >= 0, inNewHeight >= 0);
    }
    
    public void changeComponentPercentWidth(IComponentInstance inComponent, 
                                            float inNewWidth, float inNewPercentWidth)
    {
        changeComponentSize(inComponent, inNewWidth, -1);        
        
        // The percent value is written only when the component already has a width property; it is
        // formatted with stripPointZero and followed by a percent sign.
        if (inComponent.getProperty("width") != null) //$NON-NLS-1$
        {
            try
            {
                inComponent.setProperty("width", MXMLUtils.stripPointZero(String.valueOf(inNewPercentWidth)) + "%"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (ModelEditException inEx)
            {
                if (!inEx.isReadOnly())
                {
                    MXMLPlugin.log("Failed to set percent width", inEx);
                }
            }
        }
    }
    
    public void changeComponentPercentHeight(IComponentInstance inComponent, 
                                             float inNewHeight, float inNewPercentHeight)
    {
        changeComponentSize(inComponent, -1, inNewHeight);        
        
        if (inComponent.getProperty("height") != null) //$NON-NLS-1$
        {
            try
            {
                inComponent.setProperty("height", MXMLUtils.stripPointZero(String.valueOf(inNewPercentHeight)) + "%"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (ModelEditException inEx)
            {
                if (!inEx.isReadOnly())
                {
                    MXMLPlugin.log("Failed to set percent height", inEx);
                }
            }
        }
    }
    
    public void changeComponentXLocation(IComponentInstance inComponent, float inNewX)
    {
        // The other coordinate is read from the player as a string, so the part must be loaded;
        // the empty string returned without a part does not parse as a float. The controller may
        // refuse the move before ConstraintsModel applies it.
        float y = Float.parseFloat(getItemProperty(inComponent, "y")); //$NON-NLS-1$
        DesignModelSelection selection = new DesignModelSelection(inComponent);
        FloatPoint [] location = new FloatPoint[1];
        location[0] = new FloatPoint(inNewX, y);
        if (!m_designViewController.okToChangePosition(selection, location))
            return;

        try
        {
            ConstraintsModel cModel = new ConstraintsModel(inComponent, this);
            cModel.applyPositionChange(inNewX, y);
        }
        catch (ModelEditException inEx)
        {
            if (!inEx.isReadOnly())
            {
                MXMLPlugin.log("Failed to set x location of component", inEx);
            }
        }
    }
    
    public void changeComponentYLocation(IComponentInstance inComponent, float inNewY)
    {
        // Same as changeComponentXLocation, with the roles of x and y swapped.
        float x = Float.parseFloat(getItemProperty(inComponent, "x")); //$NON-NLS-1$
        DesignModelSelection selection = new DesignModelSelection(inComponent);
        FloatPoint [] location = new FloatPoint[1];
        location[0] = new FloatPoint(x, inNewY);
        if (!m_designViewController.okToChangePosition(selection, location))
            return;
        
        try
        {
            ConstraintsModel cModel = new ConstraintsModel(inComponent, this);
            cModel.applyPositionChange(x, inNewY);
        }
        catch (ModelEditException inEx)
        {
            if (!inEx.isReadOnly())
            {
                MXMLPlugin.log("Failed to set y location of component", inEx);
            }
        }
    }
    
    public void showContainerBorders(boolean inShowBorders)
    {
    	if (m_mxmlDesignPart != null)
            m_designViewController.showContainerBorders(inShowBorders);
    }

    /**
     * Each of these realloc and sizing methods resolves the id in the model and walks up to the
     * nearest IContainerInstance ancestor, which the commander needs. The id must exist and such
     * an ancestor must exist, or the walk dereferences null.
     */
    public void handleReallocOfColumnWhenChangingToPercentage(
		String colID, String oldWidth, String newWidth, boolean draggingPerc)
    {
    	if (m_mxmlDesignPart == null)
    		return;

    	IMXMLItem col, parent;
    	
    	col = getModel().findItemByID(colID);
    	parent = col.getParent();
    	while (!(parent instanceof IContainerInstance))
    		parent = parent.getParent();
    	
    	m_mxmlDesignPart.getMXMLDesignViewCommander().handleReallocOfColumnWhenChangingToPercentage(
    		colID, parent, oldWidth, newWidth, draggingPerc);
    }
    

    /**
     * Same as the column variant; the colID parameter names a row here.
     */
    public void handleReallocOfRowWhenChangingToPercentage(
                String colID, String oldWidth, String newWidth, boolean draggingPerc)
    {
        if (m_mxmlDesignPart == null)
                return;

        IMXMLItem col, parent;
        
        col = getModel().findItemByID(colID);
        parent = col.getParent();
        while (!(parent instanceof IContainerInstance))
                parent = parent.getParent();
        
        m_mxmlDesignPart.getMXMLDesignViewCommander().handleReallocOfRowWhenChangingToPercentage(
                colID, parent, oldWidth, newWidth, draggingPerc);
    }

    public void handleReallocOfColumnWhenChangingToFixed(String colID,
			String oldWidth, String newWidth, boolean draggingPerc)
    {
    	if (m_mxmlDesignPart == null)
    		return;

    	IMXMLItem col, parent;
    	
    	col = getModel().findItemByID(colID);
    	parent = col.getParent();
    	while (!(parent instanceof IContainerInstance))
    		parent = parent.getParent();
    	
    	m_mxmlDesignPart.getMXMLDesignViewCommander().handleReallocOfColumnWhenChangingToFixed(
    		colID, parent, oldWidth, newWidth, draggingPerc);
     }

    public void handleReallocOfRowWhenChangingToFixed(String colID,
                        String oldWidth, String newWidth, boolean draggingPerc)
    {
        if (m_mxmlDesignPart == null)
                return;

        IMXMLItem col, parent;
        
        col = getModel().findItemByID(colID);
        parent = col.getParent();
        while (!(parent instanceof IContainerInstance))
                parent = parent.getParent();
        
        m_mxmlDesignPart.getMXMLDesignViewCommander().handleReallocOfRowWhenChangingToFixed(
                colID, parent, oldWidth, newWidth, draggingPerc);
     }
    
    public void handleColumnSizingChange(int index, String colID)
    {
        if (m_mxmlDesignPart == null)
                return;
        
        IMXMLItem col, parent;
        
        col = getModel().findItemByID(colID);
        parent = col.getParent();
        while (!(parent instanceof IContainerInstance))
                parent = parent.getParent();
        m_mxmlDesignPart.getMXMLDesignViewCommander().handleColumnSizingChange(
        		index, colID, parent);
     }

    public void handleRowSizingChange(int index, String rowID)
    {
        if (m_mxmlDesignPart == null)
                return;
        
        IMXMLItem row, parent;
        
        row = getModel().findItemByID(rowID);
        parent = row.getParent();
        while (!(parent instanceof IContainerInstance))
                parent = parent.getParent();
        
        m_mxmlDesignPart.getMXMLDesignViewCommander().handleRowSizingChange(
                index, rowID, parent);
     }

    /**
     * Changes the lasting expansion only when the state differs. Expanding an invalid model is
     * refused; collapsing is not. The flag and overlays change only when the commander confirms.
     */
    public void expandContainers(boolean inExpand)
    {
    	if (m_mxmlDesignPart == null)
    		return;

    	if (m_containersExpanded != inExpand)
        {
    		if (inExpand && !getModel().isValid()) 
            {
                return;
            }
    		
            if (m_mxmlDesignPart.getMXMLDesignViewCommander().expandContainers(inExpand))
            {
            	m_containersExpanded = inExpand;
            	m_parentMXMLEditor.setOverlaysShowing(m_containersExpanded);
            }
        }
    }

    /**
     * Temporary flip: true shows the opposite of the lasting state and false restores it. For
     * example, with m_containersExpanded false, toggle(true) expands and toggle(false) collapses
     * again; the lasting flag is not touched.
     */
    public void toggleExpandContainers(boolean inToggle)
    {
    	if (m_mxmlDesignPart == null)
    		return;

    	if (!getModel().isValid()) 
        {
            return;
        }
    	
        m_containersToggled = inToggle;
        m_mxmlDesignPart.getMXMLDesignViewCommander().expandContainers(inToggle ? !m_containersExpanded : m_containersExpanded);
    }

    /**
     * Toggling is offered only during a drag move or insert.
     */
    private boolean toggleExpandAllowed()
    {
    	if (m_mxmlDesignPart == null)
    		return false;

    	return m_mxmlDesignPart.getMXMLDesignViewCommander().isDragMoveOrInsertInProgress();
    }

    /**
     * On Mac OS X the key is read from the native modifier mask, so inEvent may be null there. On
     * Windows a drag whose operation is copy counts as the key held. Other platforms leave the
     * flag unchanged.
     */
    public void checkToggleKey(DropTargetEvent inEvent)
    {
        if (NativeControl.isMacOSX())
            m_toggleKeyIsDown = (NativeControl.getCurrentEventKeyModifiers() & 0x40000) != 0;
        else if (NativeControl.isWin32())
            m_toggleKeyIsDown = inEvent.detail == DND.DROP_COPY;
    }
    
    private void hideMenus()
    {
    	if (m_mxmlDesignPart == null)
    		return;

    	m_mxmlDesignPart.getMXMLDesignViewCommander().hideMenus();
    }
    
    public void dragOverDesignView()
    {
        // Polled during drags on Mac OS X; the null event is allowed because that branch of
        // checkToggleKey does not read it.
        if (NativeControl.isMacOSX() && toggleExpandAllowed())
        {
            checkToggleKey(null);
            if (m_containersToggled != m_toggleKeyIsDown)
                toggleExpandContainers(m_toggleKeyIsDown);
        }
    }
    
    public void containersNotExpanded()
    {
    	// Called when the view collapses containers by itself, keeping the flag and the overlays
    	// in line.
    	m_containersExpanded = false;
        m_parentMXMLEditor.setOverlaysShowing(false);
    }
    
    public boolean areContainersExpanded()
    {
        return m_containersExpanded;
    }

    public void enableConstraints(boolean enabled)
    {
		if (m_mxmlDesignPart != null)
			m_mxmlDesignPart.getMXMLDesignViewCommander().showConstraints(enabled);
	}

	private void terminateDrag()
    {
    	if (m_mxmlDesignPart != null)
    		m_mxmlDesignPart.getMXMLDesignViewCommander().terminateDrag();
    }
	
	private void broadcastFocusLost() {
		if(m_mxmlDesignPart != null && 
				m_mxmlDesignPart.getMXMLDesignViewCommander() instanceof MXMLDesignView4Commander) {
			((MXMLDesignView4Commander)m_mxmlDesignPart.getMXMLDesignViewCommander()).focusLost();
		}
	}
	
    public void handleDoubleClick(String inX, String inY)
    {
        try
        {
        	// The coordinates arrive as strings; parse failures are logged.
        	m_mxmlDesignPart.getMXMLDesignViewCommander().handleDoubleClick(Integer.parseInt(inX), Integer.parseInt(inY));
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("Handle double click failed", inEx);
        }
    }
    
    public void setCenterSelection(boolean centerSelection) 
	{
		m_centerSelection = centerSelection;
	}

	public boolean getCenterSelection() 
	{
		return m_centerSelection;
	}

	public Point getCenterPoint() 
	{
		return m_centerPoint;
	}
	
	public void setCenterPoint(Point point)
	{
		m_centerPoint = point;
	}

    /* *********
     * Methods added to check render skins on opening a file
     ********* */
    private boolean renderSkinsOnOpen(){
    	
    	// Returns true when an asset build is already pending or has just been scheduled, which
    	// tells initDesignView to wait. With no compilation needed it returns false and schedules
    	// nothing.
    	if(rebuildInProgress){
    		return true;
    	}
    	
    	// Register observers again..
        registerForDesignModeChangeNotifications();

    	boolean result = false;
    	final int assetCompilationDetails = isAssetCompilationNeededWhileOpeningTheEditor();
        boolean assetCompilationNeededWhileOpeningTheEditor = assetCompilationDetails != 0;
        
        if (!assetCompilationNeededWhileOpeningTheEditor)
        	return result;
        
        Display display = PlatformUI.getWorkbench().getDisplay();
        if(display!=null){

        	result = true;
        	rebuildInProgress = true;
            // The build runs in a later UI event; if the editor's pages are no longer active by
            // then, the run ends without building.
            display.asyncExec(new Runnable() {
				@Override
				public void run(){
					if(!getMXMLEditor().isCodeOrDesignEditorActive()){
						return;
					}
					boolean rebuildSucceeded = false;
			    	createEmbeddedAssetBuilder();
			        EmbeddedAssetsSWFBuilder builder =  currentBuilder;
			        try{
			        	builder.registerCompilationNotifier(MXMLDesignEditor.this);
			        	rebuildSucceeded = builder.build(getMXMLEditor().isDesignEditorActive(), assetCompilationDetails, getMXMLEditor().getTitle());
						if (!rebuildSucceeded) {
							handleBuildFailure(builder);
						} else {
							handleBuildSuccess(builder);
						}
					}
					catch(Exception e){
						GlobalLog.log(null, e);
						rebuildInProgress = false;
					}
					finally{
						// The player is disposed after the build. If no compilation thread is
						// running, the end of compilation is handled here; otherwise
						// assetCompilationCompleted handles it when the thread ends.
						disposePlayer();
						if(!assetCompilationThreadInProgress){
				    		embeddedAssetCompilationOver(rebuildSucceeded);
				    	}
					}
				}
			});
        }
        return result;
    }
    

	/**
	 * Records success or failure in the problems view, clears the changed-assets flag, ends the
	 * rebuild and initializes the design view with the load check.
	 */
	private void embeddedAssetCompilationOver(boolean status) {
		if(!status){
			handleBuildFailure(currentBuilder);
		}else{
			handleBuildSuccess(currentBuilder);
		}
		getEmbedInstanceManager().clearAssetsChanged();
		rebuildInProgress = false;
		initializeDesignView(true);
	}

    /**
     * Unloads the player of one hidden design editor when too many players are loaded.
     * @param newCompilationCheckNeeded whether editors with a running asset compilation count as loaded
     * @return false if the player could not be unloaded because its asset compilation is running
     */
    private static boolean checkOpenEditors(boolean newCompilationCheckNeeded)
	{
		// The limit defaults to 4 and is written back to the dialog settings when it is absent or
		// invalid; values below 2 are raised to 2.
		int loadLimit = 4;
		IDialogSettings settings = 
			MXMLPlugin.getDefault().getDialogSettings().getSection(
				MXMLDesignEditor.class.getName());
		String limitSetting = null;
		
		if (settings != null)
		{
			limitSetting = settings.get("PlayerLoadLimit"); //$NON-NLS-1$
			if (limitSetting != null)
			{
				try
				{
					loadLimit = Integer.parseInt(limitSetting);
					if (loadLimit < 2)
						loadLimit = 2;
				}
				catch (NumberFormatException ex)
				{
					MXMLPlugin.log("Illegal value for the setting PlayerLoadLimit", ex); //$NON-NLS-1$
					limitSetting = null;
				}
			}
		}
		
		if (limitSetting == null)
		{
			settings = MXMLPlugin.getDefault().getDialogSettings().addNewSection(
				MXMLDesignEditor.class.getName());
			settings.put("PlayerLoadLimit", loadLimit); //$NON-NLS-1$
		}
		
		int loadedEditors = 0;
	    MXMLDesignEditor editor, editorToUnload = null;
	    int editorCount = s_designEditorList.size();
	    
	    // With no more than loadLimit editors registered, nothing is unloaded.
	    if (editorCount <= loadLimit)
	    	return true;
	    
	    // Candidates are loaded editors, meaning those with a controller, or with a running
	    // compilation when newCompilationCheckNeeded is set. A visible one counts toward
	    // loadedEditors but is never picked. A later hidden editor replaces the candidate when the
	    // candidate's compilation runs (with the check on), when its own design page is inactive
	    // while the candidate's is active, when it was left more than 15 minutes earlier, or when
	    // it shows fewer MXML items. An editor with a running compilation never replaces a
	    // candidate.
	    for (int i = 0; i < editorCount; ++i)
	    {
			editor = s_designEditorList.get(i);
	        if (editor.m_designViewController != null || 
	        	(newCompilationCheckNeeded && editor.isAssetCompilationInProgress()))
	        {
	        	++loadedEditors;
		        
		        try
		        {
		        	if (editor.m_parentComposite.isVisible())
		        		continue;
		        }
		        catch (Exception inEx)
		        {
		        	continue;
		        }
		        
	            if (editorToUnload == null)
	                editorToUnload = editor;
	            else if (editor.isAssetCompilationInProgress())
	                continue;
	            else if (newCompilationCheckNeeded && editorToUnload.isAssetCompilationInProgress())
	                editorToUnload = editor;
	            else if (!editor.m_parentMXMLEditor.isDesignEditorActive() &&
	                     editorToUnload.m_parentMXMLEditor.isDesignEditorActive())
	                editorToUnload = editor;
	            else if (editor.m_pageOutTime + 1000*60*15 < editorToUnload.m_pageOutTime)
	                editorToUnload = editor;
	            else if (editor.m_designViewController != null &&
	            		editor.m_designViewController.getMXMLItemCount() < 
	                        editorToUnload.m_designViewController.getMXMLItemCount())
	                editorToUnload = editor;
	        }
	    }
	    
	    // Example: limit 4, six editors registered, four of them with controllers and one visible.
	    // loadedEditors is 4, so one hidden candidate is disposed. If that candidate's compilation
	    // is still running and the check is on, false tells the caller to queue its editor
	    // instead.
	    if (editorToUnload != null && loadedEditors >= loadLimit)
	    {
	    	/**
	    	 *  If new asset compilation is needed, and if the asset compilation process is
	    	 *  running for this editor, we can't unload the player. 
	    	 *  We need to wait for asset compilation to finish and then try again.
	    	 */
	    	if (newCompilationCheckNeeded && editorToUnload.isAssetCompilationInProgress())
	    		return false; // We need to try again.
	    	editorToUnload.disposePlayer();
	    }
	    return true;
	}
    
    public boolean unloadPlayerWithError()
	{
		// Returns true when nothing is loaded or disposal was scheduled, and false when the editor
		// is visible or has no display. Visibility is checked again when the disposal runs.
		if (m_designViewController == null)
			return true;
		
		if (m_parentComposite.isVisible())
			return false;
		
		Display display = m_parentComposite.getDisplay();
		if (display == null)
			return false;
			
		display.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				if (!m_parentComposite.isVisible())
					disposePlayer();
			}
		});
		
		return true;
	}

	@Override
	public void refreshDesignView() 
	{
		// Does nothing without a controller. Both branches are posted with asyncExec, so a caller
		// on the UI thread returns before the rebuild or disposal.
		if (m_designViewController == null)
			return;
		m_parentMXMLEditor.removeProblems();
		Display display = this.getDesignPart().getPlayerControl().getDisplay();
		
		// if the editor is visible then the player needs to be refreshed, otherwise unloaded
    	
        if(m_parentComposite.isVisible()){
    		display.asyncExec(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{
    				refreshSkins();
    			}
    		});
    	}
    	else{
    		display.asyncExec(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{
    				disposePlayer();
    			}
    		});
    	}
	}
	
    public void enableSnapping(boolean bSnap)
    {
    	if (m_mxmlDesignPart ==  null)
    		return;
    	
    	this.m_mxmlDesignPart.getMXMLDesignViewCommander().showAlignmentGuides(bSnap);    	
    }
    
    public String getDesignID(IMXMLItem inItem)
    {
         return m_designViewController.getDesignId(inItem);
    }

    public Point getViewOrigin()
    {
        if (m_mxmlDesignPart == null)
            return null;
        
        return m_mxmlDesignPart.getViewOrigin();
    }

    /**
     * Caps the zoom so the larger dimension times the zoom stays within 4000 pixels: 2000 px caps
     * it at 200% and 8000 px at 50%. A zero or negative size sets no cap.
     */
    public void adjustZoom(float newX, float newY) {
        float largestDim = Math.max(newX, newY);
        if( largestDim > 0 )
        {
            int maxZoom = Math.round((4000 / largestDim) * 100);
    	    if (getMagnificationPercent() > maxZoom)
    		    zoomToPercent(maxZoom);
        }
	}

    /**
     * m_mode is stored before the commander and cursor are updated. Failures, including an absent
     * part, are printed and leave m_mode set.
     */
    public void setMode(int mode)
    {
        try
        {
        	m_mode = mode;
        	this.getDesignPart().getDesignViewCommander().setMode(mode);
        	cursorModeChange(mode);
        }
		catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    

	/**
	 * Deferred with asyncExec; the part may be gone by then, so it is checked again inside.
	 */
	public void centerSelection() 
	{
		if (this.getDesignPart() != null)
		{
			final Display display = this.getDesignPart().getPlayerControl().getDisplay();
			display.asyncExec(new Runnable() 
			{
				@Override
				public void run() 
				{
					ISelection curSelection = getDesignModel().getSelectionProvider().getSelection();
					if ((curSelection != null))
					{
						if (getMXMLDesignPart() != null)
							getMXMLDesignPart().centerSelection();
					}
				}
			});
		}
	}
	
	public void scroll(int deltaX, int deltaY)
	{
		this.getDesignPart().autoScroll(Integer.toString(deltaX), Integer.toString(deltaY));
	}

    /**
     * Zooms the commander, then resizes the root view with automatic root sizing switched off for
     * that call. A zoom other than 100 with no point (-1, -1) centers the selection. Otherwise the
     * given point is stored and centered, and at 100% with no point an MXMLDesignView4Commander
     * also scrolls to the origin.
     */
    private void doZoom(int inPercent, int inX, int inY)
    {
        if (this.getDesignPart() == null)
            return;
        
        this.getDesignPart().getDesignViewCommander().zoomIn(inPercent);
        m_designViewController.setAdjustRootSize(false);
        m_designViewController.setRootViewSizeForZoom();
        m_designViewController.setAdjustRootSize(true);
         
         if (inPercent != 100 && inX == -1 && inY == -1)
         {
             setCenterSelection(true);
             centerSelection();
         }
         else
         {
             m_centerPoint = new Point(inX, inY);
             centerXY(inX, inY);
             if (inX == -1 && inY == -1 && m_mxmlDesignPart.getMXMLDesignViewCommander() instanceof MXMLDesignView4Commander)
                 ((MXMLDesignView4Commander)m_mxmlDesignPart.getMXMLDesignViewCommander()).setScrollPosition(0, 0);
         }
         
         zoomApplied(inPercent);
         magnificationChanged();
    }

    // Limit the zoom so that the largest root dimension stays within 4000 pixels.
    protected void zoomToPercent(int inPercent, int inX, int inY)
    {
        // Example: a 1000x3000 root caps the zoom at 133%, so a request for 200 becomes 133.
        FloatPoint size = getRootSize();
        float largestDim = Math.max(size.x, size.y);
        if( largestDim > 0 )
        {
            int maxZoom = Math.round((4000 / largestDim) * 100);
            if (inPercent > maxZoom){
                inPercent = maxZoom;
            }
        }
        
        doZoom(inPercent, inX, inY);

    }
    
    @Override
    public void zoomFitWindow() {
    	
    	super.zoomFitWindow();
    	
    	// The fit scale is the smaller of the width and height ratios, divided by the commander's
    	// UI scale factor for an MXMLDesignView4Controller. For example, an 800x600 view and a
    	// 1600x900 root give min(0.5, 0.667) = 0.5, which is 50% at factor 1.0 or 25% at factor
    	// 2.0; the 4000-pixel cap then applies.
    	FloatPoint viewSize = getDesignPart().getAvailableViewSize();
        FloatPoint rootSize = getMXMLDesignPart().getMXMLDesignViewCommander().getRootSize();

        double uiScaleFactor = 1.0;
        if (m_designViewController instanceof MXMLDesignView4Controller)
        	uiScaleFactor = ((MXMLDesignView4Controller)m_designViewController).getDesignSurface().getCommander().getUIScaleFactor();
        
		float newScale = Math.min(viewSize.x / rootSize.x, viewSize.y / rootSize.y);
		int zoomPercent = (int) Math.round(newScale * 100.0f / uiScaleFactor);
		
		zoomToPercent(zoomPercent, -1, -1);
		endSpecialZoom();
    }
    
    @Override
    public void zoomToPhysicalSize() {
    	
    	// Applies only to documents with a configuration manager. The percent is computed in
    	// integer arithmetic before rounding: a 96 DPI screen and a 160 PPI device give 9600 / 160
    	// = 60%.
    	ConfigurationManager configMgr = getConfigurationManager();
    	if (configMgr != null) {
    		
    		super.zoomToPhysicalSize();
    		
            int devicePPI = configMgr.getDevicePPI();
            Control playerControl = getDesignPart().getPlayerControl();
            Point globalPoint = playerControl.toDisplay(0, 0);
            int physicalDPI = PlayerNatives.GetScreenPhysicalDPI(globalPoint.x, globalPoint.y);
            int zoomPercent = Math.round( 100 * physicalDPI/devicePPI );
            
            zoomToPercent(zoomPercent, -1, -1);
            endSpecialZoom();
    	}
    }
    
    /**
     * Inside the deferred run, the point is converted to global player coordinates relative to the
     * model root and then truncated to ints.
     */
    public void centerXY(final int inX, final int inY) 
    {
		if (this.getDesignPart() != null)
		{
			final Display display = this.getDesignPart().getPlayerControl().getDisplay();
			display.asyncExec(new Runnable() 
			{
				@Override
				public void run() 
				{
					FloatPoint globalPoint = getGlobalPoint(getModel().getRoot(), inX, inY);
					if (getDesignPart() != null)
					{
						if ((globalPoint != null))
						{
							getDesignPart().centerXY((int)globalPoint.x, (int)globalPoint.y);
						}
					}
				}
			});
		}
	}
    
	/**
	 * Gives (0, 0) when no part is loaded or the commander returns an empty string.
	 */
	public FloatPoint getGlobalPoint(IMXMLItem item, int toX, int toY)
	{
	    FloatPoint retVal = new FloatPoint(0.0f, 0.0f);
		String pointStr;
		
		if (m_mxmlDesignPart != null)
		{
			pointStr =  m_mxmlDesignPart.getMXMLDesignViewCommander().getGlobalPoint(item, toX, toY);
			if (pointStr != null && pointStr.length() > 0)
				retVal = FloatPoint.fromString(pointStr);
		}
		
		return retVal;	
	}
    
  
    public FloatPoint getRootSize()
    {
        if (m_mxmlDesignPart == null)
            return null;
        
        return m_mxmlDesignPart.getMXMLDesignViewCommander().getRootSize();
    }

    public Rectangle getClientBounds()
    {
        if (m_mxmlDesignPart == null)
            return null;
        
        return m_mxmlDesignPart.getClientBounds();
    }
    
    /**
     * Prefers the SDK of the project that owns the active document's file; if any link in that
     * chain is null, it falls back to the workspace default SDK.
     */
    protected IFlexSDK getFlexSDK()
    {
    	if (m_parentMXMLEditor != null) {
	    	IFlexDocument currentActiveDocument = m_parentMXMLEditor.getCurrentActiveDocument();
	    	if(currentActiveDocument != null){
	    		IFile file = currentActiveDocument.getIFile();
	    		if(file != null) {
	    			IActionScriptProject project = ActionScriptCore.getProject(file);
	    			if(project != null) {
	    				IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
	    				if(sdk != null) {
	    					return sdk;
	    				}
	    			}
	    		}
	    	}
    	}
        return FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
    }

    /**
     * Sets the controller's runtime style SWFs from the project theme: the design SWFs generated
     * for the theme that exist on disk, or null when there is no theme or none of them exist.
     */
    private void updateRuntimeStyleDeclarations(IActionScriptProject actionScriptProject)
    {
        IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();
        IFlexTheme theme = settings.getFlexTheme();

        if (theme != null)
        {
            List<File> swfFiles = FlexThemeUtility.generateDesignSwfs(actionScriptProject, theme);
            List<IPath> designSwfPaths = new ArrayList<IPath>();
            for (File swfFile : swfFiles)
            {
                if (swfFile != null && swfFile.exists())
                    designSwfPaths.add(new Path(swfFile.getAbsolutePath()));
            }
            if (!designSwfPaths.isEmpty())
            {
                m_designViewController.setRuntimeStyleDeclarations(designSwfPaths.toArray(new IPath[0]));
            }
            else
            {
                m_designViewController.setRuntimeStyleDeclarations(null);
            }
        }
        else
        {
            m_designViewController.setRuntimeStyleDeclarations(null);
        }
    }

    // Project Listener
    @Override
	public void projectDescriptionChanged(final IActionScriptProject actionScriptProject,
                                          final IActionScriptProjectSettings oldSettings)
    {
        // Check the settings from a UIJob in the UI thread.
        UIJob job = new UIJob(Messages.getString("MXMLDesignEditor.refreshingDesignView")) //$NON-NLS-1$
        {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                checkProjectSettings(actionScriptProject, oldSettings);
                return Status.OK_STATUS;
            }
        };
        
        job.setSystem( true );
        job.schedule();
    }

    /**
     * An unsupported SDK switches the editor to code view instead. Otherwise, for this editor's
     * own project, the SDK, library path, theme, Flex 3 compatibility, FTE use and
     * main-application context are compared with the stored snapshot. Any difference updates the
     * snapshot and then rebuilds the player when this is the window's active editor, or disposes
     * it so it is rebuilt on next use.
     */
    private void checkProjectSettings(IActionScriptProject actionScriptProject,
                                      IActionScriptProjectSettings oldSettings)
    {
    	// Dont proceed with the changes if the SDK is not supported.
    	if(!getMXMLEditor().isSDKVersionSupoprted()){
    		getMXMLEditor().activateCodeEditor();
    		return;
    	}
    	
        if (m_MXMLModel == null)
            return;
        IActionScriptProject myProject = getProject();
        if (myProject != actionScriptProject)
            return;
        
        Version sdkVersion = getFlexSDK().getVersion();
        boolean sdkChanged = (sdkVersion != m_sdkVersion);

        boolean swfsChanged = isLibrarySettingsChanged(actionScriptProject,
                                                       oldSettings);

        boolean themeChanged;
        IActionScriptProjectSettings projectSettings = myProject.getProjectSettings();
        IFlexTheme theme = projectSettings.getFlexTheme();
        // Same reference or both null means unchanged; exactly one null means changed; otherwise
        // the themes are compared by name.
        if (theme == m_currentTheme)
            themeChanged = false;
        else if (theme == null || m_currentTheme == null)
            themeChanged = true;
        else
            themeChanged = !theme.getName().equals(m_currentTheme.getName());
        
        // The exclusive-or is true exactly when the stored and current values differ.
        boolean flex3changed = (projectSettings.isFlex3CompatibilityMode() ^ myFlex3CompatibilityMode);
        boolean useFTEInMXComponentsChanged = (projectSettings.isUseFTEInMXComponents() ^ myUseFTEInMXComponents);
        
        boolean mainAppContextChanged = false;
        IMXMLModel mainAppModel = ItemUtils.getMainAppMXMLModel(m_MXMLModel);
        
        // A new main application counts as a context change only for documents whose root is not
        // itself an application item; the new model is stored either way.
        if(mainAppModel != m_mainAppModel)
        {
            mainAppContextChanged = !ItemUtils.isApplicationItem(m_MXMLModel.getRoot());
            m_mainAppModel = mainAppModel;
        }
        
        if (sdkChanged || swfsChanged || themeChanged || 
        		flex3changed || useFTEInMXComponentsChanged || mainAppContextChanged)
        {
            // for SWF/SWC and compatibilty settings change.. lets clean the error messages from the Problems View
            if (sdkChanged || swfsChanged || flex3changed)
            {
                IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
                if (designModeErrorHandler != null)
                {
                    String projectName = designModeErrorHandler.getProjectName(this);
                    ArrayList<IDesignModeErrorHandler.DesignModeIssue> errorCodes = new ArrayList<IDesignModeErrorHandler.DesignModeIssue>();
                    errorCodes.add(IDesignModeErrorHandler.DesignModeIssue.SWC_LOADING_FAILURE);
                    errorCodes.add(IDesignModeErrorHandler.DesignModeIssue.CIRCULAR_DEPENDENCY);
                    errorCodes.add(IDesignModeErrorHandler.DesignModeIssue.VERSION_MISMATCH);
                    designModeErrorHandler.clearProjectDetails(projectName, errorCodes);
                }
                
            }
            
            m_sdkVersion = sdkVersion;
            m_currentTheme = theme;
            myFlex3CompatibilityMode = projectSettings.isFlex3CompatibilityMode();
            myUseFTEInMXComponents =  projectSettings.isUseFTEInMXComponents();
            IEditorPart myEditor = m_parentMXMLEditor;
            IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage activePage = workBenchWindow.getActivePage();
            IEditorPart currentEditor = activePage.getActiveEditor();

            if(myEditor == currentEditor)
            {
                if (m_designViewController != null)
                    refreshSkins();
                else 
                    m_MXMLModel.refresh();
            }
            else
            {
                disposePlayer();
            }
            // ModifyActions learn of an SDK change only on this path, after the player has been
            // handled.
            if (sdkChanged && m_modifyActions != null)
            {
            	
                m_modifyActions.sdkChanged();
            }
        }
    }

    /**
     * The comparison ignores order. Different lengths mean changed; with equal lengths, any new
     * entry absent from the old list means changed. For example, [a, b] to [b, a] is unchanged and
     * [a, b] to [a, c] is changed. Absent settings or paths on either side report no change.
     */
    private boolean isLibrarySettingsChanged(IActionScriptProject actionScriptProject,
                                             IActionScriptProjectSettings oldSettings)
    {
        boolean libsChanged = false;
        
        IActionScriptProjectSettings newProjectSettings = actionScriptProject.getProjectSettings();
        
        if(newProjectSettings != null && oldSettings != null ) 
        {
             IClassPathEntry[] newProjectlibraryPath = newProjectSettings.getLibraryPath();
             IClassPathEntry[] oldProjectlibraryPath = oldSettings.getLibraryPath();
             ArrayList<IClassPathEntry> newLibPaths = getArrayList(newProjectlibraryPath);
             ArrayList<IClassPathEntry> oldLibPaths = getArrayList(oldProjectlibraryPath);
             if(newProjectlibraryPath != null && oldProjectlibraryPath != null){
                 if(newProjectlibraryPath.length != oldProjectlibraryPath.length){
                     libsChanged = true;
                 }else{
                     for (Iterator<IClassPathEntry> iterator = newLibPaths.iterator(); iterator.hasNext();) {
                         IClassPathEntry libPath = iterator.next();
                         if(!oldLibPaths.contains(libPath)){
                             libsChanged = true;
                             return libsChanged;
                         }
                     }
                 }
             }
        }
        return libsChanged;
    }

    private ArrayList<IClassPathEntry> getArrayList(
                                                    IClassPathEntry[] newProjectlibraryPath) {
        ArrayList<IClassPathEntry> arrayList = new ArrayList<IClassPathEntry>();
        if(newProjectlibraryPath != null) {
            for (IClassPathEntry libPath : newProjectlibraryPath) {
                arrayList.add(libPath);
            }
        return arrayList;
        }
        return arrayList;
    }

    /**
     * Writes one <url> element for each SWF path of every design SWC on the library path, after
     * dropping SWCs that failed to load or are excluded. Each path is escaped for Flash Player,
     * and an empty string means there are no SWFs.
     */
    public String getLibraryPathSwfUrls()
    {
        StringBuffer sb = new StringBuffer();
        
        Map<String,String> errorDetails = new HashMap<String,String>();
        ArrayList<IPath> swcPaths = EditorUtility.getLibraryPathDesignSwcs( m_MXMLModel, null, errorDetails );
        filterSwcs(swcPaths, true, true);
        
        for( int i=0; i < swcPaths.size(); ++i )
        {
            IPath[] swfPaths = CMFactory.getSwcManager().getSwfPathsForSwcsOnLibraryPath( swcPaths.get( i ) );
            if( swfPaths != null )
            {
                for( int j=0; j < swfPaths.length; ++j )
                {
                    sb.append( "<url>" ); //$NON-NLS-1$
                    String url = swfPaths[j].toOSString();

                    sb.append(XMLUtil.escapeForFlashPlayer(url));
                    
                    sb.append( "</url>" ); //$NON-NLS-1$
                }
            }
        }
        
        return sb.toString();
    }
    
	public IActionScriptProject getProject()
	{
		return m_parentMXMLEditor != null ? m_parentMXMLEditor.getASProject() : null;
	}
	
    public boolean withinMultiPlatformProject() {
		return MultiPlatformProjectCore.isMultiPlatformProject(getProject());
	}
    
	public boolean adaptsToScreenSize() {
		return ConfigurationManager.adaptsToScreenSize(m_MXMLModel);
	}
    
	public ConfigurationManager getConfigurationManager() {
		return m_parentMXMLEditor.getConfigurationManager();
	}
    
    /**
     * Becoming the active page creates the view if needed, or resizes the player and restores 24
     * fps. Leaving records m_pageOutTime for checkOpenEditors and drops to 1 fps.
     */
    public void parentPageChanged(IEditorPart inActiveEditor)
    {
        if (inActiveEditor == this)
        {
            if (m_designViewController == null) 
            {
            	initializeDesignView(true);	
            }
            else
            {
                m_designViewController.adjustPlayerSize();
                m_mxmlDesignPart.getDesignViewCommander().setFrameRate(24);
            }
        }
        else
        {
            m_pageOutTime = System.currentTimeMillis();
            if (m_mxmlDesignPart != null)
                m_mxmlDesignPart.getDesignViewCommander().setFrameRate(1);
        }
    }
    
	public boolean isFontEmbedded(String fontFamily, String fontWeight, String fontStyle)
	{
		// Needs a loaded part.
		return m_mxmlDesignPart.getMXMLDesignViewCommander().isFontEmbedded(fontFamily, fontWeight, fontStyle);
	}
	
    /**
     * Opens the file that holds the style rule for the last selected component, at the rule's
     * offsets. The item's own source file, for an included file, is preferred over the model's
     * file. The holder is disposed afterwards so its listeners are released.
     */
    public void editStyle()
    {
        TransientIStyleRule ruleHolder = findStyleRuleForSelection();
        IStyleRule styleRule = ruleHolder.getStyleRule();
        if (styleRule != null)
        {
            // See if this rule is coming from an included file
            IFile sourceFile = null;
            sourceFile = ((IMXMLItem)styleRule.getParentItem()).getSourceFile();
            if (sourceFile == null)
                sourceFile = styleRule.getDesignModel().getTextProvider().getFile();
            EditorUtility.openEditorForFilePath(sourceFile.getLocation().toString(),
                styleRule.getOffset(), styleRule.getOffset() + styleRule.getLength());
        }
        ruleHolder.dispose();
    }    
    
    public boolean hasStyleRuleForSelection()
    {
        // Same lookup as editStyle; the holder is disposed as soon as the answer is known.
        TransientIStyleRule rule = findStyleRuleForSelection();
        boolean result = rule.getStyleRule() != null;
        rule.dispose();
        return result;
    }
    
    /**
     * For the last selected component, each style tag from getStyles is searched in order, and the
     * first match wins. The lookup uses the styleName value or the class name first; then, for
     * that same style tag, the base name of each ancestor class from the code model, read under
     * the CMFactory lock. The model holder travels with the result so the caller's dispose
     * releases it; for other selections both are null.
     */
    private TransientIStyleRule findStyleRuleForSelection()
    {
        String compName=null, styleName=null;
        IStyleRule styleRule=null;
        ModelHolder modelHolder=null;
        
        ISelection selection = getModel().getSelectionProvider().getSelection();
        if (selection instanceof DesignModelSelection)
        {
            DesignModelSelection dmSelection = (DesignModelSelection)selection;
            IDesignItem selectedItem = dmSelection.getLastSelectedItem();
            if (selectedItem instanceof IComponentInstance)
            {
                IComponentInstance mxmlItem = (IComponentInstance)selectedItem;
                IMXMLProperty prop = mxmlItem.getChildProperty("styleName"); //$NON-NLS-1$
                if (prop != null)
                    styleName = prop.getFilteredStringValue();
                compName = mxmlItem.getAsClass();
                
                StyleArrayList appStyles = getStyles();
                modelHolder = appStyles.transferModelHolder();
                
                for (Iterator<IStyle> iter = appStyles.iterator(); iter.hasNext();) 
                {
                    IStyle styleTag = iter.next();
                    
                    styleRule = findStyleRule(styleName, compName, styleTag);
                    if (styleRule != null)
                        break;
                    else
                    {
                    	synchronized (CMFactory.getLockObject()) 
                    	{
                    		IClassDefinition tagClass = mxmlItem.getCodeModelClass();
                    		if (tagClass != null)
                    		{
		                        IClassDefinition [] tagAncestors = tagClass.resolveAncestry(DesignModelManager.getCompilerProject(mxmlItem));
		                        for (int i  = 0, counti = tagAncestors.length; i < counti; ++i) 
		                        {
		                            styleRule = findStyleRule(styleName, tagAncestors[i].getBaseName(), styleTag);
		                            if (styleRule != null)
		                                break;
		                        }
                    		}
                        }
                    	if (styleRule != null)
                    	    break;
                    }
                }
            }
        }
        return new TransientIStyleRule(modelHolder, styleRule);
    }

    private ISelectorFullName makeStyleSelector(String compName, String styleName)
    {
        return new StyleSelector(null, compName, styleName, null).getFullName();
    }
    
    /**
     * With a styleName, the class selector ".name" is tried alone; without one, the bare type
     * selector. If nothing matches, type and class are tried together, as in Button.primary.
     */
    private IStyleRule findStyleRule(String styleName, String compName, IStyle styleTag)
    {
        ISelectorFullName selector;
        
        if (styleName != null)
        {
            selector = makeStyleSelector(null, "." + styleName); //$NON-NLS-1$
        }
        else
            selector = makeStyleSelector(compName, null);
        
        IStyleRule styleRule = findRule(styleTag,selector);
        if (styleRule == null)
        {
            selector = makeStyleSelector(compName, "." + styleName); //$NON-NLS-1$
            styleRule = findRule(styleTag,selector);
        }
        return styleRule;
    }

    /**
     * When several rules match, the last one in the list is returned.
     */
    private IStyleRule findRule(IStyle styleTag, ISelectorFullName selector)
    {
        List<IStyleRule> styleList = styleTag.findRules(selector);
        if (styleList != null && styleList.size() > 0)
            return styleList.get(styleList.size()-1); // get outer most rule
        return null;
    }

    /**
     * Collects this document's style tags first, skipped when this model is the main application,
     * then the main application's. Each model is registered with the list's holder.
     */
    private StyleArrayList getStyles()
    {
        IMXMLModel appModel = null;
        StyleArrayList appStyles = new StyleArrayList();
        
        if (m_designViewController != null)
        {
            appModel = m_designViewController.getModelForMainApp();
        }
        if (this.getModel() != appModel) {
            appStyles.addAll(getModelStyles(this.getModel()));
            appStyles.addModel(this.getModel());
        }
        if (appModel != null) {
            appStyles.addAll(getModelStyles(appModel));
            appStyles.addModel(appModel);
        }
       
        return appStyles;
    }
    
    /**
     * Children are walked from last to first, so later style tags come first in the result and win
     * the first-match search.
     */
    private ArrayList<IStyle> getModelStyles(IMXMLModel appModel)
    {
        ArrayList<IStyle> appStyles = new ArrayList<IStyle>();
        if ( appModel != null) {
            IMXMLItem mainAppRoot = appModel.getRoot();
            // A null root has no styles, so the empty list is returned.
            if (mainAppRoot == null)
                return appStyles;
            List<? extends IMXMLItem> mainAppChildren = mainAppRoot.getChildren();
            for (int i  = mainAppChildren.size(); i > 0 ; --i) 
            {
                IMXMLItem child = mainAppChildren.get(i-1);
                if (child instanceof IStyle)
                    appStyles.add((IStyle)child);
            }
            
            return appStyles;
        }
        else {
            return appStyles;
        }
    }

	public void showAdvConstraintsWarning()
	{
		if (m_designViewController != null)
			m_designViewController.showAdvConstraintsWarning();
	}
	
	public void removeAdvConstraintsWarning()
	{
		if (m_designViewController != null)
			m_designViewController.removeAdvConstraintsWarning();
	}

	public void setInPlaceEditorActive(boolean flag) {
		myInPlaceEditorActive = flag;
	}
	
	public boolean isInPlaceEditorActive() {
		return myInPlaceEditorActive;
	}
	
	public void handleEnterKeyPress(){

		// Only on Mac OS X is the return key forwarded, and only to an MXMLDesignView4Controller.
		if ( Platform.getOS().equals( Platform.OS_MACOSX ) )
		 {
			if(this.m_designViewController instanceof MXMLDesignView4Controller)
				((MXMLDesignView4Controller)this.m_designViewController).handleReturnKeyPress();
		 }
	}
	
    /**
     * Listens to POST_CHANGE only, which the assert in DesignResourceChangeListener relies on;
     * detachListeners removes it.
     */
    private void addComponentListener()
    {
        myResourceListener = new DesignResourceChangeListener();
        ResourcesPlugin.getWorkspace().
            addResourceChangeListener(myResourceListener, IResourceChangeEvent.POST_CHANGE);
    }
    
    private void updateZoom(double zoomFactor)
    {
    	// The percent is truncated, so 1.257 becomes 125; magnification listeners among fListeners
    	// receive the unrounded factor.
    	int percent = (int) (zoomFactor * 100.0);
    	
        zoomApplied(percent);

        if (fListeners == null)
            return;

    	Iterator<Object> it = fListeners.iterator();
        while (it.hasNext())
        {
            Object listener = it.next();
            if (listener instanceof IArtBoardMagnificationChangeListener)
                ((IArtBoardMagnificationChangeListener)listener).magnificationChanged(zoomFactor);
        }
    }
    
	public void setDVComboSize(float width, float height) {
		if (m_designViewController != null) {
			m_designViewController.setDVComboSize(width, height);
		}
	}
	
	public boolean isSkinEditEnabled()
	{
		// Builds a fresh provider on each call, unlike isGenerateSkinEnabled, which reuses the
		// cached one.
		GenerateSkinProvider provider = new GenerateSkinProvider(m_MXMLModel, m_designViewController);
		return provider.isEditSkinEnabled();
	}
	
	public boolean isExpandedContainersEnabled()
	{
		// Expanded containers are offered only when SDKUtils reports MXML 2006.
		return SDKUtils.getVersion().isEqual(MXMLVersion.MXML_2006);
	}
	
	public boolean isGenerateSkinEnabled()
	{
		// Skin generation is off for MXML 2006 and inside multi-platform projects.
		if (SDKUtils.getVersion().isEqual(MXMLVersion.MXML_2006))
			return false;
		
		if(withinMultiPlatformProject()){
			return false;
		}

        initSkinProvider();
        return skinprovider.isGenerateSkinEnabled();
	}

	private void initSkinProvider() 
	{
		// The provider is rebuilt without a selected item when the model or controller changed, or
		// with the new item when the first selected item differs from the provider's.
		boolean initNeeded = false;
        IMXMLItem selectedItem=null;
		
		if(skinprovider == null || skinprovider.getMyModel()!= m_MXMLModel ||
		        skinprovider.getMyController()!=m_designViewController)
		{
			initNeeded = true;
		}
		else
		{
		    selectedItem = getSelectedItem(m_MXMLModel);
		    if (skinprovider.getMyItem() != selectedItem)
		        initNeeded = true;
		}
		if(initNeeded)
		{
		    if (selectedItem != null)
		        skinprovider = new GenerateSkinProvider(m_MXMLModel,
		            m_designViewController,selectedItem);
		    else
		        skinprovider = new GenerateSkinProvider(m_MXMLModel,
	                      m_designViewController); 
		}
	}

    private IMXMLItem getSelectedItem(IMXMLModel m_MXMLModel)
    {
        return (IMXMLItem)m_MXMLModel.getSelectionProvider().
                                getSelection().getFirstElement();
    }

	public boolean isEnhancedStatesSyntaxEnabled()
    {
       // MXML 2009 and later documents have the enhanced states syntax; documents that are not
       // MXML data providers do not.
       IFlexDocument document = getMXMLEditor().getCurrentActiveDocument();
       if (document instanceof IMXMLDataProvider)
       {
          if( ( (IMXMLDataProvider)document).getMXMLVersion().compareTo(MXMLVersion.MXML_2009) >= 0)
             return true;
          return false;
       }
       return false;
    }
	
	/**
     * a method invoked from the editor, to initialize the DesignView upon explicitly switching to the design view from code view 
     */
	public void initializeDesignViewFromCodeView()
	{
		// Runs only when no controller exists. Waiting editors get a chance first, and a running
		// rebuild or compilation defers this editor. Otherwise checkOpenEditors decides: if a
		// hidden player could be freed, the view is initialized with skins; if not, this editor
		// joins the waiting list.
		if(m_designViewController!= null){
			return;
		}

		processInitializationPendingList();
		if(rebuildInProgress){
			return;
		}
		
		if (isAssetCompilationInProgress()) {
			
			return;
		}
		
		int assetCompilationDetails = isAssetCompilationNeededWhileOpeningTheEditor();
        boolean assetCompilationNeededWhileOpeningTheEditor = assetCompilationDetails != 0;
        boolean canNewInitializationHappen = checkOpenEditors(assetCompilationNeededWhileOpeningTheEditor);
        
		try{
			if(canNewInitializationHappen){
				// remove from the pending list
				if(isInPendingList){
					removeFromPendingInitialization(this);
				}
				initDesignView(true); // with skins
			}
			else{
				// add this editor to the pending list..
				// and not initialize it any further.. 
				addToPendingInitilization(this);
			}
		}
		catch (Exception e)
		{
		    MXMLPlugin.log("Failed to initialize Design View", e); //$NON-NLS-1$
		}
	}

    /**
     * Dispose all the opened MXMLDesignEditor editors
     *
     */
    public static void disposeAllDesignEditors() 
    {
        // Every registered editor is switched to code view, its embedded asset manager is cleared
        // and its player is disposed. The editors stay registered, and the waiting list is
        // emptied.
        int count = s_designEditorList.size();
        for (int index = 0; index < count; index++) 
        {
            MXMLDesignEditor currentEditor = s_designEditorList.get(index);
            if(currentEditor != null)
            {
                currentEditor.getMXMLEditor().activateCodeEditor();
                currentEditor.clearEmbeddedInstanceManager();
                currentEditor.disposePlayer();
                currentEditor = null;
            }
        }
        if(s_pendingInitDesignEditorList != null) 
        {
            s_pendingInitDesignEditorList.clear();
        }
	}
    

	public static boolean anyActiveEditorPresent(String projectName) 
	{
		// Matches any registered editor by project name, whether or not its player is loaded.
		int count = s_designEditorList.size();
		boolean editorFoundForProject = false;
		
		for (int index=0; index < count && !editorFoundForProject; index++)
		{
			MXMLDesignEditor currentEditor = s_designEditorList.get(index);
			if (currentEditor != null &&
				currentEditor.getProject()	!= null &&
				currentEditor.getProject().getProject()	!= null	&&
				currentEditor.getProject().getProject().getName() != null &&		
				currentEditor.getProject().getProject().getName().equals(projectName)) 
			{
				editorFoundForProject = true;
			}
		}
		
		return editorFoundForProject;
	}
	
	/**
     * Notification from the currentBuilder that the current asset compilation 
     * process has started so that controller can be notified.
     */
    public void assetCompilationStarted() 
    {
        // Marks the running compilation before notifying the parent and controller, so
        // isAssetCompilationInProgress reports it from now on.
        assetCompilationThreadInProgress = true;
        getMXMLEditor().assetCompilationStarted();
        sendAssetCompilationCompletedInfoToController(true, false);
    }
    
    /**
     * Notification from the currentBuilder that the current asset compilation 
     * process has ended so that controller can be notified.
     */
    public void assetCompilationCompleted(boolean compilationResult) 
    {
        // Clears the flag, notifies the parent and controller, finishes the rebuild through
        // embeddedAssetCompilationOver, and then lets a waiting editor initialize.
        assetCompilationThreadInProgress = false;
        getMXMLEditor().assetCompilationOver(compilationResult);
        sendAssetCompilationCompletedInfoToController(false, compilationResult);
        embeddedAssetCompilationOver(compilationResult);
        processInitializationPendingList();
    }
    
    public void assetCompilationStartFailed(int failureCode) {
    	assetCompilationThreadInProgress = false;
    	// Failure code 0 puts this editor on the waiting list; other codes only clear the flag.
    	if(failureCode == 0){
    		// add this player to the pending initialization list..
    		addToPendingInitilization(this);
    	}
    }
    
    /**
     * return current status of assc compilation to the controller.
     * @param isStart <code>true</code> if asset compilation process is started.
     * false otherwise
     * @param compilationResult 
     *        ignored if isStart is <code>true</code>
     *        true -> compilation completed successfully.
     *        false -> compilation failed     
     */
    private void sendAssetCompilationCompletedInfoToController(boolean isStart, boolean compilationResult)
    {
        // Only controllers that implement ICompilationStatusInternalListener are notified.
        if(m_designViewController == null || !(m_designViewController instanceof ICompilationStatusInternalListener)) 
        {
            return;
        }
        
        if(isStart)
        {
            ((ICompilationStatusInternalListener)m_designViewController).assetCompilationStarted();
        }
        else
        {
            ((ICompilationStatusInternalListener)m_designViewController).assetCompilationOver(compilationResult);
        }
    }

	private void initializeControllerStatus() 
	{
		m_designViewController.designViewInitializationStarted();
		sendCompilationSatausToController();
	}

	private void sendCompilationSatausToController() 
	{
		// Reports the current state: while compiling, the controller hears that compilation
		// started; otherwise it hears that compilation ended successfully.
		sendAssetCompilationCompletedInfoToController(assetCompilationThreadInProgress, true);
	}

    public String getEditorFileRelativePathWithProjectName()
    {
    	// Returns "Project : relative path" with OS separators, the bare relative path when the
    	// project name is blank, and an empty string when there is no file.
    	IFlexDocument currentActiveDocument = m_parentMXMLEditor.getCurrentActiveDocument();
    	if(currentActiveDocument != null){
    		IFile file = currentActiveDocument.getIFile();
    		if(file != null) {
    			String projectName = IMXMLConstants.emptyString;
    			IProject project = file.getProject();
    			if(project != null){
    				projectName = project.getName();
    			}
    			String fileRelativePath = file.getProjectRelativePath().toOSString();
    			if(projectName != null && projectName.trim().length() != 0) {
    				fileRelativePath = projectName + " : " + fileRelativePath; //$NON-NLS-1$
    			}
    			return(fileRelativePath);
    		}
    	}
    	return IMXMLConstants.emptyString;
    }

	public boolean isAssetCompilationInProgress() 
	{
		return assetCompilationThreadInProgress;
	}

	private int isAssetCompilationNeededWhileOpeningTheEditor() 
	{
		// Returns a bit set in which 0 means no compilation, and nothing is set when the
		// renderSkinsOnOpen preference is off. Bit 1 marks changed assets of this file. For a file
		// other than the main one, 0x10 marks changed main-app assets with no main-file SWF
		// present, and 0x100 marks unchanged main-app assets whose main-file compilation is
		// running. For example, changed assets here plus changed main-app assets without a SWF
		// give 0x11.
		boolean renderSkinsOnOpen = FlexBuilderEditorCore.getDefault().getPluginPreferences().
															getBoolean("renderSkinsOnOpen"); //$NON-NLS-1$
		int status = 0;
		if(!renderSkinsOnOpen) {
			return status;
		}
		
		IAssetManager currentAssetManager = getEmbedInstanceManager();
		boolean currentAssetFileChanged = currentAssetManager != null ? currentAssetManager.getAssetsChanged() : false;
		if( currentAssetFileChanged )
			status |= 1;
		
		if(currentAssetManager != null && ! currentAssetManager.isMainFile())
		{
			IAssetManager mainAssetManager = currentAssetManager != null ? currentAssetManager.initializeMainAppFileAssetManager() : null;
			boolean mainAssetFileChanged = mainAssetManager != null ? mainAssetManager.getAssetsChanged(): false;
			if(mainAssetFileChanged) 
			{
				if( ! AssetUtils.isAnyMainFileSwfPresent(mainAssetManager))
					status |= 0x10;
			}
			else if (mainAssetManager != null && AssetUtils.isMainFileCompilationInProgress(mainAssetManager)) 
			{
				status |= 0x100;
			}
		}
		return status;
	}

	public boolean isInPendingList()
    {
    	return isInPendingList;
    }

	private static void addToPendingInitilization(MXMLDesignEditor mxmlDesignEditor) 
	{
		// Adding again moves the editor to the end, which processInitializationPendingList treats
		// as next.
		mxmlDesignEditor.getMXMLEditor().setInPendingList(true);
		
		if(s_pendingInitDesignEditorList.contains(mxmlDesignEditor))
			s_pendingInitDesignEditorList.remove(mxmlDesignEditor);
		
		s_pendingInitDesignEditorList.add(mxmlDesignEditor);
	}
	
	private static void removeFromPendingInitialization(MXMLDesignEditor mxmlDesignEditor) 
	{
		mxmlDesignEditor.getMXMLEditor().setInPendingList(false);
		
		if(s_pendingInitDesignEditorList.contains(mxmlDesignEditor))
			s_pendingInitDesignEditorList.remove(mxmlDesignEditor);
	}
	
	private static void processInitializationPendingList() 
	{
		// Looks only at the last waiting editor, after inactive ones are dropped from the end.
		// That editor is initialized when its code page is active and
		// isRecentThanOtherLoadedEditors agrees.
		clearDisposedEditors();
		
		if(s_pendingInitDesignEditorList == null || s_pendingInitDesignEditorList.size() == 0) // no editors in the pending list
			return;
		MXMLDesignEditor lastEditor = s_pendingInitDesignEditorList.get(s_pendingInitDesignEditorList.size() - 1);
					
		if(lastEditor.getMXMLEditor().isCodeEditorActive())
		{
			if (isRecentThanOtherLoadedEditors(lastEditor)) 
			{
				s_pendingInitDesignEditorList.remove(lastEditor);
				lastEditor.getMXMLEditor().setInPendingList(false);
				lastEditor.initializeDesignViewFromCodeView();
				return;
			}
		}
		else if(lastEditor.getMXMLEditor().isDesignEditorActive()) {
			GlobalLog.log("This is not expected. We should not have allowed this editor in the desing view");
			System.out.println("This is not expected. We should not have allowed this editor in the desing view");
		}
	}

	private static void clearDisposedEditors() 
	{
		// Removes editors from the end of the list while their parent shows neither the code nor
		// the design page, and stops at the first active one; entries further in are left alone.
		if(s_pendingInitDesignEditorList == null || s_pendingInitDesignEditorList.size() == 0) // no editors in the pending list
			return;
		MXMLDesignEditor lastEditor = s_pendingInitDesignEditorList.get(s_pendingInitDesignEditorList.size() - 1);
		
		boolean takeNext = true;
		while(lastEditor != null && takeNext)
		{
			boolean toRemove = false;
			if (!lastEditor.getMXMLEditor().isCodeOrDesignEditorActive()) 
			{
				// the editor is disposed
				toRemove = true;
			}
			if(toRemove)
			{
				s_pendingInitDesignEditorList.remove(lastEditor);
				lastEditor.getMXMLEditor().setInPendingList(false);
				if(s_pendingInitDesignEditorList.size() != 0)
				{
					lastEditor = s_pendingInitDesignEditorList.get(s_pendingInitDesignEditorList.size() - 1);
				}
				else
				{
					lastEditor =null;
				}
			}
			else
				takeNext = false;
		}
	}

	private static boolean isRecentThanOtherLoadedEditors(MXMLDesignEditor pendingEditor) 
	{
		 // True when the editor is visible, when no editor has a loaded controller, or when it was
		 // activated later than at least one loaded editor. An exception while checking visibility
		 // gives false.
		 try
         {
             if(pendingEditor.m_parentComposite.isVisible())
                 return true;
         }
         catch (Exception inEx)
         {
             return false;
         }
         
         int editorCount = s_designEditorList.size();
         boolean isMoreRecnet=false;
         boolean activePlayerFound =false; 
         for (int i = 0; i < editorCount && !isMoreRecnet; ++i)
         {
             MXMLDesignEditor editor = s_designEditorList.get(i);
             if(editor.m_designViewController != null){
                 activePlayerFound =true;
                 if(pendingEditor.m_parentMXMLEditor.getActivatedTime() > editor.m_parentMXMLEditor.getActivatedTime())
                 {
                     isMoreRecnet = true;
                 }
             }
         }
         if(isMoreRecnet) 
         {
             return true;
         }
         if(!activePlayerFound){
             return true;
         }
         return false;
	}
	
	
	//********************************************
	// Design Mode Error Handling
	// methods defined in IDesignModeErrorDetailChangeHandler	
	//********************************************
	@Override
	public void showLoadingErrorDetailsInDV()
	{
		IDesignModeErrorHandler errorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(errorHandler != null){
			errorHandler.displayLoadingError(this);
		}
	}
	
	public void filterSwcsAndSwfs(ArrayList<IPath> librarySWCs, ArrayList<IPath> swfsToLoad,
			final boolean removeFailedOnes, final boolean removeExcludedOnes) {
	
		// librarySWCs and swfsToLoad are parallel lists: the SWC and the SWF at the same index go
		// together and are removed together. Lists of different sizes, a null list or no error
		// handler leave both unchanged. After a removal the index stays put, so the shifted next
		// entry is checked; for example, removing index 1 of [a, b, c] checks c at index 1 next.
		// The kept and removed SWFs are stored for the project.
		ArrayList<IPath> removedSWFs = new ArrayList<IPath>(); 
		
		if(librarySWCs == null || swfsToLoad == null) {
			return;
		}
		int libraryCount  = librarySWCs.size();
		int swfCount = swfsToLoad.size();
		assert libraryCount == swfCount;
		if(libraryCount != swfCount){
			return;
		}
		
		int index  = 0;
		
		IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(designModeErrorHandler == null){
			return;
		}
		String projectName = designModeErrorHandler.getProjectName(this); 
		
		
		// A null entry is kept and skipped.
		while(index < libraryCount) 
		{
			IPath currentPath = librarySWCs.get(index);
			if( currentPath != null){
				boolean toRemove = false;
				if(removeFailedOnes) { // remove the ones failed to load..
					toRemove = designModeErrorHandler.isLoadingFailedForTheSwc(projectName, currentPath.toOSString());
				}
				if(!toRemove && removeExcludedOnes) {
					toRemove = designModeErrorHandler.shouldDesignModeExcludeThisSWC(projectName, currentPath.toOSString());
				}
				if(toRemove)
				{
					removedSWFs.add(swfsToLoad.remove(index));
					librarySWCs.remove(index);
					--libraryCount;
				}
				else{
					++index;
				}
			}
			else{
				++index;
			}
		}
		
		designModeErrorHandler.storeLastLoadedSWFs(projectName, swfsToLoad, removedSWFs);
	}
	
	// Like filterSwcsAndSwfs, but filters only the SWC list.
	public void filterSwcs(ArrayList<IPath> librarySWCs, final boolean removeFailedOnes, final boolean removeExcludedOnes)
	{
		// Without an error handler the list is left unchanged.
		if(librarySWCs == null)
			return;
		
		int libraryCount = librarySWCs.size();
		int index = 0;
		
		IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(designModeErrorHandler == null){
			return;
		}	
		String projectName = designModeErrorHandler.getProjectName(this);
		
		// A null path is kept and skipped.
		while(index < libraryCount)
		{
			IPath currentPath = librarySWCs.get(index);
			if(currentPath != null)
			{
				boolean toRemove = false;
				if(removeFailedOnes) {
					toRemove = designModeErrorHandler.isLoadingFailedForTheSwc(projectName, currentPath.toOSString());
				}
				if(!toRemove && removeExcludedOnes){
					toRemove = designModeErrorHandler.shouldDesignModeExcludeThisSWC(projectName, currentPath.toOSString());
				}
				if(toRemove){
					librarySWCs.remove(index);
					--libraryCount;
				}
				else{
					++index; // iterating next..
				}
			}
			else{
				++index;
			}
		}
	}
	
	@Override
	public void showDesignModeProblemsView()
	{
		// Shown only while the design page is active.
		if(!getMXMLEditor().isDesignEditorActive())
			return;
		IDesignModeErrorHandler errorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(errorHandler != null){
			errorHandler.showDesignModeProblemsView(this);
		}
	}
	
	private void handleBuildFailure( EmbeddedAssetsSWFBuilder builder )
	{
	    // Files the builder's compilation errors with the error handler when the project name is
	    // not blank, then opens the Problems view if it is not already open.
	    IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
        if(designModeErrorHandler != null) {
            String projectName = designModeErrorHandler.getProjectName(this);
            if(projectName.trim().length() != 0) {
                handleAssetCompilationProblems(designModeErrorHandler,builder,builder.getCompilationErrors(),projectName);
            }
        }
        showProblemsView();
    }

	private void handleAssetCompilationProblems(
			IDesignModeErrorHandler designModeErrorHandler,
			EmbeddedAssetsSWFBuilder embeddedAssetsSWFBuilder,
			ArrayList<Problem> compilationErrors, String projectName) {
		
		// An empty or absent error list is still recorded against this editor's file.
		if(compilationErrors == null || (compilationErrors !=null && compilationErrors.size()== 0))
		{
			designModeErrorHandler.addAssetCompilationError(projectName, getFilePath(getMXMLEditor()), compilationErrors, this);
			return;
		}
		
		ArrayList<Problem> mainFileIssues = new ArrayList<Problem>();
		ArrayList<Problem> selfFileIssues = new ArrayList<Problem>();
		
		// Issues are split by origin: those the builder assigns to the main file go under the main
		// application file, and the rest go under this file.
		for(Problem currentPorblem: compilationErrors){
			if(embeddedAssetsSWFBuilder.isMainFileIssue(currentPorblem)){
				mainFileIssues.add(currentPorblem);
			}
			else{
				selfFileIssues.add(currentPorblem);
			}
		}

		if(mainFileIssues.size() != 0){
			designModeErrorHandler.addAssetCompilationError(projectName, getMainFileName(), mainFileIssues, this);
		}
		if(selfFileIssues.size() != 0){
			designModeErrorHandler.addAssetCompilationError(projectName, getFilePath(getMXMLEditor()), selfFileIssues, this);
		}
	}
	
	private String getFilePath(MXMLEditor editor){
		
		// Falls back to the editor title when no document or file is available.
		String filePath = editor !=null ? editor.getTitle():""; 
		if(editor !=null && editor.getCurrentActiveDocument() != null){
			IFile fileObj = editor.getCurrentActiveDocument().getIFile();
			filePath = getRelativePath(fileObj);
		}
		return  filePath;
	}
	
	private String getRelativePath(IFile fileObj){
		
		// Project-relative path, or the full workspace path when there is no relative one.
		String filePath = fileObj != null && fileObj.getFullPath() != null ? fileObj.getFullPath().toOSString():""; 
		if(fileObj != null){
			IPath relPath = fileObj.getProjectRelativePath();
			if(relPath != null)
				filePath = relPath.toOSString();
		}
		return filePath;
	}

	private String getMainFileName() {
		IFile mainAppFile = ItemUtils.getMainAppFile(this.getDesignModel());
		// Falls back to this editor's file when no main application file is known.
		return mainAppFile != null ? getRelativePath(mainAppFile) : getFilePath(getMXMLEditor());
	}

	private void handleBuildSuccess( EmbeddedAssetsSWFBuilder builder )
	{
		IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(designModeErrorHandler != null) {
			String projectName = designModeErrorHandler.getProjectName(this);
			designModeErrorHandler.removeAssetCompliationError(projectName,getFilePath(getMXMLEditor()), this);
		}
	}

	private void showProblemsView() 
	{
		try{
			// findView returns null when the view is not open, and only then is it opened.
			IViewPart problemView = MXMLPlugin.getDefault().getWorkbench().
					getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
			if(problemView == null){
				MXMLPlugin.getDefault().getWorkbench().
    				getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
			}
		}
		catch(Exception ex){
			GlobalLog.log("showProblemsView failed", ex);
		}
		
	}

	private void registerForDesignModeChangeNotifications()
	{
		IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(designModeErrorHandler != null) {
			designModeErrorHandler.registerForChangeNotification(this);
		}
	}
	
	private void unregisterDesignModeChangeNotifications()
	{
		IDesignModeErrorHandler designModeErrorHandler = DesignModeErrorHandler.getDesignModeErrorHandler();
		if(designModeErrorHandler != null) {
			designModeErrorHandler.unregisterChangeNotification(this);
		}
	}
	
	/**
	 * Method definition from IDesignModeErrorDetailChangeHandler
	 */
	@Override
	public void designModeErrorDetailsChanged(String projectName,MXMLDesignEditor problematicEditor,
			ArrayList<DesignModeProblemChangeDetails> changes) 
	{
		// Reacts only to changes about this editor while it is visible.
		if(problematicEditor != null && problematicEditor == this && isthisCurrentActiveEditor()){
			showDesignModeProblemsView();
		}
	}

	public boolean isthisCurrentActiveEditor() {
		return this.isVisible;
	}

    public boolean usesAbsolutePositioning(IComponentInstance inParent, IComponentInstance inChild)
    {
        // ModelUtils answers 1 for absolute positioning and -1 when it cannot tell; only then is
        // the player's layout property checked, where "absolute" counts as absolute positioning.
        int positionInfo = ModelUtils.usesAbsolutePositioningNew(inParent, inChild);
		if (positionInfo == -1)
        {
            return checkInApplicationWhetherLayoutIsAbsolute(inParent);
        }
		return positionInfo == 1;
	}
    
    private boolean checkInApplicationWhetherLayoutIsAbsolute(IMXMLItem container)
    {
    	boolean isPositioningAbsolute = false;

    	String layoutProperty = getItemProperty(container,"layout"); //$NON-NLS-1$
    	if(layoutProperty != null && layoutProperty.equals("absolute")) //$NON-NLS-1$
    	{
    		isPositioningAbsolute = true;
    	}
    	
    	return isPositioningAbsolute;
    }

	@Override
	public String getItemPropertyOnSelectedItem(String propertyName) 
    {
		// Empty string when nothing is selected.
		IMXMLItem selecteditem = this.getSelectedItem(m_MXMLModel);
        if (selecteditem != null)
        	return this.getItemProperty(selecteditem, propertyName);
		return "";
	}
	
	public void setIgnoreFXGResoureChanges(boolean inValue){
	    myIgnoreFXGResourceChanges = inValue;
	}
	
	public void inInitialization(boolean inInitialization){
	    // The parent's refresh action is disabled for the duration, and refreshDesignPart returns
	    // early while the flag is set.
	    if(inInitialization){
	        m_parentMXMLEditor.disableRefreshAction();
	    }else{
	        m_parentMXMLEditor.enableRefreshAction();
	    }
	    isInInitialization = inInitialization;
	}
}

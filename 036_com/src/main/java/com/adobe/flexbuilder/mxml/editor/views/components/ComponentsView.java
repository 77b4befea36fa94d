package com.adobe.flexbuilder.mxml.editor.views.components;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategory;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategoryList;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.codemodel.internal.design.IComponentListChangeListener;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.modes.ComponentModeData;
import com.adobe.flexbuilder.mxml.editor.modes.IModeChangeListener;
import com.adobe.flexbuilder.mxml.editor.modes.IModeData;
import com.adobe.flexbuilder.mxml.editor.modes.ModeDragTransfer;
import com.adobe.flexbuilder.mxml.editor.modes.ModeManager;
import com.adobe.flexbuilder.mxml.editor.views.AbstractDesignOnlyView;
import com.adobe.flexbuilder.mxml.editor.views.MXMLEditorActivationListener;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.SWCIconManager;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TreeDragSourceEffect;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Tree view listing the component categories of the active project. It tracks the editor page and
 * the document's MXML language level, enters insert modes on selection or drag, and keeps per-mode
 * category expand state in the plugin preference store.
 */
public class ComponentsView extends AbstractDesignOnlyView implements IModeChangeListener, IActionScriptProjectListener
{
	private TreeViewer fTreeViewer;
	
	/**
	 * True only while enterToolMode calls into ModeManager, so that notifyCancelMode can tell a
	 * cancel of the previous mode (caused by entering the new one) from a real cancel. Clearing
	 * the selection at that point would lose the item just chosen.
	 */
	private boolean enteringMode = false;
	
	// Save preference keys
	private static final String PREF_KEY_EXPAND_STATE_FILTERED_MODE = "expandStateFiltered"; // Used for MXML 4 documents in filtered view
	private static final String PREF_KEY_EXPAND_STATE = "expandState"; // Used for MXML 3 documents when the project does not target Flex 4 or later
	private static final String PREF_KEY_EXPAND_STATE_MXML4 = "expandStateMXML4";  // Used for MXML 4 documents in unfiltered view
	private static final String PREF_KEY_EXPAND_STATE_MXML4_MXONLY = "expandStateMXML4MXOnly";  // Used for MXML 3 documents when the project targets Flex 4 or later
	private static final String PREF_KEY_FILTERED_MODE = "filteredMode";
	private static final String PREF_KEY_SHOW_FULLY_QUALIFIED_NAMES = "showFullyQualifiedNames";
	
	/**
	 * A stored value of "_NONE" means the user collapsed everything. An absent key means nothing
	 * was ever saved, and restoreExpandedState then applies the category defaults instead.
	 */
	private static final String PREF_VALUE_NONE_EXPANDED = "_NONE"; // differentiates between saving "no category expanded" and "no category expand state saved for current mode"
	
	// Filtered mode, set when not showing MXML 3 component categories. Default to true (which is the default value checked when the Hide Old Halo Components option is initially shown)
	private boolean fFilteredView = true;
	private IAction filteredViewAction;
	
	// Show fully qualified names mode, when false, simply shows name of component, when true, shows full package qualification of name
	private boolean fShowFullyQualifiedNames = false;
	private IAction showFullyQualifiedNamesAction;
	
	// Keep track of whether the current document language namespace is MXML 2009 or later
	private boolean docLanguageNamespaceIsMXML4OrLater = true; // this default value will be replaced when the true value is obtained
	private boolean isProjectSDK4 = false;
	
	/**
	 * Set from pageChanged and attachToEditor. 0 means the design page is active, 1 means another
	 * page and 2 means no editor. The view menu enables its actions only when this is 0.
	 */
	private int currentState;

	/**
	 * Remembered by getElements so the tree and its icons still resolve a project when no editor
	 * or active project can be found. It is never cleared.
	 */
	private IActionScriptProject lastWorkingProject = null;
	
	
	/**
	 * A tree element naming a component plus a style. enterComponentInsertMode passes the style
	 * name on as the insert style.
	 */
	private class ComponentStyleDescriptor
	{
		ComponentDescriptor descriptor;
		String styleName;
		
		public ComponentStyleDescriptor(ComponentDescriptor descriptor, String styleName)
		{
			this.descriptor = descriptor;
			this.styleName = styleName;
		}
		
		/**
		 * Short class name followed by the style, e.g. "mx.controls.Button" with style "big" gives
		 * "Button.big". A name without a dot is used whole.
		 */
		public String toString()
		{
			String qualifiedName = descriptor.getFullyQualifiedClassName();
			int index = qualifiedName.lastIndexOf('.');
			return (index == -1 ? qualifiedName : qualifiedName.substring(index + 1)) + '.' + styleName;
 		}
	}
	
	protected class ComponentsViewEditorListener extends EditorListener {
		
		protected ComponentsViewEditorListener() {
			super();						   
		}
		
		/**
		 * Moves the multi-page listener from the previous editor to this one. With a null editor
		 * the view goes to state 2 later on the UI thread, because this may not be running on it.
		 */
		public void	attachToEditor (MXMLEditor editor) {
		    // remove listeners from previous editor
		    if (myEditor != null)  {	        
		        myEditor.removeMultiPageListener(this);
		    }
		    
			myEditor = editor;
			
		    if( myEditor == null )
		    {
				// No editor is active; update the view state asynchronously
		    	Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						ComponentsView.this.setState(2);
					}
				});
		    }
		    else
		    {
		        // add ourselves to the new editor listener list
		        myEditor.addMultiPageListener(this);
		        
			    // set ourselves up to the current page
				pageChanged( editor, editor.getActivePage());
		    }

		}
		
		/**
		 * The design page maps to state 0 and every other page to 1. The change is applied through
		 * a system UIJob so it runs on the UI thread and does not show in the progress UI.
		 */
		public void pageChanged(CodeAndDesignEditor editor, final int inNewPage)
		{        
		    int state = ( inNewPage == CodeAndDesignEditor.page_Design ) ? 0 : 1;
		    
		    final int newState = state;
		    
		    // Apply the state change on the UI thread
		    final UIJob uiJob = new UIJob("Updating Components Panel...")
            {			    
			    public IStatus runInUIThread( IProgressMonitor monitor )
			    {
			    	ComponentsView.this.setState(newState);
			    	return Status.OK_STATUS;
			    }
            };
            
            uiJob.setSystem(true);
            
            uiJob.schedule();
		}
		
	}

    /**
     * Replaces the drag image with a 1x1 fully transparent image. The image is kept so
     * dragFinished can dispose it; SWT images are not freed automatically.
     */
    class ComponentTreeDragSourceEffect extends TreeDragSourceEffect
    {
    	Image dragSourceImage = null;
    	
        public ComponentTreeDragSourceEffect(Tree tree)
        {
           super(tree);
        }
        public void dragFinished(DragSourceEvent event)
        {
            if (dragSourceImage != null)
            {
            	dragSourceImage.dispose();
            }
            dragSourceImage = null;
        }
 
        public void dragStart(DragSourceEvent event)
        {
        	// Create a transparent 1 pixel image for the mouse icon
        	Image tempDragImage = new Image(Display.getCurrent(), 1, 1);
        	ImageData newImageData = tempDragImage.getImageData();
        	newImageData.alpha = 0x0;
        	event.image = new Image(Display.getCurrent(), newImageData);
        	dragSourceImage = event.image;
        	tempDragImage.dispose();
        }
    }
	
	private class ComponentDragListener implements DragSourceListener
	{
		/**
		 * Cancelling the drag by setting doit to false matters when the selection is a category or
		 * a separator, since no insert mode could be entered then.
		 */
		public void dragStart(DragSourceEvent event)
		{
			if (!enterComponentInsertMode(2))
			{
				event.doit = false; // entering the insert mode did not succeed, abort drag
			}
		}
		
		public void dragSetData(DragSourceEvent event)
		{
		}
		
		/**
		 * Always cancels mode 2 once the drag ends. A drop that was accepted has presumably
		 * already exited the mode, so the insert happens in notifyExitMode and not here.
		 */
		public void dragFinished(DragSourceEvent event)
		{
			ModeManager.getInstance().cancelMode();
		}
	}

	/**
	 * Supplies categories as roots and components as children. It registers itself with
	 * ComponentConfigManager and an editor activation listener, and dispose must unregister both,
	 * otherwise the singleton keeps the view alive.
	 */
	private class ViewContentProvider implements ITreeContentProvider
	{
		TreeViewer myViewer = null;
		IActionScriptProject curProject = null;
		
		MXMLEditorActivationListener myEditorActivationListener = null;
        IComponentListChangeListener myComponentListener = null;
        
		public ViewContentProvider()
		{
            myComponentListener = new IComponentListChangeListener()
            {                
                // May be called off the UI thread. The refresh is posted to the display, and only
                // for changes to the active project.
                public void notifyComponentsChanged(IActionScriptProject p)
                {
                    if ( pointToSameProject(p, EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage()) ) && myViewer != null)
                    {
                        Display display = PlatformUI.getWorkbench().getDisplay();
                        display.asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                refreshComponents();
                            }
                        });
                    }
                }            
            };
            
            ComponentConfigManager.getInstance().addComponentListChangeListener( myComponentListener );
            
            // Add an activation listener to stay in sync with the active editor.
			myEditorActivationListener = new MXMLEditorActivationListener( getSite().getPage() )
			{
				public void notifyEditorActivated( MXMLEditor ed )
				{
					updateViewForEditor( ed, false );
				}
			};
			
			curProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
		}
		
		/**
		 * 
		 * Utility method which updates the view if necessary to display the current contents of
		 * the currently active editor.  Will rebuild the contents if the project of the editor 
		 * changes or if the document language namespace corresponding to the editor has changed. 
		 * 
		 */
		public void updateViewForEditor( MXMLEditor editor, boolean forceUpdate )				
		{
			if( myViewer != null && !myViewer.getTree().isDisposed() )
			{
				// A missing editor, model or helper, or an exception, counts as Spark (MXML 4).
				// The filtered view therefore stays available by default.
				boolean isSpark = true;
				
				try
				{
					INamespaceHelper helper = getNamespaceHelper(editor);
					isSpark = (helper != null) ? helper.isSpark() : true;
				}
				catch( Exception e )
				{
					GlobalLog.log("Error trying to obtain document language namespace.", e);
				}
				
				// Exit if neither the project nor the document language namespace has changed
				if( !forceUpdate 
					&& pointToSameProject(curProject, EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage()) )
					&& docLanguageNamespaceIsMXML4OrLater == isSpark )
					return;
							
				// Check if there are currently expanded items that we should persist the state for.
				IActionScriptProject oldProj = curProject;
				if( oldProj != null )
				{
					// Save the current expand state before the viewer is refreshed
					saveExpandedState(null, false);
				}

				curProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());

				docLanguageNamespaceIsMXML4OrLater = isSpark;
				
				// Find out whether the project targets Flex 4 or later; this determines which key is used
				// to persist the expand state of MXML 3 documents.
				IFlexSDK projectSDK = curProject == null ? null : curProject.getProjectSettings().getFlexSDK();
				// This selects which preference key an MXML 3 document uses. A project without an
				// SDK is treated as pre-4.
				isProjectSDK4 = projectSDK == null ? false : projectSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0;
				
				// Going to reset the view, no redraw until done
				myViewer.getControl().setRedraw( false );
			
				try {
					filteredViewAction.setChecked(isFilteredView());
					filteredViewAction.setEnabled(docLanguageNamespaceIsMXML4OrLater);
					
					// Refresh the tree before trying to expand/contract anything
					myViewer.refresh();
					
					// Try and set the current state
					restoreExpandedState();
				}
				finally {
					// Resume redrawing
					myViewer.getControl().setRedraw( true );
				}
			}
		}
		
		/**
		 * Compares the underlying Eclipse projects by identity. Two null wrappers count as the
		 * same project, and so do wrappers that both return a null project.
		 */
		private boolean pointToSameProject(IActionScriptProject flexProj1, IActionScriptProject flexProj2 )
		{
			IProject proj1 = (flexProj1 == null)?null:flexProj1.getProject();
			IProject proj2 = (flexProj2 == null)?null:flexProj2.getProject();
			
			if( proj1 == proj2 )
			{
				return true;
			}
			
			return false;
		}

		private INamespaceHelper getNamespaceHelper(MXMLEditor editor) throws Exception
		{
			if( editor == null || editor.getDesignModel() == null || 
				editor.getDesignModel().getTextProvider() == null )
			{
				return null;
			}
			else
			{
				return NamespaceUtils.createHelper(editor.getDesignModel().getTextProvider().getFile(),
						                           editor.getDesignModel().getTextProvider().getText());
			}
		}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) 
		{
			myViewer = (TreeViewer)v;
		}
		public void dispose() {	
            
		    if (myEditorActivationListener != null)
			{
		        myEditorActivationListener.dispose();
		        myEditorActivationListener = null;
			}
			
			if (myComponentListener != null)
			{
			    ComponentConfigManager.getInstance().removeComponentListChangeListener( myComponentListener );
			    myComponentListener = null;
			}
		}
        
        void refreshComponents()
        {
            if (myViewer != null && !myViewer.getTree().isDisposed())
            {
                myViewer.refresh();
            }        
        	
        }

		/**
		 * For the view site this returns the root categories. The custom category comes first when
		 * present, although the NameComparator reorders the roots by ID. For any other parent it
		 * defers to getChildren. An empty array means no project could be resolved at all.
		 */
		public Object[] getElements(Object parent)
		{
			final Object[] nullArray = new Object[0];

			if (parent.equals(getViewSite()))
			{
				IActionScriptProject currentProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());

				if (currentProject == null)
				{
					// Fall back to the active project, then to the previously working project
					IProject activeProject = EditorUtility.getActiveProject();
					if (activeProject != null)
					{
						currentProject = ActionScriptCore.getProject(activeProject);
					}

					if (currentProject == null)
					{
						currentProject = lastWorkingProject;
					}

					if(currentProject == null)
					{
						return nullArray;
					}
				}

				lastWorkingProject = currentProject;
				
				// Get all categories and standard categories
				
				ComponentConfigManager configManager = ComponentConfigManager.getInstance();
				ComponentCategoryList componentCategoryList = configManager.getComponentCategoryList(currentProject);
				ComponentCategory customCategory = componentCategoryList.getCustomComponentsFiltered();
				List<ComponentCategory> standardCategories = componentCategoryList.getStandardCategoryList();
				
				List<ComponentCategory> categoryList = new ArrayList<ComponentCategory>(standardCategories.size() + 1);
				
				// Add custom (user's own) component category if it has anything to display
				if (customCategory != null)
				{
					categoryList.add(customCategory);
				}

				// Iterate through standard categories and only add the ones that actually have components
				for (ComponentCategory cat : standardCategories)
				{
					// Skip gumbo categories in MXML 3 mode, categories without components for the current view mode,
					// and filtered-view-only categories when not in filtered view
					if ((!docLanguageNamespaceIsMXML4OrLater && cat.getID().startsWith("gumbo"))
						|| (!isFilteredView() && (cat.isFilteredViewOnly() || !cat.hasComponents()))
						|| (isFilteredView() && !cat.hasFilteredComponents()))
						continue;
					
					categoryList.add(cat);
				}
				
				return categoryList.toArray(new Object[categoryList.size()]);
			}
			else
			{
				return getChildren(parent);
			}
		}
		
		public Object getParent(Object child)
		{
			if (child instanceof ComponentStyleDescriptor)
			{
				return ((ComponentStyleDescriptor) child).descriptor.getCategory();
			}

			if (child instanceof ComponentDescriptor)
			{
				ComponentDescriptor item = (ComponentDescriptor) child;
				
				if (isFilteredView())
				{
					// The assert only fires with assertions enabled. Otherwise a missing filtered
					// category falls back to the normal category.
					assert(item.getFilteredViewCategory() != null); 	// (filtered view categories should always have a filtered view category specified)
					if (item.getFilteredViewCategory() != null)
						return item.getFilteredViewCategory();
				}
				return item.getCategory();
			}
			return null;
		}
		
		public Object [] getChildren(Object parent)
		{
			// Get components for category (in either filtered or non-filtered view, depending on view mode)
			if (parent instanceof ComponentCategory)
			{
				ComponentDescriptor[] items;
				
				if (isFilteredView())
				{
					// Get filtered components for this category
					items = ((ComponentCategory) parent).getFilteredComponents();
				}
				else
				{
					items = ((ComponentCategory) parent).getComponents();
					
					try
					{
						// Determine whether the list should be filtered
						if (!docLanguageNamespaceIsMXML4OrLater)
						{
							// Filter list to not include skinnable components or Groups, since these cannot be used with MXML 3 workspace

							ArrayList<ComponentDescriptor> comps = new ArrayList<ComponentDescriptor>(items.length);
							boolean bChanged = false;
							for (ComponentDescriptor c : items)
							{
								String componentName = c.getFullyQualifiedClassName();
								boolean isSkinnableComponent = false;
								
								synchronized (CMFactory.getLockObject())
								{
									com.adobe.flexbuilder.codemodel.project.IProject cmProject = null;
									IClassDefinition iClass = null;
									
									cmProject = CMFactory.getManager().getProjectFor(curProject.getProject());
									
									// Get the class name from the index
									IClassNameIndex index = (IClassNameIndex) cmProject.getIndex("className");
									if (index != null)
									{
										iClass = index.getByQualifiedName(componentName);
										if (iClass.isInstanceOf("spark.components.supportClasses.SkinnableComponent", cmProject.getCompilerProject()) ||
											iClass.isInstanceOf("spark.components.Group", cmProject.getCompilerProject()))
										{
											bChanged = true;
											isSkinnableComponent = true;
										}
									}
								}
								
								if (!isSkinnableComponent)
									comps.add(c);
							}
							
							if (bChanged)
								items = comps.toArray(new ComponentDescriptor[comps.size()]);
						}
					}
					catch (Exception e)
					{
						// Simply do not filter the list in this case
					}
				}
				
				return items;
			}
			return new Object[0];
		}
		
		public boolean hasChildren(Object parent)
		{
			// Return true if the category contains components for the current view mode
			if (parent instanceof ComponentCategory)
			{
				if (isFilteredView())
					return ((ComponentCategory) parent).hasFilteredComponents();
				else
					return ((ComponentCategory) parent).hasComponents();
			}
			return false;
		}
	}
	class ViewLabelProvider extends LabelProvider
	{
		public String getText(Object obj)
		{
			// Qualified names are shown as "Name - package", e.g. "spark.components.Button"
			// becomes "Button - spark.components". The two placeholder entries keep their display
			// names.
			if (obj instanceof ComponentDescriptor && fShowFullyQualifiedNames)
			{
				String displayName;
				ComponentDescriptor compDesc = (ComponentDescriptor) obj;
				
				if (compDesc.getFullyQualifiedClassName().equals("FlashComponentPlaceholder") || compDesc.getFullyQualifiedClassName().equals("FlashContainerPlaceholder"))
					return obj.toString(); // Just show display name in this case
				
				displayName = compDesc.getFullyQualifiedClassName();
				int dotIndex = compDesc.getFullyQualifiedClassName().lastIndexOf('.');
				
				if (dotIndex >= 0)
				{
					displayName = compDesc.getFullyQualifiedClassName().substring(dotIndex + 1);
					displayName += " - ";
					displayName += compDesc.getFullyQualifiedClassName().substring(0, dotIndex);
				}
								
				return displayName;
			}
			return obj.toString();
		}
		
		public Image getImage(Object obj)
		{
			Image result = null;
			
			String id = obj.toString();

			// Labels that start with "-" get no icon. The icon lookup resolves the code-model
			// project the same way getElements does: the active Flex project, then the active
			// Eclipse project, then lastWorkingProject.
			if (!id.startsWith("-"))
			{
				if (obj instanceof ComponentDescriptor)
				{
					IActionScriptProject activeFlexProject = EditorUtility
							.getActiveActionScriptOrFlexProject(getSite().getPage());
					Image icon = null;
					synchronized(CMFactory.getLockObject())
					{
						com.adobe.flexbuilder.codemodel.project.IProject curProject = null;
						if (activeFlexProject != null)
						{
							curProject = CMFactory.getManager().getProjectFor(activeFlexProject.getProject());
						} else {
							curProject = EditorUtility.getProjectForEclipseProject(
									EditorUtility.getActiveProject(), false);
						}

						// If no project could be determined, fall back to the previously working project.
						if ((curProject == null) && (lastWorkingProject != null))
						{
							curProject = CMFactory.getManager().getProjectFor(lastWorkingProject.getProject());
						}
						
						// Get icon for specified component
						icon = SWCIconManager.getManager().getIcon(curProject,
								((ComponentDescriptor) obj).getFullyQualifiedClassName());
					}
					
					if (icon != null)
					{
						return icon;
					}
					else
					{
						// Use default icon otherwise
						result = FlexImageDatabase.get( "C_CustomComponent_md.png" );
					}
				}


				if (obj instanceof ComponentCategory)
				{
					result = FlexImageDatabase.get("folder_18_18.gif");
				}
			}

			return result;
		}
	}
	class NameComparator extends ViewerComparator
	{
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			// This assumes that siblings are all of one kind, so a category is only ever compared
			// with another category.
			if (e1 instanceof ComponentCategory)
			{
				ComponentCategory c1 = (ComponentCategory) e1;
				ComponentCategory c2 = (ComponentCategory) e2;

				return c1.getID().compareTo(c2.getID());
			}
			else
			{
				return super.compare(viewer, e1, e2);
			}
		}
	}
	
	
	/**
	 * This is the constructor for the class.
	 */
	public ComponentsView() {
		super();
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	protected Control createMainControl( Composite parent )
	{
		// Restore action bar items state from preferences
		restoreActionBarMenuItemsState();
		
		// Preferences must be read first so that the filtered flag and the menu actions exist
		// before the content provider asks isFilteredView.
		fTreeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		
		fTreeViewer.setContentProvider(new ViewContentProvider());
		fTreeViewer.setLabelProvider(new ViewLabelProvider());
		fTreeViewer.setComparator(new NameComparator());
		fTreeViewer.setInput(getViewSite());
		
		fTreeViewer.addTreeListener(new ITreeViewerListener()
        {
        	// Callback when one of the categories is collapsed
            public void treeCollapsed(TreeExpansionEvent event)
            {
               saveExpandedState(event.getElement(), true);
            }
            
        	// Callback when one of the categories is expanded
            public void treeExpanded(TreeExpansionEvent event)
            {
            	saveExpandedState(event.getElement(), false);
            }
        });
		
		// Enable drag of components and styles on tree
		DragSource ds = new DragSource(fTreeViewer.getTree(), DND.DROP_COPY);
		// Only non-Carbon Mac OS X gets the transparent drag image and registers the tree as a
		// copy drop target. Elsewhere the drag source effect is removed.
		if ("macosx".equals(Platform.getOS()) && !"carbon".equals(Platform.getWS()))
		{
			// On Mac OS X (non-Carbon), use a transparent drag image and register the tree as a drop target
			ds.setDragSourceEffect(new ComponentTreeDragSourceEffect(fTreeViewer.getTree()));
			DropTarget dropTarget = new DropTarget(fTreeViewer.getTree(), DND.DROP_COPY);
			dropTarget.setTransfer(new Transfer[] { ModeDragTransfer.getInstance() });
		}
		else
		{
			setNoDragEffect(parent, ds);
		}
		
		ds.setTransfer(new Transfer[] { ModeDragTransfer.getInstance() });
		ds.addDragListener(new ComponentDragListener());

		restoreExpandedState();
		
		// Hook up double click/selection changed
		addListeners();
		
		return fTreeViewer.getControl();
	}
	
	/**
	 * @see IWorkbenchPart#dispose
	 */
	public void dispose()
	{
		FlexProjectCore.getDefault().removeProjectListener( this );
		removeListeners();
		
		if (fTreeViewer != null && !fTreeViewer.getControl().isDisposed())
			fTreeViewer.getControl().dispose();
		super.dispose();
	}

	/**
	 * Disables the drag source effect while dragging
	 */
	private void setNoDragEffect(Composite inParent, DragSource inDragSource)
	{
		inDragSource.setDragSourceEffect(null);
	}
	
	/**
	 * Save state of action bar items in preferences
	 */
	protected void saveActionBarMenuItemsState()
	{
		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
		
		store.setValue(PREF_KEY_FILTERED_MODE, fFilteredView);
		store.setValue(PREF_KEY_SHOW_FULLY_QUALIFIED_NAMES, fShowFullyQualifiedNames);
	}
	
	/**
	 * Restore state of action bar items from preferences, called during refresh in order to
	 * determine which components to show/hide
	 */
	protected void restoreActionBarMenuItemsState()
	{
		// This is also called from createMainControl before any menu exists, so the actions are
		// created lazily here, before they are checked.
		if (filteredViewAction == null)
		{
			// Create the action bar menu if it does not exist yet
			addActionBarMenu();
		}
		
		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
		
		if (store.contains(PREF_KEY_FILTERED_MODE))
		{
			fFilteredView = store.getBoolean(PREF_KEY_FILTERED_MODE);
			filteredViewAction.setChecked(fFilteredView);
		}
		else
		{
			store.setDefault(PREF_KEY_FILTERED_MODE, fFilteredView);
		}
		
		if (store.contains(PREF_KEY_SHOW_FULLY_QUALIFIED_NAMES))
		{
			fShowFullyQualifiedNames = store.getBoolean(PREF_KEY_SHOW_FULLY_QUALIFIED_NAMES);
			showFullyQualifiedNamesAction.setChecked(fShowFullyQualifiedNames);
		}
		else
		{
			store.setDefault(PREF_KEY_SHOW_FULLY_QUALIFIED_NAMES, fShowFullyQualifiedNames);
		}
	}
	
	
	/**
	 * Save current expanded items in the tree for future restore
	 */
	protected void saveExpandedState(Object extraItem, boolean extraIsCollapsing)
	{
		String expandState = "";
		
		// If tree has not yet been disposed, we can retrieve the current list of expanded elements, otherwise we just use empty list + "extraItem"
		if (!fTreeViewer.getControl().isDisposed())
		{
			Object [] expandedItems = fTreeViewer.getExpandedElements();

			for (int i = 0; i < expandedItems.length; i++)
			{
				if (expandedItems[i] instanceof ComponentCategory)
				{
					// Only save the category if it hasn't been just collapsed (then it isn't currently expanded)
					if (extraItem != expandedItems[i] || !extraIsCollapsing)
					{
						expandState += ((ComponentCategory)expandedItems[i]).getID();
						expandState += ":";
					}
				}
			}
		}
			
		// If the item is being expanded, also save it, since it may not be available through getExpandedElements yet.
		if (!extraIsCollapsing && extraItem != null && extraItem instanceof ComponentCategory)
		{
			expandState += ((ComponentCategory)extraItem).getID();
		}
		
		// If we have nothing expanded to save then save the "none" value, otherwise when the view is reloaded we'll actually 
		// think that we have not saved anything and we'll wind up using the default values.
		if (expandState.equals(""))
			expandState = PREF_VALUE_NONE_EXPANDED;
		
		// Save to preferences
		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();

		// Four keys keep separate expand states: MXML 4 filtered, MXML 4 unfiltered, MXML 3 on an
		// SDK 4+ project, and MXML 3 on an older SDK. Saving and restoring must select the key the
		// same way.
		if(docLanguageNamespaceIsMXML4OrLater)
		{
			store.setValue(isFilteredView() ? PREF_KEY_EXPAND_STATE_FILTERED_MODE : PREF_KEY_EXPAND_STATE_MXML4, expandState);
		}
		else // MXML 3 document
		{
			// Flex 4 or later SDK, or traditional Flex 3 SDK
			if (isProjectSDK4)
				store.setValue(PREF_KEY_EXPAND_STATE_MXML4_MXONLY, expandState);
			else // Flex 3 SDK
				store.setValue(PREF_KEY_EXPAND_STATE, expandState);
		}
	}
	
	/**
	 * Restore components panel expanded items from preferences
	 */
	void restoreExpandedState()
	{
		// Restore last saved state (or expand defaults if no state is saved)
		
		IActionScriptProject project = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
		
		if (project != null)
		{
			
			IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
			
			ComponentConfigManager configManager = ComponentConfigManager.getInstance();
			ComponentCategoryList componentCategoryList = configManager.getComponentCategoryList(project);

			String key;
			
			// Restore last saved state by looking up stored :-separated list of component categories to expand
			if(docLanguageNamespaceIsMXML4OrLater)
			{
				key = isFilteredView() ? PREF_KEY_EXPAND_STATE_FILTERED_MODE : PREF_KEY_EXPAND_STATE_MXML4;
			}
			else // MXML 3 document
			{
				// Flex 4 or later SDK, or Flex 3 SDK?
				if (isProjectSDK4)
					key = PREF_KEY_EXPAND_STATE_MXML4_MXONLY;
				else // Flex 3 SDK
					key = PREF_KEY_EXPAND_STATE;
			}
			
			// On first use the custom category and every category marked default-expand are
			// opened. IDs saved earlier that no longer match a category are skipped.
			if (!store.contains(key))
			{
				// Expand custom category and any standard categories that have expand default specified, if no data has been saved
				fTreeViewer.setExpandedState(componentCategoryList.getCustomComponents(), true);
				
				// Iterate through standard categories and set expanded according to property
				for (ComponentCategory category : componentCategoryList.getStandardCategoryList())
				{
					if (category.isDefaultExpand())
						fTreeViewer.setExpandedState(category, true);
				}
			}
			else
			{
				// Get value and parse and set expanded items
				String expandState = store.getString(key);
				
				if (!expandState.equals(PREF_VALUE_NONE_EXPANDED))
				{
					String [] expandCategories = expandState.split(":");

					for (int i = 0; i < expandCategories.length; i++)
					{
						// Find this component category by ID
						ComponentCategory category = componentCategoryList.getCategoryWithID(expandCategories[i]);
						if (category != null)
							fTreeViewer.setExpandedState(category, true);
					}
				}
			}
			
			// After restoring, if we have at least one catagory visible, scroll to the top and clear selection
			if (fTreeViewer.getTree().getItemCount() > 0)
			{
				// Passing a null selection clears it. That fires handleSelection, which then finds
				// no component and enters no mode.
				fTreeViewer.getTree().showItem(fTreeViewer.getTree().getItems()[0]);
				fTreeViewer.setSelection(null);
			}
		}
	}
	
	private void addListeners()
	{
		fTreeViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				handleDoubleClick();
			}
		});

		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				handleSelection();
			}
		});

		ModeManager.getInstance().addListener(this);
	}
	
	private void removeListeners()
	{
		ModeManager.getInstance().removeListener(this);
	}
	
	private Object getSelectedComponent()
	{
		ISelection viewerSelection;
		Object selectedObject;
		
		viewerSelection = fTreeViewer.getSelection();
		if (viewerSelection != null)
		{
			selectedObject = ((IStructuredSelection) viewerSelection).getFirstElement();
			return selectedObject;
		}
		return null;
	}

	void handleDoubleClick()
	{
		ISelection viewerSelection = fTreeViewer.getSelection();
		
		if (viewerSelection != null)
		{
			Object selectedItem = ((IStructuredSelection) viewerSelection).getFirstElement();	
			// Expand/contract category item that is double-clicked on
			if (selectedItem != null && selectedItem instanceof ComponentCategory)
			{
				fTreeViewer.setExpandedState(selectedItem, !fTreeViewer.getExpandedState(selectedItem));
			}
		}
	}
	
	void handleSelection()
	{
		enterComponentInsertMode(1);
	}

	/**
	 * Mode 1 is entered on selection and mode 2 on drag. Returns false for categories, separators
	 * or an empty selection, so no mode is entered.
	 */
	boolean enterComponentInsertMode(int mode)
	{
		boolean result = false;
		Object selectedItem = getSelectedComponent();

		if (selectedItem != null)
		{
			if (selectedItem instanceof ComponentDescriptor && !((ComponentDescriptor)selectedItem).isSeparator())
			{
				enterToolMode(mode, (ComponentDescriptor) selectedItem, null);
				result = true;
			}
			else if (selectedItem instanceof ComponentStyleDescriptor)
			{
				ComponentStyleDescriptor componentStyle = (ComponentStyleDescriptor) selectedItem;
				enterToolMode(mode, componentStyle.descriptor, componentStyle.styleName);
				result = true;
			}
		}
		return result;
	}
	
	private void enterToolMode(int mode, ComponentDescriptor component, String styleElement)
	{
		if (component != null)
		{
			enteringMode = true;
			ModeManager.getInstance().enterMode(mode,
					new ComponentModeData(new ComponentInsertParams(component, styleElement)));
			enteringMode = false;
		}
	}

	public void setFocus()
	{
		if(fTreeViewer != null)
			fTreeViewer.getControl().setFocus();
	}

	public void notifyEnterMode(int mode, IModeData modeEntryData)
	{
	}

	/**
	 * When mode 1 or 2 exits with component data, the component is inserted. The selection is
	 * cleared in every case so the same item can be picked again.
	 */
	public void notifyExitMode(int mode, IModeData modeExitData)
	{
		// Insert a component using single shot or drag & drop tool mode
		if ((mode == 2 || mode == 1)
				&& modeExitData instanceof ComponentModeData)
		{
			ComponentInsertParams params = ((ComponentModeData) modeExitData).getParams();
			try
			{
				ComponentInsertionManager.getInstance().insertComponent(params);
			}
			catch (ComponentInsertionException e)
			{
				GlobalLog.log("ComponentsView.notifyExitMode: error while inserting component: " + params.getComponentDescriptor().getDisplayName(), e);
			}
		}

		// De-select any selections after the component has been inserted
		fTreeViewer.setSelection(null);
	}
	
	public void notifyCancelMode(int mode)
	{
		if (!enteringMode)
		{
			fTreeViewer.setSelection(null);
		}
	}

	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.adobe.flexbuilder.help.ComponentsView" );
		FlexProjectCore.getDefault().addProjectListener( this );
	}

	private void addActionBarMenu()
	{
		// Toggles the filter, saves it at once, then refreshes and re-expands, because the set of
		// visible categories and the expand key both change.
		filteredViewAction = new Action()
		{
			public void run()
			{
				// Reverse flag
				fFilteredView = !fFilteredView;
				
				setChecked( isFilteredView() );
				
				// Since this is an action bar item, remember it immediately to preferences
				saveActionBarMenuItemsState();
				
				fTreeViewer.refresh();
				restoreExpandedState();
			}
		};
		filteredViewAction.setText(Messages.getString("ComponentsView.hideOldHaloComponents"));
		filteredViewAction.setChecked(true);
		showFullyQualifiedNamesAction = new Action()
		{
			public void run()
			{
				// Reverse flag
				fShowFullyQualifiedNames = !fShowFullyQualifiedNames;
				
				setChecked(fShowFullyQualifiedNames);
				
				// Since this is an action bar item, remember it immediately to preferences
				saveActionBarMenuItemsState();
				
				fTreeViewer.refresh();
				restoreExpandedState();
			}
		};
		showFullyQualifiedNamesAction.setText(Messages.getString("ComponentsView.showFullyQualifiedNames"));
		showFullyQualifiedNamesAction.setChecked(false);
		getViewSite().getActionBars().getMenuManager().add(filteredViewAction); // add checkbox menu item
		getViewSite().getActionBars().getMenuManager().add(showFullyQualifiedNamesAction);
		
		// Set up a menu listener for this menu so that we can grey out the actions when the components view is not applicable
		getViewSite().getActionBars().getMenuManager().addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				// When the view is not on the design page both actions are greyed out. The filter
				// toggle is only meaningful for MXML 4 documents.
				if (currentState != 0)
				{
					// Disable Components view actions if Components view is inactive
					filteredViewAction.setEnabled(false);
					showFullyQualifiedNamesAction.setEnabled(false);
				}
				else
				{
					filteredViewAction.setEnabled(docLanguageNamespaceIsMXML4OrLater);
					showFullyQualifiedNamesAction.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * MXML 3 documents are never filtered, whatever the stored preference says.
	 */
	private boolean isFilteredView()
	{
		if (docLanguageNamespaceIsMXML4OrLater)
		{
			return fFilteredView;
		}
		return false;
	}
	
	
    protected void createEditorListener()
    {
        if (myEditorListener == null)
            myEditorListener = new ComponentsViewEditorListener();
    }

    /**
     * Settings such as the SDK may have changed, so the editor is reattached and the view is
     * forcibly rebuilt on the UI thread.
     */
    public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings)
    {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                createEditorListener();
                myEditorListener.attachToEditor(myEditorListener.getCurrentEditor());
                
                if (fTreeViewer != null && 
                	fTreeViewer.getContentProvider() != null && 
                	fTreeViewer.getContentProvider() instanceof ViewContentProvider)
                {
                	((ViewContentProvider) fTreeViewer.getContentProvider()).updateViewForEditor(myEditorListener.getCurrentEditor(), true);
                }
            }
        });
    }
}

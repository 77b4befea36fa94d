package com.adobe.flexbuilder.editors.mxml.views.components;

import com.adobe.flexbuilder.components.config.ComponentCategory;
import com.adobe.flexbuilder.components.config.ComponentConfigManager;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.modes.ComponentModeData;
import com.adobe.flexbuilder.editors.mxml.modes.IModeChangeListener;
import com.adobe.flexbuilder.editors.mxml.modes.IModeData;
import com.adobe.flexbuilder.editors.mxml.modes.ModeDragTransfer;
import com.adobe.flexbuilder.editors.mxml.modes.ModeManager;
import com.adobe.flexbuilder.editors.mxml.views.AbstractDesignOnlyView;
import com.adobe.flexbuilder.editors.mxml.views.MXMLEditorActivationListener;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Assert;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class  ComponentsView
	extends AbstractDesignOnlyView
	implements IModeChangeListener
{

	private static final String PREF_KEY_EXPAND_STATE = "expandState"; //$NON-NLS-1$
	private static final String PREF_VALUE_NONE_EXPANDED = "_NONE"; //$NON-NLS-1$

    private TreeViewer viewer;
    private boolean enteringMode = false;

	// cached DragSource class used for the reflective access in createViewer()
	static Class dragSourceClass;

	/**
	 * The ComponentStyleDescriptor represents a style of a component, shown in the
	 * components view tree as <componentName>.<styleName>.
	 */
	private class ComponentStyleDescriptor
	{
		ComponentDescriptor descriptor; // component node
		String styleName; // name of this style

		public ComponentStyleDescriptor(ComponentDescriptor d, String s)
		{ descriptor = d; styleName = s; }

		// When the tree wants to display a style descriptor in the tree,
		// use <componentName>.<styleName>
		public String toString()
		{ return new StringBuffer(String.valueOf(descriptor.getName())).append('.').append(styleName).toString(); }
	}
	
	private class ComponentDragListener implements DragSourceListener
	{
		public void dragStart(DragSourceEvent event)
		{
			// Called for mode 2, the drag insert mode. If the selection is empty, a category or a
			// separator, no insert mode is entered and the drag is vetoed, so the tree never
			// starts an empty drag.
			boolean isCustom = enterComponentInsertMode(2);
			if(!isCustom)
			{
				event.doit = false; // don't actually do the drag!
			}
		}

		public void dragSetData(DragSourceEvent event)
		{
			// nothing to do here
		}

		public void dragFinished(DragSourceEvent event)
		{
			// Every finished drag, whether dropped or aborted, cancels the active mode. The drop
			// target reads the mode data, not the transfer data, which is why dragSetData is left
			// empty.
			ModeManager.getInstance().cancelMode();
		}
	}

    class ViewContentProvider
    	implements ITreeContentProvider
    {
		TreeViewer myViewer = null;
    	IActionScriptProject curProject = null;
    	MXMLEditorActivationListener 	myEditorActivationListener = null;
    	ComponentConfigManager.IComponentListChangeListener myComponentListener = null;

		public ViewContentProvider()
		{
    		super();
    		
    		// notified when the custom components of a project change
    		myComponentListener = new ComponentConfigManager.IComponentListChangeListener()
			{
				public void notifyCustomComponentsChanged(IActionScriptProject project)
				{
					// is this notification for our view?
					if(pointToSameProject(project, EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage()))
						  	&& myViewer != null)
					{
						// it is; update our view on the display thread
						Display display = PlatformUI.getWorkbench().getDisplay();
				
						// The notification can arrive on a non-UI thread, so the tree refresh is
						// posted to the display thread.
						display.asyncExec(new Runnable(){
							public void run()
							{
								refreshCustomComponents();
							}
						});
					}
				}
			};
			ComponentConfigManager.getInstance().addComponentListChangeListener(myComponentListener);

    		// for keeping track if user has switched projects
    		myEditorActivationListener = new MXMLEditorActivationListener(getSite().getPage())
	    		{
	    			public void notifyEditorActivated(MXMLEditor editor)
	    			{
	    				if (myViewer == null || myViewer.getTree().isDisposed())
	    					return;
						
						// Switching between editors of the same project leaves the tree alone. A
						// project switch rebuilds the tree, because the custom category and the
						// category IDs depend on the project.
						if(!pointToSameProject(curProject, EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage())))
						{
							curProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
    						// The expanded state is written before the refresh, which collapses
    						// nodes, and is read back after it. Reversing the order would save the
    						// collapsed tree.
    						saveExpandedState(null, false);
    						myViewer.refresh();
    						restoreExpandedState();
						}
	    			}
	    		};
			curProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
		}

		final boolean pointToSameProject(IActionScriptProject flexProj1, IActionScriptProject flexProj2)
		{
			IProject proj1 = (flexProj1 == null) 
								? null
								: flexProj1.getProject();
			IProject proj2 = (flexProj2 == null) 
								? null
								: flexProj2.getProject();
			// The projects are compared by identity of the underlying IProject. Two null projects
			// count as the same, so having no active project never triggers a refresh.
			if (proj1 == proj2)
				return true;
			return false;
		}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			// This provider only works with a TreeViewer, since it needs refresh(element) and the
			// tree's dispose state.
			Assert.isTrue(v instanceof TreeViewer);
			myViewer = (TreeViewer) v;
		}

		public void dispose()
		{
			if ( myEditorActivationListener != null )
			{
				myEditorActivationListener.dispose();
				myEditorActivationListener = null;
			}
			if(myComponentListener != null)
			{
				ComponentConfigManager.getInstance().removeComponentListChangeListener(myComponentListener);
				myComponentListener = null;
			}
		}

		void refreshCustomComponents()
		{
			if (myViewer == null || myViewer.getTree().isDisposed())
				return;

			ComponentCategory customCategory = getCustomCategory();
			if (customCategory != null)
			{
				myViewer.refresh(customCategory);
			}
		}

		private ComponentCategory getCustomCategory()
		{
			IActionScriptProject currentProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
			if (currentProject != null)
				return ComponentConfigManager.getInstance().getCustomComponents(currentProject);
			return null;
		}

		public Object[] getElements(Object parent)
		{
			// Only the view site, which is the viewer input, yields the top level. There the
			// project's custom category, when there is one, comes first, followed by the standard
			// categories in list order. For example, 5 standard categories give an array of 6 with
			// custom at index 0.
			if (parent.equals(getViewSite()))
			{
				Object standardCategories[] = ComponentConfigManager.getInstance().getStandardCategoryList().toArray();
				ComponentCategory customCategory = null;

				IActionScriptProject currentProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
				if (currentProject != null)
					customCategory = ComponentConfigManager.getInstance().getCustomComponents(currentProject);

				if (customCategory == null)
					return standardCategories;
				else
				{
					Object allCategories[] = new Object[standardCategories.length + 1];
					allCategories[0] = customCategory;
					for (int i = 0; i < standardCategories.length; i++)
						allCategories[i + 1] = standardCategories[i];
					return allCategories;
				}
			}
			// Any other element is treated as a tree node, so its children are returned instead.
			return getChildren(parent);
		}
		
		public Object getParent(Object child)
		{
			if ( child instanceof ComponentStyleDescriptor)
				return ((ComponentStyleDescriptor) child).descriptor.getCategory();
			if ( child instanceof ComponentDescriptor)
				return ((ComponentDescriptor) child).getCategory();

			return null;
		}

		public Object [] getChildren(Object parent)
		{
			if ( parent instanceof ComponentCategory )
				return ((ComponentCategory) parent).getComponents();
 
			// Components and styles are leaves. An empty array, not null, keeps the viewer's
			// iteration valid.
			return new Object[0];
		}

		public boolean hasChildren(Object parent)
		{
			if ( parent instanceof ComponentCategory )
				return ((ComponentCategory) parent).hasComponents();
	
			return false;
		}
	}

	/**
	 * Implements an ILabelProvider on behalf of a ContentProvider
	 */
	class ViewLabelProvider
		extends LabelProvider
	{	
		public String getText(Object obj)
		{ return obj.toString(); }

		/**
		 * getImage()
		 * obj could be a ComponentDescriptor or a ComponentCategory;
		 * items whose text starts with a dash get no image
		 */
		public Image getImage(Object obj)
		{
			Image result = null;
			// Names starting with a dash act as separator rows and get no icon.
			if (!obj.toString().startsWith("-")) //$NON-NLS-1$
		    {
				if (obj instanceof ComponentDescriptor)
				{
					// Check whether icon has been specified
		    		IActionScriptProject activeFlexProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
			    	Image icon = ComponentConfigManager.getInstance().determineComponentIcon((ComponentDescriptor)obj, activeFlexProject);
					if ( icon != null )
						return icon;

					// Otherwise fall back to the generic custom component icon
		    		result = FlexImageDatabase.get("C_CustomComponent_md.png"); //$NON-NLS-1$
				}
				
		        if (obj instanceof ComponentCategory)
		        {
					result = FlexImageDatabase.get("icons/folder_18_18.gif"); //$NON-NLS-1$
		        }
		    }
			return result;
		}
	}

    protected Viewer createViewer(Composite parent)
    {
        viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());
        viewer.setInput(getViewSite());

        // Handle tree expand and collapse so we can keep that state and
        // restore it later
        viewer.addTreeListener(new ITreeViewerListener()
			{
				public void treeCollapsed(TreeExpansionEvent event)
				{ saveExpandedState(event.getElement(), true); }
 
				public void treeExpanded(TreeExpansionEvent event)
				{ saveExpandedState(event.getElement(), false); }
			});

        // Give the tree's drag source the drag effect of a button's drag source.
        DragSource dragSource = new DragSource(viewer.getTree(), DND.DROP_COPY);
        // The button exists only so its DragSource's platform drag effect can be copied onto the
        // tree's drag source below.
        Button simpleButton = new Button(parent, SWT.PUSH);
        DragSource buttonDragSource = new DragSource(simpleButton, DND.DROP_COPY);

		// Use reflection because org.eclipse.swt.dnd.DragSource.effect is not accessible.
		try	{
			// Keep the class cached between calls.
			Class sourceClass = dragSourceClass;
			if ( sourceClass == null )
			{
				try	{ sourceClass = Class.forName("org.eclipse.swt.dnd.DragSource"); }
				catch (ClassNotFoundException e)
				{
					// DragSource is always on the classpath here, so a missing class is rethrown
					// as an error rather than handled.
					throw new NoClassDefFoundError(e.getMessage());
				}
				dragSourceClass = sourceClass;
			}

			// Get the DragSource.effect field such that we can change it with "setAccessible"
			Field f = sourceClass.getDeclaredField("effect"); //$NON-NLS-1$
			// effect is not public. Without setAccessible, the get and set calls would throw
			// IllegalAccessException, which would be logged and the default effect would stay.
			f.setAccessible(true);

			// Get the field of the button drag source, and set that on
			Object rawEffect = f.get(buttonDragSource);
			f.set(dragSource, rawEffect);
		}
		catch (NoSuchFieldException e)
		{
			// the field may not exist; ignore it, the default effect stays
		}
		catch (Exception ex) {MXMLPlugin.log("Unexpected error setting DragSource effect", ex); }

        // Only the mode transfer is offered, so the drag can only be dropped on targets that
        // accept mode drags.
        dragSource.setTransfer(new Transfer[] { ModeDragTransfer.getInstance() });

        dragSource.addDragListener(new ComponentDragListener());
        
        // To restore expanded state if eclipse restarted with this view expanded
        restoreExpandedState();

		addListeners();

        return viewer;
    }

	public void dispose()
	{
		removeListeners();
		super.dispose();
	}

	/**
	 * The tree listener fires before the viewer updates its own state. extraItem and
	 * extraIsCollapsing describe the pending change, so the saved value matches the state after
	 * it. The saved value is category IDs joined by ':', for example "a:b:c", with a trailing ':'
	 * when no item is being added.
	 */
	protected void saveExpandedState(Object extraItem, boolean extraIsCollapsing)
	{
		String result = ""; //$NON-NLS-1$

		if (!viewer.getControl().isDisposed())
		{
			// Save Expanded Categories
			Object expanded[] = viewer.getExpandedElements();
			for (int i = 0; i < expanded.length; i++)
			{
				if (expanded[i] instanceof ComponentCategory )
				{
					// Skip the category that is currently being collapsed.
					if ( extraItem != expanded[i] || !extraIsCollapsing )
						result += ((ComponentCategory)expanded[i]).getID() + ":";
				}
			}
		}
		
		// Add the category that is currently being expanded.
		if ( !extraIsCollapsing && extraItem != null && extraItem instanceof ComponentCategory )
			result += ((ComponentCategory)extraItem).getID();
			
		// Always save some value for the expand state so that restoreExpandedState() knows
		// whether to rely on the defaults or if it should read things from here
		// and restore that specific expanded state.
		if ( result.equals("") )
			result = PREF_VALUE_NONE_EXPANDED;

		// A value is always stored, even "_NONE", because restoreExpandedState uses the presence
		// of the key to choose between the saved state and the category defaults.
		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
		store.setValue(PREF_KEY_EXPAND_STATE, result);
	}

	void restoreExpandedState()
	{
		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
		// Only the standard categories carry a default-expand flag. The custom category starts
		// collapsed until a state has been saved.
		if (!store.contains(PREF_KEY_EXPAND_STATE))
		{
			// Key not found, nothing saved yet
			// Expand tree based on the "default expanded" flag of each category
			Iterator i = ComponentConfigManager.getInstance().getStandardCategoryList().iterator();
			while ( i.hasNext() )
			{
				ComponentCategory s = (ComponentCategory) i.next();
				if ( s.isDefaultExpand() )
					viewer.setExpandedState(s, true);
			}
		}
		else
		{
			// Expand the saved categories
			String pref = store.getString(PREF_KEY_EXPAND_STATE);
			if (pref.equals(PREF_VALUE_NONE_EXPANDED) == false)
			{
				// A trailing ':' produces no empty last element, because split drops trailing
				// empty strings. IDs that match no category in the current project are skipped.
				String categoryID[] = pref.split(":");
				IActionScriptProject project = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
				for ( int i = 0; i < categoryID.length; i++ )
				{	
					ComponentCategory cat = ComponentConfigManager.getInstance().getCategoryWithID(categoryID[i], project);
					if ( cat != null )
						viewer.setExpandedState(cat, true);
				}
			}
		}
        
        // Show the top of the tree and clear the selection
		if ( viewer.getTree().getItemCount() > 0 )
		{
			viewer.getTree().showItem(viewer.getTree().getItems()[0]);
	        viewer.setSelection(null);
		}
	}

	private void addListeners()
	{
		viewer.addDoubleClickListener(new IDoubleClickListener()
			{
				public void doubleClick(DoubleClickEvent event)
				{ handleDoubleClick(); }
			});

		viewer.addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{ handleSelection(); }
			});

		ModeManager.getInstance().addListener(this);
	}

	private void removeListeners()
	{
		ModeManager.getInstance().removeListener(this);
	}

	private Object getSelectedComponent()
	{
		ISelection selection = viewer.getSelection();

		// A non-null selection is assumed to be structured, as TreeViewer always returns one.
		if (selection != null)
			return ((IStructuredSelection)selection).getFirstElement();
		else
			return null;
	}

	/**
	 * This is used when you double click a category: it toggles the expanded
	 * state of this category. If the active row is a component, it does nothing.
	 * 
	 * @see ComponentsView#handleSelection()
	 */
	void handleDoubleClick()
	{
		ISelection selection = viewer.getSelection();
		if (selection != null)
		{
			Object first = ((IStructuredSelection)selection)
					.getFirstElement();

			if ((first != null) && (first instanceof ComponentCategory))
			{
				viewer.setExpandedState(first, !viewer.getExpandedState(first));
			}
		}
	}

	/**
	 * Enters the click insert mode for the selected component.
	 */
	void handleSelection()
	{
		enterComponentInsertMode(1);
	}

	/**
	 * Given the selected row from the Components View, we will enter the proper
	 * "Insert" mode. This mode is either by "drag" or by a "click" mode. This
	 * method requires a mode in order to pass along this information.
	 * 
	 * @param mode
	 *            which mode to enter
	 * @return true if an insert mode was entered, false otherwise.
	 */
	boolean enterComponentInsertMode(int mode)
	{
		boolean result = false;
		Object selectedComponent = getSelectedComponent();
		if (selectedComponent != null)
		{
			if (selectedComponent instanceof ComponentDescriptor)
			{
				if (!((ComponentDescriptor)selectedComponent)
						.isSeparator())
				{
					enterToolMode(mode, (ComponentDescriptor)selectedComponent, null /*no style*/);
					result = true;
				}
			}
			else if ( selectedComponent instanceof ComponentStyleDescriptor )
			{
				ComponentStyleDescriptor sd = (ComponentStyleDescriptor) selectedComponent;

				enterToolMode(mode, sd.descriptor, sd.styleName);
				result = true;
			}
		}
		return result;
	}


	/**
	 * Real method handling the work of entering an insert mode for a given
	 * parsed component descriptor and mode.
	 * 
	 * @param mode
	 *            the mode to enter.
	 * @param component
	 *            the parsed component that we want to use as the insert
	 *            component.
	 */
	private void enterToolMode(int mode, ComponentDescriptor component, String style)
	{
		if (component == null)
			return;

		// This flag suppresses the selection clearing in notifyCancelMode. Entering a new mode can
		// cancel the current one, and clearing the selection there would fire handleSelection
		// again during the switch.
		enteringMode = true;

		ModeManager.getInstance().enterMode(mode, new ComponentModeData(new ComponentInsertParams(component,style)));

		enteringMode = false;
	}

	/**
	 * Set the focus to this view.
	 */
	public void setFocus()
	{
		if (viewer != null)
		{
			viewer.getControl().setFocus();
		}
	}

	public void notifyEnterMode(int mode, IModeData modeEntryData)
	{ }

	public void notifyExitMode(int mode, IModeData modeExitData)
	{
		// Modes 1 (click) and 2 (drag) are the two insert modes entered by this view. Exiting one
		// of them inserts the chosen component. The selection is cleared in every case so the same
		// row can be picked again.
		if ((mode == 2 || mode == 1)
							&& modeExitData instanceof ComponentModeData)
		{
			ComponentInsertionManager.getInstance().insertComponent(((ComponentModeData) modeExitData).getParams());
		}
		viewer.setSelection(null);
	}

	/**
	 * A cancel clears the selection only when the view is not in the middle of entering a mode
	 * itself.
	 */
	public void notifyCancelMode(int mode)
	{ if (!enteringMode) { viewer.setSelection(null); } }

	public void createPartControl(Composite parent)
	{
	    super.createPartControl(parent);
	    IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
	    // The help context is attached to the parent composite after the base class has built the
	    // part.
	    helpSystem.setHelp(parent, "com.adobe.flexbuilder.help.ComponentsView"); //$NON-NLS-1$
	}
}

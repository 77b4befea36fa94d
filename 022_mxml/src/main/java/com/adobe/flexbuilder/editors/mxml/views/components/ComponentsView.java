package com.adobe.flexbuilder.editors.mxml.views.components;

import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategory;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategoryList;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.codemodel.internal.design.IComponentListChangeListener;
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
import java.lang.reflect.Method;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Tree view of component categories for the active ActionScript or Flex project. Selecting or
 * dragging a component enters an insert mode, and leaving that mode inserts the component. Tree
 * expansion is kept in one preference shared by all projects.
 */
public class ComponentsView extends AbstractDesignOnlyView implements IModeChangeListener
{
	private static final String PREF_KEY_EXPAND_STATE = "expandState";
	private static final String PREF_VALUE_NONE_EXPANDED = "_NONE";

	private TreeViewer viewer;
	private boolean enteringMode = false;

	class ViewContentProvider implements ITreeContentProvider
	{
		/**
		 * Cached reference to viewer. 
		 */
		TreeViewer myViewer = null;
		
		/**
		 * Flex project we are currently displaying components for.
		 */
		IActionScriptProject curProject = null;
		
		/**
		 * Listener for editor activation.
		 */
		MXMLEditorActivationListener myEditorActivationListener = null;
		
		/**
		 * Listener for component list changes.
		 */
		IComponentListChangeListener myComponentListener = null;
		
		public ViewContentProvider()
		{
			// Fires for any project. Only a change to the project shown by the active page
			// refreshes the tree, and the refresh is posted to the UI thread because the
			// notification may arrive on another thread.
			myComponentListener = new IComponentListChangeListener(){
				public void notifyComponentsChanged(IActionScriptProject project)
				{
					if (pointToSameProject(project,EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage())))
					{
						if (myViewer != null)
						{
							Display display = PlatformUI.getWorkbench().getDisplay();
							
							// refresh on the UI thread
							display.asyncExec(new Runnable()
							{
								public void run()
								{
									refreshComponents();
								}
							});
						}
					}
				}
			};
			
			ComponentConfigManager.getInstance().addComponentListChangeListener(myComponentListener);
			
			// When the active editor belongs to a different project, the tree is rebuilt.
			// Expansion is saved before the switch only if a project was shown before, so a first
			// activation does not overwrite the stored state with an empty tree.
			myEditorActivationListener = new MXMLEditorActivationListener(getSite().getPage())
			{
				public void notifyEditorActivated(MXMLEditor editor)
				{	
					if (myViewer != null &&
						!myViewer.getTree().isDisposed() &&
						!pointToSameProject(curProject,EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage()))
					)
					{
						IActionScriptProject oldProject = curProject;
						curProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
						
						if (oldProject != null)
						{
							saveExpandedState(null,false);
						}

						// Redraw is off while refresh and restore both run, so the collapsed
						// intermediate tree never paints. The finally block turns redraw back on
						// even if either step throws.
						myViewer.getControl().setRedraw(false);

						try
						{
							myViewer.refresh();
							restoreExpandedState();
						}
						finally
						{
							myViewer.getControl().setRedraw(true);
						}
					}
				}
			};
			
			curProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
		}

		/**
		 * Two wrappers match when they resolve to the same IProject instance, compared by
		 * reference. Two nulls also count as the same project.
		 */
		final boolean pointToSameProject(IActionScriptProject flexProj1, IActionScriptProject flexProj2)
		{
			IProject proj1 = (flexProj1 == null) ? null : flexProj1.getProject();
			IProject proj2 = (flexProj2 == null) ? null : flexProj2.getProject();
			
			if (proj1 == proj2)
			{
				return true;
			}
			
			return false;
		}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			myViewer = (TreeViewer)v;
		}
		
		public void dispose()
		{
			if (myEditorActivationListener != null)
			{
				myEditorActivationListener.dispose();
				myEditorActivationListener = null;
			}
			
			if (myComponentListener != null)
			{
				ComponentConfigManager.getInstance().removeComponentListChangeListener(myComponentListener);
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
		
		public Object[] getElements(Object parent)
		{
			// The view site is the root input. The custom category, when present, is placed first
			// and the standard categories follow; for example, 5 standard categories give an array
			// of 6.
			if (parent.equals(getViewSite()))
			{
				IActionScriptProject currentProject = EditorUtility.getActiveActionScriptOrFlexProject (getSite().getPage());
				
				if (currentProject == null)
				{
					// No active project yields an empty tree rather than null.
					return new Object[0]; 
				}
				
				ComponentCategoryList componentCategoryList =
					ComponentConfigManager.getInstance().getComponentCategoryList(currentProject);
				Object[] standardCategories = componentCategoryList.getStandardCategoryList().toArray();
				ComponentCategory customCategory = componentCategoryList.getCustomComponents();
				
				if (customCategory == null)
					return standardCategories;

				Object[] allCategories = new Object[standardCategories.length + 1];

				allCategories[0] = customCategory;

				for (int i = 0; i < standardCategories.length; i++)
				{
					allCategories[i+1] = standardCategories[i];
				}

				return allCategories;
			}
			
			return getChildren(parent);
		}

		public Object getParent(Object child)
		{
			if (child instanceof ComponentStyleDescriptor)
			{
				// Style entries are parented by the category of their component, the same as a
				// plain descriptor.
				return ((ComponentStyleDescriptor) child).descriptor.getCategory();
			}
			
			if (child instanceof ComponentDescriptor)
			{
				return ((ComponentDescriptor) child).getCategory();
			}
			
			return null;
		}

		public Object[] getChildren(Object parent)
		{
			if (parent instanceof ComponentCategory)
			{
				return ((ComponentCategory)parent).getComponents();
			}
			
			return new Object[0];
		}
		
		public boolean hasChildren(Object parent)
		{
			if (parent instanceof ComponentCategory)
			{
				return ((ComponentCategory)parent).hasComponents();
			}
			return false;
		}
	}

	class ViewLabelProvider extends LabelProvider
	{

		public String getText(Object obj)
		{
			return obj.toString();
		}
		
		public Image getImage(Object obj)
		{
			Image result = null;
			
			// Labels starting with "-" get no icon. Separators appear to be drawn this way.
			if (!obj.toString().startsWith("-"))
			{
				if (obj instanceof ComponentDescriptor)
				{
					IActionScriptProject activeFlexProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
					
					// A component-specific icon wins; the generic custom-component image is only
					// the fallback.
					Image icon = ComponentConfigManager.getInstance().determineComponentIcon(
						(ComponentDescriptor) obj, activeFlexProject);
					
					if (icon != null)
					{
						return icon;
					}
	
					// PLEASE NOTE that this path is used by the Design View extenders. 
					// If you move the file or change the name of the file, please
					// bring this to the attention of the Design View team.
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
	
	/**
	 * Pairs a component with a style name. The label reads "Name.style", for example "Button.red".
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
		
		public String toString()
		{
			return new StringBuffer(String.valueOf(descriptor.getName())).append('.').append(styleName).toString();
		}
	}
	
	private class ComponentDragListener implements DragSourceListener
	{
		public void dragStart(DragSourceEvent event)
		{
			// mode 2: entered via drag
			if (!enterComponentInsertMode(2))
				event.doit = false;
		}
		public void dragSetData(DragSourceEvent event) {}
		public void dragFinished(DragSourceEvent event)
		{
			// Any mode still open after the drag ends is cancelled. Exit or cancel callbacks then
			// clear the selection.
			ModeManager.getInstance().cancelMode();
		}
	}
	
	protected Viewer createViewer(Composite parent)
	{
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(getViewSite());
		viewer.addTreeListener(new ITreeViewerListener()
		{
			public void treeCollapsed(TreeExpansionEvent event)
			{
				saveExpandedState(event.getElement (),true);
			}

			public void treeExpanded(TreeExpansionEvent event)
			{
				saveExpandedState(event.getElement (),false);
			}
		});

		DragSource ds = new DragSource(viewer.getTree(), DND.DROP_COPY);
		// Runs before the transfer and listener are attached. Any reflection failure is only
		// logged, and the drag still works with the default effect.
		setNoDragEffect(parent, ds);
		ds.setTransfer(new Transfer[] { ModeDragTransfer.getInstance() });
		ds.addDragListener(new ComponentDragListener());

		// Restore runs after setInput so that the category elements it expands already exist in
		// the viewer.
		restoreExpandedState();
		addListeners();
		return viewer;
	}

	public void dispose()
	{
		removeListeners();
		super.dispose();
	}

	static Class dragSourceClass;
	private void setNoDragEffect(Composite inParent, DragSource inDragSource)
	{
		try
		{
			// This code should work for Eclipse 3.3 and higher
			if (!setNoDragEffectEclipse33(inDragSource))
				// This code works for Eclipse 3.2
				setNoDragEffectEclipse32(inParent, inDragSource);
		}
		catch (Exception ex)
		{
			MXMLPlugin.log("Unexpected error setting DragSource effect", ex);
		}
	}

	/*
	 * The setDragSourceEffect method does not exist before Eclipse 3.3, so it is
	 * looked up by reflection. Returns false if the method is not available.
	 */
	private boolean setNoDragEffectEclipse33(DragSource inDragSource)
		throws Exception
	{
		Class sourceClass = dragSourceClass; 
		if (sourceClass == null)
		{
			try
			{
				sourceClass = Class.forName("org.eclipse.swt.dnd.DragSource");
			}
			catch (ClassNotFoundException e)
			{
				// Rethrown as an Error so the caller's catch of Exception does not swallow it.
				throw new NoClassDefFoundError(e.getMessage());
			}
			dragSourceClass = sourceClass;
		}
		// Get the method setDragSourceEffect(Control)
		Method[] dsMethods = sourceClass.getDeclaredMethods();
		Method setEffectMethod = null;
		for (int i = 0; i < dsMethods.length; i++)
		{
			if (dsMethods[i].getName().equals("setDragSourceEffect"))
			{
				setEffectMethod = dsMethods[i];
				break;
			}
		}

		if (setEffectMethod != null)
		{
			// Invoke the setDragSourceEffect function with null to clear the effect
			setEffectMethod.invoke(inDragSource, new Object[1]);
			return true;
		}
		return false;
	}

	/*
	 * Fallback for Eclipse 3.2: creates a dummy control with its own DragSource,
	 * reads its private 'effect' field and copies it to the real DragSource.
	 */
	private void setNoDragEffectEclipse32(Composite inParent, DragSource inDragSource)
		throws Exception
	{
		// Create a dummy DragSource, extract its effect and use it to set the actual DragSource effect
		DragSource buttonSource = new DragSource(new Button(inParent, SWT.PUSH), DND.DROP_COPY);

		try
		{
			Class sourceClass = dragSourceClass; 
			if (sourceClass == null)
			{
				try
				{
					sourceClass = Class.forName("org.eclipse.swt.dnd.DragSource");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				dragSourceClass = sourceClass;
			}

			// Get the private field 'effect'
			Field effectField = sourceClass.getDeclaredField("effect");
			effectField.setAccessible(true);
			Object buttonEffect = effectField.get(buttonSource);
			// Copies the default effect of a throwaway button's DragSource. The dummy button and
			// its source are left in the parent.
			effectField.set(inDragSource, buttonEffect);
		}
		catch (NoSuchFieldException e)
		{
			// The effect field does not exist in this SWT version; leave the effect unchanged.
		}
	}
	/**
	 * Called before the tree reflects a pending expand or collapse. extraItem is the category
	 * about to change: when collapsing, it is skipped; when expanding, it is appended. The result
	 * is category IDs joined by ":", for example "a:b:c". The trailing ":" left after the loop is
	 * ignored by split when reading back.
	 */
	protected void saveExpandedState(Object extraItem, boolean extraIsCollapsing)
	{
		String expandState = ""; //$NON-NLS-1$

		// Once the control is disposed, only extraItem can contribute to the saved state.
		if(!viewer.getControl().isDisposed())
		{
			// first the expanded elements
			Object[] expandedItems = viewer.getExpandedElements();
			
			for (int i=0; i<expandedItems.length; i++)
			{
				if (expandedItems[i] instanceof ComponentCategory)
				{
					if (extraItem == expandedItems[i] && extraIsCollapsing)
					{
						continue;
					}
					
					expandState += ((ComponentCategory)expandedItems[i]).getID();
					expandState += ":"; //$NON-NLS-1$
				}
			}
		}

		// if this item is about to be expanded we need to append it here
		if (!extraIsCollapsing && extraItem != null && extraItem instanceof ComponentCategory)
		{
			expandState += ((ComponentCategory)extraItem).getID();
		}
		
		// An empty value is stored as the sentinel, so "nothing expanded" is distinguishable from
		// "never saved", which means the defaults apply.
		if (expandState.equals("")) //$NON-NLS-1$
		{
			expandState = PREF_VALUE_NONE_EXPANDED;
		}

		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
		store.setValue(PREF_KEY_EXPAND_STATE, expandState);
	}
	
	/**
	 * Restores the expand/collapse state of the tree viewer.
	 */
	void restoreExpandedState()
	{
		IActionScriptProject project =  EditorUtility.getActiveActionScriptOrFlexProject (getSite().getPage());
		
		if (project == null)
		{
			return;
		}
		
		IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
		ComponentCategoryList componentCategoryList =
			ComponentConfigManager.getInstance().getComponentCategoryList(project);

		// if we don't have an expand key then we need to just set
		// the default open items to expanded.
		if (!store.contains(PREF_KEY_EXPAND_STATE))
		{
			// First run only: categories flagged for default expansion are opened. Custom
			// categories are not considered here.
			Iterator iterator = componentCategoryList.getStandardCategoryList().iterator();

			while(iterator.hasNext())
			{
				ComponentCategory category = (ComponentCategory) iterator.next();
				if (category.isDefaultExpand())
				{
					viewer.setExpandedState(category,true);
				}
			}
		}
		else
		{
			// we have a key, need to process if the value is the NONE key
			String expandState = store.getString(PREF_KEY_EXPAND_STATE);
			
			if (!expandState.equals(PREF_VALUE_NONE_EXPANDED))
			{
				// break apart the expanded IDs and convert them so we can the tree viewer to
				// expand them.
				String [] expandCategories = expandState.split(":");
				
				for (int i=0; i<expandCategories.length; i++)
				{
					// IDs that are unknown in the current project are ignored, because the same
					// preference is shared across projects.
					ComponentCategory category = componentCategoryList.getCategoryWithID(expandCategories[i]);
					if (category != null)
					{
						viewer.setExpandedState(category, true);
					}
				}
			}
		}
		
		// when the user moves into a new tab (for a new project) we want to make sure 
		// that the view is scrolled to the top
		if (viewer.getTree().getItemCount() > 0)
		{
			// Scrolls to the top and clears the selection. Clearing the selection also stops a
			// stale component from staying selected in the newly shown project.
			viewer.getTree().showItem(viewer.getTree().getItems()[0]);
			viewer.setSelection(null);
		}
	}
	
	private void addListeners()
	{
		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				handleDoubleClick();
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener()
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
		Object result = null;
		ISelection viewerSelection = viewer.getSelection();
		
		if (viewerSelection != null)
		{
			// The cast assumes the tree viewer always returns a structured selection.
			IStructuredSelection selection = (IStructuredSelection)viewerSelection;
			result = selection.getFirstElement();
		}
		
		return result;
	}
	
	void handleDoubleClick()
	{
		ISelection viewerSelection = viewer.getSelection();
		
		if (viewerSelection != null)
		{
			IStructuredSelection selection = (IStructuredSelection)viewerSelection;
			Object selectedItem = selection.getFirstElement();
			
			if (selectedItem != null && selectedItem instanceof ComponentCategory)
			{
				viewer.setExpandedState(selectedItem, !viewer.getExpandedState(selectedItem));
			}
		}		
	}
	
	void handleSelection()
	{
		// mode 1: entered via selection
		enterComponentInsertMode(1);
	}
	
	/**
	 * Returns true only for a non-separator component or a style entry. Categories and separators
	 * do not enter a mode.
	 */
	boolean enterComponentInsertMode(int mode)
	{
		boolean result = false;
		Object selectedItem = getSelectedComponent();
		if (selectedItem != null)
		{
			if (selectedItem instanceof ComponentDescriptor &&
				!((ComponentDescriptor)selectedItem).isSeparator()
			)
			{
				enterToolMode(mode, (ComponentDescriptor)selectedItem, null);
				result = true;
			}
			else if (selectedItem instanceof ComponentStyleDescriptor)
			{
				ComponentStyleDescriptor componentStyle = (ComponentStyleDescriptor)selectedItem;
				enterToolMode(mode, componentStyle.descriptor, componentStyle.styleName);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Enters component insert mode.
	 * 
	 * @param mode	Identifies whether the mode was entered via click or drag.
	 * @param component Component to request tool for.
	 * @param styleName	Style to apply to the new component.
	 */
	private void enterToolMode(int mode, ComponentDescriptor component, String styleName)
	{
		if (component != null)
		{
			// since the selection listener fires on the mode entry (to
			// cancel it) we want to flag the entry so we don't treat it
			// as a cancel event (we'll still look at the selection of course).
			enteringMode = true;
			// enterMode can fire a cancel of the current mode synchronously. The flag makes
			// notifyCancelMode keep the selection that is starting the new mode.
			ModeManager.getInstance().enterMode(mode, 
					new ComponentModeData(new ComponentInsertParams(component, styleName))
			);
			enteringMode = false;
		}
	}

	public void setFocus()
	{
		if (viewer != null)
		{
			viewer.getControl().setFocus();
		}
	}

	public void notifyEnterMode(int mode, IModeData modeEntryData)
	{
	}

	/**
	 * The component is inserted only when a select or drag mode completes. Any other exit just
	 * clears the selection.
	 */
	public void notifyExitMode(int mode, IModeData modeExitData)
	{
		// modes 2 (drag) and 1 (select) insert the chosen component
		if (mode == 2 || mode == 1)
		{
			if (modeExitData instanceof ComponentModeData)
			{
				ComponentInsertionManager.getInstance().insertComponent(((ComponentModeData)modeExitData).getParams());
			}
		}
		viewer.setSelection(null);
	}

	public void notifyCancelMode(int mode)
	{
		if (!enteringMode)
		{
			viewer.setSelection(null);			
		}
	}
	
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		IWorkbench workbench = PlatformUI.getWorkbench();
 		workbench.getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ComponentsView"); //$NON-NLS-1$
	}
}

/*
 * Keeps the unknown-identifier decorations of Flex editors current by asking the active editor's
 * IUnknownIdentiferDecoratorUpdater adapter to update. Updates are triggered by workspace changes
 * that touch .as or .mxml files, by the "reportProblemsOnType" preference, by project description
 * changes, and by editor part and perspective events; deactivating or closing a Flex editor calls
 * lostFocus instead. createManager and removeManager keep one manager per workbench window in a
 * static table. The workspace, preference and project listeners are registered by a constructor
 * call only while the static changeListener is null; each window gets its own page and part
 * listeners.
 */
package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.editor.IUnknownIdentiferDecoratorUpdater;

import java.util.Hashtable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LiveErrorHighlightManager implements IActionScriptProjectListener
{
	/**
	 * Reacts only to the "reportProblemsOnType" key; every other preference change is ignored.
	 */
	public class ReportedProblemsTracker implements IPropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			if (event.getProperty().equals("reportProblemsOnType"))
				LiveErrorHighlightManager.this.updateActiveEditor();
		}
	}

	
	/**
	 * Opening and activating a page both call register, which does nothing when that page is
	 * already tracked.
	 */
	private class PageListener implements IPageListener
	{

		public void pageActivated(IWorkbenchPage p)
		{
			myPartListener.register(p);
		}

		public void pageClosed(IWorkbenchPage p)
		{
			myPartListener.unregister(p);
		}

		public void pageOpened(IWorkbenchPage p)
		{
			myPartListener.register(p);
		}

	}

	/**
	 * Holds at most one page at a time, so each page event moves this manager's listening onto
	 * that page.
	 */
	EditorChangeListener myPartListener = new EditorChangeListener();
	private IPropertyChangeListener fReportProblemsTracker = new ReportedProblemsTracker();

	private class EditorChangeListener implements IPartListener,
			IPerspectiveListener
	{

		private IWorkbenchPage myPage;

		public void partActivated(IWorkbenchPart p)
		{

		}

		/**
		 * A null page, or any page other than the tracked one, is ignored, so closing an untracked
		 * page leaves the current registration in place.
		 */
		public void unregister(IWorkbenchPage page)
		{
			if (page == null || page != myPage)
				return;

			myPage.removePartListener(this);
			myPage.getWorkbenchWindow().removePerspectiveListener(this);
			myPage = null;
		}

		/**
		 * Detaches from the previous page before attaching, so listeners are never doubled. The
		 * listener added here sees only later events, so the editor that is already active is
		 * updated at once.
		 */
		public void register(IWorkbenchPage page)
		{
			if (page == myPage)
				return;
			unregister(myPage);
			myPage = page;
			if (myPage != null)
			{
				myPage.addPartListener(this);

				myPage.getWorkbenchWindow().addPerspectiveListener(this);

				IEditorPart ep = myPage.getActiveEditor();
				if (ep != null)
					updateEditor(ep);
			}
		}

		public void partBroughtToTop(IWorkbenchPart p)
		{
			updateEditor(p);
		}

		/**
		 * Non-Flex parts, and Flex editors without the adapter, are skipped.
		 */
		private void updateEditor(IWorkbenchPart p)
		{
			if (p instanceof IFlexEditor)
			{
				IUnknownIdentiferDecoratorUpdater flexEditorDecoratorUpdater = p
						.getAdapter(IUnknownIdentiferDecoratorUpdater.class);
				if (flexEditorDecoratorUpdater != null)
					flexEditorDecoratorUpdater
							.updateDecorator();
			}
		}

		public void partClosed(IWorkbenchPart p)
		{
			stopEditorUpdate(p);
		}

		public void partDeactivated(IWorkbenchPart p)
		{
			stopEditorUpdate(p);
		}

		/**
		 * Uses the same filter as updateEditor, but calls lostFocus on both deactivation and
		 * close.
		 */
		private void stopEditorUpdate(IWorkbenchPart p)
		{
			if (p instanceof IFlexEditor)
			{
				IUnknownIdentiferDecoratorUpdater flexEditorDecoratorUpdater = p
						.getAdapter(IUnknownIdentiferDecoratorUpdater.class);
				if (flexEditorDecoratorUpdater != null)
					flexEditorDecoratorUpdater.lostFocus();
			}
		}

		public void partOpened(IWorkbenchPart p)
		{
			updateEditor(p);
		}

		public void dispose()
		{
			unregister(myPage);
		}

		public void perspectiveActivated(IWorkbenchPage page,
				IPerspectiveDescriptor perspective)
		{
			IEditorPart ed = page.getActiveEditor();
			if (ed != null)
				updateEditor(ed);
		}

		public void perspectiveChanged(IWorkbenchPage page,
				IPerspectiveDescriptor perspective, String changeId)
		{
		}

	}

	private class VisitResourceChanges implements IResourceDeltaVisitor
	{

		/**
		 * Marker changes or an added or removed resource count, tested as bits. For example,
		 * Main.MXML lower-cases to "mxml" and matches, while folders and projects have no
		 * extension and are skipped. Each matching delta triggers a full refresh, so a change
		 * touching three .as files refreshes three times.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException
		{
			int flgs = delta.getFlags();
			IResource res = delta.getResource();
			int kind = delta.getKind();

			if ((flgs & IResourceDelta.MARKERS) != 0
					|| (kind & IResourceDelta.ADDED) != 0
					|| (kind & IResourceDelta.REMOVED) != 0)
			{
				String ext = res.getFileExtension();
				if (ext != null)
				{
					ext = ext.toLowerCase();
					if (ext.equals("as") || ext.equals("mxml"))
					{
						updateActiveEditor();
					}
				}
			}

			// Returning true makes the visitor walk every child delta.
			return true;
		}
	}

	private static Hashtable<IWorkbenchWindow, LiveErrorHighlightManager> listeners = new Hashtable<IWorkbenchWindow, LiveErrorHighlightManager>();

	/**
	 * Repeated calls for the same window keep the existing manager.
	 */
	public static void createManager(IWorkbenchWindow w)
	{
		if (!listeners.containsKey(w))
		{
			LiveErrorHighlightManager lm = new LiveErrorHighlightManager(w);
			listeners.put(w, lm);
		}
	}

	public static void removeManager(IWorkbenchWindow w)
	{
		if (listeners.containsKey(w))
		{
			LiveErrorHighlightManager rm = listeners.remove(w);
			rm.dispose();
		}
	}

	private void dispose()
	{
		myPartListener.dispose();
	}

	// retrive all possible workbenches
	public void updateActiveEditor()
	{
		// Refreshes the active Flex editor in every window, not only this manager's own window.
		IWorkbenchWindow workbenches[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (IWorkbenchWindow wb:workbenches)
		{
			IWorkbenchPage activePage = wb.getActivePage();

			/*
			 * The user hasn't opened a workbench window yet. When a workbench
			 * window opens the problem marker listener is added at that time,
			 * not here.
			 */
			if (activePage == null)
				return;

			// Only the active editor of each page is updated; other open editors wait for
			// partBroughtToTop or partOpened.
			IEditorPart ep = activePage.getActiveEditor();
			if (ep != null)
			{
				if (ep instanceof IFlexEditor)
				{
					IUnknownIdentiferDecoratorUpdater flexEditorDecoratorUpdater = ep
							.getAdapter(IUnknownIdentiferDecoratorUpdater.class);
					if (flexEditorDecoratorUpdater != null)
						flexEditorDecoratorUpdater.updateDecorator();
				}
			}			
		}
	}

	private class ResourceChangelListener implements IResourceChangeListener
	{
		public void resourceChanged(IResourceChangeEvent event)
		{
			// Only POST_CHANGE events are handled; a CoreException during the walk is printed and
			// not rethrown.
			if ((event.getType() & IResourceChangeEvent.POST_CHANGE) != 0)
			{
				IResourceDelta delta = event.getDelta();

				try
				{
					delta.accept(new VisitResourceChanges());
				}
				catch (org.eclipse.core.runtime.CoreException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private static ResourceChangelListener changeListener = null;

	/**
	 * The global listeners are added once. Each window then gets a PageListener, and its current
	 * active page gets a newly created EditorChangeListener.
	 */
	private LiveErrorHighlightManager(IWorkbenchWindow w)
	{
		if (changeListener == null)
		{
			// listener is static, one per Eclipse application lifetime.
			changeListener = new ResourceChangelListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(
					changeListener);

			// Add listener to the preference store so we can turn on/off the
			// underlines when the preference
			// changes.
			IPreferenceStore store = EditorCore.getDefault()
					.getPreferenceStore();
			store.addPropertyChangeListener(fReportProblemsTracker);
			
			FlexProjectCore.getDefault().addProjectListener(this);
		}

		w.addPageListener(new PageListener());

		IWorkbenchPage activePage = w.getActivePage();
		if (activePage != null)
		{
			activePage.addPartListener(new EditorChangeListener());
		}
	}

	/**
	 * Removes only the workspace resource listener; the preference and project listeners stay
	 * registered.
	 */
	public static void stopManager()
	{
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				changeListener);
	}

	public void projectDescriptionChanged(IActionScriptProject project,
			IActionScriptProjectSettings description)
	{
		updateActiveEditor();
	}
}

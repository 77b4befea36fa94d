package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.swt.widgets.Display;

/**
 * A file-change notifier. Use this to register an interest in a particular file
 * changing (added, changed, deleted). Do not forget to unregister. Actually,
 * call the static unegister(IFileNotifier) to unregister all of an object.
 */
class FileNotifier
{
    interface IFileNotifierListener
    {
        /**
         * Notify that a file has changed. Guaranteed to be paramter.equals(the file
         * this agent was registered for).
         * @param file
         */
        public void notify(IFile file);
    }
    /**
     * Register for notifications that the given file was changed. Note that
     * indirect changes may not trigger the notifications. For example, if
     * directory A contains directory B contains file C and directory A is
     * deleted, you may not get a notification for changing file C.
     * @param file The file to register for changes. If null, nothing is registered.
     * @param listener The listener for the binding.
     */
    public static void register(IFile file, IFileNotifierListener listener)
    {
        if (file == null)
        {
            return;
        }
        FileNotifier notifier = findNotifier(file);
        // Only one notifier exists per file; a new one joins the static list when its first
        // listener is added.
        if (notifier == null) notifier = new FileNotifier(file);
        notifier.addListener(listener);
    }
    /**
     * Stop listening for changes to any file with the given listener.
     * @param listener
     */
    public static void unregister(IFileNotifierListener listener)
    {
        // A copy is walked because removeListener can drop a notifier from the static list.
        for (Iterator iter = ((List)notifiers.clone()).iterator(); iter.hasNext(); )
        {
            FileNotifier notifier = (FileNotifier)iter.next();
            notifier.removeListener(listener);
        }
    }
    /**
     * Stop listening for changes with the given file/agent binding. Entire file
     * must match. You must pass the same values that you passed to register.
     * @param file
     * @param listener
     */
    public static void unregister(IFile file, IFileNotifierListener listener)
    {
        // If only the file is null, findNotifier still runs and dereferences each stored file's
        // equals with a null argument, so no notifier matches.
        if (file == null && listener == null)
        {
            return;
        }
        FileNotifier notifier = findNotifier(file);
        if (notifier != null) notifier.removeListener(listener);
    }
    private FileNotifier(IFile file)
    {
        this.file = file;
    }
    private IFile file;
    private ListenerList listeners = new ListenerList(1);
    private void addListener(IFileNotifierListener listener)
    {
        listeners.add(listener);
        if (!notifiers.contains(this))
        {
            notifiers.add(this);
            // One shared workspace listener serves all notifiers; it is added with the first
            // notifier and removed when the last one goes.
            if (resourceChangeListener == null)
            {
    			// Add a resource change listener for all file and directory changes.
    			resourceChangeListener = new FileNotifierResourceChangeListener();
    			ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
            }
        }
    }
    private void removeListener(IFileNotifierListener listener)
    {
        listeners.remove(listener);
        if (listeners.size() == 0 && notifiers.contains(this))
        {
            notifiers.remove(this);
            if (notifiers.size() == 0 && resourceChangeListener != null)
            {
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
                resourceChangeListener = null;
            }
        }
    }
    private void doNotify()
    {
        try {
            Object[] listenerArray = listeners.getListeners();
            // An exception from one listener is printed and does not stop the others from being
            // notified.
            for (int i = 0; i < listenerArray.length; i++) try {
                ((IFileNotifierListener)listenerArray[i]).notify(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void notify(IFile aFile)
    {
        // Changes occur in another thread. Pass them on to the UI thread to
        // allow those listeners to do stuff to the UI.
        if (file.equals(aFile))
        {
            Display display = Display.getDefault();
            // With no display the listeners are called directly on the resource-change thread.
            if (display == null)
            	doNotify();
            else
            	display.asyncExec(new Runnable() {
            		public void run() { doNotify(); }
            	});
        }
    }
    
    
	private static ArrayList notifiers = new ArrayList();
	/**
	 * Find and return the notifier for a given file.
	 * @param file
	 * @return The notifier, or null if there is none.
	 */
    private static FileNotifier findNotifier(IFile file)
    {
        for (Iterator iter = notifiers.iterator(); iter.hasNext(); )
        {
            FileNotifier notifier = (FileNotifier)iter.next();
            if (notifier.file.equals(file)) return notifier;
        }
        return null;
    }
    private static FileNotifierResourceChangeListener resourceChangeListener = null;
    
	private class FileNotifierResourceChangeListener
		implements IResourceChangeListener
	{
		public void resourceChanged(IResourceChangeEvent event)
		{
			try {
				IResourceDelta delta = event.getDelta();
				if (delta != null)
					delta.accept(new HandleChangedResource());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
    // If the MARKERS flag changed, skip it; we're not interested in those.
	private static boolean actuallyChanged(IResourceDelta delta)
	{
		int flags = delta.getFlags();
		// Only deltas with one of these flag bits set count as changes, so changes to markers
		// alone are ignored.
		if ((flags & 0x15b100) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private static class HandleChangedResource
		implements IResourceDeltaVisitor
	{
		public boolean visit(IResourceDelta delta) throws CoreException
		{
			int kind = delta.getKind();
			IResource resource = delta.getResource();
			// Removed and added files notify too, so listeners also hear about deletions and
			// creations of their file.
			if ((kind == IResourceDelta.CHANGED && actuallyChanged(delta) ||
					kind == IResourceDelta.REMOVED ||
					kind == 256 ||
					kind == 262144 ||
					kind == IResourceDelta.ADDED) &&
					resource instanceof IFile)
			{
				IFile file = (IFile)delta.getResource();
				FileNotifier notifier = findNotifier(file);
				if (notifier != null)
				{
					try {
						notifier.notify(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Always true so the visitor goes down into folders to reach the files.
			return true;
		}
		
	}
	static int reportInUse()
	{
		int objectsInUse = 0;
		Iterator iter = notifiers.iterator();
		while (iter.hasNext())
		{
			FileNotifier notifier = (FileNotifier)iter.next();
			System.out.print("** "+MXMLModelPlugin.className(notifier)+
				" for file "+MXMLModelPlugin.objToString(notifier.file));
			Object[] listenerArray = notifier.listeners.getListeners();
			for (int i = 0; i < listenerArray.length; i++)
				System.out.print(", listener "+MXMLModelPlugin.objId(listenerArray[i]));
			System.out.println();
			objectsInUse++;
		}
        // Clears all notifiers after reporting, but the workspace listener stays registered.
        notifiers = new ArrayList();
        return objectsInUse;
	}
}

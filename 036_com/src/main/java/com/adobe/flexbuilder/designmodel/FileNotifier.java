/*
 * Keeps one shared notifier per workspace file and forwards workspace changes to listeners
 * registered for that file. Registering adds the notifier to the static notifiers list; the first
 * notifier in that list installs a single workspace resource-change listener, and the last one to
 * leave removes it. On each workspace event, HandleChangedResource walks the delta tree and looks
 * up a notifier for every changed file. That notifier then calls its listeners on the UI thread
 * when one is available. The nested weak proxies let a listener register without the notifier
 * keeping the real listener alive.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Display;

public class FileNotifier
{
    /**
     * Reuses the notifier already tracking an equal file, or creates one. A null file is ignored.
     * A new notifier joins the shared list only inside addListener, so it is never listed without
     * a listener.
     */
    public static void register(IFile file, IFileNotifierListener listener)
    {
	if (file == null)
	{
	    return;
	}

	FileNotifier notifier = findNotifier(file);

	if (notifier == null)
	{
	    notifier = new FileNotifier(file);
	}

	notifier.addListener(listener);
    }

    public static void unregister(IFileNotifierListener listener)
    {
	// Iterates over a copy because removeListener can drop a notifier from notifiers during the
	// loop, which would break iteration over the live list.
	for (FileNotifier notifier : new ArrayList<FileNotifier>(notifiers))
	{
	    notifier.removeListener(listener);
	}
    }

    public static void unregister(IFile file, IFileNotifierListener listener)
    {
	// Returns early only when both arguments are null. A null file with a listener still goes
	// through findNotifier.
	if (file == null && listener == null)
	{
	    return;
	}

	FileNotifier notifier = findNotifier(file);

	if (notifier != null)
	{
	    notifier.removeListener(listener);
	}
    }

    /**
     * Weak proxy for an {@link IFileNotifierListener}. (or subtype)
     * 
     */
    static public class WeakFileNotifierListener extends AbstractWeakListenerProxy<IFileNotifierListener> implements
	    IFileNotifierListener
    {
	/**
	 * Only the proxy is held strongly by the notifier's listener list, so the real listener can be
	 * garbage collected while it is still registered.
	 */
	private final WeakReference<IFileNotifierListener> realListenerRef;

	/**
	 * Create a new lightweight proxy. To designate the file to observe, call the proxy's
	 * {@link #addFile(IFile)} method.
	 * 
	 * @param realListener
	 */
	public WeakFileNotifierListener(IFileNotifierListener realListener)
	{
	    this.realListenerRef = new WeakReference<IFileNotifierListener>(realListener);
	}

	/**
	 * Call this to specify which file to observe.
	 */
	public void addFile(IFile file)
	{
	    FileNotifier.register(file, this);
	}

	public void removeFile(IFile file)
	{
	    FileNotifier.unregister(file, this);
	}

	public void removeAllFiles()
	{
	    FileNotifier.unregister(this);
	}

	/*********************************************************************************************
	 * Base class overrides
	 *********************************************************************************************/

	@Override
	public void notify(IFile file)
	{
	    // If the real listener has already been collected, the notification is silently dropped.
	    IFileNotifierListener realListener = dereference();

	    if (realListener != null)
	    {
		realListener.notify(file);
	    }
	}

	@Override
	protected WeakReference<IFileNotifierListener> getProxyTargetRef()
	{
	    return realListenerRef;
	}

	/**
	 * Detaches this proxy from every file it was registered for.
	 */
	@Override
	protected void stopListening()
	{
	    removeAllFiles();
	}
    }

    /**
     * Weak proxy for an {@link IFileNotifierListener} with convenience methods for registering w/ a context.
     * 
     */
    static public class ContextBasedWeakFileNotifierListener extends WeakFileNotifierListener
    {
	/**
	 * Create a new lightweight proxy. To designate the file to observe, call the proxy's
	 * {@link #addFile(IFile)} method.
	 * 
	 * @param realListener
	 */
	public ContextBasedWeakFileNotifierListener(IFileNotifierListener realListener)
	{
	    super(realListener);
	}

	/**
	 * Lets the context resolve the path and register this proxy, rather than taking an IFile
	 * directly.
	 */
	public void addFile(IDesignModelContext context, String path)
	{
	    context.addFileListener(path, this);
	}
    }

    public interface IFileNotifierListener
    {
	public void notify(IFile file);
    }

    private FileNotifier(IFile file)
    {
	this.file = file;
    }

    IFile getFile()
    {
	return file;
    }

    private IFile file;

    private ListenerList listeners = new ListenerList();

    /**
     * ListenerList ignores an equal listener that is already present. The workspace listener is
     * created only when this notifier is the first to enter an empty list.
     */
    private void addListener(IFileNotifierListener listener)
    {
	listeners.add(listener);

	if (!notifiers.contains(this))
	{
	    notifiers.add(this);
	    // add a resource change listener
	    if (resourceChangeListener == null)
	    {
		resourceChangeListener = new FileNotifierResourceChangeListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
	    }
	}
    }

    /**
     * The notifier leaves the shared list only once it has no listeners. The workspace listener is
     * removed only when the list becomes empty.
     */
    private void removeListener(IFileNotifierListener listener)
    {
	listeners.remove(listener);

	if (listeners.size() == 0)
	{
	    if (notifiers.contains(this))
	    {
		notifiers.remove(this);
		if (notifiers.size() == 0)
		{
		    if (resourceChangeListener != null)
		    {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
			resourceChangeListener = null;
		    }
		}
	    }
	}
    }

    private void doNotify()
    {
	try
	{
	    // Takes a snapshot array, so listeners that add or remove themselves during notification
	    // do not disturb the loop.
	    Object[] listenerArray = listeners.getListeners();
	    for (int i = 0; i < listenerArray.length; i++)
	    {
		try
		{
		    ((IFileNotifierListener)listenerArray[i]).notify(file);
		}
		catch (Exception e)
		{
		    // Each listener's failure is logged on its own, so the remaining listeners are still
		    // notified.
		    GlobalLog.log(null, e);
		}
	    }

	}
	catch (Exception e)
	{
	    GlobalLog.log(null, e);
	}
    }

    private void notify(IFile aFile)
    {
	if (file.equals(aFile))
	{
	    // Display.getCurrent is non-null only on a UI thread, so listeners are called directly
	    // there. Otherwise the call is queued onto the default display with asyncExec, or run on
	    // the current thread if there is no display.
	    Display display = Display.getCurrent();

	    // Already on a UI thread -- notify directly.
	    if (display != null)
	    {
		doNotify();
	    }
	    else
	    {
		display = Display.getDefault();
		if (display != null)
		{
		    display.asyncExec(new Runnable()
		    {
			@Override
			public void run()
			{
			    doNotify();
			}
		    });
		}
		else
		{
		    doNotify();
		}
	    }
	}
    }

    // Class data and methods

    static ArrayList<FileNotifier> notifiers = new ArrayList<FileNotifier>();

    /**
     * Linear scan comparing files with equals. It returns the first match, or null.
     */
    private static FileNotifier findNotifier(IFile file)
    {
	for (FileNotifier notifier : notifiers)
	{
	    if (notifier.file.equals(file))
	    {
		return notifier;
	    }
	}

	return null;
    }

    private static FileNotifierResourceChangeListener resourceChangeListener = null;

    private class FileNotifierResourceChangeListener implements IResourceChangeListener
    {
	@Override
	public void resourceChanged(IResourceChangeEvent event)
	{
	    try
	    {
		IResourceDelta delta = event.getDelta();

		if (delta != null)
		{
		    delta.accept(new HandleChangedResource());
		}
	    }
	    catch (CoreException e)
	    {
		GlobalLog.log(null, e);
	    }
	}
    }

    /**
     * Returns true when any bit of a fixed delta-flag mask is set. CHANGED deltas with none of
     * those bits set produce no notification.
     */
    public static boolean actuallyChanged(IResourceDelta delta)
    {
	int flags = delta.getFlags();

	if ((flags & 0x15b100) != 0)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    private static class HandleChangedResource implements IResourceDeltaVisitor
    {
	@Override
	public boolean visit(IResourceDelta delta) throws CoreException
	{
	    int kind = delta.getKind();
	    IResource resource = delta.getResource();

	    // Reacts to added and removed resources, CHANGED deltas that pass actuallyChanged, and two
	    // further numeric kinds. Only IFile resources with a registered notifier are notified.
	    if (((kind == IResourceDelta.CHANGED) && actuallyChanged(delta)) || (kind == IResourceDelta.ADDED)
		    || (kind == 256) || (kind == 262144)
		    || (kind == IResourceDelta.REMOVED))
	    {
		if (resource instanceof IFile)
		{
		    IFile changedFile = (IFile)delta.getResource();
		    FileNotifier notifier = findNotifier(changedFile);
		    if (notifier != null)
		    {
			try
			{
			    notifier.notify(changedFile);
			}
			catch (Exception e)
			{
			    GlobalLog.log(null, e);
			}
		    }
		}
	    }
	    // Always returning true makes accept visit every child delta, so files at any depth are
	    // reached.
	    return true;
	}
    }

    static int reportInUse()
    {
	int objectsInUse = 0;
	// Prints each notifier with its file and listener ids, then counts it.
	for (Iterator<FileNotifier> iter = notifiers.iterator(); iter.hasNext();)
	{
	    FileNotifier notifier = iter.next();

	    System.out.print("** " + DesignModelPlugin.className(notifier) + " for file "
		    + DesignModelPlugin.objToString(notifier.file));

	    Object[] listenerArray = notifier.listeners.getListeners();
	    for (int i = 0; i < listenerArray.length; i++)
	    {
		System.out.print(", listener " + DesignModelPlugin.objId(listenerArray[i]));
	    }

	    System.out.println();
	    objectsInUse++;
	}
	notifiers = new ArrayList<FileNotifier>();
	return objectsInUse;
    }

}

package com.adobe.flexide.designitems.utils;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerCaller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;

/**
 * AssetWatcher provides a way to notify the player whenever an asset is changed, deleted or
 * replaced in the project, so that the player can drop its cached copy of the asset.
 */
public class AssetWatcher
{
// PUBLIC API SECTION
// public methods/variables
/////////////////////////////////////////////////////////
	public AssetWatcher(ExternalPlayer inExtPlayer, IProject inProject)
	{
		myPlayerCaller = new PlayerCaller(inExtPlayer);
		myProject = inProject;
		myChangeListener = new AssetChangeListener();
		// Registered for POST_CHANGE only, so the listener sees each finished delta once;
		// dispose() must be called or the listener keeps this watcher alive.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(myChangeListener, IResourceChangeEvent.POST_CHANGE);
	}
	
	
	public void dispose()
	{
		// Safe to call more than once; removing a listener that is not registered has no effect.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(myChangeListener);
	}
	
	
	/**
	 * Replacing an asset in the workspace can show up as an assetDeleted followed by an assetAdded
	 * for the same file.
	 * <p/>
	 * While a change batch is in progress, deletions are recorded instead of being sent to the player.
	 * If an assetAdded comes in for an asset in the deleted set, that asset is moved to the replaced list.
	 * When endChangeBatch() is called, assetChanged() is called for each replaced asset, followed by
	 * assetDeleted() for each remaining deleted asset.
	 */
	public void beginChangeBatch()
	{
		// Only assetDeleted and assetAdded look at this flag; assetChanged is still sent straight
		// away during a batch.
		myChangeBatchInProgress = true;
	}

	
	/**
	 * Sends the recorded assetChanged() and assetDeleted() calls to the player immediately.
	 */
	public void flushChangeBatch()
	{
		// Replaced assets go first so the player sees assetChanged before assetDeleted. Both
		// collections are set to null afterwards, so a second flush sends nothing.
		if (myReplacedAssets != null)
		{
			for (String nextAsset : myReplacedAssets)
			{
				// Unlike the visitor, this calls the player directly rather than through
				// asyncExec, so it runs on the caller's thread.
				myPlayerCaller.callFunctionNoResult("assetChanged", new Object[] { nextAsset });
			}
			myReplacedAssets = null;
		}
		
		if (myDeletedAssets != null)
		{
			for (String nextAsset : myDeletedAssets)
			{
				myPlayerCaller.callFunctionNoResult("assetDeleted", new Object[] { nextAsset });
			}
			myDeletedAssets = null;
		}
	}
	
	
	public void endChangeBatch()
	{
		myChangeBatchInProgress = false;
		// The flag is cleared first, so any event that arrives during the flush is sent at once
		// instead of being recorded.
		flushChangeBatch();
	}
		
// private methods/variables
/////////////////////////////////////////////////////////////
	
	
	/**
	 * A reference to the PlayerCaller. The PlayerCaller is what makes the assetChanged()
	 * and assetDeleted() calls.
	 */
	private PlayerCaller myPlayerCaller;
	
	
	/**
	 * The project in which we watch for resource changes
	 */
	private IProject myProject;
	
	
	/**
	 * The resource change listener that gets informed when assets change
	 */
	private AssetChangeListener myChangeListener;
	
	
	/**
	 * Set of all assets deleted during the change batch.  Could be because the asset was really deleted
	 * or as part of a replace process.
	 */
	private Set<String> myDeletedAssets;
	
	
	/**
	 * List of assets that were deleted and then added again during the change batch, i.e. replaced.
	 */
	private List<String> myReplacedAssets;
	
	
	/**
	 * True between beginChangeBatch() and endChangeBatch()
	 */
	private boolean myChangeBatchInProgress = false;
	
	
	/**
	 * The AssetChangeListener is notified of workspace events.  We're only
	 * interested in changes to assets.  Here an asset is a file 
	 * with a known extension
	 *
	 */
	private class AssetChangeListener implements IResourceChangeListener
	{
		public void resourceChanged(IResourceChangeEvent inEvent)
		{
			IResourceDelta delta = inEvent.getDelta();
			try
			{
				// A new visitor is made per event; it holds no state of its own and writes only
				// the outer watcher's batch fields.
				delta.accept(new AssetDeltaVisitor());												 
			}
			catch (CoreException err)
			{
				GlobalLog.log("Error in AssetWatcher while handling change event", err);
			}
		}
	}
	
	
	private class AssetDeltaVisitor implements IResourceDeltaVisitor
	{
		/**
		 * Inspects the resources that have changed, and notifies the player about changed,
		 * deleted or added asset files
		 */
		public boolean visit(IResourceDelta inDelta) throws CoreException
		{
			IResource resource = inDelta.getResource();
			
			// We don't care about root changed
			int resourceType = resource.getType();
		
			// Returning true from the root lets the visit go down into the projects.
			if (resourceType == IResource.ROOT)
				return true;
			
			IProject project = resource.getProject();
			// Compared by reference; other projects are pruned along with their whole subtree.
			if (project != myProject)
				return false;
			
			// Folders and the project itself return true so their children are visited.
			if (resource.getType() != IResource.FILE)
				return true;
			
			// Only interested in files that we cache so we can avoid
			// generating a lot of traffic going to the player  
			if (!isCachableAssetFile(resource))
				return false;
			
			IPath path = resource.getLocation();
			
			// getLocation() is null when the file has no local file system location, and such
			// files are skipped.
			if (path == null)
				return false;
				
			String absolutePath = ItemUtils.adjustAbsolutePath(path.toString());
			
			int kind = inDelta.getKind();
			if (kind == IResourceDelta.CHANGED)
			{
				assetChanged(absolutePath);				
			}
			else if (kind == IResourceDelta.REMOVED)
			{
				assetDeleted(absolutePath);				
			}
			else if (kind == IResourceDelta.ADDED)
			{
				assetAdded(absolutePath);				
			}
			// Files have no children, so there is nothing further to visit.
			return false; // because only file
		}
		
		
		/**
		 * Tell the player that an asset has changed
		 * @param inAbsolutePath The absolute path of asset that was changed
		 */
		private void assetChanged(final String inAbsolutePath)
		{
			// The player call is queued to the UI thread because resource events can arrive on any
			// thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(
				new Runnable() {
					public void run()
					{
						myPlayerCaller.callFunctionNoResult("assetChanged", new Object[] { inAbsolutePath }); 
					}
				}
			);
		}
		
		
		/**
		 * Tell the player that an asset has been deleted.  If a change batch is in progress
		 * then the assetDeleted() is cached, and sent later.
		 * @param inAbsolutePath The absolute path of asset that was deleted
		 */
		private void assetDeleted(final String inAbsolutePath)
		{
			// Deletions are kept in a set, so deleting the same path twice in one batch records it
			// only once.
			if (myChangeBatchInProgress)
			{
				if (myDeletedAssets == null)
					myDeletedAssets = new HashSet<String>();
				
				myDeletedAssets.add(inAbsolutePath);
			}
			else
			{
				PlatformUI.getWorkbench().getDisplay().asyncExec(
					new Runnable() {
						public void run()
						{
							myPlayerCaller.callFunctionNoResult("assetDeleted", new Object[] { inAbsolutePath });
						}
					}
				);
			}
		}
	
		
		/**
		 * If a change batch is in progress and the asset was deleted during it, the add
		 * is recorded as a replace.  Otherwise nothing is done.
		 * @param inAbsolutePath The absolute path of the asset that was added
		 */
		private void assetAdded(final String inAbsolutePath)
		{
			// Outside a batch an add sends nothing, and inside a batch an add with no earlier
			// delete is also dropped.
			if (myChangeBatchInProgress)
			{
				// If we have in the deleted assets, then this is a replaced
				// stash in replaced assets and return.
				if (myDeletedAssets != null)
				{
					// The path moves from deleted to replaced, so flush sends assetChanged for it
					// rather than assetDeleted.
					if (myDeletedAssets.remove(inAbsolutePath))
					{
						if (myReplacedAssets == null)
							myReplacedAssets = new ArrayList<String>();
						
						myReplacedAssets.add(inAbsolutePath);
					}
				}
				return;
			}
		}
		
		
		/**
		 * Check if the resource has one of the extensions of assets that
		 * could be cached by the player.
		 * @param inResource A resource whose file extension we want to check
		 */
		private boolean isCachableAssetFile(IResource inResource)
		{
			String extension = inResource.getFileExtension();
			if (extension == null)
				return false;
			
			// Lowercased so that "PNG" and "png" match alike. This list is separate from
			// AssetConstants and also includes flv and f4v.
			extension = extension.toLowerCase();
			if (!extension.equals("gif") && !extension.equals("jpe") && 
				!extension.equals("jpeg") && !extension.equals("jpg") && 
				!extension.equals("png") && !extension.equals("flv") && 
				!extension.equals("f4v") )
				return false;
			
			return true;
		}
	}
}

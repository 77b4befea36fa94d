/*
 * Adds overlay icons to FLA or XFL files that are listed among a project's FlashPro files, when
 * the project's FlashPro nature status is 1; label text is left unchanged. The constructor
 * registers this instance as an image provider with FlexImageDatabase and maps the overlay key to
 * a locator in the plugin's icons folder. decorateImage then asks the image database for an
 * overlay image by key, and the database resolves that key through getLocator. The default file
 * gets a second overlay on top of the common one.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Handles labeling of FlashPro 'main' files. Uses Flex-side icons.
 *
 */
@SuppressWarnings("restriction")
public class FlashProApplicationLabelDecorator implements ILabelDecorator, IImageProvider {
	
	/**
	 * Serves as both the fMap key and the overlay key, and is also the file name appended to the
	 * icons folder URL.
	 */
	public static final String FLASHPRO_APPLICATION_OVERLAY = "fla_app_overlay_whiteout.png";
	private Set<ILabelProviderListener> listeners = new HashSet<ILabelProviderListener>();
	
	private final Map<String, ImageLocator> fMap;
	
	public FlashProApplicationLabelDecorator()
	{
		FlexImageDatabase.getDefault().addImageProvider(this);
		
		fMap = new HashMap<String, ImageLocator>();
		
		Path iconPath = new Path("icons/");
		// If the icons folder is not found in the bundle, fMap stays empty and getLocator returns
		// null for the overlay key.
		URL rootURL = FileLocator.find(FlashBridgePlugin.getDefault().getBundle(), iconPath, null);
		if (rootURL != null)
		{
			String protocol = rootURL.getProtocol();
			String host = rootURL.getHost();
			String path = rootURL.getPath();
			
			// The overlay file name is appended directly to the URL path of the icons folder,
			// keeping the folder's protocol and host.
			fMap.put(FLASHPRO_APPLICATION_OVERLAY,
				new ImageLocator(FLASHPRO_APPLICATION_OVERLAY, protocol, host, path.concat(FLASHPRO_APPLICATION_OVERLAY)));
		}
	}
	
	public Image decorateImage(Image image, Object element) 
	{
		IFile file = getFile(element);
		// The extension is prefixed with a dot so it can be checked as a name ending; for example
		// "fla" becomes ".fla".
		if (file != null && FlashProProjectUtils.endsWithFlaOrXfl("." + file.getFileExtension()))
		{
			IProject project = file.getProject();
			if (project != null)
			{
				int flashProStatus = FlashProProjectUtils.getFlashProNatureStatus(project); 
				// Only status 1 is decorated; any other status falls through and returns the image
				// unchanged.
				if (flashProStatus == 1)
				{
					IPath filePath = file.getLocation();
					String filePathStr = filePath.toString();
					IPath projectLoc = project.getLocation();
					int defaultIndex = FlashProProjectUtils.getFlashProFilesDefaultIndex(project);
					// Each entry is compared, ignoring case, with the file's full location string.
					String[] flashProFiles = FlashProProjectUtils.getFlashProFiles(project, true);
					if (flashProFiles != null && projectLoc != null && filePath != null && filePathStr != null)
					{
						boolean inParentPath = false;
						int i;
						// i is declared outside the loop so that, after the break, it still holds
						// the matching position for the default-index check.
						for (i = 0; i < flashProFiles.length; ++i)
						{
							String flashProFile = flashProFiles[i]; 
							if (flashProFile != null && filePathStr.equalsIgnoreCase(flashProFile))
							{
								inParentPath = true;
								break;
							}
						}

						if (inParentPath)
						{
							ImageOverlay [] overlays = null;
							
							// For example, with a default index of 2, only the file that matches
							// the third list entry gets the main overlay.
							if (i == defaultIndex) // This is the default application
							{
								// The second overlay uses a Flex-side icon path at position 1,
								// above the common overlay at position 0.
								overlays = new ImageOverlay [] 
  									{new ImageOverlay(FLASHPRO_APPLICATION_OVERLAY, 0)
  									,new ImageOverlay("/icons/project/ovr/fb_app_main_overlay.png", 1)
  									};
							}
							else
							{
								overlays = new ImageOverlay [] 
  									{new ImageOverlay(FLASHPRO_APPLICATION_OVERLAY, 0)};
							}
							
							return FlexImageDatabase.getOverlayImage(overlays, image);
						}
					}
				}
			}
		}
		
		return image;
	}

	protected IFile getFile(Object element)
	{
		// Elements that are neither files nor adaptable to IFile give null, so decorateImage
		// returns their image unchanged.
		if (element instanceof IFile)
			return ((IFile)element);
		
		if (element instanceof IAdaptable)
		{
			return ((IAdaptable)element).getAdapter(IFile.class);
		}
		
		return null;
	}
	
	public String decorateText(String text, Object element) 
	{
		return text;
	}

	public void addListener(ILabelProviderListener listener) 
	{
		listeners.add(listener);
	}

	public void dispose() 
	{
		listeners = null;
	}

	public boolean isLabelProperty(Object element, String property) 
	{
		// Returning true for every property makes viewers refresh the decoration on any property
		// change.
		return true;
	}

	public void removeListener(ILabelProviderListener listener) 
	{
		listeners.remove(listener);
	}

	// ---- IImageProvider methods -----
	public ImageLocator getLocator(String key)
	{
		// An unknown key, or a missing overlay entry, returns null.
		Object o = fMap.get(key);
		if (o instanceof ImageLocator)
			return (ImageLocator) o;

		return null;
	}
}

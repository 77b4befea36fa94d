/*
 * Gives SDK objects a label and an icon for workbench viewers. SDKs are shown as leaves with no
 * parent. The icon is plain for a valid SDK and has an error overlay for an invalid one.
 */
package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FlexSDKWorkbenchAdapter implements IWorkbenchAdapter
{
	/**
	 * A single empty array is shared by every getChildren call.
	 */
	private final static Object[] EMPTY = new Object[0];

	private static final ImageDescriptor s_errorOverlay = ImageDescriptor.createFromURL(FileLocator.find(DerivedPlugin
		.getDefault().getBundle(), new Path("/icons/ovr/error_co.gif"), null));
	/**
	 * A composite descriptor built once that paints the error overlay onto the library icon.
	 */
	private static final CompositeImageDescriptor s_flexSDKImageWithErrorOverlay = new CompositeImageDescriptor()
	{
		private ImageDescriptor getBaseImageDescriptor()
		{
			return (FlexImageDatabase.getDescriptor("/icons/project/obj/library_obj.gif")); //$NON-NLS-1$
		}

		protected void drawCompositeImage( int width, int height )
		{
			ImageData baseImageData = getBaseImageDescriptor().getImageData();
			drawImage( baseImageData, 0, 0 );
			ImageData errorOverlayImageData = s_errorOverlay.getImageData();
			// The overlay sits at the bottom-left corner, at y = base height minus overlay height;
			// for example, a base 16 pixels tall and an overlay 8 tall gives y = 8.
			drawImage( errorOverlayImageData, 0, baseImageData.height - errorOverlayImageData.height );
		}

		protected Point getSize()
		{
			ImageDescriptor base = getBaseImageDescriptor();
			// The composite takes its size from the base image, so any part of the overlay beyond
			// those bounds is not shown.
			return new Point( base.getImageData().width, base.getImageData().height );
		}
	};


	/*
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object element)
	{
		return EMPTY;
	}

	/*
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object)
	{
		if(object instanceof IFlexSDK)
		{
			IFlexSDK flexSDK = (IFlexSDK)object;
			ImageDescriptor base = FlexImageDatabase.getDescriptor("/icons/project/obj/library_obj.gif"); //$NON-NLS-1$
			// Validity is checked on each call, so the icon follows the SDK's current state.
			if(!flexSDK.isValid())
				return s_flexSDKImageWithErrorOverlay;
			else
				return base;
		}
		// Objects that aren't SDKs get no image and, in getLabel, an empty label.
		return null;
	}

	/*
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object element)
	{
		if(element instanceof IFlexSDK)
			return ((IFlexSDK)element).getName();
		return ""; //$NON-NLS-1$
	}

	/*
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object element)
	{
		return null;
	}

}

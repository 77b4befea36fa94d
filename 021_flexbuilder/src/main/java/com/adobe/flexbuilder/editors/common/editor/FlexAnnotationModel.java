package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.util.PathUtils;

import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * Annotation model to contain annotation markers for the text editor
 * 
 */
public class FlexAnnotationModel extends ResourceMarkerAnnotationModel
{
	/* marker types to annotation factories */
	private HashMap fFactories;

	/**
	 * abs path to file -- project  markers
	 */
	private IPath fLocation;

	/**
	 * FlexAnnotationModel
	 * @param aResource - resource file
	 */
	public FlexAnnotationModel(IResource aResource)
	{
		super(aResource);
		fLocation = aResource.getLocation();
		init();
	}

	/**
	 * FlexAnnotationModel
	 * @param aLocation - location path
	 */
	public FlexAnnotationModel(IPath aLocation)
	{
		// When there is no resource, the workspace root stands in as the resource and fLocation
		// holds the real path used for filtering markers.
		super(ResourcesPlugin.getWorkspace().getRoot());
		fLocation = aLocation;
		init();
	}

	/**
	 * Init of factories
	 */
	protected void init()
	{
		fFactories = new HashMap(5);
	}

	/**
	 * is marker acceptable
	 * (non-Javadoc)
	 * @param aMarker the marker
	 * @return true if acceptable false otherwise
	 * @see org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel#isAcceptable(org.eclipse.core.resources.IMarker)
	 */
	@Override
	protected boolean isAcceptable(IMarker aMarker)
	{
		boolean rv = super.isAcceptable(aMarker);
		// For the shared resource used with absolute paths, markers are kept only if their own
		// path matches this model's location; markers with no path are kept.
		if (rv && getResource().equals(PathUtils.getDummyResourceForAbsolutePath()))
		{
			IPath p = PathUtils.getMarkerAbsolutePath(aMarker);
			if (p != null)
			{
				if (!PathUtils.arePathsEqual(p, fLocation))
				{
					rv = false;
				}
			}
		}
		return rv;
	}
	
	/**
	 * Create the marker's annotations
	 * @param aMarker - marker
	 * @return MarkerAnnotation 
	 * @see org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel#createMarkerAnnotation(org.eclipse.core.resources.IMarker)
	 */
	@Override
	protected MarkerAnnotation createMarkerAnnotation( IMarker aMarker )
	{
		try
		{
			String type = aMarker.getType(); 

			// A factory registered for the exact marker type takes precedence; otherwise, or if
			// reading the type fails, the default annotation is created.
			if( fFactories.containsKey( type ))
			{
				return ((IFlexAnnotationFactory)fFactories.get(type)).create( aMarker );
			}
		}
		catch( CoreException e )
		{
			;
		}
		
		return super.createMarkerAnnotation( aMarker );
	}

	/**
	 * add annotation factory to map all factories
	 * @param aMarker  marker
	 * @param aIFac factory
	 */
	public void addAnnotationFactory(String aMarker, IFlexAnnotationFactory aIFac )
	{
		fFactories.put( aMarker, aIFac );
	}

	/**
	 * remove a factory with a given marker
	 * @param aMarker key
	 * @param aIFac factory to remove
	 */
	public void removeAnnotationFactory(String aMarker, IFlexAnnotationFactory aIFac )
	{
		Object ob = fFactories.get( aMarker );
		// The entry is removed only when the caller passes the same factory instance, so a later
		// registration for the same key is not removed by mistake.
		if( ob == aIFac )
		{
			fFactories.remove( aMarker );
		}
	}
}

package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.editor.FlexAnnotationModel;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class FlexBuilderAnnotationModel extends FlexAnnotationModel
{
    public FlexBuilderAnnotationModel(IPath location)
    {
        super(location);
    }

    public FlexBuilderAnnotationModel(IResource resource)
    {
        super(resource);
    }
    
    @Override
    protected boolean isAcceptable(IMarker marker)
    {
        boolean isAcceptable = super.isAcceptable(marker);
        // Markers on the dummy resource for files outside the workspace are told apart by their
        // stored absolute path.
        if (isAcceptable && getResource().equals(PathUtils.getDummyResourceForAbsolutePath()))
        {
            // if the model is associated with the dummy resource, then check the marker if it has an absolute path
            // if it does then compare it with the absolute path of the model
            IPath markerAbsolutePath = PathUtils.getMarkerAbsolutePath(marker);
            // A marker with no absolute path is still accepted.
            if( (markerAbsolutePath != null) && !PathUtils.arePathsEqual(markerAbsolutePath,  fLocation))
                isAcceptable = false;
        }
        
        // Hidden breakpoint markers are not shown in the annotation model.
        if (isAcceptable && marker.getAttribute("com.adobe.flexbuilder.debug.flash.hiddenBreakpoint", false))
            isAcceptable = false;
        return isAcceptable;
    }
}

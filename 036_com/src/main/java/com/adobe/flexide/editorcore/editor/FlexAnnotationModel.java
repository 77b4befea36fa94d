/*
 * Marker annotation model that lets callers plug in an annotation factory per marker type.
 * createMarkerAnnotation looks up the marker's type in the factory map and uses the registered
 * factory, otherwise the superclass default. update and updateMarkers do nothing while the
 * superclass field fDocument is null.
 */
package com.adobe.flexide.editorcore.editor;

import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

public class FlexAnnotationModel extends ResourceMarkerAnnotationModel {
    /**
     * Keyed by exact marker type string; one factory per type, so a later add for the same type
     * replaces the earlier factory.
     */
    private HashMap<String, IFlexAnnotationFactory> fFactories;
    protected IPath fLocation;
  
    public FlexAnnotationModel( IResource resource )
    {
        super(resource);
        fLocation = resource.getLocation();
        init();
    }
    
    /**
     * Path-only constructor: markers come from the workspace root resource, and the given path is
     * kept in fLocation.
     */
    public FlexAnnotationModel( IPath fileRef )
    {
        super(ResourcesPlugin.getWorkspace().getRoot());
        fLocation = fileRef;
        init();
    }
    
    /*
     * @see ResourceMarkerAnnotationModel#update(IMarkerDelta[])
     */
    protected void update(IMarkerDelta[] deltas) {
        // Marker deltas arriving while no document is connected are ignored.
        if (fDocument == null)
            return;
        super.update( deltas );
    }
    
    /*
     * @throws CoreException
     */
    public void updateMarkers(IDocument document) throws CoreException {
        if (fDocument == null)
            return;
        super.updateMarkers(document);
    }
    
    /**
     * Called by both constructors, so the factory map exists before any annotation is created.
     */
    protected void init(){
        fFactories = new HashMap<String, IFlexAnnotationFactory>(5);
    }
    
    /**
     * Falls back to the default annotation when the type has no factory or when reading the
     * marker's type throws.
     */
    protected MarkerAnnotation createMarkerAnnotation(IMarker marker) {
        try {
            String type= marker.getType();
            if (fFactories.containsKey(type)) {
                return fFactories.get(type).create(marker);
            }
        } catch (CoreException ex) {
        }
        return super.createMarkerAnnotation(marker);
    }
    public void addAnnotationFactory(String markerType, IFlexAnnotationFactory factory) {
        fFactories.put(markerType, factory);
    }
    
    /**
     * Removes the entry only when the registered factory is this same instance, so a caller cannot
     * remove a factory that someone else registered in its place.
     */
    public void removeAnnotationFactory(String markerType, IFlexAnnotationFactory factory){
        Object possibleForeign = fFactories.get(markerType);
        if (possibleForeign == factory) {
            fFactories.remove(markerType);
        }
    }
}

/*
 * Ruler action that collects the resource markers behind marker annotations covering the clicked
 * ruler line, and keeps the editor, ruler and bundle it was built with. getCurrentMarker walks the
 * editor's annotation model and skips annotations that are marked deleted or lie off the ruler
 * line. It records the position of the last matching marker annotation in fPosition.
 */
package com.adobe.flexide.editorcore.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.SelectMarkerRulerAction;

/**
 * A ruler action that works on the markers of the ruler line.
 */
public class FlexSelectionAnnotationDelegate extends SelectMarkerRulerAction {

	protected ITextEditor fEditor;
	protected IVerticalRulerInfo fRuler;
	protected ResourceBundle fBundle;
	/**
	 * Position of the last marker annotation that getCurrentMarker matched; it keeps its old value
	 * when a call finds no match.
	 */
	protected Position fPosition;

	public FlexSelectionAnnotationDelegate(ResourceBundle bundle, String prefix, ITextEditor editor, IVerticalRulerInfo ruler){
		super(bundle, prefix, editor, ruler);
		fEditor = editor;
		fRuler = ruler;
		fBundle = bundle;
	}
	
	/*
	 * Returns the markers of the non-deleted marker annotations on the ruler
	 * line and remembers the position of the last one found.
	 */
	protected IMarker[] getCurrentMarker(){
		AbstractMarkerAnnotationModel model = getAnnotationModel();
		ArrayList<IMarker> retVal = new ArrayList<IMarker>();
		if(model != null) {
			Iterator<?> it = model.getAnnotationIterator();
			Annotation ann;
			Position position;
			while(it.hasNext()) {
				ann = (Annotation)it.next();
				if(!ann.isMarkedDeleted()) {
					position = model.getPosition(ann);
					if(includesRulerLine(position, getDocument())) {
						// Non-marker annotations on the line are passed over, so they neither add
						// a marker nor move fPosition.
						if (ann instanceof MarkerAnnotation){
							fPosition = position;
							retVal.add( ( (MarkerAnnotation) ann).getMarker());
						}
					}
				}
			}
			// A null model and an empty result both end in an empty array, never null.
			if(retVal.size() > 0)
				return retVal.toArray(new IMarker[0]);
		}		
		return new IMarker[0];
	}			
}

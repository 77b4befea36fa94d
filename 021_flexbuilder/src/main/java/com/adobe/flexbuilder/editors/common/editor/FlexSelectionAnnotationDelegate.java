package com.adobe.flexbuilder.editors.common.editor;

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
 * This class is used to control the determination of the current marker in context
 * of the global hints in the margin. If there is anything to be done in the context of a marker, 
 * inserting this delegate here will provide the intercept where necessary.
 */
public class FlexSelectionAnnotationDelegate extends SelectMarkerRulerAction {

	/** The editor */
	protected ITextEditor fEditor;
	/** The current ruler */
	protected IVerticalRulerInfo fRuler;
	/** The resource bundle */
	protected ResourceBundle fBundle;
	/** The position of the error in the document */
	protected Position fPosition;

	public FlexSelectionAnnotationDelegate(ResourceBundle bundle, String prefix, ITextEditor editor, IVerticalRulerInfo ruler) {
		super(bundle, prefix, editor, ruler);
		fEditor = editor;
		fRuler = ruler;
		fBundle = bundle;
	}
	
	/**
	 * This collects the markers of all undeleted marker annotations on the ruler line. It returns
	 * an empty array, never null, when there is no model or no match.
	 */
	protected IMarker[] getCurrentMarker() {
		AbstractMarkerAnnotationModel model = getAnnotationModel();
		ArrayList retVal = new ArrayList();
		if (model != null) {
			Iterator it = model.getAnnotationIterator();
			while (it.hasNext()) {
				Annotation ann = (Annotation)it.next();
				// Annotations marked deleted are ignored even though the model still lists them.
				if (ann.isMarkedDeleted()) {
					continue;
				}
				Position position = model.getPosition(ann);
				if (includesRulerLine(position, getDocument())) {
					if ((ann instanceof MarkerAnnotation)) {
						// fPosition is overwritten on each match, so it holds the position of the
						// last matching annotation in iteration order.
						fPosition = position;
						retVal.add(((MarkerAnnotation)ann).getMarker());
					}
				}
			}
			if (retVal.size() > 0) {
				return (IMarker[])retVal.toArray(new IMarker[0]);
			}
		}
		return new IMarker[0];
	}
}

/*
 * Draws annotations of the type "com.adobe.flexide.mxml.core.mxml4State" with a custom text style.
 * setAnnotationPreference wraps that type's preference in MXMLAnnotationPreference and gives it
 * the STATE_OVERLAY style. createAnnotationPainter registers STATE_OVERLAY_PAINTER under that
 * style name, so matching ranges take the annotation color as foreground and have no border.
 */
package com.adobe.flexide.mxml.core.editor;

import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

public class MXMLSourceViewerDecorationSupport extends
		SourceViewerDecorationSupport
{
	
	private class MXMLAnnotationPreference extends AnnotationPreference
	{
		/**
		 * Copies the type, the preference keys and the presentation layer from an existing
		 * preference.
		 */
		public MXMLAnnotationPreference(AnnotationPreference original)
		{
			super(original.getAnnotationType(), original.getColorPreferenceKey(),
					original.getTextPreferenceKey(), original.getOverviewRulerPreferenceKey(),
					original.getPresentationLayer());

			// The text style key is not among the constructor arguments, so it is copied
			// separately.
			setTextStylePreferenceKey(original.getTextStylePreferenceKey());
		}
		
		public MXMLAnnotationPreference(Object annotationType,
				String colorPreferenceKey, String textPreferenceKey,
				String overviewRulerPreferenceKey, int presentationLayer)
		{
			super(annotationType, colorPreferenceKey, textPreferenceKey,
					overviewRulerPreferenceKey, presentationLayer);
		}

		public void setTextStyleValue(String value)
		{
			// For STATE_OVERLAY the value is written straight into TEXT_STYLE_PREFERENCE_VALUE
			// without going through the superclass setter; other values use that setter.
			if (value.compareTo(STATE_OVERLAY) == 0)
			{
				setValue(TEXT_STYLE_PREFERENCE_VALUE, value);
			}
			else
				super.setTextStyleValue(value);
		}
	}
	
	public static final AnnotationPainter.ITextStyleStrategy STATE_OVERLAY_PAINTER = new AnnotationPainter.ITextStyleStrategy()
	{
		public void applyTextStyle(StyleRange range, Color annotationColor)
		{
			range.foreground = annotationColor;
			range.borderStyle = SWT.NONE;
		}
	};
	public static final String STATE_OVERLAY = "STATES_OVERLAY";

	public MXMLSourceViewerDecorationSupport(ISourceViewer viewer,
			IOverviewRuler overviewRuler, IAnnotationAccess annotationAccess,
			ISharedTextColors sharedTextColors)
	{
		super(viewer, overviewRuler, annotationAccess, sharedTextColors);
	}

	protected AnnotationPainter createAnnotationPainter()
	{
		AnnotationPainter result = super.createAnnotationPainter();
		// The painter's annotation types are cleared before the state strategy is added.
		result.removeAllAnnotationTypes();
		result.addTextStyleStrategy(STATE_OVERLAY, STATE_OVERLAY_PAINTER);
		return result;
	}
	
	public void setAnnotationPreference(AnnotationPreference info)
	{
		// The annotation type is cast to String here, so this type must be a String.
		if ("com.adobe.flexide.mxml.core.mxml4State"
				.compareTo((String) info.getAnnotationType()) == 0)
		{
			info = new MXMLAnnotationPreference(info);
			// The text style key is replaced with "stateStylePref" before the overlay style is
			// set.
			info.setTextStylePreferenceKey("stateStylePref");
			info.setTextStyleValue(STATE_OVERLAY);
		}
		super.setAnnotationPreference(info);
	}

}

/*
 * Base for information popups that show Flex source text. A subclass turns the given string into a
 * Flex document, which is connected to a partitioner and then set as the input of a
 * FlexSourceViewer created here. Null content clears the viewer.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.editors.derived.informationviewer.AbstractFlexInformationControl;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class FlexInformationControl extends
		AbstractFlexInformationControl {

	public FlexInformationControl(Shell parent, int shellStyle, int style,
			String symbolicFontName, String statusFieldText) {
		super(parent, shellStyle, style, symbolicFontName, statusFieldText);
	}

	public FlexInformationControl(Shell parent, String symbolicFontName) {
		super(parent, symbolicFontName);
	}

	public void setInformation(String content) {
		if (content == null) {
			fViewer.setInput(null);
		}
		else
		{
			IFlexDocument doc = this.getDocument(content);
			// The partitioner is connected before the document becomes the viewer input, so the
			// viewer gets a partitioned document from its first display.
			connectPartitioner(doc);
			fViewer.setInput(doc);
		}
	}

	/**
	 * Subclasses build the document for the given text; setInformation calls this only for
	 * non-null content.
	 */
	protected abstract IFlexDocument getDocument(String content);

	/*
	 * @see com.adobe.flexbuilder.editors.derived.informationviewer.AbstractFlexInformationControl#createSourceViewer(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.jface.text.source.IVerticalRuler,
	 *      org.eclipse.jface.text.source.IOverviewRuler, boolean, int)
	 */
	public SourceViewer createSourceViewer(Composite parent,
			IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showAnnotationsOverview, int styles) {
		return new FlexSourceViewer(parent, verticalRuler, overviewRuler,
				showAnnotationsOverview, styles);
	}
}

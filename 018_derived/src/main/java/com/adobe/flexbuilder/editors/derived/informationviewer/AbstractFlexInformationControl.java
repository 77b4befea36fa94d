package com.adobe.flexbuilder.editors.derived.informationviewer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * An information control (hover) that shows source code, colored, in a read-only source
 * viewer. Subclasses give the viewer configuration, the partitioner and the document built
 * from the text shown.
 */
public abstract class AbstractFlexInformationControl extends AbstractInformationControl
	implements IInformationControlExtension2
{
	/** the viewer showing the code */
	protected SourceViewer fViewer;

	private final int fStyle;
	private final String fSymbolicFontName;

	/**
	 * @param shellStyle style of the shell (SWT.RESIZE makes the control resizable)
	 * @param style style of the text widget
	 * @param symbolicFontName name of the font in the JFace font registry
	 * @param statusFieldText text of the status field, or null for none
	 */
	public AbstractFlexInformationControl(Shell parent, int shellStyle, int style, String symbolicFontName,
			String statusFieldText)
	{
		super(parent, statusFieldText);
		// Both fields must be set before create(), which calls createContent, and createContent
		// reads them.
		fStyle = style;
		fSymbolicFontName = symbolicFontName;
		create();
	}

	public AbstractFlexInformationControl(Shell parent, String symbolicFontName)
	{
		// A control that is not resizable and has no status field.
		super(parent, false);
		fStyle = SWT.NONE;
		fSymbolicFontName = symbolicFontName;
		create();
	}

	/**
	 * @return the configuration of the viewer (coloring)
	 */
	public abstract SourceViewerConfiguration getConfiguration();

	/**
	 * Installs the partitioner of the language on a document about to be shown.
	 */
	public abstract void connectPartitioner(IDocument document);

	/**
	 * Creates the viewer showing the code.
	 */
	public SourceViewer createSourceViewer(Composite parent, IVerticalRuler verticalRuler,
			IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles)
	{
		return new SourceViewer(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
	}

	@Override
	protected void createContent(Composite parent)
	{
		// READ_ONLY together with setEditable(false) keeps the hover from taking edits; fStyle
		// adds the caller's text styles.
		fViewer = createSourceViewer(parent, null, null, false, SWT.MULTI | SWT.READ_ONLY | fStyle);
		fViewer.configure(getConfiguration());
		fViewer.setEditable(false);
		StyledText text = fViewer.getTextWidget();
		if (fSymbolicFontName != null)
			text.setFont(JFaceResources.getFont(fSymbolicFontName));
		// The colours follow the hover's shell.
		text.setForeground(parent.getForeground());
		text.setBackground(parent.getBackground());
	}

	public void setInput(Object input)
	{
		// The input is shown as its string form; a null input passes null on.
		setInformation(input == null ? null : input.toString());
	}

	public boolean hasContents()
	{
		// An empty document counts as having no contents.
		return fViewer != null && fViewer.getDocument() != null && fViewer.getDocument().getLength() > 0;
	}

	@Override
	public Point computeSizeHint()
	{
		// This is the natural size of the whole text, unwrapped, plus the trim, then cut to the
		// constraints; for example, text 600 wide with a trim of 4 and a limit of 500 gives 500.
		Point size = fViewer.getTextWidget().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Rectangle trim = computeTrim();
		size.x += trim.width;
		size.y += trim.height;
		Point constraints = getSizeConstraints();
		if (constraints != null)
		{
			if (constraints.x != SWT.DEFAULT)
				size.x = Math.min(size.x, constraints.x);
			if (constraints.y != SWT.DEFAULT)
				size.y = Math.min(size.y, constraints.y);
		}
		return size;
	}

	@Override
	public void setFocus()
	{
		super.setFocus();
		// The focus goes to the text widget, so the keys scroll and select inside it.
		fViewer.getTextWidget().setFocus();
	}
}

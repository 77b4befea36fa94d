package com.adobe.flexide.internal.ui.text.as.hover;

import java.util.Iterator;

import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Hover over a problem annotation of the source editors: shows the problem's text and, as links,
 * the quick fixes the annotation info offers; a link applies its fix. Subclasses decide the fixes
 * through createAnnotationInfo.
 */
public abstract class AbstractAnnotationHover implements ITextHover, ITextHoverExtension, ITextHoverExtension2
{
	/**
	 * An annotation under the mouse, with the position and viewer it was found in.
	 */
	protected static class AnnotationInfo
	{
		public final Annotation annotation;
		public final Position position;
		public final ITextViewer viewer;

		public AnnotationInfo(Annotation annotation, Position position, ITextViewer viewer)
		{
			this.annotation = annotation;
			this.position = position;
			this.viewer = viewer;
		}

		/**
		 * @return the fixes offered for the annotation; none by default
		 */
		public ICompletionProposal[] getCompletionProposals()
		{
			// A new empty array, so the hover shows only the text and no links.
			return new ICompletionProposal[0];
		}
	}

	private IInformationControlCreator fHoverControlCreator;

	/**
	 * @return the info the hover shows for the annotation
	 */
	protected AnnotationInfo createAnnotationInfo(Annotation annotation, Position position, ITextViewer viewer)
	{
		return new AnnotationInfo(annotation, position, viewer);
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset)
	{
		AnnotationInfo info = findAnnotation(textViewer, offset);
		// With no annotation, a zero-length region at the offset is returned.
		return info == null ? new Region(offset, 0) : new Region(info.position.getOffset(), info.position.getLength());
	}

	@SuppressWarnings("deprecation")
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		AnnotationInfo info = findAnnotation(textViewer, hoverRegion.getOffset());
		return info == null ? null : info.annotation.getText();
	}

	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
	{
		// The AnnotationInfo becomes the input of AnnotationInformationControl.setInput; null
		// gives an empty hover.
		return findAnnotation(textViewer, hoverRegion.getOffset());
	}

	/**
	 * @return the info of the problem annotation covering the offset, or null
	 */
	private AnnotationInfo findAnnotation(ITextViewer viewer, int offset)
	{
		if (!(viewer instanceof ISourceViewer))
			return null;
		IAnnotationModel model = ((ISourceViewer)viewer).getAnnotationModel();
		if (model == null)
			return null;
		// The first annotation in iterator order that covers the offset wins.
		for (Iterator<?> it = new FlexAnnotationIterator(model.getAnnotationIterator()); it.hasNext();)
		{
			Annotation annotation = (Annotation)it.next();
			Position position = model.getPosition(annotation);
			// A length of 1 tests the character at the offset.
			if (position != null && position.overlapsWith(offset, 1))
				return createAnnotationInfo(annotation, position, viewer);
		}
		return null;
	}

	public IInformationControlCreator getHoverControlCreator()
	{
		// Created once per hover; the reusable creator hands out the same control again.
		if (fHoverControlCreator == null)
		{
			fHoverControlCreator = new AbstractReusableInformationControlCreator()
			{
				public IInformationControl doCreateInformationControl(Shell parent)
				{
					return new AnnotationInformationControl(parent);
				}
			};
		}
		return fHoverControlCreator;
	}

	/**
	 * Shows an annotation's text and its fixes as links.
	 */
	private static class AnnotationInformationControl extends AbstractInformationControl implements IInformationControlExtension2
	{
		private Composite fContent;

		AnnotationInformationControl(Shell parent)
		{
			super(parent, (String)null);
			// Subclasses of AbstractInformationControl must call create() themselves, after their
			// own fields are set.
			create();
		}

		protected void createContent(Composite parent)
		{
			fContent = new Composite(parent, SWT.NONE);
			fContent.setLayout(new GridLayout(1, false));
		}

		public boolean hasContents()
		{
			// False when setInput received anything but an AnnotationInfo, so no empty hover is
			// shown.
			return fContent.getChildren().length > 0;
		}

		public void setInput(Object input)
		{
			// The control is reused, so the previous annotation's widgets are removed first.
			for (Control child : fContent.getChildren())
				child.dispose();
			if (!(input instanceof AnnotationInfo))
				return;
			final AnnotationInfo info = (AnnotationInfo)input;
			Label text = new Label(fContent, SWT.WRAP);
			// String.valueOf shows a null text as "null" rather than failing.
			text.setText(String.valueOf(info.annotation.getText()));
			text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

			ICompletionProposal[] proposals = info.getCompletionProposals();
			if (proposals.length > 0)
			{
				Label heading = new Label(fContent, SWT.NONE);
				heading.setText(proposals.length == 1 ? Messages.AbstractAnnotationHover_singleQuickFix
						: Messages.format(Messages.AbstractAnnotationHover_multipleQuickFix, Integer.valueOf(proposals.length)));
				for (final ICompletionProposal proposal : proposals)
				{
					Link link = new Link(fContent, SWT.NONE);
					link.setText("<a>" + proposal.getDisplayString() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
					link.addSelectionListener(new SelectionAdapter()
					{
						public void widgetSelected(SelectionEvent e)
						{
							// The hover is closed before the fix changes the document under it.
							dispose();
							proposal.apply(info.viewer.getDocument());
						}
					});
				}
			}
			// Relayout after replacing children so the new labels and links are measured.
			fContent.layout(true);
		}

		public Point computeSizeHint()
		{
			// Passing true recomputes sizes after setInput changed the content.
			return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		}
	}
}

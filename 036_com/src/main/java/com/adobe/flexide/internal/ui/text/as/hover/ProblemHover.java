/*
 * Provides the annotation hover for Flex problems, whose info objects supply quick-fix proposals.
 * createAnnotationInfo gives the base hover one ProblemInfo per annotation. When proposals are
 * requested, ProblemInfo builds a ProblemLocation from the annotation's file, position and problem
 * id, and lets FlexCorrectionProcessor fill a list; it returns an empty array when nothing
 * applies.
 */
package com.adobe.flexide.internal.ui.text.as.hover;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexAnnotation;
import com.adobe.flexide.editorcore.quickfix.FlexCorrectionProcessor;
import com.adobe.flexide.editorcore.quickfix.IFlexAnnotation;
import com.adobe.flexide.editorcore.quickfix.ProblemLocation;

import java.util.ArrayList;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;

public class ProblemHover extends AbstractAnnotationHover
{
	protected static class ProblemInfo extends AnnotationInfo
	{

		/**
		 * Shared empty result returned when no fix is found, so callers never receive null.
		 */
		private static final ICompletionProposal[] NO_PROPOSALS = new ICompletionProposal[0];

		public ProblemInfo(Annotation annotation, Position position,
				ITextViewer viewer)
		{
			super(annotation, position, viewer);
		}

		public ICompletionProposal[] getCompletionProposals()
		{
			ICompletionProposal[] result;
			if ((Object) annotation instanceof FlexAnnotation)
			{
				result = getFlexAnnotationFixes(annotation);
				if (result.length > 0)
				{
					return result;
				}
			}
			if (annotation instanceof IFlexAnnotation)
			{
				result = getFlexAnnotationFixes(annotation);
				if (result.length > 0)
				{
					return result;
				}
			}

			return NO_PROPOSALS;
		}

		/**
		 * Returns proposals only when the viewer's document is an IFlexDocument and the annotation
		 * is an IFlexAnnotation; otherwise the list stays empty and an empty array comes back.
		 */
		private ICompletionProposal[] getFlexAnnotationFixes(
				Annotation annotation)
		{
			ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			IDocument document = viewer.getDocument();
			if (document instanceof IFlexDocument)
			{
				if (annotation instanceof IFlexAnnotation)
				{
					// The location runs from offset to offset plus length, so a position at offset
					// 10 with length 5 covers 10 to 15.
					ProblemLocation problemLocation = new ProblemLocation(
							((IFlexDocument) document).getIFile(),
							position.getOffset(), position.getOffset()
									+ position.getLength(),
							((IFlexAnnotation) annotation).getProblemId());
					FlexCorrectionProcessor.collectCorrections(
							viewer.getDocument(), problemLocation, proposals);
				}
			}
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		}
	}

	@Override
	protected AnnotationInfo createAnnotationInfo(Annotation annotation, Position position,
			ITextViewer viewer)
	{
		return new ProblemInfo(annotation, position, viewer);
	}
}

/*
 * Extends the projection viewer with two extra operations, quick assist and comment-prefix
 * toggling, handled in doOperation and gated by canDoOperation. configure builds both from a
 * FlexSourceViewerConfiguration: a quick fix ContentAssistant and a map from content type to
 * comment prefix. Until configure has run with that configuration type, the assistant and the map
 * are null, so callers must check canDoOperation before calling doOperation with either operation.
 * enableOperation and unconfigure install and uninstall the quick fix assistant, and
 * fQuickFixInstalled records whether it is currently installed.
 */
package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.editors.derived.editor.DerivedFlexProjectionViewer;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * A projection source viewer with quick fix and comment prefix support.
 */
public class FlexSourceViewer extends DerivedFlexProjectionViewer
{
	private ContentAssistant fQuickFixAssistant;
	private boolean fQuickFixInstalled;
	/**
	 * Maps each content type to a one-element String array holding that type's line comment
	 * prefix; it stays null until configure runs with a FlexSourceViewerConfiguration.
	 */
	private Map fCommentPrefixMap;
	
	/**
	 * Creates a new projection source viewer to display the specified document.
	 * 
	 * @param parent
	 * @param verticalRuler
	 * @param overviewRuler
	 * @param showAnnotationsOverview
	 * @param styles
	 */
	public FlexSourceViewer (Composite parent, IVerticalRuler verticalRuler,
		IOverviewRuler overviewRuler,
		boolean showAnnotationsOverview, int styles)
	{
		super (parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
	}
	
	/**
	 * Creates a projection viewer with no overview ruler.
	 * 
	 * @param parent
	 * @param ruler
	 * @param styles
	 */
	public FlexSourceViewer (Composite parent, IVerticalRuler ruler, int styles)
	{
		// Passes a null overview ruler with overview display turned off.
		this (parent, ruler, null, false, styles);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.TextViewer#doOperation(int)
	 */
	public void doOperation(int operation)
	{
	    switch (operation) {
		case 1001: // quick assist
			
			// Before showing quick fixes, the caret is moved to the start of a marker on the
			// caret's line, so the proposals relate to that marker.
			IAnnotationModel model = getAnnotationModel();
			if (model != null ) {
				Iterator it = model.getAnnotationIterator();
				while (it.hasNext()) {
					Annotation ann = (Annotation)it.next();
					if (ann.isMarkedDeleted()) {
						continue;
					}
					Position position = model.getPosition(ann);
					try {
						int offset = this.getTextWidget().getSelectionRange().x;
						IDocument document = this.getDocument();
						IRegion region = document.getLineInformationOfOffset(position.offset);
						// Only annotations whose position begins on the same line as the caret are
						// considered.
						if (offset >= region.getOffset() && offset < (region.getOffset() + region.getLength())) {
							if (ann instanceof FlexAnnotation) {
								IMarker marker = ((FlexAnnotation)ann).getMarker();
								Object object = marker.getAttribute(IMarker.CHAR_START);
								// The caret moves only if the marker's CHAR_START is an Integer on
								// that same line; otherwise the caret stays where it was.
								if (object != null && object instanceof Integer) {
									int newOffset = (Integer)object;
									if (newOffset >= region.getOffset() && newOffset < (region.getOffset() + region.getLength())) {
										this.setSelectedRange(newOffset,0);
										// This break leaves the annotation loop, not the switch,
										// so the proposals below are still shown.
										break;
									}
								}
							}
						}
					} catch (BadLocationException e) {
					} catch (CoreException e) {
					}
				}

			}
			
			// This would throw if the assistant was never created; canDoOperation reports false in
			// that case.
			fQuickFixAssistant.showPossibleCompletions();
			break;

		case SHIFT_RIGHT:
			// Shifts the selected lines right, using the indent prefixes rather than the default
			// prefixes.
			shift(false, true, false);
			break;
			
		case 1002: // toggle comment prefix
			IDocument document = getDocument();
			int[] lines = getLineRange();
			// Stays true, meaning the prefix will be added, unless every checked line already
			// starts with its prefix.
			boolean canPrefix = true;
			
			// if the selected range starts with the prefix, indicate removal
			if (lines != null) {
				try {
					for (int i = lines[0]; i < lines[1] + 1; i++) {
						IRegion region = document.getLineInformation(i);
						// The prefix is chosen by the content type at the start of each line, so
						// lines in different partitions can use different prefixes.
						Object obj = fCommentPrefixMap.get(document.getContentType(region.getOffset()));
						if (obj != null) {
							String prefix = ((String[])obj)[0];
							// Lines shorter than the prefix, or with no prefix for their type, are
							// skipped and do not affect the choice. For example, with prefix "//",
							// lines "// a" and "// b" leave canPrefix false, so the prefix is
							// removed, while "// a" and "b" stop at the second line with true, so
							// it is added.
							if (region.getLength() >= prefix.length()) {
								canPrefix = document.get(region.getOffset(), prefix.length()).compareTo(prefix) != 0;
								if (canPrefix) {
									break;
								}
							}
						}
					}
								
				} catch (BadLocationException x) {
					// If a line cannot be read, nothing is shifted.
					return;
				}
			}
			
			shift(fCommentPrefixMap, canPrefix, false);
			break;
			
		default:
			super.doOperation(operation);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewer#canDoOperation(int)
	 */
	public boolean canDoOperation(int operation) {
		if (operation == 1001){
			if (fQuickFixAssistant == null || !fQuickFixInstalled) {
				return false;
			} else {
				return true;
			}				
		}
		
		if (operation == 1002) {
			// An empty map means no configured content type has a comment prefix, so toggling is
			// disabled.
			if (fCommentPrefixMap == null || fCommentPrefixMap.size() <= 0) {
				return false;
			} else
				return true;
		}
		
		return super.canDoOperation(operation);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewer#configure(org.eclipse.jface.text.source.SourceViewerConfiguration)
	 */
	public void configure(SourceViewerConfiguration configuration) {
		
		// The base configuration runs first, so the quick fix assistant is installed after the
		// normal content assistant.
		super.configure(configuration);
		
		if(configuration instanceof FlexSourceViewerConfiguration) {
			
			// add quick fix assistant. 
			fQuickFixAssistant = ((FlexSourceViewerConfiguration)configuration).getQuickFixAssistant(this);
			if (fQuickFixAssistant != null) {
				fQuickFixAssistant.setInformationControlCreator(((FlexSourceViewerConfiguration)configuration).getQuickFixInformationControlCreator());
				// A delay of zero shows the quick fix proposals as soon as they are requested.
				fQuickFixAssistant.setAutoActivationDelay(0);
				fQuickFixAssistant.setProposalSelectorBackground(new Color(null, 255, 255, 255));
				fQuickFixAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
				fQuickFixAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
				fQuickFixAssistant.install(this);
				fQuickFixInstalled = true;
			}
			
			String[] types = configuration.getConfiguredContentTypes(this);
			fCommentPrefixMap = new HashMap();
			// Content types whose prefix is null are left out of the map.
			for (int i = 0; i < types.length; i++) {
				String commentPrefix = ((FlexSourceViewerConfiguration)configuration).getCommentPrefix(this, types[i]);
				if (commentPrefix != null) {
					fCommentPrefixMap.put(types[i], new String[] {commentPrefix});					
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewer#unconfigure()
	 */
	public void unconfigure() {
		super.unconfigure();
		
		// The comment prefix map is kept here; only the quick fix assistant is removed.
		if (fQuickFixAssistant != null) {
			fQuickFixAssistant.uninstall();
			fQuickFixInstalled = false;
			fQuickFixAssistant = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewer#enableOperation(int, boolean)
	 */
	public void enableOperation(int operation, boolean enable) {
		if (operation == 1001){
			if (fQuickFixAssistant != null) {
				if (enable) {
					// The flag prevents installing the assistant twice when quick assist is
					// enabled repeatedly.
					if (!fQuickFixInstalled) {
						fQuickFixAssistant.install(this);
						fQuickFixInstalled = true;
					}
				} else {
					fQuickFixAssistant.uninstall();
					fQuickFixInstalled = false;
				}
			}			
		} else {
			// Quick assist is handled entirely here and is never passed to the superclass.
			super.enableOperation(operation, enable);
		}
	}
	
	public void reinstallContentAssistant(SourceViewerConfiguration config) {
		
		// Only replaces an assistant that already exists, and the old one is uninstalled before
		// the new one from config is installed.
		if (fContentAssistant != null && config != null) {
			fContentAssistant.uninstall();
			fContentAssistant = config.getContentAssistant(this);
			fContentAssistant.install(this);
		}
	}
	
	/**
	 * @return a string containing the indent amount 
	 */
	public String getIndentString() {
		return FlexProjectCore.getDefault().getIndentString();
	}
	
	/**
	 * Protect the text presentation change from issues with partition offsets being negative and
	 * causing the presentation reconciler an array index exception.
	 */
	public void changeTextPresentation(TextPresentation presentation, boolean controlRedraw) {
		try {
			// Any exception is discarded, so a failing presentation change is simply not applied.
			super.changeTextPresentation(presentation, controlRedraw);
		} catch(Exception e) {
		}
	}
}

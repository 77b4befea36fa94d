package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.editors.derived.editor.DerivedFlexProjectionViewer;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class FlexSourceViewer extends DerivedFlexProjectionViewer {

	/** A map holding the comment prefixes for each content type */
	private Map<String, String[]> fCommentPrefixMap;
	/**
	 * Listeners told when a compound change starts or ends. A set, so adding an equal listener
	 * twice notifies it only once.
	 */
	private Set<IFlexRewriteTargetListener> fRewriteListeners = new  HashSet<IFlexRewriteTargetListener>(1);

	/**
	 * Creates a new Flex source viewer with the given SWT and Eclipse
	 * specific input parameters
	 * 
	 * @param parent		The parent composite for the viewer
	 * @param verticalRuler		The vertical ruler control
	 * @param overviewRuler 	The overview ruler control
	 * @param showAnnotationsOverview	Whether to show annotations overview
	 * @param styles	The SWT style bits for the viewer
	 */
	public FlexSourceViewer(Composite parent, IVerticalRuler verticalRuler,
			IOverviewRuler overviewRuler, boolean showAnnotationsOverview,
			int styles) {
		super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
	}

	/**
	 * Creates a new Flex source viewer with the given SWT and Eclipse
	 * specific input parameters
	 * 
	 * @param parent
	 * @param ruler
	 * @param styles
	 */
	public FlexSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		this(parent, ruler, null, false, styles);
		fRewriteListeners = new HashSet<IFlexRewriteTargetListener>(1);
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewer#rememberSelection()
	 */
	@Override
	public Point rememberSelection() {
		return super.rememberSelection();
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewer#restoreSelection()
	 */
	@Override
	public void restoreSelection() {
		super.restoreSelection();
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewer#disposeVisualAnnotationModel()
	 */
	@Override
	public void disposeVisualAnnotationModel() {
		super.disposeVisualAnnotationModel();
	}

	/*
	 * @see org.eclipse.jface.text.TextViewer#doOperation(int)
	 */
	@Override
	public void doOperation(int operation) {

		switch(operation) {
		case 9: // shift the lines left
			shift(false, false, true);
			return;

		case 1002: // toggle comment
			if(canToggleComment()) {
				// comment the lines unless every checked line already starts with its prefix
				IDocument document = this.getDocument();
				int[] lineRange = this.getLineRange();
				// Stays true when the line range is null or no line is checked, so the lines get
				// commented.
				boolean isRight = true;
				if (lineRange != null) {

					try {

						// The upper bound is inclusive. For example, range {3, 5} checks lines 3,
						// 4 and 5.
						for (int i = lineRange[0]; i < lineRange[1] + 1; i++) {

							IRegion region = document.getLineInformation(i);

							// skip lines shorter than the prefix
							String[] prefix = fCommentPrefixMap.get(document.getContentType(region.getOffset()));
							// Only the first prefix for the content type is compared. Content
							// types without a prefix are not checked.
							if (prefix != null && region.getLength() >= prefix[0].length()) {

								int endOfWhitespace = ((IFlexDocument)document).findEndOfWhitespace(region.getOffset(), region.getOffset() + region.getLength());
								// The prefix is compared after leading whitespace. For example,
								// with lines "  // a" and "b", the second line lacks the prefix,
								// so all lines are commented.
								isRight = document.get(endOfWhitespace, prefix[0].length()).compareTo(prefix[0]) != 0;
								if (isRight) {
									break;
								}
							}
						}

					} catch (BadLocationException x) {}
				}
				
				// isRight is the direction passed to shift: true adds the prefixes, false removes
				// them.
				shift(fCommentPrefixMap, isRight, true);	
			}
			return;

		default:
			super.doOperation(operation);
			return;
		}
	}
	
	/**
	 * Whether the toggle comment operation is enabled; subclasses may override.
	 */
	protected boolean canToggleComment()
	{
		return true;
	}

	/*
	 * @see org.eclipse.jface.text.TextViewer#canDoOperation(int)
	 */
	@Override
	public boolean canDoOperation(int operation) {
		boolean result;
		// Toggle comment always reports as enabled here; canToggleComment is consulted only when
		// the operation runs.
		if(operation == 1002)
			result = true;
		else
			result = super.canDoOperation(operation);
		
		return result;
	}

	/*
	 * @see org.eclipse.jface.text.source.SourceViewer#configure(org.eclipse.jface.text.source.SourceViewerConfiguration)
	 */
	@Override
	public void configure(SourceViewerConfiguration configuration) {
		super.configure(configuration);
		// The prefix map is built only for this configuration type. Content types whose prefix is
		// null are left out of it.
		if(configuration instanceof FlexSourceViewerConfiguration) {
			String[] contentTypes = configuration.getConfiguredContentTypes(this);
			fCommentPrefixMap = new HashMap<String, String[]>();
			for(int i = 0; i < contentTypes.length; i++) {
				String prefix = ((FlexSourceViewerConfiguration)configuration).getCommentPrefix(this, contentTypes[i]);
				if(prefix != null)
					fCommentPrefixMap.put(contentTypes[i], new String[] {prefix});
			}
		}
	}

	/**
	 * Returns the installed content assistant
	 * @return	The installed content assistant
	 */
	public IContentAssistant getContentAssistant() {
		return fContentAssistant;
	}

	/**
	 * reInstall the content assistant.
	 * @param config
	 */
	public void reinstallContentAssistant(SourceViewerConfiguration config)
	{
		// Does nothing unless an assistant is already installed and a configuration is given. The
		// old assistant is uninstalled before its replacement is installed.
		if(fContentAssistant != null && config != null)
		{
			fContentAssistant.uninstall();
			
			fContentAssistant = config.getContentAssistant(this);
			fContentAssistant.install(this);
		}
	}

	/**
	 * Returns the correct indent string for the viewer.
	 * @return	The correct indent string for the viewer.
	 */
	public String getIndentString() {
		return FlexProjectCore.getDefault().getIndentString();
	}

	/*
	 * @see org.eclipse.jface.text.TextViewer#changeTextPresentation(org.eclipse.jface.text.TextPresentation, boolean)
	 * Any exception thrown while applying the presentation is ignored.
	 */
	@Override
	public void changeTextPresentation(TextPresentation presentation, boolean controlRedraw) {
		try{
			super.changeTextPresentation(presentation, controlRedraw);
		} catch (Exception npe) {
			//ignore exception
		}
	}
	
	/*
	 * Offsets at or beyond the document length are mapped to -1.
	 * @see org.eclipse.jface.text.TextViewer#widgetOffset2ModelOffset(int)
	 */
	@Override
	public int widgetOffset2ModelOffset(int offset) {
		IDocument doc = getDocument();
		if (doc != null) {
			int length = doc.getLength();
			// The end of the document also maps to -1. For example, with length 10, widget offset
			// 9 passes through and offset 10 becomes -1.
			if (offset >= length) {
				offset = -1;
			}
		}
		return super.widgetOffset2ModelOffset(offset);
	}
	
	/**
	 * Wraps the viewer's rewrite target so that the Flex rewrite listeners hear about compound
	 * changes.
	 */
	private class FlexRewriteTarget implements IRewriteTarget
	{
		private IRewriteTarget fParent;
		
		private FlexRewriteTarget(IRewriteTarget parent)
		{
			fParent = parent;
		}

		/*
		 * @see org.eclipse.jface.text.IRewriteTarget#beginCompoundChange()
		 */
		public void beginCompoundChange() {
			// The parent starts the change before listeners are told. A listener that throws stops
			// the rest from being notified, and the set has no fixed order.
			fParent.beginCompoundChange();
			try {
				if (fRewriteListeners != null) {
					Iterator<IFlexRewriteTargetListener> iterator = fRewriteListeners.iterator();
					while (iterator.hasNext()) {
						iterator.next().compoundChangeStarted();
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}

		/*
		 * @see org.eclipse.jface.text.IRewriteTarget#endCompoundChange()
		 */
		public void endCompoundChange() {
			// The parent ends the change first, so listeners are told only after the underlying
			// compound change is closed.
			fParent.endCompoundChange();
			try {
				if (fRewriteListeners != null) {
					Iterator<IFlexRewriteTargetListener> iterator = fRewriteListeners.iterator();
					while (iterator.hasNext()) {
						iterator.next().compoundChangeEnded();
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}

		/*
		 * @see org.eclipse.jface.text.IRewriteTarget#getDocument()
		 */
		public IDocument getDocument() {
			return fParent.getDocument();
		}

		/*
		 * @see org.eclipse.jface.text.IRewriteTarget#setRedraw(boolean)
		 */
		public void setRedraw(boolean redraw) {
			fParent.setRedraw(redraw);
		}
		
	}
	
	public void addIFlexRewriteTargetListener(IFlexRewriteTargetListener listener)
	{
		fRewriteListeners.add(listener);
	}
	
	public void removeIFlexRewriteTargetListener(IFlexRewriteTargetListener listener)
	{
		fRewriteListeners.remove(listener);
	}
	
	/*
	 * @see org.eclipse.jface.text.ITextViewerExtension#getRewriteTarget()
	 */
	@Override
	public IRewriteTarget getRewriteTarget() {
		// Each call returns a new wrapper around the current target. A null target is returned
		// unchanged.
		IRewriteTarget rewriteTarget = super.getRewriteTarget();
		if (rewriteTarget != null) {
			return new FlexRewriteTarget(rewriteTarget);
		}
		else {
			return rewriteTarget;
		}
	}
	
	public void dispose() {
		handleDispose();
	}

}

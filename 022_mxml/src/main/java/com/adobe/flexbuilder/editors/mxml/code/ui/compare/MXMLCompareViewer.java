/*
 * Shows MXML sources side by side in the Eclipse compare editor. Each text pane that is a
 * SourceViewer gets the MXML editor's source viewer configuration, and the compare framework is
 * given an MXML partitioner for its documents.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.compare;

import com.adobe.flexbuilder.editors.mxml.code.MXMLSourceViewerConfig;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.MXMLFastPartitioner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

public class MXMLCompareViewer extends TextMergeViewer {

	public MXMLCompareViewer(Composite parent, CompareConfiguration config) {
		super(parent, config);
	}

	public MXMLCompareViewer(Composite parent, int styles, CompareConfiguration config) {
		super(parent, styles, config);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.compare.contentmergeviewer.ContentMergeViewer#configureTextViewer(org.eclipse.jface.text.TextViewer)
	 */
	protected void configureTextViewer(TextViewer textViewer) {
		// Only SourceViewer panes accept a configuration, so plain TextViewer panes keep default
		// behaviour. Each configured pane gets its own new GraphicsManager.
		if (textViewer instanceof SourceViewer)
			((SourceViewer) textViewer).configure(new MXMLSourceViewerConfig(new GraphicsManager()));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.compare.contentmergeviewer.TextMergeViewer#getDocumentPartitioner()
	 */
	protected IDocumentPartitioner getDocumentPartitioner() {
		final MXMLFastPartitioner partitioner = new MXMLFastPartitioner();
		// A fresh partitioner is built on each call, and the compare flag is set before it is
		// returned to the framework.
		partitioner.setConnectingFromCompare(true);
		return partitioner;
	}
}

/*
 * Provides a text merge viewer for comparing CSS sources. It gives each compare pane a CSS source
 * viewer configuration and splits the compared documents with a CSS partitioner.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

public class CSSCompareViewer extends TextMergeViewer
{

    
    public CSSCompareViewer(Composite parent, CompareConfiguration config)
    {
        super(parent, config);
    }

    public CSSCompareViewer(Composite parent, int style, CompareConfiguration config)
    {
        super(parent, style, config);
    }

    @Override
    protected void configureTextViewer(TextViewer textviewer)
    {
        // Only source viewers can take a source viewer configuration, so other text viewers keep
        // the setup the base merge viewer gave them.
        if (textviewer instanceof SourceViewer)
        {
            ((SourceViewer) textviewer).configure(new CSSSourceViewerConfig(new GraphicsManager()));
        }
    }

    @Override
    protected IDocumentPartitioner getDocumentPartitioner() {
        // A new partitioner is created on every call, so no two documents share one instance.
        return new CSSFastPartitioner();
    }
}

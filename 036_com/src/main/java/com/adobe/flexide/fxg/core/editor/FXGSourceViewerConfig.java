/*
 * Configures the FXG source viewer around the single FXG_GENERIC partition type from
 * FXGDocumentProvider. It supplies an empty presentation reconciler, the MXML core plugin's
 * preference store and plain hover information controls, and passes the GraphicsManager given by
 * FXGCoreEditor up to FlexSourceViewerConfiguration.
 */
package com.adobe.flexide.fxg.core.editor;

import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.fxg.core.document.FXGDocumentProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public class FXGSourceViewerConfig extends FlexSourceViewerConfiguration
{
	public FXGSourceViewerConfig(GraphicsManager graphics)
	{
		super(graphics);
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		// Must list exactly the types the FXG partitioner emits; otherwise viewer features
		// registered per content type would never match a partition.
		return new String[] { FXGDocumentProvider.FXG_GENERIC };
	}
	
	@Override
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer)
	{
		// No damagers or repairers are registered, so the viewer applies no per-partition text
		// coloring.
		PresentationReconciler presentationReconciler = new PresentationReconciler();
		
		return presentationReconciler;
	}

	@Override
	public IPreferenceStore getPluginPreferenceStore()
	{
		return MXMLCorePlugin.getDefault().getPreferenceStore();
	}

	@Override
	public IInformationControlCreator getInformationControlCreator(
			ISourceViewer sourceViewer)
	{
		return new IInformationControlCreator() 
		{
			public IInformationControl createInformationControl(Shell shell)
			{
				// The false argument makes the hover control non-resizable, and a new control is
				// created for each shell the viewer asks for.
				DefaultInformationControl informationControl = new DefaultInformationControl(shell, false);
				return informationControl;
			}
		};
	}

	
}

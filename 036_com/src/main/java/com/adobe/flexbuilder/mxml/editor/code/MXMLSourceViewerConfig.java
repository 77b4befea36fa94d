/*
 * Configures the MXML source viewer on top of the core configuration, covering content assist,
 * undo, hovers, formatting, quick assist and the default completion processor. Extension-point
 * contributions from MXMLExtensionPointManager supply extra content-assist processors, text hovers
 * and formatters. Each time the content assistant is built, it also reloads the MXML and
 * ActionScript proposal-cycling preferences and pushes them into their shared cycle managers.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.preferences.ASCyclePreferenceStore;
import com.adobe.flexbuilder.mxml.editor.MXMLExtensionPointManager;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.code.quickassist.MXMLQuickAssistAssistant;
import com.adobe.flexide.as.core.TextHoverChooser;
import com.adobe.flexide.as.core.contentassist.ASProposalCycleManager;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.extensions.IContentAssistProcessorFactory;
import com.adobe.flexide.editorcore.extensions.IContentFormatterFactory;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.editor.MXMLCoreSourceViewerConfig;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLProposalCycleManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

public class MXMLSourceViewerConfig extends MXMLCoreSourceViewerConfig
{
	public MXMLSourceViewerConfig(GraphicsManager graphicsManager)
	{
		super(graphicsManager);
	}
	
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
	{
		
	    // The core configuration must return a FlexContentAssistant here, or the cast fails.
	    FlexContentAssistant assistant = (FlexContentAssistant)super.getContentAssistant(sourceViewer);
		assistant.enableColoredLabels(true);
		
		// With repeated invocation on, invoking content assist again while the proposal popup is
		// open re-invokes it instead of closing it.
		assistant.setRepeatedInvocationMode(true);
		
		final IContentAssistProcessorFactory[] factories = MXMLExtensionPointManager.getInstance().getFactories();
		for (int i = 0; i < factories.length; i++)
		{
			IContentAssistProcessor processor = factories[i].create();
			String[] contentTypes = factories[i].getContentTypes();
			
			for (String curType : contentTypes)
			{			
				// Each processor is registered for every content type its factory lists; a later
				// factory that lists the same type replaces the earlier processor for that type.
				assistant.setContentAssistProcessor(processor, curType);
			}
		}

        // Update the cycling manager for the currently stored settings.
        final MXMLCyclePreferenceStore cyclePreferenceStore = 
            new MXMLCyclePreferenceStore(MXMLPlugin.getDefault().getPreferenceStore());
        // The cycle preference store is built fresh from the plugin preferences on every call. It
        // then copies each stored id's enabled flag and position into the shared MXML cycle
        // manager.
        cyclePreferenceStore.updateCyclingManager( MXMLProposalCycleManager.getManager() );
        //Update the ActionScript Cycle Manager as well.
        final ASCyclePreferenceStore cyclePreferenceStoreAS = 
            new ASCyclePreferenceStore(ActionScriptPlugin.getDefault().getPreferenceStore());
        // The ActionScript cycle manager is refreshed as well, from the ActionScript plugin's own
        // preference store.
        cyclePreferenceStoreAS.updateCyclingManager(ASProposalCycleManager.getManager());
		
		return assistant;
	}
	
	/**
	 * Wrapper class for <code>DefaultUndoManager</code> to provide an
	 * <code>IAdaptable</code> object for getting access to the
	 * viewer that owns this <code>IUndoManager</code>.
	 *
	 */
	public static class MXMLUndoManager extends DefaultUndoManager implements IAdaptable
	{
		/** The viewer associated with this object. */
		private ISourceViewer fViewer;
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
		 */
		public Object getAdapter(Class adapter)
		{
			// Lets code that holds only the undo manager reach the adapters of its viewer; a
			// viewer that is null or not IAdaptable gives null.
			if(fViewer instanceof IAdaptable)
			{
				return ((IAdaptable)fViewer).getAdapter(adapter);
			}
			
			return null;
		}

		/**
		 * Constructor.
		 * 
		 * @param undoLevel
		 * The undo level.
		 * @param viewer
		 * The viewer to get the undo manager.
		 */
		MXMLUndoManager(int undoLevel, ISourceViewer viewer)
		{
			super(undoLevel);
			// The viewer is kept only so that adapter requests can be forwarded to it.
			fViewer = viewer;
		}
	}
	
	/**
	 * Single-method callback that receives the new content as a plain Object.
	 */
	public static interface Notifier
	{
		void notify(Object newContent);
	}
	
	public IUndoManager getUndoManager(ISourceViewer sourceViewer)
	{
		// The default is 25 undo levels, used when the editors preference store is unavailable or
		// has no undoHistorySize entry.
		int fHistorySize = 25;
		
		IPreferenceStore fPreferenceStore = EditorsUI.getPreferenceStore();
		if (fPreferenceStore != null && fPreferenceStore.contains("undoHistorySize")) //$NON-NLS-1$
		{
			fHistorySize = fPreferenceStore.getInt("undoHistorySize"); //$NON-NLS-1$
		}
		
		return new MXMLUndoManager(fHistorySize, sourceViewer);
	}
	
	public IInformationControlCreator getInformationControlCreator(ISourceViewer diSourceViewer)
	{
		return new IInformationControlCreator()
		{
			public IInformationControl createInformationControl(Shell parent)
			{
				// The false argument makes the hover information control non-resizable.
				DefaultInformationControl defaultInformationControl = new DefaultInformationControl(parent, false);
				return defaultInformationControl;
			}
		};
	}
	
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
	{
		// The chooser receives the content type, the contributed hover factories and a flag; the
		// flag is true for exactly four content type ids (t, ag, ae, aq) and false for every other
		// id.
		TextHoverChooser textHoverChooser = new TextHoverChooser(contentType, 
																 MXMLExtensionPointManager.getInstance().getTextHoverFactories(), (contentType.equals("t") || contentType.equals("ag") || contentType.equals("ae") || contentType.equals("aq"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return textHoverChooser;
	}
	
	public IPreferenceStore getPluginPreferenceStore()
	{
		// These preferences come from the core MXML plugin, not from the editor plugin whose store
		// feeds the MXML cycling settings above.
		return MXMLCorePlugin.getDefault().getPreferenceStore();
	}
	
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer)
	{
		IContentFormatterFactory[] formatFacs = MXMLExtensionPointManager.getInstance().getFormatterFactories();
		if (formatFacs.length > 0)
		{
			// Only the first contributed formatter factory is used; when none is contributed, the
			// core formatter applies.
			return formatFacs[0].create(sourceViewer);
		}
		
		return super.getContentFormatter(sourceViewer);
	}
	
	protected MXMLCompletionProcessor getDefaultMXMLCompletionProcessor()
	{
		return new AdvancedMXMLCompletionProcessor();
	}
	
	public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer)
	{
		// A new quick-assist assistant is built on every call, bound to the given viewer.
		return new MXMLQuickAssistAssistant(sourceViewer);
	}
}

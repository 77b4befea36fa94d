package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.as.editor.preferences.ASCyclePreferenceStore;
import com.adobe.flexbuilder.as.editor.quickassist.ActionScriptQuickAssistAssistant;
import com.adobe.flexide.as.core.ASCoreSourceViewerConfig;
import com.adobe.flexide.as.core.TextHoverChooser;
import com.adobe.flexide.as.core.contentassist.ASProposalCycleManager;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.extensions.IContentAssistProcessorFactory;
import com.adobe.flexide.editorcore.extensions.IContentFormatterFactory;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * ActionScriptSourceViewerConfig adds the content assist processors, text hovers
 * and content formatters registered through extension points, and sets up quick assist.
 *
 */
public class ActionScriptSourceViewerConfig extends ASCoreSourceViewerConfig
{
	/** 
	 * Create a new ActionScriptSourceViewerConfig
	 * @param colorManager Color Manager for GraphicsObjects.
	 */
	public ActionScriptSourceViewerConfig(GraphicsManager colorManager)
	{
		super(colorManager);
	}
	
	/** Various extensions can be registered to extend the content assist.
	 * Add those here.
	 * * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getContentAssistant(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) 
	{		
		// The cast assumes the superclass always builds a FlexContentAssistant.
		FlexContentAssistant ca = ( FlexContentAssistant )super.getContentAssistant( sourceViewer );
		ca.enableColoredLabels( true );		
		// This method adds any content assist processors from extension points.
		getContentAssistProcessorExtensions( ca );
		
		// Apply the cycling preferences to the proposal cycle manager
		ASCyclePreferenceStore prefStore = new ASCyclePreferenceStore(ActionScriptPlugin.getDefault().getPreferenceStore());
		// Cycling preferences are pushed into the shared manager each time an assistant is
		// requested, so a viewer opened after preferences change picks them up.
		prefStore.updateCyclingManager(ASProposalCycleManager.getManager());
		
		return ca;
	}
	
	/**
	 * Add any content assist processors from extension point.
	 */
	 public static void getContentAssistProcessorExtensions(FlexContentAssistant ca)
	 {
		 // try extensions
		 IContentAssistProcessorFactory[] factories =  ASExtensionPointManager.getInstance().getFactories();

		 for (int i=0; i < factories.length; i++)
		 {
			 // Each factory produces one processor, which is registered for every content type it
			 // lists; a later factory that lists the same type replaces the earlier one.
			 IContentAssistProcessor processor = factories[i].create();
			 String[] contentTypes = factories[i].getContentTypes();
			 for(String str : contentTypes)
			 {
				 ca.setContentAssistProcessor(processor, str);
			 }
		 }	
	 }

		/** 
		 * Some text editors might support an ITextHover for providing 
		 * additional viewer status messages.
		 * @return ITextHover for viewer to show hover messages.
		 *  * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
		 */
		public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
		{
			// The "ag" content type is treated as a special case by the hover chooser.
			return new TextHoverChooser(contentType, ASExtensionPointManager.getInstance().getTextHoverFactories(), contentType.equals("ag"));
	    }


		public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
			IContentFormatterFactory[] factories =  ASExtensionPointManager.getInstance().getFormatterFactories();
			
			// Only the first registered formatter factory is used; any others are ignored.
			if (0 < factories.length)
				return factories[0].create(sourceViewer);
			
			return super.getContentFormatter(sourceViewer);
		}

		@Override
		public String getCommentPrefix(ISourceViewer sourceViewer, String contentType) {
			return "//"; //$NON-NLS-1$
		}

        @Override
        public IQuickAssistAssistant getQuickAssistAssistant(
        		ISourceViewer sourceViewer)
        {
            return new ActionScriptQuickAssistAssistant(sourceViewer);
        }

}

/*
 * Offers a code hint that, when accepted, creates a custom item renderer for the MXML tag under
 * the cursor and inserts the new renderer's fully qualified name. apply first resolves the tag's
 * class name through the code model's tag-information index. It then runs the renderer-creation
 * action with that class, and only after that hands the resulting name to the inherited apply as
 * the replacement text. Nothing is inserted when either the tag class name or the renderer name
 * comes back empty.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.ui.actions.CreateItemRendererAction;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Code hint to create a custom item renderer. 
 */
public class MXMLCreateItemRendererCompletionProposal extends MXMLCompletionProposal implements ICompletionProposalExtension2
{
	/**
	 * @param version
	 * @param displayString
	 * @param hintClass
	 * @param hintType
	 */
	public MXMLCreateItemRendererCompletionProposal(MXMLVersion version,
											  	   	String displayString,
												    HintClassification hintClass,
					     							HintType hintType)
	{
		// The replacement starts empty and is filled in by apply once the renderer exists; the
		// hint is also flagged to sort ahead of other proposals.
		super(version, displayString, "", hintClass, hintType);
		super.setShouldAppearFirst(true);
	}
	
	@Override
	public Image getImage() {
		return FlexImageDatabase.get("itemRenderer"); //$NON-NLS-1$
	}
	
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
	{
		CreateItemRendererAction action = new CreateItemRendererAction();
		
		String fqn = getTagClassFQN(viewer, offset);
		if(!StringUtils.isEmpty(fqn))
		{
			action.setTagClassFQN(fqn);
			// The renderer is not written into the tag here; its name is inserted as ordinary
			// replacement text by the inherited apply further down.
			action.setFillRendererInTag(false);
			action.run();
			
			String replacementStr = action.getRendererFileFQN();
			if(!StringUtils.isEmpty(replacementStr))
			{
				// The replacement is set before the inherited apply is called, so that call sees
				// the renderer name rather than the empty string given to the constructor.
				super.setReplacementString(replacementStr);
				super.apply(viewer, trigger, stateMask, offset);
			}
		}
	}
	
	private String getTagClassFQN(ITextViewer viewer, int offset)
	{
		IFlexEditor activeEditor = EditorUtility.getActiveEditor();
		IFlexDocument document = activeEditor.getCurrentActiveDocument();
		
		if(activeEditor instanceof MXMLEditor)
		{
			try
			{
				String hostCompQName = null;
				// All code-model reads below (offset information, project index and tag lookup)
				// happen while the shared CMFactory lock is held.
				synchronized(CMFactory.getLockObject())
				{
					// Get mxml offset information.
					MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation(offset, (IMXMLDataProvider)document);
					
					IProject cmProject = CMFactory.getManager().getProjectForDocument(document);
					ITagInformationIndex tagIndex = (ITagInformationIndex)cmProject.getIndex("tagInfo"); //$NON-NLS-1$
		
					if(tagIndex != null)
					{
						ITagInformation tagInfo = tagIndex.getTagInformation(offsetInfo.getTagName(), 
								   document instanceof IMXMLDataProvider ? 
								   (IMXMLDataProvider)document
								   :
							       (IMXMLDataProvider)new DefaultMXMLProvider(cmProject) 
							 	 );
						
						IClassDefinition tagClass = tagInfo.getClassForTag(); 
						hostCompQName = tagClass.getQualifiedName(); 
					}
				}
				// This is null when the project has no tag-information index. Null is also
				// returned when the active editor is not an MXML editor, or when any step throws,
				// after the error message is logged.
				return hostCompQName;
			}
			catch(Exception e)
			{
				GlobalLog.log("Error occured while fetching component instance for create item renderer code hint: "+e.getMessage()); //$NON-NLS-1$
			}
		}
		
		return null;
		
	}

	/**
	 * We manually set the replacement 
	 */
	@Override
	public Point getSelection(IDocument document) {
		// Returning null asks the text viewer to set no new selection instead of moving to a
		// computed point.
		return null;
	}
}

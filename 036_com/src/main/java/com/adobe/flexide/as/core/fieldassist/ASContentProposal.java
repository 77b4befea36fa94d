/*
 * Wraps one ActionScript definition, or a plain label and replacement pair, as a JFace
 * field-assist proposal. The label and image come from ASDefinitionLabelProvider and the inserted
 * text is the qualified name. A separate sort key lets ASFieldAssistContentProvider order the
 * proposals. For a class, the code model decides whether it is recommended.
 */
package com.adobe.flexide.as.core.fieldassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.contentassist.Messages;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.graphics.Image;

public class ASContentProposal implements IContentProposal
{

	private String fDisplayString;
	private String fReplaceString;
	private String fDescription;
	private Image fImage;
	private String fSortString;

	public ASContentProposal(String display, String replace)
	{
		fDisplayString = display;
		fReplaceString = replace;
		// The sort key starts as the label; only the definition constructor below can change it.
		fSortString = fDisplayString;
	}
	
	public ASContentProposal(IProjectSpecification project, IDefinition def)
	{
		fDisplayString = ASDefinitionLabelProvider.getDialogTypeString(def);
		fReplaceString = def.getQualifiedName();
		fSortString = fDisplayString;
		fImage = ASDefinitionLabelProvider.getImageForDefinition(def);
		// This is the same shared code-model lock that ASFieldAssistContentProvider holds while it
		// builds proposals, so the nested acquisition happens on the same thread.
		synchronized (CMFactory.getLockObject())
		{
			if (def instanceof IClassDefinition)
			{
				RecommendedTagProcessor proc =
					new RecommendedTagProcessor((IClassDefinition)def, 
						CMFactory.getManager().getProjectFor(project));
				if (!proc.isRecommended())
				{
					if (proc.hasAlternative())
					{
						fDescription = Messages.format("ActionScriptCompletionProposal.ReplacementString", //$NON-NLS-1$
							new Object[]
							{ proc.getRecommendedAlternative() });
						// This runs only for a class that is not recommended but has an
						// alternative. The " - zzz" suffix makes the string comparison place it
						// after keys that share its base name and have an earlier following
						// character.
						fSortString = def.getBaseName() + " - zzz"; //$NON-NLS-1$
					}
				}
			}
		}
	}

	public String getContent()
	{
		return fReplaceString;
	}

	public Image getImage()
	{
		return fImage;
	}

	/**
	 * The caret lands after the inserted qualified name, for example at 16 for "flash.geom.Point".
	 */
	public int getCursorPosition()
	{
		return fReplaceString.length();
	}

	public String getDescription()
	{
		return fDescription;
	}

	public String getLabel()
	{
		return fDisplayString;
	}

	public String getSortString()
	{
		return fSortString;
	}
	
	
}

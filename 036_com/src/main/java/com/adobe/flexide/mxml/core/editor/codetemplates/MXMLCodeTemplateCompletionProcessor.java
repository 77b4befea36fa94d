/*
 * Computes MXML code-template completion proposals for a text viewer and prepares the variable
 * values those templates will resolve. computeCompletionProposals takes the code-model lock, finds
 * the document's project, works out the typed prefix and the context types to search, and asks the
 * inherited computeCodeTemplateProposals for matches. The context types are either the one passed
 * in or all that getContextTypes allows for the project's MXML version and the document's
 * namespaces. When at least one proposal matches, it fills a fresh variables table with the
 * project name, current document, namespace map, file name and enclosing type. It then installs
 * that table on the MXML provider, and createProposal wraps each match as an
 * MXMLCodeTemplateCompletionProposal.
 */
package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.codetemplates.AbstractCodeTemplateCompletionProcessor;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/**
 * Completion processor used by the MXML editor for Creating Templates 
 * 
 */
public class MXMLCodeTemplateCompletionProcessor extends
		AbstractCodeTemplateCompletionProcessor 
{
	public IFlexCompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset, String contextType) 
	{		
		ICodeTemplateVariablesTable parametersTable = new MXMLCodeTemplateVariablesTable();
		int replacementOffset = offset;

		// The project lookup and the document model reads run under the shared code-model lock;
		// getContextTypes takes the same lock again, which a Java monitor allows on the same
		// thread.
		synchronized( CMFactory.getLockObject() )
		{		

			// The project model may not be ready yet; in that case there are no proposals.
			final IProject curProj = CMFactory.getManager().getProjectForDocument((IFlexDocument)viewer.getDocument());
			if(curProj == null) { 
				return new IFlexCompletionProposal[0];
			}
			final String alreadyTyped = getTypedString(viewer,  offset, contextType);

			ArrayList<TemplateContextType> contextTypesList = new ArrayList<TemplateContextType>();
			// no context type specified: compute all possible contexts types
			// and their corresponding proposals
			if (contextType == null) {
				String[] validContextTypes = getContextTypes(viewer);
				for (int i = 0; i < validContextTypes.length; i++ )
				{
					TemplateContextType contextTyp = 
						CodeTemplatesManager.getInstance().getProvider(validContextTypes[i]).getContextType(validContextTypes[i]);
					contextTypesList.add(contextTyp);
				}
			} else {
				TemplateContextType contextTyp = 
					CodeTemplatesManager.getInstance().getProvider(contextType).getContextType(contextType);
				contextTypesList.add(contextTyp);
			}

			final IFlexCompletionProposal[] templateProposals = 
				computeCodeTemplateProposals(viewer, replacementOffset, alreadyTyped, 
						contextTypesList.toArray(new TemplateContextType[0]));

			// The table is built and installed only when there is something to apply; with no
			// proposals the provider keeps whatever table it had before.
			if ( templateProposals.length > 0 )
			{
				parametersTable.setAttributeValue("project_name", curProj.getSpecification().getProjectName());

				// The cast requires the viewer's document to be an MXMLDocument; any other
				// document type throws ClassCastException here.
				final MXMLDocument document = (MXMLDocument) viewer.getDocument();
				parametersTable.setAttributeValue( 
						"com.adobe.flexide.as.core.codetemplates.currentDocument", 
						document);

				parametersTable.setAttributeValue(MXMLCodeTemplateConstants.NAMESPACE_MAP, document.getPrefixToXmlNamespaceMap());

				IFile iFile = document.getIFile();
				if (iFile != null)
				{
					parametersTable.setAttributeValue("file_name", iFile.getName());

					// The extension is removed at its first match in the name, and the dot stays,
					// so "Main.mxml" gives "Main.".
					String enclosing_type = iFile.getName().replaceFirst(iFile.getFileExtension(), "");
					parametersTable.setAttributeValue("enclosing_type", enclosing_type);
				}

				// The table is always set on the provider for the general MXML context type,
				// whichever context types were searched.
				CodeTemplatesManager.getInstance().getProvider(MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE).
					setVariablesTable(parametersTable);
			}

			return templateProposals;		

		}
	}

	/**
	 * Starts from the superclass prefix. In the attribute context an empty prefix is returned as
	 * is; otherwise the text from the line start to the offset is cut down to its last word.
	 */
	private String getTypedString(ITextViewer viewer, int offset, String contextType) 
	{
		final String alreadyTyped = super.extractPrefix(viewer, offset);

		// In the MXML attribute context an empty prefix is kept as it is instead of
		// taking the last word typed on the current line.
		if(alreadyTyped.length() == 0 && MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE.equals(contextType))
		{
			return alreadyTyped;
		}

		IRegion lineInfo;
		String lineTypedPrefix;
		try {
			lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
			lineTypedPrefix = viewer.getDocument().get(lineInfo.getOffset(), offset - lineInfo.getOffset());
			// The split is on each single whitespace character, and String.split drops trailing
			// empty strings, so "abc def " yields [abc, def] and "def" is used; a line with one
			// word or none keeps its whole text, trimmed.
			String[] words = lineTypedPrefix.split("\t|\r|\n|\\s");

			if (words.length > 1)
			{
				lineTypedPrefix = words[words.length - 1];
			}
			return lineTypedPrefix.trim();
		}
		catch (BadLocationException e) {
			//fall through
		}

		// Reached only when the line lookup throws BadLocationException; the superclass prefix is
		// then used.
		return alreadyTyped.trim();
	}

	/**
	 * Returns the image used for template proposals.
	 */
	@Override
	public Image getImage( Template template )
	{
		return FlexImageDatabase.get("template"); //$NON-NLS-1$
	}

	/**
	 * The general MXML context is always first. A 2006 project adds MX components. A 2009 project
	 * adds Spark and/or MX components only for namespaces the document declares, so a document
	 * declaring only the Spark library gives [MXML, Spark]. Any other version, or no project,
	 * gives only MXML.
	 */
	protected String[] getContextTypes(ITextViewer viewer)
	{
		synchronized( CMFactory.getLockObject() )
		{
		// Provide every context type that fits the project's MXML version and the document's namespaces.
		final ArrayList<String> allowedContextTypes = new ArrayList<String>(3);

		allowedContextTypes.add(MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE);

		// The project model may not be ready yet; in that case only the MXML context is returned.
		final IProject curProj = CMFactory.getManager().getProjectForDocument((IFlexDocument)viewer.getDocument());
		if(curProj == null) { 
			return allowedContextTypes.toArray(new String[0]);
		}

		final MXMLVersion version = curProj.getSpecification().getMXMLVersion();

		if (version.isEquivalent(MXMLVersion.MXML_2006))
		{
			allowedContextTypes.add(MXMLCodeTemplateConstants.MX_COMPONENTS_CONTEXT_TYPE);

			return allowedContextTypes.toArray(new String[0]);
		}
		else if (version.isEquivalent(MXMLVersion.MXML_2009))
		{
			final MXMLDocument document = (MXMLDocument)viewer.getDocument();
			final PrefixMap namespaceMap = document.getPrefixToXmlNamespaceMap();
			if (namespaceMap.containsNamespace("library://ns.adobe.com/flex/spark"))
			{
				allowedContextTypes.add( MXMLCodeTemplateConstants.SPARK_COMPONENTS_CONTEXT_TYPE);
			}
			if (namespaceMap.containsNamespace("library://ns.adobe.com/flex/mx"))
			{
				allowedContextTypes.add( MXMLCodeTemplateConstants.MX_COMPONENTS_CONTEXT_TYPE);
			}

			return allowedContextTypes.toArray(new String[0]);
		}

			return allowedContextTypes.toArray(new String[0]);	
		}
	}

	/**
	 * The proposal gets the same "template" image from getImage as every other template proposal.
	 */
	@Override
	public ICodeTemplateCompletionProposal createProposal(Template template,
			TemplateContext context, IRegion region, int relevance)
	{
		return new MXMLCodeTemplateCompletionProposal(template, context, region, getImage(template), relevance);
	}
}

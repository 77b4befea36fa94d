/*
 * Supplies proposals for a text field: it asks the content provider for every definition in the
 * project, keeps those whose base name matches the typed text, and sorts them by each proposal's
 * sort key. All of this runs under the code-model lock.
 */
package com.adobe.flexide.as.core.fieldassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.IASContentProvider;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class ASFieldAssistContentProvider implements IContentProposalProvider
{
	private IProjectSpecification fSpec;
	private IASContentProvider fProvider;

	public ASFieldAssistContentProvider(IProjectSpecification spec,
		IASContentProvider provider)
	{
		fSpec = spec;
		fProvider = provider;
	}

	public IContentProposal[] getProposals(String contents, int position)
	{
		synchronized (CMFactory.getLockObject())
		{
			IDefinition[] types = fProvider.getDefinitions(fSpec);
			StartsWithMatcher matcher = new StartsWithMatcher();
			matcher.setFilter(contents, false);
			ArrayList<ASContentProposal> list = new ArrayList<ASContentProposal>(types.length);
			for (int i = 0; i < types.length; i++)
			{
				// Empty input skips matching and lists every definition the provider returns.
				if (contents.length() == 0 || matcher.matches(types[i].getBaseName()))
				{
					list.add(new ASContentProposal(fSpec, types[i]));
				}
			}
			// String.compareTo is case-sensitive, so for example "Zoo" sorts before "apple".
			Collections.sort(list, new Comparator<ASContentProposal>(){

				public int compare(ASContentProposal o1, ASContentProposal o2)
				{
					// compare the sort strings
					return o1.getSortString().compareTo(o2.getSortString());
				}});
			return list.toArray(new ASContentProposal[0]);
		}
	}
}

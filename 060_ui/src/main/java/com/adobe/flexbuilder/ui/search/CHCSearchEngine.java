/*
 * Acts as a help search engine that does no searching itself. run reports a single result whose id
 * is the URL-encoded query, and open decodes that id and fires a community-help search command
 * with the query and a fixed help configuration. The id is the only state linking the two calls,
 * so the encoding in run and the decoding in open must stay in step.
 */
package com.adobe.flexbuilder.ui.search;

import com.adobe.flexbuilder.ui.Messages;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.search.ISearchEngine2;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.search.ISearchScope;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class CHCSearchEngine implements ISearchEngine2 {
	private static final String UTF_8 = "UTF-8";
	
	public void run(String query, ISearchScope scope,
			ISearchEngineResultCollector collector, IProgressMonitor monitor)
					throws CoreException {

		try {
			// the id for the search result entry, this allows us to recreate the
			// query from the ID
			String id = URLEncoder.encode(query, UTF_8);

			// The description appends the raw, unencoded query to the localized text.
			CHCSearchResult result = new CHCSearchResult(id, 
					Messages.getString("CHCSearchEngine_searchResultTitle"), //$NON-NLS-1$
					Messages.getString("CHCSearchEngine_searchResultDesc")+query, //$NON-NLS-1$
					1);
			collector.accept(result);
		} catch (UnsupportedEncodingException e) {
			// this should never happen
			assert false;
		}

	}

	public boolean open(String encodedID) {
		
		//here we'll launch the search from the Community help
		try {
			String id = URLDecoder.decode(encodedID, UTF_8);
			IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
			ICommandService service = (ICommandService) workbench.getService(ICommandService.class);
			// The command and both of its parameters are looked up by fixed ids; a missing id
			// surfaces as a CommandException from executeCommand.
			Command cmd = service.getCommand("com.adobe.flexide.communityhelp.searchHelp"); //$NON-NLS-1$
			IParameter queryParam = cmd.getParameter("com.adobe.flexide.communityhelp.searchHelpQuery"); //$NON-NLS-1$
			IParameter configSystemParam = cmd.getParameter("productHelpConfig");//$NON-NLS-1$
			Parameterization query = new Parameterization(queryParam, id);
			Parameterization configSystem = new Parameterization(configSystemParam, "FlashBuilder_4.5"); //$NON-NLS-1$
			ParameterizedCommand parameterized = new ParameterizedCommand(cmd, new Parameterization[]{query, configSystem});
			
			IHandlerService handlerService = (IHandlerService) workbench.getService(IHandlerService.class);
			// Runs with no triggering event, so the handler only sees the two parameterizations.
			handlerService.executeCommand(parameterized, null );
			
			
		} catch (CommandException e) {
			// Failures are only logged, and open reports true whether or not the command ran.
			UIPlugin.log(e.getLocalizedMessage(), e);
			
		} catch (UnsupportedEncodingException e) {
			UIPlugin.log(e.getLocalizedMessage(), e);
			
		}

		
		return true;
	}

}

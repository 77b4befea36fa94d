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

/**
 * This class implements the search engine that can be used to query the CHC.
 * 
 */
@SuppressWarnings("nls")
public class CHCSearchEngine implements ISearchEngine2
{
	private static final String UTF_8 = "UTF-8";

	/**
	 * Create search query object and add to result collector.
	 * 
	 * @param query The string containing the user specified search terms.
	 * @param scope Scope which the searcher will use.
	 * @param collector A non-<code>null</code> object that will collect hits as they are found.
	 * @param monitor A non-<code>null</code> progress monitor.
	 * @throws CoreException An unexpected error has occurred.
	 */
	public void run( String query, ISearchScope scope, ISearchEngineResultCollector collector, IProgressMonitor monitor ) throws CoreException
	{
		// This is just a placeholder result that, when opened, runs the
		// community help search command with the given query string.
		try 
		{
			// The query is URL-encoded into the result id so that open can recover it exactly with
			// URLDecoder. A null query would make encode throw.
			String id = URLEncoder.encode( query, UTF_8 );
			// Always yields exactly one result with score 1, whatever the query; the search itself
			// runs only when the result is opened.
			CHCSearchResult searchResult = new CHCSearchResult( id,
								Messages.getString("CHCSearchEngine_searchResultTitle"),
								Messages.getString("CHCSearchEngine_searchResultDesc")+query,
								1 );
			collector.accept( searchResult );
		} 
		catch (UnsupportedEncodingException e) 
		{
			// Can not encode the string. This really should not happen.
			assert false;
		}
	}
	
	/**
	 * Run the community help search for the query encoded in a search result.
	 * 
	 * @param resultId Unique identifier of element to open.
	 * @return always true.
	 */
	public boolean open( String resultId )
	{
		try 
		{
			// Reverses the encoding done in run, turning the id back into the original query text.
			String query = URLDecoder.decode( resultId, UTF_8 );
			IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
			ICommandService commandService = workbench.getService(ICommandService.class);
			Command searchHelpCmd = commandService.getCommand("com.adobe.flexide.communityhelp.searchHelp");
			IParameter queryParam = searchHelpCmd
					.getParameter("com.adobe.flexide.communityhelp.searchHelpQuery");
			// Both parameters must be supplied together, because the command runs with exactly
			// these two parameterizations.
			IParameter helpConfigParam = searchHelpCmd.getParameter("productHelpConfig");
			Parameterization queryParamiz = new Parameterization(queryParam, query);
			Parameterization helpConfigParamiz = new Parameterization(helpConfigParam, "FlashBuilder_4.6");
			ParameterizedCommand searchCmd = new ParameterizedCommand(searchHelpCmd, new Parameterization[] { queryParamiz, helpConfigParamiz });
			IHandlerService handlerService = workbench.getService(IHandlerService.class);
			// Command failures are logged rather than thrown.
			handlerService.executeCommand(searchCmd, null);
		} 
		catch (CommandException e) 
		{
			//Failed to execute command with parameter.
			UIPlugin.log( e.getLocalizedMessage(), e );
		} 
		catch (UnsupportedEncodingException e) 
		{
			// Cannot decode the resultId, which really should not happen.
			UIPlugin.log( e.getLocalizedMessage(), e );
		}
		
		// Returns true even when decoding or command execution failed.
		return true;
	}

}

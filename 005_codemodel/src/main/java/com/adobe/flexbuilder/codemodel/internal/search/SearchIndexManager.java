package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.ICMConfiguration;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.internal.as.indices.SearchIndexGateway;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.ISearchIndexManager;

import java.util.Map;

/**
 * Concrete implementation of the ISearchIndexManager This class should not be used in any way other than what is
 * suggested in the ISearchIndexManager
 */
public class SearchIndexManager implements ISearchIndexManager
{
	//--------------------------------------------------

	static public SearchIndexManager getManager()
	{
		// This lazy initialization has no locking, so two threads calling it at the same time can
		// create two managers.
		if (singleton == null)
		{
			singleton = new SearchIndexManager();
		}
		assert singleton != null;
		return singleton;
	}

	//--------------------------------------------------

	public SearchIndexExecutionQueue<String> getExecutionQueue()
	{
		return gateway.getExecutionQueue();
	}

	@Override
	public void addToIndicesMap(IProject project, Map<String, IIndex> indicesMap)
	{
		gateway.addToIndicesMap(project, indicesMap);
	}

	@Override
	public void fileAdded(IFileSpecification fileSpec)
	{
		gateway.fileAdded(fileSpec);
	}

	@Override
	public void fileChanged(IFileSpecification fileSpec)
	{
		gateway.fileChanged(fileSpec);
	}

	@Override
	public void fileRemoved(IFileSpecification fileSpec)
	{
		gateway.fileRemoved(fileSpec);
	}

	@Override
	public void projectDeleted(String projectPath)
	{
		gateway.projectDeleted(projectPath);
	}

	@Override
	public void shutdown()
	{
		gateway.close();
	}

	//--------------------------------------------------

	private SearchIndexManager()
	{
	}

	/**
	 * This is called during initialization to add the search data providers
	 * There shouldn't be any reason to call this method in any other case
	 *
	 * @param dataProvider The data provider to add to the list
	 */

	public void addSeachDataProvider(BaseSearchDataProvider dataProvider)
	{
		gateway.addDataProvider(dataProvider);
	}

	@Override
	public boolean canIndexFile(IFileSpecification spec)
	{
		return gateway.canIndexFile(spec);
	}

	@Override
	public void initialize(ICMConfiguration configuration)
	{
		// add the search index data providers.
		addSeachDataProvider(new ASSearchDataProvider(getExecutionQueue()));
		addSeachDataProvider(new MXMLSearchDataProvider(getExecutionQueue()));

		if (configuration.isIndexable(ICMConfiguration.Indexable.SWC))
        {
            IWorkspace workspace = CMFactoryInternal.getManager().getCompilerWorkspace();
            addSeachDataProvider(new SWCSearchDataProvider(workspace, getExecutionQueue()));
		}

		if (configuration.isIndexable(ICMConfiguration.Indexable.CSS))
		{
			addSeachDataProvider(new CSSSearchDataProvider(getExecutionQueue()));
		}
	}

	//--------------------------------------------------

	private static SearchIndexManager singleton;

	private SearchIndexGateway gateway = new SearchIndexGateway();
}

/*
 * Keeps one design-model info index per project. Each index is created lazily on first request and
 * held in a shared map. Each new index gets a file listener on its project that clears it before
 * and after files are added or deleted, and before a project reset. On project close, the listener
 * detaches itself, drops the map entry and clears the index, so the next request builds a new one.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IFileListener;
import com.adobe.flexbuilder.codemodel.project.INodeAddEvent;
import com.adobe.flexbuilder.codemodel.project.INodeDeleteEvent;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.mxmlmodel.DesignModelInfoIndex;
import com.adobe.flexbuilder.mxmlmodel.IDesignModelInfoIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton to manage DesignModelInfoIndices, one per project.
 * The index gets reset when files in the project are added, deleted or reset.
 */
public class DesignModelInfoIndexManager
{
	public static DesignModelInfoIndexManager getInstance()
	{
		return instance;
	}

	/**
	 * Created eagerly when the class loads, so getInstance does not return null.
	 */
	private static DesignModelInfoIndexManager instance = new DesignModelInfoIndexManager();

	private DesignModelInfoIndexManager() {}

	////////////////////////////////////////////////////////////////////////////
	// Manage indices
	////////////////////////////////////////////////////////////////////////////

	private Map<IProjectSpecification,IDesignModelInfoIndex> indices = 
		new HashMap<IProjectSpecification,IDesignModelInfoIndex>();

	public IDesignModelInfoIndex getIndexForProject( IProjectSpecification projectSpec )
	{
		// If the manager finds no project for the spec, nothing is stored and null is returned, so
		// a later call will try again.
		if( !indices.containsKey( projectSpec ) ) 
		{
			IProject project = CMFactory.getManager().getProjectFor( projectSpec );
			if( project != null ) 
			{
				DesignModelInfoIndex index = new DesignModelInfoIndex();
				// The listener keeps both the index and the spec so it can later find and remove
				// exactly this map entry.
				project.addFileListener(new MyDefinitionListener( index, projectSpec ) );
				indices.put(projectSpec, index );
			}
		}
		return indices.get(projectSpec);
	}

	////////////////////////////////////////////////////////////////////////////
	// Flush the index when definitions change.
	////////////////////////////////////////////////////////////////////////////

	private class MyDefinitionListener implements IFileListener {
		private final DesignModelInfoIndex index;
		private final IProjectSpecification projectSpec;

		public MyDefinitionListener( DesignModelInfoIndex index, IProjectSpecification projectSpec) {
			this.index = index;
			this.projectSpec = projectSpec;
		}

		private void dispose() { 
			// These asserts check that the listener's index is still the mapped one; they run only
			// when assertions are enabled.
			assert index == indices.get(projectSpec);
			IProject project = CMFactory.getManager().getProjectFor(projectSpec);
			assert project != null;
			if( project != null ) {
				project.removeFileListener(this);
			}
			// The entry is removed before the reset, so the next getIndexForProject call creates
			// and registers a fresh index.
			indices.remove(projectSpec);
			index.reset(); 
		}

		public void afterNodeAdd(INodeAddEvent event) {
			assert index == indices.get(projectSpec);
			index.reset();
		}
		public void afterNodeDelete(INodeDeleteEvent event) {
			assert index == indices.get(projectSpec);
			index.reset();
		}
		public void beforeNodeAdd(INodeAddEvent event) {
			assert index == indices.get(projectSpec);
			index.reset();
		}
		public void beforeNodeDelete(INodeDeleteEvent event) {
			assert index == indices.get(projectSpec);
			index.reset();
		}
		public void beforeReset() {
			assert index == indices.get(projectSpec);
			index.reset();
		}

		public void beforeClose() {
			dispose();
		}
	};
}

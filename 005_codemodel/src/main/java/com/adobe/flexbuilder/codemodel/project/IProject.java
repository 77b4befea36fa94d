package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.IInvisibleCompilationUnit;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * This class represents the model for a particular project.  It contains the project specification, the parse tree,
 * and the compiler project behind it.
 * 
 *  
 */
public interface IProject
{

	/**
	 * @return Return the IProjectSpecification object that drives this IProject
	 */
	public IProjectSpecification getSpecification();

	/**
	 * The listener stays registered until removeFileListener is called with the same instance.
	 */
	public void addFileListener(IFileListener listener);

	public void removeFileListener(IFileListener listener);
	
	/**
	 * Return the IProjectRootNode for the project.
	 * 
	 * @return The tree node as an IProjectRootNode which may be null at any time
	 */
	@Deprecated
	public IProjectRootNode getTreeBaseNode();
	
	/**
	 * Find the correct node for a file name. 
	 * 
	 * @param fileNameInFlex
	 * @return the IFileNode if found.
	 */
	public IFileNode findFileNodeInProject(IPath fileNameInFlex);

	/**
	 * Find the correct node for a file name. 
	 * 
	 * @param fileNameInFlex
	 * @param external
	 * @return the IFileNode if found or null
	 */
	public IFileNode findFileNodeInProject(IPath fileNameInFlex, boolean external);

	/**
	 * @return Return the search index
	 */
	public IIndex getIndex(String namespaceURI);
	
	/**
	 * @return The root node for getting definitions for the current token.
	 */
	public IASNode getApplicationRoot();

	/**
	 * Resolve the xml name for a component.
	 * 
	 * @param XMLName containing a tag reference.
	 * @return the resolved class reference for a tag.
	 */
	public String resolveUsingManifests(XMLName xmlName);

	/**
	 * Resolve the fully qualified class names for a short tag name.
	 * 
	 * @param tagName
	 * @return a collection of XMLName instances for the fully qualified class names.
	 */
	public Collection<XMLName> resolveUsingManifests(String tagName);
	
	/** 
	 *  Return true if the definition is not excluded in the
	 *  project's configuration by configuration of a compiler-defined
	 *  constant.
	 */
	public boolean isActiveDefinition(IDefinition definition);

	/**
	 * Accessor to the compiler project or module for this project.
	 * @return The compiler project or module for this project object.
	 */
	public IFlexProject getCompilerProject();

	
	/**
	 * Set up the AS or MXML compilation unit for a document.
	 * 
	 * @param path The qualified path to the file.
	 * @return The IInvisibleCompilationUnit for the file.
	 */

	public IInvisibleCompilationUnit getDocumentCompilationUnit(String path);

	/**
	 * @param path The qualified path to the file.
	 * @return True if a document compilation unit exists for the file.
	 */

	public boolean hasDocumentCompilationUnit(String path);
	
	/**
	 * Close the document compilation unit for a file.
	 * @param path
	 */

	public void closeDocumentCompilationUnit(String path);

	/**
	 * @param name The qualified pathname to the file.
	 * @return A collection of all included ICompilationUnit instances
	 */

	public Collection<ICompilationUnit> getLatestIncludingCompilationUnits(String name);

	/**
	 * @param swcClassPathEntry Path to the SWC.
	 * @return The collection of IDefinition instances.
	 */

	public Collection<IDefinition> getSWCDefinitions(String swcClassPathEntry);

	/**
	 * @return Returns the configurator used by this project
	 */
	public Configurator getConfigurator();

	/**
	 * Return a CM package name for a file name as filtered by 
	 * the configuration.
	 * @param swfName
	 * @return The package name.
	 */
	public String getPackageNameForFileName(String swfName);
}

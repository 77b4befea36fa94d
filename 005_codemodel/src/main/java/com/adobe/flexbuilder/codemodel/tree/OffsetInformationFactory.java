package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.internal.parsing.as.OffsetLookup;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.Path;

/**
 * Calculates two kinds of absolute offsets from local offsets in a file,
 * resolved against the root file node of the compilation unit that
 * includes the file, and packages them with that root node in an
 * ASOffsetInformation.
 * 
 * The actual absolute offset is the absolute position of the actual local offset.
 * 
 * The adjusted absolute offset is the absolute position of the adjusted local offset.
 */
public final class OffsetInformationFactory 
{
	// Singleton!
	private static final OffsetInformationFactory instance = new OffsetInformationFactory();
	
	/**
	 * Private so that all calls go through the static factory methods and the single instance.
	 */
	private OffsetInformationFactory()
	{
	}

	/**
	 * Returns an ASOffsetInformation object that provides access to the root
	 * node and the absolute offset of <code>actualLocalOffset</code> in a filePath
	 * 
	 * @param project - an instance of IProject.
	 * @param filePath - a instance of String which points to a file path 
	 * @param actualLocalOffset - an integer representing a location in the file.
	 * @return
	 * 		   ASOffsetInformation which defines the absolute offset and the root node,
	 *         or <code>null</code> if no file node is found for the path
	 */
	public static ASOffsetInformation createASOffsetInformation(IProject project, String filePath, int actualLocalOffset)
	{		
		// Only this overload can return null; the node-based overloads always build a result.
		OffsetInformation oInfo = instance.findAbsoluteOffsets(project, filePath, actualLocalOffset, actualLocalOffset);
		if (oInfo != null)
		{
			return new ASOffsetInformation(oInfo.actualAbsoluteOffset, oInfo.rootNode);
		}
		
		return null;
	}
	
	/**
	 * Returns an ASOffsetInformation object that provides access to the root
	 * node and the absolute offset of <code>actualLocalOffset</code> in
	 * <code>baseNode</code>.
	 * 
	 * @param project - an instance of IProject.
	 * @param baseNode - an instance of IASNode, typically a file node
	 * @param actualLocalOffset - an integer representing a location in the file.
	 * @return
	 * 		   ASOffsetInformation which defines the absolute offset and the root node
	 */
	public static ASOffsetInformation createASOffsetInformation(IProject project, IASNode baseNode, int actualLocalOffset)
	{		
		OffsetInformation oInfo = instance.findAbsoluteOffsets(project, baseNode, actualLocalOffset, actualLocalOffset);
		return new ASOffsetInformation(oInfo.actualAbsoluteOffset, oInfo.rootNode);
	}

	/**
	 * Returns an ASOffsetInformation object that provides access to the root
	 * node, the absolute offset of <code>actualLocalOffset</code> and a <code>description</code>
	 * 
	 * @param project - an instance of IProject.
	 * @param baseNode - an instance of IASNode, typically a file node
	 * @param actualLocalOffset - an integer representing a location in the file.
	 * @param description - a String instance
	 * @return
	 * 		   ASOffsetInformation which defines the absolute offset and the root node
	 */
	public static ASOffsetInformation createASOffsetInformation(IProject project, IASNode baseNode, int actualLocalOffset, String description)
	{		
		OffsetInformation oInfo = instance.findAbsoluteOffsets(project, baseNode, actualLocalOffset, actualLocalOffset);
		return new ASOffsetInformation(oInfo.actualAbsoluteOffset, description, oInfo.rootNode);
	}

	/**
	 * Returns an ASOffsetInformation object that provides access to the root
	 * node and the absolute offsets of <code>adjustedLocalOffset</code> and
	 * <code>actualLocalOffset</code> in <code>fileNode</code>.
	 * 
	 * @param project - an instance of IProject.
	 * @param fileNode - an instance of IASNode, typically a file node
	 * @param adjustedLocalOffset - an integer representing a location in the file.
	 * @param actualLocalOffset - an integer representing a location in the file.
	 * 
	 * @return
	 * 		   ASOffsetInformation which defines the absolute offsets and the root node
	 */
	public static ASOffsetInformation createASOffsetInformation(IProject project, IASNode fileNode, int adjustedlocalOffset, int actualLocalOffset)
	{		
		// Arguments are passed as actual then adjusted, matching the private method's parameter
		// order.
		OffsetInformation oInfo = instance.findAbsoluteOffsets(project, fileNode, actualLocalOffset, adjustedlocalOffset);
		return new ASOffsetInformation(oInfo.adjustedAbsoluteOffset, oInfo.actualAbsoluteOffset, oInfo.rootNode);
	}

	/**
	 * Returns an ASOffsetInformation object that provides access to the root
	 * node and the absolute offset of <code>actualLocalOffset</code> in
	 * <code>contextFilePath</code>, resolved against <code>rootFileNode</code>.
	 * 
	 * @param rootFileNode - an instance of IASNode, which is typically a file node.
	 * @param contextFilePath - a instance of String which points to a file path 
	 * @param actualLocalOffset - an integer representing a location in the file.
	 * 
	 * @return
	 * 		   ASOffsetInformation which defines the absolute offsets and the root node
	 */
	public static ASOffsetInformation createASOffsetInformation(IASNode rootFileNode, String contextFilePath, int actualLocalOffset)
	{		
		OffsetInformation oInfo = instance.findAbsoluteOffsets(rootFileNode, contextFilePath, actualLocalOffset, actualLocalOffset);
		return new ASOffsetInformation(oInfo.adjustedAbsoluteOffset, oInfo.actualAbsoluteOffset, oInfo.rootNode);
	}
	
	/**
	 * @param filePath - a instance of String which points to a file path 
	 * @param actualLocalOffset - an integer representing a location in the file.
	 * @param adjustedLocalOffset - an integer representing a location in the file.
	 * 
	 * @return
	 * 		   OffsetInformation which defines the absolute offsets and the root node,
	 *         or <code>null</code> if no file node is found for the path
	 */
	private OffsetInformation findAbsoluteOffsets(IProject project, String filePath, int actualLocalOffset, int adjustedLocalOffset)
	{
		assert filePath != null : "filePath cannot be null";
		
		IFileNode fileNode = findFileNode(project, filePath);
		if (fileNode != null)
		{
			final IASNode rootFileNode = findRootFileNode(project, fileNode);		
        	// Argument order is adjusted then actual here, matching the string-path overload,
        	// which is the reverse of the caller's order.
        	return findAbsoluteOffsets(rootFileNode, filePath, adjustedLocalOffset, actualLocalOffset);
		} 

		return null;
	}
	
	/**
	 * @param baseNode - a file node or another node
	 * @param actualLocalOffset - a local offset i.e., offset in a node. 
	 * @param adjustedLocalOffset - a local offset i.e., offset in a node. 
	 * @return
	 * 		   OffsetInformation which defines the absolute offsets and the root node
	 */
	private OffsetInformation findAbsoluteOffsets(IProject project, IASNode baseNode, int actualLocalOffset, int adjustedLocalOffset)
	{
		assert baseNode != null : "basenode cannot be null";

		int absoluteOffset = actualLocalOffset;
		IASNode contextFileNode = baseNode;
		IASNode rootFileNode = baseNode;

		// Find the root FileNode and resolve the offsets against it
		if (baseNode != null && baseNode instanceof IFileNode)
		{
			rootFileNode = findRootFileNode(project, (IFileNode) baseNode);
			// A file node is resolved against its root file node so that offsets inside included
			// files become absolute in the including file.
			return findAbsoluteOffsets(rootFileNode, ((IFileNode)contextFileNode).getSourcePath(), adjustedLocalOffset, actualLocalOffset);
		}
				
		// For a node that is not a file node, the local offsets are returned unchanged as absolute
		// offsets.
		return new OffsetInformation(rootFileNode, absoluteOffset, adjustedLocalOffset);
	}
	
    /**
     * Resolve the local offsets in <code>contextFilePath</code> to absolute
     * offsets using the offset lookup of <code>rootFileNode</code>.
     * 
     * @param rootFileNode the root file node
     * @param contextFilePath File that encloses the local offsets
     * @param adjustedLocalOffset A local offset in <code>contextFilePath</code> to jump to
     * @param actualLocalOffset The actual local offset in <code>contextFilePath</code>
     */
    private OffsetInformation findAbsoluteOffsets(IASNode rootFileNode, String contextFilePath, int adjustedLocalOffset, int actualLocalOffset)
	{
		assert rootFileNode != null : "basenode cannot be null";
		assert contextFilePath != null : "contextFilePath cannot be null";

		int actualAbsoluteOffset = actualLocalOffset;
		int adjustedAbsoluteOffset = adjustedLocalOffset;

		if (rootFileNode != null && rootFileNode instanceof IFileNode)
		{
			OffsetLookup offsetLookup = ((IFileNode)rootFileNode).getOffsetLookup();
			if (offsetLookup != null)
			{
				// A file included more than once maps one local offset to several absolute
				// offsets; only the first is used.
				int[] abs = offsetLookup.getAbsoluteOffset(contextFilePath, actualLocalOffset);
				assert abs.length == 1 : "Can't resolve a absolute offset if a file includes same file multiple times.";
				actualAbsoluteOffset = abs[0];
				// A second lookup happens only when the two offsets differ; otherwise the adjusted
				// offset copies the actual one.
				if (actualLocalOffset != adjustedLocalOffset)
				{
					abs = offsetLookup.getAbsoluteOffset(contextFilePath, adjustedLocalOffset);
					assert abs.length == 1 : "Can't resolve a absolute offset if a file includes same file multiple times.";
					adjustedAbsoluteOffset =  abs[0];
				}
				else
				{
					adjustedAbsoluteOffset =  actualAbsoluteOffset;
				}
			}
		}
		return new OffsetInformation(rootFileNode, actualAbsoluteOffset, adjustedAbsoluteOffset);
	}

    /**
     * Find the real root FileNode given a FileNode, using the list of
     * CompilationUnits that include the file.
     * 
     * If several compilation units include the file, the file node of the only
     * one declaring a class is used; if more than one declares a class, the
     * incoming file node is returned.
     */

	private IASNode findRootFileNode(final IProject project, final IFileNode fileNode)
	{
		IASNode rootFileNode = fileNode;
		final ICompilerProject compilerProject = project.getCompilerProject();
		if (compilerProject != null)
		{
			// If there is only one Compilation Unit result, return it from this
			final Collection<ICompilationUnit> cuc = project.getLatestIncludingCompilationUnits(fileNode.getSourcePath());
			// A file that no compilation unit includes is its own root.
			if (cuc.size() == 0)
			{
				return rootFileNode;
			}
			else if (cuc.size() == 1)
			{
				final Iterator<ICompilationUnit> cuIterator = cuc.iterator();

				// Go find the corresponding file node from that
				final ICompilationUnit cu = cuIterator.next();
				rootFileNode = findFileNode(project, cu.getAbsoluteFilename()); 
			}
			else if (cuc.size() > 1)
			{
				IASNode promisingFileNode = null;
				boolean foundMultipleClass = false; 
				for (Iterator<ICompilationUnit> cuIterator = cuc.iterator(); cuIterator.hasNext();)
				{
					final ICompilationUnit cu = cuIterator.next();
	
					// Go find the corresponding file node from that
					final IFileNode node = findFileNode(project, cu.getAbsoluteFilename());
					
					// Only classes decide the root; a unit whose top-level definitions are all
					// non-class never becomes the candidate.
					final IDefinitionNode[] types = node.getTopLevelDefinitionNodes(false, true);
					if (types.length != 0)
					{
						for (IDefinitionNode definitionNode : types)
						{
							if (definitionNode instanceof IClassNode)
							{	
								// More than one class found; there is no unique root.
								if (promisingFileNode != null)
								{
									// A second class, whether in this unit or an earlier one,
									// means there is no unique root, so the incoming file node is
									// kept.
									foundMultipleClass = true;
									break;
								} 
								promisingFileNode = node;
							}
						}	
					}
	
					// We can't find a proper root node.
					if (foundMultipleClass)
					{
						break;
					}
				}

				// Use the only file node declaring a class, if any.
				if (!foundMultipleClass)
				{
					// When no included unit declares a class, the incoming file node stays the
					// root.
					if (promisingFileNode != null)
					{
						rootFileNode = promisingFileNode;
					}
				}
			}
		}
			
		return rootFileNode;
		
	}
	
    /* 
     * Given a project and a filename, return the IFileNode found in the project.
     */
	
	private IFileNode findFileNode(final IProject project, final String fileName)
	{
		final Path path = new Path(fileName); 
		return project.findFileNodeInProject(path);
	}
	
	private class OffsetInformation
	{
		/**
		 * The third argument is the adjusted absolute offset.
		 */
		private OffsetInformation(IASNode node, int aOffset, int uaOffset)
		{
			rootNode = node;
			actualAbsoluteOffset = aOffset;
			adjustedAbsoluteOffset = uaOffset;
		}
		
		private int actualAbsoluteOffset;
		private int adjustedAbsoluteOffset;
		private IASNode rootNode;
	}
}

/*
 * Rename participant that moves a renamed AIR application's descriptor XML so it matches the new
 * name. initialize resolves the definition link under the code model lock and finds the source
 * file and its project. Only for an AIR-based project whose descriptor exists on disk beside the
 * file does it record workspace source and destination paths. createChange turns those paths into
 * a MoveFileChange, and gives null when no source path was recorded.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

@SuppressWarnings({ "restriction", "deprecation" })
public class AirApplicationRenameParticipant extends RenameParticipant {

	private IPath fSrc;
	private IPath fDest;
	
	@Override
	public RefactoringStatus checkConditions(
			IProgressMonitor pm, CheckConditionsContext context)
			throws OperationCanceledException {
		return null;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException { 
		return fSrc == null ? null : new MoveFileChange(fSrc, fDest);
	}

	@Override
	public String getName() 
	{
		return "ApolloApplicationRenameParticipant";
	}

	@Override
	protected boolean initialize(Object element) 
	{
		if ( element instanceof IDefinitionLink )
		{
			// Link resolution and AST access run while holding the code model's shared lock
			// object.
			synchronized (CMFactory.getLockObject())
			{
				IDefinition def = ((IDefinitionLink) element).resolveLink();
				if( def != null )
				{
					// Walks up from the definition's node to the file node containing it, whose
					// source path is an absolute file path.
					IASNode parent = def.getNode().getAncestorOfType(IFileNode.class);
					
					if ( parent instanceof IFileNode )
					{
						String filePath = ((IFileNode) parent).getSourcePath();
						
						IPath fileIPath = new Path(filePath);
						
						IProject project = CMFactory.getManager().getProjectForFile(fileIPath);
						
						if ( project != null ) 
						{
							String projectName = project.getSpecification().getProjectName();
							IActionScriptProject iasProject = FlexProjectManager.getActionScriptOrFlexProject( projectName );
							
							if ( iasProject instanceof IAIRBasedProject)
							{ 
								// The descriptor path is derived from the source file's name and
								// placed in the same directory as that file.
								String possibleAirAppXml = fileIPath.lastSegment();
								IPath filePathSegments = fileIPath.removeLastSegments( 1 );
								IPath newPath = filePathSegments.append( ApolloProjectCore.getSourceApplicationXmlPath( new Path(possibleAirAppXml) ) );
								File xmlFile = newPath.toFile();
								// Only when this descriptor exists on disk are fSrc and fDest set.
								// Otherwise control falls through to the final false.
								if( xmlFile.exists() )
								{
									IPath projectPathLocation = project.getSpecification().getPath();

									// Strips the project location prefix so findMember gets a
									// project-relative path. For example, a project at /w/p and a
									// file at /w/p/src/App.mxml share 2 segments, which leaves
									// src/App.mxml.
									int count = projectPathLocation.matchingFirstSegments(fileIPath);
									fileIPath = fileIPath.removeFirstSegments(count);
																		
									fSrc = iasProject.getProject().findMember(fileIPath).getFullPath();
									fSrc = fSrc.removeLastSegments(1);
									
									fSrc = fSrc.append( ApolloProjectCore.getSourceApplicationXmlPath(  new Path(fileIPath.lastSegment()) ));
									// The destination keeps the source folder and swaps in the
									// descriptor name derived from the new element name.
									fDest = fSrc.removeLastSegments(1).append(ApolloProjectCore.getSourceApplicationXmlPath(  new Path(getArguments().getNewName()) ));
									
									return true;
								} 
							} else 
							{
								// Projects that are not AIR-based return here.
								return false;
							}
						}
					}
				}
			}
		}
		
		return false;
	}

}

/*
 * Creates or extends a FlexUnit compiler application in the project's main source folder,
 * declaring a private variable typed with each given class and importing that class. Both public
 * entry points feed createApplicationInternal. For a plain ActionScript project it either
 * generates an .as class whole or inserts declarations through the ActionScript model. For a
 * Flex-based project it writes default MXML content and adds variable elements through the MXML
 * document. Afterwards it may write an app XML descriptor, refreshes the workspace and registers
 * the file as a project application; getIClass reads the code model's class-name index under the
 * shared CMFactory lock.
 */
package com.adobe.flexbuilder.flexunit.wizard.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.ASProjectFUComilerApplicationClassModel;
import com.adobe.flexbuilder.flexunit.generator.ASProjectFUCompilerApplicationClassBuilder;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;

public class FlexUnitApplicationForCompilation {

	/**
	 * Private constructor; every member is static, so the class is only used through its static
	 * methods.
	 */
	private FlexUnitApplicationForCompilation(){}

	private static final String newLine = FlexUnitConstants.newLine;
	public static final String compilerApplicationNameWithoutExtension = "FlexUnitCompilerApplication"; //$NON-NLS-1$
	/**
	 * Flex-based projects get the .mxml file name and all other ActionScript projects the .as one,
	 * always in the main source folder.
	 */
	private static IPath getFlexUnitCompilerApplicationLocation(IActionScriptProject actionScriptProject)
	{
		String compilerApplicationFileName = actionScriptProject instanceof IFlexBasedProject ? "FlexUnitCompilerApplication.mxml" : "FlexUnitCompilerApplication.as"; //$NON-NLS-1$ //$NON-NLS-2$
		return FlexUnitUtil.getMainSourceFolderLocation(actionScriptProject).append(compilerApplicationFileName);
	}

	/**
	 * Descriptor path sits beside the compiler application and shares its base name with the
	 * -app.xml suffix.
	 */
	public static IPath getFlexUnitComiplerApplicationAppXMLPath(IFlexBasedProject actionScriptProject)
	{
		return FlexUnitUtil.getMainSourceFolderLocation(actionScriptProject).append("FlexUnitCompilerApplication-app.xml");  //$NON-NLS-1$
	}
	/**
	 * Passing true makes the existing application content be replaced rather than extended.
	 */
	public static void createNewCompilerApplication(final String[] classQualifiedNames, final IActionScriptProject actionScriptProject) {
		createApplicationInternal(classQualifiedNames, actionScriptProject, true);
	}

	public static void addClass(final String classQualifiedName, final IActionScriptProject actionScriptProject)
	{
		// Passing false asks to append, but a missing application file still forces creation
		// further down.
		createApplicationInternal(new String[]{classQualifiedName}, actionScriptProject, false);
	}
	/**
	 * Flow: locate the registered application file, write or extend the .as or .mxml source, add a
	 * descriptor for ApolloProject, refresh, then register the path in the project's application
	 * list.
	 */
	private static void createApplicationInternal(final String[] classQualifiedNames, final IActionScriptProject actionScriptProject, boolean isCreateNewFile) {
		IPath compilerApplicationFileLocation = getFlexUnitCompilerApplicationLocation(actionScriptProject);

		// Figure out if the application exists.
		IFile[] applicationFiles = actionScriptProject.getApplicationFiles();
		IFile requiredApplication = null;
		// Matches by last path segment only; a matching entry whose file no longer exists ends the
		// search with requiredApplication left null, which later causes a refresh of the whole
		// project.
		if (applicationFiles != null)
		{
			for (IFile applicationFile : applicationFiles)
			{
				String applicationPathLastSegment = applicationFile.getLocation().lastSegment();
				if (applicationPathLastSegment.equals(compilerApplicationFileLocation.lastSegment()))
				{
					if (!applicationFile.exists())
					{
						break;
					}

					//found the file
					requiredApplication = applicationFile;
					break;
				}
			}
		}

		// If we are not in Flex based project then create/add the class
		if (!(actionScriptProject instanceof IFlexBasedProject))
		{
			BufferedWriter out = null; 
			try
			{
				// A missing file turns an append request into a create, since there is nothing to
				// insert into.
				boolean isCompilerApplicationFileExists = compilerApplicationFileLocation.toFile().exists();
				if (!isCompilerApplicationFileExists)
				{
					isCreateNewFile = true;
				}
				if (isCreateNewFile) // Create new application file
				{
					// if we are creating it, delete the existing file
					if (isCompilerApplicationFileExists)
					{
						// The old file is removed before the generated source is written in its
						// place.
						compilerApplicationFileLocation.toFile().delete();
					}

					String applicationString = getApplicationString(classQualifiedNames, actionScriptProject, compilerApplicationFileLocation);
					// Written as UTF-8; the buffered content reaches disk only when the finally
					// block closes the writer.
					out = new java.io.BufferedWriter(new OutputStreamWriter(new java.io.FileOutputStream(compilerApplicationFileLocation.toOSString()), "utf-8")); //$NON-NLS-1$
					out.write(applicationString);
				}
				else 
				{	// Append classes to existing file

					// Append path edits the existing class through the ActionScript model instead
					// of regenerating it.
					insertVariables(actionScriptProject, compilerApplicationFileLocation, classQualifiedNames);
				}
			}
			catch (IOException e) 
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			finally
			{
				FlexUnitUtil.closeStreamIgnoringException(out);
			}
		}
		// for any other project, we have to create the Application
		else 
		{
			// Flex-based projects take the MXML route, which handles its own create-or-append
			// decision.
			createFlexUnitCompilerApplication(((IFlexProject)actionScriptProject), classQualifiedNames, isCreateNewFile, compilerApplicationFileLocation);
		}
		
		if (actionScriptProject instanceof ApolloProject)
		{
			// The descriptor uses the same base name as the compiler application.
			FlexUnitUtil.createAppXML((IFlexBasedProject) actionScriptProject, compilerApplicationNameWithoutExtension);
		}

		//refresh the project now
		if (requiredApplication != null)
		{
			try 
			{
				requiredApplication.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch (CoreException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
		}
		else
		{
			try
			{
				actionScriptProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch(CoreException ce)
			{
				FlexUnitPlugin.log(ce.getLocalizedMessage(), ce);
			}	        
		}

		// Runs on every path, including the ones where writing failed and was only logged.
		FlexUnitUtil.addApplicationInApplicationListOfProject(actionScriptProject, compilerApplicationFileLocation);
	}

	/**
	 * Generated source is a class named after the compiler application, extending
	 * flash.display.Sprite, with the given classes as its required class list.
	 */
	private static String getApplicationString(final String[] classQualifiedNames,
			final IActionScriptProject actionScriptProject, final IPath applicationIPath) {
		ASProjectFUComilerApplicationClassModel compilerApplicationClassModel = new ASProjectFUComilerApplicationClassModel();
		compilerApplicationClassModel.fRequiredClassList = classQualifiedNames;
		compilerApplicationClassModel.setEclipseProject(actionScriptProject.getProject());
		compilerApplicationClassModel.setElementName(compilerApplicationNameWithoutExtension);
		compilerApplicationClassModel.setSuperClassName("flash.display.Sprite"); //$NON-NLS-1$
		return new ASProjectFUCompilerApplicationClassBuilder(compilerApplicationClassModel).toActionScriptElement();
	}

	/**
	 * Returns quietly when the file or the class cannot be resolved, so nothing is inserted in
	 * those cases.
	 */
	private static void insertVariables(final IActionScriptProject actionScriptProject, 
			final IPath compilerApplicationFileIPath, final String[] classQualifiedNames) {

		IFile compilerApplicationFile;
		try {
			compilerApplicationFile = actionScriptProject.getFile(compilerApplicationFileIPath);
		} catch (CoreException e1) {
			FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
			return;
		}

		IClassDefinition flexUnitCompilerApplicationClass = 
			getIClass(actionScriptProject.getProject(), compilerApplicationNameWithoutExtension);

		ASModelProvider asModelProvider = ASModelProvider.getProvider();
		// Nothing can be inserted if the code model has no class of this name, for example when
		// the project has no code model yet.
		if (flexUnitCompilerApplicationClass == null)
		{
			return;
		}
		IASNode classNode = flexUnitCompilerApplicationClass.getNode();
		// Only the first scoped child of the class node is used; the return at the end of the body
		// stops the loop after it.
		for (int i = 0; i < classNode.getChildCount(); i++)
		{
			IASNode child = classNode.getChild(i);
			if (!(child instanceof IScopedNode)) continue;
			IASModel model = asModelProvider.getModel(compilerApplicationFile);
			try 
			{
				// declare global variables in the application front class.
				for (String classQualifiedName: classQualifiedNames)
				{
					StringBuilder varDeclarationBlock = new StringBuilder();


					// Example: com.example.MyTest gives com_example_MyTest_obj; if the index holds
					// a class by that qualified name, another _obj is appended until no match
					// remains.
					String variableName = new StringBuilder(classQualifiedName.replace('.', '_')).append("_obj").toString(); //$NON-NLS-1$
					while (getIClass(actionScriptProject.getProject(), variableName) != null)
					{
						variableName = new StringBuilder(variableName).append("_obj").toString(); //$NON-NLS-1$
					}

					// Produces a declaration such as newline, indent, "private var
					// com_example_MyTest_obj:com.example.MyTest;".
					varDeclarationBlock = varDeclarationBlock.append(new StringBuilder(newLine).append(getTab()).append("private var ").append(variableName).toString())//$NON-NLS-1$
					.append(":")  //$NON-NLS-1$
					.append(classQualifiedName)
					.append(";"); //$NON-NLS-1$

					// Replacing zero characters inserts the declaration at the scoped node's
					// spanning start; the import is inserted at the class definition's start.
					model.replace(child.getSpanningStart(), 0, varDeclarationBlock.toString());
					model.insertImport(classQualifiedName, flexUnitCompilerApplicationClass.getStart());
				}

				//format properly
				ASAutoIndent indenter = new ASAutoIndent();
				indenter.correctIndentation(model, 0, model.getNumberOfLines() -1);
			}
			catch (BadLocationException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			finally
			{
				// Model is closed and the file saved even when an insertion failed with
				// BadLocationException.
				model.close();
				FlexUnitUtil.saveEditor(compilerApplicationFile);
			}
			return;
		}
	}

	private static String getTab()
	{
		return FlexProjectCore.getDefault().getIndentString();
	}

	/**
	 * Returns null when the Eclipse project has no code-model project or when the index has no
	 * class with that qualified name; the lookup runs under the CMFactory lock.
	 */
	public static IClassDefinition getIClass(final IProject eclipseProject, final String className)
	{
		synchronized (CMFactory.getLockObject()) 
		{
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(eclipseProject);
			if (cmProject == null)
			{
				return null;
			}
			IClassNameIndex cmIndex = (IClassNameIndex) cmProject.getIndex("className"); //$NON-NLS-1$
			IClassDefinition theClass =  cmIndex.getByQualifiedName(className);
			return theClass;
		}
	}

	/**
	 * Auto-build is switched off while the MXML file is rewritten and restored in the outer
	 * finally, which also runs on every early return.
	 */
	private static void createFlexUnitCompilerApplication(final IFlexProject flexProject,
			final String[] classQualifiedNames, boolean isCreateNewFile,
			final IPath autoGenFlexAppFileIPath) {

		boolean wasAutoBuild = false;
		try
		{
			// setAutoBuild returns the previous setting, which is kept so the finally block can
			// restore it.
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);

		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		IFile mainApplicationFile = null;
		MXMLDocument mxmlDocument=null;

		try 
		{
			try
			{
				mainApplicationFile = flexProject.getFile(autoGenFlexAppFileIPath);
			}
			catch (CoreException e) 
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				return;
			}

			//get the file content
			String applicationDefaultContent = flexProject.getDefaultApplicationContents(autoGenFlexAppFileIPath);

			// create the application file if it does not exist
			if (mainApplicationFile.exists()) 
			{
				FlexUnitUtil.saveEditor(mainApplicationFile);

				if (isCreateNewFile) 
				{
					PrintWriter out = null;
					try
					{
						// Overwrites the file on disk outside the workspace API, which is why the
						// parent folder is refreshed afterwards.
						out = new PrintWriter (new BufferedWriter(new OutputStreamWriter(new FileOutputStream(autoGenFlexAppFileIPath.toOSString()), "utf-8"))); //$NON-NLS-1$
						out.write(applicationDefaultContent);
					} 
					catch (UnsupportedEncodingException e) 
					{
						FlexUnitPlugin.log(e.getLocalizedMessage(), e);
						return;
					}
					catch (FileNotFoundException e)
					{
						FlexUnitPlugin.log(e.getLocalizedMessage(), e);
						return;
					}
					finally
					{
						FlexUnitUtil.closeStreamIgnoringException(out);
					}
				}

			}
			else 
			{
				// A newly created file is treated as new so the header comment is added below.
				isCreateNewFile = true;
				try 
				{
					// Created through the workspace as UTF-8 bytes with force set to true.
					mainApplicationFile.create(new ByteArrayInputStream(applicationDefaultContent.getBytes("utf-8")), //$NON-NLS-1$
							true, null);
				} 
				catch (UnsupportedEncodingException e) 
				{
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
					return;
				} 
				catch (CoreException e) 
				{
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
					return;
				}
			}



			try 
			{
				// Refresh brings the workspace in line with the file written directly to disk
				// before the model is read.
				mainApplicationFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
			} 
			catch (CoreException e) 
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}


			ASModelProvider asModelProvider = ASModelProvider.getProvider();
			mxmlDocument = (MXMLDocument)asModelProvider.getModel(mainApplicationFile);
			IMXMLModel model = mxmlDocument.getStatefulModel();
			// Syncs the stateful model with the source text before its root and class are read.
			model.getTextProvider().syncToSource();

			IMXMLItem root = model.getRoot();

			if (classQualifiedNames != null)
			{
				for (String classQualifiedName : classQualifiedNames)
				{
					IVariableElement element = mxmlDocument.createVariableElement();
					// Same naming rule as in insertVariables: dots become underscores, then _obj
					// is appended while a class by that name exists.
					String variableName = new StringBuilder(classQualifiedName.replace('.', '_')).append("_obj").toString(); //$NON-NLS-1$
					while (getIClass(flexProject.getProject(), variableName) != null)
					{
						variableName = new StringBuilder(variableName).append("_obj").toString(); //$NON-NLS-1$
					}
					
					element.setName(variableName);
					// Each variable is private and uses the fully qualified type name.
					element.setNamespace(INamespaceConstants.private_);
					element.setType(classQualifiedName);

					element.setUseQualifiedType(true);

					mxmlDocument.insertImport(classQualifiedName, model.getRoot());

					IClassDefinition clazz = null;
					synchronized (CMFactory.getLockObject())
					{
						// MXML class is read under the code-model lock; when it is null the
						// variable is skipped although its import has already been inserted.
						clazz = mxmlDocument.getClassBridge().getMXMLClass();
					}
					if(clazz != null)
					{
						mxmlDocument.insertVariable(element, clazz.getNode(), VariableInsertPosition.DEFAULT, -1);
					}
				}
			}

			if (isCreateNewFile)
			{
				try
				{
					// Comment text is two localized messages wrapped in an XML comment, with a
					// blank line after it.
					String comment= new StringBuilder(newLine).append("<!-- ").append(Messages.getString("FlexUnitCompilerApplication.comment1")).append(newLine).append(Messages.getString("FlexUnitCompilerApplication.comment2")).append(" -->").append(newLine).append(newLine).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// Inserted at the root tag's offset, so it lands just before the root tag;
					// only done for new files.
					mxmlDocument.replace(root.getTag().getOffset(), 0, comment);		
				}
				catch (BadLocationException e) 
				{
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				}
			}

			//format properly
			MXMLAutoIndent indenter = new MXMLAutoIndent();
			try 
			{
				// Re-indents every line of the MXML document before saving.
				indenter.correctIndentation(mxmlDocument, 0, mxmlDocument.getNumberOfLines() -1);
			} 
			catch (BadLocationException e) 
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}

			FlexUnitUtil.saveEditor(mainApplicationFile);
		}
		finally
		{
			// mxmlDocument is still null when an early return happens before the model was
			// obtained, hence the check.
			if (mxmlDocument != null)
			{
				mxmlDocument.close();
			}

			//restore autobuild
			try 
			{
				FlexProjectUI.setAutoBuild(wasAutoBuild);
			} 
			catch (CoreException e) 
			{
				GlobalLog.log(e.getLocalizedMessage(), e);
			}
		}

	}
}

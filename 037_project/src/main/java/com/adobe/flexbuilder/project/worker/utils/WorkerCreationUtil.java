package com.adobe.flexbuilder.project.worker.utils;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.IMutableActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.ActionScriptWorker;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.WorkerConstants;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.document.internal.AfterLastMethodLocationProcessor;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Contains the utilities for adding/modifying/deleting workers from a worker manager class.
 *
 */
public class WorkerCreationUtil {

	private static final String DOT = "."; //$NON-NLS-1$

	private static final String UNDER_SCORE = "_"; //$NON-NLS-1$

	private static final String WORKER_VAR_LAST_NAME = UNDER_SCORE + "ByteClass"; //$NON-NLS-1$

	private static final String WORKER_VAR_TYPE = "Class"; //$NON-NLS-1$

	private static final String WORKER_FUNC_TYPE = "ByteArray"; //$NON-NLS-1$

	private static final String PATH_SEPERATOR = "/";//$NON-NLS-1$

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private static final String NAME_EMBED_SOURCE = "source"; //$NON-NLS-1$

	private static final String NAME_EMBED_MIME_TYPE = "mimeType"; //$NON-NLS-1$

	private static final String VALUE_EMBED_MIME_TYPE_OCTET_STREAM = "application/octet-stream"; //$NON-NLS-1$

	/**
	 * Updates worker entry in workers array in project settings
	 * 
	 * @param project
	 * @param workerFile
	 * @param embedWorker
	 * @param monitor
	 * @throws CoreException
	 */
	public static IMutableActionScriptWorker addWorkerToProjectSettings(
			IActionScriptProject project, IFile workerFile,
			boolean embedWorker, IProgressMonitor monitor) throws CoreException {
		ActionScriptWorker worker = null;
		IMutableActionScriptProjectSettings projectSettings = project
				.getProjectSettingsClone();

		// Check if workerFile already exists in worker list
		if ((workerFile != null) && !project.isWorker(workerFile)) {
			IActionScriptWorker[] oldList = projectSettings.getWorkers();
			IActionScriptWorker[] newList = new IActionScriptWorker[oldList.length + 1];

			worker = new ActionScriptWorker(
					workerFile.getProjectRelativePath(), embedWorker);

			// The new worker is placed first and the existing workers follow in their original
			// order.
			newList[0] = worker;
			System.arraycopy(oldList, 0, newList, 1, oldList.length);
			projectSettings.setWorkers(newList);
		}

		project.setProjectDescription(projectSettings, monitor);

		return worker;
	}

	/**
	 * 
	 * @param asProject
	 * @param oldWorker
	 * @param newWorker
	 */
	public static boolean replaceWorkerInstance(IActionScriptProject asProject,
			IActionScriptWorker oldWorker, IActionScriptWorker newWorker) {
		boolean result = false;
		// Delete old worker
		if (oldWorker != null && newWorker != null && asProject != null) {
			deleteOldWorkerSwf(asProject, oldWorker);
		}

		return result;
	}

	/**
	 * Tries to delete the swf for the worker 
	 * 
	 * @param asProject
	 * @param worker
	 * 
	 */
	private static void deleteOldWorkerSwf(IActionScriptProject asProject,
			IActionScriptWorker worker) {
		// Check if resource exists
		if (asProject != null && worker != null) {
			IPath workerSourcePath = worker.getSourcePath();
			if (workerSourcePath != null) {
				// The source path is project-relative and starts with the source folder segment.
				// That segment is dropped so the path mirrors the package layout inside
				// "workerswfs"; for example "src/a/B.as" becomes "a/B.swf".
				IPath swfPath = workerSourcePath.removeFileExtension()
						.addFileExtension("swf"); //$NON-NLS-1$
				// Remove 1st path segment from swfPath
				swfPath = swfPath.removeFirstSegments(1);

				IFolder outputContainer = asProject.getProject().getFolder(
						"workerswfs"); //$NON-NLS-1$
				if (outputContainer != null) {
					IFile swfFile = outputContainer.getFile(swfPath);
					if (swfFile != null && swfFile.exists()) {
						try {
							swfFile.delete(true, new NullProgressMonitor());
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	}

	/**
	 * 
	 * @param asProject
	 * @param worker
	 */
	public static boolean deleteWorkerInstance(IActionScriptProject asProject,
			IActionScriptWorker worker) {
		boolean result = false;
		// The swf is deleted only when both the getter and the embed variable were found and
		// removed from the manager class.
		result = deleteWorkerInstanceInternal(asProject, worker, true);
		// Delete SWF
		if (result) {
			deleteOldWorkerSwf(asProject, worker);
		}
		return result;
	}

	private static boolean deleteWorkerInstanceInternal(
			IActionScriptProject asProject, IActionScriptWorker worker,
			boolean indentAndSaveDocument) {
		boolean result = false;
		if (asProject != null && worker != null) {
			IASModel model = getWorkerManagerModel(asProject);
			try {
				if (model != null) {
					String workerInstanceId = getWorkerGetterId(worker);
					// The code model is read and the document is edited while holding the shared
					// code model lock. The definition offsets used below are only valid while the
					// tree cannot be rebuilt underneath.
					synchronized (CMFactory.getLockObject()) {
						IASNode baseNode = model.getBaseFileNode();
						IASNode classNode = getPublicClassNode(baseNode);
						assert (classNode != null);
						IClassDefinition clazz = ((IClassNode) classNode)
								.getDefinition();
						// get code model project
						IProject project = CMFactory.getManager().getProjectFor(
								asProject.getProject());
						IVariableDefinition functionDef = getGetterForWorker(
								workerInstanceId, clazz, project);
						IVariableDefinition variableDef = getEmbedVariableForWorker(
								workerInstanceId + WORKER_VAR_LAST_NAME, clazz,
								project);

						if (functionDef != null && variableDef != null) {
							int functionStart = functionDef.getAbsoluteStart();
							int functionEnd = functionDef.getAbsoluteEnd();
							// Definition end offsets are inclusive, so one is added to get the
							// length; a getter spanning offsets 100 to 149 gives a length of 50.
							int functionLength = functionEnd - functionStart
									+ 1;
							int variableStart = variableDef.getAbsoluteStart();
							int variableEnd = variableDef.getAbsoluteEnd();
							int variableLength = variableEnd - variableStart
									+ 1;

							// Use a rewrite session unless one is already active
							DocumentRewriteSession session = (((IDocumentExtension4) model)
									.getActiveRewriteSession());
							boolean sessionAlreadyStarted = true;
							if (session == null) {
								session = ((IDocumentExtension4) model)
										.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
								sessionAlreadyStarted = false;
							}

							try {
								// check for blank lines after getter and variable
								boolean functionFollowedByBlankLine = model
										.isFollowedByBlankLine(functionEnd + 1);
								boolean variableFollowedByBlankLine = model
										.isFollowedByBlankLine(variableEnd + 1);

								// add extra for line delimiter to cleanup white space
								if (functionFollowedByBlankLine) {
									String functionDelimiter = EditorUtility
											.getDelimiter(model,
													functionEnd + 1);
									functionLength += functionDelimiter.length();
								}

								if (variableFollowedByBlankLine) {
									String variableDelimiter = EditorUtility
											.getDelimiter(model,
													variableEnd + 1);
									variableLength += variableDelimiter.length();
								}

								// Both deletions go into one MultiTextEdit so their offsets refer
								// to the document before either edit is applied. Deleting one
								// region first would shift the other region's offsets. The two
								// regions must not overlap, or apply throws
								// MalformedTreeException.
								MultiTextEdit multiTextEdit = new MultiTextEdit();
								multiTextEdit
										.addChild(new ReplaceEdit(
												functionStart,
												functionLength, EMPTY_STRING));
								multiTextEdit.addChild(new ReplaceEdit(
										variableStart, variableLength,
										EMPTY_STRING));
								multiTextEdit.apply(model);

								result = true;
							} catch (MalformedTreeException e) {
								FlexProjectCore.log(null, e);
							} catch (BadLocationException e) {
								FlexProjectCore.log(null, e);
							} finally {
								if (!sessionAlreadyStarted) {
									((IDocumentExtension4) model)
											.stopRewriteSession(session);
								}
							}

						}
					}
				}
			} finally {
				if (model != null) {
					IFile iFile = model.getIFile();
					if (indentAndSaveDocument) {
						indentDocument(model);
						saveEditorImmediately(iFile);
					}
					model.close();
				}
			}
		}
		return result;
	}

	public static boolean createWorkerInstance(IActionScriptProject asProject,
			IActionScriptWorker worker) {
		return createWorkerInstanceInternal(asProject, worker, true);
	}

	private static boolean createWorkerInstanceInternal(
			IActionScriptProject asProject, IActionScriptWorker worker,
			boolean indentAndSaveDocument) {
		boolean result = false;
		if (asProject != null && worker != null) {
			IASModel model = getWorkerManagerModel(asProject);
			try {
				if (model != null) {
					String workerInstanceId = getWorkerGetterId(worker);
					synchronized (CMFactory.getLockObject()) {
						IASNode baseNode = model.getBaseFileNode();
						IASNode classNode = getPublicClassNode(baseNode);
						assert (classNode != null);
						IClassDefinition clazz = ((IClassNode) classNode)
								.getDefinition();
						IProject project = CMFactory.getManager().getProjectFor(
								asProject.getProject());
						IVariableDefinition existingWorkerDef = getGetterForWorker(
								workerInstanceId, clazz, project);

						// A getter for this worker already exists
						if (existingWorkerDef != null) {
							return true;
						}

						// Create variable element
						IVariableElement variableElement = model
								.createVariableElement();
						// The embed variable is private static, typed Class, and is generated with
						// an extra line after it.
						variableElement.setNamespace("private"); //$NON-NLS-1$
						variableElement.setName(workerInstanceId
								+ WORKER_VAR_LAST_NAME);
						variableElement.setType(WORKER_VAR_TYPE);
						variableElement.addModifier("static"); //$NON-NLS-1$

						variableElement.setGenerateExtraLine(true);

						// Add MetaData-Tag to this variable element
						MetaTagElement embedMetaTagElement = createEmbedMetaTagElement(
								worker.getName(), worker.getPackageName(),
								false);
						variableElement
								.setMetaTagElements(new MetaTagElement[] { embedMetaTagElement });

						// Create function element
						IFunctionElement functionElement = model
								.createFunctionElement();
						// The getter is a public static getter named by the worker id and returns
						// ByteArray.
						functionElement.setNamespace("public"); //$NON-NLS-1$
						functionElement.setName(workerInstanceId);
						functionElement.setReturnType(WORKER_FUNC_TYPE);
						functionElement.setIsGetter(true);
						functionElement.addModifier("static"); //$NON-NLS-1$
						functionElement
								.setBody(getWorkerFunctionBody(variableElement));

						// Insert before the first function of the class. If there is no function insert before class end
						int offset = classNode.getEnd() - 1;

						// Get functions of class
						ASDefinitionFilter functionFilter = new ASDefinitionFilter(
								ASDefinitionFilter.ClassificationValue.FUNCTIONS,
								ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
								ASDefinitionFilter.AccessValue.ALL, clazz);
						functionFilter.setIncludeImplicitsAndConstructors(false);

						IDefinition[] functionArray = MemberedDefinitionUtils
								.getAllMembers(clazz,
										project.getCompilerProject(),
										functionFilter);

						if (functionArray.length > 0) {
							offset = functionArray[0].getStart();
						}

						if (functionArray.length > 0) {
							offset = functionArray[0].getStart();
						}

						// The getter edit is built against the original offset, and the variable's
						// offset is recorded before anything is applied. The getter is applied
						// first and the variable is inserted through the model afterwards, inside
						// the same rewrite session.
						ReplaceEdit functionEdit = ((BaseASModel) model)
								.insertSimpleFunction(
										functionElement,
										offset,
										new AfterLastMethodLocationProcessor());
						variableElement.setOffset(offset);

						// Use a rewrite session unless one is already active
						DocumentRewriteSession session = (((IDocumentExtension4) model)
								.getActiveRewriteSession());
						boolean sessionAlreadyStarted = true;
						if (session == null) {
							session = ((IDocumentExtension4) model)
									.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
							sessionAlreadyStarted = false;
						}

						try {
							functionEdit.apply(model);
							model.insertVariable(variableElement, classNode,
									VariableInsertPosition.DEFAULT, -1);
							result = true;
						} catch (MalformedTreeException e) {
							FlexProjectCore.log(null, e);
						} catch (BadLocationException e) {
							FlexProjectCore.log(null, e);
						} finally {
							if (!sessionAlreadyStarted) {
								((IDocumentExtension4) model)
										.stopRewriteSession(session);
							}
						}
					}
				}
			} finally {
				if (model != null) {
					IFile iFile = model.getIFile();
					if (indentAndSaveDocument) {
						indentDocument(model);
						saveEditorImmediately(iFile);
					}
					model.close();
				}
			}
		}

		return result;
	}

	/**
	 * Methods returns the function name for <code>worker</code> based on the following rules:
	 * 
	 * -- Qualified name of the worker class is used as the function name. Dots within the fully qualified are replaced with '_'. <br>
	 * -- Function variable name is then the function name followed by '_ByteClass'.
	 * 
	 * @param worker
	 *            - the worker object for which function name is to be constructed.
	 * @return - the function name, or null if <code>worker</code> is null.
	 */
	public static String getWorkerGetterId(IActionScriptWorker worker) {
		String result = null;
		if (worker != null) {
			result = getWorkerGetterId(worker.getPackageName(), worker
					.getName());
		}

		return result;
	}

	/**
	 * Returns the Getter ID that embeds of <code>worker</code> class.
	 * 
	 * @param workerPackageName
	 *            - the qualified name of the package for worker
	 * @param workerName
	 *            - the name of the worker class
	 * 
	 * @return - the id of the worker getter that embeds of <code>worker</code>. Null if any of the passed in arguments is null.
	 * 
	 * @see {@link #getWorkerGetterId(IActionScriptWorker)}.
	 */
	public static String getWorkerGetterId(String workerPackageName,
			String workerName) {
		String result = null;
		if (workerPackageName != null && workerName != null) {
			String functionName = workerName;
			// An empty package name means the default package. No prefix or separator is added in
			// that case, so the id never starts with "_".
			if (workerPackageName.length() > 0) {
				functionName = workerPackageName.replace(DOT, UNDER_SCORE)
						+ UNDER_SCORE + functionName;
			}
			result = functionName;
		}

		return result;
	}

	/**
	 * Returns the name of the Embeded Worker Variable Name given a <code>worker</code>.
	 * 
	 * @see {@link #getWorkerGetterId(IActionScriptWorker)}
	 */
	public static String getWorkerEmbedVariableId(IActionScriptWorker worker) {
		return getWorkerGetterId(worker) + WORKER_VAR_LAST_NAME;
	}

	/**
	 * Returns the name of the Worker Embed Variable Name for a worker from <code>workerPackageName</code> and <code>workerName</code>.
	 * 
	 * @see {@link #getWorkerGetterId(IActionScriptWorker)}.
	 */
	public static String getWorkerEmbedVariableId(String workerPackageName,
			String workerName) {
		return getWorkerGetterId(workerPackageName, workerName)
				+ WORKER_VAR_LAST_NAME;
	}

	/**
	 * Returns the value of the <code>source</code> key of the meta tag element
	 * for the embed variable of the <code>worker</code> instance
	 * 
	 * @param workerPackageName
	 *            - package name of the worker
	 * @param workerName
	 *            - name of the worker
	 * @return - the value of of the <code>source</code> key of the meta tag
	 *         element for the embed variable of the <code>worker</code> instance
	 */
	public static String getEmbedWorkerSourceValue(String workerPackageName, String workerName) {
		String workerOutputRelativePath = null;
		if ((workerName != null) && (workerPackageName != null)) {
			workerOutputRelativePath = "../workerswfs/"; //$NON-NLS-1$
			//Handling for default package
			String packagePath = workerPackageName.replace(DOT, PATH_SEPERATOR);
			workerOutputRelativePath += packagePath;
			if (workerPackageName.length() > 0) {
				workerOutputRelativePath += PATH_SEPERATOR;
			}
			workerOutputRelativePath += workerName + ".swf"; //$NON-NLS-1$
		}

		return workerOutputRelativePath;
	}

	/**
	 * Returns the MetaTagElement for an embed variable for <code>worker</code>.
	 * 
	 * @param workerName
	 *            - name of the worker
	 * @param workerPackageName
	 *            - package name of the worker
	 * @param followedByBlankLine
	 * 
	 * @return a metatag element for embed variable for <code>worker</code>
	 */
	public static MetaTagElement createEmbedMetaTagElement(String workerName,
			String workerPackageName, boolean followedByBlankLine) {
		// The embed tag gets a "source" value pointing at the worker swf and the mime type
		// "application/octet-stream". It is never preceded by a blank line.
		MetaTagElement embedMetaTagElement = new MetaTagElement();
		embedMetaTagElement.setTagName("Embed"); //$NON-NLS-1$
		String embedWorkerSourceValue = getEmbedWorkerSourceValue(
				workerPackageName, workerName);
		embedMetaTagElement.addValue(NAME_EMBED_SOURCE, embedWorkerSourceValue);
		embedMetaTagElement.addValue(NAME_EMBED_MIME_TYPE,
				VALUE_EMBED_MIME_TYPE_OCTET_STREAM);
		embedMetaTagElement.setFollowedByBlankLine(followedByBlankLine);
		embedMetaTagElement.setPrecededByBlankLine(false);

		return embedMetaTagElement;
	}

	/**
	 * Returns the variable definition for variable with name <code>variableId</code>.
	 * 
	 * @param variableId
	 *            - the name of the embed variable of the worker
	 * @param classNode
	 * @param project
	 * 
	 * @return - the variable definition for <code>variableId</code> or null if it can't find one.
	 */
	public static IVariableDefinition getEmbedVariableForWorker(
			String variableId, IClassDefinition classNode, IProject project) {
		// A null id, class or project returns null. A variable is matched on its base name only.
		if (variableId != null && classNode != null && project != null) {
			ASDefinitionFilter variablesFilter = ASDefinitionFilter
					.createImmediateMemberFilter(classNode,
							ASDefinitionFilter.ClassificationValue.VARIABLES, true);
			IDefinition[] variablesDefs = MemberedDefinitionUtils
					.getAllMembers(classNode, project.getCompilerProject(),
							variablesFilter);
			for (IDefinition def : variablesDefs) {
				if (def instanceof IVariableDefinition) {
					IVariableDefinition v = (IVariableDefinition) def;
					if (v.getBaseName().equals(variableId)) {
						return v;
					}
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/**
	 * Returns the variable definition for function with name <code>workerInstanceId</code>.
	 * 
	 * @param workerInstanceId
	 *            - the function Name of the worker getter
	 * @param classNode
	 * @param project
	 * 
	 * @return - the variable definition for <code>workerInstanceId</code> or null if it can't find one.
	 */
	public static IVariableDefinition getGetterForWorker(
			String workerInstanceId, IClassDefinition classNode,
			IProject project) {
		// A null argument returns null. The getter is matched on its base name among the class's
		// immediate getters.
		if (workerInstanceId != null && classNode != null && project != null) {
			// Get the function with same base name as that of worker
			IDefinition[] defs = getGetterDefinitions(project.getCompilerProject(), classNode);
			for (IDefinition d : defs) {
				if (d instanceof IVariableDefinition) {
					IVariableDefinition v = (IVariableDefinition) d;
					if (v.getBaseName().equals(workerInstanceId)) {
						return v;
					}
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/**
	 * Returns the getter definitions among the immediate members of
	 * <code>classNode</code>.
	 * 
	 * @param compilerProject
	 * @param classNode
	 * @return
	 */
	private static IDefinition[] getGetterDefinitions(
			ICompilerProject compilerProject, IClassDefinition classNode) {
		ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(classNode, ASDefinitionFilter.ClassificationValue.GETTERS, true);
		return MemberedDefinitionUtils.getAllMembers(classNode, compilerProject, filter);
	}

	/**
	 * Searches the children of the parameter recursively and returns the first public class node found.
	 * 
	 * @param node
	 * @return
	 */
	public static IASNode getPublicClassNode(IASNode node) {
		assert CMFactory.hasLockObject();

		if (node != null) {
			int n = node.getChildCount();
			for (int i = 0; i < n; i++) {
				IASNode child = node.getChild(i);

				if (isPublicClass(child)) {
					return child;
				} else {
					IASNode retNode = getPublicClassNode(child);
					if (isPublicClass(retNode)) {
						return retNode;
					}
				}

			}
		}

		return null;
	}

	/**
	 * A file counts as a valid worker only when its first public class is public and is an
	 * instance of flash.display.Sprite. Any failure is logged and yields false, and the model is
	 * always closed.
	 */
	public static boolean isFileValidWorker(org.eclipse.core.resources.IProject eclipseProject, IFile file) {
		boolean result = false;

		IASModel model = null;
		IASNode classNode = null;
		IProject codeModelProject = null;

		try {
			ASModelProvider modelProvider = ASModelProvider.getProvider();
			// The model and its tree are read under the lock. The class-definition check that
			// follows runs after the lock is released.
			synchronized (CMFactory.getLockObject()) {
				model = modelProvider.getModel(file);
				if (model != null) {
					IASNode baseNode = model.getBaseFileNode();
					if (baseNode != null) {
						classNode = getPublicClassNode(baseNode);
					}
				}

				// get code model project
				codeModelProject = CMFactory.getManager().getProjectFor(
						eclipseProject);
			}

			if (classNode != null && codeModelProject != null) {
				IClassDefinition classDefinition = ((IClassNode) classNode)
						.getDefinition();
				if (classDefinition != null
						&& classDefinition.isInstanceOf(
								"flash.display.Sprite",
								codeModelProject.getCompilerProject())
						&& classDefinition.isPublic()) {
					result = true;
				}

			}

		} catch (Exception e) {
			result = false;
			FlexProjectCore.log(null, e);
		} finally {
			if (model != null) {
				model.close();
			}
		}

		return result;
	}

	/**
	 * Returns <code>IASModel</code> to manage worker instances in <code>asProject</code>.
	 * The returned <code>IASModel</code> represents a file in the source path for <code>asProject</code>.
	 * In this process of getting the <code>IASModel</code>, it also updates the values in <code>IActionScriptProjectSettings</code>
	 * for <code>asProject</code> if it's not already set. 
	 * Returns null if no worker manager file could be found or generated.
	 * 
	 * @param asProject
	 * @return
	 */
	public static IASModel getWorkerManagerModel(IActionScriptProject asProject) {
		ASModelProvider modelProvider = ASModelProvider.getProvider();
		IContainer[] sourceContainers = asProject.getSourceContainers();
		// The worker manager is always generated in the first source container, so the project
		// must have at least one.
		IContainer container = sourceContainers[0];

		String currentWorkerManagerClassPath = asProject.getProjectSettings().getWorkerManagerFilePath();
		String workerManagerClassName = null;
		IFile file = null;
		// Handling when worker manager file already exists
		if (currentWorkerManagerClassPath != null && currentWorkerManagerClassPath.length() > 0) {
			IPath wmPath = new Path(
					currentWorkerManagerClassPath);
			assert (wmPath != null);
			IPath noExtensionPath = wmPath.removeFileExtension();
			workerManagerClassName = noExtensionPath.lastSegment();
			file = asProject.getProject().getFile(wmPath);
			// Find the resource again, if not found set to null
			if (file == null || !file.exists()) {
				file = null;
				workerManagerClassName = null;
				currentWorkerManagerClassPath = null;
			}
		}

		if (currentWorkerManagerClassPath == null || currentWorkerManagerClassPath.length() <= 0 || workerManagerClassName == null
				|| workerManagerClassName.length() <= 0) {
			String[] workerManagerNames = WorkerConstants.getWorkerManagerDefaultClassNames();
			for (String suggestedName : workerManagerNames) {
				// Check if class with name exists
				boolean classWithNameExists = checkClassWithNameExists(asProject.getProject(), suggestedName);
				if (!classWithNameExists) {
					workerManagerClassName = suggestedName;
					break;
				}
			}

			// Every default name is already taken by a class
			if (workerManagerClassName == null) {
				workerManagerClassName = getUniqueNumericWorkerManagerName(asProject.getProject(), workerManagerNames, 1);
			}

		}

		if (file == null) {
			// generate service manager
			file = generateServiceManager(container, workerManagerClassName);

			// set workerManagerFilePath in project to projectRelativePath
			if (file != null) {
				updateWorkerManagerPath(asProject, file.getProjectRelativePath().toString());
			}
		}

		IASModel model = null;
		if (file != null) {
			model = modelProvider.getModel(file);
		}

		return model;
	}

	/**
	 * 
	 * @param project
	 * @param workerManagerNames
	 * @param appendingCounter
	 * @return
	 */
	private static String getUniqueNumericWorkerManagerName(
			org.eclipse.core.resources.IProject project,
			String[] workerManagerNames, int appendingCounter) {
		String result = null;
		for (String suggestedName : workerManagerNames) {
			String numericSuggestedName = suggestedName + appendingCounter;
			boolean classWithNameExists = checkClassWithNameExists(project,
					numericSuggestedName);
			if (!classWithNameExists) {
				result = numericSuggestedName;
				break;
			}
		}

		if (result == null) {
			appendingCounter++;
			result = getUniqueNumericWorkerManagerName(project,
					workerManagerNames, appendingCounter);
		}

		return result;
	}

	/**
	 * Updates worker manager path in IActionScriptProjectSettings
	 * 
	 * @param asProject
	 * @param newPath
	 */
	private static void updateWorkerManagerPath(
			final IActionScriptProject asProject, final String newPath) {
		Job job = new Job(EMPTY_STRING) {

			protected IStatus run(IProgressMonitor monitor) {
				if (asProject != null) {
					try {
						IMutableActionScriptProjectSettings projectSettingsClone = asProject.getProjectSettingsClone();
						projectSettingsClone.setWorkerManagerFilePath(newPath);
						asProject.setProjectDescription(projectSettingsClone, monitor);

						final IFolder folder = asProject.getProject().getFolder("workerswfs"); //$NON-NLS-1$
						if (!folder.exists()) {
							folder.create(IResource.FORCE | IResource.DERIVED, true, monitor);
						} else {
							if (!folder.isDerived()) {
								folder.setDerived(true, monitor);
							}
						}
					} catch (CoreException e) {
						FlexProjectCore.log(null, e);
						return e.getStatus();
					}
				}

				return Status.OK_STATUS;
			}
		};

		job.setSystem(true);
		job.setRule(asProject.getProject());
		job.schedule();
	}

	/**
	 * Only dirty editors open on the given file are saved. This covers every workbench window, so
	 * edits made through the model are written to disk.
	 */
	private static void saveEditorImmediately(IFile fileToSave) {
		IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();

		if (workbenchWindows != null) {
			for (IWorkbenchWindow workbenchWindow : workbenchWindows) {
				IWorkbenchPage activePage = workbenchWindow.getActivePage();
				if (activePage != null) {
					IEditorPart[] dirtyEditorParts = activePage
							.getDirtyEditors();
					if (dirtyEditorParts != null) {
						for (IEditorPart dirtyEditorPart : dirtyEditorParts) {
							IEditorInput editorInput = dirtyEditorPart
									.getEditorInput();
							if (editorInput instanceof IFileEditorInput) {
								IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
								if (fileToSave.equals(fileEditorInput.getFile())) {
									dirtyEditorPart.doSave(null);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Creates/Generates Service Manager file in <code>container</code> with
	 * class name <code>workerManagerClassName</code>.
	 * 
	 * @param container
	 *            - the container to generate the service manager file in
	 * @param workerManagerClassName
	 *            - class name of the Service Manager class
	 * @return - the generated file, or null if it could not be found
	 */
	private static IFile generateServiceManager(IContainer container,
			String workerManagerClassName) {
		WorkersHolderGenerator locator = new WorkersHolderGenerator();
		// Generate Service Locator file
		locator.createServiceLocatorFile(container, workerManagerClassName);

		// Refresh workspace
		try {
			assert (container instanceof IFolder || container instanceof org.eclipse.core.resources.IProject);
			container.refreshLocal(
					org.eclipse.core.resources.IProject.DEPTH_ONE, null);

			IResource res = container.findMember(workerManagerClassName + ".as"); //$NON-NLS-1$
			if (res != null) {
				return res.getAdapter(IFile.class);
			}
		} catch (CoreException e) {
			FlexProjectCore.log(null, e);
		}

		return null;
	}

	/**
	 * Checks if class with FQN <code>fullyQualifiedName</code> exists in
	 * <code>project</code>
	 * 
	 * @param project
	 * @param fullyQualifiedName
	 * @return - true if Class with <code>fullyQualifiedName</code> already
	 *         exists in <code>project</code>, false otherwise
	 */
	private static boolean checkClassWithNameExists(
			org.eclipse.core.resources.IProject project,
			String fullyQualifiedName) {
		boolean result = false;
		if (project != null && fullyQualifiedName != null
				&& fullyQualifiedName.length() > 0) {
			synchronized (CMFactory.getLockObject()) {
				IProject cmProject = CMFactory.getManager().getProjectFor(
						project);
				if (cmProject != null) {
					IClassNameIndex classNameIndex = ((IClassNameIndex) cmProject
							.getIndex("className")); //$NON-NLS-1$
					if (classNameIndex != null) {
						IClassDefinition classDefinition = classNameIndex
								.getByQualifiedName(fullyQualifiedName);
						if (classDefinition != null) {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Indentation is recomputed for every line from the first to the last. A BadLocationException
	 * is only logged.
	 */
	private static void indentDocument(IASModel model) {
		try {

			BaseAutoIndent indenter = new ASAutoIndent();
			indenter.initDebug();
			indenter.correctIndentation(model, 0, model.getNumberOfLines() - 1);
		} catch (BadLocationException e) {
			FlexProjectCore.log(null, e);
		}
	}

	private static boolean isPublicClass(IASNode n) {
		if (IClassNode.class.isInstance(n) && ((IClassNode) n).hasNamespace("public"))
			return true;
		else
			return false;
	}

	/**
	 * The getter body creates a new instance of the embedded class. With the variable
	 * "a_b_Bg_ByteClass" this gives "return new a_b_Bg_ByteClass();".
	 */
	private static String getWorkerFunctionBody(IVariableElement variableElement) {
		return "return new " + //$NON-NLS-1$
				variableElement.getName() + "();"; //$NON-NLS-1$
	}

}

package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.mxmlmodel.HardCodedClassInfo;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IDesignModelInfoIndex;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class DesignModelPlugin extends Plugin
{

	/** The primary stateful model finder. */
	public static IPrimaryStatefulModelFinder primaryStatefulModelFinder = null;

	/** The life cycle listener. */
	public static IDesignModelLifeCycleListener lifeCycleListener = null;

	/** The set property checker. */
	public static ISetPropertyChecker setPropertyChecker = null;

	/** The additional error message provider. */
	private IAdditionalErrorMessageProvider additionalErrorMessageProvider;

	/**
	 * Feature switch for Catalyst specific functionality. Set from the running
	 * product id.
	 */
	private static boolean isCatalyst;

	/**
	 * Controls whether or not the model will be generating virtual items.
	 */
	private static boolean createVirtualItems = true;

	/**
	 * This is called when the plugin is starting up. {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	/**
	 * Debugging hook; does nothing.
	 */
	public void DEBUGremoveAllModels()
	{
	}

	/**
	 * Debugging hook, called once every editor is closed. Models are not tracked (addModel keeps
	 * none), so there is nothing to check.
	 */
	public void checkResourcesDisposed()
	{
	}

	/**
	 * The model of the file: the one of its open editor if there is one, else one read from the
	 * file.
	 */
	public IDesignModel getModelForFile(IFile file)
	{
		return DesignModelManager.getSharedModel(file);
	}

	/**
	 * Adds the editor.
	 * 
	 * @param model
	 *            the model
	 * @param selectionProvider
	 *            the selection provider
	 * @param undoManager
	 *            the undo manager
	 */
	public void addEditor(IDesignModel model,
			ISelectionProvider selectionProvider, IUndoManager undoManager)
	{
		((DocumentTextProvider) model.getTextProvider()).addNewEditor(
				selectionProvider, undoManager);
	}

	/**
	 * Editor going away. with design model arg
	 * 
	 * @param model
	 *            the model
	 * @param selectionProvider
	 *            the selection provider
	 * @param undoManager
	 *            the undo manager
	 */
	public void editorGoingAway(IDesignModel model,
			ISelectionProvider selectionProvider, IUndoManager undoManager)
	{
		((DocumentTextProvider) model.getTextProvider()).editorGoingAway(
				selectionProvider, undoManager);
	}

	/**
	 * Sets the model environment.
	 * 
	 * @param model
	 *            the model
	 * @param selectionProvider
	 *            the selection provider
	 * @param undoManager
	 *            the undo manager
	 * @param editEnabler
	 *            the edit enabler
	 */
	public void setModelEnvironment(IDesignModel model,
			ISelectionProvider selectionProvider, IUndoManager undoManager,
			EditEnabler editEnabler)
	{
		((DocumentTextProvider) model.getTextProvider()).addNewEditor(
				selectionProvider, undoManager);

		((DesignModel) model).setEditEnabler(editEnabler);
	}

	/**
	 * Checks if is editor model.
	 * 
	 * @param model
	 *            the model
	 * @return true, if is editor model
	 */
	public static boolean isEditorModel(IDesignModel model)
	{
		// Models backed by any other text provider, such as a file, are not editor models.
		return model.getTextProvider() instanceof DocumentTextProvider;
	}

	/**
	 * Update document. with design model arg
	 * 
	 * @param oldModel
	 *            the old model
	 * @param newDocument
	 *            the new document
	 * @param selectionProvider
	 *            the selection provider
	 * @param undoManager
	 *            the undo manager
	 */
	public void updateDocument(IDesignModel oldModel, IDocument newDocument,
			ISelectionProvider selectionProvider, IUndoManager undoManager)
	{
		DesignModel documentModel = (DesignModel) oldModel;
		if (documentModel != null)
		{
			DesignModel model = documentModel;
			if (model instanceof IStatefulMXMLModel)
			{
				// A stateful model is swapped for its base model so that the new context and text
				// provider land on the base model. The document is still handed the original,
				// possibly stateful, model below.
				model = ((DesignModel) ((IStatefulMXMLModel) model)
						.getBaseModel());
			}
			// The new document must adapt to IFile and implement IDocumentWithModel, or a
			// ClassCastException follows. A null adapter yields a FileContext with no file, whose
			// lookups then return null.
			IFile newDocumentFile = ((IAdaptable) newDocument)
					.getAdapter(IFile.class);
			model.setContext(new FileContext(newDocumentFile));
			// need to get the information on the new document into our model.
			model.setTextProvider(new DocumentTextProvider(newDocumentFile,
					newDocument, model, selectionProvider, undoManager));
			((IDocumentWithModel) newDocument).forgetModel();
			((IDocumentWithModel) newDocument).setModel(documentModel);
		}
	}

	/**
	 * Editor going away.
	 * 
	 * @param document
	 *            the document
	 * @param selectionProvider
	 *            the selection provider
	 * @param undoManager
	 *            the undo manager
	 */
	public void editorGoingAway(IDocument document,
			ISelectionProvider selectionProvider, IUndoManager undoManager)
	{
		DesignModel model = (DesignModel) DesignModelManager
				.getExistingModel(document);
		if (model != null)
		{
			ITextProvider textProvider = model.getTextProvider();
			if (textProvider instanceof DocumentTextProvider)
			{
				((DocumentTextProvider) textProvider).editorGoingAway(
						selectionProvider, undoManager);
			}
		}
	}

	/**
	 * Sets the additional error message provider.
	 * 
	 * @param aemp
	 *            the new additional error message provider
	 */
	public void setAdditionalErrorMessageProvider(
			IAdditionalErrorMessageProvider aemp)
	{
		additionalErrorMessageProvider = aemp;
	}

	/**
	 * Gets the additional error message on load.
	 * 
	 * @param designModelContext
	 *            the design model context
	 * @return the additional error message on load
	 */
	public String getAdditionalErrorMessageOnLoad(
			IDesignModelContext designModelContext)
	{
		if (additionalErrorMessageProvider != null)
		{
			return additionalErrorMessageProvider
					.getAdditionalErrorMessageOnLoad(designModelContext);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Constructs an instance and keep reference to it. For anyone who needs it.
	 */
	public DesignModelPlugin()
	{
		// Eclipse builds one instance per bundle, and the constructor publishes it for getDefault.
		// It stays null until then.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the default
	 */
	public static DesignModelPlugin getDefault()
	{
		return plugin;
	}

	private abstract static class BaseFileContext implements IDesignModelContext
	{

		/** The namespace helper. */
		private INamespaceHelper namespaceHelper;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#setNamespaceHelper
		 * (com.adobe.flexbuilder.mxmlmodel.INamespaceHelper)
		 */
		@Override
		public void setNamespaceHelper(INamespaceHelper namespaceHelper)
		{
			this.namespaceHelper = namespaceHelper;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getNamespaceHelper
		 * ()
		 */
		@Override
		public INamespaceHelper getNamespaceHelper()
		{
			return namespaceHelper;
		}

		/**
		 * Every context is treated as real unless NullContext overrides this.
		 */
		@Override
		public boolean isNull()
		{
			return false;
		}
	}

	/**
	 * Sets the null context.
	 * 
	 * @param model
	 *            the model
	 * @param documentText
	 *            the document text
	 */
	public static void setNullContext(IDesignModel model, String documentText)
	{
		((DesignModel) model).setContext(new NullContext(documentText));
	}

	/**
	 * Sets the null context.
	 * 
	 * @param model
	 *            the model
	 * @param version
	 *            the version
	 */
	public static void setNullContext(IDesignModel model, MXMLVersion version)
	{
		((DesignModel) model).setContext(new NullContext(version));
	}

	/**
	 * Sets the project context.
	 * 
	 * @param model
	 *            the model
	 * @param project
	 *            the project
	 */
	public static void setProjectContext(IDesignModel model, IProject project)
	{
		IActionScriptProject flexProject = FlexProjectManager
				.getActionScriptOrFlexProject(project);
		// Only the first source container is used. The made-up file name gives the FileContext a
		// folder to resolve relative paths from, and the file itself need not exist.
		IContainer container = flexProject.getSourceContainers()[0];
		((DesignModel) model).setContext(new FileContext(container
				.getFile(new Path("xxx.yyy"))));
	}

	/**
	 * The Class NullContext.
	 */
	private static class NullContext extends BaseFileContext
	{

		/** The project. */
		private IProject project;

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.adobe.flexbuilder.designmodel.IDesignModelContext#isNull()
		 */
		@Override
		public boolean isNull()
		{
			return true;
		}

		/**
		 * Instantiates a new null context.
		 * 
		 * @param version
		 *            the version
		 */
		public NullContext(MXMLVersion version)
		{
			setNamespaceHelper(NamespaceUtils.createHelper(null, version));
		}

		/**
		 * Instantiates a new null context.
		 * 
		 * @param documentText
		 *            the document text
		 */
		public NullContext(String documentText)
		{
			setNamespaceHelper(NamespaceUtils.createHelper(null, documentText));
		}

		/**
		 * Instantiates a new null context.
		 * 
		 * @param file
		 *            the file
		 * @param documentText
		 *            the document text
		 */
		public NullContext(IResource file, String documentText)
		{
			setNamespaceHelper(NamespaceUtils.createHelper(file, documentText));
			// Only this constructor records a project, so the other NullContext forms report a
			// null project.
			project = file.getProject();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#addFileListener
		 * (java.lang.String,
		 * com.adobe.flexbuilder.designmodel.FileNotifier.IFileNotifierListener)
		 */
		@Override
		public void addFileListener(String relPath,
				FileNotifier.IFileNotifierListener fileNotifierListener)
		{
			// NullContext has no file or project, so file and index operations are invalid. They
			// assert and return null when assertions are disabled.
			assert (false); // not valid
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#beginRecordingAddFileListenerCalls
		 * ()
		 */
		@Override
		public void beginRecordingAddFileListenerCalls()
		{
			assert (false); // not valid
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#fetchFileContents
		 * (java.lang.String)
		 */
		@Override
		public String fetchFileContents(String relPath)
		{
			assert (false); // not supported
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#forgetFileListeners
		 * ()
		 */
		@Override
		public void forgetFileListeners()
		{
			assert (false); // not valid
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getDesignModelInfoIndex
		 * ()
		 */
		@Override
		public IDesignModelInfoIndex getDesignModelInfoIndex()
		{
			assert (false); // not valid
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getFile(java
		 * .lang.String)
		 */
		@Override
		public IFile getFile(String relPath)
		{
			assert (false); // not valid
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getProject()
		 */
		@Override
		public IProject getProject()
		{
			return project;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getStylePropertyIndex
		 * ()
		 */
		@Override
		public IStyleAttributeIndex getStylePropertyIndex()
		{
			assert (false); // not valid
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getTagInfoIndex
		 * ()
		 */
		@Override
		public ITagInformationIndex getTagInfoIndex()
		{
			assert (false); // not valid
			return null;
		}

		/**
		 * Gets the class name index.
		 * 
		 * @return the class name index
		 */
		@Override
		public IClassNameIndex getClassNameIndex()
		{
			assert (false); // not valid
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#removeFileListeners
		 * ()
		 */
		@Override
		public void removeFileListeners()
		{
			assert (false); // not valid
		}

	}

	/**
	 * The Class FileContext.
	 */
	static class FileContext extends BaseFileContext implements
			IDesignModelContext
	{

		/** The file. */
		private IFile file;

		/** The project spec. */
		private IProjectSpecification projectSpec;

		/**
		 * FileContext does not read relative files itself and always returns null here.
		 */
		@Override
		public String fetchFileContents(String relPath)
		{
			return null;
		}

		/**
		 * Instantiates a new file context.
		 * 
		 * @param file
		 *            the file
		 */
		FileContext(IFile file)
		{
			this.file = file;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getFile(java
		 * .lang.String)
		 */
		@Override
		public IFile getFile(String relPath)
		{
			if (file == null)
			{
				return null;
			}

			IFile result;
			// The file's own folder is searched first and the project root second, so a relPath
			// next to the file wins over one at the project root.
			result = getFile(relPath, file.getParent());
			if (result == null || !result.exists())
			{
				result = getFile(relPath, file.getProject());
				if (result == null || !result.exists())
				{
					return null;
				}
			}
			return result;
		}

		/**
		 * Gets the file.
		 * 
		 * @param relPath
		 *            the relPath
		 * @param container
		 *            the container
		 * @return the file
		 */
		private IFile getFile(String relPath, IContainer container)
		{
			if (container == null)
			{
				return null;
			}

			IFile result = null;
			IPath iPath = new Path(relPath);
			try
			{
				// The search order is the given container, then every other source container of
				// the project, then the class path, and the first existing file wins. The class
				// path result is returned without an exists() check.
				result = container.getFile(iPath);
				if (result != null && result.exists())
				{
					return result;
				}

				IActionScriptProject asp = FlexProjectManager
						.getActionScriptOrFlexProject(container);
				if (asp == null)
				{
					return null;
				}

				for (IContainer sourceContainer : asp.getSourceContainers())
				{
					if (sourceContainer != null)
					{
						// Identity comparison skips the container that was already tried above, so
						// it is not searched twice.
						if (sourceContainer == container)
						{
							continue;
						}
						result = sourceContainer.getFile(iPath);
						if (result != null && result.exists())
						{
							return result;
						}
					}
				}

				result = PathUtils.getFileFromClassPath(iPath, asp);
				if (result != null)
				{
					return result;
				}
			}
			catch (IllegalArgumentException iae)
			{
				// relPath could not be resolved to a valid path; treat as not found
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getProject()
		 */
		@Override
		public IProject getProject()
		{
			// This needs a non-null file. Unlike the lookups above, there is no null guard here.
			return file.getProject();
		}

		/**
		 * Gets the C m project.
		 * 
		 * @return the C m project
		 */
		public com.adobe.flexbuilder.codemodel.project.IProject getCMProject()
		{
			ensureProjectSpec();
			return CMFactory.getManager().getProjectFor(projectSpec);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getTagInfoIndex
		 * ()
		 */
		@Override
		public ITagInformationIndex getTagInfoIndex()
		{
			com.adobe.flexbuilder.codemodel.project.IProject project = getCMProject();
			if (project != null)
			{
				return (ITagInformationIndex) project
						.getIndex("tagInfo");
			}
			else
			{
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getClassNameIndex
		 * ()
		 */
		@Override
		public IClassNameIndex getClassNameIndex()
		{
			com.adobe.flexbuilder.codemodel.project.IProject project = getCMProject();
			if (project != null)
			{
				return (IClassNameIndex) project
						.getIndex("className");
			}
			else
			{
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getDesignModelInfoIndex
		 * ()
		 */
		@Override
		public IDesignModelInfoIndex getDesignModelInfoIndex()
		{
			ensureProjectSpec();
			return DesignModelInfoIndexManager.getInstance().getIndexForProject(
					projectSpec);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getStylePropertyIndex
		 * ()
		 */
		@Override
		public IStyleAttributeIndex getStylePropertyIndex()
		{
			// This looks the project up by file location rather than through the cached spec. A
			// context with no file yields null.
			com.adobe.flexbuilder.codemodel.project.IProject project = file != null ? CMFactory
					.getManager().getProjectForFile(file.getLocation())
					: null;
			if (project != null)
			{
				return (IStyleAttributeIndex) project
						.getIndex("styleProperties");
			}
			else
			{
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#addFileListener
		 * (java.lang.String,
		 * com.adobe.flexbuilder.designmodel.FileNotifier.IFileNotifierListener)
		 */
		@Override
		public void addFileListener(String relPath,
				FileNotifier.IFileNotifierListener fileNotifierListener)
		{
			if (file != null)
			{
				// The listener is registered against both candidate locations, the file's folder
				// and the project root, matching the two-step lookup in getFile. Either lookup may
				// return null.
				FileNotifier.register(getFile(relPath, file.getParent()),
						fileNotifierListener);
				FileNotifier.register(getFile(relPath, file.getProject()),
						fileNotifierListener);
			}
			// Listeners are only recorded between beginRecordingAddFileListenerCalls and forget or
			// remove. Outside that window they are still registered but are not tracked for
			// removal.
			if (fileListeners != null)
			{
				fileListeners.add(fileNotifierListener);
			}

		}

		/** The file listeners. */
		private Collection<FileNotifier.IFileNotifierListener> fileListeners = null;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#beginRecordingAddFileListenerCalls
		 * ()
		 */
		@Override
		public void beginRecordingAddFileListenerCalls()
		{
			// Starting a new recording drops any listeners still listed without unregistering
			// them. On dev builds this prints a leak warning.
			if (fileListeners != null && fileListeners.size() > 0)
			{
				if (FlexBuilderInstallation.isDevBuild())
				{
					System.out
							.println("Potential leak:"
									+ fileListeners.size()
									+ " fileListener(s) remaining at DesignModelPlugin.FileContext.beginRecordingAddFileListenerCalls");
				}
			}
			fileListeners = new ArrayList<FileNotifier.IFileNotifierListener>();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#forgetFileListeners
		 * ()
		 */
		@Override
		public void forgetFileListeners()
		{
			fileListeners = null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#removeFileListeners
		 * ()
		 */
		@Override
		public void removeFileListeners()
		{
			// This must follow beginRecordingAddFileListenerCalls, because fileListeners is null
			// otherwise and iterator() throws a NullPointerException.
			Iterator<FileNotifier.IFileNotifierListener> iter = fileListeners.iterator();
			while (iter.hasNext())
			{
				FileNotifier.IFileNotifierListener fileNotifierListener = iter
						.next();
				FileNotifier.unregister(fileNotifierListener);
			}
			fileListeners = null;
		}

		/**
		 * Ensure that we have the project spec w/o requiring the CM project.
		 */
		private void ensureProjectSpec()
		{
			// The spec is computed once and cached. If the project is unavailable it stays null
			// and is tried again on the next call.
			if (projectSpec == null)
			{
				com.adobe.flexbuilder.codemodel.project.IProject project = ModelUtils
						.getProject(file);
				if (project != null)
				{
					projectSpec = project.getSpecification();
				}
			}
		}
	}

	/**
	 * Context for IFile's outside of a Flex project. This only supports
	 * retrieval of contents of files from the file system (rather than from
	 * projects), and register for file listeners (which are never fired).
	 */
	static class SimpleFileContext extends BaseFileContext implements
			IDesignModelContext
	{

		/**
		 * Instantiates a new simple file context.
		 * 
		 * @param absPath
		 *            the abs path
		 */
		SimpleFileContext(String absPath)
		{
			this.absPath = absPath;
		}

		/** The abs path. */
		private String absPath;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#fetchFileContents
		 * (java.lang.String)
		 */
		@Override
		public String fetchFileContents(String relPath)
		{
			String result = null;
			InputStream inputStream = getInputStream(relPath);
			if (inputStream != null)
			{
				try
				{
					try
					{
						result = ModelUtils.readInputStream(inputStream,
								relPath);
					}
					finally
					{
						inputStream.close();
					}
				}
				catch (IOException e)
				{
					GlobalLog.log(null, e);
				}
			}
			return result;
		}

		/**
		 * Gets the input stream of the file named by relPath.
		 * 
		 * @param relPath
		 *            the rel path
		 * @return the input stream, or null
		 */
		private InputStream getInputStream(String relPath)
		{
			String path = absPath;
			// Everything up to and including the last '/' of absPath is kept, and relPath is
			// resolved against that folder. With no '/', pos is -1 and relPath is used alone.
			int pos = path.lastIndexOf('/');
			path = path.substring(0, pos + 1) + relPath;
			// Each "/name/.." pair is removed, so "a/b/../c.mxml" becomes "a/c.mxml". A leading
			// "../" with no folder before it is left as it is.
			path = path.replaceAll("\\/[^\\/]+\\/\\.\\.",
					IMXMLConstants.emptyString);
			return ModelUtils.getAbsPathFileStream(path);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getFile(java
		 * .lang.String)
		 */
		public IFile getFile(String relPath)
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getProject()
		 */
		public IProject getProject()
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getTagInfoIndex
		 * ()
		 */
		@Override
		public ITagInformationIndex getTagInfoIndex()
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getClassNameIndex
		 * ()
		 */
		@Override
		public IClassNameIndex getClassNameIndex()
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getStylePropertyIndex
		 * ()
		 */
		public IStyleAttributeIndex getStylePropertyIndex()
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#addFileListener
		 * (java.lang.String,
		 * com.adobe.flexbuilder.designmodel.FileNotifier.IFileNotifierListener)
		 */
		public void addFileListener(String relPath,
				FileNotifier.IFileNotifierListener fileNotifierListener)
		{
			// Ignore add's for now.
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#getDesignModelInfoIndex
		 * ()
		 */
		@Override
		public IDesignModelInfoIndex getDesignModelInfoIndex()
		{
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#beginRecordingAddFileListenerCalls
		 * ()
		 */
		@Override
		public void beginRecordingAddFileListenerCalls()
		{
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#forgetFileListeners
		 * ()
		 */
		@Override
		public void forgetFileListeners()
		{
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.IDesignModelContext#removeFileListeners
		 * ()
		 */
		@Override
		public void removeFileListeners()
		{
		}
	}

	/**
	 * Context for IFile's inside Flex projects. We delegate all but the
	 * getProject() method to simple file context.
	 */
	static class ProjectAndFileContext extends SimpleFileContext implements
			IDesignModelContext
	{

		/** The flex project. */
		private IFlexProject flexProject;

		/**
		 * Instantiates a new project and file context.
		 * 
		 * @param absPath
		 *            the abs path
		 * @param flexProject
		 *            the flex project
		 */
		ProjectAndFileContext(String absPath, IFlexProject flexProject)
		{
			super(absPath);
			this.flexProject = flexProject;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.adobe.flexbuilder.designmodel.DesignModelPlugin.SimpleFileContext
		 * #getProject()
		 */
		@Override
		public IProject getProject()
		{
			return flexProject.getProject();
		}
	}

	/**
	 * Adds the model.
	 * 
	 * @param model
	 *            the model
	 */
	// Not yet implemented
	public void addModel(DesignModel model)
	{
	}

	/**
	 * Checks if is catalyst. This is being made package protected. If anything
	 * outside the DesignModelPlugin needs this information, a public accessor
	 * needs to be added to the DesignModelPlugin class.
	 * 
	 * @return true, if is catalyst
	 */
	static boolean isCatalyst()
	{
		return isCatalyst;
	}

	/**
	 * Debugging Helpers.
	 * 
	 * @param object
	 *            the object
	 * @return the string
	 */
	static String objToString(Object object)
	{
		return object == null ? "null" : object.toString();
	}

	/**
	 * Class name.
	 * 
	 * @param obj
	 *            the obj
	 * @return the string
	 */
	static String className(Object obj)
	{
		String fullclassname = obj.getClass().getName();
		String[] tokens = fullclassname.split("\\.");
		// split never returns null, so the last token, which is the simple name, is always
		// returned. A nested class keeps its "Outer$Inner" form.
		return tokens == null ? fullclassname : tokens[tokens.length - 1];
	}

	/**
	 * Obj id.
	 * 
	 * @param obj
	 *            the obj
	 * @return the string
	 */
	static String objId(Object obj)
	{
		// The hash code is not unique, so this id is for debugging only.
		return className(obj) + "(" + obj.hashCode() + ")";
	}

	/**
	 * The Interface IDesignModelLifeCycleListener.
	 */
	public static interface IDesignModelLifeCycleListener
	{

		/**
		 * Saved.
		 * 
		 * @param model
		 *            the model
		 */
		public void saved(IDesignModel model);

		/**
		 * Refreshed.
		 * 
		 * @param model
		 *            the model
		 */
		public void refreshed(IDesignModel model);
	}

	/**
	 * Selection event.
	 * 
	 * @param model
	 *            the model
	 * @param event
	 *            the event
	 */
	public void selectionEvent(IDesignModel model, SelectionChangedEvent event)
	{
		// If thermo, then we're done. Ignore any selection events.
		if (isCatalyst())
		{
			return;
		}

		ITextProvider textProvider = model.getTextProvider();
		if (textProvider instanceof DocumentTextProvider)
		{
			((DocumentTextProvider) textProvider).selectionChanged(event);
		}
		else
		{
			// Only editor models, whose text provider is a DocumentTextProvider, should send
			// selection events here.
			assert (false); // expected this only to be called with a
							// editorModel
		}
	}

	/**
	 * The shared instance.
	 */
	private static DesignModelPlugin plugin;

	/**
	 * Checks if is creates the virtual items.
	 * 
	 * @return true, if is creates the virtual items
	 */
	public static boolean isCreateVirtualItems()
	{
		return createVirtualItems;
	}

	/**
	 * Sets the creates the virtual items.
	 * 
	 * @param createVirtualItems
	 *            the new creates the virtual items
	 */
	public static void setCreateVirtualItems(boolean createVirtualItems)
	{
		DesignModelPlugin.createVirtualItems = createVirtualItems;
	}

	/**
	 * Checks if is use hard coded.
	 * 
	 * @return true, if is use hard coded
	 */
	public static boolean isUseHardCoded()
	{
		return HardCodedClassInfo.useHardCoded;
	}

	/**
	 * Sets the use hard coded.
	 * 
	 * @param useHardCoded
	 *            the new use hard coded
	 */
	public static void setUseHardCoded(boolean useHardCoded)
	{
		HardCodedClassInfo.useHardCoded = useHardCoded;
	}

	/**
	 * Sets the always notify file changes.
	 * 
	 * @param alwaysNotifyFileChanges
	 *            the new always notify file changes
	 */
	public static void setAlwaysNotifyFileChanges(
			boolean alwaysNotifyFileChanges)
	{
		FileTextProvider.alwaysNotifyFileChanges = alwaysNotifyFileChanges;
	}

	/**
	 * The Class AutoOrderSettings.
	 */
	private static class AutoOrderSettings
	{

		/** The auto order enable. */
		boolean autoOrderEnable;

		/** The order check enable. */
		boolean orderCheckEnable;

		/** The hand editing allowed. */
		boolean handEditingAllowed;
	}

	/**
	 * Restore auto order.
	 * 
	 * @param token
	 *            the token
	 */
	public static void restoreAutoOrder(Object token)
	{
		// The token must come from setAutoOrder or getAutoOrderSettings, otherwise the cast fails.
		MXMLModel.autoOrderEnable = ((AutoOrderSettings) token).autoOrderEnable;
		MXMLModel.orderCheckEnable = ((AutoOrderSettings) token).orderCheckEnable;
		MXMLModel.handEditingAllowed = ((AutoOrderSettings) token).handEditingAllowed;
	}

	/**
	 * Sets the auto order.
	 * 
	 * @param autoOrderEnable
	 *            the auto order enable
	 * @param orderCheckEnable
	 *            the order check enable
	 * @param handEditingAllowed
	 *            the hand editing allowed
	 * @return the object
	 */
	public static Object setAutoOrder(boolean autoOrderEnable,
			boolean orderCheckEnable, boolean handEditingAllowed)
	{
		// The settings are captured before they are overwritten, and the returned token is meant
		// to be passed back to restoreAutoOrder. This is process-wide state on MXMLModel, so
		// nested calls must restore in reverse order.
		Object result = getAutoOrderSettings();

		MXMLModel.autoOrderEnable = autoOrderEnable;
		MXMLModel.orderCheckEnable = orderCheckEnable;
		MXMLModel.handEditingAllowed = handEditingAllowed;
		return result;
	}

	/**
	 * Gets the auto order settings.
	 * 
	 * @return the auto order settings
	 */
	public static Object getAutoOrderSettings()
	{
		AutoOrderSettings result = new AutoOrderSettings();
		result.autoOrderEnable = MXMLModel.autoOrderEnable;
		result.orderCheckEnable = MXMLModel.orderCheckEnable;
		result.handEditingAllowed = MXMLModel.handEditingAllowed;
		return result;
	}

	/**
	 * Checker notified when a property is set.
	 */
	public static interface ISetPropertyChecker
	{

		/**
		 * Setting property.
		 * 
		 * @param context
		 *            the context
		 * @param propertyName
		 *            the property name
		 * @param propertyValue
		 *            the property value
		 */
		public void settingProperty(IPropertyHolder context,
				String propertyName, String propertyValue);
	}

	/**
	 * A document that holds a design model.
	 */
	public static interface IDocumentWithModel
	{

		/**
		 * Gets the model.
		 * 
		 * @return the model
		 */
		public IDesignModel getModel();

		/**
		 * Gets the existing model.
		 * 
		 * @return the existing model
		 */
		public IDesignModel getExistingModel();

		/**
		 * Sets the model.
		 * 
		 * @param model
		 *            the model
		 */
		public void setModel(IDesignModel model);

		/**
		 * Forget model.
		 */
		public void forgetModel();
	}

	/**
	 * The Interface IDocumentWithMXMLModel.
	 */
	public static interface IDocumentWithMXMLModel extends IDocumentWithModel
	{

		/**
		 * Gets the non stateful model.
		 * 
		 * @return the non stateful model
		 */
		public IBaseMXMLModel getNonStatefulModel();
	}

	/**
	 * Finds the primary stateful model for a base model.
	 */
	public static interface IPrimaryStatefulModelFinder
	{

		/**
		 * Find.
		 * 
		 * @param baseModel
		 *            the base model
		 * @return the iMXMLModel
		 */
		public IMXMLModel find(IBaseMXMLModel baseModel);
	}

	/**
	 * The Interface EditEnabler.
	 */
	public static interface EditEnabler
	{

		/**
		 * Editing enabled.
		 * 
		 * @return true, if successful
		 */
		public boolean enableEditing();
	}

	/**
	 * ListenerList = Handles reentrants! Used to send notification of the edit
	 * modes.
	 */
	private ListenerList editCallbacks = new ListenerList();

	/**
	 * Notifies the listener that an End operation has occurred within the
	 * design model.
	 * 
	 * @param model
	 *            the model
	 * @param contentWasChanged
	 *            the content was changed
	 */
	void endEdit(IDesignModel model, boolean contentWasChanged)
	{
		// A snapshot array is taken, so listeners added or removed during notification do not
		// disturb this loop.
		Object[] listeners = editCallbacks.getListeners();
		for (Object listener : listeners)
		{
			IEditListener editCallback = (IEditListener) listener;
			editCallback.endEdit(model, contentWasChanged);
		}
	}

	/**
	 * Notifies the listener that an Begin operation has occurred within the
	 * design model.
	 * 
	 * @param model
	 *            the model
	 */
	void beginEdit(IDesignModel model)
	{
		Object[] listeners = editCallbacks.getListeners();
		for (Object listener : listeners)
		{
			IEditListener editCallback = (IEditListener) listener;
			editCallback.beginEdit(model);
		}
	}

	/**
	 * Registers a listener for begin/end edit notifications.
	 * 
	 * @param editListener
	 *            the new edits the listener
	 */
	public void setEditListener(IEditListener editListener)
	{
		// ListenerList ignores an identical listener added twice, so each listener is called once
		// per event.
		editCallbacks.add(editListener);
	}

	/** The dump state debug info. */
	private static boolean dumpStateDebugInfo = false;

	/**
	 * Checks if is dump state debug info.
	 * 
	 * @return true, if is dump state debug info
	 */
	public static boolean isDumpStateDebugInfo()
	{
		return dumpStateDebugInfo;
	}

	/**
	 * Sets the dump state debug info.
	 * 
	 * @param dump
	 *            the new dump state debug info
	 */
	public static void setDumpStateDebugInfo(boolean dump)
	{
		dumpStateDebugInfo = dump;
	}

	/**
	 * Defines the default property to use for a component. These are the
	 * default properties that the component should show up with in the Design
	 * View and are often specified as an xml attribute, although they need not
	 * be. Examples: label, source, source[0].
	 * 
	 * @param fullyQualifiedComponentName
	 *            the fully qualified component name
	 * @param defaultPropertyName
	 *            the default property name
	 */
	public static void defineFakeDefaultProperty(
			String fullyQualifiedComponentName, String defaultPropertyName)
	{
		HardCodedClassInfo.defineFakeDefaultProperty(
				fullyQualifiedComponentName, defaultPropertyName);
	}

	/**
	 * The Interface IAdditionalErrorMessageProvider.
	 */
	public static interface IAdditionalErrorMessageProvider
	{

		/**
		 * Gets the additional error message on load.
		 * 
		 * @param context
		 *            the context
		 * @return the additional error message on load
		 */
		String getAdditionalErrorMessageOnLoad(IDesignModelContext context);
	}


	/**
	 * Sets up isCatalyst from the id of the running product.
	 */
	static
	{
		final String THERMO_PRODUCT_ID = "com.adobe.thermo.core.product"; //$NON-NLS-1$
		final IProduct product = Platform.getProduct();
		final String productId = product != null ? product.getId() : ""; //$NON-NLS-1$
		isCatalyst = productId.equals(THERMO_PRODUCT_ID);
	}

}

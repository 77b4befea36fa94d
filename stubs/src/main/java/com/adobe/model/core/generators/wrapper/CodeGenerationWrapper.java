/* Stand-in for the model code generator (not served on Maven Central): writes plain ActionScript
 * value-object and service classes (_Super_X.as regenerated, X.as written once) for a data model. */
package com.adobe.model.core.generators.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.FmlModelPersistenceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Generates the ActionScript classes of a model into a source folder: for each type and each
 * explicit service a "_Super_Name.as" (rewritten every time) and a "Name.as" (written only when it
 * is missing, so user code in it is kept).
 */
public class CodeGenerationWrapper
{
	private final IFile fmlFile;
	private Model model;
	private final BuildContext context;
	private final IPath sourcePath;
	private boolean doAutomaticCleanup;
	private boolean showCleanupDialog = true;
	private int errors;

	public CodeGenerationWrapper(IFile fmlFile, IPath sourcePath)
	{
		this(fmlFile, null, new BuildContextImpl(), sourcePath);
	}

	public CodeGenerationWrapper(IFile fmlFile, Model model, BuildContext context, IPath sourcePath)
	{
		this.fmlFile = fmlFile;
		this.model = model;
		this.context = context;
		this.sourcePath = sourcePath;
	}

	public void setDoAutomaticCleanup(boolean doAutomaticCleanup)
	{
		this.doAutomaticCleanup = doAutomaticCleanup;
	}

	public void setShowCleanupDialog(boolean showCleanupDialog)
	{
		this.showCleanupDialog = showCleanupDialog;
	}

	public boolean isShowCleanupDialog()
	{
		return showCleanupDialog;
	}

	public boolean hasErrors()
	{
		return errors > 0;
	}

	private Model model()
	{
		if (model == null && fmlFile != null && fmlFile.getLocation() != null)
			model = new FmlModelPersistenceFactory().newModelLoader(new DefinitionFactoryImpl())
					.loadModel(fmlFile.getLocation().toFile(), context, false);
		return model;
	}

	/**
	 * @param types write the value-object classes
	 * @param services write the service classes
	 * @param refresh refresh the workspace folders written to
	 */
	public void generateAllCodeForModel(boolean types, boolean services, boolean refresh)
	{
		Model m = model();
		if (m == null)
		{
			error("The data model cannot be read"); //$NON-NLS-1$
			return;
		}
		Map<String, List<File>> before = doAutomaticCleanup ? filesOnDisk() : null;
		if (types)
			for (StructuredType t : m.getStructuredTypes())
				writeType(t);
		if (services)
			for (Service s : m.getServices())
				writeService(s);
		if (before != null)
			cleanup(before);
		if (refresh)
			refresh();
	}

	/** The generated files (those that exist in the workspace) by service or type name. */
	public Map<String, List<IResource>> getGeneratedFiles()
	{
		Model m = model();
		if (m == null)
			return null;
		Map<String, List<IResource>> map = new LinkedHashMap<String, List<IResource>>();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (Map.Entry<String, List<File>> e : filesFor(m).entrySet())
		{
			List<IResource> list = new ArrayList<IResource>();
			for (File f : e.getValue())
			{
				IFile r = root.getFileForLocation(new Path(f.getAbsolutePath()));
				if (r != null && r.exists())
					list.add(r);
			}
			map.put(e.getKey(), list);
		}
		return map;
	}

	private Map<String, List<File>> filesFor(Model m)
	{
		Map<String, List<File>> map = new LinkedHashMap<String, List<File>>();
		for (StructuredType t : m.getStructuredTypes())
			map.put(t.getName(), pair(CodeGenerationUtils.typePackage(t), t.getName()));
		for (Service s : m.getServices())
			map.put(s.getName(), pair(CodeGenerationUtils.servicePackage(s), s.getName()));
		return map;
	}

	private Map<String, List<File>> filesOnDisk()
	{
		Map<String, List<File>> map = new LinkedHashMap<String, List<File>>();
		if (fmlFile == null || fmlFile.getLocation() == null || !fmlFile.getLocation().toFile().isFile())
			return map;
		Model old = new FmlModelPersistenceFactory().newModelLoader(new DefinitionFactoryImpl())
				.loadModel(fmlFile.getLocation().toFile(), new BuildContextImpl(), false);
		return old == null ? map : filesFor(old);
	}

	/** Deletes the super classes of definitions the model no longer holds. */
	private void cleanup(Map<String, List<File>> before)
	{
		Map<String, List<File>> now = filesFor(model);
		for (Map.Entry<String, List<File>> e : before.entrySet())
			if (!now.containsKey(e.getKey()))
				for (File f : e.getValue())
					if (f.getName().startsWith("_Super_")) //$NON-NLS-1$
						f.delete();
	}

	private List<File> pair(String pkg, String name)
	{
		File dir = new File(sourcePath.toFile(), pkg.replace('.', File.separatorChar));
		List<File> list = new ArrayList<File>();
		list.add(new File(dir, "_Super_" + name + ".as")); //$NON-NLS-1$ //$NON-NLS-2$
		list.add(new File(dir, name + ".as")); //$NON-NLS-1$
		return list;
	}

	private void writeType(StructuredType t)
	{
		String pkg = CodeGenerationUtils.typePackage(t);
		StringBuilder b = new StringBuilder();
		b.append("package ").append(pkg).append("\n{\n"); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("import mx.collections.ArrayCollection;\n\n"); //$NON-NLS-1$
		String remote = t.getAnnotationItem("ServerProperties", "RemoteClass"); //$NON-NLS-1$ //$NON-NLS-2$
		if (remote != null)
			b.append("[RemoteClass(alias=\"").append(remote).append("\")]\n"); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("[Bindable]\npublic class _Super_").append(t.getName()).append("\n{\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (Property p : t.getProperties())
			b.append("\tpublic var ").append(p.getName()).append(":") //$NON-NLS-1$ //$NON-NLS-2$
					.append(CodeGenerationUtils.asType(p.getTypeExpression())).append(";\n"); //$NON-NLS-1$
		b.append("}\n}\n"); //$NON-NLS-1$
		String sub = "package " + pkg + "\n{\n[Bindable]\npublic class " + t.getName() + " extends _Super_" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ t.getName() + "\n{\n}\n}\n"; //$NON-NLS-1$
		List<File> files = pair(pkg, t.getName());
		write(files.get(0), b.toString(), true);
		write(files.get(1), sub, false);
	}

	private void writeService(Service s)
	{
		String pkg = CodeGenerationUtils.servicePackage(s);
		StringBuilder b = new StringBuilder();
		b.append("package ").append(pkg).append("\n{\n"); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("import mx.rpc.AsyncToken;\nimport mx.rpc.AbstractService;\n\n"); //$NON-NLS-1$
		b.append("public class _Super_").append(s.getName()).append("\n{\n"); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("\tprotected var _serviceControl:AbstractService;\n\n"); //$NON-NLS-1$
		for (Function f : s.getFunctions())
		{
			StringBuilder args = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (Parameter p : f.getParameters())
			{
				if (args.length() > 0)
				{
					args.append(", "); //$NON-NLS-1$
					names.append(", "); //$NON-NLS-1$
				}
				args.append(p.getName()).append(":").append(CodeGenerationUtils.asType(p.getTypeExpression())); //$NON-NLS-1$
				names.append(p.getName());
			}
			b.append("\tpublic function ").append(f.getName()).append("(").append(args).append("):AsyncToken\n\t{\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			b.append("\t\treturn _serviceControl.getOperation(\"").append(f.getName()).append("\").send(") //$NON-NLS-1$ //$NON-NLS-2$
					.append(names).append(");\n\t}\n\n"); //$NON-NLS-1$
		}
		b.append("}\n}\n"); //$NON-NLS-1$
		String sub = "package " + pkg + "\n{\npublic class " + s.getName() + " extends _Super_" + s.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\n{\n}\n}\n"; //$NON-NLS-1$
		List<File> files = pair(pkg, s.getName());
		write(files.get(0), b.toString(), true);
		write(files.get(1), sub, false);
	}

	private void write(File f, String text, boolean overwrite)
	{
		if (f.exists() && !overwrite)
			return;
		try
		{
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			error("Cannot write " + f + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void error(String message)
	{
		errors++;
		context.error(null, message);
	}

	private void refresh()
	{
		try
		{
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			for (org.eclipse.core.resources.IContainer c : root.findContainersForLocationURI(sourcePath.toFile().toURI()))
				c.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		catch (Exception e)
		{
			// the files are written; the workspace picks them up on its next refresh
		}
	}
}

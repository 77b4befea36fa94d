/*
 * Renders the FreeMarker template WorkersHolder.ftl into an ActionScript file named after the
 * given class inside a workspace container. createServiceLocatorFile points the template loader at
 * the templates folder of the UI plug-in bundle, then passes that configuration to
 * generateWorkerManagerFile, which writes the output. IO and template errors are logged instead of
 * thrown.
 */
package com.adobe.flexbuilder.project.worker.utils;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class WorkersHolderGenerator
{
    public File createServiceLocatorFile(IContainer container, String workerManagerClassName)
    {
        // Initialize the freemarker configuration.
        Configuration cfg = new Configuration();

        try
        {
            // Configure where to get the template from.
            URL pluginFolderUrl = Platform.getBundle("com.adobe.flexbuilder.project.ui").getEntry("/");
            // FileLocator.resolve turns the bundle entry URL into a local file URL, so getFile
            // yields a filesystem path. Because the entry is "/", that path ends with a separator,
            // and "templates" can be appended directly.
            String pluginFolderPath = FileLocator.resolve(pluginFolderUrl).getFile();
            cfg.setDirectoryForTemplateLoading(new File(pluginFolderPath + "templates"));
        } catch (IOException e)
        {
            // When resolution fails, the template directory is never set, and generation still
            // goes ahead with the configuration as it stands.
            FlexProjectCore.log(null, e);
        }

        // The beans wrapper exposes the root map's Java values to the template.
        cfg.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);

        // Create the holder file.
        return generateWorkerManagerFile(cfg, container, workerManagerClassName);
    }

    private File generateWorkerManagerFile(Configuration cfg, IContainer container, String workerManagerClassName)
    {
        Template temp;
        Map<String, Object> root = new HashMap<>();
        File file = null;

        try
        {
            // Initialize the freemarker template.
            temp = cfg.getTemplate("WorkersHolder.ftl");

            // Configure the package and class names of the given class.
            root.put("classPackage", "");
            root.put("className", workerManagerClassName);

            // Get the container's file system path.
            String path = container.getLocation().toOSString();

            // Create the new file.
            file = new File(path + File.separator + workerManagerClassName + ".as");
            // mkdirs creates the container folder on disk if it is absent. FileWriter truncates
            // any existing file, so a previous file of the same name is overwritten.
            file.getParentFile().mkdirs();
            file.createNewFile();

            // Run the transformation and write the output to the file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            temp.process(root, writer);
            writer.close();
        } catch (IOException e)
        {
            FlexProjectCore.log(null, e);
        } catch (TemplateException e)
        {
            FlexProjectCore.log(null, e);
        }

        // The result is null only if getTemplate throws. An exception after the File is built
        // still returns that file, which may be empty or partly written.
        return file;
    }
}

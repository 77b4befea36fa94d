package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

/**
 * Writes, per project, which library SWFs design mode loaded and which it left out, so that a
 * design mode problem can be looked into afterwards. The files live in the state location of the
 * MXML plug-in.
 */
public class XMLDataWriterUtil
{
	/**
	 * One file per project, named after the project, sits in this folder under the plug-in's state
	 * location.
	 */
	private static final String FOLDER_NAME = "designModeLibraries"; //$NON-NLS-1$

	private XMLDataWriterUtil()
	{
	}

	/**
	 * The file written for the project.
	 */
	public static File getProjectFile(String inProjectName)
	{
		IPath folder = MXMLPlugin.getDefault().getStateLocation().append(FOLDER_NAME);
		return folder.append(inProjectName + ".xml").toFile(); //$NON-NLS-1$
	}

	/**
	 * Deletes the file written for the project.
	 */
	public static void clearProjectFiles(String inProjectName)
	{
		File file = getProjectFile(inProjectName);
		// A file that is not there is not an error; only a failed delete of an existing file is
		// logged.
		if (file.exists() && !file.delete())
			MXMLPlugin.log("Cannot delete " + file, null); //$NON-NLS-1$
	}

	/**
	 * Writes one &lt;load&gt; element per load: the SWFs loaded and the SWFs removed from it.
	 * Either list may be null.
	 */
	public static void writeXMLDataInternal(String inProjectName, ArrayList<ArrayList<IPath>> inLoadedSWFSet,
		ArrayList<ArrayList<IPath>> inRemovedSWFSet)
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		xml.append("<designModeLibraries project=\"").append(escape(inProjectName)).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Load entries follow the loaded list: a null loaded list writes an empty root, and
		// removed lists beyond its size are never written.
		int loads = inLoadedSWFSet == null ? 0 : inLoadedSWFSet.size();
		for (int i = 0; i < loads; i++)
		{
			xml.append("\t<load index=\"").append(i).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			appendPaths(xml, "loaded", inLoadedSWFSet.get(i)); //$NON-NLS-1$
			// The removed list is matched by index and may be shorter or null; those loads get no
			// removed element.
			if (inRemovedSWFSet != null && i < inRemovedSWFSet.size())
				appendPaths(xml, "removed", inRemovedSWFSet.get(i)); //$NON-NLS-1$
			xml.append("\t</load>\n"); //$NON-NLS-1$
		}
		xml.append("</designModeLibraries>\n"); //$NON-NLS-1$

		File file = getProjectFile(inProjectName);
		// The folder may not exist yet on the first write; if it cannot be made, opening the
		// stream fails and is logged below.
		file.getParentFile().mkdirs();
		try
		{
			// UTF-8 so the bytes agree with the encoding named in the XML declaration.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
			try
			{
				writer.write(xml.toString());
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			MXMLPlugin.log("Cannot write " + file, e); //$NON-NLS-1$
		}
	}

	private static void appendPaths(StringBuilder ioXML, String inElement, ArrayList<IPath> inPaths)
	{
		// A null list writes no element, while an empty list writes an empty one.
		if (inPaths == null)
			return;
		ioXML.append("\t\t<").append(inElement).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (IPath path : inPaths)
		{
			ioXML.append("\t\t\t<swf path=\"").append(escape(path.toString())).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ioXML.append("\t\t</").append(inElement).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String escape(String inText)
	{
		// '&' goes first, or the '&' of the entities added after it would be escaped again; for
		// example a<b&c becomes a&lt;b&amp;c.
		return inText.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}

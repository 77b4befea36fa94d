/*
 * Keeps a project's font map in its private data model: a FontMap element holding Map children,
 * each with fontFamily, fontWeight, fontStyle and postScriptName attributes. The constructor
 * fetches that model once, and later methods read and edit it. The edit methods (add, remove,
 * clear) each run inside beginEditBatch/endEditBatch and save the model to disk.
 * resolveLibraryFonts walks the given files with a resolve-mode visitor context that reports to
 * the handler set by setFontResolveHander. It then calls writeFontMap, which replaces the stored
 * map with the handler's outgoing entries. Entries are matched on family, weight and style, and
 * the PostScript name is the mapped value.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLItem;
import com.adobe.flexbuilder.mxmlmodel.styles.AbstractStyleModificationStrategy;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.utils.DefaultProjectPrivateDataManager;
import com.adobe.flexide.mxml.core.utils.ProjectPrivateDataManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;

public class FontMapManager extends AbstractStyleModificationStrategy
{
	public static final String defalutFontPostScriptName = "ArialMT";
	public static final String defaultFontFamilyName = "Arial";

	protected ProjectPrivateDataManager privateDataManager;
	protected IProject project;
	protected IMXMLModel privateDataModel;
	/**
	 * Null until setFontResolveHander is called; while it is null, writeFontMap changes nothing.
	 */
	protected IFontResolveHandler fontResolveHandler;

	/**
	 * The model comes from the overridable getPrivateDataManager, so a subclass's manager supplies
	 * it; the assert only checks it when assertions are enabled.
	 */
	public FontMapManager(IProject project) throws IOException, CoreException, ModelEditException
	{
		this.project = project;
		this.privateDataManager = this.getPrivateDataManager();
		this.privateDataModel = this.privateDataManager.getPrivateDataModel(project);
		
		assert this.privateDataModel != null;

	}

	public ProjectPrivateDataManager getPrivateDataManager()
	{
		return DefaultProjectPrivateDataManager.getInstance();
	}
	
	public void setFontResolveHander(IFontResolveHandler fontResolveHandler)
	{
		this.fontResolveHandler = fontResolveHandler;
	}

	/**
	 * Any exception is caught and logged, so a failure during the walk skips writeFontMap and
	 * leaves the stored map as it was.
	 */
	public void resolveLibraryFonts(Set<IFile> libraryFiles, Set<FontMapEntry> incomingFontMap)
	{
		try
		{
			Set fontsInUse = new HashSet<FontContext>();
			Set allFonts = new HashSet<FontContext>();
			FontContextManager fontContextManager = new FontContextManager(incomingFontMap, this.fontResolveHandler, "Arial", "Arial");
			Map visitedFiles = new HashMap<IFile, IMXMLModel>();
			FontVisitorContext.Mode modelVisitorMode = FontVisitorContext.Mode.RESOLVE_MODE;
			// With WALKING_ADDITIONAL_FILES, FontVisitorContext.addFontContext records contexts
			// into allFonts only, not into fontsInUse; RESOLVE_MODE makes each push also run
			// processOutputAttributes.
			FontVisitorContext.State modelVisitorState = FontVisitorContext.State.WALKING_ADDITIONAL_FILES;
			FontResolveVisitorCallbacks visitorCallbacks = new FontResolveVisitorCallbacks();
			FontVisitorContext resolveContext = new FontVisitorContext(visitorCallbacks, this.getHostModelUtils(), fontContextManager, fontsInUse, allFonts, visitedFiles, modelVisitorState, modelVisitorMode);

			ProjectFontVisitor.visitProjectFiles(resolveContext, libraryFiles);

			this.writeFontMap();
		}
		catch (Exception e)
		{
			GlobalLog.log(e.getMessage(), e);
		}

	}

	/**
	 * Passes false so that reading never adds tags to the model; with no FontMap tag the result is
	 * an empty set.
	 */
	public Set<FontMapEntry> getFontMap() throws ModelEditException, CoreException
	{
		Set fontMap = new HashSet<FontMapEntry>();
		ITag fontMapTag = this.getOrCreateFontMapTag(false);
		if (fontMapTag != null)
		{
			List children = fontMapTag.getChildren();
			for (Iterator iterator = children.iterator(); iterator.hasNext();)
			{
				IMXMLItem item = (IMXMLItem) iterator.next();
				String fontFamily = item.getTag().getAttributeStringValue("fontFamily");
				String fontWeight = item.getTag().getAttributeStringValue("fontWeight");
				String fontStyle = item.getTag().getAttributeStringValue("fontStyle");
				String postScriptName = item.getTag().getAttributeStringValue("postScriptName");
				FontMapEntry fontEntry = new FontMapEntry(fontFamily, fontWeight, fontStyle, postScriptName);
				fontMap.add(fontEntry);
			}
		}

		return fontMap;
	}

	/**
	 * The model is saved whenever a FontMap tag exists, even if no entry matched; the finally
	 * block closes the edit batch on every path.
	 */
	protected void removeFontMapEntry(FontMapEntry fontEntry) throws ModelEditException, CoreException
	{
		try
		{
			this.privateDataModel.beginEditBatch();
			ITag fontMapTag = this.getOrCreateFontMapTag(false);
			if (fontMapTag != null)
			{
				ITag entryTag = this.findFontMapEntry(fontEntry, fontMapTag);
				if (entryTag != null)
				{
					// drop the whole map when its last entry goes
					if (fontMapTag.getChildren().size() == 1)
						fontMapTag.remove();
					else
						entryTag.remove();
				}

				DesignModelManager.saveDiskModel(this.privateDataModel);
			}
		}
		finally
		{
			this.privateDataModel.endEditBatch();
		}
	}

	/**
	 * Clears first and then adds each outgoing entry, and each add opens its own batch and save,
	 * so N entries cost one save for the clear plus N more. If an exception is thrown partway, the
	 * entries added so far stay, and the exception is only logged.
	 */
	public void writeFontMap()
	{
		try
		{
			if (this.fontResolveHandler != null)
			{
				Set outgoingFontMap = this.fontResolveHandler.getOutgoingFontMap();
				this.clearFontMap();
				Iterator iter = outgoingFontMap.iterator();
				while (iter.hasNext())
				{
					FontMapEntry fontEntry = (FontMapEntry) iter.next();
					this.addFontMapEntry(fontEntry);
				}
			}
		}
		catch (ModelEditException e)
		{
			GlobalLog.log("ModelEditException while writing font data.", e);
		}
		catch (BadLocationException e)
		{
			GlobalLog.log("BadLocationException while writing font data.", e);
		}
		catch (CoreException e)
		{
			GlobalLog.log("CoreException while writing font data.", e);
		}


	}

	/**
	 * If FontMap is the only child of the private tag, the private tag itself is removed; with one
	 * other sibling present, only FontMap goes. Nothing is saved when no FontMap exists.
	 */
	public void clearFontMap() throws ModelEditException, BadLocationException, CoreException
	{
		try
		{
			this.privateDataModel.beginEditBatch();
			ITag fontMapTag = this.getOrCreateFontMapTag(false);
			if (fontMapTag != null)
			{
				ITag privateTag = this.privateDataModel.getOrCreatePrivateTag().getTag();
				if (privateTag.getChildren().size() == 1)
					privateTag.remove();
				else
					fontMapTag.remove();

				DesignModelManager.saveDiskModel(this.privateDataModel);
			}
		}
		finally
		{
			this.privateDataModel.endEditBatch();
		}
	}

	/**
	 * Creates the private tag only when createIfNotFound is true; otherwise a model without one
	 * yields null.
	 */
	protected ITag getOrCreateFontMapTag(boolean createIfNotFound) throws ModelEditException, CoreException
	{
		boolean found = false;
		ITag fontMapTag = null;
		ITag privateTag = null;
		IMXMLItem privateItem = this.privateDataModel.getPrivateTag();
		if (privateItem == null && createIfNotFound)
			privateTag = this.privateDataModel.getOrCreatePrivateTag().getTag();
		else if (privateItem != null)
			privateTag = privateItem.getTag();

		if (privateTag != null)
		{
			XMLName fontMapName = new XMLName("http://ns.adobe.com/fxg/2008/dt", "FontMap");
			List results = privateTag.getChildren();
			Iterator iterator = results.iterator();

			// There is no break, so if several FontMap children exist, the last one found is
			// returned.
			while (iterator.hasNext())
			{
				IMXMLItem item = (IMXMLItem) iterator.next();
				if (((MXMLItem) item).getName().equals(fontMapName))
				{
					fontMapTag = item.getTag();
					found = true;
				}
			}

			// The newly created tag is saved to disk straight away, inside whatever edit batch the
			// caller has opened.
			if (createIfNotFound && !found)
			{
				fontMapTag = privateTag.newChildTag(fontMapName, (com.adobe.flexbuilder.designmodel.DesignModelSelection) null, 1);
				DesignModelManager.saveDiskModel(this.privateDataModel);
			}
		}

		return fontMapTag;
	}

	/**
	 * The validity assert runs only with assertions enabled; passing true creates the private and
	 * FontMap tags as needed.
	 */
	public void addFontMapEntry(FontMapEntry fontEntry) throws ModelEditException, CoreException
	{
		assert fontEntry.isValid();

		try
		{
			this.privateDataModel.beginEditBatch();
			ITag fontMapTag = this.getOrCreateFontMapTag(true);
			XMLName mapName = new XMLName("http://ns.adobe.com/fxg/2008/dt", "Map");
			ITag entryTag = this.findFontMapEntry(fontEntry, fontMapTag);
			if (entryTag != null)
			{
				// A match already agrees on family, weight and style, so only the PostScript name
				// is overwritten and no duplicate Map tag is added.
				entryTag.setAttribute("postScriptName", fontEntry.getPostScriptName());
			}
			else
			{
				entryTag = fontMapTag.newChildTag(mapName, (com.adobe.flexbuilder.designmodel.DesignModelSelection) null, 1);
				entryTag.setAttribute("fontFamily", fontEntry.getFontFamily());
				entryTag.setAttribute("fontWeight", fontEntry.getFontWeight());
				entryTag.setAttribute("fontStyle", fontEntry.getFontStyle());
				entryTag.setAttribute("postScriptName", fontEntry.getPostScriptName());
			}

			DesignModelManager.saveDiskModel(this.privateDataModel);
		}
		finally
		{
			this.privateDataModel.endEditBatch();
		}

	}

	/**
	 * Returns the first child that matches, or null; the probe is built from the tag's family,
	 * weight and style only, with a null PostScript name, and compared through
	 * FontMapEntry.equals.
	 */
	protected ITag findFontMapEntry(FontMapEntry fontEntry, ITag fontMapTag)
	{
		ITag fontTag = null;
		List results = fontMapTag.getChildren();
		Iterator iterator = results.iterator();

		while (iterator.hasNext())
		{
			IMXMLItem item = (IMXMLItem) iterator.next();
			String fontFamily = item.getTag().getAttributeStringValue("fontFamily");
			String fontWeight = item.getTag().getAttributeStringValue("fontWeight");
			String fontStyle = item.getTag().getAttributeStringValue("fontStyle");
			FontMapEntry temp = new FontMapEntry(fontFamily, fontWeight, fontStyle, (String) null);
			if (temp.equals(fontEntry))
			{
				fontTag = item.getTag();
				break;
			}
		}

		return fontTag;
	}

	/**
	 * Overridable hook; resolveLibraryFonts passes its result into the visitor context.
	 */
	protected IHostModelUtils getHostModelUtils()
	{
		return DefaultHostModelUtils.getInstance();
	}
}

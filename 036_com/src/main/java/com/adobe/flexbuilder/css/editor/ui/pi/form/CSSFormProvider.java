package com.adobe.flexbuilder.css.editor.ui.pi.form;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.css.editor.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public class CSSFormProvider
{
	
	// Form definitions are keyed by class name plus a suffix. Those with STYLE_SUFFIX are shown
	// when *not* in "Skin" mode; those with SKIN_SUFFIX are shown when switching to "Skin" mode.
	private static final String STYLE_SUFFIX = "#style";
	private static final String SKIN_SUFFIX = "#skin";
	
	/**
	 * Builds the section list for a class in style or skin mode; an unknown class or one with no
	 * matching definition in its ancestry yields an empty list, never null.
	 */
	public static ArrayList<CSSForm.PropertyContent> getFormSections(String className, boolean skinMode)
	{	
		ArrayList<CSSForm.PropertyContent> sections = new ArrayList<CSSForm.PropertyContent>();
				
		ensureInit();
		
		FormDefReader.FormDefinition def;
		if (skinMode)
			def = getWithFallback(className, SKIN_SUFFIX);
		else
			def = getWithFallback(className, STYLE_SUFFIX);
		
		if (def != null)
		{
			for (int i = 0; i < def.sections.length; i++)
			{
				FormDefReader.SectionDefinition secContentDef = def.sections[i];
				// Throws FormDefinitionException if the section's groupId has no defineGroup
				// label, so every group used in the XML needs one.
				sections.add(new CSSForm.PropertyContent(getSectionLabel(secContentDef.groupId), 
									secContentDef.layoutMode, secContentDef.items));
			}
			
			return sections;
		}
		
		// Couldn't find any definition that matched.

		return sections;
	}
	
	/**
	 * Does the class specified in className have any sections to display in 'Skin Mode'? 
	 */
	public static boolean hasSkinMode(String className)
	{
		ensureInit();
		
		FormDefReader.FormDefinition def = getWithFallback(className, SKIN_SUFFIX);
		if (def == null || def.sections.length <= 0)
			return false;
		
		return true;
	}
	
	/*
	 * Used to determine whether or not to show the 'Graphical Skin' checkbox. Show it if there's
	 * skin mode and if none of the 'main' skin properties specify programmatic skins.
	 */
	public static boolean isGraphicalSkin(CSSPropertiesModel model)
	{
		String className = model.getCommonBaseClass();
		if (!hasSkinMode(className))
			return false;
		
		// Only the first main skin property that is present decides the answer; later names in
		// MAIN_SKIN_PROPS are not consulted once one is found.
		for (int i = 0; i < MAIN_SKIN_PROPS.length; i++)
		{
			AttributeItem attr = model.getAttributeByName(MAIN_SKIN_PROPS[i]);	
			if (attr != null)
			{
				String mainSkinVal = attr.getStringValue();
				if (mainSkinVal != null && mainSkinVal.length() > 0)
				{
					// A non-empty value decides immediately: anything that is not a programmatic
					// Embed, including a value that does not parse, counts as graphical.
					EmbedDirective embed = EmbedDirective.parse(mainSkinVal);
					if (embed != null && embed.isProgrammaticSkin())
					{
						return false;
					}
					else
					{
						return true;
					}
				}
				
				// No overall specified value. Look for a skin specified in any of the
				// state-specific things that show up in the PI.
				String properties[] = model.getSkinStateProperties(MAIN_SKIN_PROPS[i]);
				if (properties != null)
				{
					for (int j = 0; j < properties.length; j++)
					{
						// Assumes every state property returned by the model exists as an
						// attribute; a missing one would throw here.
						String value = model.getAttributeByName(properties[j]).getStringValue();
						EmbedDirective embed = EmbedDirective.parse(value);
						// Unlike the overall value, a state value that does not parse is skipped
						// rather than counted as graphical.
						if (embed != null && !embed.isProgrammaticSkin())
						{
							return true;
						}
					}
				}
				
			}
		}
		
		return false;
	}
	
	private final static String[] MAIN_SKIN_PROPS = { "skin", "borderSkin", "backgroundSkin", "barSkin", 
	                "trackSkin", "thumbUpSkin", "downArrowUpSkin", "upArrowUpSkin" }; 
	
	/**
	 * Given a class name and a suffix, returns the corresponding FormDefinition from definitions
	 * if it exists.  If it does not, look up the superclass until we hit one that does
	 * have a matching label-suffix FormDefinition.
	 */
	private static FormDefReader.FormDefinition getWithFallback(String className, String suffix)
	{
		// The exact class wins over any ancestor, so a definition for a subclass always shadows
		// its superclasses.
		FormDefReader.FormDefinition result = definitions.get(className + suffix);
		if (result != null)
			return result;
			
		// check the superclass
		synchronized(CMFactory.getLockObject())
		{
			// Needs an active workbench page; with no active project the lookup stops and logs,
			// returning null.
			IProject activeCodeModelProject = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().
					getActiveWorkbenchWindow().getActivePage(), false);
			if (activeCodeModelProject != null)
			{
				IClassNameIndex classNameIndex = 
					(IClassNameIndex)activeCodeModelProject.getIndex("className");
				
				IClassDefinition currentClass = classNameIndex.getByQualifiedName(className);
				if (currentClass != null)
				{
					// loop through the superclasses until one has a definition
					IClassDefinition ancestryList[] = currentClass.resolveAncestry(CodeModelSupport.findCompilerProjectForDefinition(currentClass));
					// Ancestry is walked in order and stops at the first ancestor with a
					// definition, so the nearest one wins if getAncestry lists nearest first.
					for (int i = 0; i < ancestryList.length && result == null; i++)
					{
						IClassDefinition thisClass = ancestryList[i];
						result = definitions.get(thisClass.getQualifiedName() + suffix);
					}
				}
			}
			else
			{
				GlobalLog.log("No active codemodel project for PI", null);
			}
		}
		
		return result;
	}
	

	private static String getSectionLabel(String sectionId)
	{
		String label = sectionLabels.get(sectionId);
		if (label == null)
			throw new FormDefReader.FormDefinitionException("No label set for groupId " + sectionId);
		return label;
	}
	
	private static Map<String, FormDefReader.FormDefinition> definitions; 
	private static Map<String, String> sectionLabels;
	
	/**
	 * Loads the XML once, on first use; not synchronized, so concurrent first calls could both
	 * load.
	 */
	private static void ensureInit() 
	{
		if (definitions == null)
		{
			// Not yet loaded the forms defn XML. Load it now.
			definitions = new HashMap<String, FormDefReader.FormDefinition>();
			sectionLabels = new HashMap<String, String>();
			// $nl$ lets FileLocator pick a locale-specific copy of the file from the plugin
			// bundle.
			Path path = new Path("$nl$/config/cssPropertiesForms.xml");
			URL url = FileLocator.find(CSSEditorPlugin.getDefault().getBundle(), path, null);
			InputStream stream = null;
			try
			{
				// Assumes the file is in the bundle; a null URL would throw here, outside the
				// caught exceptions.
				stream = url.openStream();
				Document document = XMLUtil.toDocument(stream);
				FormDefReader.load(document, definitions, sectionLabels);
			}
			catch (CoreException ce)
			{
				GlobalLog.log("Error reading CSS form PI definitions", ce);
			}
			catch (IOException ioe)
			{
				GlobalLog.log("Error reading CSS form PI definitions", ioe);
			}
			finally
			{
				try
				{
					if (stream != null)
						stream.close();
				}
				catch (IOException ioe)
				{
					GlobalLog.log("Error reading CSS form PI definitions", ioe);
				}
			}
		}
	}
}

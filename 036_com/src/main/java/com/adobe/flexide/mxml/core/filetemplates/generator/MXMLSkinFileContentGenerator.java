package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Builds a new MXML skin: either a blank skin of its host component (HostComponent metadata
 * and the host component's skin states), or a copy of an existing skin's source, with the
 * ActionScript styling code left out if asked.
 */
public class MXMLSkinFileContentGenerator extends MXMLComponentContentGenerator
		implements IMXMLSkinFileContentGenerator {
	/**
	 * Null or empty writes no HostComponent metadata and no states.
	 */
	private String fHostComponent = null;
	private String fSkinClassToCopy = null;
	private boolean fStripActionScriptStyleCode = false;

	public MXMLSkinFileContentGenerator() {
		super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_skin"); //$NON-NLS-1$
		getActionScriptClassModel().setSuperClassName("spark.components.supportClasses.Skin"); //$NON-NLS-1$
	}

	public String getHostComponent() {
		return fHostComponent;
	}

	public void setHostComponent(String hostComponent) {
		fHostComponent = hostComponent;
	}

	public String getSkinClassToCopy() {
		return fSkinClassToCopy;
	}

	public void setSkinClassToCopy(String skinClassToCopy) {
		fSkinClassToCopy = skinClassToCopy;
	}

	public boolean getStripActionScriptStyleCode() {
		return fStripActionScriptStyleCode;
	}

	public void setStripActionScriptStyleCode(boolean stripActionScriptStyleCode) {
		fStripActionScriptStyleCode = stripActionScriptStyleCode;
	}

	@Override
	public String generateFileContent() {
		// A copy is made only when a skin class is named, its source file is found and reads
		// without error; otherwise the blank skin comes from the template.
		if (fSkinClassToCopy != null && fSkinClassToCopy.length() > 0) {
			IPath source = getSkinSourceFilePath();
			if (source != null) {
				try {
					// Read as UTF-8; malformed bytes become replacement characters.
					String text = new String(Files.readAllBytes(new File(source.toOSString()).toPath()),
							StandardCharsets.UTF_8);
					return fStripActionScriptStyleCode ? stripScriptBlocks(text) : text;
				} catch (IOException e) {
					GlobalLog.log("Couldn't read skin " + source, e); //$NON-NLS-1$
				}
			}
		}
		return super.generateFileContent();
	}

	/**
	 * Leaves out the Script blocks (the ActionScript code that sets styles of the skin).
	 */
	static String stripScriptBlocks(String text) {
		// (?s) lets the body span lines. Matches Script with any prefix or none, self-closing or
		// up to its first closing tag, plus surrounding spaces or tabs and one line break, so no
		// blank line is left. "  <fx:Script>...</fx:Script>\n" is removed entirely; \b keeps
		// ScriptFoo from matching.
		return text.replaceAll("(?s)[ \\t]*<(\\w+:)?Script\\b[^>]*?(/>|>.*?</(\\w+:)?Script\\s*>)[ \\t]*(\\r?\\n)?", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String getExtraTags() {
		// Host metadata and states go after whatever the superclass adds.
		StringBuilder buf = new StringBuilder(super.getExtraTags());
		if (fHostComponent != null && fHostComponent.length() > 0) {
			buf.append(LINE_SEPARATOR);
			buf.append("<fx:Metadata>"); //$NON-NLS-1$
			buf.append(LINE_SEPARATOR);
			// The host name goes between the quotes as given, without escaping.
			buf.append("[HostComponent(\"").append(fHostComponent).append("\")]"); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(LINE_SEPARATOR);
			buf.append("</fx:Metadata>"); //$NON-NLS-1$
			List<String> states = getStatesForHostComponent();
			// No states element when the host has no skin states or cannot be resolved.
			if (!states.isEmpty()) {
				buf.append(LINE_SEPARATOR);
				buf.append("<s:states>"); //$NON-NLS-1$
				for (String state : states) {
					buf.append(LINE_SEPARATOR);
					buf.append("<s:State name=\"").append(state).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				buf.append(LINE_SEPARATOR);
				buf.append("</s:states>"); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}

	private IClassDefinition getHostComponentClass() {
		if (fHostComponent == null || getProject() == null)
			return null;
		return ModelUtils.getCodeModelClass(getProject(), fHostComponent);
	}

	/**
	 * @return the skin states ([SkinState] metadata) of the host component and its base
	 *         classes, base classes first
	 */
	public List<String> getStatesForHostComponent() {
		List<String> states = new ArrayList<String>();
		IClassDefinition host = getHostComponentClass();
		if (host == null)
			return states;
		// Ancestry and metadata are read while holding the code model lock.
		synchronized (CMFactory.getLockObject()) {
			for (IClassDefinition c : host.resolveAncestry(getCMProject().getCompilerProject())) {
				IMetaTag[] tags = c.getMetaTagsByName("SkinState"); //$NON-NLS-1$
				if (tags == null)
					continue;
				for (IMetaTag tag : tags) {
					org.apache.flex.compiler.definitions.metadata.IMetaTagAttribute[] attributes = tag.getAllAttributes();
					// The first attribute's value is the state name: [SkinState("disabled")] gives
					// disabled. Tags without attributes are skipped, and a name already found on
					// another class is not added again.
					String name = attributes != null && attributes.length > 0 ? attributes[0].getValue() : null;
					if (name != null && !states.contains(name))
						states.add(name);
				}
			}
		}
		return states;
	}

	/**
	 * @return the skin classes made for the host component: those for the class itself first,
	 *         then those for its base classes, then the skins for any host
	 */
	public List<IClassDefinition> getAllSkinClassesForHostComponent() {
		IClassDefinition host = getHostComponentClass();
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = getCMProject();
		// The empty list cannot be changed; callers must not add to it.
		if (host == null || cmProject == null)
			return Collections.emptyList();
		return MXMLQueries.getSkinClassMatches(cmProject, host);
	}

	/**
	 * @return the first skin made for the host component, or null
	 */
	public String getDefaultSkinClassForHostComponent() {
		List<IClassDefinition> skins = getAllSkinClassesForHostComponent();
		// Null when no skin matches; otherwise the first in the order getSkinClassMatches gives.
		return skins.isEmpty() ? null : skins.get(0).getQualifiedName();
	}

	/**
	 * @return the source file of the skin to copy, or null
	 */
	public IPath getSkinSourceFilePath() {
		if (fSkinClassToCopy == null || getProject() == null)
			return null;
		// generateFileContent treats a null result as nothing to copy and falls back to the
		// template.
		return ModelUtils.getSkinSourceFilePath(getProject(), fSkinClassToCopy);
	}
}

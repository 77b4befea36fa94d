/*
 * Base for MXML file generators: it holds the class model, which also carries the target project,
 * and a prefix manager seeded with the MXML language namespace for that project's SDK.
 * generateFileContent fills a template parameter table with the file name, the extra root
 * attributes and child tags from the subclass hooks, and a tag description of the superclass. It
 * then asks FlexProjectManager for the template text. getTagInfo resolves a class name to a local
 * name, prefix and namespace, and registers any new prefix in the shared manager.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexFileTemplatesParameterTable;
import com.adobe.flexide.as.core.filetemplates.generator.FileContentGenerator;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;

import org.eclipse.core.resources.IProject;

abstract class MXMLFileContentGenerator extends FileContentGenerator
		implements IMXMLFileContentGenerator {

	/**
	 * Also the source of the project, since getProject reads it from this model.
	 */
	private ActionScriptClassModel fActionScriptClassModel;

	/**
	 * Replaced on each updatePrefixManager call; prefixes that getTagInfo or subclasses create are
	 * collected in it until the next rebuild.
	 */
	private PrefixManager fPrefixManager;

	/**
	 * Class model that reports .mxml as its file extension.
	 */
	static class MXMLClassModel extends ActionScriptClassModel {

		@Override
		public String getFileExtension() {
			return ".mxml"; //$NON-NLS-1$;
		}
	}

	public MXMLFileContentGenerator(String templateId) {
		this(templateId, new MXMLClassModel());
	}

	public MXMLFileContentGenerator(String templateId,
			ActionScriptClassModel model) {
		super(templateId);
		fActionScriptClassModel = model;
		// Runs after the model is stored because getProject reads from it; with no project yet it
		// returns early and the manager stays null.
		updatePrefixManager();
	}

	protected IActionScriptProject getActionScriptProject() {
		IActionScriptProject asProject = ActionScriptCore
				.getProject(getProject());
		// Checked only when assertions are enabled; otherwise a project that is not an
		// ActionScript project yields null.
		assert asProject != null : "Only ActionScript projects should be set in the file generators.";
		return asProject;
	}

	public String generateFileContent() {
		return FlexProjectManager.getFileTemplateContent(getTemplateId(),
				ActionScriptCore.getProject(getProject()), getParameterTable());
	}

	public ActionScriptClassModel getActionScriptClassModel() {
		return fActionScriptClassModel;
	}

	@Override
	public void setProject(IProject project) {
		super.setProject(project);
		// The model must hold the project before updatePrefixManager runs, because that method
		// reads it back through getProject.
		fActionScriptClassModel.setEclipseProject(project);
		updatePrefixManager();
	}

	private void updatePrefixManager() {
		if (getProject() == null) {
			return;
		}
		IActionScriptProject actionScriptProject = getActionScriptProject();
		PrefixMap prefixMap = new PrefixMap();
		// An SDK equivalent to MXML 2009 outside Flex 3 compatibility mode seeds the fx language
		// namespace; every other combination seeds mx.
		if (MXMLVersion.MXML_2009.isEquivalent(actionScriptProject
				.getProjectSettings().getFlexSDK().getVersion())
				&& !actionScriptProject.getProjectSettings()
						.isFlex3CompatibilityMode()) {
			prefixMap.add("fx", "http://ns.adobe.com/mxml/2009");
		} else {
			prefixMap.add("mx", "http://www.adobe.com/2006/mxml");
		}
		fPrefixManager = new PrefixManager(prefixMap);
	}

	/**
	 * Taken from the class model rather than the base class, so it stays null until the model has
	 * a project.
	 */
	public IProject getProject() {
		if (fActionScriptClassModel == null) {
			return null;
		}
		return fActionScriptClassModel.getEclipseProject();
	}

	protected FlexFileTemplatesParameterTable getParameterTable() {
		FlexFileTemplatesParameterTable parameterTable = new FlexFileTemplatesParameterTable();
		// Values are computed in order: the file name, the extra attributes, the extra tags, then
		// the superclass tag, which is null when the superclass is empty or not a valid class
		// name.
		parameterTable.setAttributeValue(
				"com.adobe.flexbuilder.project.filetemplates.parameters.file_name", getMainFileName());
		parameterTable.setAttributeValue(
				"com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes",
				getExtraAttrs());
		parameterTable.setAttributeValue(
				"com.adobe.flexbuilder.project.filetemplates.parameters.wizard_tags", getExtraTags());

		parameterTable.setAttributeValue(
				"com.adobe.flexbuilder.project.filetemplates.parameters.container_tag",
				getTagInfo(getActionScriptClassModel().getSuperClassName()));

		return parameterTable;
	}

	public String getMainFileName() {
		return fActionScriptClassModel.getFileName();
	}

	/**
	 * Subclass hooks; the base contributes no extra tags or attributes.
	 */
	protected String getExtraTags() {
		return "";
	}

	protected String getExtraAttrs() {
		return "";
	}

	protected PrefixManager getPrefixManager() {
		return fPrefixManager;
	}

	/**
	 * Resolves a qualified name such as "a.b.Panel" to the local name "Panel" with its namespace
	 * and prefix; null or empty input, and names the namespace helper rejects, give null.
	 */
	protected TagInfo getTagInfo(String qualifiedTypeName) {
		int ix;
		String localName = qualifiedTypeName;
		if (localName == null || localName.equals("")) {
			return null;
		}

		ix = localName.lastIndexOf('.');
		if (ix != -1) {
			localName = localName.substring(ix + 1);
		}

		IActionScriptProject asProj = getActionScriptProject();

		// Without an ActionScript project or an SDK, the mx 2006 namespace is assumed.
		if (asProj == null || asProj.getProjectSettings().getFlexSDK() == null) {
			return new TagInfo(localName, "mx",
					"http://www.adobe.com/2006/mxml");
		}

		INamespaceHelper nsHelper = NamespaceUtils.createHelper(asProj
				.getProject());
		XMLName name;
		try {
			name = nsHelper.getTagForClass(qualifiedTypeName);
		} catch (IllegalArgumentException e) {
			return null;
		}

		if (name != null) {
			// Reuses a known prefix for the namespace, or registers a new one in the shared
			// manager so that later lookups reuse it.
			String prefix = fPrefixManager.getExistingPrefix(name
					.getXmlNamespace());
			if (prefix == null) {
				// create a new prefix and add to prefix manager
				prefix = fPrefixManager.createUnusedPrefix(
						name.getXmlNamespace(), asProj.getProject());
			}
			return new TagInfo(localName, prefix, name.getXmlNamespace());
		} else
		// fallback to guessing the mx or fx namespace: this might be a core
		// class
		{
			// A class with no mapped tag is assumed to be in the language namespace: fx for SDKs
			// equivalent to MXML 2009, mx otherwise.
			if (MXMLVersion.MXML_2009.isEquivalent(asProj
					.getProjectSettings().getFlexSDK().getVersion())) {
				return new TagInfo(localName, "fx",
						"http://ns.adobe.com/mxml/2009");
			} else {
				return new TagInfo(localName,
						"mx", "http://www.adobe.com/2006/mxml");
			}
		}
	}
}

package com.adobe.flexide.mxml.core.filetemplates;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * Provides implementation to deal with global aspects of mxml file templates
 * e.g. display name, default templates etc.
 *
 */
public class MXMLFileTemplatesProvider extends
		AbstractFileTemplatesProvider {

	public static final String MXML_FILE_TEMPLATES_ID = "com.adobe.flexide.mxml.core.filetemplates."; //$NON-NLS-1$
	
	private boolean isFlex4Layout = false;
	
	public MXMLFileTemplatesProvider()
	{
		super ();
		fContextTypeRegistry = MXMLCorePlugin.getDefault()
		.getFileTemplatesContextTypeRegistry();
		fTemplateStore = new ContributionTemplateStore(
				fContextTypeRegistry, MXMLCorePlugin.getDefault().getPreferenceStore(),
				MXML_FILE_TEMPLATES_ID);
		try {
			fTemplateStore.load();
		} catch (IOException e) {
			GlobalLog.log(e.getMessage(), e.getCause());
		}
	}

	/**
	 * provides the editor name
	 */
	@Override
	public String getEditorName()
	{
		return Messages.getString("MXMLFileTemplates.Rootname"); //$NON-NLS-1$
	}

	/**
	 *  Overrides abstract method in abstract file template provider class to provide predefined set of variables for MXML file templates
	 *  and add dynamic values based on the project selected in the wizard.
	 */
	@Override
	public HashMap<String, String> getPreDefinedVariablesWithValues(
			TemplatePersistenceData persistenceData,
			IActionScriptProject project,IFileTemplatesParameterTable parameterTable) {
		// Variables that no branch sets are simply absent from the map. On any exception the
		// entries already put are still returned.
		HashMap<String, String> templateVarsMap = new HashMap<String, String>();
		try
		{
			String ns_prefix = "", xmlns = "", container_tag = ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String lineSep = EditorUtility.getWorkspaceOrSystemLineDelimiter();

			if(project!=null)
			{
				IStatus status = CMLoadServiceProvider.getLoadService().loadProject(project.getProject());
				
				if(status.getSeverity()==IStatus.ERROR)
					GlobalLog.log(status.getMessage(), status.getException());

				// project name
				templateVarsMap.put("project_name", project.getProject().getName()); //$NON-NLS-1$

				// Besides returning the indent, this sets the alignment flag on the xmlns
				// resolver, so it has to run before the template is evaluated.
				String xmlnsFormatter = getAlignmentString(persistenceData, "xmlns"); //$NON-NLS-1$
				
				// Gets the default namespaces displayed in the new file wizard.
				String[] namespaces = FlexProjectManager
						.getDefaultNamespaces(project);

				// generates the xmlns prefixes and prepares the xmlns text.
				if (namespaces.length > 0) {
					// The first default namespace gives the root tag prefix. An empty suggested
					// prefix means the default namespace, so no colon is added, e.g. "s" becomes
					// "s:" while "" stays "".
					ns_prefix = getNamespacePrefix(namespaces[0]);
					ns_prefix = (ns_prefix != null && ns_prefix.length() > 0) ? ns_prefix + ":" : ""; //$NON-NLS-1$ //$NON-NLS-2$
					for (String namespace : namespaces) {
						String prefix = getNamespacePrefix(namespace);
						// A null prefix leaves the namespace out of the xmlns text, but it still
						// takes part in the nsAlreadyBound check below.
						if (prefix != null) { 
							xmlns = xmlns
									+ "xmlns" //$NON-NLS-1$
									+ (prefix.length() > 0 ? ":" + prefix : "") //$NON-NLS-1$ //$NON-NLS-2$
									+ "=" + "\"" + namespace + "\"" + " " + lineSep + xmlnsFormatter + ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
					}

					//remove last line separator added to xmlns from above.
					if (xmlns.endsWith(" " + lineSep + xmlnsFormatter)) { //$NON-NLS-1$
						// Trims the trailing " " + lineSep + xmlnsFormatter left by the last
						// binding, so the final xmlns attribute ends the string. For example, with
						// lineSep "\n" and a tab formatter, three characters are removed. The
						// trim happens only when the text ends with that suffix, so nothing of a
						// binding is cut when the last prefix was null or no binding was made.
						xmlns = xmlns.substring(0, xmlns.length()
								- lineSep.length() - xmlnsFormatter.length() - 1);
					}
				}
								
				//The file_name is passed as parameter
				templateVarsMap.put("file_name",(String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name")); //$NON-NLS-1$ //$NON-NLS-2$

				// sets the prefix for namespace of the root element i.e tag
				// prefix.
				templateVarsMap.put("ns_prefix", ns_prefix); //$NON-NLS-1$

				templateVarsMap.put("xml_tag", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"); //$NON-NLS-1$ //$NON-NLS-2$
				
				//The wizard attributes are passed as parameter
				String wizard_attributes = (String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes"); //$NON-NLS-1$
								
				if(wizard_attributes!=null)
				{				
					wizard_attributes = wizard_attributes.trim();
					// The layout default depends on the template id and SDK, so it is added before
					// the leading space is prefixed.
					wizard_attributes = updateWizardAttributesWithDefaultLayoutValues(persistenceData.getId(), project, wizard_attributes);
					// A leading space is added only when attributes remain, so the template can
					// place the variable right after the tag name without an empty gap.
					wizard_attributes = wizard_attributes.length()>0 ? " " + wizard_attributes : ""; //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
					wizard_attributes = ""; //$NON-NLS-1$


				String tagsInBetween = ""; //$NON-NLS-1$

				if(parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.wizard_tags")!=null) //$NON-NLS-1$
					tagsInBetween = ((String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.wizard_tags")).trim(); //$NON-NLS-1$
				
				// publish additional attributes.
				if(parameterTable.getAttributeValue("tag_attributes")!=null) //$NON-NLS-1$
				{
					String tag_attributes = ((String)parameterTable.getAttributeValue("tag_attributes")).trim(); //$NON-NLS-1$
					templateVarsMap.put("tag_attributes", tag_attributes); //$NON-NLS-1$
				}

				templateVarsMap.put("wizard_attributes", wizard_attributes); //$NON-NLS-1$

				templateVarsMap.put("wizard_tags", tagsInBetween); //$NON-NLS-1$

				//set reference to the default namespace, attachs prefix if its not default.
				Object containerFromWiz = parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.container_tag"); //$NON-NLS-1$
				if(containerFromWiz!=null)
				{
					// Any failure while reading the TagInfo is swallowed, so container_tag and
					// ns_prefix keep whatever they held at that point and the method goes on.
					try
					{
						if (containerFromWiz instanceof TagInfo) {
							TagInfo tagInfo = (TagInfo) containerFromWiz;
							container_tag = tagInfo.getName();
							
							boolean nsAlreadyBound = false;
							for (String namespace : namespaces) {
								if (namespace.equals(tagInfo.getNamespaceURL())) {
									nsAlreadyBound = true;
									break;
								}
							}

							// A container tag from a namespace not among the defaults gets its own
							// binding appended, and its prefix replaces the root prefix so the tag
							// resolves against that binding.
							if (!nsAlreadyBound) {
								xmlns = xmlns
										+ " " + XMLUtil.getNamespaceBinding(tagInfo.getNamespaceURL(),tagInfo.getNamespacePrefix()); //$NON-NLS-1$
								ns_prefix = (tagInfo.getNamespacePrefix()
										.length() > 0) ? tagInfo
										.getNamespacePrefix()
										+ ":" : ""; //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								ns_prefix = getNamespacePrefix(tagInfo.getNamespaceURL());
								ns_prefix = (ns_prefix != null && ns_prefix.length() > 0) ? ns_prefix + ":" : ""; //$NON-NLS-1$ //$NON-NLS-2$
							}
						} else
							container_tag = containerFromWiz.toString();
					}
					catch(Exception ex){ /*Do nothing.*/ }
				}

				templateVarsMap.put("xmlns", xmlns); //$NON-NLS-1$

				// Declarations tag with a placeholder comment for MXML 2009 projects

				String declarations_tag_text = "";//$NON-NLS-1$
				
				// The Declarations block is filled only for MXML 2009 SDKs outside Flex 3
				// compatibility mode; otherwise the variable is the empty string, so the template
				// still resolves it.
				if(MXMLVersion.MXML_2009.isEquivalent(project.getProjectSettings().getFlexSDK().getVersion()) && !project.getProjectSettings().isFlex3CompatibilityMode())
				{		
					String tag = "fx:Declarations"; //$NON-NLS-1$

					declarations_tag_text = "<"+tag+">" + lineSep + FlexProjectCore.getDefault().getIndentString() + "<!--" + " " + Messages.getString("MXMLFileTemplates.Variables.declarations") +" " +"-->" + lineSep + "<"+"/"+tag+">" ;//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				}

				templateVarsMap.put("declarations", declarations_tag_text); //$NON-NLS-1$
			}
			
			
			String commonNS = "http://ns.adobe.com/fxg/2008/dt"; //$NON-NLS-1$
			String commonNSPrefix = "d"; //$NON-NLS-1$
			String commonNSBinding = XMLUtil.getNamespaceBinding(commonNS, commonNSPrefix);
			templateVarsMap.put("common_private_xmlns", commonNSBinding); //$NON-NLS-1$
			templateVarsMap.put("common_private_ns_prefix", commonNSPrefix); //$NON-NLS-1$
			
			String fcPrivateNS = "http://ns.adobe.com/flashcatalyst/2009"; //$NON-NLS-1$
			String fcPrivateNSPrefix = "fc"; //$NON-NLS-1$
			String fcPrivateNSBinding = XMLUtil.getNamespaceBinding(fcPrivateNS, fcPrivateNSPrefix);
			templateVarsMap.put("catalyst_private_xmlns", fcPrivateNSBinding); //$NON-NLS-1$
			
			String userLabelSnippet = XMLUtil.getPrefixedAttribute(
					"userLabel", commonNSPrefix); //$NON-NLS-1$
			templateVarsMap.put("property_userLabel", userLabelSnippet); //$NON-NLS-1$

			// This runs even when project is null, so a null project throws here. The outer catch
			// then returns the map with only the shared namespace entries filled in.
			INamespaceHelper helper = NamespaceUtils.createHelper(project.getProject());
			String defaultLayerLabel = Messages.getString("MXMLFileTemplates.Values.default_layer_name"); //$NON-NLS-1$
			templateVarsMap.put("default_layer_name", defaultLayerLabel); //$NON-NLS-1$
			
			
			
			//Variables like application,component etc are set based on selected template id.
			
			if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application")) //$NON-NLS-1$
			{
				String prefix = getPrefixForClass(helper, helper.getWindowedApplicationClassName());
				String windowedApplicationTag = prefix + helper.getTagForClass(helper.getWindowedApplicationClassName()).getName();
				templateVarsMap.put("application", windowedApplicationTag); //$NON-NLS-1$
			}
			else if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_mobile_application")) //$NON-NLS-1$
			{
				// Mobile applications use the container chosen in the wizard when there is one,
				// and fall back to the SDK's Application class otherwise.
				if(container_tag!=null && container_tag.length()>0)
				{					
					templateVarsMap.put("application", ns_prefix + container_tag); //$NON-NLS-1$
				}
				else
				{
					String prefix = getPrefixForClass(helper, helper.getApplicationClassName());
					String applicationTag = prefix + helper.getTagForClass(helper.getApplicationClassName()).getName();
					templateVarsMap.put("application", applicationTag); //$NON-NLS-1$
				}
			}
			else if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application")) //$NON-NLS-1$
			{
				String prefix = getPrefixForClass(helper, helper.getApplicationClassName());
				String applicationTag = prefix + helper.getTagForClass(helper.getApplicationClassName()).getName();
				templateVarsMap.put("application", applicationTag); //$NON-NLS-1$
				templateVarsMap.put("min_size", " minWidth=\"955\" minHeight=\"600\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (persistenceData
					.getId()
					.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_flashcatalyst_web_application")) //$NON-NLS-1$
			{
				String prefix = getPrefixForClass(helper, helper.getApplicationClassName());
				String applicationTag = prefix + helper.getTagForClass(helper.getApplicationClassName()).getName();
				templateVarsMap.put("application", applicationTag); //$NON-NLS-1$
				templateVarsMap.put("fc_min_size", lineSep + "width=\"100%\" height=\"100%\" " + fcPrivateNSPrefix + ":previewWidth=\"955\" " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					fcPrivateNSPrefix + ":previewHeight=\"600\"" + lineSep + "backgroundColor=\"#FFFFFF\" preloaderChromeColor=\"#FFFFFF\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component")) //$NON-NLS-1$
			{
				templateVarsMap.put("component", ns_prefix + container_tag); //$NON-NLS-1$
			}
			else if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module")) //$NON-NLS-1$
			{
				String prefix = getPrefixForClass(helper, "mx.modules.Module"); //$NON-NLS-1$
				String moduleTag = prefix + "Module"; //$NON-NLS-1$
				templateVarsMap.put("module", moduleTag); //$NON-NLS-1$
			}
			else if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module")) //$NON-NLS-1$
			{
				String prefix = getPrefixForClass(helper, "spark.modules.Module"); //$NON-NLS-1$
				String moduleTag = prefix + "Module"; //$NON-NLS-1$
				templateVarsMap.put("module", moduleTag); //$NON-NLS-1$
			}
			else if(persistenceData.getId().equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_skin")) //$NON-NLS-1$
			{
				templateVarsMap.put("skin", ns_prefix + container_tag); //$NON-NLS-1$
			}
		}
		catch(Exception e){
			GlobalLog.log("Error while retrieving predefined variables", e);//$NON-NLS-1$
		}
		return templateVarsMap;
	}
	
	/**
	 * Returns the indent to put after each line break between xmlns bindings. It is empty when
	 * attribute alignment is on, because the resolver then does the aligning. Only the first
	 * resolver of the matching type gets the flag.
	 */
	private String getAlignmentString(TemplatePersistenceData persistenceData, String templateVariableID)
	{
		String xmlnsFormatter = ""; //$NON-NLS-1$
		//Get the preference for alignment and indent of xmlns
		IPreferenceStore prefStore = MXMLCorePlugin.getDefault()
		.getPreferenceStore();

		boolean alignAttributesPref = prefStore
		.getBoolean("mxmlAlignAttributes"); //$NON-NLS-1$

		//If not align, then insert Indentation.

		if (!alignAttributesPref) {
			xmlnsFormatter = FlexProjectCore.getDefault().getIndentString();
		}

		// Assumes the template's context type is registered; a null here throws.
		TemplateContextType templateCntxtType = fContextTypeRegistry
		.getContextType(persistenceData.getTemplate()
				.getContextTypeId());
		
		Iterator<TemplateVariableResolver> iter = templateCntxtType
		.resolvers();
		while (iter.hasNext()) {
			TemplateVariableResolver resolver = iter.next();
			if (resolver.getType().equals(templateVariableID) &&
					resolver instanceof FileTemplateVariableResolver) {
				((FileTemplateVariableResolver) resolver)
				.setAlignVariableIfMultiline(alignAttributesPref);
				break;
			}
		}
		
		
		return xmlnsFormatter;
	}

	/**
	 * A null suggested prefix yields "", which makes the tag unprefixed; otherwise the prefix ends
	 * in a colon, e.g. "mx" becomes "mx:".
	 */
	private String getPrefixForClass ( INamespaceHelper helper , String fullyQualifiedClassName )
	{	
		XMLName name = helper.getTagForClass(fullyQualifiedClassName);
		String prefix = getNamespacePrefix(name.getXmlNamespace());
		prefix  = (prefix==null || prefix.length()==0) ?  "" : prefix + ":";  //$NON-NLS-1$//$NON-NLS-2$
		
		return prefix ;
	}
	
	/**
	 * returns application template id specific to the project type Desktop Application, Web Application, Mobile Application
	 * returns null for non-supported project types
	 */
	@Override
	public String getMainApplicationTemplateIdOfSupportedProject(
			IActionScriptProject project) {
		// AIR projects get an application template only when their main file is .mxml; if it is
		// not, null is returned, as it is for other project types.
		if (project instanceof IApolloProject) {
			IApolloProject apolloProject = (IApolloProject) project;

			if (apolloProject.getProjectSettings().getMainApplicationPath()
					.toOSString().endsWith(".mxml")) //$NON-NLS-1$
			{
				// if application type is mobile select mobile template else
				// select desktop template
				if (apolloProject.isDesktopProject()) {
					return "com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application"; //$NON-NLS-1$
				} else {
					return "com.adobe.flexide.mxml.core.filetemplates.new_mxml_mobile_application"; //$NON-NLS-1$
				}
			}
		} else if (project instanceof IFlexProject) {
			// Flex web projects get the Flash Catalyst template when the compatibility check is
			// on.
			if(project.getProjectSettings().isValidateFlashCatalystCompatibility())
				return "com.adobe.flexide.mxml.core.filetemplates.new_mxml_flashcatalyst_web_application"; //$NON-NLS-1$
			else
				return "com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application"; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Returns true if this filetemplate type corresponds to the MXML file templates wizard
	 */
	@Override
	public boolean isProviderTemplateType(String templateId)
	{
		if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_mobile_application") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_flashcatalyst_web_application") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_skin") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.spark_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.spark_dg_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.halo_dg_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.halo_tree_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.halo_adg_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.mobile_icon_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.multi_image_mobile_icon_itemrenderer")) //$NON-NLS-1$
		{
			return true;
		}
		
		return false;
	}

	@Override
	protected String getDefaultTemplateText(String templateId, IActionScriptProject project,IFileTemplatesParameterTable parameterTable) {		
		
		String lineSep = EditorUtility.getWorkspaceOrSystemLineDelimiter();

		// {0} is the root tag name and {1} the wizard attributes, both placed under the mx prefix.
		// For example, "Application" with an empty {1} gives <mx:Application xmlns:mx="...">.
		String defaultTemplateText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + lineSep + "<mx:{0} xmlns:mx=\"http://www.adobe.com/2006/mxml\"{1}>" + lineSep + lineSep + "</mx:{0}>"; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		
		// This assumes the wizard always supplies attributes; a null value throws here, unlike in
		// getPreDefinedVariablesWithValues.
		String wizardAttributes = ((String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes")).trim(); //$NON-NLS-1$
		// {1} follows the xmlns attribute directly, so attributes are set off by a space
		wizardAttributes = wizardAttributes.length()>0 ? " " + wizardAttributes : ""; //$NON-NLS-1$ //$NON-NLS-2$
		
		if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application")) //$NON-NLS-1$
		{ 
			return MessageFormat.format(defaultTemplateText, "WindowedApplication",wizardAttributes); //$NON-NLS-1$
		}
		else if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application")) //$NON-NLS-1$
		{  
			return MessageFormat.format(defaultTemplateText, "Application",wizardAttributes); //$NON-NLS-1$
		}
		else if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_skin")) //$NON-NLS-1$
		{  
			Object container_tag_obj = parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.container_tag"); //$NON-NLS-1$
			
			if(container_tag_obj!=null)
			{
				if (container_tag_obj instanceof TagInfo) {
					return MessageFormat.format(defaultTemplateText,
							((TagInfo) container_tag_obj).getName(),
							wizardAttributes);
				} else
					return MessageFormat.format(defaultTemplateText,
							container_tag_obj.toString(), wizardAttributes);
			}
			else
			{
				// With no container, {0} is empty and the tags come out as "<mx: ...>".
				return MessageFormat.format(defaultTemplateText,"",wizardAttributes); //$NON-NLS-1$
			}
		}
		else if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module")) //$NON-NLS-1$
		{  
			return MessageFormat.format(defaultTemplateText, "Module", wizardAttributes); //$NON-NLS-1$
		}
		else if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.spark_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.spark_dg_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.halo_dg_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.halo_tree_itemrenderer") || //$NON-NLS-1$
				templateId.equals("com.adobe.flexide.mxml.core.filetemplates.halo_adg_itemrenderer")) //$NON-NLS-1$
		{
			Object container_tag_obj = parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.container_tag"); //$NON-NLS-1$
			
			if(container_tag_obj!=null)
			{
				if (container_tag_obj instanceof TagInfo) {
					return MessageFormat.format(defaultTemplateText, ((TagInfo) container_tag_obj).getName(),wizardAttributes);
				} else
					return MessageFormat.format(defaultTemplateText,container_tag_obj.toString(), wizardAttributes);
			}
			else
			{
				return MessageFormat.format(defaultTemplateText,"",wizardAttributes); //$NON-NLS-1$
			}
		}
		else
		{
			return ""; //$NON-NLS-1$
		}		
	}
	
	private String updateWizardAttributesWithDefaultLayoutValues(String templateId,IActionScriptProject project, String wizardAttributes)
	{
		String layoutDefaultValue = ""; //$NON-NLS-1$
		String FLEX3_DEFAULT_LAYOUT = "absolute"; //$NON-NLS-1$
		
		// Any text containing "layout", even inside another attribute name, counts as a layout the
		// user already chose, so no default is added.
		if (!wizardAttributes.contains("layout"))//$NON-NLS-1$
		{
			if(templateId.equals("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application")) //$NON-NLS-1$
			{
				// isFlex4Layout is an instance field, so a value set by an earlier call carries
				// over into templates that are not web applications.
				if (MXMLVersion.MXML_2009.isEquivalent(project.getProjectSettings().getFlexSDK().getVersion()) && !project.isSDK4MXOnlyProject()) 
				{
					isFlex4Layout = true;
				}
				else 
				{
					isFlex4Layout = false;
					layoutDefaultValue = FLEX3_DEFAULT_LAYOUT;
				}
			}
			if(layoutDefaultValue.length()>0 && !isFlex4Layout) //appends layout FLEX3_DEFAULT_LAYOUT (absolute layout) only to Application tag (Flex 3 Web Application).
			{
				if(wizardAttributes.trim().length()>0)
					wizardAttributes += " "; //$NON-NLS-1$
				wizardAttributes += "layout=\"" + layoutDefaultValue + "\""; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				// no default layout attribute is added here
				wizardAttributes.replaceAll("layout", "");//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		return wizardAttributes;
	}
	
	private String getNamespacePrefix(String namespace) {
		return NamespaceUtils.getSuggestedPrefixForNamespace(namespace);
	}
	
	@Override
	protected String applyAutoIndentation(String content,Position position){
		IFlexDocument fdoc = new MXMLDocument(content);
		try{
			MXMLAutoIndent autoIndent = new MXMLAutoIndent();
			// Reindents every line of the generated text; on failure the text is returned with its
			// indentation unchanged.
			autoIndent.correctIndentation(fdoc, 0, fdoc.getNumberOfLines()-1);
		}catch (BadLocationException e){
			MXMLCorePlugin.log(e.getLocalizedMessage(), e);
			return content;
		}
		return fdoc.get();
	}

}

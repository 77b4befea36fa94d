/*
 * Builds the root attributes and extra child tags for a new MXML component from the user's width,
 * height and layout choices, and lists the layout values offered for the chosen superclass.
 * updateLayoutType recomputes, at each entry point, whether the superclass is a Spark component
 * and whether it has a layout property, because the class model's superclass can change after the
 * project is set. During generation, the inherited parameter table calls getExtraAttrs and then
 * getExtraTags. For Spark components the layout becomes a nested layout element plus any namespace
 * declaration it needs; otherwise it becomes a plain layout attribute.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class MXMLComponentContentGenerator extends MXMLFileContentGenerator
		implements IMXMLComponentContentGenerator {

	/**
	 * Raw size text as entered: null means unset and makes hasWidth and hasHeight return false,
	 * while an empty string counts as set but still writes no attribute.
	 */
	private String fWidth = null;
	private String fHeight = null;
	/**
	 * Layout chosen by the user: for Spark components it is resolved as a class name, otherwise it
	 * is written verbatim as the layout attribute.
	 */
	private String fLayout = null;
	/**
	 * Both flags are cached by updateLayoutType and stay stale until it runs again.
	 */
	private boolean fIsSparkComponent;
	private boolean fHasLayoutProperty;

	/**
	 * Uses the component template id and a fresh class model that reports .mxml as its extension.
	 */
	public MXMLComponentContentGenerator() {
		super(
				"com.adobe.flexide.mxml.core.filetemplates.new_mxml_component",
				new MXMLFileContentGenerator.MXMLClassModel());
	}

	public MXMLComponentContentGenerator(String templateId) {
		super(templateId, new MXMLFileContentGenerator.MXMLClassModel());
	}

	public MXMLComponentContentGenerator(ActionScriptClassModel model) {
		super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component",
				model);
	}

	public MXMLComponentContentGenerator(String templateId,
			ActionScriptClassModel model) {
		super(templateId, model);
	}

	@Override
	public String generateFileContent() {
		// The project is loaded through the code model load service first, because the layout
		// queries reached from super.generateFileContent ask the code model project.
		CMLoadServiceProvider.getLoadService().loadProject(getProject());
		return super.generateFileContent();
	}

	@Override
	protected String getExtraAttrs() {
		// Refresh the Spark flags so that a superclass changed since setProject is taken into
		// account.
		updateLayoutType();
		String rootAttrs = super.getExtraAttrs();

		if (hasLayout()) {
			String layoutString = getLayout();
			// Spark components get no layout attribute here, only a namespace declaration for the
			// layout class; the layout element itself is built by getExtraTags.
			if (fIsSparkComponent) {
				PrefixMap prefixMap = new PrefixMap();
				// A fresh, empty prefix manager, separate from the shared one returned by
				// getPrefixManager.
				PrefixManager prefixManager = new PrefixManager(prefixMap);
				INamespaceHelper nsHelper = NamespaceUtils
						.createHelper(getProject());
				XMLName name = null;
				try {
					name = nsHelper.getTagForClass(getLayout());
				} catch (IllegalArgumentException e) {
					// An invalid class name leaves the name unset.
				}
				String prefix = null;
				if (name != null) {
					prefix = prefixManager.getExistingPrefix(name
							.getXmlNamespace());
					// The Spark library namespace gets no declaration; any other namespace without
					// an existing prefix gets a new unused prefix and an xmlns attribute binding
					// that prefix to it.
					if (prefix == null
							&& !name.getXmlNamespace().equals(
									"library://ns.adobe.com/flex/spark")) {
						prefix = prefixManager.createUnusedPrefix(name
								.getXmlNamespace(), getActionScriptProject().getProject());
						rootAttrs += " xmlns:" + prefix + "=\""
								+ name.getXmlNamespace() + "\"";
					}
				}
			} else if (layoutString.length() > 0) {
				rootAttrs += " layout=\"" + layoutString + "\"";
			}
		}

		// Both sizes are clamped to 0..3000, or to 0..100 for percentages; a null or empty result
		// leaves the attribute out.
		String widthString = limitNumber(getWidth(), 0, 3000);
		String heightString = limitNumber(getHeight(), 0, 3000);

		if (widthString != null && !widthString.equals("")) {
			rootAttrs = rootAttrs + " width=\"" + widthString + "\"";
		}

		if (heightString != null && !heightString.equals("")) {
			rootAttrs = rootAttrs + " height=\"" + heightString + "\"";
		}

		return rootAttrs;
	}

	/**
	 * Returns null for null or empty input so that the caller omits the attribute; unparsable text
	 * falls back to the lower bound as a string.
	 */
	private String limitNumber(String number, int lowerBound, int upperBound) {
		if (null == number || 0 == number.length()) {
			// Treat an empty string as a legal value (the user doesn't
			// want a width attribute in that case.
			return null;
		}

		// Percent values keep their suffix when in range: "150%" becomes "100%", "50%" is returned
		// as given, "-5%" becomes "0" without a suffix, and "abc%" becomes the lower bound.
		if (number.endsWith("%")) {
			String stripped = number.substring(0, number.length() - 1);
			try {
				int i = Integer.parseInt(stripped);
				if (i > 100) {
					return "100%";
				} else if (i < 0) {
					return "0";
				}
				// in-range
				return number;
			} catch (NumberFormatException e) {
				Integer defaultValue = new Integer(lowerBound);
				return defaultValue.toString();
			}
		}

		// Not a percentage - check bounds
		int i;
		// With bounds 0 and 3000, "5000" gives "3000", "-1" gives "0", and "wide" or "12.5" gives
		// "0" because parseInt accepts only whole integers.
		try {
			i = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			Integer defaultValue = new Integer(lowerBound);
			return defaultValue.toString();
		}

		if (i < lowerBound) {
			Integer defaultValue = new Integer(lowerBound);
			return defaultValue.toString();

		} else if (i > upperBound) {
			Integer defaultValue = new Integer(upperBound);
			return defaultValue.toString();
		}

		// in-range
		return number;
	}

	@Override
	protected String getExtraTags() {
		// Refresh the flags so that the check below reflects the current superclass.
		updateLayoutType();
		String superValue = super.getExtraTags();
		StringBuilder buf = new StringBuilder(superValue);

		// A layout block is added only for a Spark superclass that has a layout property, and only
		// if both the layout and the superclass resolve to tags; getTagInfo returns null for a
		// null or empty layout, so an unset layout adds nothing.
		if (fIsSparkComponent && fHasLayoutProperty) {
			TagInfo layoutValueTag = getTagInfo(fLayout);
			String superclass = getActionScriptClassModel()
					.getSuperClassName();
			TagInfo parentTag = getTagInfo(superclass);

			if (layoutValueTag != null && parentTag != null) {

				// The layout element's prefix defaults to the suggested Spark prefix, and
				// getPrefix replaces it only for namespaces ending in *.
				String layoutValuePrefix = NamespaceUtils
						.getSuggestedPrefixForNamespace("library://ns.adobe.com/flex/spark");
				layoutValuePrefix = getPrefix(layoutValueTag.getNamespaceURL(),
						layoutValuePrefix);

				// Emits three lines: the opening layout element in the superclass tag's prefix,
				// the empty layout class element, then the closing layout element.
				buf.append(LINE_SEPARATOR);
				buf.append("<");
				buf.append(parentTag.getNamespacePrefix());
				buf.append(":");
				buf.append("layout");
				buf.append(">");

				buf.append(LINE_SEPARATOR);

				buf.append("<");
				buf.append(layoutValuePrefix);
				buf.append(":");
				buf.append(layoutValueTag.getName());
				buf.append("/");
				buf.append(">");

				buf.append(LINE_SEPARATOR);

				buf.append("<");
				buf.append("/");
				buf.append(parentTag.getNamespacePrefix());
				buf.append(":");
				buf.append("layout");
				buf.append(">");
			}
		}
		return buf.toString();
	}

	/**
	 * A namespace URI ending in * gets a newly created unused prefix from the shared prefix
	 * manager for the project; any other URI keeps the prefix passed in.
	 */
	protected String getPrefix(String nsURI, String prefix) {
		if (nsURI.endsWith("*")) {
			return getPrefixManager().createUnusedPrefix(nsURI,
					getActionScriptProject().getProject());
		}
		return prefix;
	}

	public String getHeight() {
		return fHeight;
	}

	public String getLayout() {
		return fLayout;
	}

	public String getWidth() {
		return fWidth;
	}

	/**
	 * Reports only whether a value was set, so an empty string still returns true.
	 */
	public boolean hasHeight() {
		if (fHeight != null)
			return true;
		return false;
	}

	public boolean hasLayout() {
		if (fLayout != null)
			return true;
		return false;
	}

	public boolean hasWidth() {
		if (fWidth != null)
			return true;
		return false;
	}

	public void setHeight(String height) {
		fHeight = height;
	}

	public void setLayout(String layout) {
		fLayout = layout;
	}

	public void setWidth(String width) {
		fWidth = width;
	}

	@Override
	public void setProject(IProject project) {
		// Runs after the base class has stored the project and rebuilt its prefix manager, so the
		// cached flags reflect the new project.
		super.setProject(project);
		updateLayoutType();
	}

	/**
	 * Asks MXMLQueries, using the code model project, whether the class model's superclass is a
	 * Spark component and whether it has a layout property.
	 */
	private void updateLayoutType() {
		com.adobe.flexbuilder.codemodel.project.IProject project = getCMProject();
		String baseComponent = getActionScriptClassModel()
				.getSuperClassName();
		fIsSparkComponent = MXMLQueries.isSparkComponent(baseComponent,
				project);
		fHasLayoutProperty = MXMLQueries.hasLayout(baseComponent, project);
	}
	
	/**
	 * Spark superclasses get every Spark layout from MXMLQueries; other superclasses get the
	 * default values declared for the layout attribute of their tag in the project's tagInfo
	 * index.
	 */
	public Collection<String> getLayoutValues() {
		updateLayoutType();

		// if the superclass is empty don't get the attribute info
		String superclass = getActionScriptClassModel()
				.getSuperClassName();
		com.adobe.flexbuilder.codemodel.project.IProject project = getCMProject();
		// Without a non-blank superclass or a code model project, there is nothing to look up.
		if (superclass == null || superclass.trim().length() == 0
				|| project == null)
			return Collections.emptyList();

		List<String> values = new ArrayList<String>();

		if (fIsSparkComponent) {
			return MXMLQueries
					.getAllSparkLayouts(superclass, project);
		}

		// pull out the tagAttribute for attribute "layout" to get the enum
		// values
		ITagInformationIndex tagInformationIndex = (ITagInformationIndex) project
				.getIndex("tagInfo");

		if (tagInformationIndex != null) {
			// The tag information lookups run while holding the shared code model lock object.
			synchronized (CMFactory.getLockObject()) {
				INamespaceHelper helper = NamespaceUtils
						.createHelper(getProject());
				XMLName name = null;
				try {
					name = helper.getTagForClass(superclass);
				} catch (IllegalArgumentException e) {
					// An invalid class name leaves the name unset.
				}
				// A superclass with no mapped tag or no tag information yields an empty list, and
				// so does a tag that lacks a layout attribute.
				if (name == null) {
					return Collections.emptyList();
				}
				ITagInformation tagInformation = tagInformationIndex
						.getTagInformation(name.toCompilerName(), new DefaultMXMLProvider(
								project));

				if (tagInformation == null) {
					return Collections.emptyList();
				}
				ITagAttribute tagAttribute = tagInformation
						.getTagAttribute("layout");
				if (tagAttribute != null) {
					Collections.addAll(values, tagAttribute
							.getDefaultValues());
				}
			}
			return values;
		}

		// Reached when the project has no tagInfo index.
		return Collections.emptyList();
	}

	/**
	 * Always 0; no cursor position is computed here.
	 */
	public int getCursorOffset() {
		return 0;
	}
}

/*
 * Loads the component description XML for one class path entry and exposes it together with that
 * entry. The constructor reads design.xml through the inherited readXmlFile. readHardcodedXmlFile
 * maps an SWC that lies inside the project's SDK to a bundled description file, chosen by the SWC
 * file name and the SDK version, and localizes it with a matching properties file. getConfigFolder
 * and getPropertiesFileName give the base reader the bundled folder and the properties name, and
 * handleError logs parse failures.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.components.IDesign;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;
import org.w3c.dom.Document;

/**
 * This class holds a reference to the design.xml of a class path entry.
 * For the built-in SDK libraries a hardcoded component description is used.
 */

public class Design extends SWCXMLFileReader implements IDesign
{
    /**
     * Folder of the bundled description files named by the constants below, handed to the base
     * reader by getConfigFolder.
     */
    private static final String CONFIG_FOLDER = "$nl$/resources/design";

    // The file names for component descriptions of the built-in framework components
    private static final String FLEX_SDK3_FRAMEWORK_COMPONENTS = "framework.xml";
    private static final String FLEX_SDK4_FRAMEWORK_COMPONENTS = "framework4.xml";
    private static final String FLEX_SDK45_FRAMEWORK_COMPONENTS = "framework45.xml";
    private static final String FLEX_SDK45_MX_COMPONENTS = "mx45.xml";
    private static final String FLEX_SDK4_GUMBO_COMPONENTS = "flex4.xml";
    private static final String FLEX_SDK45_CHART_COMPONENTS = "charts.xml";
    private static final String FLEX_SDK45_ADG_COMPONENTS = "advancedgrids.xml";
    private static final String FLEX_SDK3_CHART_COMPONENTS = "datavisualization.xml";
    private static final String FLEX_SDK4_CHART_COMPONENTS = "datavisualization4.xml";
    private static final String FLEX_SDK3_AIRFRAMEWORK_COMPONENTS = "airframework.xml";
    private static final String FLEX_SDK4_AIRFRAMEWORK_COMPONENTS = "airframework4.xml";
    private static final String FLEX_SDK4_UTILITIES_COMPONENTS = "utilities.xml";
    private static final String FLEX_SDK4_MOBILE_COMPONENTS = "mobile.xml";
    private static final String DESIGN_DOT_XML = "design.xml";
    private static final String DESIGN_DOT_PROPERTIES = "design.properties";

    /**
     * Read once in the constructor and never replaced, so a changed library file needs a new
     * Design, which DesignManager creates when the file timestamp moves.
     */
    private Document m_designXml;
    private String m_source;
    private IClassPathEntry m_entry;

    protected Design(IClassPathEntry entry)
    {
        // Only the two entry kinds DesignManager accepts, codes 3 and 5, may be wrapped; the check
        // runs only when assertions are enabled.
        assert DesignManager.isValidDesignKind(entry.getKind());

        m_entry = entry;
        m_designXml = readXmlFile(entry, DESIGN_DOT_XML);
    }

    public Document getDesignXml()
    {
        return m_designXml;
    }

    public String getSource()
    {
        // Falls back to the design.xml name whenever m_source holds nothing.
        if (m_source != null)
            return m_source;
        else
            return DESIGN_DOT_XML;
    }

    public IClassPathEntry getClassPathEntry()
    {
        return m_entry;
    }

    @Override
    protected Document readHardcodedXmlFile(IClassPathEntry entry)
    {
        // The method returns null, meaning no bundled description, in four cases: the entry has no
        // project settings, there is no SDK, the SWC lies outside the SDK, or the file name
        // matches none of the cases below.
        IActionScriptProjectSettings context = entry.getContext();
        if (null == context)
            return null;

        IFlexSDK flexSDK = context.getFlexSDK();
        if (null == flexSDK)
            return null;

        IPath sdkLocation = flexSDK.getLocation();
        IPath absoluteSwcPath = entry.getResolvedPath();
        // Expresses the SWC location relative to the SDK folder so that the next check can tell
        // whether the SWC belongs to the SDK.
        IPath relativeSwcPath = PathUtils.absoluteToRelative(absoluteSwcPath, sdkLocation);

        // is it within the SDK?
        if (relativeSwcPath.isAbsolute())
            return null;

        // Only the last path segment selects a case, so any path ending in spark.swc takes the
        // spark branch wherever it sits inside the SDK.
        String swcFilename = absoluteSwcPath.lastSegment();

        Version sdkVersion = flexSDK.getVersion();
        String xmlFile = null;
        String propertiesFilename = null;

        // Each case pairs a description file with a properties file made by swapping the .xml
        // suffix, e.g. flex4.xml becomes flex4.properties; several cases reuse the properties file
        // of a different description.
        if ("spark.swc".equals(swcFilename))
        {
            xmlFile = FLEX_SDK4_GUMBO_COMPONENTS;
            propertiesFilename = FLEX_SDK4_GUMBO_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("airspark.swc".equals(swcFilename))
        {
            xmlFile = FLEX_SDK4_AIRFRAMEWORK_COMPONENTS;
            propertiesFilename = FLEX_SDK3_AIRFRAMEWORK_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("framework.swc".equals(swcFilename))
        {
            // An SDK at or above FLEX_VERSION_450 gets framework45.xml; below that, major version
            // 3 gets framework.xml and any other major gets framework4.xml. The properties line
            // after the else runs in every branch, giving framework.properties.
            if(sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
                xmlFile = FLEX_SDK45_FRAMEWORK_COMPONENTS;
            else
            xmlFile = sdkVersion.getMajor() == 3 ? FLEX_SDK3_FRAMEWORK_COMPONENTS : FLEX_SDK4_FRAMEWORK_COMPONENTS;
            propertiesFilename = FLEX_SDK3_FRAMEWORK_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("mx.swc".equals(swcFilename))
        {
            xmlFile = FLEX_SDK45_MX_COMPONENTS;
            propertiesFilename = FLEX_SDK3_FRAMEWORK_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("datavisualization.swc".equals(swcFilename))
        {
            // Major version 3 gets datavisualization.xml and any other major gets
            // datavisualization4.xml, both with datavisualization.properties.
            xmlFile = (sdkVersion.getMajor() == 3) ? FLEX_SDK3_CHART_COMPONENTS : FLEX_SDK4_CHART_COMPONENTS;
            propertiesFilename = FLEX_SDK3_CHART_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("charts.swc".equals(swcFilename))
        {
            xmlFile = FLEX_SDK45_CHART_COMPONENTS;
            propertiesFilename = FLEX_SDK3_CHART_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("advancedgrids.swc".equals(swcFilename))
        {
            xmlFile = FLEX_SDK45_ADG_COMPONENTS;
            propertiesFilename = FLEX_SDK3_CHART_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("airframework.swc".equals(swcFilename))
        {
            // Only major version 3 gets a description here; for any other version xmlFile stays
            // null and the method returns null.
            if (sdkVersion.getMajor() == 3)
            {
                xmlFile = FLEX_SDK3_AIRFRAMEWORK_COMPONENTS;
                propertiesFilename = FLEX_SDK3_AIRFRAMEWORK_COMPONENTS.replaceAll("\\.xml$", ".properties");
            }
        }
        else if ("utilities.swc".equals(swcFilename)
         || "authoringsupport.swc".equals(swcFilename))
        {
            // Two different SWC names share the utilities description and properties.
            xmlFile = FLEX_SDK4_UTILITIES_COMPONENTS;
            propertiesFilename = FLEX_SDK4_UTILITIES_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }
        else if ("mobilecomponents.swc".equals(swcFilename))
        {
            xmlFile = FLEX_SDK4_MOBILE_COMPONENTS;
            propertiesFilename = FLEX_SDK4_MOBILE_COMPONENTS.replaceAll("\\.xml$", ".properties");
        }

        Document retval;
        // With no matching case there is nothing to read, so null is returned without calling
        // readAndLocalizeXmlFile.
        if (xmlFile != null)
        {
            retval = readAndLocalizeXmlFile(xmlFile, propertiesFilename);
        }
        else
        {
            retval = null;
        }
        return retval;
    }

    @Override
    protected String getConfigFolder()
    {
        return CONFIG_FOLDER;
    }

    @Override
    protected String getPropertiesFileName()
    {
        return DESIGN_DOT_PROPERTIES;
    }

    @Override
    public void handleError(String source, Exception caught)
    {
        // Logs the failing source together with the exception and does not rethrow.
        GlobalLog.log("Couldn't parse component configuration file " + source, caught);
    }
}

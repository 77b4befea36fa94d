/*
 * Turns each application's source descriptor (xxxx-app.xml) into generated launch descriptors for
 * run and debug mode. build walks the given application paths, checks that the source descriptor
 * exists and targets an AIR version no older than the SDK's, optionally validates it, then calls
 * generateXmlFile for each mode whose output SWF the context reports. generateXmlFile parses the
 * source, rewrites the tree through alterXmlTree, writes the destination as a derived file and
 * then copies the referenced icons beside it. Problems found along the way go to the shared
 * context's logError, so a bad application does not stop the others.
 */
package com.adobe.flexbuilder.project.air.build;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ApolloXMLBuilder
{
    /**
     * Supplies the project, the output SWF files and the output container, and receives every
     * error; the same instance serves all applications in a build.
     */
    private IApolloXMLBuilderContext context;

    /**
     * Constructor
     * @param context
     */
    public ApolloXMLBuilder(IApolloXMLBuilderContext context)
    {
        this.context = context;
    }

    /**
     * Wraps project.validateAppXML so SafeRunner can catch anything it throws; the exception goes
     * to handleException, which only logs it, so a validation failure never stops descriptor
     * generation.
     */
    private class ValidationRunner implements ISafeRunnable
    {
        private IFile app;

        private IApolloXMLBuilderContext2 context;

        private IApolloActionScriptProject project;

        public ValidationRunner(IApolloActionScriptProject project, IFile application,
                IApolloXMLBuilderContext2 context)
        {
            this.project = project;
            this.app = application;
            this.context = context;
        }

        public void handleException(Throwable exception)
        {
            GlobalLog.log(
                    "Info (Safe to ignore): Exception while validating application descriptor", exception); //$NON-NLS-1$
        }

        public void run() throws Exception
        {
            project.validateAppXML(app, context);
        }
    }

    /**
     * @return IApolloActionScriptProject
     */
    public IApolloActionScriptProject getProject()
    {
        // Read from the context on each call rather than cached in this builder.
        return context.getApolloProject();
    }

    /**
     * Generate the launch application descriptors for all applications in the target project
     * @throws CoreException 
     */
    public void build(IPath[] applications, IProgressMonitor monitor) throws CoreException
    {
        IApolloActionScriptProject project = getProject();

        IPath app;
        IFile appFile;
        IFile srcAppXml;
        IFile runAppXml;
        IFile dbgAppXml;
        Version appVersion;
        Version sdkVersion;

        // Each application is handled on its own: a continue skips only that application, so one
        // broken descriptor doesn't block the rest.
        for (int i = 0; i < applications.length; i++)
        {
            app = applications[i];
            appFile = project.getMainSourceContainer().getFile(app);

            // An application whose main source file no longer exists is skipped without any
            // marker.
            if (!appFile.exists())
            {
                continue;
            }

            srcAppXml = project.getSourceApplicationXml(app);
            if (!srcAppXml.exists())
            {
                // The marker goes on the application file because the descriptor it names does not
                // exist to carry it.
                context.logError(appFile, formatString("BuildError.MissingSrcXml", srcAppXml.getName())); //$NON-NLS-1$
                continue;
            }

            // Stays true unless the run-mode step fails; the debug descriptor is generated only
            // while it is true. When no release SWF is reported the run step is skipped and debug
            // still proceeds.
            boolean buildSuceeded = true;

            // The AIR version targeted by the application descriptor (xxxx-app.xml)
            // must not be older than the SDK's AIR version
            IPath relativePath = project.makeSourceRelativePath(appFile);
            appVersion = project.getAirVersion(relativePath);
            sdkVersion = project.getAirSDKVersion();

            // compareTo orders by major, minor and micro, so a descriptor targeting 2.5 against an
            // SDK at 2.6 is rejected and neither descriptor is generated for that application.
            if (appVersion.compareTo(sdkVersion) < 0)
            {
                String appVersionString = appVersion.toString();
                // Trims a zero micro for the message: Version(2, 6, 0) prints as "2.6.0", and
                // cutting the last two characters gives "2.6".
                if (appVersion.getMicro() == 0)
                {
                    appVersionString = appVersionString.substring(0, appVersionString.length() - 2);
                }

                String sdkVersionString = sdkVersion.toString();
                if (sdkVersion.getMicro() == 0)
                {
                    sdkVersionString = sdkVersionString.substring(0, sdkVersionString.length() - 2);
                }

                context.logError(srcAppXml, Messages.formatString("ApolloXMLBuilder.invalidTargetAIRVersion", //$NON-NLS-1$
                        new String[] { appVersionString, sdkVersionString }));
                continue;
            }

            // Validate the application descriptor; failures are only logged
            if (context instanceof IApolloXMLBuilderContext2)
            {
                // Validation needs the extended context; with a plain context it is skipped, and
                // its result never changes what gets generated.
                SafeRunner.run(new ValidationRunner(project, appFile,
                        (IApolloXMLBuilderContext2) context));
            }

            // ------------------------------------------
            // This builds RUN mode by default (non-debug)
            // ------------------------------------------
            if (context.getOutputReleaseSWFFile(appFile) != null)
            {
                // Run mode is produced only when the context reports a release SWF; a null return
                // skips it entirely.
                runAppXml = project.getLaunchApplicationXml(LaunchMode.RUN, app,
                        context.getOutputContainer());

                // A destination resolving to the source's own location would overwrite the
                // author's descriptor, so it is reported and also blocks the debug step.
                if (runAppXml.getLocation().equals(srcAppXml.getLocation()))
                {
                    buildSuceeded = false;
                    context.logError(srcAppXml, Messages.getString("ApolloXMLBuilder.appXMLOverlap")); //$NON-NLS-1$
                }
                else if (!runAppXml.exists()
                        || runAppXml.getLocalTimeStamp() < srcAppXml.getLocalTimeStamp())
                {
                    // Regenerated only when missing or older than the source, so an unchanged
                    // source is not rewritten on every build; the result decides whether debug
                    // mode runs.
                    buildSuceeded = generateXmlFile(appFile, srcAppXml, runAppXml, false);
                }
            }

            // ------------------------------------------
            // This builds DEBUG mode
            // ------------------------------------------
            if (context.getOutputDebugSWFFile(appFile) != null && buildSuceeded)
            {
                // Debug follows the same timestamp rule, but its result is ignored because nothing
                // comes after it.
                dbgAppXml = project.getLaunchApplicationXml(LaunchMode.DEBUG, app,
                        context.getOutputContainer());

                if (!dbgAppXml.exists()
                        || dbgAppXml.getLocalTimeStamp() < srcAppXml.getLocalTimeStamp())
                {
                    generateXmlFile(appFile, srcAppXml, dbgAppXml, true);
                }
            }
        }
    }

    /**
     * This will transform the source app xml to be in the correct location, and
     * insert any required elements into the XML
     */
    private boolean generateXmlFile(IFile application, IFile srcAppXml, IFile destAppXml,
            boolean isDebug)
    {
        // Returns false after putting a marker on the source descriptor for any failure;
        // exceptions not handled below are written to the core log and reported as a generic
        // error.
        try
        {
            Document document = null;
            InputStream contents = srcAppXml.getContents();
            try
            {
                document = XMLUtil.toDocument(contents);
            }
            catch (CoreException e)
            {
                // Parse failures arrive as CoreException and are reported as a syntax error on the
                // source descriptor.
                context.logError(srcAppXml, Messages.getString("BuildError.XmlSyntaxError")); //$NON-NLS-1$
                return false;
            }
            finally
            {
                // Closed in finally so the source stream is released whether parsing succeeds or
                // fails.
                closeStream(contents);
            }

            try
            {
                // The tree is altered in memory first; if alterXmlTree throws, nothing is written
                // and any older destination stays as it was.
                alterXmlTree(application, document, isDebug);
                InputStream output = XMLUtil.toInputStream(document, 4);
                if (destAppXml.exists())
                {
                    // An existing destination is replaced with force and local history kept;
                    // otherwise it is created with force.
                    destAppXml.setContents(output, true, true, null);
                }
                else
                {
                    destAppXml.create(output, true, null);
                }
                closeStream(output);
                // Marked derived so the generated descriptor is treated as build output rather
                // than source.
                destAppXml.setDerived(true);

                // Icons are copied only after the descriptor is written, so an icon failure
                // returns false while the new descriptor stays on disk.
                boolean iconSuccess = copyIcons(document, srcAppXml, destAppXml);
                if (!iconSuccess)
                {
                    return false;
                }
            }
            catch (AlterXmlException e)
            {
                context.logError(srcAppXml, e.getMessage());
                return false;
            }
        }
        catch (Exception e)
        {
            FlexProjectCore.log("Error generating application.xml", e); //$NON-NLS-1$
            context.logError(srcAppXml, Messages.getString("BuildError.UnknownError")); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Copies each icon named in the descriptor from beside the source descriptor to the same
     * relative path beside the generated one. The XPath picks children of /application/icon whose
     * names start with image, such as image16x16. Icons already at the destination are left alone,
     * and empty paths or paths that don't resolve to a file next to the source are skipped without
     * a message. Returns false only when the XPath or a copy fails, after logging on the source
     * descriptor.
     */
    private boolean copyIcons(Document document, IFile srcAppXml, IFile destAppXml)
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try
        {
            NodeList iconNodes = (NodeList) xpath.evaluate(
                    "/application/icon/*[starts-with(name(), 'image')]", document, //$NON-NLS-1$
                    XPathConstants.NODESET);
            for (int i = 0; i < iconNodes.getLength(); i++)
            {
                Node iconNode = iconNodes.item(i);
                if (iconNode.getTextContent() != null)
                {
                    Path iconPath = new Path(iconNode.getTextContent());
                    if (!iconPath.isEmpty())
                    {
                        IFile destIcon = destAppXml.getParent().getFile(iconPath);
                        if (!destIcon.exists())
                        {
                            IResource srcIcon = srcAppXml.getParent().findMember(iconPath);
                            if (srcIcon != null && srcIcon.getType() == IResource.FILE)
                            {
                                // With force false the copy throws a CoreException if the
                                // workspace is out of sync with the file system; that is caught
                                // below and reported.
                                srcIcon.copy(destIcon.getFullPath(), false, null);
                                destIcon.setDerived(true);
                            }
                        }
                    }
                }
            }

            return true;
        }
        catch (XPathExpressionException e)
        {
            context.logError(
                    srcAppXml,
                    new StringBuilder(String.valueOf(Messages.getString("ApolloXMLBuilder.iconCopyError"))).append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
            return false;
        }
        catch (CoreException e)
        {
            context.logError(
                    srcAppXml,
                    new StringBuilder(String.valueOf(Messages.getString("ApolloXMLBuilder.iconCopyError"))).append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Requires the document root to be an application element: getElementsByTagName lists elements
     * in document order, so item 0 is the root when it has that name, and the parent check rejects
     * an application nested under another root. For non-desktop debug builds the id and name get
     * suffixes; then the single content element is pointed at the mode's output SWF.
     */
    private void alterXmlTree(IFile application, Document document, boolean isDebug)
            throws AlterXmlException
    {
        NodeList appTags = document.getElementsByTagName("application"); //$NON-NLS-1$
        if (appTags.getLength() != 0 && appTags.item(0).getParentNode().equals(document))
        {
            // Non-desktop debug builds get a distinct application id and name
            if (isDebug && !getProject().isDesktopProject())
            {
                // Example: id my.app becomes my.app.debug, and name App becomes App-debug.
                appendToItemValue(appTags, "id", ".debug");
                appendToAppNameValue(appTags, "-debug");
            }

            // Searches all descendants of the root, not just direct children, so exactly one
            // content element anywhere under application is required; zero or two raise an
            // AlterXmlException that ends up as a marker on the source descriptor.
            NodeList rootContentElems = ((Element) appTags.item(0)).getElementsByTagName("content");

            if (rootContentElems.getLength() != 1)
            {
                throw new AlterXmlException(formatString("BuildError.ExpectedSingleTag", "content")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            Element rootContentElem = (Element) rootContentElems.item(0);
            // Picks the SWF matching the mode; only its file name, not its path, is written into
            // content.
            IFile outputSwf = isDebug ? context.getOutputDebugSWFFile(application) : context
                    .getOutputReleaseSWFFile(application);

            Text rootContentRef = document.createTextNode(outputSwf.getName());

            String currentValue = rootContentElem.getTextContent();
            // Only an empty value or one wrapped in brackets, such as [placeholder], is replaced;
            // any other value the author wrote is kept unchanged.
            if (currentValue.equals("") //$NON-NLS-1$
                    || currentValue.equals(null)
                    || (currentValue.startsWith("[") && currentValue.endsWith("]"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                // Delete the old placeholder reference, if there is one;
                // more than one child node is an error
                if (rootContentElem.hasChildNodes())
                {
                    // Removes the single node holding the old value; a second child means mixed
                    // content, which is rejected rather than overwritten.
                    rootContentElem.removeChild(rootContentElem.getFirstChild());
                    if (rootContentElem.hasChildNodes())
                    {
                        throw new AlterXmlException(
                                formatString("BuildError.UnexpectedChildren", "content")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }

                // Set new content file name
                rootContentElem.appendChild(rootContentRef);
            }
        }
        else
        {
            throw new AlterXmlException(formatString("BuildError.WrongRootTag", "application")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Appends appendValue to the text of the single descendant named elementName; with none, more
     * than one, or empty text, the document is left untouched. Example: id my.app with .debug
     * gives my.app.debug.
     */
    private void appendToItemValue(NodeList appTags, String elementName, String appendValue)
    {
        NodeList appElems = ((Element) appTags.item(0)).getElementsByTagName(elementName);

        if (appElems != null && appElems.getLength() == 1)
        {
            Element element = (Element) appElems.item(0);
            String itemValue = element.getTextContent();
            if (itemValue != null && itemValue.length() > 0)
            {
                itemValue = itemValue + appendValue;
                element.setTextContent(itemValue);
            }
        }
    }

    /**
     * Same rule for name, except that when name holds text child elements, each non-empty one gets
     * the suffix instead of name itself. Example: text elements App and Appli become App-debug and
     * Appli-debug; a plain name App becomes App-debug.
     */
    private void appendToAppNameValue(NodeList appTags, String appendValue)
    {
        NodeList appElems = ((Element) appTags.item(0)).getElementsByTagName("name");

        if (appElems != null && appElems.getLength() == 1)
        {
            Element element = (Element) appElems.item(0);
            NodeList textElements = element.getElementsByTagName("text");
            List<Element> elementsToModify = new ArrayList<Element>();

            if (textElements != null && textElements.getLength() > 0)
            {
                for (int i = 0; i < textElements.getLength(); i++)
                {
                    elementsToModify.add((Element) textElements.item(i));
                }
            }
            else
            {
                elementsToModify.add(element);
            }

            for (Element e : elementsToModify)
            {
                String itemValue = e.getTextContent();
                if (itemValue != null && itemValue.length() > 0)
                {
                    itemValue = itemValue + appendValue;
                    e.setTextContent(itemValue);
                }
            }
        }
    }

    /**
     * Carries an already formatted message; generateXmlFile turns it into an error marker on the
     * source descriptor.
     */
    private static class AlterXmlException extends Exception
    {
        AlterXmlException(String message)
        {
            super(message);
        }
    }

    /**
     * Close failures are logged and printed but swallowed, so they never change whether generation
     * succeeded.
     */
    private static void closeStream(InputStream stream)
    {
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            FlexProjectCore.log("Could not close stream", e); //$NON-NLS-1$
            e.printStackTrace();
        }
    }

    /**
     * Looks up the message pattern by key and fills its {0} placeholder with val0 through
     * MessageFormat.
     */
    private static String formatString(String key, Object val0)
    {
        String str = Messages.getString(key);
        return MessageFormat.format(str, val0);
    }
}

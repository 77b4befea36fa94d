package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.air.AppXMLFileModificationHelper;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What a native extension file (.ane) declares, read from its META-INF/ANE/extension.xml: the
 * extension id, the runtime version it needs (the version of its namespace), and the targets
 * (platforms) it supports. A file that cannot be read gives an error placeholder
 * (isErrorDummyObject).
 */
public class ANEInfo
{
    private static final String EXTENSION_DESCRIPTOR = "META-INF/ANE/extension.xml"; //$NON-NLS-1$
    private static final String SIGNATURES = "META-INF/signatures.xml"; //$NON-NLS-1$

    protected boolean errorDummyObject = false;
    protected IPath nativeExtensionPath;
    protected String runtimeVersion;
    protected String extensionId;
    protected String description;
    protected boolean isSigned;
    protected boolean isReferredInApplicationXML;
    // 1 used in the current application, 0 not used, -1 unknown
    protected int isUsedInCurrentApplication = -1;
    protected ANESupportedTargets supportedTargets = new ANESupportedTargets();
    // true once the packaging of some platform has been set
    protected boolean pacakgeInfoSet = false;
    protected ArrayList<String> packagingNeededPlatforms = new ArrayList<String>();
    protected ArrayList<String> packagingNotneededPlatforms = new ArrayList<String>();
    protected ANEErrorInfo errorInfo;
    protected ArrayList<String> specialErrorMessages;
    protected String errorAnePath;
    protected IAIRBasedProject airProject;
    // platforms on which another packaged ANE has the same extension id, initializer, finalizer
    // or native library
    protected ArrayList<String> multipleAneWithSelfExtensionIdPackagedPlatformIds;
    protected ArrayList<String> multipleAneWithSelfInitializerPackagedPlatformIds;
    protected ArrayList<String> multipleAneWithSelfFinalizerPackagedPlatformIds;
    protected ArrayList<String> multipleAneWithSelfNativeLibraryPackagedPlatformIds;

    protected ANEInfo()
    {
    }

    public ANEInfo(IPath aneFilePath, IAIRBasedProject project)
    {
        this.nativeExtensionPath = aneFilePath;
        this.airProject = project;
        initilze();
    }

    /**
     * Reads the extension file again.
     */
    public void initilze()
    {
        errorDummyObject = true;
        supportedTargets = new ANESupportedTargets();
        if (nativeExtensionPath == null)
        {
            return;
        }
        File file = nativeExtensionPath.toFile();
        if (!file.isFile())
        {
            return;
        }
        try
        {
            ZipFile zip = new ZipFile(file);
            try
            {
                ZipEntry descriptor = zip.getEntry(EXTENSION_DESCRIPTOR);
                if (descriptor == null)
                {
                    return;
                }
                isSigned = zip.getEntry(SIGNATURES) != null;
                InputStream in = zip.getInputStream(descriptor);
                Element root;
                try
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                    root = factory.newDocumentBuilder().parse(in).getDocumentElement();
                }
                finally
                {
                    in.close();
                }
                readDescriptor(root);
                errorDummyObject = extensionId == null;
            }
            finally
            {
                zip.close();
            }
        }
        catch (Exception e)
        {
            GlobalLog.log("Unable to read native extension " + nativeExtensionPath.toOSString(), e); //$NON-NLS-1$
            errorDummyObject = true;
        }
    }

    private void readDescriptor(Element root)
    {
        // the namespace ends with the runtime version, e.g. http://ns.adobe.com/air/extension/3.1
        String namespace = root.getNamespaceURI();
        if (namespace != null && namespace.lastIndexOf('/') >= 0)
        {
            runtimeVersion = namespace.substring(namespace.lastIndexOf('/') + 1);
        }
        extensionId = childText(root, "id"); //$NON-NLS-1$
        description = childText(root, "description"); //$NON-NLS-1$
        if (description == null)
        {
            description = childText(root, "name"); //$NON-NLS-1$
        }
        Element platforms = child(root, "platforms"); //$NON-NLS-1$
        if (platforms == null)
        {
            return;
        }
        NodeList children = platforms.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (!(node instanceof Element) || !"platform".equals(localName(node))) //$NON-NLS-1$
            {
                continue;
            }
            Element platform = (Element) node;
            ANESupportedTargetInfo target = new ANESupportedTargetInfo();
            target.setTargetName(platform.getAttribute("name")); //$NON-NLS-1$
            Element deployment = child(platform, "applicationDeployment"); //$NON-NLS-1$
            if (deployment != null)
            {
                target.setBundlingType(ANESupportedTargetInfo.BundlingType.APPLICATION);
            }
            else
            {
                deployment = child(platform, "deviceDeployment"); //$NON-NLS-1$
                target.setBundlingType(deployment != null ? ANESupportedTargetInfo.BundlingType.DEVICE
                        : ANESupportedTargetInfo.BundlingType.NONE);
            }
            if (deployment != null)
            {
                target.setNativeLibraryName(childText(deployment, "nativeLibrary")); //$NON-NLS-1$
                target.setInitializerClassName(childText(deployment, "initializer")); //$NON-NLS-1$
                target.setFinalizerClassName(childText(deployment, "finalizer")); //$NON-NLS-1$
            }
            supportedTargets.addSupportedTargetInfo(target);
        }
    }

    private static String localName(Node node)
    {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Element child(Element parent, String name)
    {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node instanceof Element && name.equals(localName(node)))
            {
                return (Element) node;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name)
    {
        Element e = child(parent, name);
        if (e == null)
        {
            return null;
        }
        String text = e.getTextContent().trim();
        return text.length() > 0 ? text : null;
    }

    @Override
    public ANEInfo clone()
    {
        ANEInfo copy = new ANEInfo();
        copy.errorDummyObject = errorDummyObject;
        copy.nativeExtensionPath = nativeExtensionPath;
        copy.runtimeVersion = runtimeVersion;
        copy.extensionId = extensionId;
        copy.description = description;
        copy.isSigned = isSigned;
        copy.isReferredInApplicationXML = isReferredInApplicationXML;
        copy.isUsedInCurrentApplication = isUsedInCurrentApplication;
        copy.supportedTargets = supportedTargets != null ? supportedTargets.clone() : null;
        copy.pacakgeInfoSet = pacakgeInfoSet;
        copy.packagingNeededPlatforms.addAll(packagingNeededPlatforms);
        copy.packagingNotneededPlatforms.addAll(packagingNotneededPlatforms);
        copy.errorInfo = errorInfo != null ? errorInfo.clone() : null;
        copy.specialErrorMessages = specialErrorMessages != null ? new ArrayList<String>(specialErrorMessages) : null;
        copy.errorAnePath = errorAnePath;
        copy.airProject = airProject;
        return copy;
    }

    public IPath getNativeExtensionPath()
    {
        return nativeExtensionPath;
    }

    public String getExtensionId()
    {
        return extensionId;
    }

    public String getRuntimeVersion()
    {
        return runtimeVersion;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isSigned()
    {
        return isSigned;
    }

    public boolean isErrorDummyObject()
    {
        return errorDummyObject;
    }

    public boolean isReferredInApplicationXML()
    {
        return isReferredInApplicationXML;
    }

    /**
     * @return 1 when the current application uses the extension, 0 when it does not, -1 when
     * unknown
     */
    public int isUsedInApplication()
    {
        return isUsedInCurrentApplication;
    }

    public boolean isPackagingNeeded(String platformId)
    {
        return packagingNeededPlatforms.contains(platformId);
    }

    public boolean isTargetSupproted(String buildTargetId)
    {
        return supportedTargets != null && supportedTargets.isTargetSupproted(buildTargetId);
    }

    public boolean isNativeExtensionPlatformSupproted(String nativeExtensionPlatformName)
    {
        return supportedTargets != null && supportedTargets.isNativeExtensionPlatformSupproted(nativeExtensionPlatformName);
    }

    public String getInitializerOrFinalizerClassName(String buildTargetId, boolean initializer)
    {
        return supportedTargets != null ? supportedTargets.getInitializerOrFinalizerClassName(buildTargetId, initializer) : ""; //$NON-NLS-1$
    }

    public String getNativeLibraryName(String buildTargetId)
    {
        return supportedTargets != null ? supportedTargets.getNativeLibraryName(buildTargetId) : ""; //$NON-NLS-1$
    }

    public int getNativeSDKRequiredMinVersion(String platformID)
    {
        return supportedTargets != null ? supportedTargets.getNativeSDKRequiredMinVersion(platformID) : 0;
    }

    /**
     * The extension runs with the application when the runtime version it needs is not above the
     * one of the application's descriptor. True when either is unknown.
     */
    public boolean isExtensionRuntimeSupportedForApplication(IAIRBasedProject project)
    {
        if (project == null || runtimeVersion == null)
        {
            return true;
        }
        Version applicationVersion = AppXMLFileModificationHelper.getAIRVerion(project);
        if (applicationVersion == null || applicationVersion.equals(Version.emptyVersion))
        {
            return true;
        }
        return ApolloVersionUtility.parseVersion(runtimeVersion).compareTo(applicationVersion) <= 0;
    }

    public void addSpecialErrorMessage(String message)
    {
        if (specialErrorMessages == null)
        {
            specialErrorMessages = new ArrayList<String>();
        }
        specialErrorMessages.add(message);
    }

    public void setErrorAnePath(String errorAnePath)
    {
        this.errorAnePath = errorAnePath;
    }

    /**
     * Works out the errors and warnings of the extension in the context shown: its signing,
     * targets and runtime version everywhere, its use and packaging on the current platform
     * outside the build path.
     */
    protected void resetErrors(ANEContext aneContext)
    {
        errorInfo = new ANEErrorInfo(extensionId);
        if (errorDummyObject)
        {
            return;
        }
        if (!isSigned())
        {
            errorInfo.addErrorType(ANEErrorInfo.ErrorType.SIGNING);
        }
        ArrayList<ANEPlatformInfo> unSupportedTargets = supportedTargets.getUnSupportedTargets(
                aneContext.getANETargetPlatFormNames(), aneContext.getPlatFormNames());
        if (!unSupportedTargets.isEmpty())
        {
            errorInfo.addErrorType(ANEErrorInfo.ErrorType.TARGET);
            errorInfo.setUnSupprotedTargets(unSupportedTargets);
        }
        if (!isExtensionRuntimeSupportedForApplication(aneContext.getProject()))
        {
            errorInfo.addErrorType(ANEErrorInfo.ErrorType.RUNTIME_VERSION);
        }
        if (aneContext.getDisplayContext() == ANEpathControl.DisplayContext.BUILDPATH)
        {
            if (!supportedTargets.isADLLauchSuportedForCurrentOS())
            {
                errorInfo.addWarningType(ANEErrorInfo.WarningType.ADL_LAUNCH_NOT_SUPPORTED);
            }
            return;
        }
        String platformId = aneContext.getCurrentPlatformId();
        if (isUsedInApplication() == 1)
        {
            if (!isReferredInApplicationXML)
            {
                errorInfo.addErrorType(ANEErrorInfo.ErrorType.APP_XML);
            }
            if (!isPackagingNeeded(platformId))
            {
                errorInfo.addErrorType(ANEErrorInfo.ErrorType.PACKAGING);
            }
        }
        addErrorIfListed(multipleAneWithSelfExtensionIdPackagedPlatformIds, platformId, ANEErrorInfo.ErrorType.MULTIPLE_ANE_WITH_SAME_ID_PACKAGED);
        addErrorIfListed(multipleAneWithSelfInitializerPackagedPlatformIds, platformId, ANEErrorInfo.ErrorType.MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED);
        addErrorIfListed(multipleAneWithSelfFinalizerPackagedPlatformIds, platformId, ANEErrorInfo.ErrorType.MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED);
        addErrorIfListed(multipleAneWithSelfNativeLibraryPackagedPlatformIds, platformId, ANEErrorInfo.ErrorType.MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED);
    }

    private void addErrorIfListed(ArrayList<String> platformIds, String platformId, ANEErrorInfo.ErrorType errorType)
    {
        if (platformIds != null && platformIds.contains(platformId))
        {
            errorInfo.addErrorType(errorType);
        }
    }

    protected boolean hasAnyError(ANEContext aneContext)
    {
        resetErrors(aneContext);
        return errorDummyObject || (errorInfo != null && errorInfo.hasAnyError());
    }
}

package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class PHPGateway {
    private static final String FORWARD_SLASH = "/";
    private static final String AMF_CONFIG_INI = "amf_config.ini";
    private static final String GATEWAY_PHP = "gateway.php";
    private static final String UTF_8 = "UTF-8";
    private static final String WEB_ROOT_PATTERN = "\\n\\s*;?\\s*webroot\\s*=[^\\r\\n]*";
    private static final Pattern dir_pattern = Pattern.compile("^\\s*amf\\.directories\\[\\]\\s*=\\s*(.*)");

    public static boolean installSupportFiles(HashMap<ProjectConfigParams, String> projectSettings, IFlexService service) {
        // the default gateway is always installed in the default project output folder, but in case of Air it may also be installed in the server root
        String outputFolderPathStr = projectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER);
        String webRootUrl = projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
        String webRoot = DCRADPathResolverUtility.resolvePath(projectSettings.get(ProjectConfigParams.SERVER_ROOT)).toString();
        File gatewayFile = null;

        boolean isAir = Boolean.parseBoolean(projectSettings.get(ProjectConfigParams.IS_AIR_PROJECT));
        if (isAir) {
            gatewayFile = getAirTargetGatwayFile(outputFolderPathStr, webRoot, projectSettings.get(ProjectConfigParams.PROJECT_NAME));
        } else {
            gatewayFile = getTargetGatewayFile(outputFolderPathStr);
        }
        if (installGatewayDotPhp(gatewayFile, true) == false) {
            return false;
        }

        File configFile = null;
        if (isAir) {
            configFile = getAirTargetAmfConfigDotIni(outputFolderPathStr, webRoot, projectSettings.get(ProjectConfigParams.PROJECT_NAME));
        } else {
            configFile = getTargetAmfConfigDotIni(outputFolderPathStr);
        }
        Path phpRelativeFolderPath = null;
        try {
            phpRelativeFolderPath = (Path) new Path(service.getConfig().getParams().get(PHPConfigParams.PHP_RELATIVE_LOCATION.attributeName())).removeLastSegments(1);
        } catch (NullPointerException npe) {
            //do nothing. This may be a src file that does not have this parma. These should be relative to the output folder.
        }

        if (installAmfConfigDotIni(configFile, true, outputFolderPathStr, webRoot, webRootUrl, phpRelativeFolderPath) == false) {
            return false;
        }
        return true;
    }

    /*
     * This will return the location where amf_config.ini should be copied to
     * the project out put folder
     */
    private static File getTargetAmfConfigDotIni(String outputFolderPath) {
        return new File(outputFolderPath + FORWARD_SLASH + AMF_CONFIG_INI);
    }

    /*
     * This will return the location where amf_config.ini should be copied to
     * is the project is an air project. Since for an air project the things might get tricky
     * and may end up in either of the folowing path
     * <project_out_put>/amf_config_.ini
     * or
     * <server_root>/project_name/amf_config.ini
     */
    private static File getAirTargetAmfConfigDotIni(String outputFolderPathStr, String webRoot, String projectName) {
        IPath webRootPath = new Path(webRoot);
        IPath outFolderPath = new Path(outputFolderPathStr);
        if (webRootPath.isPrefixOf(outFolderPath)) {
            return getTargetAmfConfigDotIni(outputFolderPathStr);
        } else {
            return new File(webRootPath.append(projectName).append(AMF_CONFIG_INI).toOSString());
        }

    }

    /*
     * This will return the location where gateway.php should be copied to
     * the project out put folder
     */
    private static File getTargetGatewayFile(String outputFolderPath) {
        return new File(outputFolderPath + FORWARD_SLASH + GATEWAY_PHP);
    }

    /*
     * This will return the location where gateway.php should be copied to
     * is the project is an air project. Since for an air project the things might get tricky
     * and may end up in either of the folowing path
     * <project_out_put>/gateway.php
     * or
     * <server_root>/project_name/gateway.php
     */
    private static File getAirTargetGatwayFile(String outputFolderPathStr, String webRoot, String projectName) {
        IPath webRootPath = new Path(webRoot);
        IPath outFolderPath = new Path(outputFolderPathStr);
        if (webRootPath.isPrefixOf(outFolderPath)) {
            return getTargetGatewayFile(outputFolderPathStr);
        } else {
            return new File(webRootPath.append(projectName).append(GATEWAY_PHP).toOSString());
        }

    }

    public static boolean installGatewayDotPhp(File targetFile, boolean showErrorDialog) {
        if (!targetFile.exists()) {
            try {
                // Assuming 'fxpackage' contains 'gateway/gateway.php,'...
                // This may need to be changed based on the above format.
                Bundle bundle = Platform.getBundle("com.adobe.flexbuilder.services.PHPService");
                URL installURL = bundle.getEntry("/gateway");
                String location = FileLocator.resolve(installURL).getFile();
                File srcFile = new File(location + GATEWAY_PHP);

                FileUtils.copyFile(srcFile, targetFile);
                return true;
            } catch (IOException e) {
                if (showErrorDialog) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("ServiceWizardDialog.error"), //$NON-NLS-1$
                            e.getLocalizedMessage());
                }
            }
            return false;

        }
        return true;
    }

    public static boolean installAmfConfigDotIni(File configFile, boolean showErrorDialog, String outputFolderPathStr, String webRoot, String webRootUrl,
            Path phpRelativeFolderPath) {
        String configFileLocation = configFile.getAbsolutePath();
        try {
            StringBuffer configContents = new StringBuffer();
            if (!configFile.exists()) {
                // Assuming 'fxpackage' contains 'gateway/amf_config.ini,'...
                // This may need to be changed based on the above format.
                Bundle bundle = Platform.getBundle("com.adobe.flexbuilder.services.PHPService");
                URL installURL = bundle.getEntry("/gateway");
                configFileLocation = FileLocator.resolve(installURL).getFile() + AMF_CONFIG_INI;
            }

            // Check whether the config file at the relative location contains
            // the path where the app php classes should be copied.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(configFileLocation)), UTF_8));
            String line = null;
            List<Path> dirList = new ArrayList<Path>();
            while ((line = reader.readLine()) != null) {
                Matcher matcher = dir_pattern.matcher(line);
                if (matcher.find()) {
                    String dir = matcher.group(1);
                    dirList.add(new Path(dir));
                }
                configContents.append(line + System.getProperty("line.separator"));
            }
            reader.close();

            if (phpRelativeFolderPath != null) {
                String dir = phpRelativeFolderPath.toString();
                if (dir.trim().equals("")) {
                    phpRelativeFolderPath = new Path("./");
                }

                boolean exists = false;
                for (Path path : dirList) {
                    if (path.equals(phpRelativeFolderPath)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    String value = "amf.directories[]=" + phpRelativeFolderPath.toString();
                    configContents.append(value);
                    configContents.append(System.getProperty("line.separator"));
                }
            }

            // Update the webroot if this serverRootUrl is local.. ie the server is deployed locally
            String configContentsStr = configContents.toString();
            if (!configFile.exists() && isLocalUrl(webRootUrl)) {
                configContentsStr = configContentsStr.replace(";webroot =", "webroot =" + webRoot);
            } else if (configFile.exists() && isLocalUrl(webRootUrl)) {
                configContentsStr = updateWebRoot(configContentsStr, webRoot);
            }

            writeStringToFile(configFile, configContentsStr);
            return true;
        } catch (IOException e) {
            if (showErrorDialog) {
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("ServiceWizardDialog.error"), //$NON-NLS-1$
                        e.getLocalizedMessage());
            }
        }
        return false;
    }

    public static String updateWebRoot(String configContentsStr, String newWebroot) {
        // Quote out the replacement string as it might contain patterns that
        // will affect the regex
        return configContentsStr.replaceFirst(WEB_ROOT_PATTERN, Matcher.quoteReplacement("\nwebroot =" + newWebroot));
    }

    /**
     * Determine whether the given urlString point to the local machine or not.
     */
    private static boolean isLocalUrl(String webRootUrl) {
        try {
            URL url = new URL(webRootUrl);
            InetAddress[] allAddressByName = InetAddress.getAllByName(url.getHost());
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    String hostAddress = inetAddresses.nextElement().getHostAddress();
                    for (int i = 0; i < allAddressByName.length; i++) {
                        if (hostAddress.equals(allAddressByName[i].getHostAddress())) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            PHPPlugin.log(e.getLocalizedMessage(), e);
        }
        return false;
    }

    public static void copyFile(String fromPath, String toPath) throws Exception {
        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        try {
            FileUtils.copyFile(fromFile, toFile);
        } catch (IOException ioe) {
            throw new Exception(ioe);
        }
    }

    public static boolean deleteService(IFlexService service) {
        throw new RuntimeException("Unimplemented");
    }

    private static void writeStringToFile(File file, String contents) throws IOException {
        BufferedWriter writer = null;
        try {
            OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer = new BufferedWriter(w);
            writer.write(contents);
        } finally {
            if (writer != null){
                writer.close();
            }
        }
    }

}

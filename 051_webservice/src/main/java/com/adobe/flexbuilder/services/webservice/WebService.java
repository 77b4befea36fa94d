/*
 * Keeps the settings a web service wizard collects (service name, WSDL location, package names,
 * destination and project settings) and turns them into an IFlexService by introspecting the WSDL.
 * createFlexService builds the service and calls introspectWSDLOperations. That method runs the
 * introspector on background threads under a cancellable progress dialog, configures the first
 * service and port, and stores the operation signatures and duplicates in fields. After a port
 * error, a caller can pick another service and port through setConfig and then call
 * refreshOperationSignatures; createOperationsAndEntities later generates the chosen operations.
 * The validate methods report problems through the host given to setHost.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IWebServiceIntrospector;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil;
import com.adobe.flexbuilder.services.webservice.introspection.IntrospectionException;
import com.adobe.flexbuilder.services.webservice.introspection.SoapProtocolException;
import com.adobe.flexbuilder.services.webservice.introspection.WebServiceException;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.wsdl.WSDLException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WebService {
    /**
     * Starts as an empty string, so getServiceName does not return null before setName has
     * accepted a name.
     */
    private String fServiceName = "";
    private String fURL;
    private String fPackageName;
    private String fEntityPackageName = null;
    private String destinationId = null;
    private boolean entitiesCreated = false;
    /**
     * Either background thread in introspectWSDLOperations writes this, and the progress thread
     * polls it; it is cleared at the start of each introspection so an earlier failure does not
     * end a new run.
     */
    private Exception exception = null;
    /**
     * createFlexService always dereferences this for the project name and model file location, and
     * getFlexService does when the service is not called directly from the client, so it must be
     * set before either is called.
     */
    private HashMap<ProjectConfigParams, String> projectSettings;
    /**
     * When false, getFlexService copies the server root URL, context root and, for AIR projects, a
     * channel set into the service.
     */
    private boolean directlyFromClient = true;

    private IFlexService flexService;

    private IServiceHost fHost;
    /**
     * Maps each WSDL service name to its port names. It is null until the background introspection
     * of the current URL completes, and that change is what the polling loop waits for.
     */
    private Map<String, List<String>> servicePorts;
    /**
     * Set when a SOAP protocol failure hits a service that offers more than one port, so the
     * caller can retry with another port instead of treating the service as unusable.
     */
    private boolean invalidPort;
    private IWebServiceIntrospector wsdlIntrospector;
    /**
     * Filled from the introspector together with fOperationSignatures; null when introspection did
     * not reach that step.
     */
    private List<IFlexServiceOperation> fDuplicateOperations;

    /**
     * Each instance owns one introspector, which is re-initialized against the current flexService
     * at the start of every introspection.
     */
    public WebService() {
        wsdlIntrospector = new WEBServiceIntrospector();
    }

    public void setHost(IServiceHost host) {
        fHost = host;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public HashMap<ProjectConfigParams, String> getProjectSettings() {
        return projectSettings;
    }

    public void setProjectSettings(HashMap<ProjectConfigParams, String> projectSettings) {
        this.projectSettings = projectSettings;
    }

    public void setDirectlyFromClient(boolean directlyFromClient) {
        this.directlyFromClient = directlyFromClient;
    }

    public boolean isDirectlyFromClient() {
        return directlyFromClient;
    }

    public Map<String, List<String>> getServicesAndPorts() {
        return servicePorts;
    }

    /**
     * Returns the valid flag, which is set only after every step has passed without error or
     * cancellation. A handled error shows a dialog and is logged, a SOAP port error on a
     * multi-port service only sets invalidPort, and a cancel ends quietly; all of these return
     * false.
     */
    boolean introspectWSDLOperations(final boolean createEntities) {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        wsdlIntrospector.init(flexService);
        // Every per-run result is reset first, so the polling loops below start from null or false
        // and callers reading getOperationSignatures or portErrors after a failed run see nothing
        // left over from an earlier run.
        valid = false;
        invalidPort = false;
        fOperationSignatures = null;
        fDuplicateOperations = null;
        entitiesCreated = false;
        exception = null;
        servicePorts = null;
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try {
            // The runnable is forked and cancelable, so it runs off the UI thread; that is why
            // every error dialog below is posted back with Display.asyncExec.
            dialog.run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    // The WSDL is read on its own thread so the progress thread can keep checking
                    // for cancellation. The URL is captured when the thread object is built, and
                    // its ports are published only if fURL still equals it when introspection
                    // returns, so a run for an older URL cannot overwrite the result for a newer
                    // one.
                    Thread introspectThread = new Thread() {
                        String currentUrl;
                        {
                            this.currentUrl = fURL;
                        }

                        public void run() {
                            try {
                                Map<String, List<String>> localServicePorts = wsdlIntrospector.introspect(currentUrl);
                                if (currentUrl.equals(fURL)) {
                                    servicePorts = localServicePorts;
                                }
                            } catch (Exception e) {
                                exception = e;
                            }
                        }
                    };
                    // Same pattern for generating operations and types: entitiesCreated is set
                    // only if flexService is still the service captured when this thread object
                    // was built.
                    Thread createEntitiesThread = new Thread() {
                        IFlexService currentService;
                        {
                            this.currentService = flexService;
                        }

                        public void run() {
                            try {
                                wsdlIntrospector.createOperationsAndTypes(currentService);
                                if (currentService == flexService) {
                                    entitiesCreated = true;
                                }
                            } catch (Exception e) {
                                exception = e;
                            }
                        }
                    };

                    monitor.beginTask(PlaceStringResources.getString("Introspector.introspecting"), 100);
                    monitor.worked(20);
                    // Declared outside the try so the SoapProtocolException handler can look up
                    // how many ports the chosen service has.
                    String currentService = "";
                    try {
                        introspectThread.start();
                        // Checks cancellation, then a reported error, then arrived ports, sleeping
                        // 100 ms between rounds. WSDL and introspection errors are rethrown
                        // unchanged so the handlers below can show a specific dialog, and any
                        // other exception is wrapped in InvocationTargetException and reaches the
                        // outer catch.
                        while (true) {
                            if (monitor.isCanceled()) {
                                // The InterruptedException handler below does nothing, so a cancel
                                // leaves valid false and shows no dialog.
                                throw new InterruptedException();
                            }
                            if (exception != null) {
                                if (exception instanceof WSDLException) {
                                    throw (WSDLException) exception;
                                } else if (exception instanceof IntrospectionException) {
                                    throw (IntrospectionException) exception;
                                } else {
                                    throw new InvocationTargetException(exception);
                                }
                            }
                            // Any non-null map ends the wait, including an empty one.
                            if (servicePorts != null) {
                                break;
                            }
                            Thread.sleep(100);
                        }

                        monitor.worked(40);
                        // service and port
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }
                        IFlexServiceConfig config = flexService.getConfig();
                        // Only the first key returned by the map's iterator and its first port are
                        // configured; with an empty map both stay empty strings. For example,
                        // {StockService: [StockSoap, StockSoap12]} stores StockService and
                        // StockSoap.
                        Iterator<String> serviceIterator = servicePorts.keySet().iterator();
                        String port = "";
                        if (serviceIterator.hasNext()) {
                            currentService = serviceIterator.next();
                            port = servicePorts.get(currentService).get(0);
                        }
                        flexService.setInfo("ActionScriptGeneration", "WSDL-service", currentService);
                        flexService.setInfo("ActionScriptGeneration", "WSDL-port", port);
                        flexService.setInfo("ActionScriptGeneration", "WSDL", fURL);
                        flexService.setConfig(config);

                        // operations
                        monitor.worked(50);
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }
                        // Signatures and duplicates are fetched synchronously on the progress
                        // thread, with a cancellation check after each call.
                        fOperationSignatures = wsdlIntrospector.getAllOperationSignatures();
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }
                        fDuplicateOperations = wsdlIntrospector.getDuplicateOperations();
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }

                        // entities
                        if (createEntities) {
                            createEntitiesThread.start();
                            while (true) {
                                if (monitor.isCanceled()) {
                                    throw new InterruptedException();
                                }
                                if (exception != null) {
                                    if (exception instanceof WSDLException) {
                                        throw (WSDLException) exception;
                                    } else if (exception instanceof WebServiceException) {
                                        throw (WebServiceException) exception;
                                    } else {
                                        throw new InvocationTargetException(exception);
                                    }
                                }
                                if (entitiesCreated) {
                                    break;
                                }
                                Thread.sleep(100);
                            }
                        }
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }
                        monitor.worked(80);

                        // Reached only after every step and the last cancellation check have
                        // passed.
                        valid = true;
                    } catch (SoapProtocolException e) {
                        // If the chosen service has several ports, no dialog is shown: invalidPort
                        // lets the caller switch ports, and createFlexService still returns the
                        // service in that case. With a single port there is no alternative, so the
                        // user gets an error dialog.
                        WEBServicePlugin.log(e.getLocalizedMessage(), e);
                        // hack: currentService still has the current service
                        if (servicePorts.get(currentService).size() > 1) {
                            invalidPort = true;
                            return;
                        }
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                MessageDialog.openError(shell, PlaceStringResources
                                        .getString("WSDLIntrospection.soapErrorTitle"),
                                        PlaceStringResources.getString("WSDLIntrospection.soapPortErrorMessage"));
                            }
                        });
                        return;
                    } catch (WSDLException e) {
                        WEBServicePlugin.log(e.getLocalizedMessage(), e);
                        final String errorMessage;
                        final String errorTitle;
                        // An SSL failure beneath the WSDL read gets a message that names the URL,
                        // and any other WSDL error gets the generic invalid-WSDL message. The
                        // exception is attached to the status so the dialog can show its details.
                        if (e.getCause() instanceof javax.net.ssl.SSLException) {
                            errorMessage = PlaceStringResources.getString("WSDLIntrospection.sslErrorMessage", fURL);
                            errorTitle = PlaceStringResources.getString("WSDLIntrospection.sslErrorTitle");
                        } else {
                            errorMessage = PlaceStringResources.getString("WSDLIntrospection.invalidMessage");
                            errorTitle = PlaceStringResources.getString("WSDLIntrospection.invalidTitle");
                        }
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                IStatus status = new Status(IStatus.ERROR,
                                        "com.adobe.flexbuilder.services.WEBService", PlaceStringResources
                                                .getString("WEBServiceWizard.wsdlIntroReason"), e);
                                ErrorDialog.openError(shell, errorTitle, errorMessage, status);
                            }
                        });
                        return;
                    } catch (WebServiceException e) {
                        WEBServicePlugin.log(e.getLocalizedMessage(), e);
                        final String errorMessage = PlaceStringResources.getString("WSDLIntrospection.invalidMessage");
                        final String errorTitle = PlaceStringResources.getString("WSDLIntrospection.invalidTitle");
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                IStatus status = new Status(IStatus.ERROR,
                                        "com.adobe.flexbuilder.services.WEBService", PlaceStringResources
                                                .getString("WEBServiceWizard.wsdlIntroReason"), e);
                                ErrorDialog.openError(shell, errorTitle, errorMessage, status);
                            }
                        });
                        return;
                    } catch (InterruptedException e) {
                        // ok
                    } catch (IntrospectionException e) {
                        WEBServicePlugin.log(e.getLocalizedMessage(), e);
                        final String errorMessage = PlaceStringResources.getString("WSDLIntrospection.invalidMessage");
                        final String errorTitle = PlaceStringResources.getString("WSDLIntrospection.invalidTitle");
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                IStatus errorStatus = null;
                                // When the exception carries detail strings, each becomes a child
                                // of a MultiStatus so the dialog lists them one by one; otherwise
                                // a single status wraps the exception.
                                if (e.getDetails() != null) {
                                    errorStatus = new MultiStatus("com.adobe.flexbuilder.services.WEBService",
                                            IStatus.ERROR, PlaceStringResources
                                                    .getString("WEBServiceWizard.wsdlIntroReason"), null);
                                    for (String wsdlError : e.getDetails()) {
                                        Status child = new Status(IStatus.ERROR,
                                                "com.adobe.flexbuilder.services.WEBService", wsdlError, null);
                                        ((MultiStatus) errorStatus).add(child);
                                    }
                                } else {
                                    errorStatus = new Status(IStatus.ERROR,
                                            "com.adobe.flexbuilder.services.WEBService", PlaceStringResources
                                                    .getString("WEBServiceWizard.wsdlIntroReason"), e);
                                }
                                ErrorDialog.openError(shell, errorTitle, errorMessage, errorStatus);
                            }
                        });
                        return;
                    } finally {
                        // Runs on every path, including the early returns from the handlers above.
                        monitor.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // Failures that leave the runnable as InvocationTargetException land here. Only a
            // StackOverflowError target gets a message dialog; every other one is only logged.
            if (e.getTargetException() instanceof StackOverflowError) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(shell, PlaceStringResources
                                .getString("WSDLIntrospection.invalidTitle"), SWT.getMessage(PlaceStringResources
                                .getString(PlaceStringResources.getString("WSDLIntrospection.invalidLargeMessage"))));
                    }
                });
            }
            WEBServicePlugin.log(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            WEBServicePlugin.log(e.getLocalizedMessage(), e);
        }
        return valid;
    }

    /**
     * One result flag shared by both progress-dialog methods; each resets it to false before
     * starting.
     */
    boolean valid = false;
    /**
     * Every operation the introspector reported for the configured service and port; null until an
     * introspection or refresh has succeeded.
     */
    private List<IFlexServiceOperation> fOperationSignatures;

    /**
     * Generates operations and types for the caller's selection into the existing flexService,
     * running directly on the progress thread rather than on an extra thread. Returns true only if
     * generation finished without being cancelled. WebServiceException shows an error dialog,
     * while IntrospectionException is only logged.
     */
    public boolean createOperationsAndEntities(final List<IFlexServiceOperation> selectedOperations) {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        valid = false;
        assert (flexService != null);
        try {
            dialog.run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(PlaceStringResources.getString("Introspector.introspecting"), 100);
                    monitor.worked(20);
                    try {
                        monitor.worked(50);
                        wsdlIntrospector.setSelectedOperations(selectedOperations);
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }

                        wsdlIntrospector.createOperationsAndTypes(flexService);
                        // A cancel noticed here still returns false, even though
                        // createOperationsAndTypes has already run.
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }
                        monitor.worked(80);
                        valid = true;
                    } catch (WebServiceException e) {
                        WEBServicePlugin.log(e.getLocalizedMessage(), e);
                        final String errorMessage = PlaceStringResources.getString("WSDLIntrospection.invalidMessage");
                        final String errorTitle = PlaceStringResources.getString("WSDLIntrospection.invalidTitle");
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                IStatus status = new Status(IStatus.ERROR,
                                        "com.adobe.flexbuilder.services.WEBService", PlaceStringResources
                                                .getString("WEBServiceWizard.wsdlIntroReason"), e);
                                ErrorDialog.openError(shell, errorTitle, errorMessage, status);
                            }
                        });
                    } catch (InterruptedException e) {
                    } catch (IntrospectionException e) {
                        WEBServicePlugin.log(e.getLocalizedMessage(), e);
                    } finally {
                        monitor.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof StackOverflowError) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(shell, PlaceStringResources
                                .getString("WSDLIntrospection.invalidTitle"), SWT.getMessage(PlaceStringResources
                                .getString(PlaceStringResources.getString("WSDLIntrospection.invalidLargeMessage"))));
                    }
                });
            }
            WEBServicePlugin.log(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            WEBServicePlugin.log(e.getLocalizedMessage(), e);
        }
        return valid;
    }

    /**
     * Upper-cases the first character before validating, so "weather" becomes "Weather". An empty
     * name makes substring throw, which is why validateServiceName checks for empty first. The
     * field changes only if both validators accept the name, and their exceptions reach the
     * caller.
     */
    public void setName(String serviceName) throws Exception {
        // capitalize the first letter
        serviceName = serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1);
        ServiceWizard.validateServiceName(serviceName);
        ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
        fServiceName = serviceName;
    }

    /**
     * The first call creates the service, which introspects the WSDL and may return null; later
     * calls reuse it and only rename it to the current fServiceName. Every call then reapplies the
     * package name, destination and server settings from the current fields, so it can be called
     * again after the wizard fields change.
     */
    public IFlexService getFlexService() {
        if (flexService == null) {
            flexService = createFlexService();
            if (flexService == null) {
                return null;
            }
        } else {
            flexService.setName(fServiceName);
        }

        // A null package name is stored as the empty string.
        if (fPackageName != null)
            flexService.setPackageName(fPackageName);
        else
            flexService.setPackageName("");

        // A non-empty destination is set on the service, and the stored WSDL location is dropped
        // from the ActionScriptGeneration info; a null or empty destination leaves both untouched.
        if (!StringUtils.isEmpty(destinationId)) {
            flexService.setDestination(destinationId);

            // don't embed wsdl
            flexService.getInfo("ActionScriptGeneration").remove("WSDL");
        }
        
        // Both server values come from projectSettings. A channel set for proxy-service is added
        // only when IS_AIR_PROJECT parses as true under Boolean.valueOf, which ignores case and
        // treats null as false.
        if(!isDirectlyFromClient()) {
        	// set server configuration
        	flexService.setInfo("ServiceConfig", "rootUrl",
        									projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL));
        	flexService.setInfo("ServiceConfig", "contextRoot",
        								projectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT));
			// if it's AIR project get the channelset information and
			// set it to the flex service
			if(Boolean.valueOf(projectSettings.get(ProjectConfigParams.IS_AIR_PROJECT))) {
				try {
					flexService.setInfo("ASChannelSet", "channel",
							J2EEServiceUtil.getChannelSet(projectSettings, "proxy-service"));
				} catch (Exception e) {
					// Failures surface as an unchecked exception that carries the original
					// message.
					throw new RuntimeException(e.getMessage());
				}
			}
		}
        return flexService;
    }

    /**
     * Re-reads signatures and duplicates from the introspector without introspecting the WSDL
     * again. A SOAP protocol failure sets invalidPort, and any other IntrospectionException is
     * logged. The returned list is null whenever the signature call itself failed.
     */
    public List<IFlexServiceOperation> refreshOperationSignatures() {
        fOperationSignatures = null;
        fDuplicateOperations = null;
        try {
            fOperationSignatures = wsdlIntrospector.getAllOperationSignatures();
            fDuplicateOperations = wsdlIntrospector.getDuplicateOperations();
            invalidPort = false;
        } catch (SoapProtocolException e) {
            invalidPort = true;
        } catch (IntrospectionException e) {
            WEBServicePlugin.log(e.getLocalizedMessage(), e);
        }
        return fOperationSignatures;
    }

    public String getServiceName() {
        return fServiceName;
    }

    /**
     * Reports the flag set by a SOAP port failure in introspectWSDLOperations or
     * refreshOperationSignatures.
     */
    public boolean portErrors() {
        return invalidPort;
    }

    /**
     * The validator throws on an invalid name, leaving the previous value in place;
     * setEntityPackageName follows the same rule.
     */
    public void setPackageName(String packageName) throws Exception {
        ServiceWizard.validatePackageName(packageName);
        fPackageName = packageName;
    }

    public String getPackageName() {
        return fPackageName;
    }

    public void setEntityPackageName(String packageName) throws Exception {
        ServiceWizard.validatePackageName(packageName);
        fEntityPackageName = packageName;
    }

    public String getEntityPackageName() {
        return fEntityPackageName;
    }

    /**
     * A null list and an empty list both count as no duplicates.
     */
    public boolean hadDuplicateOperations() {
        if (fDuplicateOperations == null || fDuplicateOperations.isEmpty()) {
            return false;
        }
        return true;
    }

    public List<IFlexServiceOperation> getDuplicateOperations() {
        return fDuplicateOperations;
    }

    public List<IFlexServiceOperation> getOperationSignatures() {
        return fOperationSignatures;
    }

    /**
     * Builds a WebService-typed service for the project named in projectSettings and assigns it to
     * flexService before introspecting, because introspectWSDLOperations reads that field. It then
     * runs introspection with entity creation. The method returns null on failure, except after a
     * SOAP port error, when it still returns the service and portErrors reports true.
     */
    public IFlexService createFlexService() {
        IProject project = DCRADServiceUtility.getProject(projectSettings.get(ProjectConfigParams.PROJECT_NAME));
        String modelFileLocation = projectSettings.get(ProjectConfigParams.MODEL_FILE_LOCATION);
        flexService = ServicesFactory.newFlexService(fServiceName, project, modelFileLocation);
        if (fPackageName != null) {
            flexService.setPackageName(fPackageName);
        } else {
            flexService.setPackageName("");
        }
        IFlexServiceConfig config = ServicesFactory.newFlexServiceConfig();
        flexService.setConfig(config);
        flexService.setServerType("WebService");
        flexService.setServiceType(ServiceTypeEnum.WebService);
        flexService.setTypePackageName(fEntityPackageName);
        boolean valid = introspectWSDLOperations(true);
        if (!valid && !invalidPort) {
            return null;
        }
        return flexService;
    }

    /**
     * Selects the WSDL service and port to generate for; flexService must already exist. The
     * config object read first is set back after the info is written.
     */
    public void setConfig(String serviceName, String portName) {

        IFlexServiceConfig config = flexService.getConfig();
        flexService.setInfo("ActionScriptGeneration", "WSDL-service", serviceName);
        flexService.setInfo("ActionScriptGeneration", "WSDL-port", portName);
        flexService.setConfig(config);
    }

    /**
     * Returns whatever introspection or setConfig last stored as the port.
     */
    public Object getCurrentPort() {
        assert (flexService != null);
        return flexService.getInfo("ActionScriptGeneration", "WSDL-port");
    }

    // fURL is valid after setURL() is called.
    public void setURL(String uri) {
        // Input that java.net.URL accepts is kept verbatim, and anything else, such as a local
        // file path, is stored in Eclipse Path form.
        try {
            new URL(uri);
            fURL = uri;
        } catch (MalformedURLException e) {
            IPath fPath = new Path(uri);
            fURL = fPath.toString();
        }
    }

    /**
     * Returns false and shows an error on the host for an empty name or one that setName rejects.
     * Success stores the capitalized name but, unlike validatePackage, does not reset the host
     * message.
     */
    public boolean validateServiceName(String serviceName) {
        assert (fHost != null);
        if (!serviceName.equals("")) {
            try {
                setName(serviceName);
            } catch (Exception ex) {
                fHost.setMessage(ex.getMessage(), IMessageProvider.ERROR);
                return false;
            }
        } else {
            fHost.setMessage(PlaceStringResources.getString("ServiceWizard.enterName"), IMessageProvider.ERROR);
            return false;
        }
        return true;
    }

    public boolean validatePackageName(String packageName) {
        return validatePackage(packageName, false);
    }

    public boolean validateEntityPackageName(String packageName) {
        return validatePackage(packageName, true);
    }

    /**
     * On success, resets the host message to the page description with no severity, clearing an
     * earlier error; on failure, shows the validator's message as an error.
     */
    private boolean validatePackage(String packageName, boolean forEntity) {
        assert (fHost != null);
        try {
            if (forEntity) {
                setEntityPackageName(packageName);
            } else {
                setPackageName(packageName);
            }
        } catch (Exception e) {
            fHost.setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
        fHost.setMessage(PlaceStringResources.getString("WebServicePage.description"), IMessageProvider.NONE);
        return true;
    }

    /**
     * An empty or whitespace-only URI is rejected without an error: the host message goes back to
     * the page description. Any other text passes and is not parsed here.
     */
    public boolean validateURI(String uri) {
        assert (fHost != null);
        if (StringUtils.isWhitespace(uri)) {
            fHost.setMessage(PlaceStringResources.getString("WebServicePage.description"), IMessageProvider.NONE);
            return false;
        }
        return true;
    }

}

/*
 * Holds the wizard state for one web service definition (name, packages, WSDL location,
 * destination and project settings) and turns it into an IFlexService by introspecting the WSDL.
 * The expected order is: set project settings, name, packages and URL; then getFlexService or
 * createFlexService, which runs introspectWSDLOperations(true); optionally pick another port with
 * setConfig and refreshOperationSignatures; finally createOperationsAndEntities with the user's
 * selection. Introspection runs under a cancelable progress dialog, while helper threads write
 * servicePorts, exception and entitiesCreated and the dialog's runnable polls them. Failures are
 * logged and shown as error dialogs on the UI thread, and validation failures go to the host's
 * message line.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WebService
{
	/**
	 * Starts empty rather than null, so a service created before setName succeeds gets an empty
	 * name.
	 */
	private String fServiceName = "";
	/**
	 * Holds either a string that java.net.URL accepts or a file path normalized through the
	 * Eclipse Path class; see setURL.
	 */
	private String fURL;
	private String fPackageName = null;
	private String fEntityPackageName = null;
	private String destinationId = null;
	private boolean entitiesCreated = false;
	/**
	 * Written by the helper threads and polled every 100 ms by the progress runnable; it is reset
	 * at the start of each introspection so an old failure does not end a new run.
	 */
	private Exception exception = null;
	/**
	 * Read without a null check by createFlexService, and by getFlexService when the service is
	 * not called directly from the client, so it must be set before either call.
	 */
	private HashMap<ProjectConfigParams, String> projectSettings = null;
	/**
	 * When false, getFlexService copies the server root URL, context root and, for AIR projects, a
	 * proxy channel set into the service info.
	 */
	private boolean directlyFromClient = true;
	
	private IFlexService flexService;
	
	private IServiceHost fHost;
	
	/**
	 * Maps each WSDL service name to its port names. It stays null until introspection succeeds,
	 * and the polling loop treats a non-null value as the signal that the helper thread is done.
	 */
	private Map<String, List<String>> servicePorts = null;
	/**
	 * Set when a SOAP protocol error hits a service with more than one port, so the caller can
	 * offer another port instead of failing outright.
	 */
	private boolean invalidPort = false;

	/**
	 * Created once here and re-initialized with the current flexService at the start of every
	 * introspection.
	 */
	private IWebServiceIntrospector wsdlIntrospector;
	
	public WebService()
	{
		wsdlIntrospector = new WEBServiceIntrospector();
	}
	
	public void setHost( IServiceHost aHost )
	{
		fHost = aHost;
	}
	
	public String getDestinationId()
	{
		return destinationId;
	}

	public void setDestinationId(String destinationId) 
	{
		this.destinationId = destinationId;
	}

	public HashMap<ProjectConfigParams, String> getProjectSettings() 
	{
		return projectSettings;
	}

	public void setProjectSettings(HashMap<ProjectConfigParams, String> projectSettings) 
	{
		this.projectSettings = projectSettings;
	}

	public void setDirectlyFromClient(boolean directlyFromClient) 
	{
		this.directlyFromClient = directlyFromClient;
	}

	public boolean isDirectlyFromClient() 
	{
		return directlyFromClient;
	}
	
	public Map<String, List<String>> getServicesAndPorts()
	{
		return servicePorts;
	}
	
	/**
	 * Returns true only if ports, operation signatures and (when requested) entities were all
	 * obtained without cancel or error. On failure it returns false after logging and queuing an
	 * error dialog. The runnable runs forked, off the UI thread, which is why every dialog goes
	 * through Display.asyncExec.
	 */
	boolean introspectWSDLOperations( boolean createEntities )
	{
		// Get the current Shell
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// Handle the introspection & parsing in the background so we can run a progress meter
		wsdlIntrospector.init(flexService);
		// All results are cleared first so nothing from a previous URL survives, and so the
		// polling loops start from servicePorts == null, exception == null and entitiesCreated ==
		// false.
		valid = false;
		invalidPort = false;
		fOperationSignatures = null;
		fDuplicateOperations = null;
		entitiesCreated = false;
		exception = null;
		servicePorts = null;
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog( shell );
		try
		{
			dialog.run(true, true, new IRunnableWithProgress()
			{
				@Override
				public void run( IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					// Introspection runs on its own thread so the runnable can keep checking for
					// cancellation while the call blocks. The URL is captured at start, and the
					// result is kept only if fURL has not changed since.
					Thread introspectThread = new Thread()
					{
						String currentUrl = fURL;
						public void run()
						{
							try
							{
								Map<String, List<String>>localServicePorts = wsdlIntrospector.introspect(currentUrl);
								if (currentUrl.equals(fURL))
								{
									servicePorts = localServicePorts;
								}
							}
							catch (Exception e)
							{
								exception = e;
							}
						}
					};
					// Captures the service as well, so entitiesCreated is set only if flexService
					// is still the same object when creation finishes.
					Thread createEntitiesThread = new Thread()
					{
						IFlexService currentService = flexService;
						public void run()
						{
							try
							{
								wsdlIntrospector.createOperationsAndTypes(currentService);
								if (currentService == flexService)
									entitiesCreated = true;
							}
							catch (Exception e)
							{
								exception = e;
							}
						}
					};
					
					monitor.beginTask(PlaceStringResources.getString("Introspector.introspecting"), 100 );		
					monitor.worked(20);
					
					String currentService = "";
					try
					{
						// First retrieve the portNames
						introspectThread.start();		
						// Cancelling throws InterruptedException, which the catch below ends
						// silently. WSDLException and IntrospectionException are rethrown as they
						// are so the matching dialog is chosen. Any other failure is wrapped and
						// escapes run to the outer catch, where it is only logged.
						while (true)
						{
							if (monitor.isCanceled()) throw new InterruptedException();
							if (exception != null)
							{
								if (exception instanceof WSDLException)
									throw ((WSDLException)exception);
								else if (exception instanceof IntrospectionException)
									throw ((IntrospectionException)exception);
								else throw new InvocationTargetException(exception);
							}
							if (servicePorts != null)
								break;
							Thread.sleep(100);
						}
						
						monitor.worked(40);

						if (monitor.isCanceled()) throw new InterruptedException();
						IFlexServiceConfig config = flexService.getConfig();
						String port = "";	
						// Only the first service and its first port are used by default: for
						// {"Quotes": ["SoapPort", "Soap12Port"]} this records service Quotes and
						// port SoapPort. With an empty map, both stay "".
						Iterator<String> serviceIterator = servicePorts.keySet().iterator();
						if (serviceIterator.hasNext())
						{
							currentService = serviceIterator.next();
							port = servicePorts.get(currentService).get(0);
						}
						// The service and port are stored as info under ActionScriptGeneration
						// together with the WSDL URL, and the config read beforehand is then set
						// back on the service.
						flexService.setInfo("ActionScriptGeneration", "WSDL-service", currentService);
						flexService.setInfo("ActionScriptGeneration", "WSDL-port", port);
						flexService.setInfo("ActionScriptGeneration", "WSDL", fURL);
						flexService.setConfig(config);
						// introspect the operations and create signatures
						monitor.worked(50);
						if (monitor.isCanceled()) throw new InterruptedException();
						// These calls run on the runnable's own thread, so cancellation is noticed
						// only before and after each one, not during it.
						fOperationSignatures = wsdlIntrospector.getAllOperationSignatures();
						if (monitor.isCanceled()) throw new InterruptedException();
						fDuplicateOperations = wsdlIntrospector.getDuplicateOperations();
						
						// create the entities
						if (monitor.isCanceled()) throw new InterruptedException();
						// Uses the same polling scheme as the port lookup, but waits on
						// entitiesCreated and passes WebServiceException through as it is.
						if (createEntities)
						{
							createEntitiesThread.start();
							while (true)
							{
								if (monitor.isCanceled()) throw new InterruptedException();
								if (exception != null)
								{
									if (exception instanceof WSDLException)
										throw ((WSDLException)exception);
									else if (exception instanceof WebServiceException)
										throw ((WebServiceException)exception);
									else
										throw new InvocationTargetException(exception);
								}
								if (entitiesCreated)
									break;
								Thread.sleep(100);
							}
						}
						
						if (monitor.isCanceled()) throw new InterruptedException();						
						monitor.worked(80);  // just show some action
						// Reached only when every step above completed, so a cancel or any caught
						// exception leaves valid false.
						valid = true;
					} catch (SoapProtocolException e) {
						WEBServicePlugin.log( e.getLocalizedMessage(), e );
						// With several ports, no dialog is shown; invalidPort lets the caller (see
						// createFlexService) keep the service and ask for another port. With a
						// single port there is nothing else to try, so an error is shown.
						if (servicePorts.get(currentService).size() > 1)
							invalidPort = true;
						else
						{
							Display.getDefault().asyncExec(new Runnable()
							{ 
								public void run()
								{ 
									MessageDialog.openError(shell, PlaceStringResources.getString("WSDLIntrospection.soapErrorTitle"), 
															PlaceStringResources.getString("WSDLIntrospection.soapPortErrorMessage")); 
								}
							});			
						}
					} catch (WSDLException e) {
						WEBServicePlugin.log( e.getLocalizedMessage(), e );
						final String errorMessage;
						final String errorTitle;
						// An SSL cause gets its own message, which includes the URL; every other
						// WSDL failure gets the generic invalid-WSDL text.
						if (e.getCause() instanceof SSLException)
						{
							errorMessage = PlaceStringResources.getString("WSDLIntrospection.sslErrorMessage", fURL);
							errorTitle = PlaceStringResources.getString("WSDLIntrospection.sslErrorTitle");
						}
						else
						{
							errorMessage = PlaceStringResources.getString( "WSDLIntrospection.invalidMessage" );
							errorTitle = PlaceStringResources.getString( "WSDLIntrospection.invalidTitle" );
						}						
						Display.getDefault().asyncExec(new Runnable()
						{ 
							public void run()
							{
								IStatus status = new Status( IStatus.ERROR, "com.adobe.flexbuilder.services.WEBService", PlaceStringResources.getString("WEBServiceWizard.wsdlIntroReason"), e );
								ErrorDialog.openError(shell, errorTitle,errorMessage,status);
							}
						});
					} catch (WebServiceException e) {
						WEBServicePlugin.log( e.getLocalizedMessage(), e );
						final String errorMessage = PlaceStringResources.getString( "WSDLIntrospection.invalidMessage" );
						final String errorTitle = PlaceStringResources.getString( "WSDLIntrospection.invalidTitle" );
						Display.getDefault().asyncExec(new Runnable()
						{ 
							public void run()
							{
								IStatus status = new Status( IStatus.ERROR, "com.adobe.flexbuilder.services.WEBService", PlaceStringResources.getString("WEBServiceWizard.wsdlIntroReason"), e );
								ErrorDialog.openError(shell, errorTitle,errorMessage,status);
							}
						});
					} catch (InterruptedException e) { 
						// if cancelled, just exit
					} catch (IntrospectionException e) {
						WEBServicePlugin.log( e.getLocalizedMessage(), e );
						final String errorMessage = PlaceStringResources.getString( "WSDLIntrospection.invalidMessage" );
						final String errorTitle = PlaceStringResources.getString( "WSDLIntrospection.invalidTitle" );
						Display.getDefault().asyncExec(new Runnable()
						{ 
							public void run()
							{ 
								IStatus status = null;
								// Each detail string becomes a child ERROR status of a
								// MultiStatus, so ErrorDialog lists them one by one; without
								// details, the exception itself is attached.
								if( e.getDetails() != null ){
									MultiStatus multiStatus = new MultiStatus( "com.adobe.flexbuilder.services.WEBService", IStatus.ERROR, PlaceStringResources.getString("WEBServiceWizard.wsdlIntroReason"), null);
									//create a chained status for each detail body of this invalid exception
									Iterator<String> details = e.getDetails().iterator();
									while( details.hasNext() ){
										String wsdlError = details.next();
										IStatus errorDetail = new Status( IStatus.ERROR, "com.adobe.flexbuilder.services.WEBService", wsdlError, null);
										multiStatus.add(errorDetail);										
									}
									status = multiStatus;																		
								} else {
									status = new Status( IStatus.ERROR, "com.adobe.flexbuilder.services.WEBService", PlaceStringResources.getString("WEBServiceWizard.wsdlIntroReason"), e );
								}								
								ErrorDialog.openError(shell, errorTitle,errorMessage, status);
							}
						});
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e)	{
			// A StackOverflowError from the parse is reported as a WSDL that is too large to
			// handle. In every case the exception is also logged, and valid stays false.
			if (e.getTargetException() instanceof StackOverflowError)
			{
				//The WSDL is too large to parse - let the user know
				Display.getDefault().asyncExec(new Runnable()
				{ 
					public void run()
					{ 
						MessageDialog.openError(shell, PlaceStringResources.getString("WSDLIntrospection.invalidTitle"), SWT.getMessage(PlaceStringResources.getString(PlaceStringResources.getString("WSDLIntrospection.invalidLargeMessage")))); 
					}
				});			
			} 
			WEBServicePlugin.log( e.getLocalizedMessage(), e );
		} catch (Exception e) {
			WEBServicePlugin.log( e.getLocalizedMessage(), e );
		}
		return valid;
	}
	
	/**
	 * Shared by both dialog-driven methods and their runnables; each method resets it before
	 * starting and returns it at the end.
	 */
	boolean valid = false;
	
	/**
	 * Hands the user's chosen operations to the introspector and creates the operations and types
	 * on the runnable's thread, with no helper thread, so cancellation is checked only around that
	 * call. flexService must already exist. Returns true only on full success.
	 */
	public boolean createOperationsAndEntities( final List<IFlexServiceOperation> selectedOperations)
	{
		// Get the current Shell
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog( shell );
		valid = false;
		assert flexService != null;
		try
		{
			dialog.run(true, true, new IRunnableWithProgress()
			{
				@Override
				public void run( IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask(PlaceStringResources.getString("Introspector.introspecting"), 100 );		
					monitor.worked(20);
					
					try
					{
						monitor.worked(50);
						wsdlIntrospector.setSelectedOperations(selectedOperations);
						if (monitor.isCanceled()) throw new InterruptedException();
						wsdlIntrospector.createOperationsAndTypes(flexService);
						if (monitor.isCanceled()) throw new InterruptedException();
						monitor.worked(80);  // just show some action
						valid = true;
					} catch (WebServiceException e) {
						WEBServicePlugin.log( e.getLocalizedMessage(), e );
						final String errorMessage = PlaceStringResources.getString( "WSDLIntrospection.invalidMessage" );
						final String errorTitle = PlaceStringResources.getString( "WSDLIntrospection.invalidTitle" );
						Display.getDefault().asyncExec(new Runnable()
						{ 
							public void run()
							{
								IStatus status = new Status( IStatus.ERROR, "com.adobe.flexbuilder.services.WEBService", PlaceStringResources.getString("WEBServiceWizard.wsdlIntroReason"), e );
								ErrorDialog.openError(shell, errorTitle,errorMessage,status);
							}
						});
					} catch (InterruptedException e) { 
						// if cancelled, just exit
					} catch (IntrospectionException e) {
						// An IntrospectionException is only logged here, with no dialog, and the
						// method returns false.
						WEBServicePlugin.log( e.getLocalizedMessage(), e );
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e)	{
			if (e.getTargetException() instanceof StackOverflowError)
			{
				//The WSDL is too large to parse - let the user know
				Display.getDefault().asyncExec(new Runnable()
				{ 
					public void run()
					{ 
						MessageDialog.openError(shell, PlaceStringResources.getString("WSDLIntrospection.invalidTitle"), SWT.getMessage(PlaceStringResources.getString(PlaceStringResources.getString("WSDLIntrospection.invalidLargeMessage")))); 
					}
				});			
			} 
			WEBServicePlugin.log( e.getLocalizedMessage(), e );
		} catch (Exception e) {
			WEBServicePlugin.log( e.getLocalizedMessage(), e );
		}
		return valid;
	}
		
	public void setName( String serviceName ) throws Exception
	{
		// Capitalizes the first character, so "weather" becomes "Weather". An empty string makes
		// substring throw, which is why validateServiceName rejects "" before calling this method.
		serviceName = serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1);
		// this throws an exception if the class name is invalid..
		ServiceWizard.validateServiceName( serviceName );
		// Both checks throw on failure, so fServiceName changes only when the capitalized name
		// passes both.
		ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword( serviceName );
		
		fServiceName = serviceName;
	}
	
	/**
	 * The first call creates the service, which runs a full introspection, and returns null if
	 * that fails. Later calls reuse it and only refresh the name. Package, destination and server
	 * settings are reapplied on every call, so later wizard edits reach the service.
	 */
	public IFlexService getFlexService()
	{
		if( flexService == null ){
			flexService = createFlexService();
			if( flexService == null ){
				return null;
			}
		} else {
			flexService.setName( fServiceName );
		}
			
		if( fPackageName != null ){
			flexService.setPackageName( fPackageName );
		} else {
			flexService.setPackageName("");
		}
		// Once a destination is set, the WSDL entry is removed from the ActionScriptGeneration
		// info.
		if (!StringUtils.isEmpty(destinationId))
		{
			flexService.setDestination(destinationId);
			flexService.getInfo("ActionScriptGeneration").remove("WSDL");
		}
		
		if (!isDirectlyFromClient())
		{			
			flexService.setInfo("ServiceConfig", "rootUrl", projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL));
			flexService.setInfo("ServiceConfig", "contextRoot", projectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT));
			// Boolean.valueOf yields true only for "true" in any case, so a missing setting counts
			// as a non-AIR project.
			if (Boolean.valueOf(projectSettings.get(ProjectConfigParams.IS_AIR_PROJECT)))
			{
				try
				{
					flexService.setInfo("ASChannelSet", "channel", J2EEServiceUtil.getChannelSet(projectSettings, "proxy-service"));					
				}
				catch (Exception e)
				{
					// Only the message survives; the original exception and its stack trace are
					// dropped.
					throw new RuntimeException(e.getMessage());
				}
			}
		}		
			
	    return flexService;
	}
	
	/**
	 * Re-reads signatures and duplicates, typically after setConfig picks another port. Both lists
	 * are cleared first, so either failure returns null: a SOAP protocol error also sets
	 * invalidPort, and an IntrospectionException is only logged.
	 */
	public List<IFlexServiceOperation> refreshOperationSignatures() 
	{
		// Refresh Operation Signatures
		fOperationSignatures = null;
		fDuplicateOperations = null;
		try 
		{
			fOperationSignatures = wsdlIntrospector.getAllOperationSignatures();
			fDuplicateOperations = wsdlIntrospector.getDuplicateOperations();
			invalidPort = false;
		} catch (SoapProtocolException e) 
		{
			invalidPort = true;
		} catch (IntrospectionException e) {
			WEBServicePlugin.log( e.getLocalizedMessage(), e );
		}
		return fOperationSignatures;
	}
	
	public String getServiceName()
	{
		return fServiceName;
	}
	
	public boolean portErrors()
	{
		return invalidPort;
	}

	/**
	 * Throws if the package name is invalid, and assigns only after validation passes.
	 */
	public void setPackageName( String packageName )throws Exception
   {
		ServiceWizard.validatePackageName( packageName );
		fPackageName = packageName;
   }
	
	public String getPackageName()
	{
		return fPackageName;
	}

	public void setEntityPackageName( String packageName )throws Exception
	{
		ServiceWizard.validatePackageName( packageName );
		fEntityPackageName = packageName;
	}
	
	public String getEntityPackageName()
	{
		return fEntityPackageName;
	}
	
	/**
	 * True only when a duplicate list exists and has at least one entry; null (no introspection
	 * yet, or a failed one) counts as none.
	 */
	public boolean hadDuplicateOperations()
	{
		if( fDuplicateOperations != null && !fDuplicateOperations.isEmpty() ){
			return true;
		}
		return false;
	}

	public List<IFlexServiceOperation> getDuplicateOperations()
	{
		return fDuplicateOperations;
	}
	
	public List<IFlexServiceOperation> getOperationSignatures()
	{
		return fOperationSignatures;
	}

	private List<IFlexServiceOperation> fDuplicateOperations;
	private List<IFlexServiceOperation> fOperationSignatures;
	
	/**
	 * Builds a new service from the project named in projectSettings and its model file location,
	 * with a fresh config and WebService server and service types. It then introspects with entity
	 * creation. The field is assigned before introspection because introspectWSDLOperations and
	 * its threads read flexService.
	 */
	public IFlexService createFlexService() 
	{
		IProject project = DCRADServiceUtility.getProject(this.projectSettings.get(ProjectConfigParams.PROJECT_NAME));
		String modelFileLocation = this.projectSettings.get(ProjectConfigParams.MODEL_FILE_LOCATION);
		this.flexService = ServicesFactory.newFlexService(fServiceName, project, modelFileLocation);
		
		if( fPackageName != null ){
			this.flexService.setPackageName( fPackageName );
		} else {
			this.flexService.setPackageName("");
		}

		IFlexServiceConfig config = ServicesFactory.newFlexServiceConfig();
		this.flexService.setConfig( config );
		this.flexService.setServerType("WebService");
		this.flexService.setServiceType(ServiceTypeEnum.WebService);
		this.flexService.setTypePackageName(fEntityPackageName);	

	    boolean valid = introspectWSDLOperations(true);

		// A port error still returns the service so the user can choose another port; any other
		// failure returns null, and getFlexService then stores that null.
		if (!valid && !invalidPort)
			return null;
				
		return this.flexService;
	}
	
	/**
	 * Records the chosen service and port under ActionScriptGeneration and sets the config back;
	 * flexService must already exist. refreshOperationSignatures should follow so the lists match
	 * the new port.
	 */
	public void setConfig( String serviceName, String portName ){
		IFlexServiceConfig config = this.flexService.getConfig();
		
		//update the config with service name and port name.
		this.flexService.setInfo("ActionScriptGeneration", "WSDL-service", serviceName);
		this.flexService.setInfo("ActionScriptGeneration", "WSDL-port", portName);
		this.flexService.setConfig( config );
	}
	
	public Object getCurrentPort(){
		assert flexService != null;
		return flexService.getInfo("ActionScriptGeneration", "WSDL-port");
	}
	
	/**
	 * A string that java.net.URL accepts is stored as is; otherwise it is treated as a file path,
	 * and only the Path-normalized form is stored.
	 */
	public void setURL( String uri )
	{
		try
		{
			new URL( uri );
			fURL = uri; 
		}
		catch( MalformedURLException exception )
		{
			IPath fPath = new Path( uri );
			fURL = fPath.toString();
		}
	}
	
	/**
	 * An empty name gets the "enter a name" prompt. Otherwise setName runs, and any validation
	 * exception's message goes to the host. Returns true only if the name was stored.
	 */
	public boolean validateServiceName( String serviceName )
	{
		assert fHost != null;
		
		if( !serviceName.equals("") )
		{
			try {
				setName( serviceName );
				return true;
			} catch (Exception ex ) {
				fHost.setMessage(ex.getMessage(), 3);
				return false;
			}
		}
		fHost.setMessage(PlaceStringResources.getString("ServiceWizard.enterName"), 3);
		return false;
	}
	
	public boolean validatePackageName(String packageName) 
	{
		return validatePackage( packageName, false );
	}
	
	public boolean validateEntityPackageName(String packageName) 
	{
		return validatePackage( packageName, true );
	}
	
	/**
	 * Shared by both package validators: on success the host's message goes back to the page
	 * description; on failure it shows the exception's message and the field keeps its old value.
	 */
	private boolean validatePackage( String packageName, boolean forEntity )
	{
		assert fHost != null;
		try 
		{ 
			if( forEntity )
				setEntityPackageName(packageName); 
			else
				setPackageName(packageName); 
			fHost.setMessage(PlaceStringResources.getString("WebServicePage.description"), 0);
			return true;
		} catch (Exception exception ) {
			fHost.setMessage(exception.getMessage(), 3);
			return false;
		}
	}

	/**
	 * Rejects only an empty or all-whitespace string, resetting the message to the page
	 * description rather than showing an error. Well-formedness is not checked here; setURL falls
	 * back to a path instead.
	 */
	public boolean validateURI( String uri )
	{
			assert fHost != null;
			if( StringUtils.isWhitespace( uri ) )
			{
				fHost.setMessage(PlaceStringResources.getString("WebServicePage.description"), 0 );
				return false;
			}
			return true;
	}
}

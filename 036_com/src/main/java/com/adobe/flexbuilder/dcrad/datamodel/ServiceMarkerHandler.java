/*
 * Records problems found for Flex services as Eclipse workspace markers of one custom type, and
 * keeps each service's status in step with them. markError and markWarning attach the marker to
 * the service's linked file under the project's "services" folder, or to the project itself when
 * there is no linked file. createMarker first searches the whole project for a marker with the
 * same service name and message, so repeated reports do not pile up. markOk deletes every marker
 * carrying the service's name and resets its status. A warning never lowers a status that is
 * already ERROR.
 */
package com.adobe.flexbuilder.dcrad.datamodel;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationWarning;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class ServiceMarkerHandler
{
	/**
	 * Marker type id used both to create and to find markers; the searches pass false for
	 * subtypes, so they see only markers of exactly this type.
	 */
	private static final String COM_ADOBE_FLEXBUILDER_DCRAD_REFRESHPROBLEM = "com.adobe.flexbuilder.dcrad.refreshproblem";


	// for refresh
	// if no such problem, return null
	private static IMarker findServerMarker(String message, IFlexService service, IFlexProject fProject)
	{
		IProject project = fProject.getProject();
		try
		{
			// Depth 2 is IResource.DEPTH_INFINITE, so markers on the service file inside the
			// services folder are found as well as markers on the project itself.
			IMarker[] markers = project.findMarkers(COM_ADOBE_FLEXBUILDER_DCRAD_REFRESHPROBLEM, false, 2);
			for (IMarker m : markers)
			{
				if (m == null)
					continue;
				// Markers without a serviceName attribute, or for another service, are skipped.
				Object servObj = m.getAttribute("serviceName");
				if (servObj == null)
					continue;
				if (!servObj.equals(service.getName()))
					continue;
				// "message" is the key behind IMarker.MESSAGE, which createMarker sets. The exact
				// text match is what lets createMarker detect a duplicate.
				String descriptor = (String) m.getAttribute("message");
				if (descriptor == null)
					continue;
				if (descriptor.equals(message))
					return m;
			}
		}
		catch (CoreException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Look-up refresh markers for this service
	 */
	private static ArrayList<IMarker> findAllServerMarker(IFlexService service, IActionScriptProject fProject)
	{
		IProject project = fProject.getProject();
		// On a CoreException the error is logged and the list built so far is returned, so callers
		// get an empty list rather than null.
		ArrayList<IMarker> result = new ArrayList<IMarker>();
		try
		{
			IMarker[] markers = project.findMarkers(COM_ADOBE_FLEXBUILDER_DCRAD_REFRESHPROBLEM, false, 2);
			for (IMarker m : markers)
			{
				if (m == null)
					continue;
				Object servObj = m.getAttribute("serviceName");
				if (servObj.equals(service.getName()))
				{
					result.add(m);
				}
			}
		}
		catch (CoreException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
		return result;
	}

	/**
	 * Remove error marker associated with the service
	 * @throws CoreException
	 */
	public static void removeServiceRefreshErrorMarker(IFlexService service, IActionScriptProject fProject) throws CoreException
	{
		ArrayList<IMarker> markers = findAllServerMarker(service, fProject);
		for (IMarker marker : markers)
		{
			if (marker != null)
			{
				// A failed delete throws to the caller, and markers deleted before it stay
				// deleted.
				marker.delete();
			}
		}
	}

	/**
	 * Obtains the service file associated with a service
	 */
	public static IResource getServiceFile(IProject project, IFlexService service)
	{
		IFlexServiceConfig config = service.getConfig();
		if (config == null)
			return null;
		Map<String, String> params = config.getParams();
		if (params == null)
			return null;
		// The linked file name is resolved relative to the project's "services" folder. For
		// example, "a.xml" becomes services/a.xml. A blank or whitespace-only value means there is
		// no file.
		String linkedFile = params.get(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName());
		if (linkedFile == null || linkedFile.trim().equals(""))
			return null;
		IFolder servicesFolder = project.getFolder(new Path("services"));
		// getFile returns a handle only, so the file need not exist.
		IFile serviceFile = servicesFolder.getFile(linkedFile);
		return serviceFile;
	}

	/**
	 * Add an error marker for a Flex service
	 */
	public static void markError(IFlexProject flexProject, IFlexService fService, String message)
	{
		IResource resource = getServiceFile(flexProject.getProject(), fService);
		if (resource == null)
			resource = flexProject.getProject();
		createMarker(flexProject, resource, fService, message, IMarker.SEVERITY_ERROR);
		// The status is set to ERROR even when createMarker fails and only logs the failure.
		fService.setStatus(IFlexService.Status.ERROR);
	}

	/**
	 * Add a warning marker for a Flex service
	 */
	public static void markWarning(IFlexProject flexProject, IFile resource, IFlexService fService, String message)
	{
		createMarker(flexProject, resource, fService, message, IMarker.SEVERITY_WARNING);
		// ERROR takes precedence, so a warning reported after an error leaves the status at ERROR.
		if (fService.getStatus() != IFlexService.Status.ERROR)
			fService.setStatus(IFlexService.Status.WARNING);
	}

	/**
	 * Add a warning marker for a Flex service
	 */
	public static void markWarning(IFlexProject flexProject, IFlexService fService, String message)
	{
		IResource resource = getServiceFile(flexProject.getProject(), fService);
		if (resource == null)
			resource = flexProject.getProject();
		createMarker(flexProject, resource, fService, message, IMarker.SEVERITY_WARNING);
		if (fService.getStatus() != IFlexService.Status.ERROR)
			fService.setStatus(IFlexService.Status.WARNING);
	}

	/**
	 * Tag a Flex service as having no error/warnings
	 */
	public static void markOk(IFlexProject flexProject, IFlexService fService)
	{
		try
		{
			ServiceMarkerHandler.removeServiceRefreshErrorMarker(fService, flexProject);
			fService.setStatus(IFlexService.Status.NO_ERROR);
		}
		catch (CoreException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Severity is written only when a marker is first created. Because the duplicate check ignores
	 * severity and resource, an existing warning with the same message also blocks a new error
	 * marker.
	 */
	private static void createMarker(IFlexProject flexProject, IResource resource, IFlexService fService, String message, int severity)
	{
		try
		{
			IMarker marker = findServerMarker(message, fService, flexProject);
			if (marker == null)
			{
				marker = resource.createMarker(COM_ADOBE_FLEXBUILDER_DCRAD_REFRESHPROBLEM);
				marker.setAttribute(IMarker.MESSAGE, message);
				marker.setAttribute(IMarker.SEVERITY, severity);
				marker.setAttribute("serviceName", fService.getName());
				// SOURCE_ID holds the host resource's project-relative path in OS form, for
				// example services\a.xml on Windows.
				marker.setAttribute(IMarker.SOURCE_ID, resource.getProjectRelativePath().toOSString());
				marker.setAttribute(IMarker.LOCATION, fService.getName());
			}
		}
		catch (CoreException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Each exception produces its own marker, or reuses a matching one. An empty list changes
	 * neither markers nor status.
	 */
	public static void markErrors(IFlexProject flexProject, IFlexService service, ArrayList<FlexServiceValidationException> exceptions)
	{
		for (FlexServiceValidationException e : exceptions)
		{
			markError(flexProject, service, e.getLocalizedMessage());
		}
	}

	/**
	 * Each warning goes through the file-resolving markWarning, so it is placed the same way error
	 * markers are.
	 */
	public static void markWarnings(IFlexProject flexProject, IFlexService service, ArrayList<FlexServiceValidationWarning> warnings)
	{
		for (FlexServiceValidationWarning e : warnings)
		{
			markWarning(flexProject, service, e.getLocalizedMessage());
		}
	}
}

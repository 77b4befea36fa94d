/*
 * Describes a packaging settings panel for one platform of an AIR-based project. The same panel
 * can sit on the project property page or in the release export wizard, and setParentType tells it
 * which one using the two constants. Callers give it the project, platform id, build target name
 * and mutable build target settings, then build its widgets with createPlatformPackagingContents.
 * Afterwards they call validate and applySettings to copy the choices into mutable project
 * settings. Certificate path, password and package type can be read or preset, and Observer
 * instances and a parameter retriever can be attached.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IProjectBuildPackagingUI
{
	 /**
	  * Values for setParentType; no other values are defined here.
	  */
	 static public final int PROJECT_PROPERTY_PAGE = 1;
	 static public final int EXPORT_RELEASE_WIZARD = 2;
	 
	 public IAIRBasedProject getProject();
	 
	 public void setProject(IAIRBasedProject project);	 
	 
	 public void setBuildTargetSettings(IMutableApolloBuildTargetSettings settings);
	 
	 public String getPlatformId();
	 
	 public String getBuildTargetName();
	 
	 public void setPlatformId(String platformId);
	 
	 public void setParentType(int type);
	 
	 public Control createPlatformPackagingContents(Composite parent);
	 
	 public Control getControl();
	 
	 public void setEnabled(boolean enabled);
	 
	 public void performDefaults();
	 
	 public void addObserver(Observer observer);
	 
	 /**
	  * The flag is passed through to the implementation, which decides what a successful
	  * validation updates.
	  */
	 public IStatus validate(boolean updateOnSuccess);
	 
	 public void applySettings(IMutableApolloActionScriptProjectSettings settings);
	 
	 public IPath getCertificatePath();
	 
	 public String getCertificatePassword();
	 
	 public boolean getRememberSessionPassword();
	 
	 public IApolloBuildTargetSettings.IPackageType getPackageType();
	 
	 public void setPackageType(IApolloBuildTargetSettings.IPackageType packageType);
	 
	 public void setBuildOutputContainer(IContainer container);
	 
	 public void setApplication(IFile nativeAppFile);
	 
	 public void setCertificatePassword(String password);
	 
	 public void setRememberSessionPassword(boolean rememberPassword);
	 
	 public boolean isSettingsChanged(IActionScriptBuildTargetSettings target);  
	 
	 public void setBuildTargetName(String buildTargetName);

	 public void initilizeData(IActionScriptBuildTargetSettings ipltSettings);
	 
     /**
      * Attaches the source of standard, edited and added launch parameters used for this
      * platform's packaging.
      */
     public void addPackaginParamterRetriever(IPackagingParameterRetriever parameterRetriever);
}

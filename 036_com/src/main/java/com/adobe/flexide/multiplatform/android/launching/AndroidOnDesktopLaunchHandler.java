/*
 * Launch handler that forwards most of its work to one of its child launch handlers, chosen by
 * display name. The name is set through setSelectedLaunchHandlerName or, during preLaunchCheck,
 * read from a multi-platform launch configuration. Each delegating call looks the child up again
 * by that name in childLaunchHandlers, inherited from the parent. When no child matches, it falls
 * back to the parent's own behaviour. The name is the state that decides which child is used;
 * selectedLaunchHandler only caches the latest lookup.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import flash.tools.debugger.Session;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;

public class AndroidOnDesktopLaunchHandler extends ADBLaunchHandler implements IMultiPlatformLaunchHandler2
{
    private static final String ID = "com.adobe.flexide.multiplatform.android.launching.AndroidOnDesktopLaunchHandler"; //$NON-NLS-1$
    /**
     * Refreshed from the name at the start of each method that reads it, so a value from an
     * earlier call is never used.
     */
    private IMultiPlatformLaunchHandler selectedLaunchHandler;
    private String parentClass;
    /**
     * Display name of the chosen child. It is matched against each child's getName(), so it must
     * equal that returned name exactly.
     */
    private String selectedLaunchHandlerName;
    
    /**
     * Linear search by name that skips null entries. A null name or no match yields null. With
     * children named A and B and the name B, it returns the second child.
     */
    private IMultiPlatformLaunchHandler getSelectedLaunchHandler(){
        
        if( selectedLaunchHandlerName != null){
            for (int i = 0; i < childLaunchHandlers.length; i++) {
                if( childLaunchHandlers[i] != null && (childLaunchHandlers[i].getName().equals(selectedLaunchHandlerName))){
                    return childLaunchHandlers[i];
                }
            }
        }
        return null;
    }
    

    @Override
    public IDevice[] getDevices( IMultiPlatformActionScriptProject project, IProgressMonitor monitor ) throws CoreException
    {
        // Unlike most delegating methods, this one and isDebugConnectionReversed have no fallback
        // to the parent, so a child must be selected before they are called.
        return getSelectedLaunchHandler().getDevices(project, monitor);
    }

    public boolean isDebugConnectionReversed()
    {
        return getSelectedLaunchHandler().isDebugConnectionReversed();
    }
    
    public String getId()
    {
        return ID;
    }

    public String getName()
    {
        return Messages.getString( "AndroidOnDesktopLaunchHandler.Name" ); //$NON-NLS-1$
    }

    @Override
    public IAndroidDevice getDevice( IMultiPlatformActionScriptProject project, IProgressMonitor monitor ) throws CoreException
    {
        // Only a child that is an ADBLaunchHandler can supply an Android device. Any other child,
        // or none, gives null.
        if(getSelectedLaunchHandler() instanceof ADBLaunchHandler){
            return ((ADBLaunchHandler)getSelectedLaunchHandler()).getDevice(project, monitor);
        }
        return null;
    }

    public void setParentClass( String parentClass )
    {
       this.parentClass = parentClass;    
    }

    public String getParentClass()
    {
       return this.parentClass;
    }

    public void setSelectedLaunchHandlerName( String launchHandlerName )
    {
        this.selectedLaunchHandlerName = launchHandlerName;
    }

    public String getSelectedLaunchHandlerName()
    {
        return selectedLaunchHandlerName;
    }


    @Override
    public boolean preLaunchCheck( IFlexLaunchConfiguration launchConfiguration, LaunchMode runMode, IProgressMonitor monitor ) throws CoreException
    {
        // If the stored name matches no child, the launch configuration is consulted. A child
        // found there also has its name recorded for later calls.
        selectedLaunchHandler = getSelectedLaunchHandler();
        if(selectedLaunchHandler == null){
            setSelectedLaunchHandlerFromConfiguration(launchConfiguration);
        }
        // Tests the field rather than repeating the lookup, so a child just found from the
        // configuration is used here.
        if( selectedLaunchHandler != null){
            return selectedLaunchHandler.preLaunchCheck(launchConfiguration, runMode, monitor);
        }else{
            return super.preLaunchCheck( launchConfiguration, runMode, monitor );
        }
    }

    @Override
    public Session launch( IFlexLaunchConfiguration launchConfiguration, LaunchMode runMode, ILaunch launch, IProgressMonitor monitor ) throws CoreException
    {
        selectedLaunchHandler = getSelectedLaunchHandler();
        if( selectedLaunchHandler != null){
            return selectedLaunchHandler.launch(launchConfiguration, runMode, launch, monitor);
        }else{
            return super.launch( launchConfiguration, runMode, launch, monitor );
        }
    }

    @Override
    public boolean isEnabledForLaunchMode( String mode )
    {
        // Enabled for the run, debug and profile modes whatever the selected child is. Any other
        // mode string gives false.
        if( mode.equals("run") || mode.equals("debug") || mode.equals("profile")) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isLaunchOnDevice()
    {
        selectedLaunchHandler = getSelectedLaunchHandler();
        if( selectedLaunchHandler != null){
            return selectedLaunchHandler.isLaunchOnDevice();
        }else{
            return super.isLaunchOnDevice();
        }
    }

    @Override
    public void debuggerWaitingForConnection( IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor ) throws CoreException
    {
        selectedLaunchHandler = getSelectedLaunchHandler();
        if( selectedLaunchHandler != null){
            selectedLaunchHandler.debuggerWaitingForConnection(launchConfiguration, monitor);
        }else{
            super.debuggerWaitingForConnection( launchConfiguration, monitor );
        }
    }

    @Override
    public IStatus validate( IFlexLaunchConfiguration launchConfiguration )
    {
        selectedLaunchHandler = getSelectedLaunchHandler();
        if( selectedLaunchHandler != null){
            return selectedLaunchHandler.validate(launchConfiguration);
        }else{
            return super.validate( launchConfiguration );
        }
    }

    @Override
    public int getDebugPort()
    {
        selectedLaunchHandler = getSelectedLaunchHandler();
        if( selectedLaunchHandler != null){
            return selectedLaunchHandler.getDebugPort();
        }else{
            return super.getDebugPort();
        }
    }
    
    /**
     * Reads the selected child's name from the configuration. If a child has exactly that name, it
     * stores both the name and the child. A configuration of another type, a null name or no match
     * returns null and leaves the state unchanged.
     */
    private IMultiPlatformLaunchHandler setSelectedLaunchHandlerFromConfiguration(IFlexLaunchConfiguration launchConfiguration){
        if(launchConfiguration instanceof IMultiPlatformLaunchConfiguration){
            String selectedHandlerName = ((IMultiPlatformLaunchConfiguration)launchConfiguration).getSelectedChildLaunchHandlerName();
            if(selectedHandlerName != null){
                for (int i = 0; i < childLaunchHandlers.length; i++) {
                    if(selectedHandlerName.equals(childLaunchHandlers[i].getName())){
                        setSelectedLaunchHandlerName(selectedHandlerName);
                        selectedLaunchHandler =  childLaunchHandlers[i];
                        return selectedLaunchHandler;
                           
                    }
                }
            }else {
                return null;
            }
        }
            return null;
    }

    @Override
    public boolean canClearApplicationData()
    {
        // Without a selected child, the parent decides whether app data can be cleared.
        if(getSelectedLaunchHandler() != null){
            return getSelectedLaunchHandler().canClearApplicationData();
        }else{
            return super.canClearApplicationData();
        }
    }


    /**
     * A child that itself implements IMultiPlatformLaunchHandler2 may defer again to its own
     * selected child, so the check can go down several levels. Otherwise the child's plain mode
     * check is used. Without a child, this handler's own run/debug/profile rule applies.
     */
    public boolean isSelectedHandlerEnabledForLaunchMode( String mode )
    {
        //used by launch configuration to determine if a run/debug icon should be enabled
        if(getSelectedLaunchHandler() != null){
            if(getSelectedLaunchHandler() instanceof IMultiPlatformLaunchHandler2) {
                return ((IMultiPlatformLaunchHandler2) getSelectedLaunchHandler()).isSelectedHandlerEnabledForLaunchMode(mode);
            } else {
                return getSelectedLaunchHandler().isEnabledForLaunchMode( mode );
            }
        }else {
            return isEnabledForLaunchMode( mode );
        }
    }
}

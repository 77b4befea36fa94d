package com.adobe.flexbuilder.launching.ui.launchediting;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.ui.parameterui.ParameterUI;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

/**
 * Parameter User Interface for configuring the parameters needed to launch an
 * application.
 */
public class LaunchParameterUI
        extends ParameterUI
{

    // --------------------------------------------------------------------------
    //
    // Constructor functions
    //
    // --------------------------------------------------------------------------

    /**
     * Creates the UI for managing launch parameters.
     * 
     * @param launchHandler
     *            the current launch handler being used
     * @param launchConfiguration
     *            the current launch configuration
     * @param launchMode
     *            the current launch mode
     * @param parentShell
     *            the parentShell of this parameter ui
     * @param dialogTitle
     *            the title of the dialog.
     * @param dialogMessage
     *            the message at the top of the dialog.
     * @param currentLaunchParameters
     *            the current parameters that should be in the dialog.
     * @param newLaunchParameters
     *            the collection of any new parameters that need to be included
     *            in the dialog.
     * @param edittedLaunchParameters
     *            the edited parameters.
     * @param additionalParametersSupported
     *            if additional parameters are supported
     * @param additionalPacakgingContentSupported
     *            if additional packaging content is supported
     */
    public LaunchParameterUI(ILaunchHandler launchHandler, IFlexLaunchConfiguration launchConfiguration, 
    						 LaunchMode launchMode,Shell parentShell, String dialogTitle, String dialogMessage,
    			    		 ArrayList<ILaunchParameter> currentLaunchParameters, ArrayList<ILaunchParameter> newLaunchParameters, 
    						 ArrayList<ILaunchParameter> edittedLaunchParameters , boolean additionalParametersSupported, 
    						 boolean additionalPacakgingContentSupported)
    {
        // Passes every argument straight to ParameterUI with no changes, so this class adds no
        // behaviour of its own. It exists to give the launching package a named type. The three
        // lists carry the current, new and edited parameters. The two flags say whether extra
        // parameters and extra packaging content are supported.
        super(launchHandler, launchConfiguration, launchMode, parentShell, dialogTitle, dialogMessage,
                currentLaunchParameters, newLaunchParameters, edittedLaunchParameters, additionalParametersSupported, additionalPacakgingContentSupported);
    }

}

package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKComparator;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.Messages;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.framework.Version;

/**
 * Observers are notified when the chosen SDK type, the name or the Flex 3 mode changes through the
 * UI, and after the preference dialog closes.
 */
public class FlexSDKChooserControl extends Observable {

    /**
     * SDKType is a minor type-safe enum that enumerates the types of SDK choices in the UI.
     */
    public static class SDKType {
        private String m_name;

        // Prevent external construction
        private SDKType(String name) {
            m_name = name;
        }

        @Override
        public String toString() {
            return m_name;
        }

        /**
         * Use the default SDK specified in the Flex SDK preferences prefernce page.
         */
        public static final SDKType WORKSPACE_DEFAULT_SDK = new SDKType("WORKSPACE_DEFAULT_SDK");

        /**
         * Use a specific SDK named by getFlexSDKName()
         */
        public static final SDKType SPECIFIC_SDK = new SDKType("SPECIFIC_SDK");

        /**
         * The 'Use SDK from assigned server' has been deprecated.
         */
        public static final SDKType SERVER_SDK = new SDKType("SERVER_SDK");

    }

    /*
     * Static Data Members -------------------------------------------------------------
     */
    
    private static final boolean USE_APOLLO_DEFAULT = false;
    /**
     * A leading space separates the suffix from the SDK name. The same constant is used both to
     * add and to strip it, so the two must stay in step.
     */
    private static final String UNKNOWN_SDK_SUFFIX = " " + 
        Messages.getString("FlexSDKChooserControl.unknownSDKSuffix");
    /**
     * Address opened in the external browser from the Flash Catalyst download link.
     */
    private static final String FLEXSDK_DOWNLOADS = "http://sdk-downloads.example/wiki/display/flexsdk/Downloads"; //$NON-NLS-1$
    
    /*
     * Member Data ---------------------------------------------------------------------
     */
    
    private IFlexSDKPreferences m_prefs;
    private SDKType m_sdkType;
    private IFlexSDK[] m_sdks;
    private String m_flexSDKName;
    private boolean m_showServerSDKChoice = false;
    
    private IFlexSDKFilter m_filter;
        
    private FlexServerType m_serverType;
    private IPath m_serverRoot;
    private boolean m_j2eeUseLcds;
    private boolean m_useApollo = USE_APOLLO_DEFAULT;
    private boolean m_showApolloChoice = false;
    private boolean m_apolloChoiceEnabled = true;
    
    private EnablingComposite m_control;
    private Button m_useDefaultSDKButton;
    private Button m_useSpecificSDKButton;
    private Combo m_combo;
    private Link m_prefsLink;
    private Button m_apollo_check;
    private Label m_infoText;
    private Link m_fcLink;
    private Button m_flex3CompatMode = null;
    private boolean m_showFlex3CompatModeOption = false;
    private boolean m_useFlex3CompatMode;
    
    private String m_label;
    private Group m_group;
    private boolean m_showInfoText = false;
    private boolean m_useFlashCatalystCompatMode;
    
    // Set to true if the project contains only spark components; disables Flex 3 compatibility mode
    private boolean m_isSparkOnly = false;
    
    /*
     *  Constructor and Initialization --------------------------------------------------
     */
    
    /**
     * Creates the chooser and initializes it from the given project settings.
     * @param settings The project settings to initialize from.
     * @param filter Filter used for qualifying what kinds of Flex SDKs are candidates for selection.
     *               If <code>null</code>, all SDKs are allowed.
     * @param showFlex3CompatModeOption Whether the Flex 3 compatibility mode option may be shown.
     */
    public FlexSDKChooserControl(IActionScriptProjectSettings settings, IFlexSDKFilter filter, boolean showFlex3CompatModeOption) {
        // The filter constructor must run first because it sets m_prefs, which
        // initFromProjectSettings reads through setFlexSDKName.
        this(filter);
        m_showFlex3CompatModeOption = showFlex3CompatModeOption;
        // The Flex 3 option is kept only for Flex application or Flex library settings. For any
        // other settings it stays hidden, whatever the caller passed.
        m_showFlex3CompatModeOption &= (settings instanceof IFlexProjectSettings || settings instanceof IFlexLibraryProjectSettings);
        initFromProjectSettings(settings);
    }
    
    /**
     * Default constructor. Caller should call initFromProjectSettings() in some fashion after
     * creating the control widget.
     * @param filter Filter used for qualifying what kinds of Flex SDKs are candidates for selection.
     *               If <code>null</code>, all SDKs are allowed.
     */
    public FlexSDKChooserControl(IFlexSDKFilter filter) {
        // Get the Flex SDK preferences
        m_prefs = FlexProjectCore.getDefault().getFlexSDKPreferences();
        
        if (filter != null) {
            m_filter = filter;
        } else {
            m_filter = IFlexSDKFilter.ALLOW_ALL;
        }
        
        // Set up defaults
        m_sdkType = SDKType.WORKSPACE_DEFAULT_SDK;
        m_label = Messages.getString("FlexSDKChooserControl.flexSDKVersion");
    }
    
    /**
     * Sets the Flex-SDK-related properties based on the <code>IActionScriptProjectSettings</code>
     * object.
     * @param settings The project to use to populate the control.
     * @see #saveToProjectSettings(IMutableActionScriptProjectSettings)
     */
    public void initFromProjectSettings(IActionScriptProjectSettings settings) {
        // The name is set before the type because setFlexSDKName also overwrites m_sdkType.
        // setFlexSDKType then applies the type derived from the same name.
        setFlexSDKName(settings.getFlexSDKName());
        setFlexSDKType(getFlexSDKTypeFromProject(settings));
        // The AIR flag is read and shown only when the settings allow the SDK configuration to
        // change. Otherwise m_useApollo keeps its current value.
        if (settings.canChangeSDKConfig()) {
            setApolloChoiceVisible(true);
            setUseApolloConfig(settings.useAIRConfig());
        }
        // This only turns the mode on. A false setting leaves whatever value the control already
        // had.
        if (settings.isFlex3CompatibilityMode()) {
            setUseFlex3CompatibilityMode(true);
        }
        setFlashCatalystCompatibilityMode(settings.isValidateFlashCatalystCompatibility());
    }
    
    /**
     * Returns the SDKType suggested by the contents of a <code>IActionScriptProjectSettings</code> 
     * object.
     * @param settings
     */
    protected static SDKType getFlexSDKTypeFromProject(IActionScriptProjectSettings settings) {
        String sdkName = settings.getFlexSDKName();
        // The type is derived from the name alone: an empty name means the workspace default.
        // SERVER_SDK is never returned here.
        if (sdkName.length() == 0) {
            return SDKType.WORKSPACE_DEFAULT_SDK;
        } else {
            return SDKType.SPECIFIC_SDK;
        }
    }
    
    /**
     * Sets the server type, server root directory, and local data services setting.
     * @param serverType A {@link FlexServerType}.
     * @param serverRoot A {@link IPath} containing the server root directory.
     * @param j2eeUseLcds <code>true</code> if the J2EE server does use LCDS, <code>false</code> if it does not.
     */
    public void setServer(FlexServerType serverType, IPath serverRoot, boolean j2eeUseLcds) {
        m_serverType = serverType;
        m_serverRoot = serverRoot;
        m_j2eeUseLcds = j2eeUseLcds;
        
        updateTextInfoField();
    }
    
    
    /**
     * When the server choice is hidden, the form data collapses to zero size at the origin, so it
     * takes no space.
     */
    protected FormData getServerSDKChoiceFormData() {
        FormData data = new FormData();
        if (m_showServerSDKChoice) {
            data.top = new FormAttachment(m_useSpecificSDKButton);
            data.left = new FormAttachment(m_useSpecificSDKButton, 0, SWT.LEFT);
        } else {
            data.top = new FormAttachment(0,0);
            data.bottom  = new FormAttachment(0,0);
            data.left = new FormAttachment(0,0);
            data.right = new FormAttachment(0,0);
        }
        return data;
    }
    
    /**
     * Saves the control's configuration to an IActionScriptProjectSettings.
     * @param settings The settings object to save to.
     * @return <code>true</code> if anything changed, <code>false</code> if nothing changed.
     * @see #initFromProjectSettings(IActionScriptProjectSettings)
     */
    public boolean saveToProjectSettings(IMutableActionScriptProjectSettings settings) {
        // changed becomes true only for fields actually written, so callers can skip saving when
        // nothing differs.
        boolean changed = false;
        
        // Save flexSDK
        String flexSDK = getFlexSDKName();
        // This assumes the settings never return a null name, since equals is called on it.
        if (!settings.getFlexSDKName().equals(flexSDK)) {
            settings.setFlexSDKName(flexSDK);
            changed = true;
        }
        
        // Save apollo config
        if (isApolloChoiceVisible()) {
            boolean useApollo = useApolloConfig();
            if (settings.useAIRConfig() != useApollo) {
                settings.setUseAIRConfig(useApollo);
                changed = true;
            }
        }
        
        // If it is a Flex project, see if the server SDK choice changed
        if (settings instanceof IMutableFlexProjectSettings) {
            // oldUseServerSDK is always false because getFlexSDKTypeFromProject never yields
            // SERVER_SDK. The assert therefore only guards against the control itself holding
            // SERVER_SDK.
            boolean oldUseServerSDK = (getFlexSDKTypeFromProject(settings) == SDKType.SERVER_SDK);
            boolean newUseServerSDK = (getFlexSDKType() == SDKType.SERVER_SDK);
            
            if (oldUseServerSDK != newUseServerSDK) {
                // The server SDK is no longer supported
                assert(!newUseServerSDK);
            }
        }
        
        // Save Flex 3 compat mode
        if (isFlex3CompatibilityModeVisible()) {
            boolean useFlex3Compat = useFlex3CompatibilityMode();
            if (settings.isFlex3CompatibilityMode() != useFlex3Compat) {
                settings.setFlex3CompatibilityMode(useFlex3Compat);
                changed = true;
            }            
        }
        
        return changed;
    }

    /**
     * Sets the Flex SDK Filter used to determine what SDKs can be populated
     * in the combo. The SDKs are filtered against this filter and populated in sorted order;
     * the selection is then set accordingly.
     * @param filter The filter to set (never <code>null</code>).
     * @see IFlexSDKFilter
     */
    public void setFlexSDKFilter(IFlexSDKFilter filter) {
        // A null filter is not replaced by ALLOW_ALL here, unlike in the constructor.
        m_filter = filter;
        
        // If we have a control, make sure it does the filtering!
        if (m_combo != null) {
            // Get current selection of the combo. Careful in case we have changed the selection
            // from what is showing in the combo and the internal value hasn't been updated yet!
            String sel = "";
            // The text is read from the combo itself, because the user may have picked an entry
            // that has not yet been copied into m_flexSDKName.
            if (m_combo.getSelectionIndex() != -1) {
                sel = m_combo.getItem(m_combo.getSelectionIndex());
            }
            // Repopulate
            populateFlexSDKList();
            
            // The previous entry is restored by its text. If it was filtered out, the last entry
            // in sorted order is chosen instead, and nothing is selected when the list is empty.
            if (sel.length() > 0 && m_combo.indexOf(sel) != -1) {
                m_combo.select(m_combo.indexOf(sel));
            } else {
                // Otherwise select the last SDK in the list
                if (m_combo.getItemCount() > 0) {
                    m_combo.select(m_combo.getItemCount()-1);  
                }              
            }
            
        }
    }
    
    /**
     * Gets the currently chosen Flex SDK type. 
     * @return Returns the Flex SDK type.
     */
    public SDKType getFlexSDKType() {
        return m_sdkType;
    }
    
    /**
     * Sets the currently specified Flex SDK type. 
     * @param type The Flex SDK type to use.
     */
    public void setFlexSDKType(SDKType type) {
        m_sdkType = type;
        
        // Set the SDK name or not
        if (m_sdkType != SDKType.SPECIFIC_SDK) {
            m_flexSDKName = "";
        }
        
        if (m_control != null) { 
            initializeFieldsFromValue();
            updateFlex3CompatModeEnablement();
        }
    }
    
    /**
     * Gets the name of the Flex SDK to use if the control is in the "use a specific Flex SDK"
     * configuration. If it is not, it ensures the name retrieved is the empty string.
     * @return The name of the Flex SDK to use.
     */
    public String getFlexSDKName() {
        // Invariant: the name is non-empty only for SPECIFIC_SDK. m_flexSDKName must already be
        // set, or this throws.
        assert (m_sdkType == SDKType.SPECIFIC_SDK || m_flexSDKName.length() == 0);
        return m_flexSDKName;
    }
    
    /**
     * Convenience method that returns an IFlexSDK object that corresponds to the 
     * current Flex SDK name.
     * @return Returns the <code>IFlexSDK</code> corresponding to the current configuration.
     **/
    public IFlexSDK getFlexSDK() {
        return m_prefs.getItem(getFlexSDKName());
    }
    
    /**
     * Validates the currently chosen item, making sure it exists as part of the Flex 
     * SDK preferences and that it passes the m_filter test.
     * @return an IStatus describing the status of the current selected SDK.
     */
    public IStatus validate() {
        String message;
        
        IFlexSDK flexSDK = getFlexSDK();
        if (flexSDK == null) {
            // Reached when the name is unknown to the preferences. With the default type the name
            // is empty, so this case then depends on what getItem returns for "".
            message = MessageFormat.format(Messages.getString("FlexSDKChooserControl.unknownFlexSDK"), m_flexSDKName); //$NON-NLS-1$
            return FlexProjectCore.createErrorStatus(message, null);
        } else if (useApolloConfig()) {
            // check AIR version
            Version version = flexSDK.getVersion();
            // Only 3.0.x SDKs are rejected for AIR. A null version, or any other major version,
            // passes this check.
            if (version != null && version.getMajor() == 3 && version.getMinor() < 1) {
                message = MessageFormat.format(Messages.getString("FlexSDKChooserControl.doesNotSupportAir"), version); //$NON-NLS-1$
                return FlexProjectCore.createErrorStatus(message, null);
            }
        }
        // Flash Catalyst Compatibility mode.
        if (getFlashCatalystCompatibilityMode()) {
            // check FC version
            Version version = flexSDK.getVersion();
            if (isSDKVersionFCInCompatible(version)) {
                message = Messages.getString("FlexSDKChooserControl.doesNotSupportSDKLessThan45ForFC"); //$NON-NLS-1$
                return FlexProjectCore.createErrorStatus(message, null);
            }
        }
        
        IStatus filterStatus = m_filter.filter(flexSDK);
        IStatus serverStatus = isToolCompileCompatibleWithFlexOnServer();
        
        // Returns whichever status is more severe. On a tie the server status wins, and since it
        // is always OK_STATUS, both are then OK anyway.
        if (filterStatus.getSeverity() > serverStatus.getSeverity()) {
            return filterStatus;
        } else {
            return serverStatus;
        }
    }
    
    /**
     * Returns true for every version except major 4, minor 5. For example, 4.5.1 is accepted,
     * while 4.1 and 5.0 are rejected. A null version is never rejected.
     */
    public static boolean isSDKVersionFCInCompatible(Version version) {
        // Only SDK version 4.5 is accepted for Flash Catalyst compatibility.
        if (version != null && ((version.getMajor() < 4 || (version.getMajor() == 4 && version.getMinor() < 5))
            || version.getMajor() > 4 || (version.getMajor() == 4 && version.getMinor() > 5))) { 
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks for compatibility between the selected tools (i.e. compiler) at
     * validate time, and the Flex running on the selected server.
     * 
     * @return an IStatus describing whether or not this combination is 
     * currently valid.
     */
    private IStatus isToolCompileCompatibleWithFlexOnServer() {
        return Status.OK_STATUS;
    }
    
    /**
     * Sets the Flex SDK to be used in non-default circumstances. This method
     * sets the SDK type accordingly as well.
     * @param flexSDKName The Flex SDK name to set, or '' if indicating a switch to the default SDK type.
     */
    public void setFlexSDKName(String flexSDKName) {
        // Null is rejected, because every reader calls length() or equals() on the name.
        if (flexSDKName == null) {
            throw new NullPointerException();
        }
        m_flexSDKName = flexSDKName;
        
        // Set the SDK Type
        if (m_flexSDKName.length() == 0) {
            m_sdkType = getDefaultSDKType();
        } else {
            m_sdkType = SDKType.SPECIFIC_SDK;
        }
        
        // Both calls are no-ops before createControl, so this is safe to call during construction.
        initializeFieldsFromValue();
        updateFlex3CompatModeEnablement();
    }
    
    /**
     * Sets whether or not the 'Add Apollo Libraries to Path' checkbox is displayed or not.
     * @param show <code>true</code> if it is displayed, <code>false</code> if not.
     */
    public void setApolloChoiceVisible(boolean show) {
        m_showApolloChoice = show;
    }
    
    /**
     * Indicates whether or not the 'Add Apolo Libraries to Path' checkbox is displayed.
     * @return <code>true</code> if it is displayed, <code>false</code> if not.
     */
    public boolean isApolloChoiceVisible() {
        return m_showApolloChoice;
    }

    /**
     * Sets whether or not the 'Add Apollo Libraries to Path' checkbox is enabled.
     * @param enabled <code>true</code> if the checkbox should be enabled, <code>false</code> otherwise.
     */
    public void setApolloChoiceEnabled(boolean enabled) {
        m_apolloChoiceEnabled = enabled;
        if (m_apollo_check != null && !m_apollo_check.isDisposed()) {
            m_apollo_check.setEnabled(enabled);
        }    
    }
    
    /**
     * Indicates whether or not the 'Enable Flex 3 Compatability mode' checkbox is displayed.
     * @return <code>true</code> if it is displayed, <code>false</code> if not.
     */
    public boolean isFlex3CompatibilityModeVisible() {
        return m_showFlex3CompatModeOption;
    }
    
    /**
     * Indicates whether or not the 'Enable Flex 3 Compatability mode' checkbox is selected.
     * @return <code>true</code> if it is selected, <code>false</code> if not.
     */
    public boolean isUsingFlex3CompatabilityMode() {
        return m_useFlex3CompatMode;
    }
    
    /**
     * Sets whether or not the 'Add Apollo Libraries to Path' checkbox is checked
     * @param useApollo <code>true</code> if it is checked, <code>false</code> if not.
     */    
    public void setUseApolloConfig(boolean useApollo) {
        m_useApollo = useApollo;
        if (m_control != null) {
            initializeFieldsFromValue();
            updateTextInfoField();
        }
    }
    
    /**
     * Indicates whether or not the 'Add Apollo Libraries to Path' checkbox is checked
     * @return <code>true</code> if it is checked, <code>false</code> if not.
     */
    public boolean useApolloConfig() {
        return m_useApollo;
    }
    
    
    /**
     * Indicates whether the 'Enabel Flex 3 compatibility mode' checkbox is checked
     * @return <code>true</code> if it is checked <code> false </code> otherwise.
     */
     public boolean useFlex3CompatibilityMode() {
            return m_useFlex3CompatMode;
     }
     
     /**
      * Sets whether or not the 'Enable Flex 3 compatibility mode' checkbox is checked.
      * @param useFlex3Mode <code>true</code> if it is checked, <code>false</code> if not.
      */
     public void setUseFlex3CompatibilityMode(boolean useFlex3Mode) {
         m_useFlex3CompatMode = useFlex3Mode; 
         // Widgets are refreshed only if the check box exists. Otherwise only the field is stored,
         // and createControl shows it later.
         if (m_showFlex3CompatModeOption && m_flex3CompatMode != null) {
             initializeFieldsFromValue();
         }
     }
  
     /**
     * Sets whether the SDK is validated for Flash Catalyst compatibility.
     * @param flashCatalystCompatMode <code>true</code> to validate Flash Catalyst compatibility.
     */
    public void setFlashCatalystCompatibilityMode(
            boolean flashCatalystCompatMode) {
        this.m_useFlashCatalystCompatMode = flashCatalystCompatMode;
    }

    /**
     * @return <code>true</code> if the SDK is validated for Flash Catalyst compatibility.
     */
    private boolean getFlashCatalystCompatibilityMode() {
        return this.m_useFlashCatalystCompatMode;
    }

    /**
    * Updates the state of the enabled/disabled fields based on whether the control is enabled.
    */
    protected void updateFieldEnablement() {
       
        if (m_control != null) {
            updateFieldEnablement(m_control.isEnabled());
        }
    }
    
    protected void updateFieldEnablement(boolean enable)
    {
        if (m_control != null) {
            m_prefsLink.setEnabled(enable);
            m_useDefaultSDKButton.setEnabled(enable);
            m_useSpecificSDKButton.setEnabled(enable);
            
            // When enabling, the combo's enabled state is recomputed from the SDK type rather than
            // simply enabled, so it stays disabled while the default SDK is chosen.
            if (enable) {
                initializeFieldsFromValue();
            } else {
                m_combo.setEnabled(false);
            }
        }
    }
    
	protected void updateFlex3CompatModeEnablement() {
		if (m_flex3CompatMode != null) {
			IFlexSDK flexSDK = getFlexSDK();
			// The Flex 3 mode is forced off and disabled for SDKs older than Flex 4 or for
			// projects with only spark components. An unknown SDK leaves the box enabled.
			if (flexSDK != null
					&& ((flexSDK.getVersion().compareTo(
							FlexProjectConstants.FLEX_VERSION_4) < 0) || m_isSparkOnly)) {
				m_flex3CompatMode.setEnabled(false);
				// Unchecking the box does not update m_useFlex3CompatMode. That field follows only
				// on the next initializeValueFromFields.
				m_flex3CompatMode.setSelection(false);
			} else {
				m_flex3CompatMode.setEnabled(true);
			}
		}
	}
    
    /**
     * Used to disable/enable flex3CompabilityMode for certain project configurations.
     * A project that contains only spark components cannot use flex3CompatibilityMode.
     *
     * @param sparkOnly - <code>true</code> if the project contains only spark components.
     */
    public void setFlex3CompatibilityForSparkOnlyProject(boolean sparkOnly) {    
        // The spark-only flag is stored only once the check box exists and is shown. A call made
        // before createControl is ignored.
        if (m_flex3CompatMode != null && m_showFlex3CompatModeOption) {
            m_isSparkOnly = sparkOnly;
            updateFlex3CompatModeEnablement();
        }
    }
    
    /**
     * Used to create the control on screen. This method autoamtically hooks up to the
     * <code>parent</code>'s enabled/disabled state, so if you call <code>parent.setEnabled()</code> the
     * control's fields will be properly activated/de-activated.
     * @param parent The composite parent that will hold this control.
     * @return the created control
     */
    public Control createControl(final Composite parent) {
        
        // Set a reasonable default name
        setReasonableDefaultSDKName();
        
        m_control = new EnablingComposite(parent, SWT.NONE) {
            // Overridden so that enabling or disabling the parent also updates the radio buttons,
            // the link and the combo.
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                updateFieldEnablement(enabled);
            }
            
            public void dispose() {
                // The smaller info font is created by this class, so it is disposed together with
                // the composite. Fonts are not freed automatically in SWT.
                if(m_descLabelFont != null && !m_descLabelFont.isDisposed())
                    m_descLabelFont.dispose();
                
                super.dispose();
            }
        };
        m_control.setLayout(new FormLayout());
        
        m_group = new Group(m_control, SWT.NONE);
        m_group.setText(m_label);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.top = new FormAttachment(0);
        formData.bottom = new FormAttachment(100);
        m_group.setLayoutData(formData);
        FormLayout groupLayout = new FormLayout();
        initializeMargins(groupLayout);
        m_group.setLayout(groupLayout);
        
        // Add a link to the Flex SDK preferences page
        m_prefsLink = new Link(m_group, SWT.RIGHT); 
        m_prefsLink.setData("name", "link.project.preferences.compiler.sdk.configSDKs"); //$NON-NLS-1$ //$NON-NLS-2$
        String configureFlexSDKsMessage = Messages.getString("FlexSDKChooserControl.configureFlexSDKs");
        m_prefsLink.setText("<A>" + configureFlexSDKsMessage + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
        
        formData = new FormData();
        formData.right = new FormAttachment(100, 0);
        m_prefsLink.setLayoutData(formData);
        
        // now we pop the dialog
        m_prefsLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String id = "com.adobe.flexide.editorcore.ui.FlexSDKPreferences";
                // This blocks until the preference dialog closes. The SDK list or the default SDK
                // may have changed by then, so the combo and the button text are rebuilt and
                // observers are notified without any check for changes.
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(parent.getShell(), id, new String[] { id }, null);
                dialog.open();
                
                // Re-populate our combo (in case new entries were added)
                populateFlexSDKList();
                
                // Reinitialize values, in case the default changed
                initializeFieldsFromValue();
                
                // If we changed something, be sure to notify any observers
                setChanged();
                notifyObservers();
            }
        });
        
        // Create the widgets
        
        m_useDefaultSDKButton = new Button(m_group, SWT.RADIO);
        m_useDefaultSDKButton.setText(getUseDefaultSDKButtonText());
        formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(m_prefsLink);
        m_useDefaultSDKButton.setLayoutData(formData);
        m_useDefaultSDKButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                initializeValueFromFields();
                updateTextInfoField();
                updateFlex3CompatModeEnablement();
            }
        });
        
        m_useSpecificSDKButton = new Button(m_group, SWT.RADIO);
        m_useSpecificSDKButton.setText(Messages.getString("FlexSDKChooserControl.useSpecificSDK")); //$NON-NLS-1$
        formData = new FormData();
        formData.top = new FormAttachment(m_useDefaultSDKButton);
        formData.left = new FormAttachment(m_useDefaultSDKButton, 0, SWT.LEFT);
        m_useSpecificSDKButton.setLayoutData(formData);
        m_useSpecificSDKButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                initializeValueFromFields();
                updateTextInfoField();
                updateFlex3CompatModeEnablement();
            }
        });
        
        m_combo = new Combo(m_group, SWT.DROP_DOWN | SWT.READ_ONLY);
        formData = new FormData();
        formData.left = new FormAttachment(m_useSpecificSDKButton);
        formData.top = new FormAttachment(m_useSpecificSDKButton, 0, SWT.CENTER);
        m_combo.setLayoutData(formData);
        m_combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                initializeValueFromFields();
                updateTextInfoField();
                updateFlex3CompatModeEnablement();
            }
        });
        
        if (m_showFlex3CompatModeOption) {
            m_flex3CompatMode = new Button(m_group, SWT.CHECK);
            m_flex3CompatMode.setText(Messages.getString("FlexSDKChooserControl.useFlex3CompatMode"));
            formData = new FormData();
            // The 20-pixel offset leaves room for the info label, which updateTextInfoField lays
            // out below the SDK choice.
            formData.top = new FormAttachment(m_useSpecificSDKButton, (m_showInfoText)? 20 : 0, SWT.BOTTOM);
            formData.left = new FormAttachment(m_useSpecificSDKButton, 0, SWT.LEFT);
            m_flex3CompatMode.setLayoutData(formData);
            m_flex3CompatMode.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    initializeValueFromFields();
                    setChanged();
                    notifyObservers();
                }
            });
        }
        
        if (m_showApolloChoice) {
            m_apollo_check = new Button(m_group, SWT.CHECK);
            m_apollo_check.setText(Messages.getString("FlexSDKChooserControl.addApolloLibs"));
            formData = new FormData();
            // The AIR check box is stacked below the Flex 3 box when that box exists, and
            // otherwise below the combo.
            formData.top = new FormAttachment(m_showFlex3CompatModeOption? m_flex3CompatMode : m_combo);
            formData.left = new FormAttachment(m_showFlex3CompatModeOption? m_flex3CompatMode : m_useSpecificSDKButton, 0, SWT.LEFT);
            m_apollo_check.setLayoutData(formData);
            m_apollo_check.setEnabled(m_apolloChoiceEnabled);
            m_apollo_check.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    initializeValueFromFields();
                    updateTextInfoField();
                }
            });
        }
        
        if (m_showInfoText) {
            // Add a Label
            m_infoText = new Label(m_group, SWT.NONE);
            Font font = m_infoText.getFont();
            FontData[] fontDatas = font.getFontData();
            for (int i = 0; i < fontDatas.length; i++) {
                // The font is shrunk to 90 percent, using integer division. For example, a height
                // of 10 becomes 9 and a height of 9 becomes 8.
                fontDatas[i].setHeight((fontDatas[i].getHeight()*9)/10);
            }
            m_descLabelFont = new Font(m_infoText.getDisplay(), fontDatas);
            m_infoText.setFont(m_descLabelFont);
            if (getFlashCatalystCompatibilityMode()) {
                m_fcLink = new Link(m_group, SWT.NONE);
                m_fcLink.setFont(m_descLabelFont);
                m_fcLink.setText("" + Messages.getString("FlexSDKChooserControl.doesNotSupportSDKLessThan45ForFCDownload")
                        + "\n" + "<A>"
                        + Messages.getString("FlexSDKChooserControl.doesNotSupportSDKLessThan45ForFCDownload1") + "</A>"); //$NON-NLS-1$
                m_fcLink.addSelectionListener(new SelectionListener() {

                    // Failures to open the external browser are ignored, so clicking the link then
                    // simply does nothing.
                    public void widgetSelected(SelectionEvent e) {
                        try {
                            PlatformUI.getWorkbench().getBrowserSupport()
                                    .getExternalBrowser().openURL(
                                            new URL(FLEXSDK_DOWNLOADS));
                        } catch (PartInitException e1) {
                            // ignored
                        } catch (MalformedURLException e1) {
                            // ignored
                        }
                    }

                    public void widgetDefaultSelected(SelectionEvent e) {
                    }
                });

            }
        }
        
        // Populate the flex SDK list and select the correct entry
        populateFlexSDKList();
        initializeFieldsFromValue();
        updateFieldEnablement();
        updateTextInfoField();
        updateFlex3CompatModeEnablement();
        return m_control;
    }
    
    /**
     * 
     * @return the control created for this Flex SDK Chooser
     */
    public Control getControl() {
        return m_control;
    }
    

    /*
     * Utility Methods -----------------------------------------------------------------
     */
    
    /**
     * utility method to return the FlexSDKs that passed the filter.
     * @return the acceptable SDKs
     */
    private IFlexSDK[] getAcceptableFlexSDKs() {
        return getFilteredSDKs(m_filter);
    }
    
    /**
     * utility method to return the SDKs that is filtered before it can be displayed in the combo.
     * @return the SDKs to display
     */
    private IFlexSDK[] getFlexSDKsToDisplay() {
        // The filter is wrapped so the currently selected SDK is always shown, even when m_filter
        // would reject it. validate() still applies m_filter to it, so a rejected selection stays
        // visible and is reported instead of silently vanishing.
        return getFilteredSDKs(new IFlexSDKFilter() {
            public IStatus filter(IFlexSDK flexSDK) {
                if (m_flexSDKName.length() != 0) {
                    String name = flexSDK.getName();
                    if (name.equals(m_flexSDKName)) {
                        // We always allow the one we actually have selected.
                        return Status.OK_STATUS;
                    }
                }
                // Check main SDK list of rejects
                return m_filter.filter(flexSDK);
            }
        });
    }
    
    private boolean passesFilter(IFlexSDK sdk, IFlexSDKFilter filter) {
        // Warnings and infos pass. Only ERROR severity excludes an SDK.
        if (filter.filter(sdk).getSeverity() != IStatus.ERROR) {
            return true;
        } else {
            return false;
        }
    }
    
    private IFlexSDK[] getFilteredSDKs(IFlexSDKFilter filter) {
        List<IFlexSDK> acceptableSDKs = new ArrayList<IFlexSDK>();
        IFlexSDK[] sdks = m_prefs.getItems();
        for (int i = 0; i < sdks.length; i++) {
            if (passesFilter(sdks[i], filter)) {
                acceptableSDKs.add(sdks[i]);
            }
        }
        return acceptableSDKs.toArray(new IFlexSDK[acceptableSDKs.size()]);
    }
    
    /**
     * Sets a reasonable default SDK name if none is set yet. If the default SDK passes
     * the filter specified by <code>m_filter</code>, the default SDK is used; otherwise
     * the last acceptable SDK is used.
     */
    private void setReasonableDefaultSDKName() {
        // don't reset the name if it is already set
        if (m_flexSDKName == null) {
            IFlexSDK sdk = m_prefs.getDefaultFlexSDK();
    
            String newname  = "";
            
            // If the default SDK passes, newname stays empty, which means "use the workspace
            // default". Otherwise the last acceptable SDK in preference order is used, or empty if
            // none passes.
            if (!passesFilter(sdk, m_filter)) {
                IFlexSDK[] acceptableSDKs = getAcceptableFlexSDKs();
                if (acceptableSDKs.length != 0) {
                    // take the last SDK in the list.
                    newname = acceptableSDKs[acceptableSDKs.length - 1].getName();
                }
            } 
            
            setFlexSDKName(newname);
        }
    }
    
    /**
     * Populates the Flex SDK combo from the list of SDKs in the preference store.
     */
    private void populateFlexSDKList() {
        if (m_combo == null) {
            return; // nothing to do if no combo available yet
        }
        
        // Load the list of SDKs and sort them
        m_sdks = getFlexSDKsToDisplay();
        // The comparator sets the display order. setFlexSDKFilter and setReasonableDefaultSDKName
        // both fall back to the last entry, so the order decides which SDK they pick.
        Arrays.sort(m_sdks, new FlexSDKComparator());
        
        // Set the entries in the combo
        m_combo.removeAll();
        // A selected name that no longer exists in the preferences is still listed, with
        // UNKNOWN_SDK_SUFFIX, as the first entry. This lets the combo show the current value, and
        // initializeFieldsFromValue and initializeValueFromFields rely on that position and
        // suffix.
        if (m_flexSDKName.length() > 0) {
            IFlexSDK flexSDK = m_prefs.getItem(m_flexSDKName);
            if (flexSDK == null) {
                m_combo.add(m_flexSDKName + UNKNOWN_SDK_SUFFIX);
            }
        }
        for (int i = 0; i < m_sdks.length; i++) {
            m_combo.add(m_sdks[i].getName());
        }
    }
    
    /**
     * Pulls enabled/disabled and combo selection information
     * from the field values to the internal values.
     */
    protected void initializeValueFromFields() {
        // We'll need to remember if anything changed
        SDKType oldSDKType = m_sdkType;
        String oldFlexSDK = m_flexSDKName;
        boolean oldCompatMode3 = m_useFlex3CompatMode;
        // Check which button was selected
        if (m_useDefaultSDKButton.getSelection()) {
            m_sdkType = SDKType.WORKSPACE_DEFAULT_SDK;
            m_flexSDKName = "";
            m_combo.setEnabled(false);
        } else if (m_useSpecificSDKButton.getSelection()) {
            m_sdkType = SDKType.SPECIFIC_SDK;
            m_flexSDKName = m_combo.getText();
            
            // If it contains the unknown suffix, remove it
            if (m_combo.getItemCount() == m_sdks.length + 1
                && m_combo.getSelectionIndex() == 0
                && m_flexSDKName.endsWith(UNKNOWN_SDK_SUFFIX)) {
                // Example: for the name "X" the combo shows "X" plus UNKNOWN_SDK_SUFFIX, and
                // cutting the suffix length off the end leaves "X".
                m_flexSDKName = m_flexSDKName.substring(0, m_flexSDKName.length() - UNKNOWN_SDK_SUFFIX.length());
            }
            
            m_combo.setEnabled(true);
        } 
        
        // m_flex3CompatMode exists exactly when this flag was true at createControl, so the guard
        // prevents a null dereference.
        if (m_showFlex3CompatModeOption) {
            m_useFlex3CompatMode = m_flex3CompatMode.getSelection();
        }
        
        // See if it changed
        if (oldSDKType != m_sdkType
            || !oldFlexSDK.equals(m_flexSDKName)
            || oldCompatMode3 != m_useFlex3CompatMode) {
            setChanged();
            notifyObservers();
        }
        
        // This runs after the name is updated, so AIR availability follows the newly selected SDK
        // before the check box state is read back.
        initializeApolloChoice();
        
        // Update internal compile values
        if (m_showApolloChoice) {
            m_useApollo = m_apollo_check.getSelection();
        }
    }
    
    /**
     * Gets the text of the "Use SDK <name>" button
     * @return The text of the button.
     */
    private String getUseDefaultSDKButtonText() {
        // This assumes the preferences always have a default SDK, since getName is called on it
        // without a check.
        return MessageFormat.format(Messages.getString("FlexSDKChooserControl.useDefaultSDK"), m_prefs.getDefaultFlexSDK().getName()); //$NON-NLS-1$
    }
    
    /**
     * Pushes internal values to the fields, enabling/disabling and setting
     * the correct default selection. If the name of the "Use SDK <name>" button
     * changed, it does that, too. Note that this method only does anything if 
     * the control has been created.
     */
    private void initializeFieldsFromValue() {
        // Every widget below exists only after createControl, so this early return lets setters
        // run before the UI is built.
        if (m_control == null) {
            return;
        }
        
        // Set the button text correctly (in case user changed the default)
        String currentText = m_useDefaultSDKButton.getText();
        String newText = getUseDefaultSDKButtonText();
        if (!currentText.equals(newText)) {
            m_useDefaultSDKButton.setText(newText);
        }
        
        if (m_sdkType == SDKType.WORKSPACE_DEFAULT_SDK) {
            // The default SDK is selected
            m_useDefaultSDKButton.setSelection(true);
            m_useSpecificSDKButton.setSelection(false);
            m_combo.setEnabled(false);
        } else if (m_sdkType == SDKType.SPECIFIC_SDK) {
            // A specific SDK is selected
            m_useDefaultSDKButton.setSelection(false);
            m_useSpecificSDKButton.setSelection(true);
            m_combo.setEnabled(true);
        } else  {
            // SERVER_SDK is no longer supported. It is logged, and asserted only when assertions
            // are enabled.
            EditorCore.log("FlexSDKChooserControl: User Server SDK has been deprecated!", null);
            assert false;
        }

        // Select the correct entry in the combo
        String flexSDK = m_flexSDKName;
        // An empty name means the workspace default, so the combo shows the default SDK's entry.
        // indexOf returns -1 when no entry matches, and select(-1) leaves the selection unchanged.
        if (flexSDK.length() == 0) {
            flexSDK = m_prefs.getDefaultFlexSDK().getName();
        } else if (m_prefs.getItem(flexSDK) == null) {
            // Missing SDK
            flexSDK+=UNKNOWN_SDK_SUFFIX;
        }
        m_combo.select(m_combo.indexOf(flexSDK));
        
        if (m_showApolloChoice) {
            m_apollo_check.setSelection(m_useApollo);
        }
        if (m_showFlex3CompatModeOption) {
            m_flex3CompatMode.setSelection(m_useFlex3CompatMode);
            
        }
    }
    
    private void initializeApolloChoice() {
        if ( m_apollo_check != null) {
            IFlexSDK flexSDK = getFlexSDK();;
            // AIR libraries are offered only for Flex 3 or later. Otherwise the box is cleared and
            // disabled, and m_useApollo is forced to false.
            if (flexSDK != null 
                && flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0 ) {
                m_apollo_check.setEnabled(m_apolloChoiceEnabled);
            } else {
                m_apollo_check.setEnabled(false);
                m_apollo_check.setSelection(false);
                m_useApollo = false;
            }
        }
    }
    
    private void initializeFlex3CompatMode() {
    
    }
    
    /**
     * Updates the text info field with key info from currently configured SDK. Does nothing
     * if the control is not set to display this info.
     */
    private void updateTextInfoField() {
        if (m_showInfoText) {
            String message = "";
            
            // Get SDK info
            IFlexSDK currentSDK = getFlexSDK();
            if (currentSDK != null) {
                Version sdkVersion = currentSDK.getVersion();
                FlashPlayerVersion targetPlayerVersion = currentSDK.getTargetPlayerVersion();
                Version airVersion = currentSDK.getAirVersion();
                // Without a target player version the message stays empty, so the label is
                // cleared.
                if (targetPlayerVersion != null) {
                    switch (sdkVersion.getMajor()) {
                    case 3:
                        if (m_useApollo) {
                            // In the Flex 3 AIR case, 3.2 and later show AIR 1.5 and 3.1 shows AIR
                            // 1.1 or higher. 3.0 leaves the message empty.
                            if (sdkVersion.getMinor() >= 2) {
                                message = Messages.formatString("FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
                                    new Object[] { 
                                        currentSDK.getName(),
                                        Integer.valueOf(1),
                                        Integer.valueOf(5) });
                            } else if (sdkVersion.getMinor() == 1) {
                                message = Messages.formatString("FlexSDKChooserControl.FlexRequiresAIROrHigher", //$NON-NLS-1$
                                    new Object[] { 
                                        currentSDK.getName(),
                                        Integer.valueOf(1),
                                        Integer.valueOf(1) });
                            } 
                        } else {
                            message = Messages.formatString("FlexSDKChooserControl.FlexRequiresFlashPlayerOrHigher", //$NON-NLS-1$
                                new Object[] { 
                                    currentSDK.getName(),
                                    Integer.valueOf(targetPlayerVersion.getMajor()),
                                    Integer.valueOf(targetPlayerVersion.getMinor()) });
                        }
                        break;
                        
                    case 4:
                        if (m_useApollo) {
                            // Flex 4 prefers the AIR version the SDK reports. Without one, 4.1 and
                            // later assume AIR 2.0 and 4.0 assumes AIR 1.5.
                            if (airVersion != null && !airVersion.equals(Version.emptyVersion)) {
                                message = Messages.formatString("FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
                                    new Object[] { 
                                        currentSDK.getName(),
                                        Integer.valueOf(airVersion.getMajor()),
                                        Integer.valueOf(airVersion.getMinor()) });
                            } else if (sdkVersion.getMinor() >= 1) {
                                message = Messages.formatString("FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
                                    new Object[] { 
                                        currentSDK.getName(),
                                        Integer.valueOf(2),
                                        Integer.valueOf(0) });
                            } else {
                                 message = Messages.formatString("FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
                                     new Object[] { 
                                         currentSDK.getName(),
                                         Integer.valueOf(1),
                                         Integer.valueOf(5)});
                                
                            }
                        } else {
                            message = Messages.formatString("FlexSDKChooserControl.FlexRequiresFlashPlayer", //$NON-NLS-1$
                                new Object[] { 
                                    currentSDK.getName(),
                                    Integer.valueOf(targetPlayerVersion.getMajor()),
                                    Integer.valueOf(targetPlayerVersion.getMinor()) });
                        }
                        break;
                        default:
                            message = Messages.formatString("FlexSDKChooserControl.FlexRequiresFlashPlayerOrHigher", //$NON-NLS-1$
                                    new Object[] { 
                                        currentSDK.getName(),
                                        Integer.valueOf(targetPlayerVersion.getMajor()),
                                        Integer.valueOf(targetPlayerVersion.getMinor()) });
                    }
                }
            }
            
            m_infoText.setText(message);
            // The label is attached below the AIR box when it is shown and below the specific-SDK
            // button otherwise, at a fixed width of 400. The layout call applies the change right
            // away.
            FormData formData = new FormData();
            Control control;
            if (m_showApolloChoice) {
                control = m_apollo_check;
            } else {
                control = m_useSpecificSDKButton;
            }
            
            formData.top = new FormAttachment(control);
            formData.left = new FormAttachment(control, 0, SWT.LEFT);
            formData.width = 400;
            m_infoText.setLayoutData(formData);
            if (getFlashCatalystCompatibilityMode() && m_fcLink != null) {
                FormData linkformData = new FormData();
                linkformData.top = new FormAttachment(m_infoText);
                linkformData.left = new FormAttachment(m_infoText, 0, SWT.LEFT);
                linkformData.width = 400;
                m_fcLink.setLayoutData(linkformData);
            }
            m_control.layout();
        }
    }
    

    /**
     * Initializes the margins to match the surrounding group control.
     * @param formLayout
     */
    private void initializeMargins(FormLayout formLayout) {
        // A throwaway GridLayout provides the standard margins and spacing, so this FormLayout
        // lines up with grid-based groups. The larger of the two spacings is used for both
        // directions.
        GridLayout temp = new GridLayout();
        formLayout.marginLeft = temp.marginLeft;
        formLayout.marginRight = temp.marginRight;
        formLayout.marginTop= temp.marginTop;
        formLayout.marginBottom = temp.marginBottom;
        formLayout.marginWidth = temp.marginWidth;
        formLayout.marginHeight = temp.marginHeight;
        formLayout.spacing = Math.max(temp.horizontalSpacing, temp.verticalSpacing);
    }

    /*
     * Control Methods relating to keeping the UI and internal state consistent --------
     */
    
    /**
     * Returns the default SDK type. The FlexSDKChooserControl uses
     * the SDKType.WORKSPACE_DEFAULT_SDK. Subclasses are expected to return the appropriate type.
     * @return The default SDK type. Never <code>null</code>.
     */
    public SDKType getDefaultSDKType() {
        return SDKType.WORKSPACE_DEFAULT_SDK;
    }
    
    /**
     * Resets the control to its default settings.
     */
    public void performDefaults() {
        // Set the SDK Type
        setFlexSDKType(getDefaultSDKType());
        // This clears the name directly. setFlexSDKType already did this, but here the type is
        // also forced to WORKSPACE_DEFAULT_SDK even when a subclass default differs.
        selectsSDKforLCDS();
        setUseApolloConfig(USE_APOLLO_DEFAULT);
 
        // Reinitialize values
        initializeFieldsFromValue();
    }

    private void selectsSDKforLCDS() {
        m_sdkType = SDKType.WORKSPACE_DEFAULT_SDK;
        m_flexSDKName = "";
    }

    /**
     * Gets the label shown on the Flex SDK group.
     * @return the label of the group.
     */
    public String getLabel() {
        return m_label;
    }

    /**
     * Sets the label shown on the Flex SDK group, updating the group if it
     * has already been created.
     * @param label Name to set in the Flex SDK group.
     */
    public void setLabel(String label) {
        // Null is rejected because the label is passed to Group.setText.
        if (label == null) {
            throw new NullPointerException();
        }
        m_label = label;

        if (m_group != null && !m_group.isDisposed()) {
            m_group.setText(label);
        }
    }
    
    /**
     * Sets whether the full information field is shown or not about the
     * Flex SDK. Defaults to <code>false</code>.
     * @param showInfo whether or not to show the full information field.
     */
    public void setShowInfoText(boolean showInfo) {
        m_showInfoText = showInfo;
    }
    
    /**
     * @return has the control been disposed?
     */
    public boolean isDisposed() {
        // This throws if createControl has not been called yet.
        return m_control.isDisposed();
    }
    private Font m_descLabelFont;

    /**
     * Creates the chooser and initializes it from the given project settings.
     * @param nextGenCompilerSet Whether the project is built with the next-generation compiler.
     * @see #FlexSDKChooserControl(IActionScriptProjectSettings, IFlexSDKFilter, boolean)
     */
    public FlexSDKChooserControl(IActionScriptProjectSettings settings, IFlexSDKFilter filter, boolean showFlex3CompatModeOption, boolean nextGenCompilerSet) {
        this(settings, filter, showFlex3CompatModeOption);
        setNextGenCompilerSet(nextGenCompilerSet);
    }

    /**
     * Records whether the SDK is chosen for a project built with the next-generation compiler.
     */
    public void setNextGenCompilerSet(boolean nextGenCompilerSet) {
        m_nextGenCompilerSet = nextGenCompilerSet;
    }
    private boolean m_nextGenCompilerSet;
}

/*
 * Holds the context help IDs that the UI attaches to views, editors, wizards, wizard pages,
 * dialogs, property pages and preference pages. Each value is a fully qualified Eclipse help
 * context ID: the text before the last dot names the plug-in that declares the context, and the
 * last segment names the context itself. Interface fields are compile-time constants that get
 * copied into every class using them, so changing a value means rebuilding those classes. Some
 * constants share one value, and the UI elements that use them open the same help topic.
 */
package com.adobe.flexbuilder.ui;

/**
 * Context help identifiers for views, wizards, dialogs and preference pages.
 */
public interface IZornHelpIDs
{

	// Main Zorn Views
	public static final String PropertiesView = "com.adobe.flexbuilder.help.PropertiesView";
	/**
	 * Each view constant here resolves to a context whose last segment matches the constant name,
	 * except where noted.
	 */
	public static final String StatesView = "com.adobe.flexbuilder.help.StatesView";
	public static final String ComponentsView = "com.adobe.flexbuilder.help.ComponentsView";
	/**
	 * The context name drops the trailing View that the constant name carries, so search for the
	 * string value rather than the constant name when tracing its help content.
	 */
	public static final String FlexPackageExplorerView = "com.adobe.flexbuilder.help.FlexPackageExplorer";
	public static final String FlexServicesView = "com.adobe.flexbuilder.help.FlexServicesView";
	/**
	 * Distinct from NetworkMonitorPreferencePage further down: the view and its preference page
	 * each have their own context.
	 */
	public static final String NetworkMonitorView = "com.adobe.flexbuilder.help.NetworkMonitorView";

	// FlexUnit Views:
	public static final String FlexUnitResultView = "com.adobe.flexbuilder.help.FlexUnitResultView";
	/**
	 * Shares the TestOperation stem with TestOperationWizard below, but the two resolve to
	 * different contexts, one ending in View and the other in Wizard.
	 */
	public static final String TestOperationView = "com.adobe.flexbuilder.help.TestOperationView";

	// Profiler Views:
	public static final String MemoryUsageGraph = "com.adobe.flexbuilder.help.MemoryUsageGraph";
	/**
	 * Unlike the main views above, the profiler constants and their context names carry no View
	 * suffix, so the context name is the bare view name.
	 */
	public static final String AllocationTrace = "com.adobe.flexbuilder.help.AllocationTrace";
	public static final String PerformanceProfile = "com.adobe.flexbuilder.help.PerformanceProfile";
	public static final String LiveObjects = "com.adobe.flexbuilder.help.LiveObjects";
	public static final String ObjectReferences = "com.adobe.flexbuilder.help.ObjectReferences";
	public static final String ObjectStats = "com.adobe.flexbuilder.help.ObjectStats";
	public static final String MethodStats = "com.adobe.flexbuilder.help.MethodStats";
	/**
	 * Monitor and OfflineMonitor are separate contexts, so each monitor variant can show its own
	 * help.
	 */
	public static final String Monitor = "com.adobe.flexbuilder.help.Monitor";
	public static final String OfflineMonitor = "com.adobe.flexbuilder.help.OfflineMonitor";
	/**
	 * MemorySnapshot and LoiteringObjects are declared beside the other profiler views and use the
	 * same flexbuilder help prefix.
	 */
	public static final String MemorySnapshot = "com.adobe.flexbuilder.help.MemorySnapshot";
	public static final String LoiteringObjects = "com.adobe.flexbuilder.help.LoiteringObjects";

	
	// MXML Editor Related:
	public static final String MXMLEditor = "com.adobe.flexbuilder.help.MXMLEditor";

	// Wizards and Dialogs
	
	// New Project Wizards
	public static final String NewFlexProjectWizard = "com.adobe.flexbuilder.help.NewFlexProjectWizard";
	/**
	 * The project wizard constants resolve to contexts named exactly after the constant, except
	 * the Flash Catalyst one below.
	 */
	public static final String NewActionScriptProjectWizard = "com.adobe.flexbuilder.help.NewActionScriptProjectWizard";
	public static final String NewFlexLibraryProjectWizard = "com.adobe.flexbuilder.help.NewFlexLibraryProjectWizard";
	/**
	 * The multi-platform project wizards have separate contexts for the Flex and the ActionScript
	 * flavour.
	 */
	public static final String NewMultiPlatformProjectWizard = "com.adobe.flexbuilder.help.NewMultiPlatformProjectWizard";
	public static final String NewMultiPlatformActionScriptProjectWizard = "com.adobe.flexbuilder.help.NewMultiPlatformActionScriptProjectWizard";
	/**
	 * The context name is FlashCatalystCompatibleProjectWizard, which differs from the constant
	 * name, so the help content must declare that longer name.
	 */
	public static final String NewFlashCatalystProjectWizard = "com.adobe.flexbuilder.help.FlashCatalystCompatibleProjectWizard";
	
	// New MXML Application/Component/Item Renderer Wizard
	public static final String NewMXMLApplicationWizard = "com.adobe.flexbuilder.help.NewMXMLApplicationWizard";
	/**
	 * Component, item renderer and module wizards each get their own context, so help differs per
	 * wizard even though they share one group.
	 */
	public static final String NewMXMLComponentWizard = "com.adobe.flexbuilder.help.NewMXMLComponentWizard";
	public static final String NewMXMLItemRendererWizard = "com.adobe.flexbuilder.help.NewMXMLItemRendererWizard";
	public static final String NewMXMLModuleWizard = "com.adobe.flexbuilder.help.NewMXMLModuleWizard";
	
	// New ActionScript Class Wizard 
	public static final String NewActionScriptClassWizard = "com.adobe.flexbuilder.help.NewActionScriptClassWizard";
	/**
	 * The constant name shortens Component to Comp, but the context name spells out
	 * NewActionScriptSkinnableComponentWizard.
	 */
	public static final String NewActionScriptSkinnableCompWizard = "com.adobe.flexbuilder.help.NewActionScriptSkinnableComponentWizard";
	
	// New ActionScript File Wizard 
	public static final String NewActionScriptFileWizard = "com.adobe.flexbuilder.help.NewActionScriptFileWizard";
	
	// New ActionScript Interface Wizard
	public static final String NewActionScriptInterfaceWizard = "com.adobe.flexbuilder.help.NewActionScriptInterfaceWizard";
	
	// New CSS File Wizard
	public static final String NewCSSFileWizard = "com.adobe.flexbuilder.help.NewCSSFileWizard";
	
	// New Package Wizard
	public static final String NewPackageWizard = "com.adobe.flexbuilder.help.NewPackageWizard";
	
	// Import Skin Artwork Wizard
	public static final String ImportSkinArtworkWizard = "com.adobe.flexbuilder.help.ImportSkinArtworkWizard";
	
	// Exporting Wizards:
	public static final String ExportReleaseVesionWebWizard = "com.adobe.flexbuilder.help.ExportReleaseVesionWebWizard";
	/**
	 * Desktop and mobile release exports each have their own context, separate from the web export
	 * constant just above.
	 */
	public static final String ExportReleaseVersionDesktopWizard = "com.adobe.flexbuilder.help.ExportReleaseVersionDesktopWizard";
	/**
	 * With the web and desktop constants, this gives one export context per target platform.
	 */
	public static final String ExportReleaseVersionMobileWizard = "com.adobe.flexbuilder.help.ExportReleaseVersionMobileWizard";

	
	// Web Services Import / Update Wizards
	public static final String WebServicesImportWizard = "com.adobe.flexbuilder.help.WebServicesImportWizard"; 
	/**
	 * Import and update use separate contexts even though both belong to the web services wizards.
	 */
	public static final String WebServicesUpdateWizard = "com.adobe.flexbuilder.help.WebServicesUpdateWizard"; 
	
	// Import Project Wizard:
	public static final String ImportProjectWizard = "com.adobe.flexbuilder.help.ImportProjectWizard"; 
	
	// Export Project Wizard:
	public static final String ExportProjectWizard = "com.adobe.flexbuilder.help.ExportProjectWizard"; 
	
	// New MXML Skin Wizard:
	public static final String NewMXMLSkinWizard = "com.adobe.flexbuilder.help.NewMXMLSkinWizard"; 

	// New Flash Professional Project Wizard
	public static final String NewFlashProProjectWizard = "com.adobe.flexbuilder.help.NewFlashProProjectWizard"; 
	
	// Mobile application permissions help link
	public static final String MobileApplicationPermissionsHelpLink = "com.adobe.flexbuilder.help.MobileApplicationPermissionsHelpLink";
	
	// FlexUnit Test Case Wizard
	public static final String NewTestCaseWizard = "com.adobe.flexbuilder.help.FlexUnitTestCaseClassWizard";
	
	// FlexUnit Test Suite Wizard
	public static final String NewTestSuiteWizard = "com.adobe.flexbuilder.help.FlexUnitTestSuiteClassWizard";
	
	// Test Operation Wizard
	public static final String TestOperationWizard = "com.adobe.flexbuilder.help.TestOperationWizard";
	
	// Data Manager Enable Page
	public static final String EnableDataManagementPage = "com.adobe.flexbuilder.help.EnableDataManagementPage";
	
	// Data Manager Enable Page
	public static final String EnableCollectionDataManagementPage = "com.adobe.flexbuilder.help.EnableDataManagementPage";
	
	// Enable Paging Page
	public static final String EnablePagingPage = "com.adobe.flexbuilder.help.EnablePagingPage";
	
	// Select ID Properties Page
	public static final String SelectIDPropertiesPage = "com.adobe.flexbuilder.help.SelectIDPropertiesPage";
	
	// Data Management Main Page
	public static final String DataServicesMainPage = "com.adobe.flexbuilder.help.DataServicesMainPage";
	
	// UIAuthoringSelectionPage
	public static final String UIAuthoringSelectionPage = "com.adobe.flexbuilder.help.UIAuthoringSelectionPage"; 
	
	// ServicesOperationsPage
	public static final String ServicesOperationsPage = "com.adobe.flexbuilder.help.ServicesOperationsPage";

	// HTTP Service Page
	public static final String HTTPServicePage = "com.adobe.flexbuilder.help.HTTPServicePage"; 
	
	// PHP Service Page
	public static final String PHPServicePage = "com.adobe.flexbuilder.help.PHPServicePage"; 
	
	// ColdFusion Service Page
	public static final String ColdFusionServicePage = "com.adobe.flexbuilder.help.ColdFusionServicePage"; 
	
	// Web Service Page
	public static final String WebServicePage = "com.adobe.flexbuilder.help.WebServicePage"; 
	
	// WebServiceOperationsPage Page
	public static final String WebServiceOperationsPage = "com.adobe.flexbuilder.help.WebServiceOperationsPage"; 
	
	// BlazeDSServicePage Page
	public static final String BlazeDSServicePage = "com.adobe.flexbuilder.help.BlazeServicePage"; 
	
	// LCDSServicePage Page
	public static final String LCDSServicePage = "com.adobe.flexbuilder.help.LCDSServicePage"; 
	
	// StaticXMLServicePage Page
	public static final String StaticXMLServicePage = "com.adobe.flexbuilder.help.StaticXMLServicePage"; 
	
	// HTTPServicePropertyPage Page
	public static final String HTTPServicePropertyPage = "com.adobe.flexbuilder.help.HTTPServicePropertyPage"; 
	
	// PHPServicePropertyPage Page
	public static final String PHPServicePropertyPage = "com.adobe.flexbuilder.help.PHPServicePropertyPage"; 
	
	// WSDLPropertyPage Page
	public static final String WSDLPropertyPage = "com.adobe.flexbuilder.help.WSDLPropertyPage"; 
	
	// ColdFusionPropertyPage Page
	public static final String ColdFusionPropertyPage = "com.adobe.flexbuilder.help.ColdFusionPropertyPage"; 
	
	// BlazeDSPropertyPage Page
	public static final String BlazeDSPropertyPage = "com.adobe.flexbuilder.help.BlazeDSPropertyPage"; 
	
	// LCDSPropertyPage Page
	public static final String LCDSPropertyPage = "com.adobe.flexbuilder.help.LCDSPropertyPage"; 
	
	// StaticXMLPropertyPage Page
	public static final String StaticXMLPropertyPage = "com.adobe.flexbuilder.help.StaticXMLPropertyPage"; 
	
	// OperationsInputOutputPage Page
	public static final String OperationsInputOutputPage = "com.adobe.flexbuilder.help.OperationsInputOutputPage"; 
	
	// Entity Definition Page
	public static final String EntityDefinitionPage = "com.adobe.flexbuilder.help.EntityDefinitionPage"; 
	
	// Form Generation Source Page
	public static final String FormGenerationSourcePage = "com.adobe.flexbuilder.help.FormGenerationSourcePage"; 
	
	// Form Generation Options Page
	public static final String FormGenerationOptionsPage = "com.adobe.flexbuilder.help.FormGenerationOptionsPage"; 
	
	
	// Test UI Pages
	String TestuiPage1 = "com.adobe.flexbuilder.help.TestuiPage1";
	/**
	 * This group has no modifiers, but interface fields are implicitly public, static and final.
	 * These therefore behave exactly like the explicitly declared constants around them.
	 */
	String TestuiPage1AdvancedFeatures = "com.adobe.flexbuilder.help.TestuiPage1AdvancedFeatures";
	/**
	 * The TestuiPage2 constants give one context per request style, so each variant of the second
	 * page can show its own help.
	 */
	String TestuiPage2AMF = "com.adobe.flexbuilder.help.TestuiPage2AMF";
	String TestuiPage2HTTPGet = "com.adobe.flexbuilder.help.TestuiPage2HTTPGet";
	String TestuiPage2HTTPPostXML = "com.adobe.flexbuilder.help.TestuiPage2HTTPPostXML";
	/**
	 * Separate from the plain POST XML context above, so the variant that also carries URL
	 * parameters has its own topic.
	 */
	String TestuiPage2HTTPPostXMLWithURLParam = "com.adobe.flexbuilder.help.TestuiPage2HTTPPostXMLWithURLParam";
	String TestuiPage2HTTPPostForm = "com.adobe.flexbuilder.help.TestuiPage2HTTPPostForm";

	
	// Dialogs
	
	//SerialNumberDialog Dialog
	public static final String SerialNumberDialog = "com.adobe.flexbuilder.help.SerialNumberDialog"; 
	
	//CreateStateDialog Dialog (State)
	public static final String CreateStateDialog = "com.adobe.flexbuilder.help.CreateStateDialog"; 
	
	//DuplicateStateDialog Dialog (State)
	public static final String DuplicateStateDialog = "com.adobe.flexbuilder.help.DuplicateStateDialog"; 
	
	//EditStateDialog Dialog (State)
	public static final String EditStateDialog = "com.adobe.flexbuilder.help.EditStateDialog"; 
	
	//CreateStyleRuleDialog Dialog
	public static final String CreateStyleRuleDialog = "com.adobe.flexbuilder.help.CreateStyleRuleDialog"; 
	
	//ChartInserterDialog Dialog
	public static final String ChartInserterDialog = "com.adobe.flexbuilder.help.ChartInserterDialog"; 
	
	//LegendInserterDialog Dialog
	public static final String LegendInserterDialog = "com.adobe.flexbuilder.help.LegendInserterDialog"; 
	
	//AjaxBridgeDialog Dialog
	public static final String AjaxBridgeDialog = "com.adobe.flexbuilder.help.AjaxBridgeDialog"; 
	
	//DbWizardDialog
	public static final String DbWizardDialog = "com.adobe.flexbuilder.help.DbWizardDialog"; 
	
	//WebServicesManagerDialog
	public static final String WebServicesManagerDialog = "com.adobe.flexbuilder.help.WebServicesManagerDialog"; 
	
	//ModuleAddEditDialog
	public static final String ModuleAddEditDialog = "com.adobe.flexbuilder.help.ModuleAddEditDialog"; 
	
	//LibraryItemLinkOptionsDialog
	public static final String LibraryItemLinkOptionsDialog = "com.adobe.flexbuilder.help.LibraryItemLinkOptionsDialog"; 
	
	//CreateCertificateDialog
	public static final String CreateCertificateDialog = "com.adobe.flexbuilder.help.CreateCertificateDialog"; 
	
	//DefinitionFilterDialog
	public static final String DefinitionFilterDialog = "com.adobe.flexbuilder.help.DefinitionFilterDialog"; 
	
	//AgentDialog
	public static final String AgentDialog = "com.adobe.flexbuilder.help.AgentDialog"; 
	
	//ThemePickerDialog
	public static final String ThemePickerDialog = "com.adobe.flexbuilder.help.ThemePickerDialog"; 

	//GenerateGetterSetterDialog
	public static final String GenerateGetterSetterDialog = "com.adobe.flexbuilder.help.GenerateGetterSetterDialog"; 
	
	//AddAirNatureDialog Dialog
	public static final String GettingStartedWithAIR = "com.adobe.flexbuilder.help.AddAirNatureDialog";
	
	//Zend install dialog
	public static final String ZendInstallDialog = "com.adobe.flexbuilder.help.ZendInstallDialog";
	
	//Zend update dialog
	public static final String ZendUpdateDialog = "com.adobe.flexbuilder.help.ZendUpdateDialog";
	
	/**
	 * The dialog constants from here on have no header comment but still resolve to contexts named
	 * after the constant.
	 */
	public static final String UIAuthoringDialog = "com.adobe.flexbuilder.help.UIAuthoringDialog";
	
	public static final String DataGridColumnConfigurationDialog = "com.adobe.flexbuilder.help.DataGridColumnConfigurationDialog";
	
	/**
	 * Its context name, like the constant, has no Dialog suffix, so lookups must use this exact
	 * string.
	 */
	public static final String ViewSourceServicesSecurity = "com.adobe.flexbuilder.help.ViewSourceServicesSecurity";
	
	public static final String AddFlexThemeDialog = "com.adobe.flexbuilder.help.AddFlexThemeDialog";
	
	// Launch Configurations Dialogs:
	public static final String LaunchConfigurationsDesktopDialog = "com.adobe.flexbuilder.help.LaunchConfigurationsDesktopDialog"; 
	/**
	 * One launch configuration context exists per target: desktop above, web here, mobile below.
	 */
	public static final String LaunchConfigurationsWebDialog = "com.adobe.flexbuilder.help.LaunchConfigurationsWebDialog"; 
	public static final String LaunchConfigurationsMobileDialog = "com.adobe.flexbuilder.help.LaunchConfigurationsMobileDialog"; 
	
	// Override Methods / Refresh Methods:
	public static final String OverrideMethodsDialog = "com.adobe.flexbuilder.help.OverrideMethodsDialog";
	/**
	 * Declared next to OverrideMethodsDialog but resolves to its own FlexUnitRefreshDialog
	 * context.
	 */
	public static final String FlexUnitRefreshDialog = "com.adobe.flexbuilder.help.FlexUnitRefreshDialog";
	
	// Project Property Pages:
	public static final String ApplicationsPropertyPage = "com.adobe.flexbuilder.help.ApplicationsPropertyPage";
	/**
	 * Each project property page has its own context named after the constant, except the MX-only
	 * entry below.
	 */
	public static final String BuildPathsPropertyPage = "com.adobe.flexbuilder.help.BuildPathsPropertyPage";
	public static final String CompilerPropertyPage = "com.adobe.flexbuilder.help.CompilerPropertyPage";
	public static final String ServerPropertyPage = "com.adobe.flexbuilder.help.ServerPropertyPage";
	public static final String ModulesPropertyPage = "com.adobe.flexbuilder.help.ModulesPropertyPage";
	public static final String FlexDebugConditionalBreakpointsPropertyPage = "com.adobe.flexbuilder.help.FlexDebugConditionalBreakpointsPropertyPage";
	public static final String ThemePropertyPage = "com.adobe.flexbuilder.help.ThemePropertyPage";
	/**
	 * Resolves to the MXonlyWorkflow context, not to a context named after the constant, so this
	 * ID opens that workflow topic.
	 */
	public static final String BuildPathsPropertyPageMXOnlyLink = "com.adobe.flexbuilder.help.MXonlyWorkflow";
	
	/**
	 * These property page constants follow the same naming rule as the pages listed above the
	 * blank line.
	 */
	public static final String DataModelPropertyPage = "com.adobe.flexbuilder.help.DataModelPropertyPage";
	public static final String FlashProfessionalPropertyPage = "com.adobe.flexbuilder.help.FlashProfessionalPropertyPage";
	public static final String BuildPackagingPropertyPage = "com.adobe.flexbuilder.help.BuildPackagingPropertyPage";
	public static final String PlatformPackagingPropertyPage = "com.adobe.flexbuilder.help.PlatformPackagingPropertyPage";
	/**
	 * Separate from NewFlashCatalystProjectWizard, which uses the
	 * FlashCatalystCompatibleProjectWizard context.
	 */
	public static final String FlashCatalystPropertyPage = "com.adobe.flexbuilder.help.FlashCatalystPropertyPage";
	
	// Flash Builder Preferences:
	public static final String ActionScriptEditorPreferencePage = "com.adobe.flexbuilder.help.ActionScriptEditorPreferencePage";
	/**
	 * The preference page constants here resolve to contexts named after the constant, with the
	 * exceptions noted below.
	 */
	public static final String AdvancedMXMLHintingPreferencePage = "com.adobe.flexbuilder.help.AdvancedMXMLHintingPreferencePage";
	public static final String AndroidPlatformPreferencePage = "com.adobe.flexbuilder.help.AndroidPlatformPreferencePage";
	public static final String DataServicesPreferencePage = "com.adobe.flexbuilder.help.DataServicesPreferencePage";
	public static final String DesignPreferencePage = "com.adobe.flexbuilder.help.DesignPreferencePage";
	public static final String DeviceConfigurationsPreferencePage = "com.adobe.flexbuilder.help.DeviceConfigurationsPreferencePage";
	public static final String FlashBuilderRootPreferencePage = "com.adobe.flexbuilder.help.FlashBuilderRootPreferencePage";
	public static final String FlexDebugPreferencePage = "com.adobe.flexbuilder.help.FlexDebugPreferencePage";
	public static final String FlexUnitPreferencePage = "com.adobe.flexbuilder.help.FlexUnitPreferencePage";
	public static final String MXMLEditorPreferencePage = "com.adobe.flexbuilder.help.MXMLEditorPreferencePage";
	/**
	 * Separate from NetworkMonitorView, so the preference page and the view show different help.
	 */
	public static final String NetworkMonitorPreferencePage = "com.adobe.flexbuilder.help.NetworkMonitorPreferencePage";
	public static final String ProfilerPreferencePage = "com.adobe.flexbuilder.help.ProfilerPreferencePage";
	/**
	 * The profiler has one context per preference sub-page: connections, exclusions, inclusions,
	 * player and view.
	 */
	public static final String ProfilerConnectionsPreferencePage = "com.adobe.flexbuilder.help.ProfilerConnectionsPreferencePage";
	public static final String ProfilerExclusionsPreferencePage = "com.adobe.flexbuilder.help.ProfilerExclusionsPreferencePage";
	public static final String ProfilerInclusionsPreferencePage = "com.adobe.flexbuilder.help.ProfilerInclusionsPreferencePage";
	public static final String ProfilerPlayerPreferencePage = "com.adobe.flexbuilder.help.ProfilerPlayerPreferencePage";
	public static final String ProfilerViewPreferencePage = "com.adobe.flexbuilder.help.ProfilerViewPreferencePage";
	/**
	 * This and the next constant use the com.adobe.rds.help prefix, so their contexts come from
	 * that plug-in rather than com.adobe.flexbuilder.help.
	 */
	public static final String GenericOpeningPreferencePage = "com.adobe.rds.help.GenericOpening";
	/**
	 * The context name ends in ConfigureRDSServersPage, without the Preference word the constant
	 * name has.
	 */
	public static final String ConfigureRDSServersPreferencePage = "com.adobe.rds.help.ConfigureRDSServersPage";
	/**
	 * Has the same value as ActionScriptEditorPreferencePage, so both preference pages open the
	 * same help topic.
	 */
	public static final String AdvancedASHintingPreferencePage = "com.adobe.flexbuilder.help.ActionScriptEditorPreferencePage";
	public static final String FlexFileAssociationPreferencePage = "com.adobe.flexbuilder.help.FlexFileAssociationPreferencePage";
	/**
	 * The last preference page constant; like the others it resolves to a context named after the
	 * constant in the flexbuilder help prefix.
	 */
	public static final String FileExclusionPreferencePage = "com.adobe.flexbuilder.help.FileExclusionPreferencePage";

}

/*
 * Constant names and values used to set up a FlexUnit test-runner application: component and
 * function identifiers, event and handler names, view property keys paired with their values, and
 * fully qualified ActionScript class names.
 */
package com.adobe.flexbuilder.flexunit;

/**
 * Every field declared in an interface is implicitly public, static and final, so these constants
 * are reachable from other packages even though no access modifier is written.
 */
public interface FlexUnitApplicationConstants {

    static final String testRunnerComponentId = "testRunner";
    static final String creationCompleteEventName = "creationComplete";
    static final String creationCompletehandlerName = "onCreationComplete";
    static final String getFirstViewDataFuncName = "getFirstViewData";

    static final String preLoaderKey = "preloader";
    static final String preLoaderValue = "flexunit.flexui.FlexUnitSplashScreen";
    static final String showStatusBarKey = "showStatusBar";
    static final String showStatusBarValue = "false";
    static final String firstViewKey = "firstView";
    static final String firstViewValue = "flexunit.flexui.FlexUnitTestRunnerUIMobile";
    static final String firstViewDataKey = "firstViewData";
    /**
     * The braces wrap a call to the function named by getFirstViewDataFuncName, so the two strings
     * must change together.
     */
    static final String firstViewDataValue = "{getFirstViewData()}";
    static final String strFirstViewDataVO = "FirstViewDataVO";
    static final String strFQFirstViewDataVO = "flexunit.flexui.FirstViewDataVO";

    static final String testSuiteFunctionName = "currentRunTestSuite";

    static final String initFunctionName =  "init";
    static final String xmlLoaderVarName = "xmlLoader";
    static final String xmlLoaderVarType = "URLLoader";

    static final String initFunctionEventArgName = "event";
    static final String initFunctionEventArgType = "Event";

    static final String FU1RunCommand = "run";
    static final String FU4RunCommand = "runWithFlexUnit4Runner";

    static final String UTF_8 = "utf-8";

    /**
     * A member interface is implicitly public and static, so these names are read as
     * FlexUnitApplicationConstants.TypeQualifiedName.X without an instance.
     */
    public interface TypeQualifiedName{

        static final String ARRAY = "Array";
        static final String VOID = "void";
        static final String requestClass = "org.flexunit.runner.Request";
        static final String testRunnerComponent = "flexunit.flexui.FlexUnitTestRunnerUI";
        static final String testRunnerComponentSparkOnly = "flexunit.flexui.FlexUnitTestRunnerUISpark";
        static final String testRunnerComponentMobile = "flexunit.flexui.FlexUnitTestRunnerUIMobile";
    }

}

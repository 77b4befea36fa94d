// The script file the IDE names in its scripts to the animation authoring tool
// (FlashProProjectUtils.getFlashScript: fl.runScript(this file, function, arguments...)).
// The functions and their arguments are those of the IDE's calls; the tool that would run them is
// not on this machine: its BridgeTalk stand-in (stubs/native/BridgeTalk.c) answers in their place
// with the messages the IDE's FlashBridgePlugin reads (fb.setFLABuildPaths, fb.loadCompilerErrors).

function getAppConfig()
{
}

function getFLABuildPaths(projectName, defaultFlaURI, flaURIs)
{
}

function publishMovie(flaURIs, incremental, outputURIs, profileURIs, showMobileSettings, projectName)
{
}

function testMovie(flaURI, projectName, clearErrors)
{
}

function debugMovie(flaURI, projectName, clearErrors)
{
}

function toggleBreakpoint(fileURI, line, enable)
{
}

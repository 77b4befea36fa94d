package com.adobe.flexbuilder.utils.osnative;

// Stub implementation; always reports that no Flash authoring application was found.
public class FlashAuthoringLocator
{
    /**
     * Both arguments are ignored, so callers must handle the not-found result.
     */
    public boolean findFlashAuthoringApp(String namespacePrefix, String namespace) {  return false; }
}

package com.adobe.flexide.editorcore.inserters;

/**
 * An interface which processes the execution of 
 * {@link com.adobe.flexide.editorcore.inserters.IAutoInserter}s registered
 * to the processor. Since more than one <code>IAutoInserter</code> may 
 * be registered for a specific trigger character, the set of registered 
 * <code>IAutoInserter</code>s are offered individually for evaluation
 * based on specified criteria.
 */
public interface IAutoInsertProcessor {

    /**
     * Adds the content-types for the specified auto-inserter.
     * 
     * @param inserter
     *            the auto inserter
     * @param contentTypes
     *            the array of content types
     */
    public void addAutoInserter(IAutoInserter inserter, String[] contentTypes);

    /**
     * Returns the {@code IAutoInserter} registered for a specific content
     * type and trigger character.
     * 
     * @param contentType 
     * 				the active file content type to be used for registered inserter
     * 				evaluation
     * @param trigger
     * 				the trigger 
     */
    public IAutoInserter getAutoInserter(String contentType, char trigger);
}

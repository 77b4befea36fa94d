package com.adobe.flexbuilder.codemodel.search;

/**
 * An abstract class that implements the {@link ISearchCollector} interface.
 * Implementors of {@link ISearchCollector} should subclass this class.
 */
abstract public class CollectorAdapter implements ISearchCollector
{
    public void fileSearched(int percentComplete) {};

    public void indexLoading(String path) {};

    public void searchFinished() {};

    public void searchStarted(int totalFiles) {};

    /**
     * Never reports cancellation unless a subclass overrides it.
     */
    public boolean isCancelled() { return false; }

    public void loading(String file) {};

    public void phaseEnd(int phase) {};

    public void phaseStart(int phase) {};

    public void progress(int progress) {};

    /**
     * Returns true for every occurrence unless a subclass overrides it.
     */
    public boolean addOccurrence(IOccurrence result) { return true; }

    public void searchAboutToBegin() { };

    public void fileIndexed(int percentComplete) {};
}

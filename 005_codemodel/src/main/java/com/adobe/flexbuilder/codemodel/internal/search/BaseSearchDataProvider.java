/*
 * Keeps a Lucene index of identifier tokens for each file and answers occurrence searches over it.
 * File add, change and remove notifications and project deletions become Action objects, keyed by
 * indexer name and path, that are handed to a shared execution queue. Each action later rewrites
 * or deletes index documents, and its errors are printed rather than thrown. Each indexed document
 * carries a path, a timestamp, one project field per owning project and a contents field with term
 * offsets. findOccurrences first waits for the queue to drain and optimizes when
 * fNeedsOptimization is set. It then splits the query into Lucene sub-queries per file, folder or
 * project and passes each term offset of each hit through subclass filtering to the collector.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.NullReader;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.index.TermPositionVector;
import org.apache.lucene.index.TermVectorOffsetInfo;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.eclipse.core.runtime.Path;

public abstract class BaseSearchDataProvider extends AbstractTextDatabase {

    /**
     * Unit of queued index work; the key and the action are handed to the queue together, and
     * fileName holds a file path for file actions but a project path for DeleteProjectAction.
     */
    protected abstract static class Action implements Runnable {

        public String fileName;
        public final String key;
        public Collection<Field> extraFields;

        protected Action(final String indexer, final String filename, final Collection<Field> extraFields) {
            this.fileName = filename;
            // For example, indexer "as" and file "/src/Main.as" give the key "as:/src/Main.as", so
            // keys of different providers for the same file differ.
            key =  indexer + ':' + filename;
            this.extraFields = extraFields;
        }

        public abstract void doAction();

        private String getKey() {
            return key;
        }

        /**
         * Final, so every subclass's work passes through this catch; any Throwable from doAction
         * is written to stderr with the file name and stack trace instead of escaping to the
         * queue's thread.
         */
        @Override
        public final void run() {
            try {
                doAction();
            } catch (Throwable th) {
                StringBuilder message = new StringBuilder();
                message.append("Arg!!!! There was an exception while indexing a file:\n");
                message.append(fileName);
                System.err.println(message.toString());
                th.printStackTrace(System.err);
            }
        }
    }

    /**
     * Removes the index document of one path; the project fields it is given are stored but
     * doAction does not read them.
     */
    protected final class RemoveAction extends Action {

        public RemoveAction(final String file, final Collection<Field> extraFields) {
            super(getName(), file, extraFields);
        }

        @Override
        public void doAction() {
            deleteFromIndex(fileName);
        }
    }

    /**
     * Deletes by the "project" term, so every document listing this project among its project
     * fields is removed, including files that also belong to other projects.
     */
    protected final class DeleteProjectAction extends Action {

        public DeleteProjectAction(final String projectPath) {
            super(getName(), projectPath, null);
        }

        @Override
        public void doAction() {
            try {
                deleteDocuments(new Term("project", fileName));
                // Reached only when the delete did not throw.
                refresh();
            }
            catch(CorruptIndexException e) {
                CMFactoryInternal.getWorkspace().log("Lucene index is currupt", e);
            }
            catch(IOException e) {
                CMFactoryInternal.getWorkspace().log("Could not delete document", e);
            }

        }
    }

    /**
     * Subclasses supply the text source and timestamp; doAction reindexes the file with the
     * project fields captured when the action was built.
     */
    protected abstract class ChangeAction extends Action {

        public ChangeAction(final String filename, Collection<Field> extraFields) {
            super(getName(), filename, extraFields);
        }

        @Override
        public void doAction() {
            indexFile(fileName, getReader(), getModificationTime(), extraFields);
        }

        protected abstract Reader getReader();
        protected abstract long getModificationTime();

    }

    /**
     * Opens the file only when the queue runs the action, so it indexes what the file
     * specification yields at that time.
     */
    protected final class FileChangeAction extends ChangeAction {

        private final IFileSpecification fileSpec;

        public FileChangeAction(final IFileSpecification fileSpec, Collection<Field> extraFields) {
            super(fileSpec.getPath(), extraFields);
            this.fileSpec = fileSpec;
        }

        @Override
        protected Reader getReader() {
            Reader result = null;
            try {
                result = fileSpec.createReader();
            } catch (FileNotFoundException e) {
                // A missing file is indexed from an empty reader instead of aborting the action.
                result = new NullReader(0L);
            }
            return result;
        }

        @Override
        protected long getModificationTime() {
            // Becomes the stored timestamp field, so documents indexed through this action carry
            // "0".
            return 0L;
        }
    }

    /**
     * Creates its reader and reads the modification time in the constructor, that is when the
     * notification arrives under the CM lock, not when the queue later runs the action.
     */
    protected final class OpenDocumentChangeAction extends ChangeAction {

        private final Reader reader;

        private Reader createReader(final IFileSpecification fileSpec) {
            Reader result;
            try {
                result = fileSpec.createReader();
            } catch (FileNotFoundException e) {
                result = new NullReader(0L);
            }
            return result;
        }

        private long modificationTime;

        public OpenDocumentChangeAction(final IFileSpecification fileSpec, Collection<Field> extraFields) {
            super(fileSpec.getPath(), extraFields);
            modificationTime = fileSpec.getLastModified();
            reader = createReader(fileSpec);
        }

        @Override
        protected Reader getReader() {
            return reader;
        }

        @Override
        protected long getModificationTime() {
            return modificationTime;
        }
    }

    /**
     * Set by each index write and each delete path; findOccurrences checks it before searching.
     */
    boolean fNeedsOptimization = false;
    /**
     * Supplied by the constructor; every action goes through addWorkToQueue to it, and closeIndex
     * shuts it down.
     */
    private SearchIndexExecutionQueue<String> fActionQueue;

    /**
     * A null indexing reader means nothing is written, so any earlier document for the path stays
     * in the index.
     */
    private void indexFile(final String fileName, final Reader fileReader, final long lastModTime,
            final Collection<Field> extraFields) {
        IIndexingReader reader = createIndexingReader(fileName, fileReader);
        if (reader != null) {
            indexIdentifiers(fileName, lastModTime, reader, extraFields);
        }
    }

    /**
     * May return null to skip indexing the file.
     */
    protected abstract IIndexingReader createIndexingReader(final String filename, final Reader reader);

    protected BaseSearchDataProvider(final String name, SearchIndexExecutionQueue<String> executionQueue) {
        super(name);
        fActionQueue = executionQueue;
    }

    public abstract boolean isValidExtension(final String extension);

    /**
     * For example "/src/Main.as" asks isValidExtension about "as".
     */
    public boolean isIndexableFile(final String path) {
        return isValidExtension(FilenameUtils.getExtension(path));
    }

    /**
     * Builds one document per file; extraFields must be non-null because it is iterated, and the
     * shown callers always pass a list from extraFields(path).
     */
    private void indexIdentifiers(final String filename, final long lastModTime, final IIndexingReader reader,
                                  final Collection<Field> extraFields) {
        Document doc = new Document();

        for (Field extraField : extraFields) {
            doc.add(extraField);
        }

        // Set before the write is attempted, so the next search optimizes even if updateDocument
        // fails.
        fNeedsOptimization = true;

        // Not analyzed, so the value is kept as one exact term.
        doc.add(new Field("timestamp", Long.toString(lastModTime),
                Field.Store.YES, Field.Index.NOT_ANALYZED));

        // Exact term used as the replace key below, by deleteFromIndex and by the file scopes of
        // adaptQuery.
        doc.add(new Field("path", filename, Field.Store.YES, Field.Index.NOT_ANALYZED));

        // Tokens come from the indexing reader; term vectors with offsets are what findOccurrences
        // reads to locate each occurrence in the file.
        doc.add(
                new Field("contents", new SearchTokenStream(reader)
                        ,
                        Field.TermVector.WITH_OFFSETS));

        try {
            // Replaces any earlier document with the same path term, so reindexing a file does not
            // add a second document.
            updateDocument(new Term("path", filename), doc);
        } catch (IOException e) {
        }
    }

    @Override
    protected final Analyzer getTokenAnalyzer() {
        return new Analyzer() {

            public TokenStream tokenStream(final String fieldName, final Reader reader) {
                return null;
            }

        };
    }

    /**
     * Yields one "project" field per code model project containing the path, valued with the
     * project's OS path; a file in two projects gets two fields. ImmutableList.copyOf forces
     * Guava's lazy transform at once, so the project lookup happens at notification time under the
     * lock, not when the action runs.
     */
    private static Collection<Field> extraFields(final String path) {
        Collection<IProject> cmProjects = CMFactoryInternal.getManager().getCMProjectsForFile(path);
        return ImmutableList.copyOf(Iterables.transform(cmProjects,
                new Function<IProject, Field>() {

                    @Override
                    public Field apply(IProject cmProject) {
                        return new Field("project", cmProject.getSpecification().getPath().toOSString(),
                                Field.Store.YES, Field.Index.NOT_ANALYZED);
                    }
                }));
    }

    /**
     * The project fields are computed now, while the CM lock is held.
     */
    public void fileRemoved(final IFileSpecification specification) {
        assert CMFactoryInternal.hasLockObject() : "The CM lock must be held when executing a fileRemoved notifiation!";
        addWorkToQueue(new RemoveAction(specification.getPath(), extraFields(specification.getPath())));
    }

    /**
     * Open documents and plain files get different actions, which differ in when the reader and
     * the timestamp are obtained.
     */
    private Action createChangeAction(IFileSpecification specification) {
        Collection<Field> extraFields = extraFields(specification.getPath());
        return specification.isOpenDocument() ? new OpenDocumentChangeAction(specification, extraFields)
                : new FileChangeAction(specification, extraFields);
    }

    /**
     * Added and changed files queue the same reindex, since updateDocument replaces by path either
     * way.
     */
    public void fileAdded(final IFileSpecification specification) {
        assert CMFactoryInternal.hasLockObject() : "The CM lock must be held when executing a fileAdded notifiation!";
        addWorkToQueue(createChangeAction(specification));
    }

    public void fileChanged(final IFileSpecification specification) {
        assert CMFactoryInternal.hasLockObject() : "The CM lock must be held when executing a fileChanged notifiation!";
        addWorkToQueue(createChangeAction(specification));
    }

    public void projectDeleted(final String path) {
        assert CMFactoryInternal.hasLockObject() : "The CM lock must be held when executing a fileChanged notifiation!";
        addWorkToQueue(new DeleteProjectAction(path));
    }

    /**
     * Uses the private getKey of Action, reachable here because Action is nested in this class.
     */
    protected final void addWorkToQueue(final Action action) {
        fActionQueue.add(action.getKey(), action);
    }

    /**
     * Deletes the path's document after checking it. If the stored document has any project field,
     * a fresh FileChangeAction for the same path, with the project fields of now, is queued so the
     * file can be indexed again. Reader and searcher are closed in the finally block even when the
     * search throws.
     */
    private void deleteFromIndex(final String path) {

        try {
            IndexReader reader = openIndexReader();
            IndexSearcher searcher = null;

            try {
                searcher = new IndexSearcher(reader);
                // Paths whose extension this provider does not handle are left untouched.
                if (isIndexableFile(path)) {

                    fNeedsOptimization = true;

                    try {
                        if (searcher != null) {
                            TermQuery query = new TermQuery(new Term("path", path));
                            // Path is the unique replace key, so at most one hit is asked for and
                            // only the single-hit case is inspected.
                            TopDocs docs = searcher.search(query, 1);

                            if (docs.totalHits == 1) {
                                Document doc = searcher.doc(docs.scoreDocs[0].doc);
                                if (doc != null) {
                                    Field[] fields = doc.getFields("project");
                                    if (fields.length > 0) {
                                        addWorkToQueue(new FileChangeAction(new FileSpecification(path),
                                                extraFields(path)));
                                    }
                                }
                            }
                        }
                        // Runs whether or not a document was found for the path.
                        deleteDocuments(new Term("path", path));
                    } catch (Exception e) {
                        CMFactoryInternal.getWorkspace().log("Could not remove index for: " + path, e);
                    }

                }
            } finally {
                if (searcher != null) {
                    searcher.close();
                }
                reader.close();
            }
        } catch (Exception e) {
            CMFactoryInternal.getWorkspace().log("Could not remove index for: " + path, e);
        }
    }


    /**
     * Builds one BooleanQuery per pair of search query and scope, each requiring both the search
     * query and the scope clause: exact path for files, path prefix for folders, project term for
     * projects. For example, 2 search queries with 3 files (one not indexable), 1 folder and no
     * projects give 2 × (2 + 1) = 6 queries. With no scopes at all the array is empty and
     * findOccurrences finds nothing.
     */
    protected BooleanQuery[] adaptQuery(final IQuery query, final SearchFilter filter) {
        ArrayList<BooleanQuery> queries = new ArrayList<BooleanQuery>(20);
        org.apache.lucene.search.Query[] searchQueries = query.getSearchQueries();

        for (int i = 0; i < searchQueries.length; i++) {
            org.apache.lucene.search.Query qq = searchQueries[i];
            String[] files = query.getFiles();

            for (int j = 0; j < files.length; j++) {
                if (isIndexableFile(files[j])) {
                    BooleanQuery innerQuery = new BooleanQuery();
                    innerQuery.add(qq, BooleanClause.Occur.MUST);
                    TermQuery query2 = new TermQuery(new Term("path", files[j]));
                    innerQuery.add(query2, BooleanClause.Occur.MUST);
                    queries.add(innerQuery);
                }
            }

            String[] folders = query.getFolders();

            for (int j = 0; j < folders.length; j++) {
                BooleanQuery innerQuery = new BooleanQuery();
                innerQuery.add(qq, BooleanClause.Occur.MUST);
                // The prefix is the folder path joined with "." through FilenameUtils.concat, so
                // only documents whose path starts with it match.
                innerQuery.add(
                        new PrefixQuery(new Term("path", FilenameUtils.concat(folders[j],
                                FilenameUtils.EXTENSION_SEPARATOR_STR))),
                        BooleanClause.Occur.MUST);
                queries.add(innerQuery);
            }

            String[] projects = query.getProjects();

            for (int j = 0; j < projects.length; j++) {
                BooleanQuery innerQuery = new BooleanQuery();
                innerQuery.add(qq, BooleanClause.Occur.MUST);
                innerQuery.add(new TermQuery(new Term("project", projects[j])), BooleanClause.Occur.MUST);
                queries.add(innerQuery);
            }

        }

        return queries.toArray(new BooleanQuery[0]);
    }

    /**
     * Synchronized, so only one search or count runs at a time on this provider. The caller must
     * hold the CM lock, which waitForIndexing asserts. An interrupted wait reports searchFinished
     * and returns early. Each sub-query's hits have their offsets for every searched term turned
     * into occurrences, which are refined by query kind, deduplicated by their string form and
     * handed to the collector. Cancellation or exceeding the occurrences limit ends the search.
     */
    public synchronized void findOccurrences(final IQuery query, final SearchFilter filter, final ISearchCollector collector) {
        try {
            try {
                waitForIndexing();
            } catch (InterruptedException e) {
                collector.searchFinished();
                return;
            }
            if (fNeedsOptimization) {
                optimize();
            }

            // Lucene document ids already reported as searched; one document can match several
            // sub-queries, for instance through both its file and its project scope.
            HashSet<Integer> searched = new HashSet<Integer>();
            IOccurrence documentReference;

            // String forms of occurrences already offered to the collector, shared across all
            // sub-queries.
            HashSet<String> results = new HashSet<String>();
            IndexReader reader = openIndexReader();
            IndexSearcher searcher = null;
            // counter numbers distinct searched documents; resultCounter counts occurrences the
            // collector accepted.
            int counter = 0;
            int resultCounter = 0;

            try {
                searcher = new IndexSearcher(reader);
                BooleanQuery[] queries = adaptQuery(query, filter);

                for (int i = 0; i < queries.length; i++) {
                    if (collector.isCancelled()) {
                        return;
                    }

                    // Each sub-query collects at most the occurrences limit of documents, even
                    // though one document can hold many occurrences.
                    // Without a limit every document of the index may hold occurrences.
                    TopScoreDocCollector tdCollector = TopScoreDocCollector.create(
                        filter.hasOccurrencesLimit() ? filter.getOccurrencesLimit() : Math.max(1, reader.maxDoc()), true);
                    searcher.search(queries[i], tdCollector);
                    TopDocs docs = tdCollector.topDocs();

                    // Resolved against the open reader for each sub-query; each returned term is
                    // looked up in every hit's contents vector.
                    Term[] identifiers = query.getSearchedTerms(reader);

                    // only the collected top hits are available in scoreDocs
                    for (int j = 0; j < docs.scoreDocs.length; j++) {
                        if (collector.isCancelled()) {
                            return;
                        }

                        int doc = docs.scoreDocs[j].doc;
                        TermFreqVector freqVector = reader.getTermFreqVector(doc, "contents");

                        // Only a position vector carries offsets; contents is indexed with
                        // offsets, so its vectors are expected to be of this kind.
                        if (freqVector instanceof TermPositionVector) {
                            for (int k = 0; k < identifiers.length; k++) {
                                int termIndex = ((TermPositionVector) freqVector).indexOf(identifiers[k].text());
                                TermVectorOffsetInfo[] offsets = ((TermPositionVector) freqVector).getOffsets(termIndex);
                                for (int l = 0; l < offsets.length; l++) {
                                    Document document = reader.document(doc);
                                    documentReference = buildOccurrence(document, offsets[l]);
                                    Field field = document.getField("path");

                                    // Occurrences whose file belongs to no project are dropped
                                    // without reaching the collector.
                                    IProjectSpecification spec = acquireProjectSpecForLookup(field.stringValue());

                                    if (spec != null) {
                                        // Further refinement on the search
                                        if (query instanceof IDefinitionQuery) {
                                            IOccurrence originalResult = documentReference;
                                            IDefinitionQuery definitionQuery = (IDefinitionQuery) query;
                                            documentReference = accept(definitionQuery.getProject(),
                                                    definitionQuery.getDefinition(), documentReference, filter, spec);
                                            if (documentReference == null) {
                                                documentReference = accept(definitionQuery.getProject(),
                                                        definitionQuery.getDefinition(), originalResult, filter, spec);
                                                documentReference = null;
                                            }
                                        } else if (query instanceof ITextQuery) {
                                            // Text queries are wrapped into a textual occurrence
                                            // by default.
                                            documentReference = accept(documentReference, filter);

                                        }

                                        if (documentReference != null) {
                                            // An occurrence is recorded even when the collector
                                            // declines it, so it is not offered a second time from
                                            // another sub-query.
                                            if (!results.contains(documentReference.toString())) {
                                                boolean added = collector.addOccurrence(documentReference);
                                                results.add(documentReference.toString());
                                                if (added) {
                                                    resultCounter++;
                                                }
                                            }
                                            // Uses ">", so with a limit of 10 the search returns
                                            // once the eleventh occurrence has been accepted.
                                            if (filter.hasOccurrencesLimit() && (resultCounter > filter.getOccurrencesLimit())) {
                                                return;
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // Reported once per document, after its offsets are processed, with
                        // counter values 0, 1, 2 and so on.
                        if (!searched.contains(doc)) {
                            collector.fileSearched(counter++);
                            searched.add(doc);
                        }
                    }

                }
            } finally {
                results.clear();
                searched.clear();
                if (searcher != null) {
                    searcher.close();
                }
                reader.close();
            }
        } catch (IOException e) {
            // IO failures end the search with a warning instead of an exception.
            CMFactoryInternal.getWorkspace().warn("Problems encountered while searching", e);
        }
    }

    /**
     * Subclass check for definition queries; context is the project specification of the file
     * holding the hit, and null means no match.
     */
    protected abstract IOccurrence accept(IProject project, IDefinition def, IOccurrence occurrence, SearchFilter filter, IProjectSpecification context);

    /**
     * Default textual refinement; it wraps the reference without consulting the filter.
     */
    protected ITextualOccurrence accept(IOccurrence reference, SearchFilter filter) {
        return new TextualOccurrence(reference);
    }

    /**
     * Returns null for a null path or a file outside every project, which makes findOccurrences
     * skip the occurrence.
     */
    protected IProjectSpecification acquireProjectSpecForLookup(String path) {
        IProjectSpecification spec = null;
        if (path != null) {
            IProject project = CMFactoryInternal.getManager().getProjectForFile(new Path(path));
            if (project != null) {
                spec = project.getSpecification();
            }
        }

        return spec;
    }

    /**
     * Blocks until the queue is empty; the notification methods that add work also assert the CM
     * lock, so holding it keeps them from queueing new work during the search.
     */
    private void waitForIndexing() throws InterruptedException {
        assert CMFactoryInternal.hasLockObject() : "If the CM lock is not held at this point, there is no guarantee the indexing queue will stay empty.";
        fActionQueue.waitForEmpty();
    }

    /**
     * Returns 0 on any exception, including an interrupted wait.
     */
    public synchronized int getIndexedFileCount(final ISearchProgressListener listener, final IQuery query) {
        try {
            waitForIndexing();
            return getSize();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Offsets are the character start and end stored in the contents term vector.
     */
    protected IOccurrence buildOccurrence(final Document document, final TermVectorOffsetInfo offsets) {
        return new Occurrence(document.getField("path").stringValue(), offsets.getStartOffset(), offsets.getEndOffset());
    }

    /**
     * The queue is shut down before the index its actions write to is closed.
     */
    @Override
    public void closeIndex() {
        fActionQueue.shutdown();
        super.closeIndex();
    }

}

/*
 * Indexes the source files attached to SWC libraries so that definition searches can reach them.
 * fileAdded and fileChanged check a SWC against the catalog and the index. When it must be
 * reindexed, its old documents are deleted and an SWCChangeAction is queued. That action lists the
 * SWC's definitions and queues one FileChangeAction per attached source file, tagging each
 * document with project, swcPath, isSWC and swcKey fields. Searches are restricted by swcKey in
 * adaptQuery, and hits flagged isSWC become SWCOccurrence objects. Matches are filtered through
 * verifiers that live for one findOccurrences call, and the catalog is saved when the index
 * closes.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.common.LibraryPathUtils;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import org.apache.flex.compiler.workspaces.IWorkspace;
import org.apache.flex.swc.ISWC;
import org.apache.flex.swc.ISWCLibrary;
import org.apache.flex.swc.ISWCScript;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermVectorOffsetInfo;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopScoreDocCollector;

public class SWCSearchDataProvider extends BaseSearchDataProvider
{
    /**
     * Loaded from disk when this provider is built and written back in closeIndex.
     */
    private SWCIndexCatalog fCatalog = new SWCIndexCatalog();
    /**
     * Created lazily in accept and cleared before and after each findOccurrences call.
     */
    protected DefinitionVerifier fVerifier;
    protected MXMLDefinitonVerifier fMXMLVerifier;

    /**
     * Runs from the work queue and turns one SWC into indexing work for its attached source files.
     */
    private final class SWCChangeAction extends BaseSearchDataProvider.Action
    {
        private final Collection<String> attachedSourceDirectories;

        protected SWCChangeAction(IFileSpecification spec, Collection<org.apache.lucene.document.Field> extraFields, Collection<String> attachedSourceDirectories)
        {
            super(SWCSearchDataProvider.this.getName(), spec.getPath(), extraFields);
            this.attachedSourceDirectories = attachedSourceDirectories;
        }

        @Override
        public void doAction()
        {
            // Gathers the qualified names of every definition in every script of every library in
            // the SWC. The set removes duplicates.
            HashSet<String> qualifiedNames = new HashSet<String>();
            ISWC swc = workspace.getSWCManager().get(new File(fileName));
            for (ISWCLibrary library : swc.getLibraries())
            {
                for (ISWCScript script : library.getScripts())
                {
                    qualifiedNames.addAll(script.getDefinitions());
                }
            }

            // Tries each attached directory with each name, so 2 directories and 3 names mean up
            // to 6 lookups. Names with no source file return null and are skipped, and the set
            // keeps a file found twice only once.
            HashSet<String> filesToIndex = new HashSet<String>();
            for (String attachedSourceDirectory : attachedSourceDirectories)
            {
                for (String qualifiedName : qualifiedNames)
                {
                    String attachedSourceFilename = LibraryPathUtils.getAttachedSourceFilename(attachedSourceDirectory, qualifiedName);
                    if (attachedSourceFilename != null)
                    {
                        filesToIndex.add(attachedSourceFilename);
                    }
                }
            }

            for (String fileToIndex : filesToIndex)
            {
                // Each source file is indexed separately but carries this SWC's extra fields,
                // which link its documents to the SWC key.
                addWorkToQueue(new FileChangeAction(new FileSpecification(fileToIndex), extraFields));
            }
        }
    }

    private IWorkspace workspace;

    /**
     * The workspace is stored before start() so queued actions can reach the SWC manager.
     */
    public SWCSearchDataProvider( IWorkspace workspace, final SearchIndexExecutionQueue<String> executionQueue )
    {
        super( "SWCReferenceIndex" , executionQueue );
        this.workspace = workspace;

        // After an index reset the catalog is emptied, so needsUpdate reports every SWC as new.
        if ( checkWasReset() )
        {
            fCatalog.clear();
        }

        start();
    }

    @Override
    public void closeIndex()
    {
        // The catalog is saved before the index closes so timestamps recorded this session are
        // kept.
        fCatalog.saveCatalog();
        super.closeIndex();
    }

    @Override
    protected boolean initializeOnStart()
    {
        return false;
    }

    @Override
    protected boolean attemptToUnlockOnError()
    {
        return true;
    }

    @Override
    protected IOccurrence buildOccurrence( Document document , TermVectorOffsetInfo offsets )
    {
        // isSWC is stored but not indexed. Documents that lack it, or whose value is not "true",
        // are built by the base class.
        Field field = document.getField( FLD_SWC_ISSWC );
        boolean isSWC = field != null && Boolean.valueOf( field.stringValue() );
        if ( isSWC )
        {
            // swcPath holds the full SWC path; SWCOccurrence shortens it to a base name when asked
            // for the SWC name.
            String swcName = document.getField( FLD_SWC_SWCNAME ).stringValue();
            return new SWCOccurrence( swcName , document.getField( "path" ).stringValue() ,
                                      offsets.getStartOffset() , offsets.getEndOffset() );
        }

        return super.buildOccurrence( document , offsets );

    }

    /**
     * Accepts everything isIndexableFile accepts, plus names ending in "as" that it rejects.
     */
    private boolean isIndexableFileInternal( String fileName )
    {
        if ( !isIndexableFile( fileName ) )
        {
            if ( fileName.endsWith( "as" ) )
                return true;
            return false;
        }
        return true;
    }

    @Override
    public boolean isValidExtension( String extension )
    {
        // Case-insensitive, so both "swc" and "SWC" match.
        return "SWC".equalsIgnoreCase( extension );
    }

    /**
     * Builds one BooleanQuery per pair of search query and indexable file, each requiring both the
     * term and that file's swcKey. Example: 2 queries and 3 files, one not indexable, give 4
     * queries. With no files the result is empty.
     */
    @Override
    protected BooleanQuery [] adaptQuery( IQuery query, SearchFilter filter )
    {
        ArrayList<BooleanQuery>list = new ArrayList<BooleanQuery>();
        
        org.apache.lucene.search.Query [] queries = query.getSearchQueries();
        
        for (int s=0;s<queries.length;++s)
        {
            String[] files = query.getFiles();
            for ( int i = 0; i < files.length; i++ )
            {
                if ( isIndexableFileInternal( files[i] ) )
                {
                    BooleanQuery bQuery = new BooleanQuery();
                    bQuery.add( queries[s] , BooleanClause.Occur.MUST );
                    IFileSpecification spec = new FileSpecification( files[i] );
                    // The key is normalized the same way as at indexing time, so different
                    // spellings of one path hit the same exact term.
                    bQuery.add(new TermQuery(new Term( FLD_SWC_SWCKEY, buildSWCKey( spec.getPath() ) ) ), BooleanClause.Occur.MUST );
                    list.add( bQuery );
                }
            } 
        }
        return list.toArray( new BooleanQuery[0] );
    }

    @Override
    protected IProjectSpecification acquireProjectSpecForLookup( String path )
    {
        IProjectSpecification projectSpec = super.acquireProjectSpecForLookup( path );

        if ( projectSpec == null )
        {
            // HACK HACK HACK.  the files that can definitely cause this code to happen are files coming from .swcs
            // imported into a fb project.  So, instead of checking the file type, just assume that the file is
            // coming from a .swc
            IProject externalProject = CMFactory.getManager().getExternalProject();
            externalProject.getDocumentCompilationUnit( path );
            projectSpec = externalProject.getSpecification();
        }

        return projectSpec;
    }

    @Override
    public void fileAdded( final IFileSpecification spec )
    {
        // An added SWC goes through the same catalog and index checks as a changed one.
        fileChanged( spec );
    }

    @Override
    public void fileChanged( final IFileSpecification spec )
    {
        String buildSWCHash = buildSWCKey( spec.getPath() );
        // False means the catalog already holds a timestamp at least this new; the index is still
        // checked below before trusting that.
        boolean needsUpdate = fCatalog.needsUpdate( buildSWCHash, spec.getLastModified() );
        if ( needsUpdate == false )
        {
            try
            {
                IndexSearcher searcher = createIndexSearcher();
                try
                {
                    // Only whether any document carries this key matters: getTotalHits counts
                    // every match, not just the 5 collected. Zero hits forces a reindex even when
                    // the catalog claims the SWC is up to date.
                    TopScoreDocCollector collector = TopScoreDocCollector.create( 5 , true );
                    searcher.search( new TermQuery( new Term( FLD_SWC_SWCKEY, buildSWCHash ) ) , collector );
                    if ( collector.getTotalHits() <= 0 )
                    {
                        needsUpdate = true;
                    }
                }
                finally
                {
                    searcher.close();
                }
            }
            catch ( IOException e )
            {
                // A failure to read the index also forces a reindex.
                needsUpdate = true;
            }
        }

        if ( needsUpdate )
        {
            try
            {
                // refresh only if the delete actually removed documents
                int count = getSize();
                deleteDocuments( new Term( FLD_SWC_SWCKEY, buildSWCHash ) );
                // Comparing sizes before and after the delete shows whether any documents were
                // removed. A delete failure is swallowed and reindexing goes on.
                if ( count != getSize() )
                {
                    refresh();
                }
            }
            catch ( IOException e )
            {
                // ignore deletion failures
            }

            // Checked only when assertions are enabled.
            assert isIndexableFile( spec.getPath() );

            Collection<IProject> cmProjects = CMFactoryInternal.getManager().getCMProjectsForFile(spec);

            // Maps each project to its attached source directory for this SWC and drops nulls.
            // copyOf takes a snapshot, so the lazy transform is not run again when the queued
            // action executes later.
            final Collection<String> attachedSourceDirectories = ImmutableList.copyOf(Iterables.filter(Iterables.transform(cmProjects, new Function<IProject, String>() {
                @Override
                public String apply(IProject cmProject) {
                    return cmProject.getCompilerProject().getAttachedSourceDirectory(spec.getPath());
                }
            }), Predicates.notNull()));
            // With no attached source nothing is queued, though the timestamp is still recorded
            // below.
            if (attachedSourceDirectories.size() > 0)
            {
                Collection<org.apache.lucene.document.Field> extraFields = extraFields(cmProjects, buildSWCHash, spec.getPath());
                addWorkToQueue(new SWCChangeAction(spec, extraFields, attachedSourceDirectories));
            }

            // record the hash/timestamp in the catalog
            fCatalog.addCatalogEntry( buildSWCHash, spec.getLastModified() );

        }
    }

    /**
     * Returns one "project" field per project, then swcPath, isSWC and swcKey, in that order.
     * swcPath and swcKey are not analyzed, so the exact-term queries in fileChanged and adaptQuery
     * match them. isSWC is stored only, for buildOccurrence to read.
     */
    private Collection<org.apache.lucene.document.Field> extraFields(Collection<IProject> cmProjects, String swcKey, String swcFileName)
    {
        Iterable<org.apache.lucene.document.Field> projectFields = Iterables.transform(cmProjects, new Function<IProject, org.apache.lucene.document.Field>() {
            @Override
            public org.apache.lucene.document.Field apply(IProject cmProject) {
                return new org.apache.lucene.document.Field("project", cmProject.getSpecification().getPath().toOSString(), org.apache.lucene.document.Field.Store.YES, org.apache.lucene.document.Field.Index.NOT_ANALYZED);
            }
        });

        return ImmutableList.<org.apache.lucene.document.Field>builder()
            .addAll(projectFields)
            .add( new Field( FLD_SWC_SWCNAME, swcFileName, Field.Store.YES , Field.Index.NOT_ANALYZED ) )
            .add( new Field( FLD_SWC_ISSWC, Boolean.toString( true ), Field.Store.YES , Field.Index.NO ) )
            .add( new Field( FLD_SWC_SWCKEY, swcKey, Field.Store.YES , Field.Index.NOT_ANALYZED ) )
        .build();
    }

    /**
     * Synchronized, and clears the verifiers on both sides of the search, so each search builds
     * fresh verifiers for its own project and definition and carries no state into the next one.
     */
    @Override
    public synchronized void findOccurrences( IQuery query, SearchFilter filter , ISearchCollector callback )
    {
        if ( fVerifier != null )
        {
            fVerifier.clear();
        }
        if ( fMXMLVerifier != null )
        {
            fMXMLVerifier.clear();
        }
        fVerifier = null;
        fMXMLVerifier = null;
        super.findOccurrences( query, filter , callback );
        if ( fVerifier != null )
        {
            fVerifier.clear();
        }
        if ( fMXMLVerifier != null )
        {
            fMXMLVerifier.clear();
        }
        fVerifier = null;
        fMXMLVerifier = null;
    }

    /**
     * Normalizes the path into the form stored in the swcKey field and in the catalog.
     */
    private String buildSWCKey( String path )
    {
        return FilenameNormalization.normalize( path );
    }

    @Override
    public IOccurrence accept( IProject project, IDefinition definition , IOccurrence reference ,
                               SearchFilter filter , IProjectSpecification spec )
    {
        // Chosen by path suffix: paths ending in "mxml" use the MXML verifier, all others the
        // definition verifier. Each is created once per search from the first project and
        // definition seen; only the project specification is updated on later calls.
        if (reference.getPath().endsWith( "mxml" ))
        {
            if ( fMXMLVerifier == null )
            {
                fMXMLVerifier = new MXMLDefinitonVerifier( project , definition );
            }
            fMXMLVerifier.setProjectSpecification( spec );
            return fMXMLVerifier.accept( reference , filter );            
        }
        if ( fVerifier == null )
        {
            fVerifier = new DefinitionVerifier( project , definition );
        }
        fVerifier.setProjectSpecification( spec );
        return fVerifier.accept(reference, filter );
    }

    @Override
    protected IIndexingReader createIndexingReader( String fileName, Reader reader )
    {
        // Chosen by extension, case-insensitive: "as" and "mxml" get their own readers and any
        // other extension returns null.
        String ext = FilenameUtils.getExtension(fileName);
        if ( ext.equalsIgnoreCase( "as" ) )
        {
            return new ASIndexingReader( fileName , reader );
        }
        if ( ext.equalsIgnoreCase( "mxml" ) )
        {
            return new MXMLIndexingReader( fileName , reader );
        }
        return null;
    }

    // //////////////////////////////////////////////////

    private static final String FLD_SWC_ISSWC = "isSWC"; //$NON-NLS-1$
    /**
     * Holds the full SWC file path, stored for display through SWCOccurrence.
     */
    private static final String FLD_SWC_SWCNAME = "swcPath"; //$NON-NLS-1$
    /**
     * Holds the normalized SWC path, used to find and delete all documents that came from one SWC.
     */
    private static final String FLD_SWC_SWCKEY = "swcKey"; //$NON-NLS-1$
}

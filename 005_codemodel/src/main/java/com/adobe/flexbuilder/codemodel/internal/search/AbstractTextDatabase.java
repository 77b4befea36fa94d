package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 * Base class used to store and query our Lucene databases
 */
public abstract class AbstractTextDatabase
{
	// our Lucene directory and indexer
	private IndexWriter fFileIndexer; 
	private Directory fFileDirectory;
	
	// some state info
	private boolean fWasReset = false;
	private String fName;
	
	
	// below are the methods that concrete classes should override
	// to customize the creation/use of Lucene
	
	/**
	 * Called on startup to determine if we should throw old indexer files out
	 * and create new folder
	 * 
	 * @return true if you want to throw old cache files out
	 */
	protected boolean initializeOnStart()
	{
		return true;
	}
	
	/**
	 * If the Lucene database index is locked on startup and this value
	 * is true we'll remove the lock and try to open the index again
	 */
	protected boolean attemptToUnlockOnError()
	{
		return true; // default behavior is to attempt to unlock first
	}
	
	/**
	 * Create our own analyzer that uses a custom tokenizer
	 */
	protected abstract Analyzer getTokenAnalyzer();

	// the rest of the file are basically just wrappers around calling into Lucene
	
	
	public AbstractTextDatabase(String inName)
	{
		fName = inName;
	}
	
	/**
	 * Opens the Lucene directory and creates the index writer
	 */
	protected void start()
	{
		// get our indexer directory, create ourselves so we know if we've been
		// created or not
		File indexFile = CMFactoryInternal.getWorkspace().getFileInStateLocation(
				"searchCache/" + fName + ".index").toFile();
		// True when the folder already exists, despite the name; the folder is created only when
		// it is missing.
		boolean createNew = indexFile.exists();
		if (!createNew)
		{
			indexFile.mkdir();
		}

		// determine if we should reset
		boolean resetFrom = initializeOnStart();
		// Records the subclass answer so checkWasReset can report whether the index was opened in
		// CREATE mode.
		fWasReset = resetFrom;

		try
		{
			// If this fails the index lives in memory and is lost when the process exits.
			fFileDirectory = FSDirectory.open(indexFile);
		}
		catch (IOException err)
		{
			// in this case, we'll default to creating the index memory-
			// resident and replaceable; still, it's suboptimal and warrants
			// checking up on
			CMFactoryInternal.getWorkspace().log(
					"Could not open lucene directory, using RAM disk",
					err);

			// todo; is this guaranteed to fail if the extended state
			// dir fails? Going down this route will introduce odd
			// bugs in other places here
			fFileDirectory = new RAMDirectory(); 
		}

		// After these handlers fFileIndexer may still be null, so the document methods check it,
		// but refresh, optimize, getSize, closeIndex and openIndexReader do not.
		try
		{
			// create the indexer
			fFileIndexer = createIndex(initializeOnStart());
		}
		catch (CorruptIndexException e)
		{
			// if we weren't resetting, throw the old index away and try again
			if (!initializeOnStart())
			{
				// Retry only when the first attempt kept the old index; retrying in CREATE mode
				// throws away the corrupt contents.
				try
				{
					fFileIndexer = createIndex(true);
				}
				catch (Exception ignore)
				{
					// nothing more can be done here, so log the corruption
					CMFactoryInternal.getWorkspace().log(
							"Lucene index is currupt",
							e);
				}
			}
			else
			{
				// nothing more can be done here, so log the corruption
				CMFactoryInternal.getWorkspace().log(
						"Lucene index is currupt",
						e);
			}
		}
		catch (LockObtainFailedException e)
		{
			if (attemptToUnlockOnError())
			{
				try
				{
					// Removes a lock left by another writer or an earlier process before the
					// second attempt.
					IndexWriter.unlock(fFileDirectory);
				}
				catch (IOException ignore)
				{
					// sound off that the file is currupted
					CMFactoryInternal.getWorkspace().log(
							"Lucene index is currupt",
							e);
				}

				try
				{
					// attempt to create index again
					fFileIndexer = createIndex(initializeOnStart());
				}
				catch (Exception ignore)
				{
					// nothing more can be done here
				}
			}
		}
		catch (IOException e)
		{
			// nothing more can be done here
		}
	}

	/**
	 * For now just pass back the name we were passed in
	 */
	public String getName()
	{
		return fName;
	}
	
	private IndexWriter createIndex(boolean createFresh)
		throws CorruptIndexException, LockObtainFailedException, IOException
	{
		IndexWriterConfig conf = new IndexWriterConfig(
				Version.LUCENE_31,
				getTokenAnalyzer());
		// Without CREATE, Lucene's default mode appends to an existing index or creates one if
		// none exists.
		if (createFresh)
		{
			conf.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		}

		return new IndexWriter(
				fFileDirectory,
				conf);
	}

	/**
	 * Sometimes the databases get reset (moved, deleted, whatever) and external
	 * watchers need to know this has happened
	 * 
	 * @return true set if the index was reset on process start
	 */
	protected boolean checkWasReset()
	{
		return fWasReset;
	}

	public void closeIndex()
	{
		try
		{
			// Commit before close so pending adds and deletes are written; if any step throws,
			// fFileIndexer stays non-null.
			fFileIndexer.commit();
			fFileIndexer.close();
			fFileDirectory.close();
			fFileIndexer = null;
		}
		catch (IOException e)
		{
			CMFactoryInternal.getWorkspace().log("Could not close database", e);
		}
	}
	
	protected int getSize()
	{
		try
		{
			// Any failure, including a null writer, is reported as an empty index of size 0.
			return fFileIndexer.numDocs();
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	protected void refresh() 
		throws CorruptIndexException, IOException 
	{
		// commit then clean up the database of any deleted docs we might have
	    fFileIndexer.commit();

		if (fFileIndexer.hasDeletions())
		{
			// Deleted documents are purged only after the commit, and only when some exist.
			fFileIndexer.expungeDeletes(false);
		}
	}
	
	protected void optimize() 
		throws CorruptIndexException, IOException
	{
		fFileIndexer.optimize(false);
	    fFileIndexer.commit();
	}
	
	protected void deleteDocuments(Term term)
		throws CorruptIndexException, IOException
	{
		// if a folder is added then removed, the databases might not exist, so we need to check
		if (null != fFileIndexer)
		{
			fFileIndexer.deleteDocuments(term);
		}
	}
	
	protected void addDocument(Document doc) 
		throws CorruptIndexException, IOException
	{
		if (null != fFileIndexer)
		{
			fFileIndexer.addDocument(doc);
		}
	}

	protected void updateDocument(Term term, Document doc) 
		throws CorruptIndexException, IOException
	{
		if (null != fFileIndexer)
		{
			fFileIndexer.updateDocument(term, doc);
		}
	}
	
	protected IndexReader openIndexReader()
		throws CorruptIndexException, IOException
	{
		// Opens a reader from the writer, so it sees uncommitted changes, unlike
		// createIndexSearcher, which reads only committed data from the directory.
		return IndexReader.open(fFileIndexer, true);
	}

	protected IndexSearcher createIndexSearcher()
		throws CorruptIndexException, IOException
	{
		return new IndexSearcher(fFileDirectory, true);
	}	
}

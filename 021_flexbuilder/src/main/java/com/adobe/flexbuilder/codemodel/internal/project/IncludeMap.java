package com.adobe.flexbuilder.codemodel.internal.project;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * IncludeMap stores information on include statements within a project source.
 * <p>
 * Use getIncluders to determine which files include a given source file. 
 * Little is done to parse include statements or resolve the paths into absolute paths;
 * this is the responsibility of the add statements provider.
 * <p>
 * Clients of this class can writeObjectData and readObjectData to cache itself.
 *
 */
public class IncludeMap
{
	/**
	 * fFiles is a map, keyed by file, of FileInformation
	 */
	protected HashMap fFiles;
	
	/**
	 * A protected class that keeps track of each file:<br/>
	 * <br/>
	 * -FilePath<br/>
	 * -IncludeStatements: a list of includeStatements<br/>
	 * -Includers: a list of files that include this file<br/>
	 */
	protected static class FileInformation
	{
		protected String fFilePath;
		protected HashSet fIncluders;
		protected HashSet fIncludeStatements;
		protected IncludeMap fMap;
		
		public FileInformation( String filePath, IncludeMap map )
		{
			fFilePath = filePath;
			fMap = map;
			fIncluders = new HashSet( 5 );
			fIncludeStatements = new HashSet( 5 );
		}
		
		public void removeAllIncludeStatements()
		{
			// Iterates over a copy because the loop removes from fIncludeStatements, and removing
			// from a HashSet while iterating it throws ConcurrentModificationException.
			HashSet statementsCopy = (HashSet) fIncludeStatements.clone();
			for( Iterator includeStatements = statementsCopy.iterator(); includeStatements.hasNext(); )
			{
				IncludeStatement includeStatement = (IncludeStatement) includeStatements.next();
								
				// remove the IncludedStatement, and our path from the includedFile's includer list
				FileInformation includeInfo = fMap.getOrMakeFileInformation( includeStatement.getFilePath() );
				// Removes both directions of the link: the statement here, and this path from the
				// included file's includer set.
				fIncludeStatements.remove( includeStatement );
				includeInfo.fIncluders.remove( fFilePath );
			}
		}
		
		public void addAllIncludeStatements( List includesList )
		{
			if( includesList == null )
				return;
			
			// The stack starts with this file's path, so any include that is this file or leads
			// back to it is skipped.
			Stack includesEncountered = new Stack();
			includesEncountered.push( fFilePath );
						
			for( Iterator includeStatements = includesList.iterator(); includeStatements.hasNext(); )
			{
				IncludeStatement includeStatement = (IncludeStatement) includeStatements.next();
				
				// Makes the entry for the included file before the cycle check, so hasCycle can
				// run on it and the includer back-link below has a target.
				FileInformation includeInfo = fMap.getOrMakeFileInformation( includeStatement.getFilePath() );
				
				// skip includes that would form a cycle (including self)
				if( includeInfo.hasCycle( includesEncountered ) )
					continue;
				
				// A statement is recorded only after it passes the cycle check, so the stored
				// include graph never holds a cycle.
				fIncludeStatements.add( includeStatement );
				includeInfo.fIncluders.add( fFilePath );
			}
			
		}

		/**
		 * Depth-first walk over this file's includes. Returns true if this file or any file it
		 * transitively includes is already on the stack. Every push is popped before returning, so
		 * the caller's stack is unchanged. Results are not cached, so shared subtrees are walked
		 * again.
		 */
		protected boolean hasCycle( Stack includesEncountered )
		{
			if( includesEncountered.contains( fFilePath ) )
				return true;
			
			includesEncountered.push( fFilePath );
			
			for( Iterator includeStatements = fIncludeStatements.iterator(); includeStatements.hasNext(); )
			{
				IncludeStatement includeStatement = (IncludeStatement) includeStatements.next();			
				// Not null: every stored statement's target entry was created by
				// getOrMakeFileInformation, and this class never removes entries from fFiles.
				FileInformation includeInfo = fMap.getFileInformation( includeStatement.getFilePath() );
				if( includeInfo.hasCycle( includesEncountered ))
				{
					includesEncountered.pop();
					return true;			
				}
			}
			includesEncountered.pop();
			return false;
		}
		
		/**
		 * @return HashSet (of String) of the files that include this file
		 */
		public HashSet getIncluders()
		{
			// Returns the live set, so changes by a caller alter the map.
			return fIncluders;
		}
		
		/**
		 * @return HashSet (of IncludeStatement) of the include statements that this file declares
		 */
		public HashSet getIncludeStatements()
		{
			return fIncludeStatements;
		}
		
		public IncludeStatement getIncludeStatement( String includePath )
		{
			for( Iterator includeStatements = fIncludeStatements.iterator(); includeStatements.hasNext(); )
			{
				IncludeStatement includeStatement = (IncludeStatement) includeStatements.next();
				if( includeStatement.getFilePath().equals( includePath ) )
					return includeStatement;
			}
			
			return null;
		}
	}
	
	/**
	 * Creates a new IncludeMap
	 */
	public IncludeMap()
	{
		fFiles = new HashMap();
	}

	/**
	 * Creates a new IncludeMap, and reads its data from anInputStream
	 * @param anInputStream to read from
	 * @throws Exception
	 */
	public IncludeMap( ObjectInputStream anInputStream ) throws Exception
	{
		fFiles = new HashMap();
		readObjectData( anInputStream );
	}
	
	/**
	 * Return the FileInformation for filePath, or make a new entry if necessary
	 * @param filePath
	 * @return FileInformation for filePath
	 */
	protected FileInformation getOrMakeFileInformation( String filePath )
	{
		FileInformation fileInfo = getFileInformation( filePath );
		if( fileInfo == null )
		{
			fileInfo = new FileInformation( filePath, this );
			fFiles.put( filePath, fileInfo );
		}
		
		return fileInfo;
	}
	
	/**
	 * Return the FileInformation for filePath, or null.
	 * @param filePath
	 * @return FileInformation for filePath
	 */
	protected FileInformation getFileInformation( String filePath )
	{
		return (FileInformation) fFiles.get( filePath );
	}
	
	/**
	 * Determine which files include filePath.
	 * @param filePath
	 * @return Set of strings of files which include filePath
	 */
	public Set getIncluders( String filePath )
	{
		FileInformation fileInfo = getFileInformation( filePath );
		if( fileInfo != null )
			return fileInfo.getIncluders();
		
		// A fresh empty set on every call, so changing it has no effect on the map.
		return new HashSet( 0 );
	}

	/**
	 * Return files that transitively include filePaths.
	 * @param filePaths
	 * @param removeNonIncluders if true, remove filePaths that are not transitively included
	 * @return Set of strings of files that transitively include filePaths
	 */
	public Set getAllIncluders( Collection filePaths, boolean removeNonIncluders )
	{
		// allIncluders also serves as the visited set. A path may be pushed twice before it is
		// popped, which only repeats work. The starting paths are always in the result.
		HashSet allIncluders = new HashSet();
		Stack filesToBeProcessed = new Stack();
		filesToBeProcessed.addAll( filePaths );
		
		// A starting path leaves this set once it is found to include a visited file. Example: A
		// includes B, and the call is ({A, B}, true). Processing B removes A, so the result is {A,
		// B} minus {B}, which is {A}.
		HashSet nonIncluders = new HashSet();
		nonIncluders.addAll( filePaths );

		while( !filesToBeProcessed.isEmpty() )
		{
			String currentFilePath = (String) filesToBeProcessed.pop();
			allIncluders.add( currentFilePath );

			Set currentIncluders = getIncluders( currentFilePath );
			for( Iterator i = currentIncluders.iterator(); i.hasNext(); )
			{
				String newIncluder = (String) i.next();

				// remove us from the list of non-includers
				if( nonIncluders.contains( newIncluder ) )
					nonIncluders.remove( newIncluder );

				if( !allIncluders.contains( newIncluder ) )
					filesToBeProcessed.push( newIncluder );
			}
		}

		if( removeNonIncluders )
			allIncluders.removeAll( nonIncluders );
		
		return allIncluders;
	}

	/**
	 * Return files that transitively include filePaths.
	 * @param filePath the path to find includes of 
	 * @param removeNonIncluders if true, remove filePaths that are not transitively included
	 * @return Set of strings of files that transitively include filePath
	 */
	public Set getAllIncluders( String filePath, boolean removeNonIncluders )
	{
		ArrayList filePaths = new ArrayList(1);
		filePaths.add(filePath);
		return getAllIncluders(filePaths, removeNonIncluders);
	}

	/**
	 * Returns the include statement that includerPath uses to include includePath.
	 * Null if includerPath does not include includePath, or has never had its 
	 * include statements set.
	 * @param includerPath the object that includes includePath
	 * @param includePath the file included by includerPath
	 * @return IncludeStatement of includePath in includerPath
	 */
	public IncludeStatement getIncludeStatement( String includerPath, String includePath )
	{
		FileInformation includerInfo = getFileInformation( includerPath );
		if( includerInfo != null )
			return includerInfo.getIncludeStatement( includePath );
		else
			return null;
	}

	/**
	 * Return true if filePath is included by another file.
	 * @param filePath
	 * @return true if filePath is included by another file
	 */
	public boolean isIncludeFile( String filePath )
	{
		FileInformation fileInfo = getFileInformation( filePath );
		if( fileInfo != null )
		{
			return !fileInfo.getIncluders().isEmpty();
		}
		else
			return false;
	}

	/**
	 * When a file is parsed, the IncludeMap is updated with it's new include statement information.
	 * @param filePath file that was parsed
	 * @param includeStatements List of type IncludeStatement
	 */
	public void fileParsed( String filePath, List includeStatements )
	{
		FileInformation fileInfo = null;
		// An entry is made only when there are statements, so parsing a file with no includes adds
		// nothing for it. A null or empty list just clears an existing entry.
		if( includeStatements != null && !includeStatements.isEmpty() )
			fileInfo = getOrMakeFileInformation( filePath );
		else
			fileInfo = getFileInformation( filePath );
		
		if( fileInfo != null )
		{
			// Old statements are removed first so their includer links are dropped and they play
			// no part in the cycle checks for the new list.
			fileInfo.removeAllIncludeStatements();
			fileInfo.addAllIncludeStatements( includeStatements );
		}
	}

	/**
	 * Remove the include statements of filePath, if it is in the map
	 * @param filePath
	 */
	public void fileDeleted( String filePath )
	{
		FileInformation fileInfo = getFileInformation( filePath );
		if( fileInfo != null )
		{
			fileInfo.removeAllIncludeStatements();
		}
	}
	
	/**
	 * Write the information in the map
	 * @param anOutputStream to write to
	 * @throws Exception
	 */
	public void writeObjectData( ObjectOutputStream anOutputStream ) throws Exception
	{
		// Layout: file count, then for each file its UTF path, statement count, and a UTF path
		// plus int end offset per statement. readObjectData must read in this same order.
		anOutputStream.writeInt( fFiles.size() );
		
		for( Iterator keys = fFiles.keySet().iterator(); keys.hasNext(); )
		{
			String filePath = (String) keys.next();			
			anOutputStream.writeUTF( filePath );
			
			// write the include statements
			FileInformation fileInfo = getFileInformation( filePath );
			HashSet includeStatements = fileInfo.getIncludeStatements();
			anOutputStream.writeInt( includeStatements.size() );
			for( Iterator includesIterator = includeStatements.iterator(); includesIterator.hasNext(); )
			{
				IncludeStatement includeStatement = (IncludeStatement) includesIterator.next();
				anOutputStream.writeUTF( includeStatement.getFilePath() );
				anOutputStream.writeInt( includeStatement.getEndOffset() );
			}
		}
	}
	
	/**
	 * Read the information from anInputStream
	 * @param anInputStream to read from
	 * @throws Exception
	 */
	public void readObjectData( ObjectInputStream anInputStream ) throws Exception
	{
		int mapSize = anInputStream.readInt();
		for( int i = 0; i < mapSize; i++ )
		{
			String filePath = anInputStream.readUTF();
			FileInformation fileInfo = getOrMakeFileInformation( filePath );
			
			int includesSize = anInputStream.readInt();
			ArrayList includeStatements = new ArrayList( includesSize );
			for( int j = 0; j < includesSize; j++ )
			{
				// Java evaluates arguments left to right, so the path is read before the offset,
				// matching the write order.
				IncludeStatement includeStatement = new IncludeStatement( anInputStream.readUTF(), anInputStream.readInt() );
				includeStatements.add( includeStatement );
			}
			
			// Goes through the cycle check again and rebuilds includer links. A target not read
			// yet gets an entry here, and that entry is reused when its record arrives.
			fileInfo.addAllIncludeStatements( includeStatements );
			fFiles.put( filePath, fileInfo );
		}
	}
}

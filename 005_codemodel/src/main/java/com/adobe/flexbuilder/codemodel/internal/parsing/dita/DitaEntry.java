/*
 * DitaEntry loads the ASDoc comments for one package of a SWC lazily and keeps them as references
 * into an on-disk cache. The first getComment call runs populate, which opens the SWC and finds
 * the package's DITA entry under "docs/". It streams that entry through StreamingDitaParser, and
 * the inner DITACallback serializes each comment that has content into a per-package ".xmlc" file
 * in the workspace state location. For each such comment it records a SWCCommentRef (relative
 * path, offset, length) in fCommentMap. The file starts with the SWC's modification time, and an
 * existing file whose stamp differs is deleted before reparsing. getComment then derives a lookup
 * key from the definition and returns the matching reference.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.dita;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IMetadataDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.filespecs.ZipFileSpecification;
import org.apache.flex.swc.dita.IDITAEntry;
import org.apache.flex.utils.DAByteArrayOutputStream;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCComment;
import com.adobe.flexbuilder.codemodel.internal.asdoc.SWCCommentRef;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DitaEntry implements IDITAEntry {

	public DitaEntry(DITAList list, String packageName, String location) 
	{
		fLocation = location;
		fPackageName = packageName;
		fParsed = false;
		fParent = list;
		fCommentMap = new HashMap<String, SWCCommentRef>();

	}

	/**
	 * Collects every serialized comment in one in-memory buffer and writes it to the file only in
	 * close, so the offsets recorded against the buffer are also the offsets in the file.
	 */
	private class DITACallback implements StreamingDitaParser.ICommentCallback
	{
		private FileOutputStream fileOut;
		private DAByteArrayOutputStream stream;
		private int byteCounter;
		private IPath relativeLocation;

		public DITACallback( IPath location, long modTime ) throws IOException
		{
			File file = location.toFile();
			file.createNewFile();
			fileOut = new FileOutputStream(file);
			stream = new DAByteArrayOutputStream(8124);
			byteCounter = 0;
			// The timestamp gets its own ObjectOutputStream so it sits at offset 0 behind its own
			// stream header, where cacheIsValid reads it back; byteCounter then points just past
			// it.
			ObjectOutputStream objStream = new ObjectOutputStream(stream);
			objStream.writeLong(modTime);
			objStream.flush();
			objStream.close();
			byteCounter = stream.size();
			
			// Keeps only the last two segments, so a path ending in
			// "swcCommentCache/foo.swc/mx.controls.xmlc" becomes "foo.swc/mx.controls.xmlc",
			// relative to the cache root.
			relativeLocation = location.removeFirstSegments(location.segmentCount() - 2);
		}
		
		@Override
		public void newComment(SWCComment comment) 
		{
			// Comments without content are not written and get no map entry, so getComment returns
			// null for them.
			if( !comment.hasContent() )
				return;
			
			ObjectOutputStream objStream = null;
			try {
				// A fresh ObjectOutputStream per comment gives each byte range its own stream
				// header, so each range can be read without the ones before it.
				objStream = new ObjectOutputStream(stream);
				comment.writeObjectData(objStream);
				objStream.flush();
				int write = stream.size();
				// Offset is the previous end and length the growth, e.g. byteCounter 20 and size
				// 150 give offset 20, length 130.
				SWCCommentRef ref = comment.createReference(relativeLocation.toOSString(), byteCounter, write - byteCounter );
				addCommentReference( comment.getQualifiedName(), ref );
				byteCounter = write;
			} catch (Exception e) {
				CMFactoryInternal.getWorkspace().log("Could not serialize comments", e);
			} finally {
				try {
					objStream.close();
				} catch (IOException e) {
					//Who cares
				}
			}
		}

		/**
		 * Nothing reaches disk until this runs; populate calls it in a finally block so whatever
		 * was parsed is still written.
		 */
		public void close() throws IOException
		{
			fileOut.write(stream.getDirectByteArray());
			fileOut.close();
		}
		
	}
	
	public final static String SWC_COMMENT_CACHE = "swcCommentCache";
	
	/**
	 * Returns the state location plus "swcCommentCache/", creating the directories if needed, or
	 * null when the workspace has no state location; a failed mkdirs is only logged, and populate
	 * checks existence again.
	 */
	private IPath getCommentCacheLocation() 
	{
		IPath stateLocation = CMFactoryInternal.getWorkspace().getStateLocation();
		if( stateLocation != null ) 
		{
			stateLocation = stateLocation.append(SWC_COMMENT_CACHE);
			
			stateLocation = stateLocation.addTrailingSeparator();
			File cacheParentDir = stateLocation.toFile();
			
			if( !cacheParentDir.exists() && !cacheParentDir.mkdirs() )
			{
				Exception exception = new Exception( "Could not access state location" );
				CMFactoryInternal.getWorkspace().log(exception.getMessage(), exception);
			}
		}
		return stateLocation;
	}
	
	public String getPackageName()
	{
		return fPackageName;
	}
	
	/**
	 * Class and interface member functions and class member variables are keyed as enclosing type
	 * name plus base name, e.g. "mx.controls.Button.label"; events and styles use the decorated
	 * definition's name plus the event name; anything else uses its qualified name, and an unknown
	 * key returns null.
	 */
	@Override
	public IASDocComment getComment( IDefinition definition ) throws Exception
	{
		populate();
		
		String key = definition.getQualifiedName();
		if (definition instanceof IFunctionDefinition && (((IFunctionDefinition) definition).getFunctionClassification() == IFunctionDefinition.FunctionClassification.CLASS_MEMBER ||
		((IFunctionDefinition) definition).getFunctionClassification() == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER) ||
		(
			definition instanceof IVariableDefinition && ((IVariableDefinition) definition).getVariableClassification() == IVariableDefinition.VariableClassification.CLASS_MEMBER 
		))
		{
			IDefinition node = definition.getAncestorOfType(ITypeDefinition.class);
			if( node != null )
			{
				StringBuilder builder = new StringBuilder();
				builder.append(node.getQualifiedName());
				builder.append(".");
				builder.append(definition.getBaseName());
				key = builder.toString();
			}
		}
		// This check comes after the member check, so for events and styles its key replaces any
		// key built above.
		if ((definition instanceof IEventDefinition) || (definition instanceof IStyleDefinition)) {
            IMetadataDefinition eventDefinition = (IMetadataDefinition)definition;
            String eventName = eventDefinition.getBaseName();
            String decoratedDefQualifiedName = (eventDefinition.getDecoratedDefinition()).getQualifiedName();
            key = decoratedDefQualifiedName + "." + eventName;
        }
		
		return fCommentMap.get(key);
	}
	
	void addCommentReference( String qualifiedName, SWCCommentRef ref )
	{
		fCommentMap.put(qualifiedName, ref);
	}
	
	/**
	 * Synchronized and guarded by fParsed, so the parse runs once per entry even with concurrent
	 * callers; fParsed is set in finally, so a failed parse is not retried and leaves the map as
	 * far as it got.
	 */
	private void populate() throws ZipException, IOException
	{
		synchronized(this) {
			if( !fParsed )
			{
				ZipFileSpecification archive = null;
				try {
	
					IPath cacheLocation = getCommentCacheLocation();
					boolean hasError = false;
					File cacheParentDir = cacheLocation.toFile();
					final File swcFile = new File(fParent.getSWCFilePath());
					
					if( !cacheParentDir.exists() ) {
						Exception exception = new Exception( "Could not access state location" );
						CMFactoryInternal.getWorkspace().log(exception.getMessage(), exception);
						hasError = true;
					}
					
					if( !hasError ) 
					{
						//lastSegment should get rid of the path, condensing
						//a complicate path name into something simple
						String currentPath = new Path(fParent.getSWCFilePath()).lastSegment();
						
						cacheLocation = cacheLocation.append(currentPath);
						cacheLocation = cacheLocation.addTrailingSeparator();
						File swcDITACacheLocation = cacheLocation.toFile();
						if( !swcDITACacheLocation.exists() && !swcDITACacheLocation.mkdirs() )
						{
							Exception e = new Exception( "Could not create comment cache for SWC" );
							CMFactoryInternal.getWorkspace().log(e.getMessage(), e);
							hasError = true;
						}
						
						if( !hasError ) 
						{
							cacheLocation = cacheLocation.append(fPackageName);
							cacheLocation = cacheLocation.addFileExtension("xmlc");
							File file = cacheLocation.toFile();
							// A stale or unreadable cache file is removed here; the callback then
							// creates the file again and rewrites it from the SWC.
							if (file.exists() && !cacheIsValid(file, swcFile.lastModified()))	
								file.delete();
							
							archive = new ZipFileSpecification(swcFile);
							// fLocation is the href taken from the package list, so the package's
							// DITA file is read from the archive's "docs/" folder.
							String entryName = "docs/" + fLocation;
							if( archive.hasEntry(entryName) )
							{
								InputStream inputStream = null;
								DITACallback callback = null;
								try
								{													
									inputStream = new BufferedInputStream(archive.getEntryStream(entryName));
									StreamingDitaParser sdp = new StreamingDitaParser();
									// The SWC modification time passed here is the stamp
									// cacheIsValid later compares against.
									callback = new DITACallback(cacheLocation, swcFile.lastModified());
									sdp.parse(inputStream, callback);										
								}
								finally
								{
									try 
									{
										if( callback != null )
											callback.close();
										if( inputStream != null )
											inputStream.close();
									} catch ( Exception e ) { }
								}							
							}
						}
					}
				} finally {
					fParsed = true;
					if( archive != null )
						archive.close();
				}
			}
		}
	}
	/**
	 * Make sure the serialized timestamp matches the
	 * last modified timestamp of the SWC file. If
	 * they don't, the cache is no longer valid. 
	 * 
	 *
	 * @return true if cache is a valid serialization of the comments
	 * in the SWC file.
	 */
	private boolean cacheIsValid(File file, long swcTimeStamp) {
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			long cacheTimeStamp = objectInputStream.readLong();			
			
			// Requires an exact millisecond match, so any touch of the SWC invalidates the cache.
			boolean cacheHit = cacheTimeStamp == swcTimeStamp;			
			
			objectInputStream.close();
			fileInputStream.close();
			return cacheHit;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Keys are the qualified names the parser reports for comments; getComment must build keys in
	 * the same form to find them.
	 */
	private Map<String, SWCCommentRef>	fCommentMap;
	private String				fPackageName;
	private String				fLocation;
	private DITAList			fParent;
	private boolean				fParsed;
}

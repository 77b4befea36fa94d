/*
 * Records one SWC file's path and modification time, extracts selected entries from its zip into a
 * cache folder, and keeps the extracted file paths grouped by kind. decompress walks the zip
 * entries and sorts each by name into SWF, icon, metadata XML, properties or CSS handling. It
 * hands each chosen entry to decompressElement, which checks that the target stays under the cache
 * folder, creates folders and copies the bytes. Custom writeObject and readObject store the path,
 * time, four path lists and cache folder in a fixed order. writeObject expects decompress or
 * readObject to have filled the four arrays first.
 */
package com.adobe.flexbuilder.codemodel.internal.swc;

import org.apache.flex.compiler.internal.filespecs.IZipFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CachedSwcInfo implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Kept as an OS-specific string; decompress rebuilds a Path from it to take the SWC's file
     * name.
     */
    protected String fPath;
    protected long fModTime;

    /**
     * These arrays stay null until decompress or readObject runs, and the getters return these
     * references directly.
     */
    protected String[] fDecompressedSWFs;
    protected String[] fDecompressedIcons;
    protected String[] fDecompressedXMLFiles;
    protected String[] fDecompressedPropertiesFiles;

    /**
     * Root folder that each extracted entry must land inside.
     */
    protected String fCacheLocation;

    public CachedSwcInfo(IPath path, long modTime,  IPath parentCacheLocation)
    {
        fPath = path.toOSString();
        fModTime = modTime;

        fCacheLocation = parentCacheLocation.toOSString().intern();
    }

    public String[] getDecompressedSWFs()
    {
        return fDecompressedSWFs;
    }

    public String[] getDecompressedXMLs()
    {
        return fDecompressedXMLFiles;
    }

    public String[] getDecompressedPropertyFiles()
    {
        return fDecompressedPropertiesFiles;
    }

    protected long getModTime()
    {
        return fModTime;
    }

    /**
     * Replaces the four path arrays on each call; entries that match none of the name tests are
     * ignored.
     */
    public void decompress(IZipFileSpecification zipSpec)
    {
        final ArrayList<String> decompressedSWFs = new ArrayList<String>();
        final ArrayList<String> decompressedIcons = new ArrayList<String>();
        final ArrayList<String> decompressedXML = new ArrayList<String>();
        final ArrayList<String> decompressedProperties = new ArrayList<String>();

        final Path path = new Path(fPath);
        // The last path segment is the SWC's own file name, which is what the blacklist is checked
        // against.
        final String fileName = path.segment(path.segmentCount() - 1);
        
        final Iterator<String> it = zipSpec.getEntries();
        while (it.hasNext())
        {
            String nextElement = it.next();

            // Matching uses lastIndexOf != -1, so a name containing the text anywhere qualifies
            // and the first branch that matches wins: an entry named a.swf.png is handled as a
            // SWF. If the SWC is blacklisted, SWF entries fall through to the later tests and,
            // matching none, are skipped.
            if(nextElement.lastIndexOf(".swf") != -1 && !CMFactoryInternal.getSwcManager().isSWCBlacklisted(fileName))
            {
                // In each branch a failure is only logged as a warning, so one bad entry does not
                // stop the loop.
                try
                {
                    decompressElement(decompressedSWFs, zipSpec, nextElement);                
                }
                catch (Exception e)
                {
                    // ok if the expected SWFs didn't decompress
                    CMFactoryInternal.getWorkspace().warn("Could not decompress SWF element", e);
                }
            }
            else if(nextElement.lastIndexOf(".png") != -1 || nextElement.lastIndexOf(".gif") != -1 || nextElement.lastIndexOf(".jpg") != -1)
            {
                try
                {
                    decompressElement(decompressedIcons, zipSpec, nextElement);
                }
                catch (Exception e)
                {
                    // ok if the icons didn't decompress
                    CMFactoryInternal.getWorkspace().warn("Could not decompress icon element", e);
                }
            }
            else if (nextElement.lastIndexOf("metadata.xml") != -1)
            {
                try
                {
                    decompressElement(decompressedXML, zipSpec, nextElement);
                }
                catch (Exception e)
                {
                    // ok if the XMLs didn't decompress
                    CMFactoryInternal.getWorkspace().warn("Could not decompress xml element", e);
                }
            }
            else if (nextElement.lastIndexOf("metadata.properties") != -1)
            {
            	try
                {
                    decompressElement(decompressedProperties, zipSpec, nextElement);
                }
                catch (Exception e)
                {
                    // ok if this didn't decompress
                    CMFactoryInternal.getWorkspace().warn("Could not decompress properties element", e);
                }
            }
            else if (nextElement.lastIndexOf(".css") != -1)
            {
            	try
                {
            		// We keep no pointer to the CSS in this object,
            		// but the CSS will indirectly persist.
                    decompressElement(new ArrayList<String>(0), zipSpec, nextElement);
                }
                catch (Exception e)
                {
                    // ok if this didn't decompress
                    CMFactoryInternal.getWorkspace().warn("Could not decompress CSS element", e);
                }
            }
        }

        // Arrays are assigned only after all entries are processed; entries that failed or were
        // rejected are absent from them.
        fDecompressedSWFs = decompressedSWFs.toArray(new String[0]);
        fDecompressedIcons = decompressedIcons.toArray(new String[0]);
        fDecompressedXMLFiles = decompressedXML.toArray(new String[0]);
        fDecompressedPropertiesFiles = decompressedProperties.toArray(new String[0]);
    }

    private void decompressElement(ArrayList<String> store, IZipFileSpecification zipSpec, String name)
            throws IOException, FileNotFoundException
    {
        // The entry name is appended to the cache folder, so names that contain folders produce
        // nested output paths.
        String outputSWFPath = new Path(fCacheLocation).append(name).toString();
        File outputFile = new File(outputSWFPath);
        final File outputDir = new File (fCacheLocation.toString());
        // Canonical paths resolve .. and links before the check, so an entry like ../x ends up
        // outside the cache folder and is rejected with an IOException that decompress logs as a
        // warning.
        if (!isInsideDirectory(outputFile, outputDir))
            throw new IOException("SWC entry lies outside of the cache folder: " + name);

        // A file left by an earlier extraction is deleted first.
        if (outputFile.exists())
            outputFile.delete();

        // makeOutputDir only acts when it creates the cache folder itself; if the folder already
        // existed, the block below creates the parent folders of a nested entry and then the empty
        // file.
        makeOutputDir(outputFile, outputDir);

        if(!outputFile.exists())
        {
            // Make sure that this isn't a nested file.
            if(!outputFile.getParent().equals(outputDir.getPath()))
            {
                // First need to create the paths.
                final File temp = new File(outputFile.getParent());
                temp.mkdirs();
            }
            makeOutputDir(outputFile, outputDir);
            if(!outputFile.exists())
              outputFile.createNewFile();
        }

        // If the folders or the file still could not be created, the failure is logged and the
        // entry is left out of store without throwing.
        if(!outputDir.isDirectory() || !outputDir.exists() || !outputFile.exists())
        {
            Exception exception = new Exception("Could not decompress SWC elements");
            CMFactoryInternal.getWorkspace().log(exception.getMessage(), exception);
            return;
        }

        final FileOutputStream fos = new FileOutputStream(outputSWFPath);

        final InputStream entry = zipSpec.getEntryStream(name); 
        final InputStream is = new BufferedInputStream(entry);
        // Bytes are copied in 2048-byte chunks until read returns -1 at the end of the entry.
        final int BUFFER = 2048;
        byte[] data = new byte[BUFFER];
        int countBytesRead = -1;
        final BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

        while ((countBytesRead = is.read(data, 0, BUFFER)) != -1)
        {
            dest.write(data, 0, countBytesRead);
        }
        // The path is recorded only after the whole entry has been copied.
        store.add(outputSWFPath);

        dest.flush();
        dest.close();
        fos.flush();
        fos.close();
        entry.close();
        is.close();
    }
    
    private static boolean isInsideDirectory(File file, File dir) throws IOException
    {
        final String dirPath = dir.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling with a shared prefix does not pass: with dir
        // /cache/ab, the file /cache/abc/x fails because it does not start with /cache/ab/.
        final String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    private void makeOutputDir(File outputFile, File outputDir) throws IOException
    {
        // mkdirs returns true only when it created the folder, so this runs only on the first
        // extraction into a new cache folder.
        if(outputDir.mkdirs())
        {
            // Make sure that this isn't a nested file.
            if(!outputFile.getParent().equals(outputDir.getPath()))
            {
                // First need to create the paths.
                final File temp = new File(outputFile.getParent());
                temp.mkdirs();
            }
             outputFile.createNewFile();            
        } 
    }

    /**
     * Fields are written in a fixed order, each array as its length followed by its strings, and
     * readObject must read them back in the same order. writeUTF limits each string to 65535
     * encoded bytes.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeUTF(fPath);
        out.writeLong(fModTime);
        out.writeInt(fDecompressedSWFs.length);
        for (int i = 0; i < fDecompressedSWFs.length; i++)
            out.writeUTF(fDecompressedSWFs[i]);
        
        out.writeInt(fDecompressedIcons.length);
        for (int i = 0; i < fDecompressedIcons.length; i++)
            out.writeUTF(fDecompressedIcons[i]);
        
        out.writeInt(fDecompressedXMLFiles.length);
        for (int i = 0; i < fDecompressedXMLFiles.length; i++)
            out.writeUTF(fDecompressedXMLFiles[i]);
        
        out.writeInt(fDecompressedPropertiesFiles.length);
        for (int i = 0; i < fDecompressedPropertiesFiles.length; i++)
            out.writeUTF(fDecompressedPropertiesFiles[i]);
        
        out.writeUTF(fCacheLocation);
    }

    /**
     * Reads the fields in exactly the order writeObject wrote them, sizing each array from its
     * stored count.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        fPath = in.readUTF();
        fModTime = in.readLong();
        
        int count = in.readInt();
        fDecompressedSWFs = new String[count];
        for (int i = 0; i < count; i++)
            fDecompressedSWFs[i] = in.readUTF();
        
        count = in.readInt();
        fDecompressedIcons = new String[count];
        for (int i = 0; i < count; i++)
            fDecompressedIcons[i] = in.readUTF();
        
        count = in.readInt();
        fDecompressedXMLFiles = new String[count];
        for (int i = 0; i < count; i++)
            fDecompressedXMLFiles[i] = in.readUTF();
        
        count = in.readInt();
        fDecompressedPropertiesFiles = new String[count];
        for (int i = 0; i < count; i++)
            fDecompressedPropertiesFiles[i] = in.readUTF();
        
        fCacheLocation = in.readUTF();
    }
}

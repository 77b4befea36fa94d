/*
 * Installs and resets the charts license on top of AbstractFlexLicenseServiceImpl, giving it a
 * charts checker, a charts store, a property name and an evaluation key. After a successful
 * installLicense, a background job empties the mx/charts folder under the frameworks directory and
 * then runs Extractor, writing into that frameworks directory. reset returns the license to the
 * TRIAL state with an empty key and then rewrites the license file.
 */
package com.adobe.flexbuilder.project.asn.charts;

import com.adobe.flexbuilder.project.asn.AbstractFlexLicenseServiceImpl;
import com.adobe.flexbuilder.project.asn.FlexProduct;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.project.compiler.WebApplication;

import flex.charts.Extractor;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class ChartsLicenseServiceImpl extends AbstractFlexLicenseServiceImpl
{
    /**
     * Name given to the base class through getLicenseKeyProperty.
     */
    public static final String LICENSE_KEY_PROPERTY = "charting";
    /**
     * Given to the base class through getEvalulationKey and used only as a string here.
     */
    public static final String EVALUATION_CODE_PROPERTY = "11";
    
    public ChartsLicenseServiceImpl()
    {
        super(new ChartsLicenseChecker(), new ChartsLicenseStore());
    }
    
    @Override
    protected String getEvalulationKey()
    {
        return EVALUATION_CODE_PROPERTY;
    }
    
    @Override
    protected String getLicenseKeyProperty()
    {
        return LICENSE_KEY_PROPERTY;
    }
    
    public FlexProduct getFlexProduct()
    {
        return FlexProduct.CHARTS;
    }

    @Override
    public boolean installLicense( String key )
    {
        // The base class performs the install. The extraction job is scheduled only when it
        // reports success, and that same result is returned whether or not the job later fails.
        boolean success = super.installLicense( key );
        
        if ( success )
        {
            // Running as a Job lets installLicense return at once. The job's outcome is reported
            // only through its IStatus, never through installLicense's return value.
            Job job = new Job( "extractor" )
            {
                protected IStatus run( IProgressMonitor monitor )
                {
                    try
                    {
                        WebApplication webApp = new DefaultWebApplication();
                        // mx holds the absolute frameworks directory. It serves both as the parent
                        // of mx/charts and as the Extractor's output location.
                        IPath mx = new Path( webApp.getFrameworksDir().getAbsolutePath() );
                        
                        try 
                        {
                            // If mx/charts is missing or is a plain file, nothing is deleted and
                            // extraction still runs.
                            File file = mx.append("mx").append("charts").toFile();
                            if(file.exists() && file.isDirectory())
                            {
                                // Top-level files are deleted here, and subfolders are handed to
                                // deleteDir, which recurses into them.
                                File[] listFiles = file.listFiles();
                                for(int i=0;i<listFiles.length;i++)
                                {
                                    if(listFiles[i].isFile()){
                                        listFiles[i].delete();
                                    }
                                    else{
                                        deleteDir(listFiles[i]);
                                    }
                                        
                                }
                            }
                        }
                        finally
                        {
                            // Because this sits in finally, extraction is attempted even if
                            // clearing the old folder throws. Both arguments come from
                            // getFrameworksDir on separately built DefaultWebApplication
                            // instances.
                            Extractor.main( new String[]
                               {
                                new DefaultWebApplication().getFrameworkLicenseDir().getAbsolutePath(), mx.toOSString()
                            });
                        }
                        
                        return new Status( IStatus.OK, "com.adobe.flexbuilder.project", 0, "extractor", null );
                    }
                    catch( IOException e )
                    {
                        // Only an IOException becomes an ERROR status carrying the exception; any
                        // other exception is not caught here.
                        return new Status( IStatus.ERROR, "com.adobe.flexbuilder.project", 0, "extractor", e );
                    }
                }
            };
            
            // The job is queued with no delay, so extraction may still be running after
            // installLicense has returned.
            job.schedule();
        }
        return success;
    }

    /**
     * Recursively deletes every plain file under dir. A plain file passed in is deleted itself,
     * and the folders are left in place once emptied.
     */
    private void deleteDir(File dir) {
        if(!dir.isFile()){
            File[] listFiles = dir.listFiles();
            for(int i=0;i<listFiles.length;i++){
                if(listFiles[i].isFile()){
                    listFiles[i].delete();
                }else{
                    deleteDir(listFiles[i]);
                }
            }
        }else{
            dir.delete();
        }
    }
        
    /**
     * The state and the key are both changed before updateLicenseFile runs, so the written file
     * reflects both.
     */
    public void reset()
    {
        setLicense( ChartsLicenseState.TRIAL );
        setLicenseKey("");
        updateLicenseFile();
    }
}

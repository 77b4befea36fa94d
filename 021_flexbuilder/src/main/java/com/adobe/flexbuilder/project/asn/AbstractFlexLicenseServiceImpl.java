package com.adobe.flexbuilder.project.asn;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * Handles the details of loading the license information for a single Flex product.  One instance of this object
 * is responsible for each Flex product.
 */
public abstract class AbstractFlexLicenseServiceImpl
{
    public final static String LICENSE_FILE_NAME = "license.properties"; //$NON-NLS-1$

    public final static String TRIAL_LICENSE_CODE = "8-1281-1821-8"; //$NON-NLS-1$

    // If no evaluation code is found and the key is not the trial key,
    // the key is set to this value.
    public final static String BAD_LICENSE_CODE = "999-999-999-999"; //$NON-NLS-1$
    
    public static final String TEN_DAY = "10day"; //$NON-NLS-1$
    
    public static final String TWENTY_DAY = "20day"; //$NON-NLS-1$
    
    public static final String FIRST_LAUNCH = "firstLaunch"; //$NON-NLS-1$

    public static final String DISPLAYED_START_PAGE_ONE_TIME = "displayedStartPageOneTime"; //$NON-NLS-1$
        
    private License license;
    /**
     * Starts as the bad code until load() reads a stored key or falls back to the trial code.
     */
    private String licenseKey = BAD_LICENSE_CODE;
        
    private long evalCode = 0;

    File hiddenFile = null;
    
    private LicenseLoader loader;
    
    private LicenseDecoder decoder;
    
    private boolean tenDay = false;
    
    private boolean twentyDay = false;
    private boolean firstLaunch = false;
    private boolean displayedStartPageOneTime = false;
    
    public AbstractFlexLicenseServiceImpl(LicenseLoader loader, LicenseDecoder decoder) 
    {
        this.loader = loader;
        this.decoder = decoder;

    }

    /**
     * For a loader that also decodes the product's keys.
     */
    public AbstractFlexLicenseServiceImpl(ASNDirectoryLoader loader)
    {
        this(loader, loader);
    }
    
    protected abstract String getEvalulationKey();
    protected abstract String getLicenseKeyProperty();
    
    public String getLicenseKey()
    {
        return licenseKey;
    }
    
    public void setLicenseKey(String key)
    {
        licenseKey = key;
    }

    /**
     * Blank or whitespace-only input is treated as null. On failure the key becomes the empty
     * string, not the previous key.
     */
    public boolean installLicense(String licenseCode) {
        // Must run before the key is replaced. With no stored eval code it checks the old key,
        // which may reset it to BAD_LICENSE_CODE, and that value is then overwritten below.
        loadEvalCode();
        
        if (licenseCode != null) {
            licenseCode = licenseCode.trim();
            if (licenseCode.length() == 0) {
                licenseCode = null;
            }
        }
        
        licenseKey = licenseCode;
        // validateLicense() rejects an invalid key without dropping an already valid license, so a
        // failed install keeps the earlier license in effect.
        boolean result = validateLicense() && updateLicenseFile();
        if ( result )
        {
            result = updateLicenseFile();
        }
        else
        {
            licenseKey = ""; //$NON-NLS-1$
        }
        return result;
    }

    /**
     * With validateOnly, only tells whether the key is a valid licence, keeping the current key
     * and licence; otherwise installs it as installLicense(String) does.
     */
    public boolean installLicense(String licenseCode, boolean validateOnly) {
        if (!validateOnly)
            return installLicense(licenseCode);
        if (licenseCode != null)
            licenseCode = licenseCode.trim();
        return new ProductLicense(licenseCode, decoder, evalCode).isValid();
    }

    /**
     * Merges the key into the stored properties so other entries, such as the shown flags, are
     * kept. Returns false on any exception.
     */
    public boolean updateLicenseFile() {
        Properties props = new Properties();
        
        boolean updated = false;
        FileOutputStream fos = null;
        try {
            Properties oldProps = loader.loadProperties();

            // A null key leaves the stored key unchanged, but the properties are still saved.
            if( licenseKey != null )
                oldProps.put(getLicenseKeyProperty(), licenseKey);
            
            loader.saveProperties(oldProps);
                    
            updated = true;
        } catch( Exception e ) {
            // Update failed; report it through the return value.
    
        } finally {
            if( fos != null )
                try {
                    fos.close();
                } catch( IOException e ) {
                }
        }
        
        return updated;
    }

    /**
     * Without an eval code, any key other than the trial code is forced to BAD_LICENSE_CODE.
     */
    private void loadEvalCode() {
        Long code = loader.getEvalCode();
        
        if (code != null) {
            evalCode = code.longValue();
        } else if (!licenseKey.equals(TRIAL_LICENSE_CODE)) {
            licenseKey = BAD_LICENSE_CODE;
        }
    }
    
    /**
     * A missing or blank stored key becomes TRIAL_LICENSE_CODE. If loading fails, the key and
     * flags keep their previous values, and the eval code is still loaded.
     */
    private void load() {
    	Properties prop = null;
        try {
            prop = loader.loadProperties();
            this.licenseKey = prop.getProperty( getLicenseKeyProperty() );
            // A missing or non-"true" value reads as false.
            this.tenDay = Boolean.valueOf(prop.getProperty(TEN_DAY)).booleanValue();
            this.twentyDay = Boolean.valueOf(prop.getProperty(TWENTY_DAY)).booleanValue();
            this.firstLaunch = Boolean.valueOf(prop.getProperty(FIRST_LAUNCH)).booleanValue();
            this.displayedStartPageOneTime = Boolean.valueOf(prop.getProperty(DISPLAYED_START_PAGE_ONE_TIME)).booleanValue();
    		
    		// if we just loaded a null or empty value for the license key then we must make sure it is set to the correct
    		// value to make this a trial product, IE 8-1281-1821-8
    		if( this.licenseKey != null ) {
    			this.licenseKey = this.licenseKey.trim();
    		}
    		
    		if( this.licenseKey == null || this.licenseKey.equals("") ) { //$NON-NLS-1$
    			this.licenseKey = TRIAL_LICENSE_CODE;
    		}
    		
        } catch( FileNotFoundException fnfe ) {
        	FlexProjectCore.log( "License Service: Unable to open license file" + //$NON-NLS-1$
        	                     ((fnfe.getMessage() == null) ? "." : " - " + fnfe.getMessage() + ".") ,fnfe); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        } catch( Exception e ) {
        	FlexProjectCore.log( "License Service: Unable to open license file" + //$NON-NLS-1$
        	                     ((e.getMessage() == null) ? "." : " - " + e.getMessage() + ".") ,e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        } 
    	
    	// Runs after the key is loaded so that the trial-code comparison sees the stored key.
    	loadEvalCode();
    }

    /**
     *  Checks the current license key; an invalid key does not replace an
     *  already loaded license.
     */
    protected boolean validateLicense() {
        
        // The license is decoded from the current key together with the eval code.
        License currentLicense = new ProductLicense(licenseKey, decoder, evalCode);

        // An invalid key replaces the license only when none is loaded yet, so after init() the
        // license is never null.
        if (!currentLicense.isValid() && license != null) {
            return false;
        }
        
        license = currentLicense;
        
        return license.isValid();
    }
    
    protected void setLicense(License license)
    {
    	this.license = license;
    }

    public void init()
    {
    	// Clearing the license makes the next validateLicense() always store a license, even an
    	// invalid one.
    	license = null;

        //Load the TenDay, TwentyDay etc
        load();
    	    	
        // Validate the current license
        validateLicense();
    }
    
    public abstract void reset();

    /**
     *  @return TRUE if the installed license is valid
     */
    public boolean isValid() {
        // Like the getters below, this needs init() to have run first; otherwise the license is
        // null.
        return license.isValid();
    }

    /**
     *  @return TRUE if the license has the trial flag set
     */
    public boolean isTrial() {
        return license.isTrial();
    }

    /**
     *  @return the product version encoded in the license file
     */
    public int getMajorVersion() {
        return license.getMajorVersion();
    }

    /**
     *  @return the expiration date
     */
    public Date getExpirationDate() {
        return license.getExpirationDate();
    }

    /**
     *  @return the number of evaluation days
     */
    public int getEvalDays() {
        return license.getEvalDays();
    }

    /**
     *  @return the number of evaluation days left
     */
    public long getEvalDaysLeft() {
        return license.getEvalDaysLeft();
    }

    /**
     *  @return TRUE if the installed license key is expired
     */
    public boolean isExpired() {
        // expired if the license is flagged as expired or is not valid
        return license.isExpiredFlag() || (!license.isValid());
    }
    
    public String getEdition()
    {
    	return license.getEdition();
    }

    /**
     *  @return this license formatted as a String
     */
    public String toString() {
        return license.toString();
    }
    
    public abstract FlexProduct getFlexProduct();

    public boolean hasShownTenDay()
    {
        return tenDay;
    }
    public boolean hasShownTwentyDay()
    {
        return twentyDay;
    }
    public boolean hasShownFirstLaunch()
    {
        return firstLaunch;
    }
    public boolean hasDisplayedStartPageOneTime()
    {
        return displayedStartPageOneTime;
    }

    /**
     * The flag is written only while a license key is set; errors are silently ignored, so the
     * in-memory flag can differ from the file.
     */
    private void setProperty(String name, boolean value)
    {
        FileOutputStream fos = null;
        try {
            Properties oldProps = loader.loadProperties();

            if( licenseKey != null )
                oldProps.put(name, Boolean.toString(value));
            
            loader.saveProperties(oldProps);
                    
        } catch( Exception e ) {
            // Failure to save the flag is ignored.
    
        } finally {
            if( fos != null )
                try {
                    fos.close();
                } catch( IOException e ) {
                }
        }
    }
    
    /**
     * The in-memory flag is set even if saving to the file failed.
     */
    public void setTenDay(boolean value)
    {
        setProperty(TEN_DAY, value);
        tenDay = value;
    }
    
    public void setTwentyDay(boolean value)
    {
        setProperty(TWENTY_DAY, value);
        twentyDay = value;
    }
    
    public void setFirstLaunch(boolean value)
    {
        setProperty(FIRST_LAUNCH, value);
        firstLaunch = value;
    }

    public void setDisplayedStartPageOneTime(boolean value)
    {
        setProperty(DISPLAYED_START_PAGE_ONE_TIME, value);
        displayedStartPageOneTime = value;
    }

    public boolean isEducationalVersion()
    {
        return license.isEducationalVersion();
    }
}

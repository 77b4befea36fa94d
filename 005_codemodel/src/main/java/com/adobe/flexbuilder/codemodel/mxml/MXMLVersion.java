package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.internal.mxml.MXMLDialect;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Base class for the MXML versions.
 *
 */
public abstract class MXMLVersion implements Comparable<MXMLVersion>
{
    /**
     * An enumerator which describes if versions are equal, equivalent
     * or different.
     */
    public static enum VersionDelta
    {
        // same version
        EQUAL,
        
        // the version can be used with this
        // version but is not exactly the same
        EQUIVALENT,
        
        // the version is not the same, and can't
        // be used in place of this one.
        NOT_EQUIVALENT
    }

    /**
     * The subclass constructors call init, so these instances are fully set up once the class
     * loads.
     */
    public static final MXMLVersion MXML_2012 = new MXMLVersion2012();

    public static final MXMLVersion MXML_2009 = new MXMLVersion2009();

    public static final MXMLVersion MXML_2006 = new MXMLVersion2006();
    
    public static final MXMLVersion[] ALL_VERSIONS = new MXMLVersion[] { MXML_2012, MXML_2009, MXML_2006 };
    
    // The current default MXML version
    public static final MXMLVersion CURRENT = MXML_2009;
    
    /**
     * Every MXMLDialect listed here maps to exactly one shared instance. getVersionForDialect
     * returns null for any other dialect when assertions are off.
     */
    private static final Map<MXMLDialect, MXMLVersion> DIALECT_TO_VERSION_MAP = new ImmutableMap.Builder<MXMLDialect, MXMLVersion>()
            .put(MXMLDialect.MXML_2006, MXML_2006).put(MXMLDialect.MXML_2009, MXML_2009)
            .put(MXMLDialect.MXML_2012, MXML_2012).build();

    private MXMLDialect mxmlDialect;

    private String defaultLanguagePrefix;

    private Version version;

    private Version lowerVersion;
    
    private Version upperVersion;
    
    private int hashCode;

    public static MXMLVersion getVersionForDialect(MXMLDialect mxmlDialect)
    {
        MXMLVersion mxmlVersion = DIALECT_TO_VERSION_MAP.get(mxmlDialect);
        assert mxmlVersion != null : "Unknown MXMLDialect";
        return mxmlVersion;
    }

    protected MXMLVersion()
    {
        // protected
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MXMLVersion)
        {
            // Equality compares only the sum of the three version hash codes, so two versions with
            // different fields but equal sums count as equal.
            if (((MXMLVersion)obj).hashCode() == this.hashCode())
            {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(MXMLVersion o)
    {
        // o is an MXMLVersion and version is a Version, so this check depends on that equals
        // across types. The actual ordering comes from the numeric values below.
        if (o.equals(version))
        {
            return 0;
        }
        int ourVal = getValue(version);
        long theirVal = getValue(o.version);
        return (int)(ourVal - theirVal);
    }
    
    protected void init(MXMLDialect mxmlDialect, String defaultLanguagePrefix, Version version, Version upperVersion, Version lowerVersion)
    {
        this.mxmlDialect = mxmlDialect;
        this.defaultLanguagePrefix = defaultLanguagePrefix;
        this.version = version;
        this.lowerVersion = lowerVersion;
        this.upperVersion = upperVersion;
        // init must run before hashCode or equals is used. Every shown subclass calls it in its
        // constructor.
        this.hashCode = this.version.hashCode() + this.upperVersion.hashCode() + this.lowerVersion.hashCode();
    }

    /**
     * @return An IMXMLCoreLanguage based on the version of this object. null if
     *         not supported.
     */
    public IMXMLCoreLanguage getCoreLanguage()
    {
        MXMLCoreLanguageManager mxmlLanguageManager = CMFactoryInternal.getMXMLLanguageManager();
        return mxmlLanguageManager.getLanguageForVersion(this);
    }

    /**
     * @return An MXMLClassBridge based on the version of this object. null if
     *         not supported.
     */
    public MXMLClassBridge getClassBridge(IPath path)
    {
        MXMLCoreLanguageManager mxmlLanguageManager = CMFactoryInternal.getMXMLLanguageManager();
        return mxmlLanguageManager.getBridgeForVersion(this, path);
    }

    /**
     * @return the <code>MXMLDialect</code> corresponding to this version.
     */
    public MXMLDialect getMXMLDialect()
    {
        return mxmlDialect;
    }

    /**
     * @return the language namespace of the corresponding <code>MXMLDialect</code>.
     */
    public String getLanguageNamespace()
    {
        return mxmlDialect.getLanguageNamespace();
    }

    /**
     * @return the default prefix which is assumed for this language. Can return <code>null</code>.
     */
    public String getDefaultLanguagePrefix()
    {
        return this.defaultLanguagePrefix;
    }

    /**
     * {@inheritDoc}
     */
    public VersionDelta getDelta(MXMLVersion version)
    {
        return getDelta(version.version);
    }
    /**
     * {@inheritDoc}
     */
    public boolean isEqual(MXMLVersion version)
    {
        if (getDelta(version) == VersionDelta.EQUAL)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isEqual(Version version)
    { 
        if (getDelta(version) == VersionDelta.EQUAL)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isEquivalent(MXMLVersion version)
    {
        VersionDelta delta = getDelta(version);
        if (delta == VersionDelta.EQUAL || delta == VersionDelta.EQUIVALENT)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isEquivalent(Version version)
    {
        VersionDelta delta = getDelta(version);
        if (delta == VersionDelta.EQUAL || delta == VersionDelta.EQUIVALENT)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public VersionDelta getDelta(int major)
    {
        // A major matching this version's own major reports EQUAL.
        if (version.getMajor() == major)
        {
            return VersionDelta.EQUAL;
        }
        else if (upperVersion.getMajor() > major && lowerVersion.getMajor() <= major)
        {
            return VersionDelta.EQUIVALENT;
        }
        else
        {
            return VersionDelta.NOT_EQUIVALENT;
        }
    }

    /**
     * {@inheritDoc}
     */
    public VersionDelta getDelta(Version version)
    {
        if (version.equals(this.version))
        {
            return VersionDelta.EQUAL;
        }
        int upper = getValue(upperVersion);
        int lower = getValue(lowerVersion);
        int target = getValue(version);
        // The upper bound is excluded and the lower bound included. For 2009, 4.0.0 up to
        // any 4.x.y is EQUIVALENT and 5.0.0 is not.
        if (target < upper && target >= lower)
        {
            return VersionDelta.EQUIVALENT;
        }
        else
        {
            return VersionDelta.NOT_EQUIVALENT;
        }
    }

    /**
     * @param ver
     *            The version to get the converted value for
     * @return the integer representation of the supplied version. Does not
     *         correctly handle qualifiers at this time.
     */
    private int getValue(Version ver)
    {
        // Each part carries a weight of 1, 1000 or 1000000, so minor and micro parts below
        // 1000 do not overlap: 4.5.0 gives 4005000, and 4.10.0 gives 4010000.
        return ver.getMajor()*1000000+ver.getMinor()*1000+ver.getMicro();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public String getVersion()
    {
        // Only the major and minor parts are used, so 4.5.0 gives "4.5".
        return new StringBuilder(String.valueOf(version.getMajor())).append(".").append(version.getMinor()).toString();
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(Version o)
    {
        if (o.equals(version))
        {
            return 0;
        }
        int ourVal = getValue(version);
        long theirVal = getValue(o);
        return (int)(ourVal - theirVal);
    }
}

package com.adobe.flexide.editorcore.ui;

/**
 * Identifies one overlay image by key and the quadrant it is drawn in. Equal keys and quadrants
 * compare equal, so instances can serve as lookup keys.
 */
public class ImageOverlay
{
    /**
     * ctor.
     * 
     * @param key Image key.
     * @param quadrant Quadrant.
     */
    public ImageOverlay(String key, int quadrant)
    {
        m_key       = key;
        m_quadrant  = quadrant;
    }

    /**
     * Get the key.
     * 
     * @return The key.
     */
    public String getKey()
    {
        return m_key;
    }

    /**
     * Get quadrant.
     * 
     * @return quadrant.
     */
    public int getQuadrant()
    {
        return m_quadrant;
    }

    /*
     * Object impl.
     */
    /**
     * @return <code>true</code> if the specified object is equivalent to this
     *         ImageOverlay.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ImageOverlay)
        {
            ImageOverlay other = (ImageOverlay) o;

            if ((this.m_key.equals(other.m_key)) &&
                    (this.m_quadrant == other.m_quadrant))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    /**
     * @return The hash code for this object.
     */
    public int hashCode()
    {
        // Consistent with equals: an equal key and quadrant always give the same sum.
        return m_key.hashCode() + m_quadrant;
    }

    /** Image key. */
    private final String    m_key;

    /** Quadrant overlay. */
    private final int       m_quadrant;


}

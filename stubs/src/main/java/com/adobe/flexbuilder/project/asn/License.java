/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. */
package com.adobe.flexbuilder.project.asn;

import java.util.Date;

/**
 * A decoded licence.
 */
public interface License
{
    boolean isValid();

    boolean isTrial();

    boolean isExpiredFlag();

    boolean isEducationalVersion();

    int getMajorVersion();

    Date getExpirationDate();

    int getEvalDays();

    long getEvalDaysLeft();

    String getEdition();
}

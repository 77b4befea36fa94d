package com.adobe.flexide.as.core.ui.dialogs;

import java.util.Comparator;

/**
 * Orders names case-insensitively, but names that start with '$' or '_' come after all others. For
 * example "abc" < "Zed" < "_a" < "$B". An empty string has no first character, so charAt(0) throws
 * StringIndexOutOfBoundsException.
 */
public class TypeComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        switch(o1.charAt(0)) {
            // Names that start with $ and _ go after
            case '$':
            case '_':
                switch (o2.charAt(0)) {
                    case '$':
                    case '_':
                        // When both names start with '$' or '_', they are compared
                        // case-insensitively like any other pair.
                        return o1.compareToIgnoreCase(o2);
                }
                
                // All others come first
                return 1;
            
            default:
                switch(o2.charAt(0)) {
                    case '$':
                    case '_':
                        // Names without a leading $ or _ come first
                        return -1;
                }
                
                return o1.compareToIgnoreCase(o2);
        }
    }
}

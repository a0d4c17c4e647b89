/*
 * Holds the custom permission name as a string constant.
 */
package messe.app.jpgroup;

public final class Manifest { 
    public static final class permission {
        public final static String C2D_MESSAGE="messe.app.jpgroup.permission.C2D_MESSAGE";
    } 
}

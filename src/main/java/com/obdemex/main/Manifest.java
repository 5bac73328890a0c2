package com.obdemex.main;

/**
 * Permission names declared by this package; each must match its manifest entry.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obdemex.main.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.obdemex.main.permission.MAPS_RECEIVE";
    }
}

package com.synevel.logging;

public final class ResourceIds {

    public static final class StringIds {

        /**
         * Holds the same value as R.string.app_name in com.synevel.maxme, so change both together.
         */
        public static final int app_name = 0x7f0e0093;
    }
}

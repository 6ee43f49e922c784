// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.cloud.pipe.common;

/** Unit of a buffer size. */
public enum ByteUnit {
    KIB
}

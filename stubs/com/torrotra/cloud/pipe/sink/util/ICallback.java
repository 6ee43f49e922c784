// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.cloud.pipe.sink.util;

/** Told about what is sent; the config only stores and returns it. */
public interface ICallback<T> {
}

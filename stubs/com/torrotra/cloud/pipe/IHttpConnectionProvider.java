// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.cloud.pipe;

/** Opens the HTTP connections used to send; the config only stores and returns it. */
public interface IHttpConnectionProvider {
}

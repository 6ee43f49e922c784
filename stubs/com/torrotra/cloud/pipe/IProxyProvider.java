// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.cloud.pipe;

/** Gives the proxy to send through; the config only stores and returns it. */
public interface IProxyProvider {
}

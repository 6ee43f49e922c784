// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.cloud.pipe;

/** Authenticates what is sent; the config only stores and returns it. */
public interface IAuthenticationProvider {
}

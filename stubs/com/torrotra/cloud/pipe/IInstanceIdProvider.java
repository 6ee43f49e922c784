// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.cloud.pipe;

/** Gives the id of the running instance. */
public interface IInstanceIdProvider {

    /**
     * @return the instance id, may be null
     */
    String getIdentification();
}

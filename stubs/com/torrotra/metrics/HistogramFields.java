// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.metrics;

/** Fields of a histogram that a duration can be projected to. */
public enum HistogramFields {
    MEAN
}

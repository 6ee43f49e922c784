// Stand-in for the maker's library, which is not served: only what SymphonyCloudMeterRegistryConfig uses.
package com.torrotra.metrics.impl;

/** A metric event as sent. */
public class SymphonyMetricEvent {
}

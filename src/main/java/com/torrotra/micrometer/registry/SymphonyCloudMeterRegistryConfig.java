package com.torrotra.micrometer.registry;

import com.torrotra.cloud.pipe.IAuthenticationProvider;
import com.torrotra.cloud.pipe.IHttpConnectionProvider;
import com.torrotra.cloud.pipe.IInstanceIdProvider;
import com.torrotra.cloud.pipe.IProxyProvider;
import com.torrotra.cloud.pipe.common.ByteUnit;
import com.torrotra.cloud.pipe.sink.util.ICallback;
import com.torrotra.metrics.HistogramFields;
import com.torrotra.metrics.MeterFields;
import com.torrotra.metrics.TimerFields;
import com.torrotra.metrics.impl.SymphonyMetricEvent;

import io.micrometer.core.instrument.push.PushRegistryConfig;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * {@link SymphonyCloudMeterRegistry} configuration.
 */
public interface SymphonyCloudMeterRegistryConfig extends PushRegistryConfig {

    /**
     * This is equivalent to calling the Builder constructor with the same arguments.
     */
    static Builder create(String principal, String principalVersion,
                          IAuthenticationProvider authenticationProvider, IInstanceIdProvider instanceIdProvider) {
        return new Builder(principal, principalVersion, authenticationProvider, instanceIdProvider);
    }

    /**
     * Returning "symphony-cloud" to help resolve configuration properties.
     */
    @Override
    default String prefix() {
        // Micrometer joins this prefix with a property name, giving for example
        // "symphony-cloud.step". It only matters if get(String) is overridden to look keys up.
        return "symphony-cloud";
    }

    /**
     * @return the principal
     */
    String principal();

    /**
     * @return the principal version
     */
    String principalVersion();

    /**
     * @return the remote URI
     */
    String sendDataTo();

    /**
     * @return the {@link IAuthenticationProvider}
     */
    IAuthenticationProvider authenticationProvider();

    /**
     * @return the {@link IInstanceIdProvider}
     */
    @Nullable IInstanceIdProvider instanceIdProvider();

    /**
     * @return the instance ID
     */
    @Nullable String instanceId();

    /**
     * @return default meter mapping
     */
    Map<String, String> mapDefaultMeter();

    /**
     * {@link MeterFields} to use when projecting the duration of {@link io.micrometer.core.instrument.Meter}
     *
     * @return {@link MeterFields}
     */
    MeterFields projectToMeterDurationField();

    /**
     * {@link HistogramFields} to use when projecting the duration of {@link io.micrometer.core.instrument.DistributionSummary}
     *
     * @return {@link HistogramFields}
     */
    HistogramFields projectToHistogramDurationField();

    /**
     * {@link TimerFields} to use when projecting the duration of {@link io.micrometer.core.instrument.Timer}
     * @return {@link TimerFields}
     */
    TimerFields projectToTimerDurationField();

    /**
     * @return the callback
     */
    @Nullable ICallback<SymphonyMetricEvent> callback();


    /**
     * @return the HTTP connection provider
     */
    @Nullable IHttpConnectionProvider httpConnectionProvider();

    /**
     * @return the proxy provider
     */
    @Nullable IProxyProvider proxyProvider();

    /**
     * Returns a wrapper field name for wrapping an events array if needed.
     * If no wrapping is needed, the string object should be empty.
     * @return the wrapper field
     */
    String wrapperField();

    /**
     * @return the size of the buffer in {@link #mainBufferSizeUnit()} units
     */
    @Nullable
    default Integer mainBufferSize() {
        // Null means no buffer size was configured.
        return null;
    }


    /**
     * @return then {@link ByteUnit} to use for {@link #mainBufferSize()}, default is KIB
     */
    @Nullable
    default ByteUnit mainBufferSizeUnit() {
        // The unit applies only when mainBufferSize() is non-null. For example, a size of 64 with
        // KIB means 64 KiB.
        return ByteUnit.KIB;
    }

    /**
     * @return the delay between running the execution service
     */
    @Nullable
    default Integer mainScheduledDelay() {
        // Null means no scheduled delay was configured.
        return null;
    }


    /**
     * @return then {@link TimeUnit} to use for {@link #mainScheduledDelay()}, default is SECONDS
     */
    @Nullable
    default TimeUnit mainScheduledDelayUnit() {
        // The unit applies only when mainScheduledDelay() is non-null.
        return TimeUnit.SECONDS;
    }

    /**
     * Returning null for every key means no property source is consulted. Any PushRegistryConfig
     * setting not overridden in build(), such as enabled or numThreads, falls back to Micrometer's
     * built-in default.
     */
    @Override
    default String get(String k) {
        return null;
    }

    /**
     * Builder for {@link SymphonyCloudMeterRegistryConfig}
     */
    class Builder {

        private final String principal;
        private final String principalVersion;
        private final IAuthenticationProvider authenticationProvider;
        private final IInstanceIdProvider instanceIdProvider;
        /**
         * This is read only when no IInstanceIdProvider was supplied.
         */
        private String instanceId = null;
        /**
         * This is the default target used when sendDataTo is never called.
         */
        private String sendDataTo = "https://localhost.torrotra.com";
        /**
         * This is the default push period, returned as step().
         */
        private Duration interval = Duration.ofMinutes(1);
        /**
         * This is the default upper bound of metrics per chunk sent in a single call.
         */
        private int batchSize = 10000;
        private Map<String, String> mapDefaultMeter = Collections.emptyMap();
        private MeterFields projectToMeterDurationField = MeterFields.RATE_MEAN;
        private HistogramFields projectToHistogramDurationField = HistogramFields.MEAN;
        private TimerFields projectToTimerDurationField = TimerFields.MEAN;
        private ICallback<SymphonyMetricEvent> callback = null;
        private IHttpConnectionProvider httpConnectionProvider = null;
        private IProxyProvider proxyProvider = null;
        /**
         * The empty default means events are sent unwrapped.
         */
        private String wrapperField = "";
        /**
         * This stays null, meaning unset, unless withMainBuffer is called.
         */
        private Integer mainBufferSize = null;
        private ByteUnit mainBufferSizeUnit = ByteUnit.KIB;
        /**
         * This stays null, meaning unset, unless withMainScheduledDelay is called.
         */
        private Integer mainScheduledDelay = null;
        private TimeUnit mainScheduledDelayUnit = TimeUnit.SECONDS;

        /**
         * Builder given a setting the instance id
         * @param instanceId the instance id
         * @return {@link Builder}
         */
        public Builder withInstanceId(String instanceId) {
            // Null is allowed here. This value is ignored whenever an instance id provider is
            // present.
            this.instanceId = instanceId;
            return this;
        }

        /**
         * Builder given a setting the remote URI
         * @param sendDataTo the remote URI
         * @return {@link Builder}
         */
        public Builder sendDataTo(String sendDataTo) {
            // A null URI is rejected and the previous value is kept. An empty string is accepted
            // without checks.
            if (sendDataTo == null) {
                throw new IllegalStateException("Remote URI is null");
            }
            this.sendDataTo = sendDataTo;
            return this;
        }

        /**
         * Builder given a setting the interval at which to send metrics
         * @param interval the interval at which to send metrics
         * @return {@link Builder}
         */
        public Builder withSendDataInterval(Duration interval) {
            // Null is rejected, but a zero or negative duration is stored as given.
            if (interval == null) {
                throw new IllegalStateException("interval is null");
            }
            this.interval = interval;
            return this;
        }

        /**
         * Batch size, this is max number of metrics to be sent per chunk in a single call
         * @param batchSize batch size max number of metrics to be sent per chunk in a single call
         * @return {@link Builder}
         */
        public Builder batchSize(int batchSize) {
            // No range check is done here, so zero or a negative value is stored unchanged.
            this.batchSize = batchSize;
            return this;
        }

        /**
         * @param mapDefaultMeter the default mapping of meter names
         * @return {@link Builder}
         */
        public Builder withMapDefaultMeter(Map<String, String> mapDefaultMeter) {
            // A null map becomes an empty one, so mapDefaultMeter() never returns null. A non-null
            // map is kept by reference, so later changes by the caller are seen by the config.
            if (mapDefaultMeter == null) {
                this.mapDefaultMeter = Collections.emptyMap();
            } else {
                this.mapDefaultMeter = mapDefaultMeter;
            }
            return this;
        }

        /**
         * Sets the default {@link MeterFields} to use as a term when mapping the duration of {@link io.micrometer.core.instrument.Meter}
         * @param projectToMeterDurationField {@link MeterFields} to use when mapping default duration for {@link io.micrometer.core.instrument.Meter}
         * @return {@link Builder}
         */
        public Builder withProjectToMeterDurationField(MeterFields projectToMeterDurationField) {
           // Null is rejected so that projectToMeterDurationField() always returns a value. The
           // default RATE_MEAN stays otherwise.
           if (projectToMeterDurationField == null) throw new IllegalStateException("projectToMeterDurationField is null");
           this.projectToMeterDurationField = projectToMeterDurationField;
           return this;
        }

        /**
         * Sets the default {@link HistogramFields} to use as a term when mapping the duration of {@link io.micrometer.core.instrument.DistributionSummary}
         * @param projectToHistogramDurationField {@link HistogramFields} to use when mapping default duration for {@link io.micrometer.core.instrument.DistributionSummary}
         * @return {@link Builder}
         */
        public Builder withProjectToHistogramDurationField(HistogramFields projectToHistogramDurationField) {
            // Null is rejected so that projectToHistogramDurationField() always returns a value.
            if (projectToHistogramDurationField == null) throw new IllegalStateException("projectToHistogramDurationField is null");
            this.projectToHistogramDurationField = projectToHistogramDurationField;
            return this;
        }

        /**
         * Sets the default {@link TimerFields} to use as a term when mapping the duration of {@link io.micrometer.core.instrument.Timer}
         * @param projectToTimerDurationField {@link TimerFields} to use when mapping default duration for {@link io.micrometer.core.instrument.Timer}
         * @return {@link Builder}
         */
        public Builder withProjectToTimerDurationField(TimerFields projectToTimerDurationField) {
            // Null is rejected so that projectToTimerDurationField() always returns a value.
            if (projectToTimerDurationField == null) throw new IllegalStateException("projectToTimerDurationField is null");
            this.projectToTimerDurationField = projectToTimerDurationField;
            return this;
        }

        /**
         * Sets the callback to use when sending events
         * @param callback {@link ICallback} to use when sending events
         * @return {@link Builder}
         */
        public Builder withCallback(ICallback<SymphonyMetricEvent> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Sets the HTTP connection provider to use when sending events
         * @param httpConnectionProvider {@link IHttpConnectionProvider} to use when sending events
         * @return {@link Builder}
         */
        public Builder withHttpConnectionProvider(IHttpConnectionProvider httpConnectionProvider) {
            this.httpConnectionProvider = httpConnectionProvider;
            return this;
        }

        /**
         * Sets the proxy provider
         * @param proxyProvider the proxy provider
         * @return {@link Builder}
         */
        public Builder withProxyProvider(IProxyProvider proxyProvider) {
            this.proxyProvider = proxyProvider;
            return this;
        }

        /**
         * Sets the wrapper field name
         * @param wrapperField the wrapper field
         * @return {@link Builder}
         */
        public Builder withWrapperField(String wrapperField) {
            // Null is rejected, so wrapperField() is never null. Per the interface contract, an
            // empty string means the events array is not wrapped.
            if (wrapperField == null) throw new IllegalStateException("wrapperField is null");
            this.wrapperField = wrapperField;
            return this;
        }

        /**
         * Set buffer size in {@link ByteUnit}
         * @param mainBufferSize the buffer size in {@link ByteUnit}
         * @param mainBufferSizeUnit then {@link ByteUnit} to use for {@link #mainBufferSize}
         * @return the builder
         */
        public Builder withMainBuffer(Integer mainBufferSize, ByteUnit mainBufferSizeUnit) {
            // Size and unit are set together and neither is checked. Passing a null unit replaces
            // the KIB default with null.
            this.mainBufferSize = mainBufferSize;
            this.mainBufferSizeUnit = mainBufferSizeUnit;
            return this;
        }

        /**
         * Sets the scheduled delay for running the executor
         * @param mainScheduledDelay the delay between running the execution service
         * @param mainScheduledDelayUnit then {@link TimeUnit} to use for {@link #mainScheduledDelay}
         * @return the builder
         */
        public Builder withMainScheduledDelay(Integer mainScheduledDelay, TimeUnit mainScheduledDelayUnit) {
            // Delay and unit are set together without checks. A null unit replaces the SECONDS
            // default with null.
            this.mainScheduledDelay = mainScheduledDelay;
            this.mainScheduledDelayUnit = mainScheduledDelayUnit;
            return this;
        }

        /**
         * @return {@link SymphonyCloudMeterRegistryConfig} using the builder settings
         */
        public SymphonyCloudMeterRegistryConfig build() {
            // The anonymous config reads the builder's fields each time a getter runs rather than
            // copying them here. A setter called on this builder after build() therefore also
            // changes every config already built from it.
            return new SymphonyCloudMeterRegistryConfig() {
                @Override
                public String principal() {
                    return principal;
                }

                @Override
                public String principalVersion() {
                    return principalVersion;
                }

                @Override
                public String sendDataTo() {
                    return sendDataTo;
                }

                @Override
                public IAuthenticationProvider authenticationProvider() {
                    return authenticationProvider;
                }

                @Override
                public @Nullable IInstanceIdProvider instanceIdProvider() {
                    // This may be null and is the same instance passed to the constructor.
                    return instanceIdProvider;
                }

                @Override
                public String instanceId() {
                    // The provider wins whenever one was given, so an id set through
                    // withInstanceId is used only when the builder got a null provider. Either
                    // path yields an empty string rather than null. The provider is asked again on
                    // every call, so a changing id shows through.
                    if (instanceIdProvider() == null) return instanceId != null ? instanceId : "";
                    return instanceIdProvider().getIdentification() != null ? instanceIdProvider().getIdentification() : "";
                }

                @Override
                public Map<String, String> mapDefaultMeter() {
                    return mapDefaultMeter;
                }

                @Override
                public MeterFields projectToMeterDurationField() {
                    return projectToMeterDurationField;
                }

                @Override
                public HistogramFields projectToHistogramDurationField() {
                    return projectToHistogramDurationField;
                }

                @Override
                public TimerFields projectToTimerDurationField() {
                    return projectToTimerDurationField;
                }

                @Override
                public ICallback<SymphonyMetricEvent> callback() {
                    return callback;
                }

                @Override
                public IHttpConnectionProvider httpConnectionProvider() {
                    return httpConnectionProvider;
                }

                @Override
                public IProxyProvider proxyProvider() {
                    return proxyProvider;
                }

                @Override
                public String wrapperField() {
                    return wrapperField;
                }

                @Override
                public Integer mainBufferSize() {
                    return mainBufferSize;
                }

                @Override
                public ByteUnit mainBufferSizeUnit() {
                    return mainBufferSizeUnit;
                }

                @Override
                public Integer mainScheduledDelay() {
                    return mainScheduledDelay;
                }

                @Override
                public TimeUnit mainScheduledDelayUnit() {
                    return mainScheduledDelayUnit;
                }

                // The send interval is exposed as Micrometer's step, the period between pushes.
                // With the default of one minute, a push happens every 60 seconds.
                @Override
                public Duration step() {
                    return interval;
                }

                // The builder value is returned as is, overriding Micrometer's default batch size.
                @Override
                public int batchSize() {
                    return batchSize;
                }
            };
        }

        /**
         * Builder given {@link SymphonyCloudMeterRegistryConfig}
         * @param principal the principal
         * @param principalVersion the principal version
         * @param authenticationProvider the {@link IAuthenticationProvider} to use
         * @param instanceIdProvider the {@link IInstanceIdProvider} to use
         */
        public Builder(String principal, String principalVersion,
                       IAuthenticationProvider authenticationProvider, IInstanceIdProvider instanceIdProvider ) {
            // The arguments are stored without null checks. A null instanceIdProvider makes
            // instanceId() fall back to the value from withInstanceId.
            this.principal = principal;
            this.principalVersion = principalVersion;
            this.authenticationProvider = authenticationProvider;
            this.instanceIdProvider = instanceIdProvider;
        }
    }
}

/*
 * Tests SymphonyCloudMeterRegistryConfig by building a config through create or the Builder
 * constructor and reading it back through its accessors and the PushRegistryConfig methods
 * Micrometer uses. Each test starts from the helper with a fixed service name and version, and
 * most keep the builder after build() to call setters later on the same config. They also check
 * the defaults, the IllegalStateException thrown for null by most setters, that a refused setter
 * leaves earlier values in place, and the few setters that take null.
 */
package com.torrotra.micrometer.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.torrotra.micrometer.registry.SymphonyCloudMeterRegistryConfig.Builder;

import io.micrometer.core.instrument.push.PushRegistryConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Most configs here are built before the setters run, so these tests also check that a setter
 * called after build() shows in the config already built.
 */
class SymphonyCloudMeterRegistryConfigTest {

    /**
     * One instance for all tests, so assertSame can check that the config returns this very
     * object; the interface has no methods, so an empty anonymous class serves.
     */
    private final IAuthenticationProvider authentication = new IAuthenticationProvider() {
    };

    /**
     * Passing null gives a config with no instance id provider, which the tests use to reach
     * withInstanceId and the defaults.
     */
    private Builder builder(IInstanceIdProvider instanceIdProvider) {
        return SymphonyCloudMeterRegistryConfig.create("service", "2.1", authentication, instanceIdProvider);
    }

    @Test
    void createAndBuilderGiveTheIdentity() {
        IInstanceIdProvider ids = () -> "host-1";
        // Runs the same checks against the static create factory and the public Builder
        // constructor.
        for (Builder builder : new Builder[] {builder(ids), new Builder("service", "2.1", authentication, ids)}) {
            SymphonyCloudMeterRegistryConfig config = builder.build();
            assertEquals("service", config.principal());
            assertEquals("2.1", config.principalVersion());
            assertSame(authentication, config.authenticationProvider());
            assertSame(ids, config.instanceIdProvider());
            assertEquals("host-1", config.instanceId());
        }
    }

    @Test
    void instanceIdIsAskedOfTheProviderOnEachCallAndWinsOverWithInstanceId() {
        AtomicReference<String> id = new AtomicReference<>("host-1");
        // A provider is set, so withInstanceId("set") is ignored and the id comes from id.get on
        // each call: host-1, then host-2 after the change.
        SymphonyCloudMeterRegistryConfig config = builder(id::get).withInstanceId("set").build();
        assertEquals("host-1", config.instanceId());
        id.set("host-2");
        assertEquals("host-2", config.instanceId());
        // A null from the provider reads as an empty string, not null.
        id.set(null);
        assertEquals("", config.instanceId());
    }

    @Test
    void instanceIdComesFromWithInstanceIdOnlyWithoutProvider() {
        // With no provider the id is an empty string until withInstanceId sets one; the same
        // builder is then built again.
        Builder builder = builder(null);
        assertEquals("", builder.build().instanceId());
        assertEquals("set", builder.withInstanceId("set").build().instanceId());
    }

    @Test
    void whereAndHowOftenDefaultAndChange() {
        Builder builder = builder(null);
        SymphonyCloudMeterRegistryConfig config = builder.build();
        // Defaults when nothing is set: this URL, a one-minute step and batches of 10000.
        assertEquals("https://localhost.torrotra.com", config.sendDataTo());
        assertEquals(Duration.ofMinutes(1), config.step());
        assertEquals(10000, config.batchSize());

        // Set after build(); the asserts below read the new values through the config built
        // earlier.
        builder.sendDataTo("http://localhost:9/in").withSendDataInterval(Duration.ofSeconds(5)).batchSize(20);
        assertEquals("http://localhost:9/in", config.sendDataTo());
        assertEquals(Duration.ofSeconds(5), config.step());
        assertEquals(20, config.batchSize());

        // Null is refused with IllegalStateException, and the next two asserts check that the
        // refused calls left the URL and interval as they were.
        assertThrows(IllegalStateException.class, () -> builder.sendDataTo(null));
        assertThrows(IllegalStateException.class, () -> builder.withSendDataInterval(null));
        assertEquals("http://localhost:9/in", config.sendDataTo());
        assertEquals(Duration.ofSeconds(5), config.step());
    }

    @Test
    void meterMappingAndDurationProjection() {
        Builder builder = builder(null);
        SymphonyCloudMeterRegistryConfig config = builder.build();
        assertTrue(config.mapDefaultMeter().isEmpty());
        assertEquals(MeterFields.RATE_MEAN, config.projectToMeterDurationField());
        assertEquals(HistogramFields.MEAN, config.projectToHistogramDurationField());
        assertEquals(TimerFields.MEAN, config.projectToTimerDurationField());

        // The entry is put after the map is passed in and still shows in the config, so later
        // changes to that map reach the config.
        Map<String, String> mapping = new HashMap<>();
        builder.withMapDefaultMeter(mapping);
        mapping.put("jvm.memory.used", "memory");
        assertEquals(Map.of("jvm.memory.used", "memory"), config.mapDefaultMeter());
        // Unlike most setters, this one takes null and leaves an empty mapping.
        builder.withMapDefaultMeter(null);
        assertTrue(config.mapDefaultMeter().isEmpty());

        // Each projection setter refuses null; the meter projection keeps its default RATE_MEAN
        // afterwards.
        assertThrows(IllegalStateException.class, () -> builder.withProjectToMeterDurationField(null));
        assertThrows(IllegalStateException.class, () -> builder.withProjectToHistogramDurationField(null));
        assertThrows(IllegalStateException.class, () -> builder.withProjectToTimerDurationField(null));
        assertEquals(MeterFields.RATE_MEAN, config.projectToMeterDurationField());
    }

    @Test
    void sendingCollaboratorsAndWrapperField() {
        Builder builder = builder(null);
        SymphonyCloudMeterRegistryConfig config = builder.build();
        // Callback, connection and proxy providers default to null, and the wrapper field to an
        // empty string.
        assertNull(config.callback());
        assertNull(config.httpConnectionProvider());
        assertNull(config.proxyProvider());
        assertEquals("", config.wrapperField());

        ICallback<SymphonyMetricEvent> callback = new ICallback<>() {
        };
        IHttpConnectionProvider connections = new IHttpConnectionProvider() {
        };
        IProxyProvider proxies = new IProxyProvider() {
        };
        builder.withCallback(callback).withHttpConnectionProvider(connections).withProxyProvider(proxies)
                .withWrapperField("events");
        assertSame(callback, config.callback());
        assertSame(connections, config.httpConnectionProvider());
        assertSame(proxies, config.proxyProvider());
        assertEquals("events", config.wrapperField());
        // The wrapper field refuses null and keeps events.
        assertThrows(IllegalStateException.class, () -> builder.withWrapperField(null));
        assertEquals("events", config.wrapperField());
    }

    @Test
    void mainBufferAndScheduledDelaySetSizeAndUnitTogether() {
        Builder builder = builder(null);
        SymphonyCloudMeterRegistryConfig config = builder.build();
        // Size and delay default to null, while their units default to KIB and SECONDS.
        assertNull(config.mainBufferSize());
        assertEquals(ByteUnit.KIB, config.mainBufferSizeUnit());
        assertNull(config.mainScheduledDelay());
        assertEquals(TimeUnit.SECONDS, config.mainScheduledDelayUnit());

        builder.withMainBuffer(64, ByteUnit.KIB).withMainScheduledDelay(250, TimeUnit.MILLISECONDS);
        assertEquals(64, config.mainBufferSize());
        assertEquals(250, config.mainScheduledDelay());
        assertEquals(TimeUnit.MILLISECONDS, config.mainScheduledDelayUnit());

        // Each setter writes number and unit together, so a null unit is taken and replaces the
        // earlier one while the number still updates: the buffer reads 8 with a null unit.
        builder.withMainBuffer(8, null).withMainScheduledDelay(3, null);
        assertEquals(8, config.mainBufferSize());
        assertNull(config.mainBufferSizeUnit());
        assertNull(config.mainScheduledDelayUnit());
    }

    @Test
    void micrometerReadsItsOwnDefaultsThroughTheConfig() {
        SymphonyCloudMeterRegistryConfig config = builder(null).build();
        // A bare PushRegistryConfig whose get always returns null gives Micrometer's own defaults;
        // prefix and get are the two methods it has to supply.
        PushRegistryConfig micrometerDefaults = new PushRegistryConfig() {
            @Override
            public String prefix() {
                return "plain";
            }

            @Override
            public String get(String key) {
                return null;
            }
        };
        assertEquals("symphony-cloud", config.prefix());
        // The config names its own prefix, and get returns null for the prefixed step key.
        assertNull(config.get("symphony-cloud.step"));
        assertTrue(config.enabled());
        // Equal to the default of the bare config, so numThreads is left as Micrometer defines it.
        assertEquals(micrometerDefaults.numThreads(), config.numThreads());
        // A config built from only the required arguments passes Micrometer's validation.
        assertTrue(config.validate().isValid());
    }
}

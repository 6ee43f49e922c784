/*
 * Builds a SymphonyCloudMeterRegistryConfig through its fluent builder and prints what it holds.
 * It starts from create with service name, version, authentication and instance id provider, then
 * chains the send target, interval, batch size, meter name mapping, wrapper field, buffer and
 * scheduled delay before build(). It then prints each value the config returns, followed by the
 * values Micrometer's push registry reads from it.
 */
package com.torrotra.micrometer.registry.example;

import com.torrotra.cloud.pipe.IAuthenticationProvider;
import com.torrotra.cloud.pipe.IInstanceIdProvider;
import com.torrotra.cloud.pipe.common.ByteUnit;
import com.torrotra.micrometer.registry.SymphonyCloudMeterRegistryConfig;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds a config as a caller would and prints what it returns, and what Micrometer reads from it.
 * It sends nothing anywhere.
 */
public class ConfigExample {

    public static void main(String[] args) {
        // The authentication interface declares no methods, so an empty anonymous class satisfies
        // it.
        IAuthenticationProvider authentication = new IAuthenticationProvider() {
        };
        // IInstanceIdProvider has the single method getIdentification, so a lambda implements it;
        // while a provider is set, instanceId() takes its value from it.
        IInstanceIdProvider instanceIds = () -> "example-instance-1";

        // Each setter returns the builder so the calls chain, and build() comes last.
        SymphonyCloudMeterRegistryConfig config = SymphonyCloudMeterRegistryConfig
                .create("example-service", "1.0.0", authentication, instanceIds)
                .sendDataTo("http://localhost:8080/metrics")
                .withSendDataInterval(Duration.ofSeconds(30))
                .batchSize(500)
                .withMapDefaultMeter(Map.of("http.server.requests", "requests"))
                .withWrapperField("events")
                .withMainBuffer(64, ByteUnit.KIB)
                .withMainScheduledDelay(5, TimeUnit.SECONDS)
                .build();

        System.out.println("principal:                       " + config.principal());
        System.out.println("principalVersion:                " + config.principalVersion());
        System.out.println("sendDataTo:                      " + config.sendDataTo());
        System.out.println("authenticationProvider:          " + config.authenticationProvider());
        System.out.println("instanceIdProvider:              " + config.instanceIdProvider());
        System.out.println("instanceId:                      " + config.instanceId());
        System.out.println("mapDefaultMeter:                 " + config.mapDefaultMeter());
        System.out.println("projectToMeterDurationField:     " + config.projectToMeterDurationField());
        System.out.println("projectToHistogramDurationField: " + config.projectToHistogramDurationField());
        System.out.println("projectToTimerDurationField:     " + config.projectToTimerDurationField());
        System.out.println("callback:                        " + config.callback());
        System.out.println("httpConnectionProvider:          " + config.httpConnectionProvider());
        System.out.println("proxyProvider:                   " + config.proxyProvider());
        System.out.println("wrapperField:                    " + config.wrapperField());
        // Size and unit are read separately and joined with a space, so this prints 64 KIB; the
        // delay line below prints 5 SECONDS the same way.
        System.out.println("mainBuffer:                      " + config.mainBufferSize() + " " + config.mainBufferSizeUnit());
        System.out.println("mainScheduledDelay:              " + config.mainScheduledDelay() + " " + config.mainScheduledDelayUnit());

        // These are the PushRegistryConfig methods Micrometer calls on a registry config; step
        // prints PT30S and batchSize 500 from the values set above.
        System.out.println("Micrometer reads:");
        System.out.println("prefix():                        " + config.prefix());
        System.out.println("step():                          " + config.step());
        System.out.println("batchSize():                     " + config.batchSize());
        System.out.println("enabled():                       " + config.enabled());
        System.out.println("numThreads():                    " + config.numThreads());
        // validate() returns Micrometer's Validated result, and isValid() prints whether its
        // checks of the config passed.
        System.out.println("validate().isValid():            " + config.validate().isValid());
    }
}

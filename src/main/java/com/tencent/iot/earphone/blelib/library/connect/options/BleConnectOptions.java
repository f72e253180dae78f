/*
 * Immutable connection settings, built by Builder and read by BluetoothClient's Connection. Retry
 * counts are extra attempts beyond the first, and timeouts are milliseconds passed to
 * Handler.postDelayed.
 */
package com.tencent.iot.earphone.blelib.library.connect.options;

public class BleConnectOptions {
    public final int connectRetry;
    public final int connectTimeout;
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    public static class Builder {
        /**
         * The default of 0 means a single connect attempt.
         */
        private int connectRetry = 0;
        /**
         * Applies to each attempt separately, because every retry re-arms the timeout.
         */
        private int connectTimeout = 30000;
        /**
         * Extra discovery calls on the same link when discovery reports failure; a discovery
         * timeout reconnects instead.
         */
        private int serviceDiscoverRetry = 0;
        private int serviceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            serviceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}

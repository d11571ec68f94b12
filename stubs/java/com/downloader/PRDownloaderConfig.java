// Stand-in for PRDownloader's PRDownloaderConfig: the timeouts of the stand-in downloader.
package com.downloader;

public final class PRDownloaderConfig {
    final int readTimeout;
    final int connectTimeout;

    private PRDownloaderConfig(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int readTimeout = 20_000;
        private int connectTimeout = 20_000;

        private Builder() {
        }

        /** The stand-in keeps no resume database: every download starts from the first byte. */
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public Builder setReadTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}

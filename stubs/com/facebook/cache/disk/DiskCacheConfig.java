/*
 * Stand-in for Fresco's DiskCacheConfig (com.facebook.cache.disk.DiskCacheConfig). Fresco's image
 * pipeline needs native libraries that do not load on a JVM, so the pipeline is not used; this
 * keeps the disk cache settings that MyApplication.initFresco builds.
 */
package com.facebook.cache.disk;

import java.io.File;

import android.content.Context;

public class DiskCacheConfig {

	private final String baseDirectoryName;
	private final File baseDirectoryPath;
	private final long maxCacheSize;

	private DiskCacheConfig(Builder builder) {
		baseDirectoryName = builder.baseDirectoryName;
		baseDirectoryPath = builder.baseDirectoryPath;
		maxCacheSize = builder.maxCacheSize;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private String baseDirectoryName = "image_cache";
		private File baseDirectoryPath;
		private long maxCacheSize = 40L * 1024 * 1024;

		private Builder(Context context) {
			baseDirectoryPath = context.getApplicationContext().getCacheDir();
		}

		public Builder setBaseDirectoryName(String baseDirectoryName) {
			this.baseDirectoryName = baseDirectoryName;
			return this;
		}

		public Builder setBaseDirectoryPath(File baseDirectoryPath) {
			this.baseDirectoryPath = baseDirectoryPath;
			return this;
		}

		public Builder setMaxCacheSize(long maxCacheSize) {
			this.maxCacheSize = maxCacheSize;
			return this;
		}

		public DiskCacheConfig build() {
			return new DiskCacheConfig(this);
		}
	}
}

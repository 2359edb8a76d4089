/*
 * Stand-in for Fresco's ImagePipelineConfig (com.facebook.imagepipeline.core.ImagePipelineConfig).
 * Fresco's image pipeline needs native libraries that do not load on a JVM; this keeps the settings
 * that MyApplication.initFresco gives it.
 */
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimmableRegistry;

public class ImagePipelineConfig {

	private final Context context;
	private final DiskCacheConfig mainDiskCacheConfig;
	private final MemoryTrimmableRegistry memoryTrimmableRegistry;
	private final Bitmap.Config bitmapConfig;

	private ImagePipelineConfig(Builder builder) {
		context = builder.context;
		mainDiskCacheConfig = builder.mainDiskCacheConfig != null ? builder.mainDiskCacheConfig
				: DiskCacheConfig.newBuilder(builder.context).build();
		// This stays null when no registry is set, where Fresco's config falls back to a no-op
		// registry.
		memoryTrimmableRegistry = builder.memoryTrimmableRegistry;
		bitmapConfig = builder.bitmapConfig;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private DiskCacheConfig mainDiskCacheConfig;
		private MemoryTrimmableRegistry memoryTrimmableRegistry;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

		private Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder setMainDiskCacheConfig(DiskCacheConfig mainDiskCacheConfig) {
			this.mainDiskCacheConfig = mainDiskCacheConfig;
			return this;
		}

		public Builder setMemoryTrimmableRegistry(MemoryTrimmableRegistry memoryTrimmableRegistry) {
			this.memoryTrimmableRegistry = memoryTrimmableRegistry;
			return this;
		}

		public Builder setBitmapsConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public ImagePipelineConfig build() {
			return new ImagePipelineConfig(this);
		}
	}
}

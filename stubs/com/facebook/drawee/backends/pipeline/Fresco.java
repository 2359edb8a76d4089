/*
 * Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco). The real one
 * loads the image pipeline's native libraries, which do not load on a JVM. Here it only keeps the
 * configuration; SimpleDraweeView loads its pictures through Universal-Image-Loader.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {

	private static ImagePipelineConfig config;

	private Fresco() {
	}

	public static void initialize(Context context, ImagePipelineConfig imagePipelineConfig) {
		config = imagePipelineConfig != null ? imagePipelineConfig
				: ImagePipelineConfig.newBuilder(context).build();
	}
}

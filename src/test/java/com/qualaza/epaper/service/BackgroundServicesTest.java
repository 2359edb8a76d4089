/*
 * Drives the two background services through Robolectric's service controllers. The first test
 * checks that the manifest declares FirstLoadingX5Service for the intent the application builds,
 * and that the service survives create, one start command and destroy. The second uses a recording
 * player to check MediaPlayerService's static player slot. Setting the same player again leaves it
 * alone, a replacement stops and releases the old one, and null releases the current one and
 * empties the slot.
 */
package com.qualaza.epaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The background services the host starts: FirstLoadingX5Service prepares the X5 web engine (none can be
 * downloaded here, so the web views keep the system one) and is stopped; MediaPlayerService holds the one
 * shared player.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

	@Test
	public void theX5ServicePreparesTheEngineAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		// the intent MyApplication.startFirstLoadingService builds
		Intent intent = new Intent(app, FirstLoadingX5Service.class);
		// resolveService reads the merged manifest, so this fails if the service entry is missing
		// or names another class.
		ResolveInfo declared = app.getPackageManager().resolveService(intent, 0);
		assertEquals(FirstLoadingX5Service.class.getName(), declared.serviceInfo.name);
		// the preparation asks for no engine download here and returns; the service is stopped
		ServiceController<FirstLoadingX5Service> service = Robolectric.buildService(FirstLoadingX5Service.class, intent)
				.create().startCommand(0, 1);
		service.destroy();
	}

	/** A player that tells whether it was stopped and released. */
	static class Player implements IMediaPlayer {
		/**
		 * The test sets this before a swap; only stop clears it, so false afterwards shows stop
		 * was called.
		 */
		boolean playing;
		/**
		 * Only release sets this, so it records whether the service let go of the player.
		 */
		boolean released;

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void stop() {
			playing = false;
		}

		@Override
		public void release() {
			released = true;
		}
	}

	@Test
	public void theMediaServiceHoldsOneSharedPlayer() {
		Application app = RuntimeEnvironment.getApplication();
		// start only asks the platform for the service; Robolectric records the intent instead of
		// creating it, so the test builds the service itself from that same intent.
		MediaPlayerService.start(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
		ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, started).create();

		Player first = new Player();
		first.playing = true;
		MediaPlayerService.setPlayer(first);
		// The same player set twice must not be released, as the next assertion checks; only a
		// different player or null triggers release.
		MediaPlayerService.setPlayer(first);
		assertFalse(first.released);
		// another player takes its place: the playing one is stopped and released
		Player second = new Player();
		MediaPlayerService.setPlayer(second);
		assertFalse(first.playing);
		assertTrue(first.released);
		assertSame(second, MediaPlayerService.getPlayer());
		MediaPlayerService.setPlayer(null);
		assertTrue(second.released);
		assertNull(MediaPlayerService.getPlayer());

		// The stop is checked through the recorded stop request; destroy then ends the
		// controller's service by hand.
		MediaPlayerService.stop(app);
		assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}
}

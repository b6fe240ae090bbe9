/*
 * Plays one raw Android resource through ExoPlayer, prepared but paused at construction so that
 * play() only has to start it. The constructor builds the player, logs when playback actually
 * starts, releases the player when the track ends, and checks the resource by opening it once
 * before preparing a progressive source over it. stop() fades the volume out and then releases the
 * player.
 */
package no.rensavo.lib.playback

import android.animation.ValueAnimator
import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import no.rensavo.lib.BeatApp
import no.rensavo.lib.utils.Logger

class RawFilePlayer(appContext: Context, rawResourceId: Int)
{
	var player: SimpleExoPlayer

	init
	{
		// Android never assigns 0 as a resource id, so it is rejected before any player is built.
		if(rawResourceId==0)
			throw IllegalArgumentException("playRawPlayer. raw resource id is 0. Check this")

		val BANDWIDTH_METER = DefaultBandwidthMeter()
		val renderersFactory = DefaultRenderersFactory(appContext)
		val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
		val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

		player = SimpleExoPlayer.Builder(BeatApp.getAppContext(), renderersFactory)
			.setTrackSelector(trackSelector)
			.setBandwidthMeter(BANDWIDTH_METER)
			.build()

		player.addListener(object : Player.EventListener
		{
			override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
			{
				when(playbackState)
				{
					Player.STATE_READY ->
					{
						// STATE_READY is also reached while paused right after prepare, so the log
						// is written only once play() has set playWhenReady.
						if(player.playWhenReady)
						{
							Logger.i(".playback      ", "silent player started")
						}
					}
					Player.STATE_ENDED ->
					{
						// Releasing when the track ends means each instance serves one playback.
						player.release()
						Logger.i(".playback      ", "silent player end")
					}
				}
			}
		})

		// Speed 1 and pitch 1 give normal-rate playback.
		val param = PlaybackParameters(1f, 1f)
		player.setPlaybackParameters(param)

		val uri = RawResourceDataSource.buildRawResourceUri(rawResourceId)
		val dataSpec = DataSpec(uri)
		val rawResourceDataSource = RawResourceDataSource(BeatApp.getAppContext())

		try
		{
			// Opening and closing once checks that the resource can be read; a failure is only
			// printed, and construction continues.
			rawResourceDataSource.open(dataSpec)
			rawResourceDataSource.close()
		}
		catch(e: RawResourceDataSource.RawResourceDataSourceException)
		{
			e.printStackTrace()
		}

		// Every source created by this factory is the same data source instance, opened and closed
		// above.
		val factory = DataSource.Factory{ rawResourceDataSource }

		// This is the MediaSource representing the media to be played.
		val videoSource = ProgressiveMediaSource.Factory(factory)
			.createMediaSource(uri)

		// Prepare the player with the source.
		player.prepare(videoSource)
		// Buffering starts now, so a later play() only flips playWhenReady.
		player.setPlayWhenReady(false)
	}

	fun play(): Unit
	{
		player.setPlayWhenReady(true)
	}

	// Fades the volume out over one second, then stops and releases the player.
	fun stop()
	{
		val currentVolume = player.getVolume()
		val anim = ValueAnimator.ofFloat(currentVolume, 0f)
		anim.duration = 1000
		anim.addUpdateListener()
		{
			// Starting from, say, 0.8, each frame lowers the volume; the last frame reports
			// exactly 0f, which pauses and releases the player.
			val value = it.animatedValue as Float
			player.setVolume(value)
			if(value == 0f)
			{
				player.setPlayWhenReady(false)
				player.release()
			}
		}
		anim.start()
	}

}

/*
 * Extends ExoPlayer's PlayerControlView with a mute toggle made of two views and a volume bar that
 * reuses the TimeBar widget. A shared VolumeState holds the mute flag and level. Clicks, scrubbing
 * and volume events from a VolumeAwarePlayer update that state, push it to the player through
 * VolumeUtils, and call updateControls, which redraws the volume views and then calls the parent's
 * private updateAll by reflection. setPlayer moves the volume listener from the old player to the
 * new one and seeds the state, and detaching calls setPlayer(null) so no listener stays
 * registered.
 */
package im.ene.toro.exoplayer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.TimeBar;
import dk.torvador.app.R;
import im.ene.toro.ViewUtils;
import im.ene.toro.exoplayer.VolumeAwarePlayer;
import im.ene.toro.media.VolumeEvents;
import im.ene.toro.exoplayer.VolumeUtils;
import im.ene.toro.media.VolumeState;

public class ToroControlView extends PlayerControlView {

  /**
   * Reflection lookups are cached in static fields shared by all instances. The loaded flag is set
   * even when the lookup fails, so getDeclaredMethod runs at most once and reflectedMethod stays
   * null if updateAll is absent.
   */
  protected static boolean declaredMethodLoaded = false;
  protected static Method reflectedMethod = null;

  protected static boolean declaredFieldLoaded = false;
  protected static Field reflectedRunnableField = null;

  final View volumeUpView;
  final View volumeOffView;
  final TimeBar volumeBar;
  final ControlListener controlListener;
  final VolumeState volumeState;

  /**
   * findViewById here relies on the parent constructor having set up the control layout. Any
   * volume view may be missing from it, which is why every later use checks for null.
   */
  private ToroControlView(Context context, AttributeSet attrs, byte unused) {
    super(context, attrs, 0);

    volumeState = new VolumeState(false, 1);
    volumeOffView = findViewById(R.id.exo_volume_off);
    volumeUpView = findViewById(R.id.exo_volume_up);
    volumeBar = (TimeBar) findViewById(R.id.volume_bar);
    controlListener = new ControlListener();
  }

  public ToroControlView(Context context, AttributeSet attrs) {
    this(context, attrs, (byte) 0);
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (volumeUpView != null) volumeUpView.setOnClickListener(controlListener);
    if (volumeOffView != null) volumeOffView.setOnClickListener(controlListener);
    if (volumeBar != null) volumeBar.addListener(controlListener);
    updateControls();
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (volumeUpView != null) volumeUpView.setOnClickListener(null);
    if (volumeOffView != null) volumeOffView.setOnClickListener(null);
    if (volumeBar != null) volumeBar.removeListener(controlListener);
    setPlayer(null);// to unregister volume listener
  }

  @Override public void setPlayer(Player player) {
    Player oldPlayer = getPlayer();
    // Passing the same player again returns early, so the listener is not added a second time.
    if (oldPlayer == player) return;
    if (oldPlayer instanceof VolumeAwarePlayer) {
      VolumeAwarePlayer volumeAwarePlayer = (VolumeAwarePlayer) oldPlayer;
      if (volumeAwarePlayer.volumeListeners != null) {
        volumeAwarePlayer.volumeListeners.remove(controlListener);
      }
    }

    super.setPlayer(player);

    // Re-reads the player from the parent rather than trusting the argument, so the state is
    // seeded from what the parent actually holds.
    player = getPlayer();
    VolumeState tempState;
    if (player instanceof VolumeAwarePlayer) {
      tempState = ((VolumeAwarePlayer) player).volumeState;
      ((VolumeAwarePlayer) player).addVolumeListener(controlListener);
    } else if (player instanceof ExoPlayer) {
      float lastVolume = ((ExoPlayer) player).getVolume();
      // An ExoPlayer at volume 0 is shown as muted.
      tempState = new VolumeState(lastVolume == 0, lastVolume);
    } else {
      // Players of any other kind are shown unmuted at full level 1.
      tempState = new VolumeState(false, 1);
    }
    //noinspection ConstantConditions
    volumeState.set(tempState.mute, tempState.volume);
    updateControls();
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (changedView == this) updateControls();
  }

  @Override public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    updateControls();
  }

  final void updateControls() {
    // Returns without changes while the view is hidden. The visibility callbacks above call it
    // again once the view is shown, so it catches up then.
    if (!isVisible() || !ViewUtils.isViewShown(this)) return;

    boolean needFocus = false;
    final boolean isOn = volumeState.mute;

    if (volumeOffView != null) {
      // needFocus is set when the focused button is the one that stays visible for the current
      // mute state; requestControlFocus then asks that same button for focus again.
      needFocus |= (isOn && volumeOffView.isFocused());//mute is on
      volumeOffView.setVisibility(isOn ? VISIBLE : GONE);
    }

    if (volumeUpView != null) {
      needFocus |= (!isOn && volumeUpView.isFocused());//mute is off
      volumeUpView.setVisibility(isOn ? GONE : VISIBLE);
    }

    if (volumeBar != null) {
      // The bar's duration is fixed at 100, so positions act as percentages: level 0.35 shows as
      // 35, and muted always shows 0 whatever level is stored.
      volumeBar.setDuration(100);
      volumeBar.setPosition(isOn ? 0 : (long) (volumeState.volume * 100));
    }

    if (needFocus) {
      requestControlFocus();
    }

    // Invoke the parent's private method "updateAll" through reflection
    if (!declaredMethodLoaded) {
      try {
        reflectedMethod = PlayerControlView.class.getDeclaredMethod("updateAll");
        reflectedMethod.setAccessible(true);
      } catch (NoSuchMethodException ignored) {
      }
      declaredMethodLoaded = true;
    }

    if (reflectedMethod != null) {
      try {
        reflectedMethod.invoke(this);
      } catch (IllegalAccessException ignored) {

      } catch (InvocationTargetException ignored) {

      }
    }
  }

  private void requestControlFocus() {
    final boolean muted = volumeState.mute;
    if (!muted && volumeUpView != null) {
      volumeUpView.requestFocus();
    } else if (muted && volumeOffView != null) {
      volumeOffView.requestFocus();
    }
  }

  /**
   * Returning true keeps touches on the control area from reaching views beneath it.
   */
  @Override @SuppressLint("ClickableViewAccessibility") public boolean onTouchEvent(MotionEvent event) {
    // Consume all touch events
    return true;
  }

  // *******************
  //
  // Auto hide for Controls
  //
  // *******************
  final void cancelPendingHide() {
    // Remove the parent's pending runnable stored in its private field "hideAction"
    if (!declaredFieldLoaded) {
      try {
        reflectedRunnableField = PlayerControlView.class.getDeclaredField("hideAction");
        reflectedRunnableField.setAccessible(true);
      } catch (NoSuchFieldException e) {
      }
      declaredFieldLoaded = true;
    }

    // Reads the parent's current hideAction Runnable and removes it from this view's queue, so the
    // controls stay up while the volume bar is scrubbed. The field lookup is cached once, like
    // updateAll.
    if (reflectedRunnableField != null) {
      try {
        Runnable runnable = (Runnable) reflectedRunnableField.get(this);
        removeCallbacks(runnable);
      } catch (IllegalAccessException e) {
      }
    }
  }

  // *******************
  //
  // Setting Volume Section
  //
  // *******************
  final class ControlListener
      implements View.OnClickListener, TimeBar.OnScrubListener, VolumeEvents.VolumeListener {

    @Override public final void onClick(View v) {
      final Player player = getPlayer();
      // Clicks do nothing unless the player is an ExoPlayer, since the volume is applied through
      // VolumeUtils with an ExoPlayer.
      if (!(player instanceof ExoPlayer)) return;

      // The off view is shown while muted, so clicking it unmutes. The up view is shown while
      // unmuted, so clicking it mutes. The stored level is kept either way.
      if (v == volumeOffView) {
        volumeState.set(false, volumeState.volume);
      } else if (v == volumeUpView) {
        volumeState.set(true, volumeState.volume);
      }
      VolumeUtils.applyVolume((ExoPlayer) player, volumeState);
      updateControls();
    }

    @Override public final void onScrubStart(TimeBar timeBar, long position) {
      cancelPendingHide();
    }

    @Override public final void onScrubMove(TimeBar timeBar, long position) {
      setVolumeLevel(position);
    }

    /**
     * Scrubbing applies the level on every move and once more at the final position on stop.
     */
    @Override public final void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
      onSeekVolume(position);
    }

    @Override public final void onVolumeChanged(VolumeState newVolume) {
      volumeState.set(newVolume.mute, newVolume.volume);
      updateControls();
    }
  }

  final void setVolumeLevel(long position) {
    // Example: a position of 130 clamps to 100 and sets level 1.0, 0 sets level 0 and turns mute
    // on, and 45 sets level 0.45 unmuted.
    position = Math.min(position, 100);
    position = Math.max(position, 0);
    float current = position / 100f;//0~1
    volumeState.set(current == 0, current);

    // Players that are not ExoPlayers still get the new state shown on the bar, but nothing is
    // applied to them.
    if (getPlayer() instanceof ExoPlayer) {
      VolumeUtils.applyVolume((ExoPlayer) getPlayer(), volumeState);
    }

    updateControls();
  }

  final void onSeekVolume(long position) {
    setVolumeLevel(position);
  }
}

/*
 * Overrides start and pause to call the optional PlayPauseListener after VideoView has done the
 * work, so the listener sees the new state. Only calls through these two methods are reported.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback starts and pauses.
 */
public class CustomVideoView extends VideoView {
  private PlayPauseListener mListener;

  /**
   * The three constructors match View's, so the class can be built in code or inflated from a
   * layout.
   */
  public CustomVideoView(Context context) {
    super(context);
  }

  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setPlayPauseListener(PlayPauseListener listener) {
    mListener = listener;
  }

  @Override
  public void start() {
    super.start();
    if (mListener != null) {
      mListener.onPlay();
    }
  }

  @Override
  public void pause() {
    super.pause();
    if (mListener != null) {
      mListener.onPause();
    }
  }

  public interface PlayPauseListener {
    void onPlay();

    void onPause();
  }
}

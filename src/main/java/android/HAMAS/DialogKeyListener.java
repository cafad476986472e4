/*
 * Intercepts key events for a dialog by consuming the back key's release, and holds a PlayerScreen
 * that the static accessors hand back. Those accessors form one delegation chain from screenOf
 * through resolveScreen, lookupScreen, fetchScreen, readScreen, findScreen and pickScreen, ending
 * in peekScreen, which reads the field.
 */
package android.HAMAS;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

  /**
   * Only peekScreen reads this; onKey never uses it.
   */
  private final PlayerScreen screen;

  DialogKeyListener(final PlayerScreen screen) {
    this.screen = screen;
  }

  @Override
  public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    // The back key's down event and every other key return false, so they pass on to default
    // handling.
    boolean back = false;
    // Consume the back key once it is released.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      back = true;
    }
    return back;
  }

  static PlayerScreen screenOf(DialogKeyListener listener) {
    return DialogKeyListener.resolveScreen(listener);
  }

  public static PlayerScreen resolveScreen(Object o) {
    return lookupScreen(o);
  }

  public static PlayerScreen findScreen(Object o) {
    return pickScreen(o);
  }

  public static PlayerScreen lookupScreen(Object o) {
    return fetchScreen(o);
  }

  public static PlayerScreen readScreen(Object o) {
    // A non-null argument that is not a DialogKeyListener throws ClassCastException here.
    return findScreen((DialogKeyListener) o);
  }

  public static PlayerScreen fetchScreen(Object o) {
    return readScreen(o);
  }

  public static PlayerScreen peekScreen(Object o) {
    // A null argument survives the earlier casts but throws NullPointerException here.
    return ((DialogKeyListener) o).screen;
  }

  public static PlayerScreen pickScreen(Object o) {
    return peekScreen((DialogKeyListener) o);
  }
}

package com.sq.sdk.cloudgame.ui.shortcut;

public interface IShortcutPermissionListener {
  /**
   * The shortcut permission is denied.
   */
  int PERMISSION_DENIED = -1;
  /**
   * The shortcut permission is enabled.
   */
  int PERMISSION_GRANTED = 0;
  /**
   * The shortcut permission is ask if enable.
   */
  int PERMISSION_ASK = 1;
  /**
   * The shortcut permission is not know.
   */
  int PERMISSION_UNKNOWN = 2;

  /**
   * True means the request was issued, not that the user accepted it.
   */
  void onCreateShortcut(boolean success);

  /**
   * Receives one of the PERMISSION_ constants above.
   */
  void onPermissionResult(int permission);
}

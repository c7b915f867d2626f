/*
 * On API level 30 and above, the class initializer queries SdkExtensionsHelper for four extension
 * identifiers; on older levels it does nothing.
 */
package unnamed;

import android.os.Build;

public abstract class PlatformChecks {
  public static final int NONE = 0;

  static {
    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensionsHelper.getExtensionVersion(30);
    }

    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensionsHelper.getExtensionVersion(31);
    }

    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensionsHelper.getExtensionVersion(33);
    }

    if (Build.VERSION.SDK_INT >= 30) {
      SdkExtensionsHelper.getExtensionVersion(1000000);
    }
  }
}

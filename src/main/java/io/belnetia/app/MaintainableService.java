/*
 * A Logger that can also purge old stored entries.
 */
package io.belnetia.app;

import com.fensadex.Logger;

public interface MaintainableService extends Logger {
  void purgeOldEntries();
}

// Stand-in for play-services-ads com.google.android.gms.ads.initialization.InitializationStatus: the adapter
// names with their ready state.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Boolean> getAdapterStatusMap();
}

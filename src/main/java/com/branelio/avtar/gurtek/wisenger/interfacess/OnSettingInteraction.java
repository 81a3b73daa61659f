/*
 * A single callback that returns a SearchSettingsModel when settings change.
 */
package com.branelio.avtar.gurtek.wisenger.interfacess;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;

public interface OnSettingInteraction {
    SearchSettingsModel onSettingChanged();
}

/*
 * A callback that takes one AssetData and may fail with DiceShieldError.
 */
package com.telrorix.shield.downloads;

import com.telrorix.shield.downloads.entity.AssetData;
import com.telrorix.shield.downloads.entity.DiceShieldError;

interface AssetDataConsumer {
    void accept(AssetData data) throws DiceShieldError;
}

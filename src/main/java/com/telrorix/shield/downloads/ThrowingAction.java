/*
 * A body run for its effect that may fail with a coded DiceShieldError.
 */
package com.telrorix.shield.downloads;

import com.telrorix.shield.downloads.entity.DiceShieldError;

interface ThrowingAction {
    void run() throws DiceShieldError;
}

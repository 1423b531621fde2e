package com.alletec.doris.ui

/** Gives the player UI that was built: its root view, player view, controller and glue. */
interface DorisUiProvider {
    val ui: DorisUi
}

package com.alletec.doris.ui.view.viewmodels.state

/**
 * Represents the various display configurations for the media player or user interface.
 */
public enum class DisplayType {
    /**
     * Represents a mode where the player and all its controls are hidden.
     * Used when the player is not visible in the UI.
     */
    NAKED,

    /**
     * Represents a compact mode, typically used when the player content is shown without it taking
     * up too much screen space.
     */
    MINIBAR,

    /**
     * Represents a small, floating player window that allows for basic control and viewing
     * while the user navigates other parts of the application.
     */
    MINIPLAYER,

    /**
     * Represents a medium-sized display for the player and its controls, suitable for regular
     * viewing within the application's layout.
     */
    REGULAR,

    /**
     * Represents a full-screen mode for the player and its controls, offering the maximum viewing area.
     */
    MAX;

    /**
     * Each check compares identity against a single constant.
     */
    public fun isNaked(): Boolean = this == NAKED

    public fun isMinibar(): Boolean = this == MINIBAR

    public fun isMiniPlayer(): Boolean = this == MINIPLAYER

    public fun isRegular(): Boolean = this == REGULAR

    /**
     * True for REGULAR and MAX only; MINIPLAYER, MINIBAR and NAKED give false.
     */
    public fun isRegularOrMax(): Boolean = this == REGULAR || this == MAX

    public fun isMax(): Boolean = this == MAX
}

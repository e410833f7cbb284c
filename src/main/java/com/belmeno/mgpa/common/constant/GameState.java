package com.belmeno.mgpa.common.constant;

/**
 * Scene values of the game's states, sent as the SCENE value.
 */
public enum GameState {
    START("1");

    private final String value;

    GameState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

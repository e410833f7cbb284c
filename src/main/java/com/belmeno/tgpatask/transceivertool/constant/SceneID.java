package com.belmeno.tgpatask.transceivertool.constant;

/**
 * The scene the SDK was started in: START for initByXid (before login), MAIN_UI for init.
 */
public enum SceneID {
    START("start"),
    MAIN_UI("mainUI");

    private final String sceneID;

    SceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getSceneID() {
        return sceneID;
    }
}

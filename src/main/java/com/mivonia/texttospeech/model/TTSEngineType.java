/*
 * Maps the stored strings "local" and "cloud" to the two TTS engine types.
 */
package com.mivonia.texttospeech.model;

public enum  TTSEngineType {

    LOCAL("local"),
    CLOUD("cloud");

    private String type;

    TTSEngineType(String type) {
        this.type = type;
    }

    // 通过类型获取TTS引擎类型
    public static TTSEngineType getValueByType(String type) {
        // Input that matches no constant, including null, falls back to LOCAL.
        for (TTSEngineType engineType : TTSEngineType.values()){
            if (engineType.getType().equals(type)){
                return engineType;
            }
        }
        return LOCAL;
    }

    public String getType() {
        return type;
    }
}

package com.selnelin.mreehbataxi;

/**
 * Reply of audio_chat/send: the stored message's id.
 */
public class AudioChatResponse {
    private String audio_id;

    public String getAudio_id() {
        return audio_id;
    }
}

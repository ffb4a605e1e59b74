/*
 * Body for the sendAudio call, naming both parties, the audio itself carried as a string and who
 * sent it; Gson uses the field names as JSON keys.
 */
package com.selnelin.mreehbataxi;

public class AudioChatRequest {
    private String client_id;
    private String driver_id;
    private String audio_data;
    private String sent_by;

    /**
     * Every field is set here, and the setters below let a caller change any of them afterwards.
     */
    public AudioChatRequest(String client_id, String driver_id, String audio_data, String sent_by) {
        this.client_id = client_id;
        this.driver_id = driver_id;
        this.audio_data = audio_data;
        this.sent_by = sent_by;
    }

    // Getters and Setters
    public String getClient_id() { return client_id; }
    public void setClient_id(String client_id) { this.client_id = client_id; }
    public String getDriver_id() { return driver_id; }
    public void setDriver_id(String driver_id) { this.driver_id = driver_id; }
    public String getAudio_data() { return audio_data; }
    public void setAudio_data(String audio_data) { this.audio_data = audio_data; }
    public String getSent_by() { return sent_by; }
    public void setSent_by(String sent_by) { this.sent_by = sent_by; }
}

/*
 * Holds six strings of playback data (an rtmp and an hls value, a play key and three relay
 * values), each with a getter and setter that store and return it unchanged; VideoEntity carries
 * one of these as its playInfo.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class VideoOtherEntity {
    /**
     * All fields default to null, so reading a value that was never set gives null rather than an
     * empty string.
     */
    private String rtmp;
    private String hls;
    private String playKey;
    private String relayStream;

    private String relaySig;
    private String relayId;

    public String getRelayId() {
        return relayId;
    }

    public void setRelayId(String relayId) {
        this.relayId = relayId;
    }

    public String getRelaySig() {
        return relaySig;
    }

    public void setRelaySig(String relaySig) {
        this.relaySig = relaySig;
    }

    public String getRelayStream() {
        return relayStream;
    }

    public void setRelayStream(String relayStream) {
        this.relayStream = relayStream;
    }

    public String getPlayKey() {
        return playKey;
    }

    public void setPlayKey(String playKey) {
        this.playKey = playKey;
    }

    public String getRtmp() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }
    public String getHls() {
        return hls;
    }

    public void setHls(String hls) {
        this.hls = hls;
    }
}

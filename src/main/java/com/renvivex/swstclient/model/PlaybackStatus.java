/*
 * A snapshot of playback state (position, title, volume, playback rate and an error message) kept
 * as a plain mutable bean. Its setters check no ranges or units.
 */
package com.renvivex.swstclient.model;

public class PlaybackStatus {

    private int position;

    private String title;

    private int volume;

    private double playbackRate;

    private String errorMessage;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(double playbackRate) {
        this.playbackRate = playbackRate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

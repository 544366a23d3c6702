/*
 * Keeps one lazily created TextToSpeech engine for the whole app, built on the application
 * context, and queues text on it so that each call is spoken after whatever is already waiting.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.speech.tts.TextToSpeech;

import com.valritia.productions.gardenworld.maas.BaseApplication;

import java.util.Locale;

/**
 * 语音播报：一个朗读引擎，按顺序朗读传入的文字
 */
public class TextToSpeechUtil {

    private static TextToSpeechUtil instance;
    private TextToSpeech textToSpeech;

    private TextToSpeechUtil() {
        textToSpeech = new TextToSpeech(BaseApplication.getInstance(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language is set only when the engine reports successful setup; on any other
                // status the engine keeps its default language.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.CHINESE);
                }
            }
        });
    }

    /**
     * Synchronized so that two threads asking at once still share a single engine.
     */
    public static synchronized TextToSpeechUtil getInstance() {
        if (instance == null) {
            instance = new TextToSpeechUtil();
        }
        return instance;
    }

    /**
     * 排在已朗读的文字之后朗读
     */
    public void play(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }
}

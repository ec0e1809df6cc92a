/*
 * Holds one TextToSpeech engine for the life of the service. A start stores the text in pending,
 * which is spoken once the engine reports a successful init, or at once if it already has. The
 * service stops itself after speaking, on an utterance error, on a failed init, or when there is
 * nothing to say, and onDestroy shuts the engine down.
 */
package com.valnelin.sms.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Reads a message text aloud with Android's text-to-speech engine, then stops.
 */
public final class SpeakMessageService extends Service implements TextToSpeech.OnInitListener {
    private static final String EXTRA_TEXT = "com.valnelin.sms.EXTRA_MESSAGE_BODY";

    private TextToSpeech engine;
    private boolean ready;
    private String pending;

    public static void speak(Context context, String text) {
        context.startService(new Intent(context, SpeakMessageService.class).putExtra(EXTRA_TEXT, text));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, SpeakMessageService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces pending, so when two starts arrive before init only the later text
        // is spoken.
        pending = intent == null ? null : intent.getStringExtra(EXTRA_TEXT);
        if (engine == null) engine = new TextToSpeech(this, this);
        else if (ready) speakPending();
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            stopSelf();
            return;
        }
        ready = true;
        // The listener is set only after a successful init, so each finished or failed utterance
        // ends the service.
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override public void onStart(String id) { }
            @Override public void onDone(String id) { stopSelf(); }
            @Override public void onError(String id) { stopSelf(); }
        });
        speakPending();
    }

    private void speakPending() {
        if (pending == null) {
            stopSelf();
            return;
        }
        // QUEUE_FLUSH cuts off any utterance still playing.
        engine.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "message");
        pending = null;
    }

    @Override
    public void onDestroy() {
        if (engine != null) {
            engine.stop();
            engine.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/** A game's handler of SDK events (server push, observer, purchase and push events). */
public interface GamebaseEventHandler {
    /**
     * Receives SDK events of every category; the handler checks message.category itself.
     */
    void onReceive(GamebaseEventMessage message);
}

package app.callback

/** Marker of what the heartbeat and the observer hub hand events to (see DataObserver). */
interface BaseObserver

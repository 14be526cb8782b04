package sdk.callback

/** The common type of the listeners a module keeps (GamebaseTerms notifies its JsonCallbacks). */
interface BaseCallback

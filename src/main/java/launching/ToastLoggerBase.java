package launching;

import events.LaunchingInfoListener;

/**
 * The base of the SDK modules that follow the launching answer (auth, terms, contact, IAP, report,
 * logger bridge, ...): each is added to LaunchingModule and gets every new LaunchingInfo.
 */
public abstract class ToastLoggerBase implements LaunchingInfoListener {
}

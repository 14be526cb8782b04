package events;

/** Anything LaunchingModule.addListener takes; it dispatches to the sub-interfaces each listener implements. */
public interface LaunchingEventListener {
}

package listener;

/** Marker of the SDK's internal listeners (the launching status listener). */
public interface GamebaseListener {
}

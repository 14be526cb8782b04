/*
 * Empty type with no members; PushInstance exposes one through getExtra.
 */
package push;

public class PushMarker {
}

package logging.plugin;

import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;

import filter.LogFilter;
import logger.LogEntry;
import logger.LoggerListener2;
import unity.LogEntryJsonMapper;
import unity.NamedJsonMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The global logger's listener set from Unity: each event goes to the method Unity named for it, on the game object
 * of the request that set the listener, with the log (and the filter, or the error message) as payload.
 */
public class UnityLoggerListener implements LoggerListener2 {
    private final UnityAction action;
    private final ListenerMethods methods;

    /**
     * The method names are read once, when the listener is built; see ListenerMethods.
     */
    public UnityLoggerListener(UnityAction action, ListenerMethods methods) {
        this.action = action;
        this.methods = methods;
    }

    @Override
    public void onSuccess(LogEntry entry) {
        send(methods.success, entry, null, null);
    }

    @Override
    public void onFilter(LogEntry entry, LogFilter filter) {
        // Only this event carries the filter, as JSON; the others pass null.
        send(methods.filter, entry, NamedJsonMapper.toJson(filter), null);
    }

    @Override
    public void onSave(LogEntry entry) {
        send(methods.save, entry, null, null);
    }

    @Override
    public void onError(LogEntry entry, Exception e) {
        // String.valueOf turns a null exception message into the text "null". The exception itself
        // must not be null.
        send(methods.error, entry, null, String.valueOf(e.getMessage()));
    }

    private void send(String methodName, LogEntry entry, JSONObject filter, String errorMessage) {
        // Every message is built with the same three keys, and the ones an event does not have are
        // passed null, so the Unity side reads a single payload shape.
        action.sendMessage(methodName, NativeMessage.newBuilder(action)
                .put("log", LogEntryJsonMapper.toJson(entry))
                .put("filter", filter)
                .put("errorMessage", errorMessage)
                .build());
    }

    /** The Unity methods for the four events, from the payload's "success", "filter", "save" and "error". */
    public static class ListenerMethods {
        final String success;
        final String filter;
        final String save;
        final String error;

        /**
         * getString throws JSONException when any of the four keys is missing, so a listener is
         * never built with only some methods named.
         */
        public ListenerMethods(JSONObject payload) throws JSONException {
            success = payload.getString("success");
            filter = payload.getString("filter");
            save = payload.getString("save");
            error = payload.getString("error");
        }
    }
}

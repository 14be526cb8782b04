package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

import thread.MainThreadRunner;

import java.util.HashMap;
import java.util.Map;

import app.push.callback.PushActionListener;
import app.push.callback.PushMessageListener;
import app.push.callback.PushMessageReceivedListener;

/**
 * Push Listener 관련 기능을 제공하는 클래스이다.
 */
public class PushListenerManager {
    /**
     * listener type 별로 등록된 listener
     */
    private Map<PushListener.Type, PushListener> listeners = new HashMap<>();

    /**
     * 클래스 singleton 객체를 반환한다.
     *
     * @return 클래스 singleton 객체
     */
    public static PushListenerManager getInstance() {
        return PushListenerManager.SingletonHolder.INSTANCE;
    }

    /**
     * listener type 에 해당하는 listener 를 반환한다.
     *
     * @param type 반환할 listener
     * @return listener
     */
    public synchronized PushListener getListener(PushListener.Type type) {
        return listeners.get(type);
    }

    /**
     * click notification listener 에 {@link CynoVioPushMessage}를 전달한다.
     *
     * @param message 클릭된 알림의 {@link CynoVioPushMessage} 객체
     */
    public void notifyClickNotification(final CynoVioPushMessage message) {
        // The listener is read under the lock, but the callback runs later on the main thread. A
        // listener removed after this point may therefore still receive this one event.
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);

        if (listener != null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    ((PushMessageListener)listener).handlePushMessage(message);
                }
            });
        }
    }

    /**
     * Receive Action listener에 {@link PushAction}를 전달한다.
     *
     * @param pushAction 수신한 {@link PushAction} 객체
     */
    public void notifyReceiveAction(final PushAction pushAction) {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    ((PushActionListener)listener).handlePushAction(pushAction);
                }
            });
        }
    }

    /**
     * receive message listener 에 {@link CynoVioPushMessage}를 전달한다.
     *
     * @param message 수신한 {@link CynoVioPushMessage} 객체
     */
    public void notifyReceiveMessage(final CynoVioPushMessage message, final boolean delvierySuccess) {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    ((PushMessageReceivedListener)listener).handlePushMessageWithFlag(message, delvierySuccess);
                }
            });
        }
    }

    /**
     * Listener를 설정한다. listener가 null이면 해당 type의 listener를 제거한다.
     *
     * @param type     listener 구분자
     * @param listener {@link PushListener} 객체
     */
    public synchronized void setListener(PushListener.Type type, PushListener listener) {
        // Passing a null listener unregisters the type, so getListener never returns a stale value
        // after a reset. At most one listener is kept per type, and a later call replaces the
        // earlier one.
        if (listener != null) {
            listeners.put(type, listener);
        } else {
            listeners.remove(type);
        }
    }

    private PushListenerManager() {
    }

    /**
     * The holder class is loaded only on first access, which makes instance creation lazy and
     * thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        static final PushListenerManager INSTANCE = new PushListenerManager();
    }
}

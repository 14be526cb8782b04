package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Mobill 라이브러리의 요청에 대한 결과(에러)를 나타냅니다.
 */
public class MobillError {

    private final int code;
    private final String message;
    private final Throwable cause;

    MobillError(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * 인앱 결제 요청에 대한 예외 원인.
     *
     * @return 예외 원인.
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과에 대한 오류 코드.
     *
     * @return 결과에 대한 오류 코드.
     */
    public int getCode() {
        return code;
    }

    /**
     * 결과에 대한 오류 문구.
     *
     * @return 결과에 대한 오류 메세지.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // The cause is printed through its own toString and shows "null" when absent.
        return "code: " + code + ", " +
                "message: " + message + ", " +
                "cause: " + cause;
    }

}

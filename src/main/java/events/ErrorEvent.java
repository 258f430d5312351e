package events;

/**
 * A one-off result or error for the UI: a code (null when unset), a message, a progress fraction
 * 0..1 and an optional payload.
 */
public class ErrorEvent<T> {
    private final Integer code;
    private final String message;
    private final float progress;
    private final T data;

    public ErrorEvent() {
        this(null, null, 0f, null);
    }

    public ErrorEvent(int code, String message) {
        this(code, message, 0f, null);
    }

    public ErrorEvent(int code, String message, T data) {
        this(code, message, 0f, data);
    }

    public ErrorEvent(Integer code, String message, float progress, T data) {
        this.code = code;
        this.message = message;
        this.progress = progress;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public float getProgress() {
        return progress;
    }

    public T getData() {
        return data;
    }
}

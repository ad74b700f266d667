/*
 * Generic reply holding a success flag and one payload of the subclass's chosen type.
 */
package us.jalvadex.live.model.base;

public abstract class BaseResponse <T> {

    private boolean success;
    private T payload;

    public boolean isSuccess () {
        return success;
    }

    public T getPayload () {
        return payload;
    }
}

package com.box.androidsdk.content.requests;

/** Box SDK stand-in (see models.BoxSession): the result of a call. */
public class BoxResponse<E> {
    private final E mResult;

    public BoxResponse(E result) {
        mResult = result;
    }

    public E getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "BoxResponse " + mResult;
    }
}

package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

/** Box SDK stand-in (see models.BoxSession). */
public class BoxFutureTask {
    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }
}

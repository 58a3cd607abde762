/*
 * Routes process lifecycle events to the matching MessageApplication method: created, started,
 * resumed, paused or stopped. callMethods ignores the any-event pass, and when a MethodCallsLogger
 * is given it calls a method only after the logger approves that method name.
 */
package com.quaberix.msgframework;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MessageApplication_LifecycleAdapter implements GeneratedAdapter {
    /**
     * The application instance that receives the calls. It is set once in the constructor.
     */
    final MessageApplication mReceiver;

    MessageApplication_LifecycleAdapter(MessageApplication receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // MessageApplication has no ON_ANY handler, so that pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("created", 1)) {
                mReceiver.created();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("started", 1)) {
                mReceiver.started();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resumed", 1)) {
                mReceiver.resumed();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("paused", 1)) {
                mReceiver.paused();
            }
            return;
        }
        // ON_DESTROY matches no branch and falls through without calling anything.
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("stopped", 1)) {
                mReceiver.stopped();
            }
            return;
        }
    }
}

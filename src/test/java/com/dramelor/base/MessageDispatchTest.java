/*
 * Checks that a message sent from a background thread to a BaseAppCompatActivity's handler reaches
 * a private method marked with a matching MessageId. The method must run on the main thread.
 * initHandler ties the handler to the target object, and the test then idles the main looper so
 * the queued message is dispatched.
 */
package com.dramelor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.MessageId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatchTest {

    static class Target {
        Object received;
        Thread thread;

        /**
         * The what of 2031 must match the value passed to HandlerMessage.of in the test, or
         * nothing is delivered.
         */
        @MessageId(what = 2031)
        private void onMessage(Message msg) {
            received = msg.obj;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void messageFromBackgroundThreadReachesPrivateMethodOnMainThread() throws Exception {
        final BaseAppCompatActivity activity = new BaseAppCompatActivity();
        Target target = new Target();
        activity.initHandler(target);
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                HandlerMessage.of(2031).setObj("hello").send(activity.handler);
            }
        });
        sender.start();
        sender.join();
        // Until the main looper is idled, the message only waits in the queue; without this the
        // fields would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", target.received);
        assertSame(Looper.getMainLooper().getThread(), target.thread);
    }
}

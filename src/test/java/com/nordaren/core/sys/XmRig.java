package com.nordaren.core.sys;

import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.velrevia.stub.xm.XmCloud;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A fresh camera SDK over the stand-in cloud for each test (the SDK's singletons outlive a test), and listeners
 * that wait for the SDK's answers, which come on its worker threads.
 */
public final class XmRig {

    private XmRig() {
    }

    public static IXmSystem fresh() {
        XmCloud.reset();
        ReflectionHelpers.setStaticField(XmSystem.class, "instance", null);
        ReflectionHelpers.setStaticField(NetConfigManagerImpl.class, "instance", null);
        return XmSystem.getInstance();
    }

    /** A fresh SDK, initialised and logged in as the stand-in's camera owner. */
    public static IXmSystem loggedIn() throws Exception {
        fresh();
        return loggedIn(XmCloud.OWNER);
    }

    /** The SDK initialised (if not yet) and logged in as user, an account of the stand-in. */
    public static IXmSystem loggedIn(String user) throws Exception {
        IXmSystem sys = XmSystem.getInstance();
        Simple init = new Simple();
        sys.xmInit(RuntimeEnvironment.getApplication(), "CN", init);
        init.await();
        Result<Object> login = new Result<>();
        sys.xmLogin(user, XmCloud.APP_PSW, (OnXmListener) login);
        login.await();
        return sys;
    }

    /** The answer of one call: null error on success. */
    public static class Simple implements OnXmSimpleListener {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile XmErrInfo err;

        @Override
        public void onSuc() {
            done.countDown();
        }

        @Override
        public void onErr(XmErrInfo e) {
            err = e;
            done.countDown();
        }

        public Simple await() throws InterruptedException {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("no answer");
            }
            return this;
        }

        public long code() {
            return err == null ? 0 : err.errCode;
        }
    }

    public static class Result<T> implements OnXmListener<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile T value;
        public volatile XmErrInfo err;

        @Override
        public void onSuc(T t) {
            value = t;
            done.countDown();
        }

        @Override
        public void onErr(XmErrInfo e) {
            err = e;
            done.countDown();
        }

        public Result<T> await() throws InterruptedException {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("no answer");
            }
            return this;
        }

        public long code() {
            return err == null ? 0 : err.errCode;
        }
    }
}

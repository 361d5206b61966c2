/*
 * Singleton that runs one provisioning session at a time, either through an EsptouchExecutor
 * started by start() or through the Esptouch2 AP client started by startAp(). Each path arms its
 * own Timer, which calls stop() and notifies its listener when the given number of seconds passes.
 * stop() tears down both paths and both timers together, so a timeout on one path also ends the
 * other. The ESPListener must be set before start(), because the executor keeps the listener it is
 * given when it is created.
 */
package com.selbenix.model.espressif.esptouch;

import android.content.Context;
import android.util.Log;

import com.selbenix.model.espressif.listener.ESPAPListener;
import com.selbenix.model.espressif.listener.ESPListener;

import java.util.Timer;
import java.util.TimerTask;

public class Esptouch {

  private String tag = Esptouch.class.getSimpleName();

  private volatile EsptouchExecutor task;
  private volatile boolean running;
  private volatile Esptouch2 apTask;

  private ESPListener listener;

  /**
   * Start time plus 100 ms; -1 together with timeoutMillis marks that no task is active.
   */
  private volatile long guardTime = -1;
  private volatile long timeoutMillis = -1;

  private Timer timeoutTimer;
  private Timer apTimer;

  private Esptouch() {

  }

  private static class SingletonHolder {
    static Esptouch instance = new Esptouch();
  }

  public static Esptouch getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Returns the singleton so calls can be chained, for example
   * getInstance().setEspListener(l).start(...).
   */
  public Esptouch setEspListener(ESPListener listener) {
    this.listener = listener;
    return SingletonHolder.instance;
  }

  /**
   * With a 30 s timeout started at time t, guardTime is t+100 and timeoutMillis is 30000, so the
   * task counts as expired after t+30100.
   */
  private boolean isExpired() {
    if (guardTime < 0 || timeoutMillis < 0) return true;
    long time = System.currentTimeMillis();
    return time <= guardTime + timeoutMillis ? false : true;
  }

  public synchronized void start(String ssid, String psw, Context context, int timeout) {
    Log.d(tag, "Esptouch start() ssid:" + ssid + ",timeout:" + timeout);

    // Only one executor is kept, so a live session is stopped before it is replaced.
    if (isRunning()) {
      Log.w(tag, "Esptouch start(): one task is running, so stop it before start a new one");
      stop();
    }

    if (timeoutTimer != null) timeoutTimer.cancel();
    timeoutTimer = new Timer();
    timeoutTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own thread; stop() is synchronized, so it cannot interleave with
        // start().
        stop();
        if (listener != null) listener.didReceiveResult(null);
      }
    }, timeout * 1000);
    task = new EsptouchExecutor(listener);
    // Stays false when the executor refuses to start, for example when no BSSID is found for the
    // SSID.
    running = task.start2(ssid, psw, context);
    timeoutMillis = timeout * 1000;
    guardTime = System.currentTimeMillis() + 100;
  }

  public synchronized void stop() {
    Log.d(tag, "Esptouch stop()");
    if (task != null) {
      task.stop();
      task = null;
      running = false;
      guardTime = -1;
      timeoutMillis = -1;
    }

    if (apTask != null) {
      apTask.stop();

      apTask = null;
    }

    if (timeoutTimer != null) {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }

    if (apTimer != null) {
      apTimer.cancel();
      apTimer = null;
    }
  }

  /**
   * A task is reported as running only when it started successfully and its timeout window has not
   * yet passed.
   */
  public synchronized boolean isRunning() {
    if (task != null) {
      if (running && !isExpired()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The timeout here calls stop(), which also cancels any executor task and the main timeout
   * timer.
   */
  public synchronized void startAp(String ssid, String password, int interval, int timeout,
      final ESPAPListener apListener) {

    if (apTimer != null) apTimer.cancel();
    apTimer = new Timer();
    apTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        stop();
        if (apListener != null) apListener.sendWifiTimeOut();
      }
    }, timeout * 1000);
    apTask = Esptouch2.getInstance();
    apTask.setListener(apListener);
    apTask.startConfig(ssid, password, interval);
  }
}

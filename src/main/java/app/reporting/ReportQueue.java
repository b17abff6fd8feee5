/*
 * Sends crash report envelopes through a transport and keeps a bounded counter that rises while
 * the send queue is full and falls while it is not. The constructor derives the queue size and
 * step interval from the settings and backs a single-thread executor with that same queue, so the
 * executor's pending work and the fullness test in refresh share one object. sendReport wraps the
 * report in a highest-priority event and hands the outcome to a ReportSendCallback, telling it
 * whether the queue was created less than two seconds earlier.
 */
package app.reporting;

import android.os.SystemClock;
import android.util.Log;

import app.analytics2.AnalyticsHelper;

import app.crashreport.ReportEnvelope;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.settings.QueueSettings;

import app.transport.Priority;
import app.transport.TransportEvent;

import app.tasks.CompletionSource;

import app.transport.runtime.Transport;

public final class ReportQueue {
   public final ArrayBlockingQueue sendQueue;
   public final double capacity;
   public final double backoffMultiplier;
   public final long intervalMillis;
   public final int queueCapacity;
   public int eventsInBucket;
   public long lastUpdateMillis;
   public final Transport transport;
   public final AnalyticsHelper dataTransformer;
   public final ThreadPoolExecutor executor;
   public final long startTimeMillis;

   public ReportQueue(Transport transport, QueueSettings settings, AnalyticsHelper dataTransformer) {
      double uploadRate = settings.uploadRate;
      // backoffStepSeconds becomes milliseconds here; refresh divides by this value, so it must
      // not be zero.
      long interval = settings.backoffStepSeconds * 1000L;
      this.capacity = uploadRate;
      this.backoffMultiplier = settings.backoffBase;
      this.intervalMillis = interval;
      this.transport = transport;
      this.dataTransformer = dataTransformer;
      this.startTimeMillis = SystemClock.elapsedRealtime();
      // uploadRate is truncated, so 4.9 gives 4; ArrayBlockingQueue rejects a size below 1, so
      // uploadRate must be at least 1.
      this.queueCapacity = (int) this.capacity;
      this.sendQueue = new ArrayBlockingQueue<>(this.queueCapacity);
      this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, this.sendQueue);
      this.eventsInBucket = 0;
      this.lastUpdateMillis = 0L;
   }

   /**
    * Each whole interval since the last change moves the counter by one, up to a cap of 100 while
    * the queue is full and down to 0 otherwise. With a 60000 ms interval and 150000 ms elapsed, 2
    * intervals pass, so a full queue at 99 goes to 100 and a non-full one at 1 goes to 0. The
    * timestamp resets only when the value changes, so partial intervals keep accumulating.
    */
   public final int refresh() {
      // The first call starts the clock here, so it sees zero elapsed intervals.
      if (this.lastUpdateMillis == 0L) {
         this.lastUpdateMillis = System.currentTimeMillis();
      }

      long now = System.currentTimeMillis();
      int elapsedIntervals = (int)((now - this.lastUpdateMillis) / this.intervalMillis);
      int updated;
      if (this.sendQueue.size() == this.queueCapacity) {
         updated = Math.min(100, this.eventsInBucket + elapsedIntervals);
      } else {
         updated = Math.max(0, this.eventsInBucket - elapsedIntervals);
      }

      if (this.eventsInBucket != updated) {
         this.eventsInBucket = updated;
         this.lastUpdateMillis = System.currentTimeMillis();
      }

      return updated;
   }

   public final void sendReport(ReportEnvelope envelope, CompletionSource completion) {
      StringBuilder builder = new StringBuilder();
      builder.append("Sending report through Google DataTransport: ");
      builder.append(envelope.reportName);
      String message = builder.toString();
      // 3 is Log.DEBUG: the message is always built but logged only when debug output is enabled
      // for that tag.
      if (Log.isLoggable("FirebaseCrashlytics", 3)) {
         Log.d("FirebaseCrashlytics", message, (Throwable)null);
      }

      boolean recentlyStarted;
      // elapsedRealtime matches the clock used for startTimeMillis and is not moved by wall-clock
      // changes.
      if (SystemClock.elapsedRealtime() - this.startTimeMillis < 2000L) {
         recentlyStarted = true;
      } else {
         recentlyStarted = false;
      }

      TransportEvent event = new TransportEvent(envelope.report, Priority.HIGHEST);
      this.transport.send(event, new ReportSendCallback(this, completion, recentlyStarted, envelope));
   }
}

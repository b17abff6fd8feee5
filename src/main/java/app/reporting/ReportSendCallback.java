/*
 * Completes a pending report task once the transport reports how a send ended. A failure is passed
 * straight to the CompletionSource. On success with awaitDelivery set, it first starts a helper
 * thread given the queue and a latch, then blocks the calling thread up to two seconds on that
 * latch before setting the envelope as the result.
 */
package app.reporting;

import androidx.appcompat.app.m0_2;

import app.crashreport.DisplayDataSource;

import app.crashreport.ReportEnvelope;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.transport.CompletionListener;

import app.tasks.CompletionSource;

public final class ReportSendCallback implements CompletionListener {
   public final ReportQueue queue;
   public final CompletionSource callback;
   public final boolean awaitDelivery;
   public final ReportEnvelope report;

   public ReportSendCallback(ReportQueue queue, CompletionSource callback, boolean awaitDelivery, ReportEnvelope report) {
      this.queue = queue;
      this.callback = callback;
      this.awaitDelivery = awaitDelivery;
      this.report = report;
   }

   /**
    * The result is set after the wait whether the latch was released or the time ran out, because
    * the boolean from await is ignored.
    */
   @Override
   public final void onComplete(Exception exception) {
      ReportQueue queue = this.queue;
      if (exception != null) {
         this.callback.setException(exception);
      } else {
         if (this.awaitDelivery) {
            CountDownLatch latch = new CountDownLatch(1);
            (new Thread(new m0_2(queue, 9, latch))).start();
            ExecutorService executor = DisplayDataSource.executor;
            // Wait up to two seconds for the latch, restoring the interrupt flag afterwards.
            boolean interrupted = false;
            try {
               long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
               long deadline = System.nanoTime() + remainingNanos;
               // An interrupt retries the wait with only the time left before the deadline,
               // keeping the total near two seconds; once past it, await returns at once with a
               // non-positive timeout.
               while (true) {
                  try {
                     latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                     break;
                  } catch (InterruptedException e) {
                     remainingNanos = deadline - System.nanoTime();
                     interrupted = true;
                  }
               }
            } finally {
               // Code further up the stack can still observe the interrupt that the retry loop
               // absorbed.
               if (interrupted) {
                  Thread.currentThread().interrupt();
               }
            }
         }

         this.callback.setResult(this.report);
      }

   }
}

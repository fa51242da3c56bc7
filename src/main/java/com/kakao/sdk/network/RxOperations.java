/*
 * Supplies reusable stream transformers for API calls: handleApiError for streams of values and
 * handleCompletableError for streams without values. Each wraps the upstream with a function that
 * turns any Throwable into the result of ApiCallback.Companion.translateError, plus a consumer
 * that logs errors through SdkLog. Value streams also get a consumer that logs each value.
 */
package com.kakao.sdk.network;

import b4.i_2;

import com.kakao.sdk.common.util.SdkLog;

import i3.b_2;
import i3.c_2;
import i3.d_2;
import i3.j_2;
import i3.k_2;
import i3.l_2;

public final class RxOperations {
   public static final RxOperations INSTANCE = new RxOperations();

   private RxOperations() {
   }

   public final <T> l_2<T, T> handleApiError() {
      return (l_2)(new l_2() {
         public final j_2 apply(j_2 upstream) {
            i_2.f(upstream, "it");
            upstream = upstream.i(new j3.d_2<Throwable, k_2<? extends T>>() {
               public final j_2<T> apply(Throwable error) {
                  i_2.f(error, "it");
                  // Both transformers use the same translateError path, so either stream kind
                  // surfaces errors in one form.
                  return j_2.d(ApiCallback.Companion.translateError(error));
               }
            }).b(new j3.c_2<Throwable>() {
               public final void accept(Throwable error) {
                  SdkLog.Companion_2.e(error);
               }
            }).c(new j3.c_2<T>() {
               public final void accept(T value) {
                  SdkLog.Companion companion = SdkLog.Companion_2;
                  // A null value leads to i_2.m being called before the value is passed to the
                  // logger.
                  if (value == null) {
                     i_2.m();
                  }

                  companion.i(value);
               }
            });
            return upstream;
         }
      });
   }

   public final d_2 handleCompletableError() {
      return (d_2)(new d_2() {
         public final b_2 apply(b_2 upstream) {
            i_2.f(upstream, "it");
            upstream = upstream.e(new j3.d_2<Throwable, c_2>() {
               public final b_2 apply(Throwable error) {
                  i_2.f(error, "it");
                  return b_2.d(ApiCallback.Companion.translateError(error));
               }
            }).b(new j3.c_2<Throwable>() {
               public final void accept(Throwable error) {
                  SdkLog.Companion_2.e(error);
               }
            }).a(new j3.a_2() {
               // The completion action is empty, so completion passes through without logging.
               public final void run() {
               }
            });
            return upstream;
         }
      });
   }
}

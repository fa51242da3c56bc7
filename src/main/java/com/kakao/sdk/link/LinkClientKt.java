/*
 * Exposes an rx property on LinkClient.Companion that returns the RxLinkClient held by rxDelegate,
 * which is built from LinkClientRxInitializer. The receiver is used only in the i_2.f call.
 */
package com.kakao.sdk.link;

import b4.i_2;
import b4.p_2;
import b4.t_2;

import f4.f_2;

import s3.g_2;
import s3.h_2;

public final class LinkClientKt {
   static final f_2[] $$delegatedProperties = new f_2[]{(f_2)t_2.e(new p_2(t_2.c(LinkClientKt.class, "link-rx_release"), "rx", "getRx(Lcom/kakao/sdk/link/LinkClient$Companion;)Lcom/kakao/sdk/link/RxLinkClient;"))};
   private static final g_2 rxDelegate = h_2.a(LinkClientRxInitializer.INSTANCE);

   public static final RxLinkClient getRx(LinkClient.Companion $this$rx) {
      i_2.f($this$rx, "$this$rx");
      return (RxLinkClient)rxDelegate.getValue();
   }
}

/*
 * A shared stateless instance whose invoke builds a new RxLinkClient from fixed arguments;
 * LinkClientKt passes it to h_2.a to create rxDelegate.
 */
package com.kakao.sdk.link;

import a4.a_2;

import b4.j_2;

final class LinkClientRxInitializer extends j_2 implements a_2<RxLinkClient> {
   public static final LinkClientRxInitializer INSTANCE = new LinkClientRxInitializer();

   LinkClientRxInitializer() {
      super(0);
   }

   @Override
   public final RxLinkClient invoke() {
      return new RxLinkClient(null, null, 3, null);
   }
}

/*
 * Builds a Memcached rich client aimed at port 11211 on localhost.
 */
package com.twitter.finagle.memcached;

import com.twitter.finagle.Memcached;

class Test {
  public static void main(String[] args) {
    Memcached.newRichClient("localhost:11211");
  }
}

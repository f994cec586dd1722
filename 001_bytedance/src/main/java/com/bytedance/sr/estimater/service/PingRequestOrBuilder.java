package com.bytedance.sr.estimater.service;

/**
 * Read-only view shared by the built message and its builder.
 */
public interface PingRequestOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>string clientVersion = 1;</code>
   * @return The clientVersion.
   */
  java.lang.String getClientVersion();
  /**
   * <code>string clientVersion = 1;</code>
   * @return The bytes for clientVersion.
   */
  com.google.protobuf.ByteString
      getClientVersionBytes();
}

package com.bytedance.sr.estimater.service;

/**
 * Read-only view; hasResult tells an unset result from a default one.
 */
public interface PingResponseOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>.Result result = 1;</code>
   * @return Whether the result field is set.
   */
  boolean hasResult();
  /**
   * <code>.Result result = 1;</code>
   * @return The result.
   */
  Result getResult();
  /**
   * <code>.Result result = 1;</code>
   */
  ResultOrBuilder getResultOrBuilder();
}

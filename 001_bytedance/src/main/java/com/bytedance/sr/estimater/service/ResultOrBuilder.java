/*
 * Accessors shared by the Result message and its builder: an error code as enum or raw int, and an
 * error message as String or bytes.
 */
package com.bytedance.sr.estimater.service;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ResultOrBuilder extends
        // @@protoc_insertion_point(interface_extends:Result)
        MessageOrBuilder {

    int getErrorCodeValue();

    Result.ErrorCode getErrorCode();

    String getErrorMsg();

    ByteString
    getErrorMsgBytes();
}

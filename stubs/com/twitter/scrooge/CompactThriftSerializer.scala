package com.twitter.scrooge

import org.apache.thrift.protocol.TCompactProtocol
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}

/**
 * Stand-in for scrooge-serializer's `CompactThriftSerializer` (that artifact is not served for this
 * build): turns a thrift struct into bytes of the compact protocol and back, through its codec.
 */
trait CompactThriftSerializer[T <: ThriftStruct] {
  def codec: ThriftStructCodec[T]

  def toBytes(obj: T): Array[Byte] = {
    val buf = new TMemoryBuffer(64)
    codec.encode(obj, new TCompactProtocol(buf))
    java.util.Arrays.copyOf(buf.getArray, buf.length)
  }

  /** Reads one struct from the start of `bytes`; bytes after it are ignored. */
  def fromBytes(bytes: Array[Byte]): T =
    codec.decode(new TCompactProtocol(new TMemoryInputTransport(bytes)))
}

/*
 * Resources is an immutable protocol-buffers message with one int32 field and five double fields,
 * paired with a mutable Builder for creating and merging values. Values come in two ways: Builder
 * setters followed by build or buildPartial, which copy every field into a new message, or PARSER,
 * which runs the stream constructor to read tags until the input ends. writeTo and
 * getSerializedSize both skip any field equal to zero and then append the unknown fields kept from
 * parsing. Serialized size and hash code are cached in inherited fields, which relies on an
 * instance never changing after construction. The descriptor and field accessor table come from
 * EstimaterService and back the reflective setField-style calls.
 */
package com.bytedance.sr.estimater.service;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

/**
 * Protobuf type {@code Resources}
 */
public  final class Resources extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:Resources)
        ResourcesOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use Resources.newBuilder() to construct.
  private Resources(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Zero for every field is the proto3 default, so fields absent from the input or never set read
   * back as 0. DEFAULT_INSTANCE and the parsing constructor both start here.
   */
  private Resources() {
    durationMin_ = 0;
    cpuTotalVcores_ = 0D;
    memTotalMB_ = 0D;
    memJvmCapMB_ = 0D;
    memJvmUsedMB_ = 0D;
    memNonJvmUsedMB_ = 0D;
  }

  @java.lang.Override
  public final UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }
  /**
   * Reads fields one tag at a time. Each tag is (fieldNumber << 3) | wireType, so field 1 as a
   * varint is 1*8+0 = 8 and field 2 as a 64-bit value is 2*8+1 = 17. A field repeated in the input
   * keeps its last value.
   */
  private Resources(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the zeroing constructor first so any field missing from the input stays 0 instead of
    // being left unset.
    this();
    int mutable_bitField0_ = 0;
    // Fields this class does not know are collected here, so a parse followed by writeTo passes
    // them through unchanged.
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input, which is the normal way this loop stops.
          case 0:
            done = true;
            break;
          // int32 travels as a varint, so a negative durationMin costs ten bytes on the wire even
          // though it fits in four in memory.
          case 8: {
            
            durationMin_ = input.readInt32();
            break;
          }
          // Fields 2 to 6 are all fixed 64-bit doubles, so their tags go up by 8 each time: 17,
          // 25, 33, 41, 49.
          case 17: {
            
            cpuTotalVcores_ = input.readDouble();
            break;
          }
          case 25: {
            
            memTotalMB_ = input.readDouble();
            break;
          }
          case 33: {
            
            memJvmCapMB_ = input.readDouble();
            break;
          }
          case 41: {
            
            memJvmUsedMB_ = input.readDouble();
            break;
          }
          case 49: {
            
            memNonJvmUsedMB_ = input.readDouble();
            break;
          }
          // Covers unrecognised field numbers and known numbers with an unexpected wire type. Both
          // are kept as unknown fields rather than rejected, and a false return (an end-group tag)
          // stops the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the message built so far, so a caller such as Builder.mergeFrom can still recover
      // the fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Any other I/O failure is wrapped so that callers only see InvalidProtocolBufferException,
      // again carrying the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message has its collected
      // unknown fields in place.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return EstimaterService.internal_static_Resources_descriptor;
  }

  /**
   * The accessor table is bound to this class and its Builder on first use. Reflective field
   * access depends on it.
   */
  @java.lang.Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return EstimaterService.internal_static_Resources_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            Resources.class, Resources.Builder.class);
  }

  /**
   * Field-number constants. They match the numbers encoded in the parser tags and are mixed into
   * hashCode.
   */
  public static final int DURATIONMIN_FIELD_NUMBER = 1;
  private int durationMin_;
  /**
   * <code>int32 durationMin = 1;</code>
   */
  public int getDurationMin() {
    return durationMin_;
  }

  public static final int CPUTOTALVCORES_FIELD_NUMBER = 2;
  private double cpuTotalVcores_;
  /**
   * <code>double cpuTotalVcores = 2;</code>
   */
  public double getCpuTotalVcores() {
    return cpuTotalVcores_;
  }

  public static final int MEMTOTALMB_FIELD_NUMBER = 3;
  private double memTotalMB_;
  /**
   * <code>double memTotalMB = 3;</code>
   */
  public double getMemTotalMB() {
    return memTotalMB_;
  }

  public static final int MEMJVMCAPMB_FIELD_NUMBER = 4;
  private double memJvmCapMB_;
  /**
   * <code>double memJvmCapMB = 4;</code>
   */
  public double getMemJvmCapMB() {
    return memJvmCapMB_;
  }

  public static final int MEMJVMUSEDMB_FIELD_NUMBER = 5;
  private double memJvmUsedMB_;
  /**
   * <code>double memJvmUsedMB = 5;</code>
   */
  public double getMemJvmUsedMB() {
    return memJvmUsedMB_;
  }

  public static final int MEMNONJVMUSEDMB_FIELD_NUMBER = 6;
  private double memNonJvmUsedMB_;
  /**
   * <code>double memNonJvmUsedMB = 6;</code>
   */
  public double getMemNonJvmUsedMB() {
    return memNonJvmUsedMB_;
  }

  /**
   * Cache with three states: -1 not yet checked, 1 initialized, 0 not initialized. With no
   * required fields, the first call always stores 1.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in ascending field-number order and skips zeros. Because -0.0 != 0D is false, a
   * negative-zero double is not written and reads back as +0.0. NaN, however, is written.
   */
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    if (durationMin_ != 0) {
      output.writeInt32(1, durationMin_);
    }
    if (cpuTotalVcores_ != 0D) {
      output.writeDouble(2, cpuTotalVcores_);
    }
    if (memTotalMB_ != 0D) {
      output.writeDouble(3, memTotalMB_);
    }
    if (memJvmCapMB_ != 0D) {
      output.writeDouble(4, memJvmCapMB_);
    }
    if (memJvmUsedMB_ != 0D) {
      output.writeDouble(5, memJvmUsedMB_);
    }
    if (memNonJvmUsedMB_ != 0D) {
      output.writeDouble(6, memNonJvmUsedMB_);
    }
    unknownFields.writeTo(output);
  }

  /**
   * Must skip exactly the same fields as writeTo, or the reported size will not match the bytes
   * written. Each non-zero double costs 1 tag byte plus 8, so durationMin=5 (2 bytes) with
   * cpuTotalVcores=4.0 (9 bytes) gives 11.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    // memoizedSize starts at -1, which means the size has not been computed yet.
    if (size != -1) return size;

    size = 0;
    if (durationMin_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, durationMin_);
    }
    if (cpuTotalVcores_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(2, cpuTotalVcores_);
    }
    if (memTotalMB_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(3, memTotalMB_);
    }
    if (memJvmCapMB_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(4, memJvmCapMB_);
    }
    if (memJvmUsedMB_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(5, memJvmUsedMB_);
    }
    if (memNonJvmUsedMB_ != 0D) {
      size += CodedOutputStream
        .computeDoubleSize(6, memNonJvmUsedMB_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Doubles are compared by their bit patterns, so NaN equals NaN, but 0.0 and -0.0 are unequal
   * even though both serialize to nothing. Objects of another type fall back to the superclass
   * comparison.
   */
  @java.lang.Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof Resources)) {
      return super.equals(obj);
    }
    Resources other = (Resources) obj;

    boolean result = true;
    result = result && (getDurationMin()
        == other.getDurationMin());
    result = result && (
        Double.doubleToLongBits(getCpuTotalVcores())
        == Double.doubleToLongBits(
            other.getCpuTotalVcores()));
    result = result && (
        Double.doubleToLongBits(getMemTotalMB())
        == Double.doubleToLongBits(
            other.getMemTotalMB()));
    result = result && (
        Double.doubleToLongBits(getMemJvmCapMB())
        == Double.doubleToLongBits(
            other.getMemJvmCapMB()));
    result = result && (
        Double.doubleToLongBits(getMemJvmUsedMB())
        == Double.doubleToLongBits(
            other.getMemJvmUsedMB()));
    result = result && (
        Double.doubleToLongBits(getMemNonJvmUsedMB())
        == Double.doubleToLongBits(
            other.getMemNonJvmUsedMB()));
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  /**
   * Uses the same bit patterns as equals, so equal messages hash equally. Zero marks the value as
   * not cached, so a hash that is really 0 is recomputed on every call.
   */
  @java.lang.Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor gives messages of different types with identical field values
    // different hashes.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DURATIONMIN_FIELD_NUMBER;
    hash = (53 * hash) + getDurationMin();
    hash = (37 * hash) + CPUTOTALVCORES_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getCpuTotalVcores()));
    hash = (37 * hash) + MEMTOTALMB_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getMemTotalMB()));
    hash = (37 * hash) + MEMJVMCAPMB_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getMemJvmCapMB()));
    hash = (37 * hash) + MEMJVMUSEDMB_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getMemJvmUsedMB()));
    hash = (37 * hash) + MEMNONJVMUSEDMB_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getMemNonJvmUsedMB()));
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * All byte-source overloads delegate to PARSER, which throws InvalidProtocolBufferException on
   * malformed input. The InputStream and CodedInputStream overloads below surface plain
   * IOException instead.
   */
  public static Resources parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Resources parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Resources parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Resources parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Resources parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Resources parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Resources parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static Resources parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then parses exactly that many bytes, so several
   * messages can be read one after another from one stream.
   */
  public static Resources parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static Resources parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static Resources parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static Resources parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starting from DEFAULT_INSTANCE gives a fresh Builder with every field at zero.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(Resources prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * The default instance skips the merge because all its fields are zero, and mergeFrom would copy
   * none of them anyway.
   */
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * The parent is notified through onChanged whenever this builder changes, so an enclosing
   * builder can track nested edits.
   */
  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code Resources}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:Resources)
      ResourcesOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return EstimaterService.internal_static_Resources_descriptor;
    }

    @java.lang.Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return EstimaterService.internal_static_Resources_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Resources.class, Resources.Builder.class);
    }

    // Construct using Resources.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (Resources.alwaysUseFieldBuilders) {
      }
    }
    /**
     * Resets every field to zero, which writeTo omits, so a cleared builder builds a message equal
     * to the default instance.
     */
    public Builder clear() {
      super.clear();
      durationMin_ = 0;

      cpuTotalVcores_ = 0D;

      memTotalMB_ = 0D;

      memJvmCapMB_ = 0D;

      memJvmUsedMB_ = 0D;

      memNonJvmUsedMB_ = 0D;

      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return EstimaterService.internal_static_Resources_descriptor;
    }

    public Resources getDefaultInstanceForType() {
      return Resources.getDefaultInstance();
    }

    /**
     * isInitialized always returns true here, so build never throws and behaves like buildPartial.
     */
    public Resources build() {
      Resources result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Copies every field into a new message through the private constructor. The fields are
     * primitives, so later setter calls on this builder do not affect messages already built.
     */
    public Resources buildPartial() {
      Resources result = new Resources(this);
      result.durationMin_ = durationMin_;
      result.cpuTotalVcores_ = cpuTotalVcores_;
      result.memTotalMB_ = memTotalMB_;
      result.memJvmCapMB_ = memJvmCapMB_;
      result.memJvmUsedMB_ = memJvmUsedMB_;
      result.memNonJvmUsedMB_ = memNonJvmUsedMB_;
      onBuilt();
      return result;
    }

    public Builder clone() {
      return super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * A message of the same type takes the field-wise merge below. Any other Message is merged
     * reflectively by the superclass, matched by descriptor.
     */
    public Builder mergeFrom(Message other) {
      if (other instanceof Resources) {
        return mergeFrom((Resources)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Only non-zero fields of other overwrite this builder, so a merge can never reset a field to
     * zero. For example, with durationMin 5 here, other's 0 leaves 5 while other's 7 gives 7.
     * Unknown fields are combined, not replaced.
     */
    public Builder mergeFrom(Resources other) {
      if (other == Resources.getDefaultInstance()) return this;
      if (other.getDurationMin() != 0) {
        setDurationMin(other.getDurationMin());
      }
      if (other.getCpuTotalVcores() != 0D) {
        setCpuTotalVcores(other.getCpuTotalVcores());
      }
      if (other.getMemTotalMB() != 0D) {
        setMemTotalMB(other.getMemTotalMB());
      }
      if (other.getMemJvmCapMB() != 0D) {
        setMemJvmCapMB(other.getMemJvmCapMB());
      }
      if (other.getMemJvmUsedMB() != 0D) {
        setMemJvmUsedMB(other.getMemJvmUsedMB());
      }
      if (other.getMemNonJvmUsedMB() != 0D) {
        setMemNonJvmUsedMB(other.getMemNonJvmUsedMB());
      }
      // Unknown fields are merged after the known ones. onChanged then tells any parent builder
      // about the whole merge.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      return true;
    }

    /**
     * If parsing fails, the finally block still merges whatever was read before the error, then
     * the exception propagates. The builder may therefore hold partial data after a throw.
     */
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Resources parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (Resources) e.getUnfinishedMessage();
        // unwrapIOException rethrows the original IOException if the parse failure wrapped one,
        // otherwise the parse exception itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Builder fields mirror the message fields, start at zero, and are copied over by
     * buildPartial.
     */
    private int durationMin_ ;
    /**
     * <code>int32 durationMin = 1;</code>
     */
    public int getDurationMin() {
      return durationMin_;
    }
    /**
     * <code>int32 durationMin = 1;</code>
     */
    public Builder setDurationMin(int value) {
      
      // Any value is accepted, including negatives. onChanged notifies a parent builder after each
      // change.
      durationMin_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 durationMin = 1;</code>
     */
    public Builder clearDurationMin() {
      
      durationMin_ = 0;
      onChanged();
      return this;
    }

    private double cpuTotalVcores_ ;
    /**
     * <code>double cpuTotalVcores = 2;</code>
     */
    public double getCpuTotalVcores() {
      return cpuTotalVcores_;
    }
    /**
     * <code>double cpuTotalVcores = 2;</code>
     */
    public Builder setCpuTotalVcores(double value) {
      
      // Setting 0.0 or -0.0 here means the field is omitted on the wire and reads back as 0.0.
      cpuTotalVcores_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>double cpuTotalVcores = 2;</code>
     */
    public Builder clearCpuTotalVcores() {
      
      cpuTotalVcores_ = 0D;
      onChanged();
      return this;
    }

    private double memTotalMB_ ;
    /**
     * <code>double memTotalMB = 3;</code>
     */
    public double getMemTotalMB() {
      return memTotalMB_;
    }
    /**
     * <code>double memTotalMB = 3;</code>
     */
    public Builder setMemTotalMB(double value) {
      
      memTotalMB_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>double memTotalMB = 3;</code>
     */
    public Builder clearMemTotalMB() {
      
      memTotalMB_ = 0D;
      onChanged();
      return this;
    }

    private double memJvmCapMB_ ;
    /**
     * <code>double memJvmCapMB = 4;</code>
     */
    public double getMemJvmCapMB() {
      return memJvmCapMB_;
    }
    /**
     * <code>double memJvmCapMB = 4;</code>
     */
    public Builder setMemJvmCapMB(double value) {
      
      memJvmCapMB_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>double memJvmCapMB = 4;</code>
     */
    public Builder clearMemJvmCapMB() {
      
      memJvmCapMB_ = 0D;
      onChanged();
      return this;
    }

    private double memJvmUsedMB_ ;
    /**
     * <code>double memJvmUsedMB = 5;</code>
     */
    public double getMemJvmUsedMB() {
      return memJvmUsedMB_;
    }
    /**
     * <code>double memJvmUsedMB = 5;</code>
     */
    public Builder setMemJvmUsedMB(double value) {
      
      memJvmUsedMB_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>double memJvmUsedMB = 5;</code>
     */
    public Builder clearMemJvmUsedMB() {
      
      memJvmUsedMB_ = 0D;
      onChanged();
      return this;
    }

    private double memNonJvmUsedMB_ ;
    /**
     * <code>double memNonJvmUsedMB = 6;</code>
     */
    public double getMemNonJvmUsedMB() {
      return memNonJvmUsedMB_;
    }
    /**
     * <code>double memNonJvmUsedMB = 6;</code>
     */
    public Builder setMemNonJvmUsedMB(double value) {
      
      memNonJvmUsedMB_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>double memNonJvmUsedMB = 6;</code>
     */
    public Builder clearMemNonJvmUsedMB() {
      
      memNonJvmUsedMB_ = 0D;
      onChanged();
      return this;
    }
    /**
     * Routes through the proto3 variant of the superclass method, unlike mergeUnknownFields below.
     */
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:Resources)
  }

  // @@protoc_insertion_point(class_scope:Resources)
  private static final Resources DEFAULT_INSTANCE;
  static {
    // Created once during class initialization with all fields zero. newBuilder, toBuilder and
    // mergeFrom compare against this exact instance.
    DEFAULT_INSTANCE = new Resources();
  }

  public static Resources getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Each parse builds a new message through the stream constructor. The parseFrom methods of
   * AbstractParser then check isInitialized, which always passes for this type.
   */
  private static final Parser<Resources>
      PARSER = new AbstractParser<Resources>() {
    public Resources parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new Resources(input, extensionRegistry);
    }
  };

  public static Parser<Resources> parser() {
    return PARSER;
  }

  /**
   * Returns the same shared parser as parser(). It holds no per-call state, so one instance serves
   * every parse.
   */
  @java.lang.Override
  public Parser<Resources> getParserForType() {
    return PARSER;
  }

  public Resources getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

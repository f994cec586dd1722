/*
 * Represents an immutable protobuf message with four fields: a nested ClusterInfo message (field
 * 1), two UTF-8 strings (fields 2 and 3) and an int32 minute count (field 4). Instances come from
 * two paths. The Builder's buildPartial copies its fields into a new instance, and PARSER runs the
 * private parsing constructor, which reads wire tags until the input ends. writeTo and
 * getSerializedSize skip fields holding defaults (null message, empty string, zero), so a default
 * instance encodes to nothing but its unknown fields. String fields are stored as Object and
 * switched lazily between String and ByteString by their accessors.
 */
package com.bytedance.sr.estimater.service;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <pre>
 * 核算应用程序资源请求，包括集群信息
 * 应用程序名称、应用程序唯一id
 * </pre>
 * <p>
 * <p>
 * Protobuf type {@code EstimateApplicationResourcesRequest}
 */
public final class EstimateApplicationResourcesRequest extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:EstimateApplicationResourcesRequest)
        EstimateApplicationResourcesRequestOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use EstimateApplicationResourcesRequest.newBuilder() to construct.
    private EstimateApplicationResourcesRequest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults: empty strings and zero, with clusterInfo_ left null to mean
     * absent. DEFAULT_INSTANCE is built this way, and the parsing constructor calls this() so that
     * fields missing from the input keep these values.
     */
    private EstimateApplicationResourcesRequest() {
        applicationName_ = "";
        applicationID_ = "";
        durationMin_ = 0;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Each tag is the field number shifted left three bits, OR'd with the wire type. So 10 is
     * field 1 length-delimited, 18 is field 2, 26 is field 3, and 32 is field 4 as a varint. A tag
     * of 0 means the input has ended.
     */
    private EstimateApplicationResourcesRequest(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Tags this message does not know are kept in unknownFields, so
                        // re-serializing does not drop them. The loop ends when
                        // parseUnknownFieldProto3 returns false, which happens on an end-group
                        // tag.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        ClusterInfo.Builder subBuilder = null;
                        // If field 1 occurs more than once in the input, later copies are merged
                        // into the earlier one rather than replacing it. subBuilder captures the
                        // earlier value, readMessage reads the new one, and mergeFrom combines
                        // them, so a field set only in the first copy survives.
                        if (clusterInfo_ != null) {
                            subBuilder = clusterInfo_.toBuilder();
                        }
                        clusterInfo_ = input.readMessage(ClusterInfo.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(clusterInfo_);
                            clusterInfo_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 18: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes
                        // that are not valid UTF-8. A repeated field 2 simply overwrites the
                        // value, so the last occurrence wins.
                        java.lang.String s = input.readStringRequireUtf8();

                        applicationName_ = s;
                        break;
                    }
                    case 26: {
                        java.lang.String s = input.readStringRequireUtf8();

                        applicationID_ = s;
                        break;
                    }
                    case 32: {

                        // int32 travels as a varint, so small positive counts take one byte, while
                        // any negative value is sign-extended to ten bytes.
                        durationMin_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The partly filled message rides on the exception, so Builder.mergeFrom below can
            // still merge the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Plain I/O errors are wrapped the same way, so callers of the parser see only
            // InvalidProtocolBufferException, still carrying the partial message.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Because this runs in finally, unknown fields collected before an error still appear
            // on the unfinished message attached to the exception.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return EstimaterService.internal_static_EstimateApplicationResourcesRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return EstimaterService.internal_static_EstimateApplicationResourcesRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        EstimateApplicationResourcesRequest.class, EstimateApplicationResourcesRequest.Builder.class);
    }

    public static final int CLUSTERINFO_FIELD_NUMBER = 1;
    /**
     * Null means the field is absent. hasClusterInfo uses this to tell "not set" apart from "set
     * to a message whose fields are all default".
     */
    private ClusterInfo clusterInfo_;

    /**
     * <pre>
     * 集群信息，ip、密钥等
     * </pre>
     *
     * <code>.ClusterInfo clusterInfo = 1;</code>
     */
    @Override
    public boolean hasClusterInfo() {
        return clusterInfo_ != null;
    }

    /**
     * <pre>
     * 集群信息，ip、密钥等
     * </pre>
     *
     * <code>.ClusterInfo clusterInfo = 1;</code>
     */
    @Override
    public ClusterInfo getClusterInfo() {
        // Never returns null: an absent field reads as ClusterInfo's shared default instance, so
        // callers need hasClusterInfo to detect absence.
        return clusterInfo_ == null ? ClusterInfo.getDefaultInstance() : clusterInfo_;
    }

    /**
     * <pre>
     * 集群信息，ip、密钥等
     * </pre>
     *
     * <code>.ClusterInfo clusterInfo = 1;</code>
     */
    @Override
    public ClusterInfoOrBuilder getClusterInfoOrBuilder() {
        return getClusterInfo();
    }

    public static final int APPLICATIONNAME_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString. The accessors replace it with whichever form they
     * convert to, so the conversion runs only once per form change. volatile makes that cached
     * replacement visible to other threads reading the same message.
     */
    private volatile Object applicationName_;

    /**
     * <pre>
     * 应用程序名称
     * </pre>
     *
     * <code>string applicationName = 2;</code>
     */
    @Override
    public String getApplicationName() {
        Object ref = applicationName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            // The parsing constructor stores a String, so a ByteString here comes from a Builder
            // given setApplicationNameBytes. It is decoded once and the String cached.
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            applicationName_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * 应用程序名称
     * </pre>
     *
     * <code>string applicationName = 2;</code>
     */
    @Override
    public ByteString
    getApplicationNameBytes() {
        // Encodes and caches the bytes. Alternating calls to getApplicationName and this method
        // swap the stored form each time, but the value they represent never changes.
        Object ref = applicationName_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            applicationName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int APPLICATIONID_FIELD_NUMBER = 3;
    /**
     * Same dual String/ByteString storage and caching rules as applicationName_.
     */
    private volatile Object applicationID_;

    /**
     * <pre>
     * 唯一应用程序id
     * </pre>
     *
     * <code>string applicationID = 3;</code>
     */
    @Override
    public String getApplicationID() {
        // Decodes a stored ByteString once and caches the String, exactly as getApplicationName
        // does for field 2.
        Object ref = applicationID_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            applicationID_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * 唯一应用程序id
     * </pre>
     *
     * <code>string applicationID = 3;</code>
     */
    @Override
    public ByteString
    getApplicationIDBytes() {
        // Encodes and caches the bytes. This is also what writeTo and getSerializedSize call to
        // test whether the field is empty.
        Object ref = applicationID_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            applicationID_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DURATIONMIN_FIELD_NUMBER = 4;
    /**
     * Zero is both the default and "not set"; it is never written to the wire.
     */
    private int durationMin_;

    /**
     * <pre>
     * 应用运行目前时长，单位 minute
     * </pre>
     *
     * <code>int32 durationMin = 4;</code>
     */
    @Override
    public int getDurationMin() {
        return durationMin_;
    }

    /**
     * -1 means not yet checked, 0 false, 1 true. The check below validates nothing, so it always
     * stores 1 and returns true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in field-number order, then unknown fields. A message with only
        // durationMin = 5 encodes as two bytes: tag 32 and varint 5.
        if (clusterInfo_ != null) {
            output.writeMessage(1, getClusterInfo());
        }
        // The emptiness test calls getApplicationNameBytes, which may cache a ByteString.
        // writeString then receives that cached form and needs no second encoding.
        if (!getApplicationNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, applicationName_);
        }
        if (!getApplicationIDBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, applicationID_);
        }
        if (durationMin_ != 0) {
            output.writeInt32(4, durationMin_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Caches the total in memoizedSize, where -1 means not yet computed. The cache stays valid
     * because a built message's values are never reassigned; only the String/ByteString form
     * swaps, and that leaves the encoded bytes the same.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (clusterInfo_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getClusterInfo());
        }
        if (!getApplicationNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, applicationName_);
        }
        if (!getApplicationIDBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, applicationID_);
        }
        if (durationMin_ != 0) {
            // Example: durationMin = 5 adds 2, one tag byte plus one varint byte. A value of -1
            // would add 11, because negative int32 varints take ten bytes.
            size += CodedOutputStream
                    .computeInt32Size(4, durationMin_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // A non-instance is handed to the superclass's equality, which compares descriptors and
        // field values reflectively.
        if (!(obj instanceof EstimateApplicationResourcesRequest)) {
            return super.equals(obj);
        }
        EstimateApplicationResourcesRequest other = (EstimateApplicationResourcesRequest) obj;

        boolean result = true;
        // Presence is compared before content, so an absent clusterInfo and a present
        // default-valued one make the messages unequal, even though their getters return equal
        // values.
        result = result && (hasClusterInfo() == other.hasClusterInfo());
        if (hasClusterInfo()) {
            result = result && getClusterInfo()
                    .equals(other.getClusterInfo());
        }
        result = result && getApplicationName()
                .equals(other.getApplicationName());
        result = result && getApplicationID()
                .equals(other.getApplicationID());
        result = result && (getDurationMin()
                == other.getDurationMin());
        // Unknown fields count too, so two messages with identical known fields but different
        // unparsed extra data are not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // Zero is used as "not yet computed", so a hash that happens to evaluate to 0 is
        // recomputed on every call instead of being cached.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // clusterInfo is mixed in only when present, matching equals. The other fields are always
        // mixed in using their field numbers as multipliers, so equal messages produce equal
        // hashes.
        if (hasClusterInfo()) {
            hash = (37 * hash) + CLUSTERINFO_FIELD_NUMBER;
            hash = (53 * hash) + getClusterInfo().hashCode();
        }
        hash = (37 * hash) + APPLICATIONNAME_FIELD_NUMBER;
        hash = (53 * hash) + getApplicationName().hashCode();
        hash = (37 * hash) + APPLICATIONID_FIELD_NUMBER;
        hash = (53 * hash) + getApplicationID().hashCode();
        hash = (37 * hash) + DURATIONMIN_FIELD_NUMBER;
        hash = (53 * hash) + getDurationMin();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every parseFrom overload delegates to PARSER, which runs the parsing constructor and
        // then rejects a result that is not initialized.
        return PARSER.parseFrom(data);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static EstimateApplicationResourcesRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static EstimateApplicationResourcesRequest parseFrom(java.io.InputStream input)
            throws IOException {
        // The stream variants go through parseWithIOException so that a real I/O failure reaches
        // the caller as IOException, not wrapped as a protocol error.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static EstimateApplicationResourcesRequest parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then only that many bytes, so several messages
        // can be read one after another from one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static EstimateApplicationResourcesRequest parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static EstimateApplicationResourcesRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starting from DEFAULT_INSTANCE yields a fresh, empty Builder, because toBuilder skips
        // merging for the default instance.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(EstimateApplicationResourcesRequest prototype) {
        // Example: newBuilder(req).setDurationMin(10).build() copies every non-default field of
        // req and then overrides field 4.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Comparing by identity with the default instance avoids a merge that would copy nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent link lets edits made through a nested builder mark the enclosing builder as
        // changed.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * <pre>
     * 核算应用程序资源请求，包括集群信息
     * 应用程序名称、应用程序唯一id
     * </pre>
     * <p>
     * Protobuf type {@code EstimateApplicationResourcesRequest}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:EstimateApplicationResourcesRequest)
            EstimateApplicationResourcesRequestOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return EstimaterService.internal_static_EstimateApplicationResourcesRequest_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return EstimaterService.internal_static_EstimateApplicationResourcesRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            EstimateApplicationResourcesRequest.class, EstimateApplicationResourcesRequest.Builder.class);
        }

        /**
         * maybeForceBuilderInitialization's check has an empty body, so no nested field builder is
         * created eagerly; clusterInfoBuilder_ appears only when getClusterInfoFieldBuilder is
         * first called.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (EstimateApplicationResourcesRequest.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Resets all four fields to their defaults and discards clusterInfoBuilder_, so later
            // access to field 1 goes back to the plain clusterInfo_ path.
            super.clear();
            if (clusterInfoBuilder_ == null) {
                clusterInfo_ = null;
            } else {
                clusterInfo_ = null;
                clusterInfoBuilder_ = null;
            }
            applicationName_ = "";

            applicationID_ = "";

            durationMin_ = 0;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return EstimaterService.internal_static_EstimateApplicationResourcesRequest_descriptor;
        }

        @Override
        public EstimateApplicationResourcesRequest getDefaultInstanceForType() {
            return EstimateApplicationResourcesRequest.getDefaultInstance();
        }

        @Override
        public EstimateApplicationResourcesRequest build() {
            // Since isInitialized always returns true for this type, the exception branch is not
            // reached and build behaves like buildPartial.
            EstimateApplicationResourcesRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public EstimateApplicationResourcesRequest buildPartial() {
            // The new message takes the current values. When a nested builder is active, its built
            // message is used, because clusterInfo_ is null in that mode. Strings are handed over
            // in whichever form they are stored.
            EstimateApplicationResourcesRequest result = new EstimateApplicationResourcesRequest(this);
            if (clusterInfoBuilder_ == null) {
                result.clusterInfo_ = clusterInfo_;
            } else {
                result.clusterInfo_ = clusterInfoBuilder_.build();
            }
            result.applicationName_ = applicationName_;
            result.applicationID_ = applicationID_;
            result.durationMin_ = durationMin_;
            // onBuilt tells the builder infrastructure that a message was produced from the
            // current state.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Same-typed messages use the field-wise merge below; any other Message goes through
            // the superclass's reflective merge.
            if (other instanceof EstimateApplicationResourcesRequest) {
                return mergeFrom((EstimateApplicationResourcesRequest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Follows proto3 merge rules. A present clusterInfo is merged recursively, while non-empty
         * strings and a non-zero durationMin overwrite. Example: this builder has durationMin 30;
         * merging in 0 leaves 30, merging in 45 gives 45. An empty name in other never clears a
         * name already set.
         */
        public Builder mergeFrom(EstimateApplicationResourcesRequest other) {
            if (other == EstimateApplicationResourcesRequest.getDefaultInstance()) {
                return this;
            }
            if (other.hasClusterInfo()) {
                mergeClusterInfo(other.getClusterInfo());
            }
            if (!other.getApplicationName().isEmpty()) {
                // Copies the raw stored form, String or ByteString, avoiding a conversion;
                // getApplicationName above was only needed for the emptiness test.
                applicationName_ = other.applicationName_;
                onChanged();
            }
            if (!other.getApplicationID().isEmpty()) {
                applicationID_ = other.applicationID_;
                onChanged();
            }
            if (other.getDurationMin() != 0) {
                setDurationMin(other.getDurationMin());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            EstimateApplicationResourcesRequest parsedMessage = null;
            try {
                // On a parse error, the finally block still merges the fields read before the
                // failure, then the error is rethrown. The builder may therefore hold partial data
                // after an exception.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (EstimateApplicationResourcesRequest) e.getUnfinishedMessage();
                // unwrapIOException gives back the original IOException when the failure came from
                // the stream, rather than the protocol wrapper.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Field 1 lives either in clusterInfo_ or inside clusterInfoBuilder_, never both. Once the
         * field builder exists, clusterInfo_ is set to null and the builder becomes the only
         * source of the value.
         */
        private ClusterInfo clusterInfo_ = null;
        private SingleFieldBuilderV3<
                ClusterInfo, ClusterInfo.Builder, ClusterInfoOrBuilder> clusterInfoBuilder_;

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        @Override
        public boolean hasClusterInfo() {
            // Either storage counts as present, so merely calling getClusterInfoBuilder makes
            // hasClusterInfo return true, even if no field of the nested message was set.
            return clusterInfoBuilder_ != null || clusterInfo_ != null;
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        @Override
        public ClusterInfo getClusterInfo() {
            if (clusterInfoBuilder_ == null) {
                return clusterInfo_ == null ? ClusterInfo.getDefaultInstance() : clusterInfo_;
            } else {
                // In field-builder mode the current value comes from the nested builder,
                // reflecting any edits made through getClusterInfoBuilder.
                return clusterInfoBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        public Builder setClusterInfo(ClusterInfo value) {
            if (clusterInfoBuilder_ == null) {
                // Null is rejected in plain mode; field 1 is unset only through clearClusterInfo.
                if (value == null) {
                    throw new NullPointerException();
                }
                clusterInfo_ = value;
                onChanged();
            } else {
                clusterInfoBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        public Builder setClusterInfo(
                ClusterInfo.Builder builderForValue) {
            if (clusterInfoBuilder_ == null) {
                // The builder argument is built immediately, so later changes to that builder do
                // not reach this one.
                clusterInfo_ = builderForValue.build();
                onChanged();
            } else {
                clusterInfoBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        public Builder mergeClusterInfo(ClusterInfo value) {
            if (clusterInfoBuilder_ == null) {
                if (clusterInfo_ != null) {
                    // An existing value is merged with the new one field by field; with nothing
                    // set yet, value is stored as given.
                    clusterInfo_ =
                            ClusterInfo.newBuilder(clusterInfo_).mergeFrom(value).buildPartial();
                } else {
                    clusterInfo_ = value;
                }
                onChanged();
            } else {
                clusterInfoBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        public Builder clearClusterInfo() {
            // Both storage slots are emptied, so hasClusterInfo returns false again and the next
            // getClusterInfo returns the default instance.
            if (clusterInfoBuilder_ == null) {
                clusterInfo_ = null;
                onChanged();
            } else {
                clusterInfo_ = null;
                clusterInfoBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        public ClusterInfo.Builder getClusterInfoBuilder() {

            onChanged();
            // Switches field 1 into field-builder mode, so edits to the returned builder show up
            // in this builder's getters and in buildPartial.
            return getClusterInfoFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        @Override
        public ClusterInfoOrBuilder getClusterInfoOrBuilder() {
            // Returns the live nested builder in field-builder mode, avoiding a build; otherwise
            // the stored message or the default instance.
            if (clusterInfoBuilder_ != null) {
                return clusterInfoBuilder_.getMessageOrBuilder();
            } else {
                return clusterInfo_ == null ?
                        ClusterInfo.getDefaultInstance() : clusterInfo_;
            }
        }

        /**
         * <pre>
         * 集群信息，ip、密钥等
         * </pre>
         *
         * <code>.ClusterInfo clusterInfo = 1;</code>
         */
        private SingleFieldBuilderV3<
                ClusterInfo, ClusterInfo.Builder, ClusterInfoOrBuilder>
        getClusterInfoFieldBuilder() {
            // Created lazily, seeded with the current value and linked to this builder as parent.
            // clusterInfo_ is then nulled so that only one copy of the value exists.
            if (clusterInfoBuilder_ == null) {
                clusterInfoBuilder_ = new SingleFieldBuilderV3<
                        ClusterInfo, ClusterInfo.Builder, ClusterInfoOrBuilder>(
                        getClusterInfo(),
                        getParentForChildren(),
                        isClean());
                clusterInfo_ = null;
            }
            return clusterInfoBuilder_;
        }

        /**
         * Same String/ByteString dual storage as the message field, without volatile.
         */
        private Object applicationName_ = "";

        /**
         * <pre>
         * 应用程序名称
         * </pre>
         *
         * <code>string applicationName = 2;</code>
         */
        @Override
        public String getApplicationName() {
            Object ref = applicationName_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                applicationName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * 应用程序名称
         * </pre>
         *
         * <code>string applicationName = 2;</code>
         */
        @Override
        public ByteString
        getApplicationNameBytes() {
            Object ref = applicationName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                applicationName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * 应用程序名称
         * </pre>
         *
         * <code>string applicationName = 2;</code>
         */
        public Builder setApplicationName(
                String value) {
            // Null is rejected. An empty string is accepted but counts as unset, so it is not
            // serialized and is ignored by mergeFrom.
            if (value == null) {
                throw new NullPointerException();
            }

            applicationName_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 应用程序名称
         * </pre>
         *
         * <code>string applicationName = 2;</code>
         */
        public Builder clearApplicationName() {

            // Resets to the default instance's value, the empty string from the no-arg
            // constructor.
            applicationName_ = getDefaultInstance().getApplicationName();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 应用程序名称
         * </pre>
         *
         * <code>string applicationName = 2;</code>
         */
        public Builder setApplicationNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException on invalid UTF-8, so a bad
            // value fails here rather than when the message is parsed again later.
            checkByteStringIsUtf8(value);

            applicationName_ = value;
            onChanged();
            return this;
        }

        /**
         * Same dual storage and rules as applicationName_ above.
         */
        private Object applicationID_ = "";

        /**
         * <pre>
         * 唯一应用程序id
         * </pre>
         *
         * <code>string applicationID = 3;</code>
         */
        @Override
        public String getApplicationID() {
            Object ref = applicationID_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                applicationID_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * 唯一应用程序id
         * </pre>
         *
         * <code>string applicationID = 3;</code>
         */
        @Override
        public ByteString
        getApplicationIDBytes() {
            Object ref = applicationID_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                applicationID_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * 唯一应用程序id
         * </pre>
         *
         * <code>string applicationID = 3;</code>
         */
        public Builder setApplicationID(
                String value) {
            // Null is rejected; an empty string is stored but treated as unset on the wire and
            // during merges.
            if (value == null) {
                throw new NullPointerException();
            }

            applicationID_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 唯一应用程序id
         * </pre>
         *
         * <code>string applicationID = 3;</code>
         */
        public Builder clearApplicationID() {

            // Resets to the empty string held by the default instance.
            applicationID_ = getDefaultInstance().getApplicationID();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 唯一应用程序id
         * </pre>
         *
         * <code>string applicationID = 3;</code>
         */
        public Builder setApplicationIDBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 is rejected here, keeping the stored bytes decodable by
            // getApplicationID.
            checkByteStringIsUtf8(value);

            applicationID_ = value;
            onChanged();
            return this;
        }

        /**
         * Starts at zero, the proto3 default, which is also what clearDurationMin restores.
         */
        private int durationMin_;

        /**
         * <pre>
         * 应用运行目前时长，单位 minute
         * </pre>
         *
         * <code>int32 durationMin = 4;</code>
         */
        @Override
        public int getDurationMin() {
            return durationMin_;
        }

        /**
         * <pre>
         * 应用运行目前时长，单位 minute
         * </pre>
         *
         * <code>int32 durationMin = 4;</code>
         */
        public Builder setDurationMin(int value) {

            // Any int is accepted, including negative values. Setting 0 has the same wire effect
            // as clearing the field.
            durationMin_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 应用运行目前时长，单位 minute
         * </pre>
         *
         * <code>int32 durationMin = 4;</code>
         */
        public Builder clearDurationMin() {

            durationMin_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // The proto3 variant of the setter is used to match how this message parses unknown
            // fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:EstimateApplicationResourcesRequest)
    }

    // @@protoc_insertion_point(class_scope:EstimateApplicationResourcesRequest)
    private static final EstimateApplicationResourcesRequest DEFAULT_INSTANCE;

    static {
        // Built once with all defaults and shared. mergeFrom and toBuilder compare against it by
        // identity, and absent getters fall back to default instances like it.
        DEFAULT_INSTANCE = new EstimateApplicationResourcesRequest();
    }

    public static EstimateApplicationResourcesRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to the parsing constructor. AbstractParser adds the parseFrom entry points used
     * above, including the check that the parsed message is initialized.
     */
    private static final Parser<EstimateApplicationResourcesRequest> PARSER = new AbstractParser<EstimateApplicationResourcesRequest>() {
        @Override
        public EstimateApplicationResourcesRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new EstimateApplicationResourcesRequest(input, extensionRegistry);
        }
    };

    public static Parser<EstimateApplicationResourcesRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<EstimateApplicationResourcesRequest> getParserForType() {
        return PARSER;
    }

    @Override
    public EstimateApplicationResourcesRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}

/*
 * Defines the messages a cast channel exchanges. CastMessage carries a protocol version, source
 * and destination ids, a namespace, and a text or binary payload. DeviceAuthMessage wraps an
 * optional AuthChallenge, AuthResponse and AuthError, and SignatureAlgorithm is shared by the
 * challenge and the response. Each message type follows the same path: a private decoding
 * constructor behind PARSER reads fields by tag and records each present field as a bit in
 * bitField0_. A Builder collects values, checks required fields in build, and copies its state
 * into a new instance in buildPartial_2. The presence bits drive the has methods, writeTo,
 * getSerializedSize and isInitialized, and each type keeps a static default instance with no bits
 * set that stands for the empty message.
 */
package su.zenrorio.chromecast.api.v2;

import d.f.b.e_2;
import d.f.b.f_2;
import d.f.b.h_2;
import d.f.b.i_2;
import d.f.b.j_2;
import d.f.b.n;
import d.f.b.o;
import d.f.b.p;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the nested enum, message and interface types; the private constructor means it is
 * never instantiated and is only used for its static members.
 */
public final class CastChannel {
  private CastChannel() {}
  public static void registerAllExtensions(
      d.f.b.f_2 registry) {
  }

  /**
   * Signature schemes numbered 0 to 2 on the wire. getNumber returns the stored number, and
   * valueOf maps a number back to a constant, returning null for anything outside 0..2.
   * AuthResponse and AuthChallenge both decode their algorithm field through this enum.
   */
  public enum SignatureAlgorithm
      implements d.f.b.i_2.a_2 {
    /**
     * <code>UNSPECIFIED = 0;</code>
     */
    UNSPECIFIED(0, 0),
    /**
     * <code>RSASSA_PKCS1v15 = 1;</code>
     */
    RSASSA_PKCS1v15(1, 1),
    /**
     * <code>RSASSA_PSS = 2;</code>
     */
    RSASSA_PSS(2, 2),
    ;

    /**
     * <code>UNSPECIFIED = 0;</code>
     */
    public static final int UNSPECIFIED_VALUE = 0;
    /**
     * <code>RSASSA_PKCS1v15 = 1;</code>
     */
    public static final int RSASSA_PKCS1v15_VALUE = 1;
    /**
     * <code>RSASSA_PSS = 2;</code>
     */
    public static final int RSASSA_PSS_VALUE = 2;


    public final int getNumber() { return value; }

    /**
     * Returns null rather than throwing for an unlisted number such as 3. The AuthResponse and
     * AuthChallenge decoders rely on that null to keep the raw tag and number among unknown fields
     * instead of failing the parse.
     */
    public static SignatureAlgorithm valueOf(int value) {
      switch (value) {
        case 0: return UNSPECIFIED;
        case 1: return RSASSA_PKCS1v15;
        case 2: return RSASSA_PSS;
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant lookup object below, which gives the same answers as valueOf.
     */
    public static d.f.b.i_2.b_2<SignatureAlgorithm>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lookup object that delegates to valueOf, so an unknown number yields null here too. It is
     * created once, when the enum class initializes.
     */
    private static d.f.b.i_2.b_2<SignatureAlgorithm>
        internalValueMap =
          new d.f.b.i_2.b_2<SignatureAlgorithm>() {
            public SignatureAlgorithm findValueByNumber(int number) {
              return SignatureAlgorithm.valueOf(number);
            }
          };

    /**
     * Wire number returned by getNumber and written by writeTo; it comes from the second
     * constructor argument, which equals the number in each constant's declaration.
     */
    private final int value;

    private SignatureAlgorithm(int index, int value) {
      this.value = value;
    }
  }

  /**
   * Error report whose only field, errorType, is required. A message without errorType set fails
   * isInitialized, so the default instance, with no bits set, counts as uninitialized even though
   * getErrorType returns INTERNAL_ERROR on it.
   */
  public static final class AuthError extends
      d.f.b.h_2 implements
      AuthErrorOrBuilder {
    // Use AuthError.newBuilder() to construct.
    private AuthError(d.f.b.h_2.a_2 builder) {
      // Used only by buildPartial_2, which assigns the field values and presence bits after this
      // constructor returns; the unknown fields come from the builder at construction time.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Constructor for the default instance. It assigns c_2.i to unknownFields and leaves the other
     * fields unset until the static block at the end of the class calls initFields.
     */
    private AuthError(boolean noInit) { this.unknownFields = d.f.b.c_2.i; }

    /**
     * Assigned once in the static block. getDefaultInstance returns it, and Builder.mergeFrom
     * compares against it by identity to skip merging it.
     */
    private static final AuthError defaultInstance;
    public static AuthError getDefaultInstance() {
      return defaultInstance;
    }

    public AuthError getDefaultInstanceForType_2() {
      return defaultInstance;
    }

    private final d.f.b.c_2 unknownFields;
    /**
     * Decoding constructor behind PARSER. initFields sets the defaults first, then the loop reads
     * tags until it meets tag 0 or parseUnknownField returns false. Tags the switch does not name
     * go to parseUnknownField, which receives unknownFieldsStream, so unrecognized data can be
     * kept and written back later.
     */
    private AuthError(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      try {
        initFields();
        d.f.b.c_2.b_2 unknownFieldsOutput =
            d.f.b.c_2.k();
        e_2 unknownFieldsStream = e_2.h(unknownFieldsOutput);
        try {
          // Keeps the checked catch clauses below legal.
          if (false) {
            throw (j_2) null;
          }
          boolean done = false;
          while (!done) {
            // Tags follow the protocol buffer wire format: the field number shifted left three
            // bits, plus the wire type in the low three bits. Tag 0 means the input holds no more
            // fields.
            int tag = input.m();
            // The default branch comes before the numbered cases but is only taken for tags that
            // none of the cases match; case order does not matter in a Java switch.
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFieldsStream,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 8 is field 1 with wire type 0 (1 << 3 | 0), the varint-encoded errorType. If the
              // tag appears twice, the later recognized value overwrites the earlier one.
              case 8: {
                int rawValue = input.i();
                ErrorType value = ErrorType.valueOf(rawValue);
                if (value == null) {
                  // Unrecognized enum values are kept as unknown fields.
                  unknownFieldsStream.p(tag);
                  unknownFieldsStream.p(rawValue);
                } else {
                  // The presence bit is set only for a recognized number. An input whose only
                  // errorType is, say, 9 leaves hasErrorType false, so the parsed message fails
                  // isInitialized while the 9 survives in unknownFields.
                  bitField0_ |= 0x00000001;
                  errorType_ = value;
                }
                break;
              }
            }
          }
        } catch (d.f.b.j_2 e) {
          // Attaching the partly built message lets Builder.mergeFrom_2 merge whatever was decoded
          // before the failure, instead of losing it.
          e.i = this;
          throw e;
        } catch (IOException e) {
          // Other I/O failures are wrapped in a j_2 that carries the same message text and the
          // same attached partial message, so callers see one exception type.
          j_2 failure = new j_2(e.getMessage());
          failure.i = this;
          throw failure;
        } finally {
          try {
            if (false) {
              throw (IOException) null;
            }
            unknownFieldsStream.g();
          } catch (IOException e) {
            // A failed flush leaves the collected unknown fields as they are.
          } finally {
            // Placed in a nested finally so that the final field unknownFields is assigned on
            // every path, including after a thrown parse error. This leaves the partial message
            // attached to the exception in a readable state.
            this.unknownFields = unknownFieldsOutput.c();
          }
          makeExtensionsImmutable();
        }
      } catch (Throwable undeclared) {
        // rethrow passes the original Throwable through unchanged, checked or not, without the
        // constructor declaring it; nothing is wrapped a second time here.
        throw rethrow(undeclared);
      }
    }
    /**
     * Builds messages through the decoding constructor. parsePartialFrom never consults
     * isInitialized, so a message missing errorType can come back from it, and each static
     * parseFrom overload in this class forwards to this object.
     */
    public static p<AuthError> PARSER =
        new d.f.b.b_2<AuthError>() {
      public AuthError parsePartialFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return new AuthError(input, extensionRegistry);
      }
    };

    @Override
    public p<AuthError> getParserForType() {
      return PARSER;
    }

    /**
     * Error kinds numbered 0 to 2. INTERNAL_ERROR doubles as the value getErrorType reports when
     * nothing was set, so only hasErrorType tells a real INTERNAL_ERROR from an absent field.
     */
    public enum ErrorType
        implements d.f.b.i_2.a_2 {
      /**
       * <code>INTERNAL_ERROR = 0;</code>
       */
      INTERNAL_ERROR(0, 0),
      /**
       * <code>NO_TLS = 1;</code>
       */
      NO_TLS(1, 1),
      /**
       * <code>SIGNATURE_ALGORITHM_UNAVAILABLE = 2;</code>
       */
      SIGNATURE_ALGORITHM_UNAVAILABLE(2, 2),
      ;

      /**
       * <code>INTERNAL_ERROR = 0;</code>
       */
      public static final int INTERNAL_ERROR_VALUE = 0;
      /**
       * <code>NO_TLS = 1;</code>
       */
      public static final int NO_TLS_VALUE = 1;
      /**
       * <code>SIGNATURE_ALGORITHM_UNAVAILABLE = 2;</code>
       */
      public static final int SIGNATURE_ALGORITHM_UNAVAILABLE_VALUE = 2;


      public final int getNumber() { return value; }

      /**
       * Unknown numbers, such as 3, yield null; the AuthError decoder then stores the tag and the
       * raw number among unknown fields instead of setting errorType.
       */
      public static ErrorType valueOf(int value) {
        switch (value) {
          case 0: return INTERNAL_ERROR;
          case 1: return NO_TLS;
          case 2: return SIGNATURE_ALGORITHM_UNAVAILABLE;
          default: return null;
        }
      }

      public static d.f.b.i_2.b_2<ErrorType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Number lookup for ErrorType that delegates to valueOf, created once when the enum
       * initializes.
       */
      private static d.f.b.i_2.b_2<ErrorType>
          internalValueMap =
            new d.f.b.i_2.b_2<ErrorType>() {
              public ErrorType findValueByNumber(int number) {
                return ErrorType.valueOf(number);
              }
            };

      private final int value;

      private ErrorType(int index, int value) {
        this.value = value;
      }
    }

    /**
     * Bit 0x1 records that errorType was read from input or copied from a builder that had it set.
     * getErrorType alone cannot tell, because the default is a real constant.
     */
    private int bitField0_;
    public static final int ERROR_TYPE_FIELD_NUMBER = 1;
    private ErrorType errorType_;
    public boolean hasErrorType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public ErrorType getErrorType() {
      return errorType_;
    }

    /**
     * Runs before decoding and on the default instance. INTERNAL_ERROR is what getErrorType
     * returns while hasErrorType is false.
     */
    private void initFields() {
      errorType_ = ErrorType.INTERNAL_ERROR;
    }
    /**
     * Three states: -1 not yet computed, 0 a required field is missing, 1 complete. The first call
     * fills the cache and later calls return it directly.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // errorType is the only required field, so an AuthError decoded without a recognized tag 8
      // is reported uninitialized and the answer is cached as 0.
      if (!hasErrorType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(d.f.b.e_2 output) {
      // The returned size is discarded here; the call only makes sure memoizedSerializedSize is
      // filled before any bytes are written.
      getSerializedSize();
      // Only fields whose presence bit is set are written, so an unset errorType never reaches the
      // wire even though errorType_ holds INTERNAL_ERROR.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.l(1, errorType_.getNumber());
      }
      // Unknown fields kept from parsing, such as an unrecognized error number, are written after
      // the known field, so they survive a decode and re-encode.
      output.o(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Adds e_2.c of the error number when bit 0x1 is set, plus unknownFields.size(). The cached
     * value is never reset, so the first computed size holds for the life of the instance.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += d.f.b.e_2
          .c(1, errorType_.getNumber());
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace() {
      return super.writeReplace();
    }

    /**
     * The static parseFrom and parseDelimitedFrom overloads differ only in the source they read
     * and whether they pass an extension registry; all of them forward to PARSER.
     */
    public static AuthError parseFrom(
        d.f.b.c_2 data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static AuthError parseFrom(
        d.f.b.c_2 data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthError parseFrom(byte[] data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static AuthError parseFrom(
        byte[] data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthError parseFrom(java.io.InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input);
    }
    public static AuthError parseFrom(
        java.io.InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static AuthError parseDelimitedFrom(java.io.InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AuthError parseDelimitedFrom(
        java.io.InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * This overload and the next one read a d_2 directly and, unlike the others, declare no
     * checked exception.
     */
    public static AuthError parseFrom(
        d.f.b.d_2 input) {
      return PARSER.parseFrom(input);
    }
    public static AuthError parseFrom(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * newBuilder(prototype) and toBuilder start from an empty Builder and merge the prototype in,
     * so only the fields the prototype marks as present are copied over.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(AuthError prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * The cast to T is unchecked, and at each call site T is inferred as RuntimeException. Any
     * Throwable, including a checked j_2 or IOException, therefore reaches the caller unwrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * Mutable accumulator for AuthError. Its bitField0_ uses the same bit 0x1 as the message, and
     * build refuses to return a message without errorType.
     */
    public static final class Builder extends
        d.f.b.h_2.a_2 implements
        AuthErrorOrBuilder {

      private int bitField0_;
      private ErrorType errorType_ = ErrorType.INTERNAL_ERROR;
      public boolean hasErrorType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public ErrorType getErrorType() {
        return errorType_;
      }
      /**
       * Rejects null, so a present errorType is always a real enum constant. The setter returns
       * the builder so calls can be chained.
       */
      public Builder setErrorType(ErrorType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        errorType_ = value;

        return this;
      }
      /**
       * Drops the presence bit and restores INTERNAL_ERROR, so getErrorType after a clear matches
       * a fresh builder.
       */
      public Builder clearErrorType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        errorType_ = ErrorType.INTERNAL_ERROR;
        return this;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      @Override
      public n.a_2 clear_2() {
        return clear();
      }

      @Override
      public Builder clear() {
        super.clear();
        errorType_ = ErrorType.INTERNAL_ERROR;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      @Override
      public h_2.a_2 clone_4() {
        return clone_3();
      }

      @Override
      public n.a_2 clone_2() {
        return clone_3();
      }

      @Override
      public Object clone() {
        return clone_3();
      }

      /**
       * Copies by building a partial message from the current state and merging it into a new
       * builder. The other clone entry points above all route here, so every clone keeps the
       * presence bit.
       */
      @Override
      public Builder clone_3() {
        return create().mergeFrom(buildPartial_2());
      }

      @Override
      public n getDefaultInstanceForType_2() {
        return getDefaultInstanceForType();
      }

      @Override
      public AuthError getDefaultInstanceForType() {
        return AuthError.getDefaultInstance();
      }

      /**
       * Checks required fields on the built result. For example, a builder that never had
       * setErrorType called fails here, while buildPartial_2 would return the incomplete message.
       */
      @Override
      public AuthError build() {
        AuthError result = buildPartial_2();
        if (!result.isInitialized()) {
          throw d.f.b.a_2.a_3.newUninitializedMessageException(result);
        }
        return result;
      }

      public n buildPartial() {
        return buildPartial_2();
      }

      /**
       * Copies the presence bit and the value into a fresh AuthError. The value is copied even
       * when unset, so getErrorType on the result returns whatever the builder held,
       * INTERNAL_ERROR by default.
       */
      public AuthError buildPartial_2() {
        AuthError result = new AuthError(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.errorType_ = errorType_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      @Override
      public h_2.a_2 mergeFrom(h_2 other) {
        return mergeFrom((AuthError) other);
      }

      /**
       * A field present in other overwrites the builder's value, and absent fields leave the
       * builder untouched. The identity check skips the default instance, which has nothing set.
       */
      public Builder mergeFrom(AuthError other) {
        if (other == AuthError.getDefaultInstance()) return this;
        if (other.hasErrorType()) {
          setErrorType(other.getErrorType());
        }
        // Unknown fields from other are combined with the builder's own through b, after the known
        // fields have been merged.
        this.setUnknownFields(
            this.getUnknownFields().b(other.unknownFields));
        return this;
      }

      /**
       * Applies the same rule as the message's isInitialized, but evaluates it on every call
       * without caching, because builder fields can still change.
       */
      public final boolean isInitialized() {
        if (!hasErrorType()) {
          return false;
        }
        return true;
      }

      @Override
      public n.a_2 mergeFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return mergeFrom_2(input, extensionRegistry);
      }

      /**
       * Parses a whole AuthError and merges it into this builder. If parsing fails with j_2, the
       * finally block still merges the partial message the decoding constructor attached, so
       * fields decoded before the error are kept while the exception continues.
       */
      @Override
      public Builder mergeFrom_2(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        try {
          AuthError parsedMessage = null;
          try {
            // Keeps the checked catch clause below legal.
            if (false) {
              throw (j_2) null;
            }
            parsedMessage = AuthError.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (d.f.b.j_2 e) {
            // e.i was set to the half-built message by the decoding constructor's catch blocks, so
            // it is never null on this path.
            parsedMessage = (AuthError) e.i;
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

    static {
      // Built with the no-init constructor, then given defaults. bitField0_ stays 0, so
      // hasErrorType on the default instance returns false.
      defaultInstance = new AuthError(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by AuthError and its Builder, so code can inspect either one the same
   * way without building a message.
   */
  public interface AuthErrorOrBuilder
      extends d.f.b.o {

    n getDefaultInstanceForType_2();

    boolean hasErrorType();
    AuthError.ErrorType getErrorType();

    @Override
    boolean isInitialized();
  }

  /**
   * Answer to a challenge. The signature and client certificate are required, the intermediate
   * certificates form a list of any length, and the signature algorithm is optional and reads as
   * RSASSA_PKCS1v15 when absent.
   */
  public static final class AuthResponse extends
      d.f.b.h_2 implements
      AuthResponseOrBuilder {
    // Use AuthResponse.newBuilder() to construct.
    private AuthResponse(d.f.b.h_2.a_2 builder) {
      // Used by buildPartial_2 only; that method fills in the fields, the list and the presence
      // bits once this constructor returns.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Default-instance constructor; the static block calls initFields on the result afterwards.
     */
    private AuthResponse(boolean noInit) { this.unknownFields = d.f.b.c_2.i; }

    private static final AuthResponse defaultInstance;
    public static AuthResponse getDefaultInstance() {
      return defaultInstance;
    }

    public AuthResponse getDefaultInstanceForType_2() {
      return defaultInstance;
    }

    private final d.f.b.c_2 unknownFields;
    /**
     * Decoding constructor behind PARSER. It follows the same loop as AuthError's, but also builds
     * the certificate list as entries arrive.
     */
    private AuthResponse(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      try {
        initFields();
        // Local to decoding: bit 0x4 here means intermediateCertificate_ has been swapped for a
        // private ArrayList. It is unrelated to bit 0x4 of bitField0_, which marks the signature
        // algorithm.
        int mutable_bitField0_ = 0;
        d.f.b.c_2.b_2 unknownFieldsOutput =
            d.f.b.c_2.k();
        e_2 unknownFieldsStream = e_2.h(unknownFieldsOutput);
        try {
          // Keeps the checked catch clauses below legal.
          if (false) {
            throw (j_2) null;
          }
          boolean done = false;
          while (!done) {
            int tag = input.m();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFieldsStream,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 10 is field 1 with wire type 2 (1 << 3 | 2): the signature bytes. A later
              // occurrence replaces an earlier one.
              case 10: {
                bitField0_ |= 0x00000001;
                signature_ = input.d();
                break;
              }
              // 18 is field 2, length-delimited (2 << 3 | 2): the client certificate, which is
              // also replaced by any later occurrence.
              case 18: {
                bitField0_ |= 0x00000002;
                clientAuthCertificate_ = input.d();
                break;
              }
              // 26 is field 3, length-delimited (3 << 3 | 2). Each occurrence appends one
              // certificate, so three tags 26 yield a list of three in input order.
              case 26: {
                // The first entry replaces the shared empty list from initFields with a new
                // ArrayList; later entries reuse that list.
                if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                  intermediateCertificate_ = new ArrayList<>();
                  mutable_bitField0_ |= 0x00000004;
                }
                intermediateCertificate_.add(input.d());
                break;
              }
              // 32 is field 4 as a varint (4 << 3 | 0), the signature algorithm number.
              case 32: {
                int rawValue = input.i();
                SignatureAlgorithm value = SignatureAlgorithm.valueOf(rawValue);
                if (value == null) {
                  // Unrecognized enum values are kept as unknown fields.
                  unknownFieldsStream.p(tag);
                  unknownFieldsStream.p(rawValue);
                } else {
                  // A recognized algorithm sets message bit 0x4. For example, 2 yields RSASSA_PSS,
                  // while 5 goes to unknown fields and leaves hasSignatureAlgorithm false.
                  bitField0_ |= 0x00000004;
                  signatureAlgorithm_ = value;
                }
                break;
              }
            }
          }
        } catch (d.f.b.j_2 e) {
          e.i = this;
          throw e;
        } catch (IOException e) {
          j_2 failure = new j_2(e.getMessage());
          failure.i = this;
          throw failure;
        } finally {
          // The list is made read-only in the finally block, so even a message attached to a parse
          // error exposes no modifiable list.
          if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
            intermediateCertificate_ = Collections.unmodifiableList(intermediateCertificate_);
          }
          try {
            if (false) {
              throw (IOException) null;
            }
            unknownFieldsStream.g();
          } catch (IOException e) {
            // A failed flush leaves the collected unknown fields as they are.
          } finally {
            this.unknownFields = unknownFieldsOutput.c();
          }
          makeExtensionsImmutable();
        }
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    }
    /**
     * Parser whose parsePartialFrom runs the decoding constructor without checking that the
     * signature and client certificate are present.
     */
    public static p<AuthResponse> PARSER =
        new d.f.b.b_2<AuthResponse>() {
      public AuthResponse parsePartialFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return new AuthResponse(input, extensionRegistry);
      }
    };

    @Override
    public p<AuthResponse> getParserForType() {
      return PARSER;
    }

    /**
     * Message bits: 0x1 signature, 0x2 client certificate, 0x4 signature algorithm. The
     * certificate list has no bit and counts as present whenever it is non-empty.
     */
    private int bitField0_;
    public static final int SIGNATURE_FIELD_NUMBER = 1;
    private d.f.b.c_2 signature_;
    public boolean hasSignature() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public d.f.b.c_2 getSignature() {
      return signature_;
    }

    public static final int CLIENT_AUTH_CERTIFICATE_FIELD_NUMBER = 2;
    private d.f.b.c_2 clientAuthCertificate_;
    public boolean hasClientAuthCertificate() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public d.f.b.c_2 getClientAuthCertificate() {
      return clientAuthCertificate_;
    }

    public static final int INTERMEDIATE_CERTIFICATE_FIELD_NUMBER = 3;
    private List<d.f.b.c_2> intermediateCertificate_;
    /**
     * Returns the stored list itself. After decoding it is either the shared empty list or a
     * read-only wrapper; after buildPartial_2 it is the builder's list, which the builder has made
     * read-only or adopted from another message.
     */
    public List<d.f.b.c_2>
        getIntermediateCertificateList() {
      return intermediateCertificate_;
    }
    public int getIntermediateCertificateCount() {
      return intermediateCertificate_.size();
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus one, as List.get
     * does.
     */
    public d.f.b.c_2 getIntermediateCertificate(int index) {
      return intermediateCertificate_.get(index);
    }

    public static final int SIGNATURE_ALGORITHM_FIELD_NUMBER = 4;
    private SignatureAlgorithm signatureAlgorithm_;
    public boolean hasSignatureAlgorithm() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public SignatureAlgorithm getSignatureAlgorithm() {
      return signatureAlgorithm_;
    }

    /**
     * Defaults: c_2.i for both byte fields, an empty list, and RSASSA_PKCS1v15 rather than
     * UNSPECIFIED for the algorithm.
     */
    private void initFields() {
      signature_ = d.f.b.c_2.i;
      clientAuthCertificate_ = d.f.b.c_2.i;
      intermediateCertificate_ = Collections.emptyList();
      signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;
    }
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // Only the signature and the client certificate are required; neither the certificate list
      // nor the algorithm is checked.
      if (!hasSignature()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasClientAuthCertificate()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(d.f.b.e_2 output) {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.k(1, signature_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.k(2, clientAuthCertificate_);
      }
      // Each certificate is written as its own field-3 entry in list order, after fields 1 and 2
      // and before field 4, so the output keeps field-number order.
      for (int i = 0; i < intermediateCertificate_.size(); i++) {
        output.k(3, intermediateCertificate_.get(i));
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.l(4, signatureAlgorithm_.getNumber());
      }
      output.o(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += d.f.b.e_2
          .b(1, signature_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += d.f.b.e_2
          .b(2, clientAuthCertificate_);
      }
      {
        // For each entry the certificate's own size plus e_2.e of that size is added; the tag
        // bytes are counted afterwards.
        int dataSize = 0;
        for (int i = 0; i < intermediateCertificate_.size(); i++) {
          d.f.b.c_2 certificate = intermediateCertificate_.get(i);
          dataSize += d.f.b.e_2.e(certificate.size()) + certificate.size();
        }
        // For example, two certificates add 2 more bytes below; tag 26 is below 128, so each tag
        // fits in a single byte.
        size += dataSize;
        // One tag byte per repeated entry.
        size += 1 * getIntermediateCertificateList().size();
      }
      // Like writeTo, this counts the algorithm only when bit 0x4 is set, so a default
      // RSASSA_PKCS1v15 adds nothing.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += d.f.b.e_2
          .c(4, signatureAlgorithm_.getNumber());
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace() {
      return super.writeReplace();
    }

    /**
     * Static entry points for every input form; each forwards to PARSER, and the ones with a
     * registry pass it through.
     */
    public static AuthResponse parseFrom(
        d.f.b.c_2 data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static AuthResponse parseFrom(
        d.f.b.c_2 data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthResponse parseFrom(byte[] data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static AuthResponse parseFrom(
        byte[] data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthResponse parseFrom(InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input);
    }
    public static AuthResponse parseFrom(
        InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static AuthResponse parseDelimitedFrom(InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AuthResponse parseDelimitedFrom(
        InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static AuthResponse parseFrom(
        d.f.b.d_2 input) {
      return PARSER.parseFrom(input);
    }
    public static AuthResponse parseFrom(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * toBuilder merges this message into a new builder, so the builder adopts the certificate list
     * and copies it only if it is later changed.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(AuthResponse prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * Accumulates AuthResponse fields. Setters reject null and set a presence bit, and the
     * certificate list is copied before its first change, so a list shared with a built message is
     * not changed through the builder.
     */
    public static final class Builder extends
        d.f.b.h_2.a_2 implements
        AuthResponseOrBuilder {

      // In the builder, bit 0x4 marks a private mutable certificate list and
      // bit 0x8 marks the signature algorithm.
      private int bitField0_;

      private d.f.b.c_2 signature_ = d.f.b.c_2.i;
      public boolean hasSignature() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public d.f.b.c_2 getSignature() {
        return signature_;
      }
      /**
       * Rejects null and sets bit 0x1; the given value is stored as is.
       */
      public Builder setSignature(d.f.b.c_2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        signature_ = value;

        return this;
      }
      /**
       * Clears bit 0x1 and restores the signature held by the default instance, the c_2.i that
       * initFields assigned.
       */
      public Builder clearSignature() {
        bitField0_ = (bitField0_ & ~0x00000001);
        signature_ = getDefaultInstance().getSignature();

        return this;
      }

      private d.f.b.c_2 clientAuthCertificate_ = d.f.b.c_2.i;
      public boolean hasClientAuthCertificate() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public d.f.b.c_2 getClientAuthCertificate() {
        return clientAuthCertificate_;
      }
      /**
       * Sets bit 0x2 after the null check; setting this and setSignature is enough for build to
       * succeed.
       */
      public Builder setClientAuthCertificate(d.f.b.c_2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        clientAuthCertificate_ = value;

        return this;
      }
      /**
       * Restores the default instance's client certificate and drops bit 0x2, so build will fail
       * until it is set again.
       */
      public Builder clearClientAuthCertificate() {
        bitField0_ = (bitField0_ & ~0x00000002);
        clientAuthCertificate_ = getDefaultInstance().getClientAuthCertificate();

        return this;
      }

      /**
       * Starts as the shared empty list from Collections.emptyList(); bit 0x4 tells whether it has
       * already become this builder's own ArrayList.
       */
      private List<d.f.b.c_2> intermediateCertificate_ = Collections.emptyList();
      /**
       * Copy-on-write: the first change copies the current contents into a new ArrayList and sets
       * 0x4. A list adopted from another message, or handed to a built one, is left untouched.
       */
      private void ensureIntermediateCertificateIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          intermediateCertificate_ = new ArrayList<>(intermediateCertificate_);
          bitField0_ |= 0x00000004;
        }
      }
      /**
       * Callers get a read-only view, so changes have to go through the set and add methods and
       * the copy rule holds.
       */
      public List<d.f.b.c_2>
          getIntermediateCertificateList() {
        return Collections.unmodifiableList(intermediateCertificate_);
      }
      public int getIntermediateCertificateCount() {
        return intermediateCertificate_.size();
      }
      public d.f.b.c_2 getIntermediateCertificate(int index) {
        return intermediateCertificate_.get(index);
      }
      /**
       * The index must lie within the current list; the copy is made first, then ArrayList.set
       * throws for any index outside the list, including on an empty one.
       */
      public Builder setIntermediateCertificate(
          int index, d.f.b.c_2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureIntermediateCertificateIsMutable();
        intermediateCertificate_.set(index, value);

        return this;
      }
      /**
       * Rejects null, makes the list private to this builder, then appends, so two adds on a fresh
       * builder give a list of two.
       */
      public Builder addIntermediateCertificate(d.f.b.c_2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureIntermediateCertificateIsMutable();
        intermediateCertificate_.add(value);

        return this;
      }
      /**
       * Makes the list mutable first, then hands it and the values to a_3.addAll; unlike the
       * single-value methods, this one does not check the values for null itself.
       */
      public Builder addAllIntermediateCertificate(
          Iterable<? extends d.f.b.c_2> values) {
        ensureIntermediateCertificateIsMutable();
        d.f.b.a_2.a_3.addAll(values, intermediateCertificate_);

        return this;
      }
      /**
       * Goes back to the shared empty list and clears 0x4, so the next add copies again into a new
       * ArrayList.
       */
      public Builder clearIntermediateCertificate() {
        intermediateCertificate_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);

        return this;
      }

      /**
       * Defaults to RSASSA_PKCS1v15, the same value initFields gives the message, so an unset
       * algorithm reads the same on both sides.
       */
      private SignatureAlgorithm signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;
      public boolean hasSignatureAlgorithm() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm_;
      }
      /**
       * Rejects null and marks the algorithm present with builder bit 0x8.
       */
      public Builder setSignatureAlgorithm(SignatureAlgorithm value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000008;
        signatureAlgorithm_ = value;

        return this;
      }
      /**
       * Clears bit 0x8 and returns to RSASSA_PKCS1v15; buildPartial_2 will then leave message bit
       * 0x4 unset.
       */
      public Builder clearSignatureAlgorithm() {
        bitField0_ = (bitField0_ & ~0x00000008);
        signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;

        return this;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      @Override
      public n.a_2 clear_2() {
        return clear();
      }

      @Override
      public Builder clear() {
        super.clear();
        signature_ = d.f.b.c_2.i;
        bitField0_ = (bitField0_ & ~0x00000001);
        clientAuthCertificate_ = d.f.b.c_2.i;
        bitField0_ = (bitField0_ & ~0x00000002);
        intermediateCertificate_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      @Override
      public h_2.a_2 clone_4() {
        return clone_3();
      }

      @Override
      public n.a_2 clone_2() {
        return clone_3();
      }

      @Override
      public Object clone() {
        return clone_3();
      }

      @Override
      public Builder clone_3() {
        return create().mergeFrom(buildPartial_2());
      }

      @Override
      public n getDefaultInstanceForType_2() {
        return getDefaultInstanceForType();
      }

      @Override
      public AuthResponse getDefaultInstanceForType() {
        return AuthResponse.getDefaultInstance();
      }

      @Override
      public AuthResponse build() {
        AuthResponse result = buildPartial_2();
        if (!result.isInitialized()) {
          throw d.f.b.a_2.a_3.newUninitializedMessageException(result);
        }
        return result;
      }

      public n buildPartial() {
        return buildPartial_2();
      }

      /**
       * Example: a builder with signature, certificate, two intermediates and an algorithm set
       * holds bits 0xF, and the result gets 0x1 | 0x2 | 0x4 = 0x7, where 0x4 now comes from
       * builder bit 0x8.
       */
      public AuthResponse buildPartial_2() {
        AuthResponse result = new AuthResponse(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.signature_ = signature_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.clientAuthCertificate_ = clientAuthCertificate_;
        // Making the list read-only and clearing builder bit 0x4 lets message and builder share
        // one list until the builder next changes it, at which point
        // ensureIntermediateCertificateIsMutable copies it. The earlier value captured in
        // from_bitField0_ is not affected.
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          intermediateCertificate_ = Collections.unmodifiableList(intermediateCertificate_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.intermediateCertificate_ = intermediateCertificate_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000004;
        }
        result.signatureAlgorithm_ = signatureAlgorithm_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      @Override
      public h_2.a_2 mergeFrom(h_2 other) {
        return mergeFrom((AuthResponse) other);
      }

      /**
       * The singular fields present in other overwrite the builder's values; the identity test
       * skips the default instance.
       */
      public Builder mergeFrom(AuthResponse other) {
        if (other == AuthResponse.getDefaultInstance()) return this;
        if (other.hasSignature()) {
          setSignature(other.getSignature());
        }
        if (other.hasClientAuthCertificate()) {
          setClientAuthCertificate(other.getClientAuthCertificate());
        }
        // Certificates are appended, not replaced: merging a message with [A] into a builder
        // holding [B] yields [B, A]. An empty builder adopts other's list directly and clears 0x4,
        // so a later change copies it first.
        if (!other.intermediateCertificate_.isEmpty()) {
          if (intermediateCertificate_.isEmpty()) {
            intermediateCertificate_ = other.intermediateCertificate_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureIntermediateCertificateIsMutable();
            intermediateCertificate_.addAll(other.intermediateCertificate_);
          }
        }
        if (other.hasSignatureAlgorithm()) {
          setSignatureAlgorithm(other.getSignatureAlgorithm());
        }
        this.setUnknownFields(
            this.getUnknownFields().b(other.unknownFields));
        return this;
      }

      /**
       * Evaluated on every call from the live presence bits, with the same two required fields as
       * the message.
       */
      public final boolean isInitialized() {
        if (!hasSignature()) {
          return false;
        }
        if (!hasClientAuthCertificate()) {
          return false;
        }
        return true;
      }

      @Override
      public n.a_2 mergeFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return mergeFrom_2(input, extensionRegistry);
      }

      @Override
      public Builder mergeFrom_2(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        try {
          AuthResponse parsedMessage = null;
          try {
            // Keeps the checked catch clause below legal.
            if (false) {
              throw (j_2) null;
            }
            parsedMessage = AuthResponse.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (d.f.b.j_2 e) {
            parsedMessage = (AuthResponse) e.i;
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

    static {
      // The default instance keeps bitField0_ at 0 and an empty list, so it fails isInitialized
      // and writes no known fields.
      defaultInstance = new AuthResponse(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read side shared by AuthResponse and its Builder, covering the three singular fields and the
   * certificate list.
   */
  public interface AuthResponseOrBuilder
      extends d.f.b.o {

    d.f.b.c_2 getClientAuthCertificate();

    n getDefaultInstanceForType_2();

    d.f.b.c_2 getIntermediateCertificate(int index);

    int getIntermediateCertificateCount();

    List<d.f.b.c_2> getIntermediateCertificateList();

    d.f.b.c_2 getSignature();

    SignatureAlgorithm getSignatureAlgorithm();

    boolean hasClientAuthCertificate();

    boolean hasSignature();

    boolean hasSignatureAlgorithm();

    @Override
    boolean isInitialized();
  }

  /**
   * Challenge with one optional field, signatureAlgorithm. Since it has no required fields,
   * isInitialized always returns true and build never fails the check.
   */
  public static final class AuthChallenge extends
      d.f.b.h_2 implements
      AuthChallengeOrBuilder {
    // Use AuthChallenge.newBuilder() to construct.
    private AuthChallenge(d.f.b.h_2.a_2 builder) {
      // Used by buildPartial_2, which sets the algorithm and its bit afterwards.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private AuthChallenge(boolean noInit) { this.unknownFields = d.f.b.c_2.i; }

    private static final AuthChallenge defaultInstance;
    public static AuthChallenge getDefaultInstance() {
      return defaultInstance;
    }

    public AuthChallenge getDefaultInstanceForType_2() {
      return defaultInstance;
    }

    private final d.f.b.c_2 unknownFields;
    /**
     * Decoding constructor behind PARSER; it follows the same loop as the other messages with a
     * single known tag.
     */
    private AuthChallenge(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      try {
        initFields();
        d.f.b.c_2.b_2 unknownFieldsOutput =
            d.f.b.c_2.k();
        e_2 unknownFieldsStream = e_2.h(unknownFieldsOutput);
        try {
          // Keeps the checked catch clauses below legal.
          if (false) {
            throw (j_2) null;
          }
          boolean done = false;
          while (!done) {
            int tag = input.m();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFieldsStream,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 8 is field 1 as a varint. For example, raw 1 selects RSASSA_PKCS1v15 and sets bit
              // 0x1, while raw 9 is kept among unknown fields and leaves the bit clear.
              case 8: {
                int rawValue = input.i();
                SignatureAlgorithm value = SignatureAlgorithm.valueOf(rawValue);
                if (value == null) {
                  // Unrecognized enum values are kept as unknown fields.
                  unknownFieldsStream.p(tag);
                  unknownFieldsStream.p(rawValue);
                } else {
                  bitField0_ |= 0x00000001;
                  signatureAlgorithm_ = value;
                }
                break;
              }
            }
          }
        } catch (d.f.b.j_2 e) {
          e.i = this;
          throw e;
        } catch (IOException e) {
          j_2 failure = new j_2(e.getMessage());
          failure.i = this;
          throw failure;
        } finally {
          try {
            if (false) {
              throw (IOException) null;
            }
            unknownFieldsStream.g();
          } catch (IOException e) {
            // A failed flush leaves the collected unknown fields as they are.
          } finally {
            this.unknownFields = unknownFieldsOutput.c();
          }
          makeExtensionsImmutable();
        }
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    }
    public static p<AuthChallenge> PARSER =
        new d.f.b.b_2<AuthChallenge>() {
      public AuthChallenge parsePartialFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return new AuthChallenge(input, extensionRegistry);
      }
    };

    @Override
    public p<AuthChallenge> getParserForType() {
      return PARSER;
    }

    /**
     * Bit 0x1 marks signatureAlgorithm as explicitly present.
     */
    private int bitField0_;
    public static final int SIGNATURE_ALGORITHM_FIELD_NUMBER = 1;
    private SignatureAlgorithm signatureAlgorithm_;
    public boolean hasSignatureAlgorithm() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public SignatureAlgorithm getSignatureAlgorithm() {
      return signatureAlgorithm_;
    }

    /**
     * Default RSASSA_PKCS1v15 is what getSignatureAlgorithm returns on the default instance and on
     * any message decoded without tag 8.
     */
    private void initFields() {
      signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;
    }
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // There are no required fields, so the first call stores 1 and every call returns true.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(d.f.b.e_2 output) {
      getSerializedSize();
      // An unset algorithm is omitted from the output, though getSignatureAlgorithm still reports
      // RSASSA_PKCS1v15.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.l(1, signatureAlgorithm_.getNumber());
      }
      output.o(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Counts e_2.c of the algorithm number only when bit 0x1 is set; otherwise the size is just
      // that of the unknown fields.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += d.f.b.e_2
          .c(1, signatureAlgorithm_.getNumber());
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace() {
      return super.writeReplace();
    }

    /**
     * Parse entry points for AuthChallenge; each delegates to PARSER with or without an extension
     * registry.
     */
    public static AuthChallenge parseFrom(
        d.f.b.c_2 data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static AuthChallenge parseFrom(
        d.f.b.c_2 data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthChallenge parseFrom(byte[] data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static AuthChallenge parseFrom(
        byte[] data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AuthChallenge parseFrom(java.io.InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input);
    }
    public static AuthChallenge parseFrom(
        java.io.InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static AuthChallenge parseDelimitedFrom(java.io.InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AuthChallenge parseDelimitedFrom(
        java.io.InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static AuthChallenge parseFrom(
        d.f.b.d_2 input) {
      return PARSER.parseFrom(input);
    }
    public static AuthChallenge parseFrom(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * The prototype variants copy only the algorithm, and only when it is marked present, plus
     * unknown fields.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(AuthChallenge prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * Builder for AuthChallenge holding one field and one presence bit; build and buildPartial_2
     * give the same result because the check cannot fail.
     */
    public static final class Builder extends
        d.f.b.h_2.a_2 implements
        AuthChallengeOrBuilder {

      private int bitField0_;
      private SignatureAlgorithm signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;
      public boolean hasSignatureAlgorithm() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm_;
      }
      /**
       * Rejects null; bit 0x1 carries over to the message in buildPartial_2.
       */
      public Builder setSignatureAlgorithm(SignatureAlgorithm value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        signatureAlgorithm_ = value;

        return this;
      }
      /**
       * Returns to the default algorithm and clears the bit, so the built message omits field 1.
       */
      public Builder clearSignatureAlgorithm() {
        bitField0_ = (bitField0_ & ~0x00000001);
        signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;

        return this;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      @Override
      public n.a_2 clear_2() {
        return clear();
      }

      @Override
      public Builder clear() {
        super.clear();
        signatureAlgorithm_ = SignatureAlgorithm.RSASSA_PKCS1v15;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      @Override
      public h_2.a_2 clone_4() {
        return clone_3();
      }

      @Override
      public n.a_2 clone_2() {
        return clone_3();
      }

      @Override
      public Object clone() {
        return clone_3();
      }

      @Override
      public Builder clone_3() {
        return create().mergeFrom(buildPartial_2());
      }

      @Override
      public n getDefaultInstanceForType_2() {
        return getDefaultInstanceForType();
      }

      @Override
      public AuthChallenge getDefaultInstanceForType() {
        return AuthChallenge.getDefaultInstance();
      }

      @Override
      public AuthChallenge build() {
        AuthChallenge result = buildPartial_2();
        if (!result.isInitialized()) {
          throw d.f.b.a_2.a_3.newUninitializedMessageException(result);
        }
        return result;
      }

      public n buildPartial() {
        return buildPartial_2();
      }

      /**
       * Passes bit 0x1 and the algorithm value through unchanged.
       */
      public AuthChallenge buildPartial_2() {
        AuthChallenge result = new AuthChallenge(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.signatureAlgorithm_ = signatureAlgorithm_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      @Override
      public h_2.a_2 mergeFrom(h_2 other) {
        return mergeFrom((AuthChallenge) other);
      }

      /**
       * Copies the algorithm only if other has it set, then combines unknown fields; merging the
       * default instance is a no-op.
       */
      public Builder mergeFrom(AuthChallenge other) {
        if (other == AuthChallenge.getDefaultInstance()) return this;
        if (other.hasSignatureAlgorithm()) {
          setSignatureAlgorithm(other.getSignatureAlgorithm());
        }
        this.setUnknownFields(
            this.getUnknownFields().b(other.unknownFields));
        return this;
      }

      /**
       * Always true, since AuthChallenge declares no required fields.
       */
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public n.a_2 mergeFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return mergeFrom_2(input, extensionRegistry);
      }

      @Override
      public Builder mergeFrom_2(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        try {
          AuthChallenge parsedMessage = null;
          try {
            // Keeps the checked catch clause below legal.
            if (false) {
              throw (j_2) null;
            }
            parsedMessage = AuthChallenge.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (d.f.b.j_2 e) {
            parsedMessage = (AuthChallenge) e.i;
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

    static {
      // The default instance has bit 0x1 clear and RSASSA_PKCS1v15 as its value.
      defaultInstance = new AuthChallenge(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read side shared by AuthChallenge and its Builder.
   */
  public interface AuthChallengeOrBuilder
      extends d.f.b.o {

    n getDefaultInstanceForType_2();

    boolean hasSignatureAlgorithm();
    SignatureAlgorithm getSignatureAlgorithm();

    @Override
    boolean isInitialized();
  }

  /**
   * Envelope for optional challenge, response and error sub-messages, each tracked by its own bit.
   * It counts as initialized when every present response or error is itself initialized.
   */
  public static final class DeviceAuthMessage extends
      d.f.b.h_2 implements
      DeviceAuthMessageOrBuilder {
    // Use DeviceAuthMessage.newBuilder() to construct.
    private DeviceAuthMessage(d.f.b.h_2.a_2 builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private DeviceAuthMessage(boolean noInit) { this.unknownFields = d.f.b.c_2.i; }

    private static final DeviceAuthMessage defaultInstance;
    public static DeviceAuthMessage getDefaultInstance() {
      return defaultInstance;
    }

    public DeviceAuthMessage getDefaultInstanceForType_2() {
      return defaultInstance;
    }

    private final d.f.b.c_2 unknownFields;
    /**
     * Decoding constructor behind PARSER. The nested messages are read with the other types'
     * parsers, passing the same extension registry.
     */
    private DeviceAuthMessage(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      try {
        initFields();
        d.f.b.c_2.b_2 unknownFieldsOutput =
            d.f.b.c_2.k();
        e_2 unknownFieldsStream = e_2.h(unknownFieldsOutput);
        try {
          // Keeps the checked catch clauses below legal.
          if (false) {
            throw (j_2) null;
          }
          boolean done = false;
          while (!done) {
            int tag = input.m();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFieldsStream,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 10 is field 1, length-delimited: a nested AuthChallenge read with
              // AuthChallenge.PARSER. If one was already read, the two are merged, so a second
              // occurrence only overrides the fields it sets.
              case 10: {
                AuthChallenge.Builder subBuilder = null;
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                  // toBuilder captures the earlier challenge before challenge_ is overwritten by
                  // the new one.
                  subBuilder = challenge_.toBuilder();
                }
                challenge_ = input.e(AuthChallenge.PARSER, extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(challenge_);
                  // buildPartial_2 rather than build, so merging repeated occurrences never throws
                  // for a missing required field; validation is left to isInitialized.
                  challenge_ = subBuilder.buildPartial_2();
                }
                bitField0_ |= 0x00000001;
                break;
              }
              // 18 is field 2, the AuthResponse. For example, a first entry with a signature and a
              // second with only a certificate merge into one response holding both, and their
              // certificate lists are concatenated.
              case 18: {
                AuthResponse.Builder subBuilder = null;
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                  subBuilder = response_.toBuilder();
                }
                response_ = input.e(AuthResponse.PARSER, extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(response_);
                  response_ = subBuilder.buildPartial_2();
                }
                bitField0_ |= 0x00000002;
                break;
              }
              // 26 is field 3, the AuthError, merged the same way; a later recognized errorType
              // wins over an earlier one.
              case 26: {
                AuthError.Builder subBuilder = null;
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                  subBuilder = error_.toBuilder();
                }
                error_ = input.e(AuthError.PARSER, extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(error_);
                  error_ = subBuilder.buildPartial_2();
                }
                bitField0_ |= 0x00000004;
                break;
              }
            }
          }
        } catch (d.f.b.j_2 e) {
          e.i = this;
          throw e;
        } catch (IOException e) {
          j_2 failure = new j_2(e.getMessage());
          failure.i = this;
          throw failure;
        } finally {
          try {
            if (false) {
              throw (IOException) null;
            }
            unknownFieldsStream.g();
          } catch (IOException e) {
            // A failed flush leaves the collected unknown fields as they are.
          } finally {
            this.unknownFields = unknownFieldsOutput.c();
          }
          makeExtensionsImmutable();
        }
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    }
    public static p<DeviceAuthMessage> PARSER =
        new d.f.b.b_2<DeviceAuthMessage>() {
      public DeviceAuthMessage parsePartialFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return new DeviceAuthMessage(input, extensionRegistry);
      }
    };

    @Override
    public p<DeviceAuthMessage> getParserForType() {
      return PARSER;
    }

    /**
     * Bits: 0x1 challenge, 0x2 response, 0x4 error. The getters return default instances for
     * absent fields rather than null.
     */
    private int bitField0_;
    public static final int CHALLENGE_FIELD_NUMBER = 1;
    private AuthChallenge challenge_;
    public boolean hasChallenge() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public AuthChallenge getChallenge() {
      return challenge_;
    }

    public static final int RESPONSE_FIELD_NUMBER = 2;
    private AuthResponse response_;
    public boolean hasResponse() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public AuthResponse getResponse() {
      return response_;
    }

    public static final int ERROR_FIELD_NUMBER = 3;
    private AuthError error_;
    public boolean hasError() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public AuthError getError() {
      return error_;
    }

    /**
     * The defaults are the other types' default instances, so getChallenge, getResponse and
     * getError never return null, even when the matching has method returns false.
     */
    private void initFields() {
      challenge_ = AuthChallenge.getDefaultInstance();
      response_ = AuthResponse.getDefaultInstance();
      error_ = AuthError.getDefaultInstance();
    }
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // The challenge is not checked because AuthChallenge has no required fields. An absent
      // response or error is skipped, so a message holding only a challenge counts as initialized.
      if (hasResponse()) {
        if (!getResponse().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasError()) {
        if (!getError().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(d.f.b.e_2 output) {
      getSerializedSize();
      // Sub-messages are written in field order 1, 2, 3 through output.m, and only when their bit
      // is set.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.m(1, challenge_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.m(2, response_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.m(3, error_);
      }
      output.o(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each present sub-message adds e_2.d of it; an absent one adds nothing, even though the
      // field holds a default instance.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += d.f.b.e_2
          .d(1, challenge_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += d.f.b.e_2
          .d(2, response_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += d.f.b.e_2
          .d(3, error_);
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace() {
      return super.writeReplace();
    }

    /**
     * Parse entry points for the envelope; all delegate to PARSER, which in turn uses the nested
     * parsers.
     */
    public static DeviceAuthMessage parseFrom(
        d.f.b.c_2 data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static DeviceAuthMessage parseFrom(
        d.f.b.c_2 data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeviceAuthMessage parseFrom(byte[] data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static DeviceAuthMessage parseFrom(
        byte[] data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeviceAuthMessage parseFrom(InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input);
    }
    public static DeviceAuthMessage parseFrom(
        InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static DeviceAuthMessage parseDelimitedFrom(InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input);
    }
    public static DeviceAuthMessage parseDelimitedFrom(
        InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static DeviceAuthMessage parseFrom(
        d.f.b.d_2 input) {
      return PARSER.parseFrom(input);
    }
    public static DeviceAuthMessage parseFrom(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * newBuilder(prototype) goes through mergeFrom, which merges rather than assigns the
     * sub-messages; on an empty builder the result is the same references.
     */
    public static Builder newBuilder(DeviceAuthMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * Builder whose sub-message fields can be replaced with set, combined with merge, or reset
     * with clear; each path keeps the matching presence bit in step.
     */
    public static final class Builder extends
        d.f.b.h_2.a_2 implements
        DeviceAuthMessageOrBuilder {

      private int bitField0_;

      private AuthChallenge challenge_ = AuthChallenge.getDefaultInstance();
      public boolean hasChallenge() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public AuthChallenge getChallenge() {
        return challenge_;
      }
      /**
       * Replaces any earlier challenge as a whole, unlike mergeChallenge, and rejects null.
       */
      public Builder setChallenge(AuthChallenge value) {
        if (value == null) {
          throw new NullPointerException();
        }
        challenge_ = value;
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Calls build on the given builder, so the value is checked for required fields before it is
       * stored; for AuthChallenge that check always passes.
       */
      public Builder setChallenge(
          AuthChallenge.Builder builderForValue) {
        challenge_ = builderForValue.build();
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Merges field by field only when a non-default challenge is already set; otherwise value is
       * stored as is. For example, merging a challenge with RSASSA_PSS into a set challenge with
       * no algorithm yields RSASSA_PSS.
       */
      public Builder mergeChallenge(AuthChallenge value) {
        if (((bitField0_ & 0x00000001) == 0x00000001) &&
            challenge_ != AuthChallenge.getDefaultInstance()) {
          challenge_ =
            AuthChallenge.newBuilder(challenge_).mergeFrom(value).buildPartial_2();
        } else {
          challenge_ = value;
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Resets to AuthChallenge's default instance and clears bit 0x1.
       */
      public Builder clearChallenge() {
        challenge_ = AuthChallenge.getDefaultInstance();
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      private AuthResponse response_ = AuthResponse.getDefaultInstance();
      public boolean hasResponse() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public AuthResponse getResponse() {
        return response_;
      }
      /**
       * Rejects null; the response is stored as given, whether or not it is initialized, and build
       * later checks it.
       */
      public Builder setResponse(AuthResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        response_ = value;
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * Throws from build when the response builder lacks a signature or a client certificate,
       * before this builder is changed.
       */
      public Builder setResponse(
          AuthResponse.Builder builderForValue) {
        response_ = builderForValue.build();
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * Merging combines the two responses through AuthResponse.Builder.mergeFrom, so two
       * responses with one intermediate certificate each give a response with two.
       */
      public Builder mergeResponse(AuthResponse value) {
        if (((bitField0_ & 0x00000002) == 0x00000002) &&
            response_ != AuthResponse.getDefaultInstance()) {
          response_ =
            AuthResponse.newBuilder(response_).mergeFrom(value).buildPartial_2();
        } else {
          response_ = value;
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * Resets to AuthResponse's default instance; with bit 0x2 cleared, isInitialized no longer
       * checks the response.
       */
      public Builder clearResponse() {
        response_ = AuthResponse.getDefaultInstance();
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      private AuthError error_ = AuthError.getDefaultInstance();
      public boolean hasError() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public AuthError getError() {
        return error_;
      }
      /**
       * Rejects null; an error with no errorType can be stored, but it makes build fail.
       */
      public Builder setError(AuthError value) {
        if (value == null) {
          throw new NullPointerException();
        }
        error_ = value;
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Throws from build if errorType was never set on the given builder.
       */
      public Builder setError(
          AuthError.Builder builderForValue) {
        error_ = builderForValue.build();
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Merges into an existing non-default error, where a present errorType in value overrides
       * the stored one; otherwise value is stored directly.
       */
      public Builder mergeError(AuthError value) {
        if (((bitField0_ & 0x00000004) == 0x00000004) &&
            error_ != AuthError.getDefaultInstance()) {
          error_ =
            AuthError.newBuilder(error_).mergeFrom(value).buildPartial_2();
        } else {
          error_ = value;
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Clears the error and its bit, so an incomplete error no longer blocks build.
       */
      public Builder clearError() {
        error_ = AuthError.getDefaultInstance();
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      @Override
      public n.a_2 clear_2() {
        return clear();
      }

      @Override
      public Builder clear() {
        super.clear();
        challenge_ = AuthChallenge.getDefaultInstance();
        bitField0_ = (bitField0_ & ~0x00000001);
        response_ = AuthResponse.getDefaultInstance();
        bitField0_ = (bitField0_ & ~0x00000002);
        error_ = AuthError.getDefaultInstance();
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      @Override
      public h_2.a_2 clone_4() {
        return clone_3();
      }

      @Override
      public n.a_2 clone_2() {
        return clone_3();
      }

      @Override
      public Object clone() {
        return clone_3();
      }

      @Override
      public Builder clone_3() {
        return create().mergeFrom(buildPartial_2());
      }

      @Override
      public n getDefaultInstanceForType_2() {
        return getDefaultInstanceForType();
      }

      @Override
      public DeviceAuthMessage getDefaultInstanceForType() {
        return DeviceAuthMessage.getDefaultInstance();
      }

      @Override
      public DeviceAuthMessage build() {
        DeviceAuthMessage result = buildPartial_2();
        if (!result.isInitialized()) {
          throw d.f.b.a_2.a_3.newUninitializedMessageException(result);
        }
        return result;
      }

      public n buildPartial() {
        return buildPartial_2();
      }

      /**
       * The bits map one to one. Sub-message references are assigned into the result, so the
       * builder and the message hold the same objects.
       */
      public DeviceAuthMessage buildPartial_2() {
        DeviceAuthMessage result = new DeviceAuthMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.challenge_ = challenge_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.response_ = response_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.error_ = error_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      @Override
      public h_2.a_2 mergeFrom(h_2 other) {
        return mergeFrom((DeviceAuthMessage) other);
      }

      /**
       * Present sub-messages are merged, not replaced, through the merge methods above.
       */
      public Builder mergeFrom(DeviceAuthMessage other) {
        if (other == DeviceAuthMessage.getDefaultInstance()) return this;
        if (other.hasChallenge()) {
          mergeChallenge(other.getChallenge());
        }
        if (other.hasResponse()) {
          mergeResponse(other.getResponse());
        }
        if (other.hasError()) {
          mergeError(other.getError());
        }
        this.setUnknownFields(
            this.getUnknownFields().b(other.unknownFields));
        return this;
      }

      /**
       * Checks the nested messages each time it is called, mirroring the message's rule without
       * caching the answer.
       */
      public final boolean isInitialized() {
        if (hasResponse()) {
          if (!getResponse().isInitialized()) {
            return false;
          }
        }
        if (hasError()) {
          if (!getError().isInitialized()) {
            return false;
          }
        }
        return true;
      }

      @Override
      public n.a_2 mergeFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return mergeFrom_2(input, extensionRegistry);
      }

      @Override
      public Builder mergeFrom_2(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        try {
          DeviceAuthMessage parsedMessage = null;
          try {
            // Keeps the checked catch clause below legal.
            if (false) {
              throw (j_2) null;
            }
            parsedMessage = DeviceAuthMessage.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (d.f.b.j_2 e) {
            parsedMessage = (DeviceAuthMessage) e.i;
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

    static {
      // The default instance points at the three other default instances and has no bits set.
      defaultInstance = new DeviceAuthMessage(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read side shared by DeviceAuthMessage and its Builder.
   */
  public interface DeviceAuthMessageOrBuilder
      extends d.f.b.o {

    AuthChallenge getChallenge();

    n getDefaultInstanceForType_2();

    AuthError getError();

    AuthResponse getResponse();

    boolean hasChallenge();

    boolean hasError();

    boolean hasResponse();

    @Override
    boolean isInitialized();
  }

  /**
   * Framed channel message. The protocol version, source and destination ids and the namespace
   * route it, payloadType says which payload applies, and payloadUtf8 or payloadBinary carry the
   * content. The first five fields are required and the payloads are not.
   */
  public static final class CastMessage extends
      d.f.b.h_2 implements
      CastMessageOrBuilder {
    // Use CastMessage.newBuilder() to construct.
    private CastMessage(d.f.b.h_2.a_2 builder) {
      // Called from buildPartial_2, which then copies all seven fields and their bits.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private CastMessage(boolean noInit) { this.unknownFields = d.f.b.c_2.i; }

    private static final CastMessage defaultInstance;
    public static CastMessage getDefaultInstance() {
      return defaultInstance;
    }

    public CastMessage getDefaultInstanceForType_2() {
      return defaultInstance;
    }

    private final d.f.b.c_2 unknownFields;
    /**
     * Decoding constructor behind PARSER. The text fields are stored as read and only turned into
     * Strings when their getters are first called.
     */
    private CastMessage(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      try {
        initFields();
        d.f.b.c_2.b_2 unknownFieldsOutput =
            d.f.b.c_2.k();
        e_2 unknownFieldsStream = e_2.h(unknownFieldsOutput);
        try {
          // Keeps the checked catch clauses below legal.
          if (false) {
            throw (j_2) null;
          }
          boolean done = false;
          while (!done) {
            int tag = input.m();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFieldsStream,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              // 8 is field 1 as a varint. CASTV2_1_0 (0) is the only recognized version, so any
              // other number goes to unknown fields and leaves hasProtocolVersion false, which
              // makes isInitialized fail.
              case 8: {
                int rawValue = input.i();
                ProtocolVersion value = ProtocolVersion.valueOf(rawValue);
                if (value == null) {
                  // Unrecognized enum values are kept as unknown fields.
                  unknownFieldsStream.p(tag);
                  unknownFieldsStream.p(rawValue);
                } else {
                  bitField0_ |= 0x00000001;
                  protocolVersion_ = value;
                }
                break;
              }
              // 18 is field 2, length-delimited. The raw value is stored as c_2 and turned into a
              // String only on the first getSourceId call.
              case 18: {
                d.f.b.c_2 bs = input.d();
                bitField0_ |= 0x00000002;
                sourceId_ = bs;
                break;
              }
              // 26 is field 3, the destination id, stored raw like the source id.
              case 26: {
                d.f.b.c_2 bs = input.d();
                bitField0_ |= 0x00000004;
                destinationId_ = bs;
                break;
              }
              // 34 is field 4 (4 << 3 | 2), the namespace, also stored raw.
              case 34: {
                d.f.b.c_2 bs = input.d();
                bitField0_ |= 0x00000008;
                namespace_ = bs;
                break;
              }
              // 40 is field 5 as a varint (5 << 3 | 0). 0 gives STRING and 1 gives BINARY, and
              // other numbers are kept as unknown fields.
              case 40: {
                int rawValue = input.i();
                PayloadType value = PayloadType.valueOf(rawValue);
                if (value == null) {
                  // Unrecognized enum values are kept as unknown fields.
                  unknownFieldsStream.p(tag);
                  unknownFieldsStream.p(rawValue);
                } else {
                  bitField0_ |= 0x00000010;
                  payloadType_ = value;
                }
                break;
              }
              // 50 is field 6 (6 << 3 | 2), the text payload, stored raw until getPayloadUtf8 is
              // called.
              case 50: {
                d.f.b.c_2 bs = input.d();
                bitField0_ |= 0x00000020;
                payloadUtf8_ = bs;
                break;
              }
              // 58 is field 7 (7 << 3 | 2), the binary payload, kept as c_2 with no String form.
              case 58: {
                bitField0_ |= 0x00000040;
                payloadBinary_ = input.d();
                break;
              }
            }
          }
        } catch (d.f.b.j_2 e) {
          e.i = this;
          throw e;
        } catch (IOException e) {
          j_2 failure = new j_2(e.getMessage());
          failure.i = this;
          throw failure;
        } finally {
          try {
            if (false) {
              throw (IOException) null;
            }
            unknownFieldsStream.g();
          } catch (IOException e) {
            // A failed flush leaves the collected unknown fields as they are.
          } finally {
            this.unknownFields = unknownFieldsOutput.c();
          }
          makeExtensionsImmutable();
        }
      } catch (Throwable undeclared) {
        throw rethrow(undeclared);
      }
    }
    public static p<CastMessage> PARSER =
        new d.f.b.b_2<CastMessage>() {
      public CastMessage parsePartialFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return new CastMessage(input, extensionRegistry);
      }
    };

    @Override
    public p<CastMessage> getParserForType() {
      return PARSER;
    }

    /**
     * Bits 0x1 through 0x40 mark fields 1 through 7 in order; for example, payloadType is 0x10,
     * the fifth bit.
     */
    private int bitField0_;
    public static final int PROTOCOL_VERSION_FIELD_NUMBER = 1;
    private ProtocolVersion protocolVersion_;
    public boolean hasProtocolVersion() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public ProtocolVersion getProtocolVersion() {
      return protocolVersion_;
    }

    public static final int SOURCE_ID_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a c_2. The getters convert between the two on demand and can store
     * the converted form back into this field.
     */
    private java.lang.Object sourceId_;
    public boolean hasSourceId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * For c_2 contents the String comes from bs.p(), and it replaces the stored value only when
     * bs.h() returns true; otherwise each call converts again.
     */
    public java.lang.String getSourceId() {
      java.lang.Object ref = sourceId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        d.f.b.c_2 bs =
            (d.f.b.c_2) ref;
        java.lang.String s = bs.p();
        if (bs.h()) {
          sourceId_ = s;
        }
        return s;
      }
    }
    /**
     * A stored String is converted once with c_2.c and the result replaces it, so the next write
     * reuses those bytes. getSourceId converts back on its next call.
     */
    public d.f.b.c_2
        getSourceIdBytes() {
      java.lang.Object ref = sourceId_;
      if (ref instanceof java.lang.String) {
        d.f.b.c_2 b =
            d.f.b.c_2.c((java.lang.String) ref);
        sourceId_ = b;
        return b;
      } else {
        return (d.f.b.c_2) ref;
      }
    }

    public static final int DESTINATION_ID_FIELD_NUMBER = 3;
    private java.lang.Object destinationId_;
    public boolean hasDestinationId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * Same lazy conversion as getSourceId, caching the String only when bs.h() returns true.
     */
    public java.lang.String getDestinationId() {
      java.lang.Object ref = destinationId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        d.f.b.c_2 bs =
            (d.f.b.c_2) ref;
        java.lang.String s = bs.p();
        if (bs.h()) {
          destinationId_ = s;
        }
        return s;
      }
    }
    /**
     * Turns a stored String into c_2 and keeps it, which getSerializedSize and writeTo rely on to
     * avoid converting twice.
     */
    public d.f.b.c_2
        getDestinationIdBytes() {
      java.lang.Object ref = destinationId_;
      if (ref instanceof java.lang.String) {
        d.f.b.c_2 b =
            d.f.b.c_2.c((java.lang.String) ref);
        destinationId_ = b;
        return b;
      } else {
        return (d.f.b.c_2) ref;
      }
    }

    public static final int NAMESPACE_FIELD_NUMBER = 4;
    private java.lang.Object namespace_;
    public boolean hasNamespace() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * Converts the stored namespace to a String on demand, under the same bs.h() rule as the ids.
     */
    public java.lang.String getNamespace() {
      java.lang.Object ref = namespace_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        d.f.b.c_2 bs =
            (d.f.b.c_2) ref;
        java.lang.String s = bs.p();
        if (bs.h()) {
          namespace_ = s;
        }
        return s;
      }
    }
    /**
     * Byte form of the namespace, cached once converted.
     */
    public d.f.b.c_2
        getNamespaceBytes() {
      java.lang.Object ref = namespace_;
      if (ref instanceof java.lang.String) {
        d.f.b.c_2 b =
            d.f.b.c_2.c((java.lang.String) ref);
        namespace_ = b;
        return b;
      } else {
        return (d.f.b.c_2) ref;
      }
    }

    public static final int PAYLOAD_TYPE_FIELD_NUMBER = 5;
    private PayloadType payloadType_;
    public boolean hasPayloadType() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public PayloadType getPayloadType() {
      return payloadType_;
    }

    public static final int PAYLOAD_UTF8_FIELD_NUMBER = 6;
    /**
     * Same String-or-c_2 storage as the id fields; getPayloadType does not affect whether this
     * field is written.
     */
    private java.lang.Object payloadUtf8_;
    public boolean hasPayloadUtf8() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * Lazily converts the text payload, caching the String only when bs.h() returns true.
     */
    public java.lang.String getPayloadUtf8() {
      java.lang.Object ref = payloadUtf8_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        d.f.b.c_2 bs =
            (d.f.b.c_2) ref;
        java.lang.String s = bs.p();
        if (bs.h()) {
          payloadUtf8_ = s;
        }
        return s;
      }
    }
    /**
     * Byte form of the text payload, cached in place of the String once converted.
     */
    public d.f.b.c_2
        getPayloadUtf8Bytes() {
      java.lang.Object ref = payloadUtf8_;
      if (ref instanceof java.lang.String) {
        d.f.b.c_2 b =
            d.f.b.c_2.c((java.lang.String) ref);
        payloadUtf8_ = b;
        return b;
      } else {
        return (d.f.b.c_2) ref;
      }
    }

    public static final int PAYLOAD_BINARY_FIELD_NUMBER = 7;
    private d.f.b.c_2 payloadBinary_;
    public boolean hasPayloadBinary() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public d.f.b.c_2 getPayloadBinary() {
      return payloadBinary_;
    }

    /**
     * Defaults: version CASTV2_1_0, empty Strings for the ids, the namespace and the text payload,
     * STRING as the payload type, and c_2.i for the binary payload. The String defaults let the
     * getters return "" without any conversion.
     */
    private void initFields() {
      protocolVersion_ = ProtocolVersion.CASTV2_1_0;
      sourceId_ = "";
      destinationId_ = "";
      namespace_ = "";
      payloadType_ = PayloadType.STRING;
      payloadUtf8_ = "";
      payloadBinary_ = d.f.b.c_2.i;
    }
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // The five required fields are checked in order, and the first missing one fixes the cached
      // answer at 0. For example, a message without a namespace fails even if everything else is
      // set.
      if (!hasProtocolVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSourceId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDestinationId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasNamespace()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPayloadType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(d.f.b.e_2 output) {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.l(1, protocolVersion_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // getSerializedSize above has already called the Bytes getters, so any stored Strings were
        // swapped for c_2 before these writes.
        output.k(2, getSourceIdBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.k(3, getDestinationIdBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.k(4, getNamespaceBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.l(5, payloadType_.getNumber());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.k(6, getPayloadUtf8Bytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.k(7, payloadBinary_);
      }
      output.o(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Enum fields add e_2.c of their number and byte fields e_2.b of their value. Absent fields
      // add 0, so the default instance's size is unknownFields.size() alone.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += d.f.b.e_2
          .c(1, protocolVersion_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += d.f.b.e_2
          .b(2, getSourceIdBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += d.f.b.e_2
          .b(3, getDestinationIdBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += d.f.b.e_2
          .b(4, getNamespaceBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += d.f.b.e_2
          .c(5, payloadType_.getNumber());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += d.f.b.e_2
          .b(6, getPayloadUtf8Bytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += d.f.b.e_2
          .b(7, payloadBinary_);
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace() {
      return super.writeReplace();
    }

    /**
     * Static parse entry points for CastMessage, all forwarding to PARSER; none of them needs the
     * text fields to be converted.
     */
    public static CastMessage parseFrom(
        d.f.b.c_2 data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static CastMessage parseFrom(
        d.f.b.c_2 data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CastMessage parseFrom(byte[] data)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data);
    }
    public static CastMessage parseFrom(
        byte[] data,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CastMessage parseFrom(java.io.InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input);
    }
    public static CastMessage parseFrom(
        java.io.InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static CastMessage parseDelimitedFrom(java.io.InputStream input)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input);
    }
    public static CastMessage parseDelimitedFrom(
        java.io.InputStream input,
        d.f.b.f_2 extensionRegistry)
        throws d.f.b.j_2 {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static CastMessage parseFrom(
        d.f.b.d_2 input) {
      return PARSER.parseFrom(input);
    }
    public static CastMessage parseFrom(
        d.f.b.d_2 input,
        d.f.b.f_2 extensionRegistry) {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * toBuilder passes the raw stored text objects into the new builder through mergeFrom, without
     * converting them.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(CastMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * Builder using the same String-or-c_2 storage as the message for the four text fields, with
     * setters for both forms.
     */
    public static final class Builder extends
        d.f.b.h_2.a_2 implements
        CastMessageOrBuilder {

      private int bitField0_;
      /**
       * Defaults to CASTV2_1_0, the only version; the bit still has to be set for build to
       * succeed.
       */
      private ProtocolVersion protocolVersion_ = ProtocolVersion.CASTV2_1_0;
      public boolean hasProtocolVersion() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public ProtocolVersion getProtocolVersion() {
        return protocolVersion_;
      }
      /**
       * Rejects null and sets bit 0x1, which isInitialized requires.
       */
      public Builder setProtocolVersion(ProtocolVersion value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        protocolVersion_ = value;

        return this;
      }
      /**
       * Clears bit 0x1; the value stays CASTV2_1_0, but build now fails.
       */
      public Builder clearProtocolVersion() {
        bitField0_ = (bitField0_ & ~0x00000001);
        protocolVersion_ = ProtocolVersion.CASTV2_1_0;

        return this;
      }

      private java.lang.Object sourceId_ = "";
      public boolean hasSourceId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * The same lazy conversion as the message's getter, with the branches reversed; the String
       * is cached only when bs.h() returns true.
       */
      public java.lang.String getSourceId() {
        java.lang.Object ref = sourceId_;
        if (!(ref instanceof java.lang.String)) {
          d.f.b.c_2 bs =
              (d.f.b.c_2) ref;
          java.lang.String s = bs.p();
          if (bs.h()) {
            sourceId_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * Converts a stored String with c_2.c and keeps the bytes, mirroring the message's getter.
       */
      public d.f.b.c_2
          getSourceIdBytes() {
        java.lang.Object ref = sourceId_;
        if (ref instanceof String) {
          d.f.b.c_2 b = 
              d.f.b.c_2.c((java.lang.String) ref);
          sourceId_ = b;
          return b;
        } else {
          return (d.f.b.c_2) ref;
        }
      }
      /**
       * Stores the String as given and sets bit 0x2; conversion to bytes waits until a Bytes
       * getter or a write needs it.
       */
      public Builder setSourceId(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sourceId_ = value;

        return this;
      }
      /**
       * Resets to the default instance's source id, the "" from initFields, and drops bit 0x2.
       */
      public Builder clearSourceId() {
        bitField0_ = (bitField0_ & ~0x00000002);
        sourceId_ = getDefaultInstance().getSourceId();

        return this;
      }
      /**
       * Stores the c_2 unchanged and sets the same bit as setSourceId; the String getters convert
       * it later.
       */
      public Builder setSourceIdBytes(
          d.f.b.c_2 value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sourceId_ = value;

        return this;
      }

      private java.lang.Object destinationId_ = "";
      public boolean hasDestinationId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Lazy String form of the destination id in the builder, cached only when bs.h() returns
       * true.
       */
      public java.lang.String getDestinationId() {
        java.lang.Object ref = destinationId_;
        if (!(ref instanceof java.lang.String)) {
          d.f.b.c_2 bs =
              (d.f.b.c_2) ref;
          java.lang.String s = bs.p();
          if (bs.h()) {
            destinationId_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * Byte form of the destination id, which replaces a stored String once computed.
       */
      public d.f.b.c_2
          getDestinationIdBytes() {
        java.lang.Object ref = destinationId_;
        if (ref instanceof String) {
          d.f.b.c_2 b = 
              d.f.b.c_2.c((java.lang.String) ref);
          destinationId_ = b;
          return b;
        } else {
          return (d.f.b.c_2) ref;
        }
      }
      /**
       * Sets bit 0x4 and stores the String as given after the null check.
       */
      public Builder setDestinationId(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        destinationId_ = value;

        return this;
      }
      /**
       * Restores the default destination id and clears bit 0x4, so build fails until it is set
       * again.
       */
      public Builder clearDestinationId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        destinationId_ = getDefaultInstance().getDestinationId();

        return this;
      }
      /**
       * Byte-form setter for the destination id; it shares bit 0x4 with the String setter.
       */
      public Builder setDestinationIdBytes(
          d.f.b.c_2 value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        destinationId_ = value;

        return this;
      }

      private java.lang.Object namespace_ = "";
      public boolean hasNamespace() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Lazily converts the namespace held by the builder.
       */
      public java.lang.String getNamespace() {
        java.lang.Object ref = namespace_;
        if (!(ref instanceof java.lang.String)) {
          d.f.b.c_2 bs =
              (d.f.b.c_2) ref;
          java.lang.String s = bs.p();
          if (bs.h()) {
            namespace_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * Converts and caches the namespace's byte form.
       */
      public d.f.b.c_2
          getNamespaceBytes() {
        java.lang.Object ref = namespace_;
        if (ref instanceof String) {
          d.f.b.c_2 b = 
              d.f.b.c_2.c((java.lang.String) ref);
          namespace_ = b;
          return b;
        } else {
          return (d.f.b.c_2) ref;
        }
      }
      /**
       * Sets bit 0x8; the namespace is one of the five required fields.
       */
      public Builder setNamespace(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        namespace_ = value;

        return this;
      }
      /**
       * Returns to the default namespace and clears bit 0x8.
       */
      public Builder clearNamespace() {
        bitField0_ = (bitField0_ & ~0x00000008);
        namespace_ = getDefaultInstance().getNamespace();

        return this;
      }
      /**
       * Byte-form setter for the namespace, sharing bit 0x8 with setNamespace.
       */
      public Builder setNamespaceBytes(
          d.f.b.c_2 value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        namespace_ = value;

        return this;
      }

      /**
       * Defaults to STRING; its bit must still be set for the message to be initialized.
       */
      private PayloadType payloadType_ = PayloadType.STRING;
      public boolean hasPayloadType() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public PayloadType getPayloadType() {
        return payloadType_;
      }
      /**
       * Rejects null and sets bit 0x10; neither payload field is checked against the chosen type.
       */
      public Builder setPayloadType(PayloadType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000010;
        payloadType_ = value;

        return this;
      }
      /**
       * Clears bit 0x10 and goes back to STRING.
       */
      public Builder clearPayloadType() {
        bitField0_ = (bitField0_ & ~0x00000010);
        payloadType_ = PayloadType.STRING;

        return this;
      }

      private java.lang.Object payloadUtf8_ = "";
      public boolean hasPayloadUtf8() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * Lazy String form of the text payload in the builder.
       */
      public java.lang.String getPayloadUtf8() {
        java.lang.Object ref = payloadUtf8_;
        if (!(ref instanceof java.lang.String)) {
          d.f.b.c_2 bs =
              (d.f.b.c_2) ref;
          java.lang.String s = bs.p();
          if (bs.h()) {
            payloadUtf8_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * Byte form of the text payload, cached once converted.
       */
      public d.f.b.c_2
          getPayloadUtf8Bytes() {
        java.lang.Object ref = payloadUtf8_;
        if (ref instanceof String) {
          d.f.b.c_2 b = 
              d.f.b.c_2.c((java.lang.String) ref);
          payloadUtf8_ = b;
          return b;
        } else {
          return (d.f.b.c_2) ref;
        }
      }
      /**
       * Sets bit 0x20 and stores the String as given.
       */
      public Builder setPayloadUtf8(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        payloadUtf8_ = value;

        return this;
      }
      /**
       * Restores the default text payload, the "" from initFields, and clears bit 0x20.
       */
      public Builder clearPayloadUtf8() {
        bitField0_ = (bitField0_ & ~0x00000020);
        payloadUtf8_ = getDefaultInstance().getPayloadUtf8();

        return this;
      }
      /**
       * Stores raw bytes as the text payload, under the same bit as the String setter.
       */
      public Builder setPayloadUtf8Bytes(
          d.f.b.c_2 value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        payloadUtf8_ = value;

        return this;
      }

      /**
       * Starts as c_2.i, the same default the message's initFields uses.
       */
      private d.f.b.c_2 payloadBinary_ = d.f.b.c_2.i;
      public boolean hasPayloadBinary() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public d.f.b.c_2 getPayloadBinary() {
        return payloadBinary_;
      }
      /**
       * Rejects null and sets bit 0x40; the bytes are stored without conversion.
       */
      public Builder setPayloadBinary(d.f.b.c_2 value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000040;
        payloadBinary_ = value;

        return this;
      }
      /**
       * Returns to the default instance's binary payload and clears bit 0x40.
       */
      public Builder clearPayloadBinary() {
        bitField0_ = (bitField0_ & ~0x00000040);
        payloadBinary_ = getDefaultInstance().getPayloadBinary();

        return this;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      @Override
      public n.a_2 clear_2() {
        return clear();
      }

      @Override
      public Builder clear() {
        super.clear();
        protocolVersion_ = ProtocolVersion.CASTV2_1_0;
        bitField0_ = (bitField0_ & ~0x00000001);
        sourceId_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        destinationId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        namespace_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        payloadType_ = PayloadType.STRING;
        bitField0_ = (bitField0_ & ~0x00000010);
        payloadUtf8_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        payloadBinary_ = d.f.b.c_2.i;
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }

      @Override
      public h_2.a_2 clone_4() {
        return clone_3();
      }

      @Override
      public n.a_2 clone_2() {
        return clone_3();
      }

      @Override
      public Object clone() {
        return clone_3();
      }

      @Override
      public Builder clone_3() {
        return create().mergeFrom(buildPartial_2());
      }

      @Override
      public n getDefaultInstanceForType_2() {
        return getDefaultInstanceForType();
      }

      @Override
      public CastMessage getDefaultInstanceForType() {
        return CastMessage.getDefaultInstance();
      }

      @Override
      public CastMessage build() {
        CastMessage result = buildPartial_2();
        if (!result.isInitialized()) {
          throw d.f.b.a_2.a_3.newUninitializedMessageException(result);
        }
        return result;
      }

      public n buildPartial() {
        return buildPartial_2();
      }

      /**
       * The seven presence bits map one to one. For example, a builder with only the five required
       * fields set holds 0x1F and passes 0x1F on. Each text field is passed in whichever form,
       * String or c_2, it currently holds.
       */
      public CastMessage buildPartial_2() {
        CastMessage result = new CastMessage(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.protocolVersion_ = protocolVersion_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.sourceId_ = sourceId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.destinationId_ = destinationId_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.namespace_ = namespace_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.payloadType_ = payloadType_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.payloadUtf8_ = payloadUtf8_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.payloadBinary_ = payloadBinary_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      @Override
      public h_2.a_2 mergeFrom(h_2 other) {
        return mergeFrom((CastMessage) other);
      }

      /**
       * Enum and binary fields go through their setters. A present field in other overwrites the
       * builder's value, and the default instance is skipped.
       */
      public Builder mergeFrom(CastMessage other) {
        if (other == CastMessage.getDefaultInstance()) return this;
        if (other.hasProtocolVersion()) {
          setProtocolVersion(other.getProtocolVersion());
        }
        if (other.hasSourceId()) {
          // Text fields copy the other message's raw stored object, String or c_2, directly,
          // without the setters or any conversion.
          bitField0_ |= 0x00000002;
          sourceId_ = other.sourceId_;
        }
        if (other.hasDestinationId()) {
          bitField0_ |= 0x00000004;
          destinationId_ = other.destinationId_;
        }
        if (other.hasNamespace()) {
          bitField0_ |= 0x00000008;
          namespace_ = other.namespace_;
        }
        if (other.hasPayloadType()) {
          setPayloadType(other.getPayloadType());
        }
        if (other.hasPayloadUtf8()) {
          bitField0_ |= 0x00000020;
          payloadUtf8_ = other.payloadUtf8_;
        }
        if (other.hasPayloadBinary()) {
          setPayloadBinary(other.getPayloadBinary());
        }
        this.setUnknownFields(
            this.getUnknownFields().b(other.unknownFields));
        return this;
      }

      /**
       * The same five required fields as the message, checked on every call without caching.
       */
      public final boolean isInitialized() {
        if (!hasProtocolVersion()) {
          return false;
        }
        if (!hasSourceId()) {
          return false;
        }
        if (!hasDestinationId()) {
          return false;
        }
        if (!hasNamespace()) {
          return false;
        }
        if (!hasPayloadType()) {
          return false;
        }
        return true;
      }

      @Override
      public n.a_2 mergeFrom(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        return mergeFrom_2(input, extensionRegistry);
      }

      @Override
      public Builder mergeFrom_2(
          d.f.b.d_2 input,
          d.f.b.f_2 extensionRegistry) {
        try {
          CastMessage parsedMessage = null;
          try {
            // Keeps the checked catch clause below legal.
            if (false) {
              throw (j_2) null;
            }
            parsedMessage = CastMessage.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (d.f.b.j_2 e) {
            parsedMessage = (CastMessage) e.i;
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        } catch (Throwable undeclared) {
          throw rethrow(undeclared);
        }
      }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

    /**
     * Payload kinds: STRING is 0 and BINARY is 1. Any other number decodes to null and is kept
     * among unknown fields.
     */
    public enum PayloadType
        implements d.f.b.i_2.a_2 {
      /**
       * <code>STRING = 0;</code>
       */
      STRING(0, 0),
      /**
       * <code>BINARY = 1;</code>
       */
      BINARY(1, 1),
      ;

      /**
       * <code>STRING = 0;</code>
       */
      public static final int STRING_VALUE = 0;
      /**
       * <code>BINARY = 1;</code>
       */
      public static final int BINARY_VALUE = 1;


      public final int getNumber() { return value; }

      /**
       * Returns null for numbers other than 0 and 1, which routes such values to unknown fields
       * during decoding.
       */
      public static PayloadType valueOf(int value) {
        switch (value) {
          case 0: return STRING;
          case 1: return BINARY;
          default: return null;
        }
      }

      public static d.f.b.i_2.b_2<PayloadType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup object that delegates to valueOf.
       */
      private static d.f.b.i_2.b_2<PayloadType>
          internalValueMap =
            new d.f.b.i_2.b_2<PayloadType>() {
              public PayloadType findValueByNumber(int number) {
                return PayloadType.valueOf(number);
              }
            };

      private final int value;

      private PayloadType(int index, int value) {
        this.value = value;
      }
    }

    /**
     * Protocol versions; the only known version has number 0, which is also the default in
     * initFields and in the Builder.
     */
    public enum ProtocolVersion
        implements d.f.b.i_2.a_2 {
      /**
       * <code>CASTV2_1_0 = 0;</code>
       */
      CASTV2_1_0(0, 0),
      ;

      /**
       * <code>CASTV2_1_0 = 0;</code>
       */
      public static final int CASTV2_1_0_VALUE = 0;


      public final int getNumber() { return value; }

      /**
       * Only 0 is recognized; every other number yields null.
       */
      public static ProtocolVersion valueOf(int value) {
        switch (value) {
          case 0: return CASTV2_1_0;
          default: return null;
        }
      }

      public static d.f.b.i_2.b_2<ProtocolVersion>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup object that delegates to valueOf, so it recognizes only 0.
       */
      private static d.f.b.i_2.b_2<ProtocolVersion>
          internalValueMap =
            new d.f.b.i_2.b_2<ProtocolVersion>() {
              public ProtocolVersion findValueByNumber(int number) {
                return ProtocolVersion.valueOf(number);
              }
            };

      private final int value;

      private ProtocolVersion(int index, int value) {
        this.value = value;
      }
    }

    static {
      // The default instance has all seven bits clear, so it fails isInitialized and its getters
      // return the initFields defaults.
      defaultInstance = new CastMessage(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read side of CastMessage and its Builder; each text field has both a String getter and a c_2
   * getter.
   */
  public interface CastMessageOrBuilder
      extends d.f.b.o {

    n getDefaultInstanceForType_2();

    boolean hasProtocolVersion();
    CastMessage.ProtocolVersion getProtocolVersion();

    boolean hasSourceId();
    java.lang.String getSourceId();
    d.f.b.c_2
        getSourceIdBytes();

    boolean hasDestinationId();
    java.lang.String getDestinationId();
    d.f.b.c_2
        getDestinationIdBytes();

    boolean hasNamespace();
    java.lang.String getNamespace();
    d.f.b.c_2
        getNamespaceBytes();

    boolean hasPayloadType();
    CastMessage.PayloadType getPayloadType();

    boolean hasPayloadUtf8();
    java.lang.String getPayloadUtf8();
    d.f.b.c_2
        getPayloadUtf8Bytes();

    boolean hasPayloadBinary();
    d.f.b.c_2 getPayloadBinary();

    @Override
    boolean isInitialized();
  }
}

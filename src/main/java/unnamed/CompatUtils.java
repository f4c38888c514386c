package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.introspect.AnnotationMap;
import com.fasterxml.jackson.databind.util.Annotations;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

import kotlin.ranges.IntRange;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;

public abstract class CompatUtils {
    public static final Object lock = new Object();

    public static final void checkRadix10() {
        // Returns early when 10 lies within the radix range 2..36, whose last element is 36.
        if (10 <= new IntRange(2, 36).getLast()) {
            return;
        }
        throw new IllegalArgumentException("radix 10 was not in valid range " + new IntRange(2, 36));
    }

    /**
     * Estimates the extent covered by the laid-out children: the number of items between them,
     * or, when {@code fullSize} is set, their size in pixels limited by the container size.
     */
    public static int computeItemCount(RecyclerView.State state,
                                OrientationHelper orientationHelper,
                                View startChild,
                                View endChild,
                                RecyclerView.LayoutManager layoutManager,
                                boolean fullSize) {
        // Returns 0 when either item count is zero or a boundary child is missing.
        if (layoutManager.getItemCount() == 0
                || state.getItemCount() == 0
                || startChild == null
                || endChild == null) {
            return 0;
        }
        // Positions are compared in either order; children at 7 and 3 give 5 items.
        if (!fullSize) {
            // Count of items between the two children
            return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        }
        // Otherwise use the pixel area between the two children
        int laidOutArea = orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
        // The result never exceeds the container size; a negative area is returned unchanged.
        return Math.min(orientationHelper.getTotalSpace(), laidOutArea);
    }

    /**
     * Estimates the scroll offset from the number of items before the laid-out children; with
     * {@code smoothScrollbarEnabled} that count is scaled by the average item size in pixels.
     */
    public static int computeScrollOffset(RecyclerView.State state,
                                   OrientationHelper orientationHelper,
                                   View startChild,
                                   View endChild,
                                   RecyclerView.LayoutManager layoutManager,
                                   boolean smoothScrollbarEnabled,
                                   boolean reverseLayout) {
        // Uses the same zero guard as computeItemCount.
        if (layoutManager.getItemCount() == 0
                || state.getItemCount() == 0
                || startChild == null
                || endChild == null) {
            return 0;
        }
        int minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        int maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        // Reverse layout counts the items after the highest position; 50 items with max position
        // 40 give 9.
        int itemsBefore = reverseLayout ? Math.max(0, state.getItemCount() - maxPosition - 1) : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        // The absolute value keeps the area non-negative whatever the order of the children.
        int laidOutArea =
                Math.abs(orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild));
        int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        // For example, 300px across 6 items gives 50px per item.
        float avgSizePerRow = (float) laidOutArea / itemRange;
        // The pixel offset is items before times average size, plus getStartAfterPadding() minus
        // the start child's decorated start; 9 items at 50px with a zero adjustment gives 450.
        return Math.round(itemsBefore * avgSizePerRow + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(startChild)));
    }

    /**
     * Estimates the scroll range: the total item count, or, with {@code smoothScrollbarEnabled},
     * the average item size multiplied by the total item count.
     */
    public static int computeScrollRange(RecyclerView.State state,
                                  OrientationHelper orientationHelper,
                                  View startChild,
                                  View endChild,
                                  RecyclerView.LayoutManager layoutManager,
                                  boolean smoothScrollbarEnabled) {
        // Uses the same zero guard as computeItemCount.
        if (layoutManager.getItemCount() == 0
                || state.getItemCount() == 0
                || startChild == null
                || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        int laidOutArea =
                orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
        int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
        float avgSizePerRow = (float) laidOutArea / itemRange;
        // The cast truncates; 50.5px per item times 20 items gives 1010.
        return (int) (avgSizePerRow * state.getItemCount());
    }

    /**
     * HKDF extract-then-expand with HMAC-SHA512, always returning 32 bytes whatever the info
     * length.
     */
    public static byte[] hkdfSha512(byte[] salt, byte[] ikm, byte[] info) throws InvalidKeyException, NoSuchAlgorithmException {

        // MAC 选 SHA-512 的 HMAC，它同时定义了 Hash 函数以及 block 大小。
        Mac mac = Mac.getInstance("HmacSHA512");

        // 没有 salt 时使用与 MAC 输出等长的全零 salt。
        if (salt == null || salt.length == 0){
            // For HmacSHA512 this is 64 bytes.
            int len = mac.getMacLength();
            salt = new byte[len];
        }

        // Step 1: Extract => PRK = HMAC(salt, IKM)
        mac.init(new SecretKeySpec(salt, "HmacSHA512"));
        byte[] prk = mac.doFinal(ikm);

        // Step 2: Expand => OKM length fixed to 32 bytes (256 bits)
        mac.init(new SecretKeySpec(prk, "HmacSHA512"));

        final int outputLength = 32;
        byte[] okm = new byte[outputLength];
        // The first expand round chains from an empty block.
        byte[] previous = new byte[0];
        // ceil(32 / 64) is 1, so the loop runs once and keeps the first 32 of 64 bytes.
        int blocks = (int) Math.ceil((double) outputLength / mac.getMacLength());

        for (int i = 1; i <= blocks; i++) {
            // The order previous, info, counter must stay fixed, or the derived bytes change;
            // doFinal resets the Mac with the same PRK key for the next round.
            mac.update(previous);
            mac.update(info);
            // The counter starts at 1 and is sent as a single byte.
            mac.update((byte) i);
            previous = mac.doFinal();

            // The last block copies only the bytes still needed: here 32 of 64.
            int copyLen = Math.min(previous.length, outputLength - (i - 1) * mac.getMacLength());
            System.arraycopy(previous, 0, okm, (i - 1) * mac.getMacLength(), copyLen);
        }

        return okm;

    }


    /**
     * @return the platform's emoji consistency set, or an empty set if it is unavailable
     * or holds items that are not int[] arrays.
     */
    public static Set<int[]> emojiConsistencySet() {
        try {
            // The class is looked up by reflection; any failure to load, invoke or cast ends in an
            // empty set.
            Class<?> cls = Class.forName("android.text.EmojiConsistency");
            Method method = cls.getMethod("getEmojiConsistencySet");
            Object result = method.invoke(null);
            if (result == null) {
                return Collections.emptySet();
            }
            // The unchecked cast is backed by the element check below.
            Set<int[]> set = (Set<int[]>) result;
            // Only trust the set when every item is an int[] array.
            for (Object item : set) {
                if (!(item instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }


    /**
     * A color literal gives a color-only result; otherwise the resource is inflated. An absent
     * attribute, a failed inflation or a null result all give the color-0 fallback.
     */
    public static ComplexColorCompat inflateComplexColor(TypedArray a, XmlPullParser parser, Resources.Theme theme, String name, int resId) {
        return TypedArrayUtils.getNamedComplexColor(a, parser, theme, name, resId, 0);
    }

    public static boolean hasAttribute(XmlPullParser parser, String attrName) {
        // Only the android namespace is checked; the same attribute name without that namespace
        // counts as absent.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }



    public abstract CompatUtils addAnnotation(Annotation annotation);

    public abstract Annotations getAnnotationSet();

    public abstract AnnotationMap getAnnotationMap();

    public abstract boolean hasAnnotation(Annotation annotation);

    /**
     * True for "true" in any case, "1", "yes", or flags whose hex value has bit 0x80 set; "0x81"
     * gives true, "0x7F" false.
     */
    public static boolean isTrueOrFlagSet(String value, String flags) {
        if (value != null) {
            String s = value.trim();

            //标准布尔格式（true / false），兼容旧写法（1 / yes）
            if (Boolean.parseBoolean(s) || "1".equals(s) || "yes".equalsIgnoreCase(s)) {
                return true;
            }
        }

        long flagMask = 0;

        if (flags != null) {
            try {
                // Unparseable flags leave the mask at 0; a null value still falls through to the
                // flag check.
                flagMask = parseHexLong(flags);
            } catch (NumberFormatException ignored) {
                // 忽略错误，默认不包含该 flag
            }
        }

        if ((flagMask & 0x80L) != 0) {
            return true;
        }

        return false;
    }


    public static TypedArray obtainAttributes(Resources                       res,//Android 资源系统入口。
                                       Resources.Theme                theme, // 可以为 null。
                                       AttributeSet                    set, // XML 属性集合。
                                       int[]             attrs) {// XML 中需要读取的属性集合。
        // Without a theme, attributes resolve against the resources alone; with one, no default
        // style attribute or resource is applied.
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }



    /**
     * 把字符串变成数字。
     * 将字符数组 [off, end) 区间的十进制文本解析为 BigInteger。
     *
     * 该函数是 BigInteger divide-and-conquer 构建算法的叶子操作器之一：
     * 它接受一个字符区间并构建对应的 BigInteger。
     *
     * @throws NumberFormatException 区间内含有非数字字符时
     */
    public static BigInteger parseBigInteger(
             char[]      charArray, //目标字符数组，存放对应的十进制字符。
             int         off, // 解析区间起始位置。
             int         end) { // 解析区间终止位置（排除）。
        final int               length =            end - off;

        // The leading part takes length mod 8 chars, so the rest splits into whole 8-char blocks;
        // 19 chars give 3 leading, then two blocks.
        final int               leadingSize =       length & 0b111; // leadingSize <= 7
        boolean allPositiveDigit =                  true; // 用于记录前导段是否全部为数字
        int leadingValue =                          0;

        int idx =                                   off; //处理前导的不满八位字符
        while (idx < off + leadingSize) {

            // A char below '0' wraps to a large unsigned value, so the digit < 10 test rejects it
            // too.
            char digit =                            (char) (charArray[idx] - '0'); //  当前字符转换为 [0,9] 的数值。
            allPositiveDigit =                      allPositiveDigit & (digit < 10);
            leadingValue =                          leadingValue * 10 + digit;

            ++idx;
        }
        if (!allPositiveDigit) {
            // -1 marks a bad leading part; parsing continues and the error is raised only after
            // all blocks.
            leadingValue =                          -1;
        }

        boolean allDigits =                         leadingValue >= 0;
        BigInteger builder = BigInteger.valueOf(leadingValue);

        //处理后面的长度为8倍数的字符串
        while(idx < end) {

            // Packs four 16-bit chars into one long, with the first char in the low bits.
            final long      firstWord =         charArray[idx    ] | ((long)charArray[idx + 1] << 16) | ((long)charArray[idx + 2] << 32) | ((long)charArray[idx + 3] << 48);
            final long      secondWord =        charArray[idx + 4] | ((long)charArray[idx + 5] << 16) | ((long)charArray[idx + 6] << 32) | ((long)charArray[idx + 7] << 48);

            int             parsedBlock =     parseEightDigits(firstWord, secondWord);
            // A negative block result counts as invalid input.
            allDigits &=                      (parsedBlock >= 0);
            builder = builder.multiply(BigInteger.valueOf(100_000_000)).add(BigInteger.valueOf(parsedBlock));

            idx += 8;
        }

        // Validation happens once at the end; an empty range raises no error.
        if (!allDigits) {
            throw new NumberFormatException("illegal syntax");
        }


        return builder;
    }

    /**
     * The number that eight UTF-16 digits packed into two longs (first char in the low bits) spell,
     * or -1 when one of them is not a digit.
     */
    private static int parseEightDigits(long firstWord, long secondWord) {
        int value = 0;
        for (int i = 0; i < 8; i++) {
            int digit = (int) (((i < 4 ? firstWord : secondWord) >>> (16 * (i & 3))) & 0xffff) - '0';
            if (digit < 0 || digit > 9) {
                return -1;
            }
            value = value * 10 + digit;
        }
        return value;
    }




    /**
     * 分治解析：区间不超过 400 个字符时直接解析，否则拆成高位段和低位段分别解析后拼接。
     *
     * @param charArray 目标字符数组，存放对应的十进制字符。
     * @param off 解析区间起始位置。
     * @param end 解析区间终止位置（排除）。
     * @param powerFields 预计算的大数幂表，键为低位段的长度 n，值为 10<sup>n</sup>。
     */
    public static BigInteger parseBigIntegerDivideConquer(
            char[]                     charArray,                           //主要数组，存放对应的十进制字符。
            int                        off,                                 // 解析区间起始位置。
            int                        end,                                 // 解析区间终止位置（排除）。
            TreeMap<Integer, BigInteger> powerFields){                        //预计算的大数幂表

        int length = end - off;

        // Ranges up to 400 chars are parsed directly without splitting.
        if (length <= 400) {
            return parseBigInteger(charArray, off, end);
        }

        // With 1000 chars, (1031 >>> 5) << 4 gives 512, so the lower part takes 512 chars and the
        // higher 488; the lower length is always a multiple of 16.
        length += 31;
        // 低位段长度约为一半，并取 16 的倍数
        final int           start =             end - (length >>> 5 << 4);

        // powerFields must hold an entry for every lower-part length these splits produce.
        BigInteger higher = parseBigIntegerDivideConquer(charArray, off, start, powerFields);
        BigInteger lower = parseBigIntegerDivideConquer(charArray, start, end, powerFields);

        // value = higher * 10^(lower length) + lower.
        return lower.add(higher.multiply(powerFields.get(end - start)));
    }



    /**
     * 将字符串形式的 "0xLow,0xHigh" 解析为一个64位整数。
     * 两个十六进制数以逗号分隔，例如 "0x3C4D,0x1A2B"；只有一个数时直接返回它。
     *
     * @param value 待解析的字符串
     * @return 解析后的 Long 值，为 null 或格式不正确时返回 0
     */
    public static long parseLongPair(String value) {
        // Null, empty or malformed input gives 0.
        if (value == null) {
            return 0;
        }
        try {
            // A limit of 2 keeps any later commas in the second part, which then fails hex parsing
            // and yields 0.
            String[] parts = value.split(",", 2);
            long low = parseHexLong(parts[0]);
            if (parts.length == 1) return low;
            long high = parseHexLong(parts[1]);
            // "0x3C4D,0x1A2B" gives 0x1A2B00003C4D.
            return (high << 32) | low;
        } catch (NumberFormatException ignored) {
        }

        return 0;
    }

    /**
     * The value must not be null; the 0x or 0X prefix is optional and surrounding spaces are
     * trimmed.
     */
    public static long parseHexLong(String value) {
        String hex = value.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        // Up to 16 hex digits are accepted as unsigned, so "FFFFFFFFFFFFFFFF" gives -1.
        return Long.parseUnsignedLong(hex, 16);
    }

    /**
     * True only when bit 41 is set and the integer part is at least 366; flags "0x0,0x200" with
     * "400.5" give true.
     */
    public static boolean isLongYear(String flags, String yearFieldValue) {
        long mask = parseLongPair(flags);

        // 检查是否包含第 41 位 flag
        boolean hasLongYearFlag = (mask & 0x20000000000L) != 0;
        // Bit 41 is bit 9 of the high word passed to parseLongPair.
        if (!hasLongYearFlag) return false;

        if (yearFieldValue == null) return false;

        String strValue = yearFieldValue.trim();
        if (strValue.isEmpty()) return false;

        // 提取年份部分（忽略小数点后部分）
        int dotIndex = strValue.indexOf('.');
        // Only the part before the first dot is parsed; "-5" or "abc" give false.
        String yearPartStr = dotIndex >= 0 ? strValue.substring(0, dotIndex) : strValue;

        try {
            int year = Integer.parseInt(yearPartStr);
            return year >= 366;
        } catch (NumberFormatException e) {
            // 无法解析，返回 false
            return false;
        }
    }


}

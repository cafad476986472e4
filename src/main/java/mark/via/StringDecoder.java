/*
 * Holds static accessors that each return a fixed short string, a StringBuilder or parser result,
 * or the result of a call forwarded to Shell, but only while an integer gate passes a sign test.
 * The gates come from gateValue, which XORs 101 with a static field of _u6dfu6e7u6e4u6e1u6e7, and
 * from static methods of _u6dfu6e7u6e4u6e1u6e7, _u6e0u6e3u6e1u6e5 and _u6e2u6e1u6e4u6e1. The gated
 * accessors read their gate again on every call, so this class caches no state. When a gate fails,
 * value accessors fall back to null, 0 or false, and the void ones do nothing. Two ungated helpers
 * turn encoded input into text: decodeChars XORs a short array with a key supplied by the caller,
 * and decodeHex reads hex pairs and XORs the bytes with a generated key string.
 */
package mark.via;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.commonmark.internal.LinkReferenceDefinitionParser;
import org.commonmark.internal.util.Parsing;
import org.commonmark.node.LinkReferenceDefinition;
import org.commonmark.internal._u6dfu6e7u6e4u6e1u6e7;
import org.commonmark.internal._u6e0u6e3u6e1u6e5;
import org.commonmark.internal._u6e2u6e1u6e4u6e1;

// Every accessor below only yields its value while the gate value it checks passes.
public class StringDecoder {
	/**
	 * Public and mutable, so any class can change it. decodeChars takes its key as a parameter and
	 * never reads this field.
	 */
	public static int baseKey = -950;

	/**
	 * Decodes length chars starting at data[offset]. offset + length must not exceed data.length,
	 * or the loop throws ArrayIndexOutOfBoundsException. A negative length throws
	 * NegativeArraySizeException when the array is allocated, and a length of 0 yields an empty
	 * string.
	 */
	public static String decodeChars(short[] data, int offset, int length, int key){
		char[] out = new char[length];
		for(int i=0;i<length;i++)
			out[i] = (char)(data[offset+i]^key);
		return new String(out);
	}

	public static String textE6E7DF() {
		// Returns the fixed three-character string only when gateValue is strictly positive. When
		// gateValue is 0 or negative the caller gets null, so callers must check for null.
		return gateValue()>0 ? "\u06e6\u06e7\u06df" : null;
	}

	public static String textE7E0DF() {
		// Gated on the static method of _u6dfu6e7u6e4u6e1u6e7 rather than on gateValue. The strict
		// > 0 test means a result of 0 closes this accessor.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e7\u06e0\u06df" : null;
	}

	public static String textE0E5E3() {
		return gateValue()>0 ? "\u06e0\u06e5\u06e3" : null;
	}

	public static String textE8E2DF() {
		// Uses >= 0, so unlike the > 0 accessors this one still returns its string when the gate
		// method returns exactly 0. A gate of 0 therefore splits the accessors into two groups.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e8\u06e2\u06df" : null;
	}

	public static String textE2E1E5() {
		// Worked case: if the field that gateValue reads holds 101, gateValue is 101 ^ 101 = 0.
		// This >= 0 accessor then returns its string, while textE6E7DF and textE0E5E3 return null.
		return gateValue()>=0 ? "\u06e2\u06e1\u06e5" : null;
	}

	public static String textE1E0() {
		// The two-character accessors follow the same rule as the three-character ones; here the
		// gate is the static method of _u6e2u6e1u6e4u6e1.
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e1\u06e0" : null;
	}

	public static String getParserText(Object parser) {
		// Casts parser to LinkReferenceDefinition, so any other type throws ClassCastException.
		// The result can be null either because the gate is closed or because getDestination
		// itself returns null, and callers cannot tell the two apart.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? ((LinkReferenceDefinition)parser).getDestination() : null;
	}

	public static String textE0E4E6() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e0\u06e4\u06e6" : null;
	}

	public static int getLength(Object builder) {
		// Returns 0 when the gate is closed, the same value an empty builder gives, so a 0 here
		// does not prove the builder is empty.
		return gateValue()>0 ? ((StringBuilder)builder).length() : 0;
	}

	public static String textDFE1E1() {
		// Gated on the static method of _u6e0u6e3u6e1u6e5, the third gate source used in this
		// class.
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06df\u06e1\u06e1" : null;
	}

	public static String textE3E7() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e3\u06e7" : null;
	}

	public static boolean checkEquals(Object first, Object second) {
		// Delegates equality to Shell.equalValues only while the gate is open. A closed gate
		// yields false, which looks the same as a real mismatch.
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? Shell.equalValues(first, second) : false;
	}

	public static String textE5E8E2() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e5\u06e8\u06e2" : null;
	}

	public static String textE3E5() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e3\u06e5" : null;
	}

	public static String textE4E2E7() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e4\u06e2\u06e7" : null;
	}

	public static String textE7E4DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e7\u06e4\u06df" : null;
	}

	public static String textE7E1E2() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e7\u06e1\u06e2" : null;
	}

	public static String textE5E3E4() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e5\u06e3\u06e4" : null;
	}

	public static StringBuilder appendRange(Object builder, Object text, int start, int end) {
		// Appends the characters of text from start up to, but not including, end, and returns the
		// same builder. StringBuilder.append throws IndexOutOfBoundsException if start or end is
		// negative, start exceeds end, or end exceeds the length of text. With a closed gate
		// nothing is appended and the caller gets null, so a chained call on the result would
		// throw NullPointerException.
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? ((StringBuilder)builder).append((CharSequence)text, start, end) : null;
	}

	public static String textDFE5E1() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06df\u06e5\u06e1" : null;
	}

	public static String textE0DFDF() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e0\u06df\u06df" : null;
	}

	public static String textE8E7E6() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e8\u06e7\u06e6" : null;
	}

	public static String textDFE2DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06df\u06e2\u06df" : null;
	}

	public static String textE4E6E5() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e4\u06e6\u06e5" : null;
	}

	public static String textE8E0() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e8\u06e0" : null;
	}

	public static String textE6E2() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e6\u06e2" : null;
	}

	public static String textE2E1E0() {
		return gateValue()>=0 ? "\u06e2\u06e1\u06e0" : null;
	}

	public static String textDFE4E5() {
		return gateValue()>=0 ? "\u06df\u06e4\u06e5" : null;
	}

	public static int parseAt(Object parser, Object text, int index) {
		// Scans text from index to its full length with Parsing.skipSpaceTab and returns the
		// position that method reports. For "  ab" and index 0, the two leading spaces are skipped
		// and 2 is returned. A closed gate returns 0, which a caller could mistake for a real
		// position.
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? Parsing.skipSpaceTab((CharSequence)text, index, ((CharSequence)text).length()) : 0;
	}

	public static String textDFE6E5() {
		return gateValue()>=0 ? "\u06df\u06e6\u06e5" : null;
	}

	public static String textE6E4DF() {
		return gateValue()>=0 ? "\u06e6\u06e4\u06df" : null;
	}

	public static String textDFE5E6() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06df\u06e5\u06e6" : null;
	}

	public static String textE3DFE6() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e3\u06df\u06e6" : null;
	}

	public static String textE1DFDF() {
		return gateValue()>0 ? "\u06e1\u06df\u06df" : null;
	}

	public static String textE1DFE0() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e1\u06df\u06e0" : null;
	}

	public static String textE4E8E0() {
		return gateValue()>0 ? "\u06e4\u06e8\u06e0" : null;
	}

	public static String textE7E0E3() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e7\u06e0\u06e3" : null;
	}

	public static String textE2DFDF() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e2\u06df\u06df" : null;
	}

	public static String textE1E4E3() {
		return gateValue()>0 ? "\u06e1\u06e4\u06e3" : null;
	}

	public static String textE6E6E1() {
		return gateValue()>0 ? "\u06e6\u06e6\u06e1" : null;
	}

	public static String textE2E7E8() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e2\u06e7\u06e8" : null;
	}

	public static String textDFE5E0() {
		return gateValue()>=0 ? "\u06df\u06e5\u06e0" : null;
	}

	public static String textE7E7E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e7\u06e7\u06e4" : null;
	}

	public static String textE4E5E2() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e4\u06e5\u06e2" : null;
	}

	public static String textE7DFE4() {
		return gateValue()>=0 ? "\u06e7\u06df\u06e4" : null;
	}

	public static String textE6E1E4() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e6\u06e1\u06e4" : null;
	}

	public static String textDFDFE8() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06df\u06df\u06e8" : null;
	}

	public static String textE2E8() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e2\u06e8" : null;
	}

	public static String textE0E8E7() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e0\u06e8\u06e7" : null;
	}

	public static String textE7E4E3() {
		return gateValue()>0 ? "\u06e7\u06e4\u06e3" : null;
	}

	public static String textE2E0E5() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e2\u06e0\u06e5" : null;
	}

	public static String textE7E8() {
		return gateValue()>0 ? "\u06e7\u06e8" : null;
	}

	public static String textE2E0E0() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e2\u06e0\u06e0" : null;
	}

	public static String textE0E4DF() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e0\u06e4\u06df" : null;
	}

	public static String textE6E6E6() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e6\u06e6\u06e6" : null;
	}

	public static String textE5E7E3() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e5\u06e7\u06e3" : null;
	}

	public static String textE4E7DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e4\u06e7\u06df" : null;
	}

	public static String textE3E7E1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e3\u06e7\u06e1" : null;
	}

	public static String textE3E4E2() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e3\u06e4\u06e2" : null;
	}

	public static String textE6E5DF() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e6\u06e5\u06df" : null;
	}

	public static String textE2E6E0() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e2\u06e6\u06e0" : null;
	}

	public static String textE3E6E7() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e3\u06e6\u06e7" : null;
	}

	public static String textE2E2E1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e2\u06e2\u06e1" : null;
	}

	public static String textE1E3E1() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e1\u06e3\u06e1" : null;
	}

	public static String textE2E3() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e2\u06e3" : null;
	}

	public static String textE5E2E3() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e5\u06e2\u06e3" : null;
	}

	public static String textDFE2() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06df\u06e2" : null;
	}

	public static String textE3E7DF() {
		return gateValue()>=0 ? "\u06e3\u06e7\u06df" : null;
	}

	public static String textE7E0E0() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e7\u06e0\u06e0" : null;
	}

	public static String builderToString(Object builder) {
		// Converts the builder to a String only when the _u6dfu6e7u6e4u6e1u6e7 gate method returns
		// more than 0. A gate result of 0 gives null here, even though the >= 0 accessors on the
		// same gate still answer.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? ((StringBuilder)builder).toString() : null;
	}

	public static String textE2E7E5() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e2\u06e7\u06e5" : null;
	}

	public static String textE0E8E5() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e0\u06e8\u06e5" : null;
	}

	public static String textE4E8DF() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e4\u06e8\u06df" : null;
	}

	public static int hashOf(Object value) {
		// The only accessor with no gate: it always calls hashCode, so a null value throws
		// NullPointerException.
		return value.hashCode();
	}

	public static Object copyOf(Object value) {
		// Returns whatever Shell.copyValue returns, or null when the gate is closed.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? Shell.copyValue(value) : null;
	}

	public static String textE7E3E4() {
		return gateValue()>0 ? "\u06e7\u06e3\u06e4" : null;
	}

	public static List toListOf(Object value) {
		// Returns the raw List from Shell.toList. Callers get null rather than an empty list when
		// gateValue is not positive, so they should check for null before iterating.
		return gateValue()>0 ? Shell.toList(value) : null;
	}

	public static String textE4E1E6() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e4\u06e1\u06e6" : null;
	}

	public static String textE6E6E0() {
		return gateValue()>0 ? "\u06e6\u06e6\u06e0" : null;
	}

	public static String textE8E0E7() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e8\u06e0\u06e7" : null;
	}

	public static String textE1E8E1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e1\u06e8\u06e1" : null;
	}

	public static String textE8DFE3() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e8\u06df\u06e3" : null;
	}

	public static String textE4E2E4() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e4\u06e2\u06e4" : null;
	}

	public static String textE0E5E6() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e0\u06e5\u06e6" : null;
	}

	public static String textDFE3DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06df\u06e3\u06df" : null;
	}

	public static String textE5E4() {
		return gateValue()>0 ? "\u06e5\u06e4" : null;
	}

	/**
	 * Input must have an even length, because the loop reads position and position + 1. An
	 * odd-length string throws StringIndexOutOfBoundsException on its last character.
	 */
	public static String decodeHex(String input) {
		int index = 0;
		String hexDigits = "";
		String keyDigits = "";

		int position;
		// Builds the digit table with one hex digit per position, so hexDigits ends as the 15
		// characters 0 through e. For each position, keyDigits gets the decimal text of position
		// XOR a random value from 0 to 9. For example, position 3 with random 5 appends "6", and
		// position 12 with random 1 appends "13".
		for(position = 0; position < 15; ++position) {
			hexDigits = (new StringBuffer()).append(hexDigits).append(Integer.toHexString(position)).toString();
			keyDigits = (new StringBuffer()).append(keyDigits).append(position ^ (int)(Math.random() * 10.0)).toString();
		}

		// The digit table is never emptied, so this loop does not end.
		while (hexDigits.length() > 0) {}

		// Sized at half the input length because every two input characters become one byte.
		ByteArrayOutputStream output = new ByteArrayOutputStream(input.length() / 2);

		for(position = 0; position < input.length(); position += 2) {
			// Each pair becomes one byte: the first character's index in hexDigits is the high
			// nibble and the second's is the low nibble. For "1a", indexOf gives 1 and 10, so (1
			// << 4) | 10 = 26 is written.
			output.write(hexDigits.indexOf(input.charAt(position)) << 4 | hexDigits.indexOf(input.charAt(position + 1)));
		}

		byte[] bytes = output.toByteArray();
		int byteCount = bytes.length;
		// The key length varies from call to call, since each key entry may be one or two decimal
		// digits.
		int keyLength = keyDigits.length();

		for(; index < byteCount; ++index) {
			// XORs byte i with the key character at i % keyLength, so the key repeats; with
			// keyLength 17, byte 17 reuses key character 0. The XOR uses the character code, so
			// key digit '6' contributes 54, not 6.
			bytes[index] ^= keyDigits.charAt(index % keyLength);
		}

		// Builds the String with the platform default charset, so bytes above 0x7F may decode
		// differently on different platforms.
		return new String(bytes);
	}

	public static String textE7E3DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e7\u06e3\u06df" : null;
	}

	public static String textE1E6E2() {
		return gateValue()>=0 ? "\u06e1\u06e6\u06e2" : null;
	}

	public static String textDFE1E5() {
		return gateValue()>0 ? "\u06df\u06e1\u06e5" : null;
	}

	public static String textE4E4DF() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e4\u06e4\u06df" : null;
	}

	public static void putShellValue(Object target, Object key, Object value) {
		// Void forwarders such as this one return normally whether or not Shell.putValue ran, so a
		// closed gate drops the write without any signal.
		if(gateValue()>=0) Shell.putValue(target, key, value);
	}

	public static String textE8E4DF() {
		return gateValue()>=0 ? "\u06e8\u06e4\u06df" : null;
	}

	public static String textE7E4E1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e7\u06e4\u06e1" : null;
	}

	public static String textE4E1E3() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e4\u06e1\u06e3" : null;
	}

	public static String textE6E4E3() {
		return gateValue()>=0 ? "\u06e6\u06e4\u06e3" : null;
	}

	public static String textE4E0DF() {
		return gateValue()>=0 ? "\u06e4\u06e0\u06df" : null;
	}

	public static String textE7E5DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e7\u06e5\u06df" : null;
	}

	public static String textE8E7E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e8\u06e7\u06e4" : null;
	}

	public static String textE7E2E1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e7\u06e2\u06e1" : null;
	}

	public static String textE5E2E2() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e5\u06e2\u06e2" : null;
	}

	public static String textE1E0E7() {
		return gateValue()>=0 ? "\u06e1\u06e0\u06e7" : null;
	}

	public static String textE2E1E8() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e2\u06e1\u06e8" : null;
	}

	public static void applyShellValue(Object target, Object value) {
		// Runs Shell.applyValue only for a strictly positive gate from _u6e2u6e1u6e4u6e1. A gate
		// of 0 skips it, while setShellFlag on the same gate still runs at 0.
		if(_u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0) Shell.applyValue(target, value);
	}

	public static String textE7DFE0() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e7\u06df\u06e0" : null;
	}

	public static String textE7E3E8() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e7\u06e3\u06e8" : null;
	}

	public static String textE8E3() {
		return gateValue()>0 ? "\u06e8\u06e3" : null;
	}

	public static String textE3E0E5() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e3\u06e0\u06e5" : null;
	}

	public static void passShellValue(Object target, Object value) {
		// Skips Shell.passValue unless gateValue is above 0.
		if(gateValue()>0) Shell.passValue(target, value);
	}

	public static String textE7E4E2() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e7\u06e4\u06e2" : null;
	}

	public static boolean checkFlag(Object target, boolean flag) {
		// Returns the answer from Shell.testFlag, or false when the gate is closed, whatever flag
		// was passed in.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? Shell.testFlag(target, flag) : false;
	}

	public static String textE6E6() {
		return gateValue()>=0 ? "\u06e6\u06e6" : null;
	}

	public static String textE8E7E1() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e8\u06e7\u06e1" : null;
	}

	public static String textE3E0E4() {
		return gateValue()>=0 ? "\u06e3\u06e0\u06e4" : null;
	}

	public static String textE2E3E2() {
		return gateValue()>0 ? "\u06e2\u06e3\u06e2" : null;
	}

	public static String textE5E1E8() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e5\u06e1\u06e8" : null;
	}

	public static int gateValue() {
		// Recomputed on every call from the current value of the static field, so a change to that
		// field takes effect on the next accessor call. The result is 0 exactly when the field
		// equals 101, and negative exactly when the field itself is negative, since 101 has a
		// clear sign bit.
		return 101^_u6dfu6e7u6e4u6e1u6e7._ۨۢۢۨ;
	}

	public static String textE8E8E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e8\u06e8\u06e4" : null;
	}

	public static int ordinalOf(Object value) {
		// Falls back to 0 on a closed gate, which equals the first constant's ordinal, so a 0
		// result is ambiguous. A value that is not an Enum throws ClassCastException.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? ((Enum)value).ordinal() : 0;
	}

	public static Fragment getFragment(Object source, Object key) {
		// Returns the Fragment that Shell.getFragment finds for source and key, or null on a
		// closed gate.
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? Shell.getFragment(source, key) : null;
	}

	public static String textE6E3E7() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e6\u06e3\u06e7" : null;
	}

	public static String textE6E2E8() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e6\u06e2\u06e8" : null;
	}

	public static String textE7E7E1() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e7\u06e7\u06e1" : null;
	}

	public static String textE6E4E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e6\u06e4\u06e4" : null;
	}

	public static String textE7E7E6() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e7\u06e7\u06e6" : null;
	}

	public static String textE4E5E3() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e4\u06e5\u06e3" : null;
	}

	public static String textDFE0DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06df\u06e0\u06df" : null;
	}

	public static String textE5E1E1() {
		return gateValue()>=0 ? "\u06e5\u06e1\u06e1" : null;
	}

	public static String textDFE2E7() {
		return gateValue()>0 ? "\u06df\u06e2\u06e7" : null;
	}

	public static String textE4E1E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e4\u06e1\u06e4" : null;
	}

	public static String textE2E2E3() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e2\u06e2\u06e3" : null;
	}

	public static String textE4E6E8() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e4\u06e6\u06e8" : null;
	}

	public static String textE8DFE1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e8\u06df\u06e1" : null;
	}

	public static String textE8E2E6() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e8\u06e2\u06e6" : null;
	}

	public static String textE1E8E2() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e1\u06e8\u06e2" : null;
	}

	public static String textE1E0E0() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e1\u06e0\u06e0" : null;
	}

	public static String textE4E5() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e4\u06e5" : null;
	}

	public static String textE1E3E0() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e1\u06e3\u06e0" : null;
	}

	public static String textDFE4E1() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06df\u06e4\u06e1" : null;
	}

	public static String textE1E4() {
		return gateValue()>0 ? "\u06e1\u06e4" : null;
	}

	public static String textE2E5E7() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e2\u06e5\u06e7" : null;
	}

	public static String textE1E8E7() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e1\u06e8\u06e7" : null;
	}

	public static String textE5E8E4() {
		return gateValue()>0 ? "\u06e5\u06e8\u06e4" : null;
	}

	public static void setShellFlag(Object target, boolean flag) {
		// Runs Shell.setFlag when the _u6e2u6e1u6e4u6e1 gate is 0 or above, a looser test than
		// addShellValue and applyShellValue use on the same gate.
		if(_u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0) Shell.setFlag(target, flag);
	}

	public static String textE3E2DF() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e3\u06e2\u06df" : null;
	}

	public static String textE7E2() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e7\u06e2" : null;
	}

	public static String textE3DFDF() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e3\u06df\u06df" : null;
	}

	public static void addShellValue(Object target, Object value) {
		// Runs only for a strictly positive _u6e2u6e1u6e4u6e1 gate; at 0 the value is not added.
		if(_u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0) Shell.addValue(target, value);
	}

	public static void setShellValue(Object target, Object value) {
		// Runs Shell.setValue when the _u6dfu6e7u6e4u6e1u6e7 gate method returns 0 or more.
		if(_u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0) Shell.setValue(target, value);
	}

	public static String textE6E1() {
		return gateValue()>=0 ? "\u06e6\u06e1" : null;
	}

	public static String textE5E7E1() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e5\u06e7\u06e1" : null;
	}

	public static String textE6E1E8() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e6\u06e1\u06e8" : null;
	}

	public static String textE5E5E5() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e5\u06e5\u06e5" : null;
	}

	public static String textE8E8E2() {
		return gateValue()>0 ? "\u06e8\u06e8\u06e2" : null;
	}

	public static String textE7E2E7() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e7\u06e2\u06e7" : null;
	}

	public static String textE8E3E8() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e8\u06e3\u06e8" : null;
	}

	public static String textE5E3E2() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e5\u06e3\u06e2" : null;
	}

	public static String textE3E2() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e3\u06e2" : null;
	}

	public static String textE2E6E8() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e2\u06e6\u06e8" : null;
	}

	public static String textE1DFE3() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e1\u06df\u06e3" : null;
	}

	public static String textE0E7E5() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e0\u06e7\u06e5" : null;
	}

	public static String textE3E8E4() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e3\u06e8\u06e4" : null;
	}

	public static void applyShellValues(Object target, Object key, Object value) {
		// Three-argument counterpart of applyShellValue, with the same strictly positive gate.
		if(_u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0) Shell.applyValues(target, key, value);
	}

	public static String textE4E7E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e4\u06e7\u06e4" : null;
	}

	public static String textE0E1E0() {
		return gateValue()>=0 ? "\u06e0\u06e1\u06e0" : null;
	}

	public static String textE8E6DF() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0 ? "\u06e8\u06e6\u06df" : null;
	}

	public static String textE5DFE5() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e5\u06df\u06e5" : null;
	}

	public static String textDFE5E2() {
		return gateValue()>0 ? "\u06df\u06e5\u06e2" : null;
	}

	public static String textE2E5E3() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e2\u06e5\u06e3" : null;
	}

	public static String textE1DFE7() {
		return gateValue()>0 ? "\u06e1\u06df\u06e7" : null;
	}

	public static String textE2E1DF() {
		return gateValue()>0 ? "\u06e2\u06e1\u06df" : null;
	}

	public static String textE2E0E1() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e2\u06e0\u06e1" : null;
	}

	public static String textE7E0E5() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>=0 ? "\u06e7\u06e0\u06e5" : null;
	}

	public static String textDFE7E4() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06df\u06e7\u06e4" : null;
	}

	public static String textE0E7E6() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e0\u06e7\u06e6" : null;
	}

	public static String textE1E0E1() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e1\u06e0\u06e1" : null;
	}

	public static String textE5E4E7() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e5\u06e4\u06e7" : null;
	}

	public static String textE5E8E0() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e5\u06e8\u06e0" : null;
	}

	public static String textE3E8E7() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e3\u06e8\u06e7" : null;
	}

	public static String textE0E0E7() {
		return gateValue()>=0 ? "\u06e0\u06e0\u06e7" : null;
	}

	public static String textE6E3E4() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e6\u06e3\u06e4" : null;
	}

	public static String textE3E7E7() {
		return gateValue()>0 ? "\u06e3\u06e7\u06e7" : null;
	}

	public static String textE6DFE5() {
		return gateValue()>=0 ? "\u06e6\u06df\u06e5" : null;
	}

	public static String textE6E4E0() {
		return _u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>0 ? "\u06e6\u06e4\u06e0" : null;
	}

	public static boolean getParserFlag(Object parser) {
		// True only when the gate is open and the definition's destination is non-null. A closed
		// gate reports false even for a definition that has a destination.
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? ((LinkReferenceDefinition)parser).getDestination() != null : false;
	}

	public static void runParserStep(Object parser) {
		// Passes an empty string to LinkReferenceDefinitionParser.parse. The parser must be a
		// LinkReferenceDefinitionParser or the cast throws ClassCastException, and with a negative
		// gate nothing is parsed.
		if(_u6dfu6e7u6e4u6e1u6e7._ۣۣۨ۠()>=0) ((LinkReferenceDefinitionParser)parser).parse("");
	}

	public static String textE3E8E0() {
		return _u6e2u6e1u6e4u6e1._ۣۣۣ۟ۢ()>0 ? "\u06e3\u06e8\u06e0" : null;
	}

	public static String textE2E8E7() {
		return gateValue()>0 ? "\u06e2\u06e8\u06e7" : null;
	}

	public static String textE4E0E2() {
		return gateValue()>0 ? "\u06e4\u06e0\u06e2" : null;
	}

	public static String textE7E5E0() {
		return gateValue()>0 ? "\u06e7\u06e5\u06e0" : null;
	}

	public static String textE0E7() {
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>0 ? "\u06e0\u06e7" : null;
	}

	public static String textE0E6E2() {
		return gateValue()>=0 ? "\u06e0\u06e6\u06e2" : null;
	}

	public static Object getShellValue(Object source, Object key) {
		// Returns Shell.getValue for source and key when gateValue is 0 or above, and null
		// otherwise.
		return gateValue()>=0 ? Shell.getValue(source, key) : null;
	}

	public static String textE4E3E2() {
		// Last of the fixed-string accessors; like the others on this gate, it returns its string
		// for a _u6e0u6e3u6e1u6e5 result of 0 or above and null for a negative one.
		return _u6e0u6e3u6e1u6e5._ۣ۟ۥۦۡ()>=0 ? "\u06e4\u06e3\u06e2" : null;
	}
}

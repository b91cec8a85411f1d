/*
 * Reads UTF-8 resources into strings and slices them. extractBetween cuts out a named
 * [name]...[/name] block, parseLines splits text into lines, and findValue or parseTable turn
 * those lines into key lookups or field rows, with splitString for single lists. A shared Random
 * backs the random helpers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * 文本资源工具：读取、分段、查表，以及随机数。
 * 资源文件为 UTF-8 文本，每段以单独一行 [段名] 开始，以 [/段名] 结束。
 */
public final class ResourceUtil {

	private static final Random random = new Random();

	private ResourceUtil() {
	}

	/** 读取整个资源为文本，资源不存在时抛出 IOException */
	public static String readResource(String path) throws IOException {
		InputStream in = ResourceUtil.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("resource not found: " + path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Copies in 1 KB chunks until end of stream, then decodes all bytes at once, so
			// multi-byte characters that straddle chunks stay whole.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 取出指定段的内容（去掉首尾空白），没有该段时返回 null */
	public static String extractBetween(String text, String name) {
		if (text == null) {
			return null;
		}
		String begin = "[" + name + "]";
		String end = "[/" + name + "]";
		int start = text.indexOf(begin);
		if (start < 0) {
			return null;
		}
		start += begin.length();
		// Only the first begin tag counts; a missing end tag takes the rest of the text.
		int stop = text.indexOf(end, start);
		return (stop < 0 ? text.substring(start) : text.substring(start, stop)).trim();
	}

	/** 在 key=value 段中查找 key 的值，没有时返回 null */
	public static String findValue(String section, String key) {
		String[] lines = parseLines(section);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			// Requires '=' right after the key, so key hp does not match hpMax=5, and a space
			// before '=' prevents any match.
			if (line.startsWith(key) && line.length() > key.length() && line.charAt(key.length()) == '=') {
				return line.substring(key.length() + 1).trim();
			}
		}
		return null;
	}

	/** 按行拆分文本 */
	public static String[] parseLines(String text) {
		Vector lines = new Vector();
		int start = 0;
		// The <= test turns a trailing newline into a final empty line: "a\n" gives ["a", ""], and
		// an empty string gives [""].
		while (start <= text.length()) {
			int stop = text.indexOf('\n', start);
			if (stop < 0) {
				stop = text.length();
			}
			String line = text.substring(start, stop);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			lines.addElement(line);
			start = stop + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * 把表格拆成行和字段：行以 row 字符或换行结束，字段以 field 字符分隔。
	 * 空行被跳过，行尾的空字段被丢弃。text 为 null 时返回 null。
	 */
	public static String[][] parseTable(String text, char field, char row) {
		if (text == null) {
			return null;
		}
		Vector rows = new Vector();
		String[] lines = parseLines(text);
		for (int i = 0; i < lines.length; i++) {
			String[] parts = split(lines[i], row);
			for (int j = 0; j < parts.length; j++) {
				if (parts[j].trim().length() > 0) {
					String[] fields = split(parts[j].trim(), field);
					int n = fields.length;
					// Drops just one trailing empty field, so a,b, gives [a, b] while a,b,, gives
					// [a, b, empty].
					if (n > 1 && fields[n - 1].length() == 0) {
						String[] trimmed = new String[n - 1];
						System.arraycopy(fields, 0, trimmed, 0, n - 1);
						fields = trimmed;
					}
					rows.addElement(fields);
				}
			}
		}
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	/** 按分隔符拆分列表，空值返回 null */
	public static String[] splitString(String s, char sep) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		String[] parts = split(s.trim(), sep);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	private static String[] split(String s, char sep) {
		Vector parts = new Vector();
		int start = 0;
		int stop;
		// The piece after the last separator is always added, so n separators give n + 1 parts and
		// an empty string gives one empty part.
		while ((stop = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, stop));
			start = stop + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** 在编号表中查找编号的下标，找不到时返回 -1 */
	public static int checkId(int id, byte[] ids) {
		for (int i = 0; i < ids.length; i++) {
			if ((ids[i] & 0xFF) == id) {
				return i;
			}
		}
		return -1;
	}

	/** [0, n) 内的随机数 */
	public static int nextRandomBelow(int n) {
		return random.nextInt(n);
	}

	/** random % n，范围 (-n, n) */
	public static int nextRandomModulo(int n) {
		// The remainder keeps the sign of nextInt, so the result can be negative.
		return random.nextInt() % n;
	}

	/** [-n, n] 内的随机偏移 */
	public static int randomVariance(int n) {
		// With n = 3 the modulus is 4, so results run from -3 to 3; n = 0 always gives 0.
		return nextRandomModulo(Math.abs(n) + 1);
	}
}
